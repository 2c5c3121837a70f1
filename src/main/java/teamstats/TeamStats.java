/*
 * Parses the team-statistics home block: member count, total hours and their label, completion and
 * compliance rates, and an optional show-more link. fromJson is the only builder, and the
 * accessors hold its results for TeamStatsFragment to display. Rates stay as the server's text.
 */
package teamstats;

import app.homepage.HomeBlock;

import org.json.JSONObject;

public class TeamStats extends HomeBlock {

    private int teamMembers;
    private String totalHours;
    private String totalHoursLabel;
    private String completionRate;
    private String complianceRate;
    private boolean complianceRateEnabled;
    private boolean showMore;
    private String showMoreTitle;
    private String showMoreUrl;



    /**
     * Null input or any parse exception gives null. Fields under "data" are read only when that
     * key holds an object. "showMore" sits at the top level but is read only inside that branch,
     * while "labels" is read either way. Example:
     * {"data":{"totalHours":"12","teamMembers":5,"CompletionRate":null},"showMore":{"title":"More","url":""}}
     * gives 5 members, hours "12", a null completion rate and showMore false.
     */
    public static TeamStats fromJson(String json) {
        TeamStats teamStats = null;
        if (json != null) {
            teamStats = new TeamStats();
            try {
                JSONObject jo = new JSONObject(json);
                if (jo.has("data") && jo.optJSONObject("data")!=null) {
                    JSONObject data = jo.optJSONObject("data");
                    teamStats.setTotalHours(data.optString("totalHours"));
                    // Reads as 0 when missing.
                    teamStats.setTeamMembers(data.optInt("teamMembers"));
                    // A missing key or the text "null" leaves completionRate null, which
                    // TeamStatsFragment shows as empty text with zero progress.
                    if (data.has("CompletionRate") && !data.optString("CompletionRate").equals("null")) {
                        teamStats.setCompletionRate(data.optString("CompletionRate"));
                    }
                    // Defaults to false; this class stores it but has no getter for it.
                    teamStats.setComplianceRateEnabled(data.optBoolean("complianceRateEnabled", false));
                    if (data.has("complianceRate") && !data.optString("complianceRate").equals("null")) {
                        teamStats.setComplianceRate(data.optString("complianceRate"));
                    }
                    if (jo.has("showMore") && jo.optJSONObject("showMore")!=null) {
                        teamStats.setShowMoreTitle(jo.optJSONObject("showMore").optString("title"));
                        teamStats.setShowMoreUrl(jo.optJSONObject("showMore").optString("url"));
                    }
                    // True only when a non-empty URL was read; with no "showMore" object the URL
                    // stays null and this gives false.
                    teamStats.setShowMore(!(teamStats.getShowMoreUrl() == null || teamStats.getShowMoreUrl().equals("")));
                }
                if (jo.has("labels") && jo.optJSONObject("labels")!=null) {
                    teamStats.setTotalHoursLabel(jo.optJSONObject("labels").optString("totalHours"));
                }
            } catch (Exception e) {
                // A JSON failure throws away the partly filled instance.
                return null;
            }
        }
        return teamStats;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }

    public void setTeamMembers(int teamMembers) {
        this.teamMembers = teamMembers;
    }

    public void setTotalHours(String totalHours) {
        this.totalHours = totalHours;
    }

    public void setTotalHoursLabel(String totalHoursLabel) {
        this.totalHoursLabel = totalHoursLabel;
    }

    public String getCompletionRate() {
        return completionRate;
    }

    public String getComplianceRate() {
        return complianceRate;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getShowMoreUrl() {
        return showMoreUrl;
    }

    public int getTeamMembers() {
        return teamMembers;
    }

    public String getTotalHours() {
        return totalHours;
    }

    public String getTotalHoursLabel() {
        return totalHoursLabel;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setCompletionRate(String completionRate) {
        this.completionRate = completionRate;
    }

    public void setComplianceRate(String complianceRate) {
        this.complianceRate = complianceRate;
    }

    public void setComplianceRateEnabled(boolean complianceRateEnabled) {
        this.complianceRateEnabled = complianceRateEnabled;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }
}
