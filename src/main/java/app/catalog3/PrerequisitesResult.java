package app.catalog3;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of prerequisites, or of course or event equivalents, with the paging and completion
 * flags the reply carries.
 */
public class PrerequisitesResult {

    private List<Step> items = new ArrayList<>();
    private boolean hasMore;
    private boolean allCompleted;
    private boolean finished;

    /**
     * tp.php get_prerequisites: {"data": {"prerequisites": [steps], "more": bool,
     * "allPrerequisitesCompleted": bool, "finished": bool}}. Null on a missing or malformed reply.
     */
    public static PrerequisitesResult parsePrerequisites(String response) {
        JSONObject data = dataOf(response);
        if (data == null)
            return null;
        PrerequisitesResult result = new PrerequisitesResult();
        JSONArray list = data.optJSONArray("prerequisites");
        if (list != null)
            result.items = (List<Step>) Step.parseStepList(list.toString());
        result.hasMore = data.optBoolean("more", false);
        result.allCompleted = data.optBoolean("allPrerequisitesCompleted", false);
        result.finished = data.optBoolean("finished", false);
        return result;
    }

    /** courseEquivalent.php: {"data": {"courses": [courses], "more": bool}}. */
    public static PrerequisitesResult parseCourseEquivalents(String response) {
        JSONObject data = dataOf(response);
        if (data == null)
            return null;
        PrerequisitesResult result = new PrerequisitesResult();
        JSONArray list = data.optJSONArray("courses");
        if (list != null)
            result.items = (List<Step>) Step.parseCourseList(list);
        result.hasMore = data.optBoolean("more", false);
        return result;
    }

    /** eventEquivalent.php: {"data": {"events": [events], "more": bool}}. */
    public static PrerequisitesResult parseEventEquivalents(String response) {
        JSONObject data = dataOf(response);
        if (data == null)
            return null;
        PrerequisitesResult result = new PrerequisitesResult();
        JSONArray list = data.optJSONArray("events");
        if (list != null)
            result.items = (List<Step>) Step.parseEventList(list);
        result.hasMore = data.optBoolean("more", false);
        return result;
    }

    private static JSONObject dataOf(String response) {
        if (response == null)
            return null;
        try {
            return new JSONObject(response).optJSONObject("data");
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public List<Step> getItems() {
        return items;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isAllCompleted() {
        return allCompleted;
    }

    /** The list is done with: nothing is left to show. */
    public boolean isFinished() {
        return finished;
    }
}
