package training;

import java.io.Serializable;

/**
 * A member's best job or best skill as the member search returns it: its title (shown as the
 * ranking text), its ranking value ("-1" when there is none) and the average score as text
 * ("-1" when there is none).
 */
public class Evaluation implements Serializable {
	private final String rankText;
	private final String rank;
	private final String averageScore;

	public Evaluation(String rankText, String rank, String averageScore) {
		this.rankText = rankText;
		this.rank = rank;
		this.averageScore = averageScore;
	}

	public String getRankText() {
		return rankText;
	}

	public String getRank() {
		return rank;
	}

	public String getAverageScore() {
		return averageScore;
	}
}
