/*
 * Builds a ProgressSummary from a JSON response. Each stats block found becomes a DashboardSummary
 * card, added in a fixed order: courses, curricula, exams, vignettes, OJT tasks, events and
 * careers, with type codes 1 to 7. Mode 4 keeps only the course card and uses its compliant rate
 * instead of its completion rate. Course and curriculum cards take their permission flags from the
 * matching entries under "settings"; the other cards get false. A JSONException from any required
 * field makes parse return null, so one bad block drops the whole summary. Title, subtitle, label
 * and summary are not set by parse.
 */
package app.stats;

import app.dashboard3.DashboardSummary;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressSummary {

    private String label;
    private String title;
    private String subtitle;

    /**
     * Holds the DashboardSummary cards; parse replaces this list with its own.
     */
    private List items = new ArrayList<>();

    private String summary;

    public static ProgressSummary parse(String response, int mode) {
        // A null response gives null, and so does text that is not a JSON object, through the
        // catch below.
        if (response == null) return null;
        try {
            ProgressSummary progress = new ProgressSummary();
            List list = new ArrayList<>();
            JSONObject object = new JSONObject(response);
            JSONObject courseStatsJson = object.optJSONObject("courseStats");
            JSONObject settings = object.optJSONObject("settings");
            // Courses
            if (courseStatsJson != null) {
                // Each card except careers uses progress value 1; careers uses 2.
                DashboardSummary data = new DashboardSummary();
                // A missing settings object or course entry leaves the course flags false.
                JSONObject courseSettings = settings != null ? settings.optJSONObject("course") : null;
                // An empty object lets the optBoolean calls below return false without null
                // checks.
                if (courseSettings == null) courseSettings = new JSONObject();
                data.setProgress(1);
                data.setType(1);
                // Both a present totalTime and its asString key are required. The part at index 0
                // returned by DateTimeUtils.splitTimePart is parsed as an integer for job hours,
                // while the hours field keeps the whole string.
                JSONObject totalTimeCourse = courseStatsJson.optJSONObject("totalTime");
                if (totalTimeCourse != null) {
                    data.setJobHours(Integer.parseInt(
                            DateTimeUtils.splitTimePart(totalTimeCourse.getString("asString"), 0)));
                    data.setHours(totalTimeCourse.optString("asString", ""));
                }

                // totalCourses and default are required; either one missing makes parse return
                // null.
                data.setItemCount(courseStatsJson.getInt("totalCourses"));
                data.setDefaultFilter(courseStatsJson.getInt("default"));
                // Get completion rate by mode
                if (mode == 4) {
                    // Rates default to 0 when the key is absent, for example a mode-4 response
                    // without compliantRate.
                    data.setRate(courseStatsJson.optInt("compliantRate", 0));
                }
                else {
                    data.setRate(courseStatsJson.optInt("completionRate", 0));
                }
                data.setCanMark(courseSettings.optBoolean("canMark"));
                data.setCanMarkRequired(courseSettings.optBoolean("canMarkRequired"));
                data.setCanShow(courseSettings.optBoolean("canShow"));
                list.add(data);
            }
            // Curricula
            JSONObject curriculumStatsJson = object.optJSONObject("curriculumStats");
            // In mode 4 this and every later block is skipped, leaving at most the course card.
            if (curriculumStatsJson != null && mode != 4) {
                JSONObject curricSettings = settings != null ? settings.optJSONObject("curriculum") : null;
                if (curricSettings == null) curricSettings = new JSONObject();
                DashboardSummary data = new DashboardSummary();
                data.setProgress(1);
                data.setType(2);
                JSONObject totalTime = curriculumStatsJson.optJSONObject("totalTime");
                String td = totalTime != null ? totalTime.optString("asString") : null;
                // optString on a JSON null returns the text "null", which this check treats as
                // having no time, so the hours stay unset.
                if (td != null && !td.equals("null")) {
                    data.setJobHours(Integer.parseInt(
                            DateTimeUtils.splitTimePart(totalTime.getString("asString"), 0)));
                    data.setHours(totalTime.optString("asString", ""));
                }
                // The key is all lower case; it and completionRate are required.
                data.setItemCount(curriculumStatsJson.getInt("totalcurriculums"));
                data.setRate(curriculumStatsJson.getInt("completionRate"));
                data.setCanMark(curricSettings.optBoolean("canMark"));
                data.setCanMarkRequired(curricSettings.optBoolean("canMarkRequired"));
                data.setCanShow(curricSettings.optBoolean("canShow"));
                // The default filter is taken from the course stats, so it is set only when the
                // course stats block is present.
                if (courseStatsJson != null) data.setDefaultFilter(courseStatsJson.getInt("default"));
                list.add(data);
            }
            // Exams
            JSONObject examsStatsJson = object.optJSONObject("examsStats");
            if (examsStatsJson != null && mode != 4) {
                DashboardSummary data = new DashboardSummary();
                data.setProgress(1);
                data.setType(3);
                JSONObject totalTime = examsStatsJson.optJSONObject("totalTime");
                String td = totalTime != null ? totalTime.optString("asString") : null;
                if (td != null && !td.equals("null")) {
                    data.setJobHours(Integer.parseInt(
                            DateTimeUtils.splitTimePart(totalTime.getString("asString"), 0)));
                    data.setHours(totalTime.optString("asString", ""));
                }
                data.setItemCount(examsStatsJson.getInt("totalExams"));
                data.setRate(examsStatsJson.getInt("completionRate"));
                data.setCanMark(false);
                data.setCanMarkRequired(false);
                data.setCanShow(false);
                list.add(data);
            }
            // Vignettes
            JSONObject vignettesJson = object.optJSONObject("vignettesStats");
            // Created whether or not the block is present, but added only in the vignettes branch.
            DashboardSummary data = new DashboardSummary();
            if (vignettesJson != null && mode != 4) {
                // True only when settings has a vignettes object whose isEnabled is true. The
                // required fields below are still read when this is false, so a disabled block
                // that lacks them still makes parse return null.
                boolean areVignettesEnabled = settings != null && settings.optJSONObject("vignettes") != null
                        && settings.optJSONObject("vignettes").optBoolean("isEnabled");
                data.setProgress(1);
                data.setType(4);
                data.setRate(vignettesJson.getInt("successRate"));
                data.setItemCount(vignettesJson.getInt("totalVignettes"));
                // Vignettes have no parsed hours; the hours text defaults to "0:00:00" when
                // totalVignettesTime is absent.
                data.setJobHours(0);
                data.setHours(vignettesJson.optString("totalVignettesTime", "0:00:00"));
                data.setCanMark(false);
                data.setCanMarkRequired(false);
                data.setCanShow(false);
                if (areVignettesEnabled) {
                    list.add(data);
                }
            }

            // OJT tasks
            JSONObject ojtStatsJson = object.optJSONObject("ojtStats");
            if (ojtStatsJson != null && mode != 4) {
                DashboardSummary ojtSummary = new DashboardSummary();
                ojtSummary.setProgress(1);
                ojtSummary.setType(5);

                // Both hour fields hold the completed-task count: 12 completed tasks gives job
                // hours 12 and hours "12".
                ojtSummary.setJobHours(ojtStatsJson.getInt("completedTasks"));
                ojtSummary.setHours(String.valueOf(ojtStatsJson.getInt("completedTasks")));

                // optInt returns 0 for a missing key, so a block without totalTasks gets an item
                // count of 0.
                Integer totalTasks = ojtStatsJson.optInt("totalTasks");
                if (totalTasks != null) {
                    ojtSummary.setItemCount(totalTasks);
                }

                // The rate defaults to 0 when completionRate is absent.
                ojtSummary.setRate(ojtStatsJson.optInt("completionRate"));
                ojtSummary.setCanMark(false);
                ojtSummary.setCanMarkRequired(false);
                ojtSummary.setCanShow(false);
                list.add(ojtSummary);
            }

            // Events
            JSONObject eventStatsJson = object.optJSONObject("eventStats");
            if (eventStatsJson != null && mode != 4) {
                DashboardSummary eventSummary = new DashboardSummary();
                eventSummary.setProgress(1);
                eventSummary.setType(6);
                JSONObject totalTime = eventStatsJson.optJSONObject("totalTime");
                String td = totalTime != null ? totalTime.optString("asString") : null;
                if (td != null && !td.equals("null")) {
                    eventSummary.setJobHours(Integer.parseInt(
                            DateTimeUtils.splitTimePart(totalTime.getString("asString"), 0)));
                    eventSummary.setHours(totalTime.optString("asString", ""));
                }
                eventSummary.setItemCount(eventStatsJson.getInt("totalEvents"));
                eventSummary.setRate(eventStatsJson.getInt("completionRate"));
                eventSummary.setCanMark(false);
                eventSummary.setCanMarkRequired(false);
                eventSummary.setCanShow(false);
                list.add(eventSummary);
            }

            // Careers
            JSONArray careerStatsJson = object.optJSONArray("careerStats");
            // Careers count as enabled when the flag is absent. The card is added only if the
            // array is non-empty, careers are enabled and the mode is not 4.
            boolean areCareersEnabled = object.optBoolean("generalCareersEnabled", true);
            if (careerStatsJson != null && careerStatsJson.length() > 0 && areCareersEnabled && mode != 4) {
                // The whole array is passed to DashboardSummary.fromJson as text; the type,
                // progress and false flags are then set over whatever it filled.
                DashboardSummary careerSummary = DashboardSummary.fromJson(careerStatsJson.toString());
                careerSummary.setProgress(2);
                careerSummary.setType(7);
                careerSummary.setCanMark(false);
                careerSummary.setCanMarkRequired(false);
                careerSummary.setCanShow(false);
                list.add(careerSummary);
            }
            // The list order follows the order of the block checks above, so an absent block
            // simply leaves no card.
            progress.setItems(list);
            return progress;
        } catch (JSONException e) {
            // Parsing stops at the first JSONException; no partly built summary is returned.
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List getItems() {
        return items;
    }

    public String getSummary() {
        return summary;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
