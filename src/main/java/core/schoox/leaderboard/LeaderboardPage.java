/*
 * Parses one page of unit dropdown options from JSON, producing id and name pairs and the id used
 * to request the next page. fromJson reads the "unit" array under "dropdowns" and
 * "aboveIdForNextPage". The fragment's populateUnits turns the items into a list whose clicks pass
 * nextPageId back.
 */
package core.schoox.leaderboard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardPage {

    public final List items;
    public final long nextPageId;

    public LeaderboardPage(List items, long nextPageId) {
        this.items = items;
        this.nextPageId = nextPageId;
    }

    public static LeaderboardPage fromJson(JSONObject json) {
        JSONObject dropdowns = json.optJSONObject("dropdowns");
        // optLong yields 0 when the key is absent, which counts as no next page below.
        long nextPageId = json.optLong("aboveIdForNextPage");
        List items = new ArrayList<>();

        JSONArray units = dropdowns.optJSONArray("unit");
        if (units != null) {
            for (int i = 0; i < units.length(); i++) {
                String id = units.optJSONObject(i).optString("id");
                String name = units.optJSONObject(i).optString("name");

                // A unit with id "0" is dropped when there is no next page: with nextPageId 0 it
                // is skipped, and with nextPageId 12 it is kept.
                if ("0".equals(id) && nextPageId <= 0) {
                    continue;
                }

                items.add(new UnitOption(id, name));
            }
        }


        return new LeaderboardPage(items, nextPageId);
    }

    public static class UnitOption {
        public final String unitId;
        public final String unitName;

        public UnitOption(String unitId, String unitName) {
            this.unitId = unitId;
            this.unitName = unitName;
        }
    }
}
