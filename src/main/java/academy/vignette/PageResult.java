/*
 * Holds one page of course items from a dashboard response, together with a flag telling whether
 * more pages exist; fromJson reads both from data.list.
 */
package academy.vignette;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PageResult {

    private boolean more;
    private List items = new ArrayList();

    /**
     * Returns null for null input, or when data.list or the list's own data entry is missing. more
     * stays false when absent. Items come from CourseItem.parseList on the string form of
     * list.data, so a value there that is not an array gives an empty list.
     */
    public static PageResult fromJson(String json) {

        PageResult result = new PageResult();

        if (json == null) {
            return null;
        }

        try {

            JSONObject o = new JSONObject(json);
            JSONObject data = o.getJSONObject("data").getJSONObject("list");

            if (data.has("more")) {
                result.setMore(data.optBoolean("more"));
            }

            if (o.has("data")) {
                result.setItems(
                        CourseItem.parseList(
                                data.get("data").toString()
                        )
                );
            }

            return result;

        } catch (Exception e) {
            return null;
        }
    }

    public List getItems() {
        return items;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setItems(List items) {
        this.items = items;
    }
}
