package core.schoox.leaderboard;

import app.profile.Badge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One leaderboard as answered by gamification/actions/index.php (action=leaderboard): the ranked
 * entries, the signed-in user's own row, the general and best-category standings, the boards that
 * can be switched to (tabs) and the expertise categories to filter by.
 */
public class LeaderboardResponse implements Serializable {

    public boolean enabled;
    public String title;
    public String label;
    public String iconClass;
    public boolean showGlobal;
    public boolean showLocal;
    public boolean showAcademyBoard;
    public List<LeaderEntry> entries = new ArrayList<>();
    public LeaderEntry currentUser;
    public ArrayList<LeaderboardTab> leaderboards = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public Standing general;
    public Standing bestCategory;

    public static LeaderboardResponse fromJson(JSONObject jo) {
        LeaderboardResponse data = new LeaderboardResponse();
        data.enabled = jo.optBoolean("enabled", true);
        data.title = jo.optString("title", "");
        data.label = jo.optString("label", "");
        data.iconClass = jo.optString("icon", "");
        data.showGlobal = jo.optBoolean("showGlobal");
        data.showLocal = jo.optBoolean("showLocal");
        data.showAcademyBoard = jo.optBoolean("showAcademyBoard");
        JSONArray leaders = jo.optJSONArray("leaders");
        if (leaders != null) {
            for (int i = 0; i < leaders.length(); i++) {
                data.entries.add(LeaderEntry.fromJson(leaders.optJSONObject(i)));
            }
        }
        if (jo.optJSONObject("me") != null) data.currentUser = LeaderEntry.fromJson(jo.optJSONObject("me"));
        JSONArray boards = jo.optJSONArray("leaderboards");
        if (boards != null) {
            for (int i = 0; i < boards.length(); i++) {
                JSONObject board = boards.optJSONObject(i);
                LeaderboardTab tab = new LeaderboardTab();
                tab.id = board.optLong("id");
                tab.title = board.optString("title");
                tab.iconType = board.optString("icon");
                tab.selected = board.optBoolean("selected");
                data.leaderboards.add(tab);
            }
        }
        JSONArray categories = jo.optJSONArray("categories");
        if (categories != null) {
            for (int i = 0; i < categories.length(); i++) {
                Category category = new Category();
                category.id = categories.optJSONObject(i).optLong("id");
                category.name = categories.optJSONObject(i).optString("name");
                data.categories.add(category);
            }
        }
        data.general = Standing.fromJson(jo.optJSONObject("general"));
        data.bestCategory = Standing.fromJson(jo.optJSONObject("bestCategory"));
        return data;
    }

    /**
     * Icon of the board, from its icon class; unknown classes fall back to the default badge.
     */
    public int getIconRes() {
        return Badge.resolveIcon(iconClass, true);
    }

    /**
     * One ranked member. Rank and points are kept as the strings the server sends.
     */
    public static class LeaderEntry implements Serializable {
        public long userId;
        public String firstName;
        public String lastName;
        public String imageUrl;
        public String rank;
        public String points;
        // -1: dropped since the last period; anything else: kept or rose
        public int status;

        static LeaderEntry fromJson(JSONObject jo) {
            LeaderEntry entry = new LeaderEntry();
            entry.userId = jo.optLong("userId");
            entry.firstName = jo.optString("firstName");
            entry.lastName = jo.optString("lastName");
            entry.imageUrl = jo.optString("image");
            entry.rank = jo.optString("rank");
            entry.points = jo.optString("points");
            entry.status = jo.optInt("status");
            return entry;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof LeaderEntry && ((LeaderEntry) o).userId == userId;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(userId);
        }
    }

    /**
     * A board that can be switched to from the tab strip.
     */
    public static class LeaderboardTab implements Serializable {
        public long id;
        public String title;
        public String iconType;
        public boolean selected;
    }

    public static class Category implements Serializable {
        public long id;
        public String name;
    }

    /**
     * The user's place on a board: rank, points, points still needed to enter the list (toList)
     * or to reach the top (toTop), and for the best category its name.
     */
    public static class Standing implements Serializable {
        public String rank;
        public String points;
        public String category;
        public long toList;
        public long toTop;

        static Standing fromJson(JSONObject jo) {
            if (jo == null) return null;
            Standing standing = new Standing();
            standing.rank = jo.optString("rank", "0");
            standing.points = jo.optString("points", "0");
            standing.category = jo.optString("category");
            standing.toList = jo.optLong("toList");
            standing.toTop = jo.optLong("toTop");
            return standing;
        }
    }
}
