package reports;

import java.io.Serializable;

/**
 * One skill or job row of a member's performance: its id, name and score (-1 while there is no
 * score yet), whether it is a job, and whether the score is shown as a percentage.
 */
public class ListItemBase implements Serializable {
    public final int id;
    public final String name;
    public final int score;
    public final boolean isJob;
    public final boolean isPercentage;

    public ListItemBase(int id, String name, int score, boolean isJob, boolean isPercentage) {
        this.id = id;
        this.name = name;
        this.score = score;
        this.isJob = isJob;
        this.isPercentage = isPercentage;
    }
}
