package members;

import app.resources2.PagingCursor;

import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One answer of the team members' performance list: the members (TrainingRecord, with their best
 * job and best skill), how scores are shown (ratingType), whether more pages follow and whether it
 * answers the first, unfiltered request. As a request state it is loading while selected and
 * failed with code -1000 (see ListItem).
 */
public class MembersResult extends ListItem {
    private ArrayList members = new ArrayList();
    private PagingCursor pagingCursor = PagingCursor.PERCENTAGE;
    private boolean hasMore;
    private boolean initial;

    public static MembersResult fromJson(JSONObject json) {
        MembersResult result = new MembersResult();
        result.members = ApiJsonParser.parseMemberSearch(json.toString());
        result.pagingCursor = PagingCursor.findBy(json.optInt("ratingType", 1));
        result.hasMore = json.optBoolean("hasMore", false);
        result.initial = json.optBoolean("firstTime", false);
        return result;
    }

    public ArrayList getMembers() {
        return members;
    }

    public PagingCursor getPagingCursor() {
        return pagingCursor;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isInitial() {
        return initial;
    }
}
