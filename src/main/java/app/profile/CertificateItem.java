/*
 * Serializable data holder for one certification: an id, name, code, description, type and link, a
 * start and end time held as long values, a done flag, and int counters for rating, score,
 * credits, attempts, the attempt limit and passes. Values go in through setters and come out
 * through getters with no validation. An unset int reads 0, the boolean false and a String null.
 */
package app.profile;

import java.io.Serializable;

/**
 * Model for a certification item.
 */
public class CertificateItem implements Serializable {

    private int id;
    private String name;
    private String code;
    private String description;
    /**
     * Kept as a raw long; the class converts nothing and fixes neither unit nor epoch, and it does
     * not check that endTime follows startTime.
     */
    private long startTime;
    private long endTime;
    private String url;
    private String type;
    private boolean done;
    private int rating;
    private int score;
    private int credits;
    private int attempts;
    /**
     * No check ties attempts to maxAttempts, so attempts may be set above the limit.
     */
    private int maxAttempts;
    /**
     * Held as an int, separate from done; the class sets no link between the two.
     */
    private int passed;

    public int getId() {
        return id;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getPassed() {
        return passed;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public int getScore() {
        return score;
    }

    public int getRating() {
        return rating;
    }

    public int getCredits() {
        return credits;
    }

    public String getName() {
        return name;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDone() {
        return done;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setPassed(int passed) {
        this.passed = passed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
