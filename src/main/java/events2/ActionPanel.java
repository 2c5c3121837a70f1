/*
 * Builds a panel model from a JSON object. parse reads the nested buttons and label objects
 * through RsvpButtons.parse and TextLabel.parse, copies the scalar fields with org.json's lenient
 * opt getters, and turns the optional dropDownValues array into a list of strings. Any exception
 * during parsing is logged through AppUtils.logException, and parse then returns null instead of a
 * half-filled panel, so callers must check for null.
 */
package events2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionPanel implements Serializable {

    private RsvpButtons rsvpButtons;
    private TextLabel label;
    private String text, textLink;
    private boolean redirectToCourse, showGoToCourse;
    private long courseId;
    /**
     * Raw list of strings, one per element of the JSON dropDownValues array; after a successful
     * parse it is empty rather than null.
     */
    private ArrayList dropDownValues;

    public ActionPanel() {
    }

    public static ActionPanel parse(JSONObject obj) {

        if (obj == null) return null;

        ActionPanel result = new ActionPanel();

        try {

            // getJSONObject throws when "buttons" is absent or is not an object, so a missing
            // buttons block makes the whole panel null, unlike the opt fields below.
            result.setRsvpButtons(RsvpButtons.parse(obj.getJSONObject("buttons")));
            result.setText(obj.optString("text"));
            // The "label" object is required in the same way; if it is absent, parse goes to the
            // catch.
            result.setLabel(TextLabel.parse(obj.getJSONObject("label")));
            result.setTextLink(obj.optString("textLink"));
            result.setRedirectToCourse(obj.optBoolean("redirectToCourse"));
            result.setCourseId(obj.optLong("courseId"));
            result.setShowGoToCourse(obj.optBoolean("showGoToCourse"));

            ArrayList dropDownValues = new ArrayList();

            // Both the has check and the null check on optJSONArray are needed: a present key
            // holding a non-array value gives null and leaves the list empty. optString(u) turns
            // each element into text, so [1,"a"] becomes "1" and "a".
            if (obj.has("dropDownValues")) {
                JSONArray jArr = obj.optJSONArray("dropDownValues");
                if (jArr != null) {
                    for (int u = 0; u < jArr.length(); u++) {
                        dropDownValues.add(jArr.optString(u));
                    }
                }
            }

            result.setDropDownValues(dropDownValues);
        } catch (Exception e) {
            AppUtils.logException(e);
            result = null;
        }

        return result;
    }

    public ArrayList getDropDownValues() {
        return dropDownValues;
    }

    public RsvpButtons getRsvpButtons() {
        return rsvpButtons;
    }

    public TextLabel getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    /** The course the event is connected to; 0 when none. */
    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setDropDownValues(ArrayList dropDownValues) {
        this.dropDownValues = dropDownValues;
    }

    public void setRsvpButtons(RsvpButtons rsvpButtons) {
        this.rsvpButtons = rsvpButtons;
    }

    public void setLabel(TextLabel label) {
        this.label = label;
    }

    public void setRedirectToCourse(boolean redirectToCourse) {
        this.redirectToCourse = redirectToCourse;
    }

    public void setShowGoToCourse(boolean showGoToCourse) {
        this.showGoToCourse = showGoToCourse;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextLink(String textLink) {
        this.textLink = textLink;
    }
}
