/*
 * Serializable holder for one stat: text fields for title, subtitle, url and label, int counters
 * for level, rate, rank, position, points, count and total, and a completed flag. All of them go
 * in through setters and come out through getters with no validation.
 */
package app.profile;

import java.io.Serializable;

/**
 * Model for a single stat item.
 */
public class StatItem implements Serializable {

    private String title;
    private String subtitle;
    private String url;
    private String label;
    private int level;
    private int rate;
    /**
     * rank and position start at -1 rather than 0, so an object whose rank or position is never
     * set reports -1; the other ints read 0 and completed reads false.
     */
    private int rank = -1;
    private int position = -1;
    private int points;
    private int count;
    private int total;
    /**
     * label, level and total are read back by the education editor.
     */
    private boolean completed;

    public String getUrl() {
        return url;
    }

    public int getLevel() {
        return level;
    }

    public int getTotal() {
        return total;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public boolean isCompleted() {
        return completed;
    }

    public int getRank() {
        return rank;
    }

    public int getPoints() {
        return points;
    }

    public int getPosition() {
        return position;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getRate() {
        return rate;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
