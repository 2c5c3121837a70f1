package server.routes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;

/**
 * Courses: the course card, enrolment, prerequisites and course discussion comments, over
 * seed/courses.json ("courseCards" in the card's own JSON shape with academyId, "courseEnrollments"
 * {courseId, userId}, "coursePrerequisites" {courseId, name, type, completed, progress, ...},
 * "discussionComments" {discussionId, courseId, parentId, userId, comment, dateAdd, timestamp,
 * votes}) and the users of seed/start.json. Every call is the signed-in user's (Bearer token).
 * <ul>
 * <li>GET mobile/course_card.php?action=get_course_card | refresh_course_card &amp;courseId=C:
 * {"courseCard": card}, its "enrolled" true when the user has an enrolment.</li>
 * <li>GET course/ajax/actions.php?action=enroll&amp;courseId=C: stores the enrolment;
 * {"result": 0}.</li>
 * <li>GET mobile/tp.php?action=get_prerequisites&amp;courseId=C&amp;offset=N: {"data":
 * {"prerequisites": [...], "more": false, "allPrerequisitesCompleted": bool}}.</li>
 * <li>POST mobile/discussionBoard.php form action=get_comments | get_replies (commentId) |
 * get_comment (commentId) | add_comment (comment) | add_reply (commentId, comment) |
 * vote_comment (commentId, vote up|down) | promote_comment (commentId), discussionId, offset:
 * {"comments": [...], "more": bool} or {"comment": c} or {"votes": n} or {"success": true}.</li>
 * </ul>
 */
public class CoursesRoutes implements Routes {

    static final int PAGE = 10;

    @Override
    public void register(Router router) {
        router.get("/mobile/course_card.php?action=get_course_card", CoursesRoutes::courseCard);
        router.get("/mobile/course_card.php?action=refresh_course_card", CoursesRoutes::courseCard);
        router.get("/course/ajax/actions.php?action=enroll", CoursesRoutes::enroll);
        router.get("/mobile/tp.php?action=get_prerequisites", CoursesRoutes::prerequisites);
        router.post("/mobile/discussionBoard.php?action=get_comments", CoursesRoutes::comments);
        router.post("/mobile/discussionBoard.php?action=get_replies", CoursesRoutes::replies);
        router.post("/mobile/discussionBoard.php?action=get_comment", CoursesRoutes::oneComment);
        router.post("/mobile/discussionBoard.php?action=add_comment", r -> addComment(r, 0));
        router.post("/mobile/discussionBoard.php?action=add_reply", r -> addComment(r, r.longParam("commentId", 0)));
        router.post("/mobile/discussionBoard.php?action=vote_comment", CoursesRoutes::vote);
        router.post("/mobile/discussionBoard.php?action=promote_comment", CoursesRoutes::promote);
    }

    static boolean enrolled(Request request, long courseId, long userId) {
        for (JSONObject e : request.store.where("courseEnrollments", "courseId", courseId)) {
            if (e.optLong("userId") == userId) {
                return true;
            }
        }
        return false;
    }

    static Response courseCard(Request request) throws JSONException {
        JSONObject user = request.user();
        long courseId = request.longParam("courseId", 0);
        JSONObject card = request.store.byId("courseCards", courseId);
        if (card == null) {
            return Response.ok(new JSONObject().put("error", "Course not found"));
        }
        card.put("enrolled", enrolled(request, courseId, user.getLong("id")));
        // The server answers its links whole (the app requests them as given), so on this host.
        String enrollUrl = card.optString("enrollURL");
        if (!enrollUrl.isEmpty() && !enrollUrl.startsWith("http") && request.header("Host") != null) {
            card.put("enrollURL", "https://" + request.header("Host") + "/learning/" + enrollUrl);
        }
        return Response.ok(new JSONObject().put("courseCard", card));
    }

    static Response enroll(Request request) throws JSONException {
        JSONObject user = request.user();
        long courseId = request.longParam("courseId", 0);
        if (request.store.byId("courseCards", courseId) == null) {
            return Response.error(404, "Course not found");
        }
        if (!enrolled(request, courseId, user.getLong("id"))) {
            request.store.insert("courseEnrollments", new JSONObject().put("courseId", courseId).put("userId", user.getLong("id")));
        }
        return Response.ok(new JSONObject().put("result", 0));
    }

    static Response prerequisites(Request request) throws JSONException {
        request.user();
        long courseId = request.longParam("courseId", 0);
        JSONArray list = new JSONArray();
        boolean allDone = true;
        for (JSONObject p : request.store.where("coursePrerequisites", "courseId", courseId)) {
            list.put(p);
            allDone &= p.optBoolean("completed", false);
        }
        JSONObject data = new JSONObject().put("prerequisites", list).put("more", false)
                .put("allPrerequisitesCompleted", allDone).put("finished", list.length() == 0);
        return Response.ok(new JSONObject().put("data", data));
    }

    /** A stored comment in the shape DiscussionParser.parseComment reads. */
    static JSONObject view(Request request, JSONObject c, long userId) throws JSONException {
        JSONObject author = request.store.byId("users", c.opt("userId"));
        List<JSONObject> replies = new ArrayList<>();
        for (JSONObject r : request.store.where("discussionComments", "parentId", c.getLong("id"))) {
            replies.add(r);
        }
        JSONObject out = new JSONObject()
                .put("discussion_id", c.optLong("discussionId"))
                .put("comment_id", c.getLong("id"))
                .put("date_add", c.optString("dateAdd"))
                .put("votes", c.optInt("votes"))
                .put("user_id", c.optLong("userId"))
                .put("comment", c.optString("comment"))
                .put("firstname", author == null ? "" : author.optString("firstName"))
                .put("lastname", author == null ? "" : author.optString("lastName"))
                .put("picture_url", author == null ? "" : author.optString("image"))
                .put("is_professor", false)
                .put("me", c.optLong("userId") == userId)
                .put("timestamp", c.optDouble("timestamp", 0))
                .put("delete", c.optLong("userId") == userId)
                .put("approved", c.optBoolean("approved", true));
        if (!replies.isEmpty()) {
            out.put("replies", new JSONObject().put("count", replies.size())
                    .put("data", new JSONArray().put(view(request, replies.get(replies.size() - 1), userId))));
        }
        return out;
    }

    static Response page(Request request, List<JSONObject> all, long userId) throws JSONException {
        int offset = (int) request.longParam("offset", 0);
        JSONArray out = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + PAGE; i++) {
            out.put(view(request, all.get(i), userId));
        }
        return Response.ok(new JSONObject().put("comments", out).put("more", offset + PAGE < all.size()).put("hasPending", false));
    }

    static Response comments(Request request) throws JSONException {
        JSONObject user = request.user();
        long discussionId = request.longParam("discussionId", 0);
        List<JSONObject> top = new ArrayList<>();
        for (JSONObject c : request.store.where("discussionComments", "discussionId", discussionId)) {
            if (c.optLong("parentId") == 0) {
                top.add(c);
            }
        }
        // newest first, promoted ones ahead of the rest
        top.sort((a, b) -> {
            int p = Boolean.compare(b.optBoolean("promoted"), a.optBoolean("promoted"));
            return p != 0 ? p : Double.compare(b.optDouble("timestamp", 0), a.optDouble("timestamp", 0));
        });
        return page(request, top, user.getLong("id"));
    }

    static Response replies(Request request) throws JSONException {
        JSONObject user = request.user();
        List<JSONObject> list = request.store.where("discussionComments", "parentId", request.longParam("commentId", 0));
        list.sort((a, b) -> Double.compare(a.optDouble("timestamp", 0), b.optDouble("timestamp", 0)));
        return page(request, list, user.getLong("id"));
    }

    static Response oneComment(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject c = request.store.byId("discussionComments", request.longParam("commentId", 0));
        if (c == null) {
            return Response.error(404, "Comment not found");
        }
        return Response.ok(new JSONObject().put("comment", view(request, c, user.getLong("id"))));
    }

    static Response addComment(Request request, long parentId) throws JSONException {
        JSONObject user = request.user();
        String text = request.param("comment", "").trim();
        if (text.isEmpty()) {
            return Response.error(400, "Empty comment");
        }
        long discussionId = request.longParam("discussionId", 0);
        if (parentId != 0) {
            JSONObject parent = request.store.byId("discussionComments", parentId);
            if (parent == null) {
                return Response.error(404, "Comment not found");
            }
            discussionId = parent.optLong("discussionId");
        }
        long now = System.currentTimeMillis() / 1000L;
        JSONObject stored = request.store.insert("discussionComments", new JSONObject()
                .put("discussionId", discussionId)
                .put("courseId", request.longParam("courseId", 0))
                .put("parentId", parentId)
                .put("userId", user.getLong("id"))
                .put("comment", text)
                .put("dateAdd", "Just added")
                .put("timestamp", now)
                .put("votes", 0)
                .put("approved", true));
        return Response.ok(new JSONObject().put("comment", view(request, stored, user.getLong("id"))));
    }

    static Response vote(Request request) throws JSONException {
        request.user();
        long id = request.longParam("commentId", 0);
        JSONObject c = request.store.byId("discussionComments", id);
        if (c == null) {
            return Response.error(404, "Comment not found");
        }
        int votes = c.optInt("votes") + ("up".equals(request.param("vote")) ? 1 : -1);
        request.store.update("discussionComments", id, new JSONObject().put("votes", votes));
        return Response.ok(new JSONObject().put("votes", votes));
    }

    static Response promote(Request request) throws JSONException {
        request.user();
        long id = request.longParam("commentId", 0);
        if (request.store.update("discussionComments", id, new JSONObject().put("promoted", true)) == null) {
            return Response.error(404, "Comment not found");
        }
        return Response.ok(new JSONObject().put("success", true));
    }
}
