/*
 * Decodes a prerequisites envelope in which everything sits under a prerequisites object. That
 * object holds completion flags and a data object with the prerequisite array and a more-pages
 * flag. Each level is checked before it is read, so missing pieces leave defaults instead of
 * failing. Only JSONException is caught; it is logged and gives null.
 */
package app.courses;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrerequisitesResponse  extends ListItem {

    private boolean allCompleted;
    private List prerequisites;
    private boolean more;
    private boolean allPrerequisitesCompleted;


    /**
     * Starts with an empty list so getPrerequisites returns a list, not null, when the response
     * has no prerequisite array.
     */
    public PrerequisitesResponse() {
        prerequisites = new ArrayList();
    }

    public static PrerequisitesResponse parse(JSONObject o) {
        if (o == null)
            return null;
        PrerequisitesResponse response= new PrerequisitesResponse();
        response.setSelected(false);

        try {
            // Position stays at the inherited default when status is absent, rather than being set
            // to 0 explicitly.
            if(o.has("status"))
                response.setPosition(o.optInt("status", 0));

            if(o.has("prerequisites") && o.optJSONObject("prerequisites") != null ) {
                JSONObject object = o.optJSONObject("prerequisites");
                if (object.has("allCompleted")) {
                    // getBoolean throws JSONException on a value it cannot read as a boolean. That
                    // reaches the catch, and parse returns null.
                    response.setAllCompleted(object.getBoolean("allCompleted"));
                }
                if (object.has("allPrerequisitesCompleted")) {
                    response.setAllPrerequisitesCompleted(object.getBoolean("allPrerequisitesCompleted"));
                }

                if (object.has("data") && object.optJSONObject("data") != null) {
                    JSONObject data = object.optJSONObject("data");

                    if (data.has("prerequisites") && data.optJSONArray("prerequisites") != null) {
                        JSONArray prerequisites = data.optJSONArray("prerequisites");
                        // The array is serialized back to a string and reparsed.
                        // Prerequisite.parseList skips entries that fail, so three entries with
                        // one bad entry yield a list of two.
                        response.setPrerequisites(Prerequisite.parseList(prerequisites.toString()));
                    }

                    if (data.has("more")) {
                        response.setMore(data.optBoolean("more", false));
                    }
                }
            }

            // The message is applied last. If it is absent, the label keeps its inherited default.
            if (o.has("message") && o.optString("message") != null) {
                response.setLabel(o.optString("message"));
            }

            return response;
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public List getPrerequisites() {
        return prerequisites;
    }

    public boolean isAllCompleted() {
        return allCompleted;
    }

    public boolean isMore() {
        return more;
    }

    public void setAllCompleted(boolean allCompleted) {
        this.allCompleted = allCompleted;
    }

    public void setAllPrerequisitesCompleted(boolean allPrerequisitesCompleted) {
        this.allPrerequisitesCompleted = allPrerequisitesCompleted;
    }

    public void setPrerequisites(List prerequisites) {
        this.prerequisites = prerequisites;
    }

    public void setMore(boolean more) {
        this.more = more;
    }
}
