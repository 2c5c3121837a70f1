/*
 * Decodes a curriculum response envelope. Status and message become the list item's position and
 * label. The optional data object yields display flags, progress totals and an ordered list of
 * steps. Each step is sent by its section id to the SessionItem, CurriculumSection or CourseItem
 * parser, so steps holds these kinds mixed in server order. Any exception while parsing is logged
 * and null is returned rather than a partial response.
 */
package app.courses;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurriculumResponse  extends ListItem {

    private boolean canManage;
    private boolean showProgress;
    private boolean hasMore;
    private long tpProgress;
    /**
     * Raw list in server order that may hold SessionItem, CurriculumSection and CourseItem
     * objects, plus a null entry for any step whose own parser returned null. It stays null when
     * the envelope has no data object.
     */
    private List steps;
    /**
     * Starts at 0 and is raised by the steps array length, so a fresh parse with 5 steps leaves it
     * at 5.
     */
    private int stepCount = 0;
    private long totalCompletions;
    private double totalTime;
    private String totalTimeString;
    private boolean mandatory;
    private boolean hasScheduler;
    private boolean completedByAdmin;

    private boolean reloadCurriculum;

    public static CurriculumResponse parse(JSONObject o) {
        if (o == null)
            return null;
        CurriculumResponse curriculumResponse= new CurriculumResponse();
        curriculumResponse.setSelected(false);
        try {
            // The HTTP-like status code is kept in the inherited position field, for example 200
            // on success.
            curriculumResponse.setPosition(o.optInt("status", 0));
            curriculumResponse.setLabel(o.optString("message", ""));

            if (o.has("data")) {
                // getJSONObject throws if data is not an object, and the outer catch then turns
                // the whole parse into null.
                JSONObject data = o.getJSONObject("data");
                curriculumResponse.setCanManage(data.optBoolean("canManage", false));
                curriculumResponse.setShowProgress(data.optBoolean("showProgress", false));
                curriculumResponse.setHasMore(data.optBoolean("hasMore", false));
                curriculumResponse.setMandatory(data.optBoolean("isMandatory", false));
                curriculumResponse.setHasScheduler(data.optBoolean("hasScheduler", false));
                curriculumResponse.setReloadCurriculum(data.optBoolean("reloadCurriculum", false));
                // This top-level value is only a fallback. If progressInfo is present, its
                // progress overwrites it below.
                curriculumResponse.setTpProgress(data.optLong("tpProgress", 0));

                // Without progressInfo, totalTime stays 0, totalCompletions stays 0,
                // completedByAdmin stays false and totalTimeString stays null.
                if (data.has("progressInfo")) {
                    JSONObject progressInfo = data.getJSONObject("progressInfo");
                    curriculumResponse.setTpProgress(progressInfo.optLong("progress",0));
                    curriculumResponse.setTotalTime(progressInfo.optDouble("totalTime", 0));
                    curriculumResponse.setTotalTimeString(progressInfo.optString("totalTimeString",""));
                    curriculumResponse.setCompletedByAdmin(progressInfo.optBoolean("completedByAdmin",false));
                    curriculumResponse.setTotalCompletions(progressInfo.optLong("totalCompletions",0));
                }

                // steps is required whenever data is present. A missing or non-array value throws,
                // and parse returns null.
                JSONArray jArray = data.getJSONArray("steps");
                List steps = new ArrayList();
                // Adds to the current count, which is 0 on a new response, so the result equals
                // the array length.
                curriculumResponse.setStepCount(curriculumResponse.getStepCount() + jArray.length());
                // The section id tells the step kind: -1 session, -2 curriculum section, otherwise a course
                for (int i = 0; i < jArray.length(); i++) {
                    // Every step must carry a section object with an integer id. Otherwise
                    // getJSONObject or getInt throws, and the entire response is discarded as
                    // null.
                    JSONObject section = jArray.getJSONObject(i).getJSONObject("section");
                    if (section.getInt("id") == -1) {
                        SessionItem sessionItem = SessionItem.fromJson(jArray.getJSONObject(i));
                        steps.add(sessionItem);
                    }
                    else if (section.getInt("id") == -2) {
                        CurriculumSection curriculumSection = CurriculumSection.parse(jArray.getJSONObject(i));
                        steps.add(curriculumSection);
                    }
                    else {
                        CourseItem courseClass = CourseItem.fromJson(jArray.getJSONObject(i));
                        steps.add(courseClass);
                    }
                }
                // Set only after every step parsed, so a failure midway never leaves a partial
                // list on the response.
                curriculumResponse.setSteps(steps);
            }
            return curriculumResponse;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public void setReloadCurriculum(boolean reloadCurriculum) {
        this.reloadCurriculum = reloadCurriculum;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setSteps(List steps) {
        this.steps = steps;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setTotalCompletions(long totalCompletions) {
        this.totalCompletions = totalCompletions;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public void setTotalTimeString(String totalTimeString) {
        this.totalTimeString = totalTimeString;
    }

    public long getTpProgress() {
        return tpProgress;
    }

    public List getSteps() {
        return steps;
    }

    public int getStepCount() {
        return stepCount;
    }

    public long getTotalCompletions() {
        return totalCompletions;
    }

    public String getTotalTimeString() {
        return totalTimeString;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isHasScheduler() {
        return hasScheduler;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isReloadCurriculum() {
        return reloadCurriculum;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    public void setCompletedByAdmin(boolean completedByAdmin) {
        this.completedByAdmin = completedByAdmin;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setHasScheduler(boolean hasScheduler) {
        this.hasScheduler = hasScheduler;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setTpProgress(long tpProgress) {
        this.tpProgress = tpProgress;
    }
}
