/*
 * Holds one page of curriculum items and a flag telling whether more pages exist, built from a
 * JSON response by parse.
 */
package app.member.dashboard;

import core.schoox.utils.AppUtils;

import java.util.List;

import org.json.JSONObject;

public class PagedResult {

    private List items;
    private boolean more;

    public List getItems() {
        return items;
    }

    public boolean hasMore() {
        return more;
    }

    public void setItems(List handlers) {
        this.items = handlers;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    /**
     * Items are parsed from the whole response text, while the more flag is read from its data
     * object. A missing key or malformed JSON is logged and yields null instead of a result.
     */
    public static PagedResult parse(String json) {
        PagedResult pr = new PagedResult();
        try {
            JSONObject res = new JSONObject(json);
            JSONObject data = res.getJSONObject("data");
            List items = CurriculumItem.parseList(json);
            pr.setItems(items);
            boolean hasMore = data.getBoolean("more");
            pr.setMore(hasMore);
            return pr;

        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }
}
