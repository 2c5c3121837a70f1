/*
 * Serializable holder for summary figures: a title, a subtitle, a rank, a count and a level. The
 * three numbers default to 0 until they are set.
 */
package app.profile;

import java.io.Serializable;

public class ProfileSummary implements Serializable {

    private String subtitle;

    private String title;
    private int rank;
    private int count;
    private int level;

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public int getRank() {
        return rank;
    }

    public int getLevel() {
        return level;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
