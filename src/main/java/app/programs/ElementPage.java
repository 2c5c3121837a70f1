/*
 * Builds one page of program summaries from a JSON response, keeping the server's hasMore flag and
 * count alongside the parsed items.
 */
package app.programs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElementPage {

    private final boolean hasMore;

    private int count;

    private final List items = new ArrayList();

    public ElementPage(boolean hasMore, int count) {
        this.hasMore = hasMore;
        this.count = count;
    }

    /**
     * A missing hasMore or count falls back to false or 0, and a missing items array leaves the
     * list empty; each array entry is passed to ProgramSummary.fromJson in order.
     */
    public static ElementPage parse(JSONObject json) {
        final ElementPage page = new ElementPage(
                json.optBoolean("hasMore", false),
                json.optInt("count", 0)
        );

        JSONArray arr = json.optJSONArray("items");
        if (arr != null) {
            for (int i = 0; i < arr.length(); ++i) {
                final JSONObject item = arr.optJSONObject(i);
                page.items.add(ProgramSummary.fromJson(item));
            }
        }

        return page;
    }

    public int getCount() {
        return count;
    }

    public List getItems() {
        return items;
    }

    public boolean hasMore() {
        return hasMore;
    }

}
