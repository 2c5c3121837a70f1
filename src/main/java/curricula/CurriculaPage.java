/*
 * Parses one page of the curricula list response into Curriculum items plus a flag telling whether
 * more pages follow.
 */
package curricula;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A curricula page contains a paged list of curricula items.
 */
public class CurriculaPage {
    private final List items = new ArrayList();
    private final boolean hasMore;

    public CurriculaPage(boolean more) {
        this.hasMore = more;
    }

    public static CurriculaPage fromJson(JSONObject json) {
        // A missing "hasMoreCurricula" means no more pages, and a missing "items" array gives an
        // empty page; getItems returns this same mutable list.
        CurriculaPage page = new CurriculaPage(json.optBoolean("hasMoreCurricula", false));
        JSONArray paths = json.optJSONArray("items");
        if (paths != null) {
            for (int i = 0; i < paths.length(); i++) {
                Curriculum path = Curriculum.fromJson(paths.optJSONObject(i));
                page.items.add(path);
            }
        }
        return page;
    }

    public List getItems() {
        return items;
    }

    public boolean hasMoreItems() {
        return hasMore;
    }
}
