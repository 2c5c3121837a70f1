/*
 * Turns a JSON response into course statistics for a home-page block. The static fromJson reads
 * three optional objects: "data" holds the counts, total hours and completion rate, "labels" holds
 * the caption for total hours, and "showMore" holds the link title and URL. Once the URL is read
 * it sets the hasShowMore flag, so callers read the flag through the getters and never set it
 * themselves. A null input or any parse failure gives null, not a half-filled object.
 */
package home.stats;

import org.json.JSONObject;

import app.homepage.HomeBlock;

public class CourseStats extends HomeBlock {

    private int totalCourses;
    private String totalHours;
    private int completion;
    private int dueCourses;
    private int certifications;
    private boolean hasShowMore;
    private String showMoreTitle;
    private String showMoreUrl;
    private String labelsTotalHours;
    private String completionRate;

    /**
     * Returns null for null input or when anything inside the try throws, for example malformed
     * JSON. Missing keys do not fail: optInt falls back to 0 and optString to an empty string.
     */
    public static CourseStats fromJson(String jsonString) {
        if (jsonString==null) return null;
        CourseStats stats = new CourseStats();
        try {
            JSONObject top = new JSONObject(jsonString);
            // Both checks are needed because a "data" key whose value is not an object makes
            // optJSONObject return null.
            if (top.has("data")){
                if (top.optJSONObject("data")!=null) {
                    JSONObject data = top.optJSONObject("data");
                    stats.setTotalHours(data.optString("totalHours"));
                    stats.setTotalCourses(data.optInt("totalCourses"));
                    stats.setCompletion(data.optInt("Completion"));
                    // The rate is stored only when the key exists and its text is not "null", so
                    // otherwise completionRate stays null and the view shows "0%".
                    if (data.has("CompletionRate")) if (!data.optString("CompletionRate").equals("null")) stats.setCompletionRate(data.optString("CompletionRate"));
                    stats.setDueCourses(data.optInt("DueCourses"));
                    stats.setCertifications(data.optInt("Certifications"));
                }
            }
            if (top.has("labels")){
                if (top.optJSONObject("labels")!=null) {
                    JSONObject data = top.optJSONObject("labels");
                    stats.setLabelsTotalHours(data.optString("totalHours"));
                }
            }

            if (top.has("showMore")) {
                if (top.optJSONObject("showMore")!=null) {
                    JSONObject showMore = top.optJSONObject("showMore");
                    stats.setShowMoreTitle(showMore.optString("title"));
                    stats.setShowMoreUrl(showMore.optString("url"));
                }
            }
            // The flag depends only on the URL. With no "showMore" object the URL stays null,
            // giving false. An object with "url": "" also gives false, even if it has a title.
            stats.setHasShowMore(stats.getShowMoreUrl() != null && !stats.getShowMoreUrl().equals(""));
            return stats;
        } catch (Exception e) {
            return null;
        }
    }
    public void setHasShowMore(boolean hasShowMore) {
        this.hasShowMore = hasShowMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }

    public void setTotalCourses(int totalCourses) {
        this.totalCourses = totalCourses;
    }

    public void setTotalHours(String totalHours) {
        this.totalHours = totalHours;
    }

    public void setLabelsTotalHours(String labelsTotalHours) {
        this.labelsTotalHours = labelsTotalHours;
    }

    public int getCompletion() {
        return completion;
    }

    public void setCompletion(int completion) {
        this.completion = completion;
    }

    public int getDueCourses() {
        return dueCourses;
    }

    public void setDueCourses(int dueCourses) {
        this.dueCourses = dueCourses;
    }

    public boolean hasShowMore() {
        return hasShowMore;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getShowMoreUrl() {
        return showMoreUrl;
    }

    public int getTotalCourses() {
        return totalCourses;
    }

    public String getTotalHours() {
        return totalHours;
    }

    public String getLabelsTotalHours() {
        return labelsTotalHours;
    }

    public void setCertifications(int certifications) {
        this.certifications = certifications;
    }

    public String getCompletionRate() {
        return completionRate;
    }

    public void setCompletionRate(String completionRate) {
        this.completionRate = completionRate;
    }
}
