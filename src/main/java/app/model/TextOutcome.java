/*
 * Parses the textFormItemOutcome object nested in a form item's JSON. It reads the open-ended
 * text, a close-ended value and its id, a state and related ids. Every parsed outcome starts
 * unselected through setSelected from ListItem.
 */
package app.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class TextOutcome extends ListItem {
    private long id;
    private long formOutcomeId;
    private long textFormItemId;
    private int state;
    private int closeEnded;
    private int closeEndedId;
    private String openEnded;

    /**
     * When textFormItemOutcome is absent, the instance is still returned, with its numeric fields
     * at 0 and openEnded null. That differs from a present object without the openEnded key, which
     * gets the empty string.
     */
    public static TextOutcome fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        TextOutcome textOutcome = new TextOutcome();
        textOutcome.setSelected(false);

        try {
            // Only this nested object is read, and fields placed directly on the passed object are
            // ignored.
            JSONObject subObj = jsonObject.optJSONObject("textFormItemOutcome");
            if (subObj != null) {
                textOutcome.setId(subObj.optLong("id", 0));
                textOutcome.setFormOutcomeId(subObj.optLong("formOutcomeId", 0));
                textOutcome.setTextFormItemId(subObj.optLong("textFormItemId", 0));
                textOutcome.setOpenEnded(subObj.optString("openEnded", ""));
                // Unlike the other numbers, a missing closeEnded defaults to 3 rather than 0.
                textOutcome.setCloseEnded(subObj.optInt("closeEnded", 3));
                textOutcome.setCloseEndedId(subObj.optInt("closeEndedId", 0));
                textOutcome.setState(subObj.optInt("state", 0));
            }

            return textOutcome;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public int getCloseEndedId() {
        return this.closeEndedId;
    }

    public String getOpenEnded() {
        return this.openEnded;
    }

    public int getState() {
        return this.state;
    }


    public void setCloseEnded(int closeEnded) {
        this.closeEnded = closeEnded;
    }

    public void setCloseEndedId(int closeEndedId) {
        this.closeEndedId = closeEndedId;
    }


    public void setFormOutcomeId(long formOutcomeId) {
        this.formOutcomeId = formOutcomeId;
    }

    public void setId(long id) {
        this.id = id;
    }


    public void setOpenEnded(String openEnded) {
        this.openEnded = openEnded;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTextFormItemId(long textFormItemId) {
        this.textFormItemId = textFormItemId;
    }

}
