/*
 * Describes one row of a prerequisite or equivalent list, filled from three JSON shapes: generic
 * steps, equivalent courses and equivalent events. Each public list parser walks a JSON array and
 * passes every element to a private per-item parser, which reads fields with defaults. A per-item
 * parser returns null when given null or when parsing throws. parseStepList drops those nulls,
 * while the course and event lists keep them as null entries. The course and event parsers set
 * type to "Course" or "Event" themselves, and the fragment's click routing matches on that.
 */
package app.catalog3;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Step implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private String title;
    private String type;
    private String icon;
    private String url;
    private String image;
    private boolean completed;
    private int progress;
    private boolean enrolled;
    private boolean excluded;
    private boolean bundle;
    private String context;
    private long startTime, endTime;
    private boolean sameDate, showHour;

    public Step() {
    }

    /**
     * Works on the element's string form and parses it again as an object. The title comes from
     * "name", and missing keys fall back to 0, "" or false. A non-object element makes the
     * JSONObject constructor throw, which is logged and gives null. Context, bundle and time
     * fields stay at their defaults.
     */
    private static Step parseStep(String stepToParse){

        if(stepToParse == null) return null;
        try {
            Step step = new Step();
            JSONObject jsonStep = new JSONObject(stepToParse);

            step.setId(jsonStep.optLong("id",0));
            step.setTitle(jsonStep.optString("name",""));
            step.setType(jsonStep.optString("type",""));
            step.setIcon(jsonStep.optString("icon",""));
            step.setUrl(jsonStep.optString("url",""));
            step.setImage(jsonStep.optString("image",""));
            step.setCompleted(jsonStep.optBoolean("completed",false));
            step.setProgress(jsonStep.optInt("progress",0));
            step.setEnrolled(jsonStep.optBoolean("enrolled",false));
            step.setExcluded(jsonStep.optBoolean("excluded",false));
            return step;
        }catch (Exception e){
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Progress is read from "intProgress", and the item counts as completed only at exactly 100,
     * so 99 is not completed. Since "photo" has no explicit default, org.json's optString yields
     * "" when it is missing.
     */
    private static Step parseCourse(JSONObject courseToParse){

        if(courseToParse == null) return null;
        try {
            Step course = new Step();
            course.setId(courseToParse.optLong("id",0));
            course.setTitle(courseToParse.optString("title",""));
            course.setImage(courseToParse.optString("photo"));
            course.setEnrolled(courseToParse.optBoolean("enrolled",false));
            course.setProgress(courseToParse.optInt("intProgress",0));
            course.setCompleted(course.getProgress() == 100);

            // Checking that "steps" is an object first keeps a non-object value from making
            // getJSONObject throw. Such a value leaves the url unset.
            if(courseToParse.has("steps") && courseToParse.optJSONObject("steps")!=null){
                JSONObject steps = courseToParse.getJSONObject("steps");
                course.setUrl(steps.optString("url",""));
            }

            course.setType("Course");
            return course;
        }catch (Exception e){
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * The time fields are read only from a nested "timeData" object. Without it the times stay 0
     * and both flags stay false.
     */
    private static Step parseEvent(JSONObject eventToParse){

        if(eventToParse == null) return null;
        try {
            Step event = new Step();
            event.setId(eventToParse.optLong("id",0));
            event.setTitle(eventToParse.optString("title",""));
            event.setImage(eventToParse.optString("picture",""));
            event.setType("Event");
            event.setUrl(eventToParse.optString("link",""));
            event.setContext(eventToParse.optString("context",""));
            event.setBundle(eventToParse.optBoolean("isBundle",false));

            if(eventToParse.has("timeData") && eventToParse.optJSONObject("timeData")!=null){
                JSONObject timeData = eventToParse.getJSONObject("timeData");
                event.setStartTime(timeData.optLong("startTime",0));
                event.setEndTime(timeData.optLong("endTime",0));
                event.setSameDate(timeData.optBoolean("sameDate",false));
                event.setShowHour(timeData.optBoolean("showHour",false));
            }

            return event;
        }catch (Exception e){
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * The whole string must parse as a JSON array. Otherwise the error is logged and an empty list
     * is returned, and elements that fail to parse are skipped.
     */
    public static List parseStepList(String jsonStepList) {

        List<Step> items = new ArrayList<Step>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStepList);

            for (int i = 0; i < jsonArray.length(); i++) {
                Step step = parseStep((jsonArray.get(i)).toString());
                if(step !=null) {
                    items.add(step);
                }
            }
        }catch (JSONException e){
            AppUtils.logException(e);
            items = new ArrayList<Step>();
        }
        return items;
    }

    /**
     * optJSONObject gives null for a non-object element, parseCourse then returns null, and that
     * null is still added. Callers can therefore meet null entries.
     */
    public static List parseCourseList(JSONArray jsonCourseList){

        List<Step> courses = new ArrayList<Step>();

        for (int i = 0; i < jsonCourseList.length(); i++) {
            JSONObject courseObject = jsonCourseList.optJSONObject(i);
            Step course = parseCourse(courseObject);
            courses.add(course);
        }

        return courses;
    }

    /**
     * As with courses, a non-object element becomes a null entry in the returned list rather than
     * being skipped.
     */
    public static List parseEventList(JSONArray jsonEventList){

        List<Step> events = new ArrayList<Step>();

        for (int i = 0; i < jsonEventList.length(); i++) {
            JSONObject eventObject = jsonEventList.optJSONObject(i);
            Step event = parseEvent(eventObject);
            events.add(event);
        }

        return events;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSameDate(boolean sameDate) {
        this.sameDate = sameDate;
    }

    public void setShowHour(boolean showHour) {
        this.showHour = showHour;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContext() {
        return context;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isBundle() {
        return bundle;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public boolean isShowHour() {
        return showHour;
    }

    public void setBundle(boolean bundle) {
        this.bundle = bundle;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }
}
