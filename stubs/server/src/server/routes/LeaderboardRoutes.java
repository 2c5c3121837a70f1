package server.routes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;
import server.Store;

/**
 * Leaderboard calls over seed/leaderboard.json: "leaderboardScores" (one row per member, academy,
 * role and expertise category: points all time and this month, unit, status -1 when the member
 * dropped), "leaderboardCategories", "leaderboardBoards" (the boards of an academy, the tabs),
 * "leaderboardUnits", and the games: "games" (per academy), "gameLevels" (gameId, level, title, points
 * from which the level holds, image) and "gamePoints" (gameId, userId, points).
 * <ul>
 * <li>POST gamification/actions/index.php form action=leaderboard, academyId (absent or 0: every
 * academy), userId, type (role: learner, instructor, contributor), view (general / categories),
 * period (month / all), categoryId, filter (academy / perUnit), unitId, leaderboardId (a board of the
 * academy: its role is ranked instead of type): the board,
 * {enabled, title, label, icon, showGlobal, showLocal, showAcademyBoard, leaders: [{userId,
 * firstName, lastName, image, rank, points, status}] best first, me (the signed-in member's row),
 * leaderboards (tabs), categories, general: {rank, points, toList, toTop}, bestCategory: {...,
 * category}}, computed from the scores.</li>
 * <li>POST gamification/actions/actions.php?action=getLeaderBoardGadget&amp;page=homepage form
 * acadId, leaderboardId: the home page's leaderboard card for that board (the academy's first
 * when 0), {"data": {me, next (the member just above), leaderboards: [{id, title, icon-class}],
 * selectedLeaderboard: {id, title}}}; me and next are {id, firstname, lastname, photo, rank,
 * rankLabel (1st, 2nd...), total (points), direction (up / down), needs, needsText}. The same
 * card is block 30 of the home page (HomeRoutes).</li>
 * <li>POST gamification/actions/actions.php?action=getGamesGadget&amp;page=homepage form acadId, gameId:
 * the home page's games card for that game (the academy's first when 0): {"data": {games: [{id,
 * title, icon-class}], selectedGame: {id, title}, levels: {current, next: {id, img, title, lvl,
 * total}, needs: {needsText}}}, "showMore": {title, url}}; current is the member's level by their
 * points (total: their points), next the level above (total: its points), needsText the points
 * missing to it ("-" at the top level). The same card is block 31 of the home page (HomeRoutes).</li>
 * <li>POST academies/panel/organize/actions.php?action=getMain&amp;page=leaderboard form academyId:
 * {"dropdowns": {"unit": [{id, name}]}, "aboveIdForNextPage": 0}, the academy's units.</li>
 * </ul>
 */
public class LeaderboardRoutes implements Routes {

    /** Members shown on a board; below it, toList says how many points are missing. */
    static final int LIST_SIZE = 10;

    @Override
    public void register(Router router) {
        router.post("/gamification/actions/index.php?action=leaderboard", LeaderboardRoutes::board);
        router.post("/academies/panel/organize/actions.php?action=getMain&page=leaderboard", LeaderboardRoutes::units);
        router.post("/gamification/actions/actions.php?action=getLeaderBoardGadget&page=homepage", LeaderboardRoutes::gadgetCall);
        router.post("/gamification/actions/actions.php?action=getGamesGadget&page=homepage", LeaderboardRoutes::gamesCall);
    }

    static Response gamesCall(Request request) throws JSONException {
        long me = request.user().optLong("id");
        return Response.ok(games(request.store, request.longParam("acadId", 0), request.longParam("gameId", 0), me));
    }

    /** The home page's games card of game gameId (0: the academy's first) for the member. */
    public static JSONObject games(Store store, long academyId, long gameId, long userId) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject game = null;
        for (JSONObject g : store.where("games", "academyId", academyId)) {
            list.put(new JSONObject().put("id", g.optLong("id")).put("title", g.optString("title")).put("icon-class", g.optString("icon")));
            if (game == null && (gameId <= 0 || g.optLong("id") == gameId)) game = g;
        }
        JSONObject data = new JSONObject().put("games", list);
        if (game == null) return new JSONObject().put("data", data);
        data.put("selectedGame", new JSONObject().put("id", game.optLong("id")).put("title", game.optString("title")));
        long points = 0;
        for (JSONObject p : store.where("gamePoints", "gameId", game.optLong("id"))) {
            if (p.optLong("userId") == userId) points += p.optLong("points");
        }
        List<JSONObject> levels = store.where("gameLevels", "gameId", game.optLong("id"));
        levels.sort((a, b) -> Long.compare(a.optLong("points"), b.optLong("points")));
        JSONObject current = null, next = null;
        for (JSONObject l : levels) {
            if (l.optLong("points") <= points) current = l;
            else if (next == null) next = l;
        }
        JSONObject out = new JSONObject().put("needs", new JSONObject().put("needsText",
                next == null ? "-" : (next.optLong("points") - points) + " points to reach " + next.optString("title")));
        if (current != null) out.put("current", level(current, String.valueOf(points)));
        if (next != null) out.put("next", level(next, String.valueOf(next.optLong("points"))));
        data.put("levels", out);
        return new JSONObject().put("data", data).put("showMore", new JSONObject().put("title", "All games").put("url", ""));
    }

    static JSONObject level(JSONObject l, String total) throws JSONException {
        return new JSONObject().put("id", l.optLong("id")).put("img", l.optString("image")).put("title", l.optString("title"))
                .put("lvl", String.valueOf(l.optInt("level"))).put("total", total);
    }

    static Response units(Request request) throws JSONException {
        JSONArray units = new JSONArray();
        for (JSONObject u : request.store.where("leaderboardUnits", "academyId", request.longParam("academyId", 0))) {
            units.put(new JSONObject().put("id", String.valueOf(u.optLong("id"))).put("name", u.optString("name")));
        }
        return Response.ok(new JSONObject().put("dropdowns", new JSONObject().put("unit", units)).put("aboveIdForNextPage", 0));
    }

    static Response board(Request request) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        long academyId = request.longParam("academyId", 0);
        String role = request.param("type", "learner");
        if (role.isEmpty() || "null".equals(role)) role = "learner";
        // A board asked for by its id (a tab) ranks the role of that board.
        JSONObject asked = store.byId("leaderboardBoards", request.longParam("leaderboardId", -1));
        if (asked != null && asked.optLong("academyId") == academyId) role = asked.optString("role", role);
        boolean month = !"all".equals(request.param("period", "month"));
        long categoryId = "categories".equals(request.param("view")) ? request.longParam("categoryId", 0) : 0;
        long unitId = "perUnit".equals(request.param("filter")) ? request.longParam("unitId", 0) : 0;

        List<JSONObject> ranked = rank(store, academyId, role, categoryId, unitId, month);
        JSONArray leaders = new JSONArray();
        JSONObject mine = null;
        for (int i = 0; i < ranked.size(); i++) {
            JSONObject row = ranked.get(i);
            if (i < LIST_SIZE) leaders.put(row);
            if (row.optLong("userId") == me) mine = row;
        }

        JSONObject out = new JSONObject();
        JSONObject academy = store.byId("academies", academyId);
        out.put("enabled", academy == null || academy.optBoolean("hasLeaderboard", true));
        JSONObject category = categoryId > 0 ? store.byId("leaderboardCategories", categoryId) : null;
        out.put("title", category != null ? category.optString("name") : "General");
        out.put("label", roleLabel(role));
        out.put("icon", "schoox-" + role);
        out.put("leaders", leaders);
        if (mine != null) out.put("me", mine);
        else out.put("me", member(store, me));

        JSONArray categories = new JSONArray();
        for (JSONObject c : store.list("leaderboardCategories")) {
            if (academyId <= 0 || c.optLong("academyId") == academyId) categories.put(new JSONObject().put("id", c.optLong("id")).put("name", c.optString("name")));
        }
        out.put("categories", categories);

        JSONArray tabs = new JSONArray();
        long selected = request.longParam("leaderboardId", -1);
        List<JSONObject> boards = store.where("leaderboardBoards", "academyId", academyId);
        for (int i = 0; i < boards.size(); i++) {
            JSONObject b = boards.get(i);
            tabs.put(new JSONObject().put("id", b.optLong("id")).put("title", b.optString("title")).put("icon", b.optString("icon"))
                    .put("selected", selected > 0 ? b.optLong("id") == selected : i == 0));
        }
        out.put("leaderboards", tabs);
        out.put("showGlobal", academyId > 0);
        out.put("showLocal", academyId > 0 && !store.where("leaderboardUnits", "academyId", academyId).isEmpty());
        out.put("showAcademyBoard", academyId > 0);

        out.put("general", standing(rank(store, academyId, role, 0, 0, false), me));
        JSONObject best = null;
        for (JSONObject c : store.list("leaderboardCategories")) {
            if (academyId > 0 && c.optLong("academyId") != academyId) continue;
            JSONObject s = standing(rank(store, academyId, role, c.optLong("id"), 0, false), me);
            if (!"0".equals(s.optString("rank")) && (best == null || s.optInt("rank") < best.optInt("rank"))) {
                best = s.put("category", c.optString("name"));
            }
        }
        if (best != null) out.put("bestCategory", best);
        return Response.ok(out);
    }

    /** The members' totals on one board, best first; rank 1, 2, ... */
    static List<JSONObject> rank(Store store, long academyId, String role, long categoryId, long unitId, boolean month) throws JSONException {
        Map<Long, JSONObject> byUser = new LinkedHashMap<>();
        for (JSONObject s : store.list("leaderboardScores")) {
            if (academyId > 0 && s.optLong("academyId") != academyId) continue;
            if (!role.equals(s.optString("role"))) continue;
            if (categoryId > 0 && s.optLong("categoryId") != categoryId) continue;
            if (unitId > 0 && s.optLong("unitId") != unitId) continue;
            long points = month ? s.optLong("monthPoints") : s.optLong("points");
            JSONObject row = byUser.get(s.optLong("userId"));
            if (row == null) {
                row = member(store, s.optLong("userId")).put("points", 0L).put("status", s.optInt("status"));
                byUser.put(s.optLong("userId"), row);
            }
            row.put("points", row.optLong("points") + points);
        }
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject row : byUser.values()) {
            if (row.optLong("points") > 0) ranked.add(row);
        }
        ranked.sort((a, b) -> Long.compare(b.optLong("points"), a.optLong("points")));
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).put("rank", String.valueOf(i + 1));
            ranked.get(i).put("points", String.valueOf(ranked.get(i).optLong("points")));
        }
        return ranked;
    }

    static JSONObject member(Store store, long userId) throws JSONException {
        JSONObject user = WallRoutes.person(store, userId);
        JSONObject row = new JSONObject().put("userId", userId).put("rank", "0").put("points", "0");
        if (user != null) row.put("firstName", user.optString("firstName")).put("lastName", user.optString("lastName")).put("image", user.optString("image"));
        // The server always answers an avatar URL: the member's image, else the default one.
        if (row.optString("image").isEmpty()) row.put("image", "{server}/images/avatar.png");
        return row;
    }

    /** Rank and points of the member on a ranked board; points missing to enter the list or reach the top. */
    static JSONObject standing(List<JSONObject> ranked, long userId) throws JSONException {
        JSONObject s = new JSONObject().put("rank", "0").put("points", "0").put("toList", 0).put("toTop", 0);
        long top = ranked.isEmpty() ? 0 : Long.parseLong(ranked.get(0).optString("points"));
        long last = ranked.size() < LIST_SIZE ? 0 : Long.parseLong(ranked.get(LIST_SIZE - 1).optString("points"));
        for (int i = 0; i < ranked.size(); i++) {
            JSONObject row = ranked.get(i);
            if (row.optLong("userId") != userId) continue;
            long mine = Long.parseLong(row.optString("points"));
            s.put("rank", row.optString("rank")).put("points", row.optString("points")).put("toTop", top - mine);
            if (i >= LIST_SIZE) s.put("toList", last - mine + 1);
        }
        return s;
    }

    static Response gadgetCall(Request request) throws JSONException {
        long me = request.user().optLong("id");
        return Response.ok(gadget(request.store, request.longParam("acadId", 0), request.longParam("leaderboardId", 0), me));
    }

    /** The home page's leaderboard card of board boardId (0: the academy's first) for the member. */
    public static JSONObject gadget(Store store, long academyId, long boardId, long userId) throws JSONException {
        List<JSONObject> boards = store.where("leaderboardBoards", "academyId", academyId);
        JSONObject board = null;
        JSONArray list = new JSONArray();
        for (JSONObject b : boards) {
            list.put(new JSONObject().put("id", b.optLong("id")).put("title", b.optString("title")).put("icon-class", b.optString("icon")));
            if (board == null && (boardId <= 0 || b.optLong("id") == boardId)) board = b;
        }
        JSONObject data = new JSONObject().put("leaderboards", list);
        if (board == null) return new JSONObject().put("data", data);
        data.put("selectedLeaderboard", new JSONObject().put("id", board.optLong("id")).put("title", board.optString("title")));
        List<JSONObject> ranked = rank(store, academyId, board.optString("role", "learner"), 0, 0, true);
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).optLong("userId") != userId) continue;
            data.put("me", cardUser(ranked.get(i)));
            if (i > 0) data.put("next", cardUser(ranked.get(i - 1)));
        }
        if (!data.has("me")) data.put("me", cardUser(member(store, userId)));
        return new JSONObject().put("data", data).put("showMore", new JSONObject().put("title", "View leaderboard").put("url", ""));
    }

    static JSONObject cardUser(JSONObject row) throws JSONException {
        int rank = Integer.parseInt(row.optString("rank", "0"));
        return new JSONObject().put("id", row.optLong("userId")).put("firstname", row.optString("firstName"))
                .put("lastname", row.optString("lastName")).put("photo", row.optString("image"))
                .put("rank", rank > 0 ? String.valueOf(rank) : "-").put("rankLabel", rank > 0 ? ordinal(rank) : "")
                .put("total", row.optString("points", "0")).put("direction", row.optInt("status") == -1 ? "down" : "up")
                .put("needs", false).put("needsText", "");
    }

    static String ordinal(int n) {
        int t = n % 100;
        if (t >= 11 && t <= 13) return "th";
        switch (n % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    static String roleLabel(String role) {
        switch (role) {
            case "instructor": return "Instructors";
            case "contributor": return "Contributors";
            default: return "Learners";
        }
    }
}
