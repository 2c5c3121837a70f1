/*
 * Serves performance-review requests by binding each path in register to a static handler that
 * reads body parameters, queries or updates collections in the shared Store, and returns a JSON
 * Response. Every handler starts with request.user() before reading any parameter. Helpers are
 * shared across handlers: cycleJson shapes cycles for both listing handlers, settings builds the
 * rating scale and read-only flag for ratedList and skills, and comment formats a comment for
 * employeeReview and addComment. Writes go through Store.update with only the changed fields, so a
 * later read sees the new state. For example, once decide marks a review approved or disapproved,
 * settings and employeeReview report it as read-only and hide the approve and reject buttons.
 */
package server.routes;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;
import server.Store;

/**
 * Performance reviews, over seed/reviews.json: "reviewCycles" (review instances of an academy,
 * with profileId and current), "reviewProfiles", "reviews" (one employee's review in an instance:
 * instanceId, employeeId, job, managerId, approved, disapproved, status, reviewStatus,
 * generalReview; employee and manager named from their id, WallRoutes.person), "reviewGoals" and "reviewAreas" (reviewId, rating, review) and
 * "reviewRatingScale". Every call needs the signed-in user; parameters come in a JSON body.
 * <ul>
 * <li>POST mobile/performanceReview.php?action=getInstances (acadId, current, profile_id, search):
 * {"data": {"instances": {"list": [cycle], "more": false}, "profiles": [{id, name}]}}.</li>
 * <li>POST mobile/performanceReview.php?action=getEmployeeReviews (user_id, status, category: empty or the
 * cycles' category): the instances the employee has a review in, {"data": {"cycles": {"list": [...], "more": false}}}.</li>
 * <li>POST mobile/performanceReview.php?action=getEmployeeReview (instance_id, user_id): the review
 * card {"data": {employee, job, profile, sections, approved, canApprove, reviewId, ...}}.</li>
 * <li>POST ajax/performanceReview/actions.php?action=getUserProfiles (acadId, instance_id, key,
 * sortBy name | -name): the employees with a review in that instance (0: in any instance of the
 * academy), their reviewed jobs as roles, {"data": {"users": {"list": [{id, name, photo, disable,
 * roles: [{id, name}]}], "more": false}}}.</li>
 * <li>POST ajax/performanceReview/actions.php?action=approveReview | disapproveReview (reviewId):
 * stores the decision; {"status": 1}.</li>
 * <li>POST mobile/performanceReview.php?action=getReviewGoals | getReviewPerformanceAreas
 * (reviewId): {"data": {"settings": {readOnly, rating: {type: custom, list}}, "goals" | "areas":
 * {"list": [...]}}}.</li>
 * <li>POST ajax/performanceReview/actions.php?action=saveGoalReview | savePerformanceArea (goal_id |
 * area_id, rating, review): stores them; {"status": 1}, 0 with a message for an unknown id.</li>
 * <li>POST ajax/performanceReview/actions.php?action=releaseReview (reviewId): the review is released
 * to the employee; {"status": 1}. The review card offers release, approve and reject to the review's
 * manager only, until done.</li>
 * <li>POST mobile/performanceReview.php?action=getGlobalReviewArea (reviewId, view: the reviewer): {"data":
 * {globalReview, settings: {readOnly}}}, read-only unless the reviewer is the signed-in user (the card shows
 * the general comment once the review is approved); POST ajax/.../saveGlobalReview (reviewId, globalReview)
 * stores it.</li>
 * <li>POST ajax/.../addNewReviewComment (reviewId, text, commentType): {"data": {"result": comment}};
 * deleteReviewComment (comment_id): the author's own comment is removed; {"status": 1}.</li>
 * <li>POST mobile/performanceReview.php?action=getSkillAssessmentJobs (reviewId): {"data": {settings,
 * review, skills: {list: [{id, name, value}]}}} from "reviewSkills"; POST ajax/.../
 * savePerformanceSkillsReview (reviewId, review, skills: [{id, value}]) stores them.</li>
 * </ul>
 */
public class ReviewsRoutes implements Routes {

    private static final String MOBILE = "/mobile/performanceReview.php?action=";
    private static final String AJAX = "/ajax/performanceReview/actions.php?action=";

    @Override
    public void register(Router router) {
        router.post(MOBILE + "getInstances", ReviewsRoutes::instances);
        router.post(MOBILE + "getEmployeeReviews", ReviewsRoutes::employeeReviews);
        router.post(MOBILE + "getEmployeeReview", ReviewsRoutes::employeeReview);
        router.post(AJAX + "getUserProfiles", ReviewsRoutes::userProfiles);
        router.post(MOBILE + "getReviewGoals", r -> ratedList(r, "reviewGoals", "goals"));
        router.post(MOBILE + "getReviewPerformanceAreas", r -> ratedList(r, "reviewAreas", "areas"));
        router.post(AJAX + "approveReview", r -> decide(r, true));
        router.post(AJAX + "disapproveReview", r -> decide(r, false));
        router.post(AJAX + "saveGoalReview", r -> saveRating(r, "reviewGoals", "goal_id"));
        router.post(AJAX + "savePerformanceArea", r -> saveRating(r, "reviewAreas", "area_id"));
        router.post(AJAX + "releaseReview", ReviewsRoutes::release);
        router.post(MOBILE + "getGlobalReviewArea", ReviewsRoutes::globalReview);
        router.post(AJAX + "saveGlobalReview", ReviewsRoutes::saveGlobalReview);
        router.post(AJAX + "addNewReviewComment", ReviewsRoutes::addComment);
        router.post(AJAX + "deleteReviewComment", ReviewsRoutes::deleteComment);
        router.post(MOBILE + "getSkillAssessmentJobs", ReviewsRoutes::skills);
        router.post(AJAX + "savePerformanceSkillsReview", ReviewsRoutes::saveSkills);
    }

    static JSONObject cycleJson(JSONObject cycle, JSONObject review) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "name", "category", "review_date", "cycle", "review_period", "dueTime", "period"}) {
            out.put(key, cycle.opt(key));
        }
        out.put("canView", true);
        out.put("canReview", true);
        out.put("status", review == null ? 1 : review.optInt("status"));
        out.put("reviewStatus", review == null ? "" : review.optString("reviewStatus"));
        return out;
    }

    static Response instances(Request request) throws JSONException {
        request.user();
        String academyId = request.param("acadId", "");
        boolean currentOnly = "1".equals(request.param("current", "0")) || "true".equals(request.param("current", ""));
        String profileId = request.param("profile_id", "0");
        String search = request.param("search", "").toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (JSONObject cycle : request.store.where("reviewCycles", "academyId", academyId)) {
            if (currentOnly && !cycle.optBoolean("current")) {
                continue;
            }
            if (!profileId.isEmpty() && !"0".equals(profileId) && !profileId.equals(cycle.optString("profileId"))) {
                continue;
            }
            if (!search.isEmpty() && !cycle.optString("name").toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            list.put(cycleJson(cycle, null));
        }
        JSONArray profiles = new JSONArray();
        for (JSONObject profile : request.store.where("reviewProfiles", "academyId", academyId)) {
            profiles.put(new JSONObject().put("id", profile.optString("id")).put("name", profile.optString("name")).put("type", "profile"));
        }
        JSONObject data = new JSONObject();
        data.put("instances", new JSONObject().put("list", list).put("more", false));
        data.put("profiles", profiles);
        return Response.ok(new JSONObject().put("data", data));
    }

    static Response employeeReviews(Request request) throws JSONException {
        request.user();
        JSONArray list = new JSONArray();
        for (JSONObject review : request.store.where("reviews", "employeeId", request.param("user_id", ""))) {
            JSONObject cycle = request.store.byId("reviewCycles", review.opt("instanceId"));
            String category = request.param("category", "");
            if (cycle != null && (category.isEmpty() || category.equalsIgnoreCase(cycle.optString("category")))) {
                list.put(cycleJson(cycle, review));
            }
        }
        JSONObject data = new JSONObject().put("cycles", new JSONObject().put("list", list).put("more", false));
        return Response.ok(new JSONObject().put("data", data));
    }

    static Response userProfiles(Request request) throws JSONException {
        request.user();
        String instanceId = request.param("instance_id", "0");
        String key = request.param("key", "").toLowerCase(Locale.ROOT);
        java.util.Map<String, JSONObject> employees = new java.util.TreeMap<>();
        for (JSONObject review : request.store.list("reviews")) {
            JSONObject cycle = request.store.byId("reviewCycles", review.opt("instanceId"));
            String name = WallRoutes.name(request.store, review.opt("employeeId"));
            if (cycle == null || !cycle.optString("academyId").equals(request.param("acadId", ""))
                    || (!"0".equals(instanceId) && !instanceId.equals(review.optString("instanceId")))
                    || !name.toLowerCase(Locale.ROOT).contains(key)) {
                continue;
            }
            JSONObject employee = employees.get(name);
            if (employee == null) {
                employee = new JSONObject().put("id", review.optLong("employeeId")).put("name", name)
                        .put("photo", WallRoutes.photo(request.store, review.opt("employeeId"))).put("disable", 0).put("roles", new JSONArray());
                employees.put(name, employee);
            }
            JSONArray roles = employee.getJSONArray("roles");
            boolean known = false;
            for (int i = 0; i < roles.length(); i++) {
                known |= roles.getJSONObject(i).optString("id").equals(review.optString("jobId"));
            }
            if (!known) {
                roles.put(new JSONObject().put("id", review.optString("jobId")).put("name", review.optString("jobName")).put("disable", 0));
            }
        }
        List<JSONObject> sorted = new java.util.ArrayList<>(employees.values());
        if ("-name".equals(request.param("sortBy", "name"))) {
            java.util.Collections.reverse(sorted);
        }
        JSONObject users = new JSONObject().put("list", new JSONArray(sorted)).put("more", false);
        return Response.ok(new JSONObject().put("data", new JSONObject().put("users", users)));
    }

    static JSONObject review(Request request) {
        for (JSONObject review : request.store.where("reviews", "instanceId", request.param("instance_id", ""))) {
            if (review.optString("employeeId").equals(request.param("user_id", ""))) {
                return review;
            }
        }
        return null;
    }

    static Response employeeReview(Request request) throws JSONException {
        long me = request.user().optLong("id");
        JSONObject review = review(request);
        if (review == null) {
            return Response.ok(new JSONObject().put("status", 0).put("message", "Review not found"));
        }
        JSONObject cycle = request.store.byId("reviewCycles", review.opt("instanceId"));
        JSONObject data = new JSONObject();
        data.put("employee", new JSONObject().put("id", review.optLong("employeeId")).put("name", WallRoutes.name(request.store, review.opt("employeeId")))
                .put("photo", WallRoutes.photo(request.store, review.opt("employeeId"))));
        data.put("job", new JSONObject().put("id", review.optString("jobId")).put("name", review.optString("jobName")));
        data.put("profile", new JSONObject().put("id", review.optInt("profileId")).put("name", cycle == null ? "" : cycle.optString("name"))
                .put("cycle", cycle == null ? "" : cycle.optString("cycle")).put("dueDate", cycle == null ? "" : cycle.optString("dueTime")));
        JSONArray managers = new JSONArray().put(new JSONObject().put("id", review.optString("managerId"))
                .put("name", WallRoutes.name(request.store, review.opt("managerId"))).put("photo", WallRoutes.photo(request.store, review.opt("managerId"))));
        JSONObject section = new JSONObject().put("manager", new JSONArray().put(review.optString("reviewStatus"))).put("disabled", false);
        JSONObject sectionData = new JSONObject();
        sectionData.put("goalsVisible", true);
        sectionData.put("areasVisible", true);
        sectionData.put("skillsVisible", true);
        sectionData.put("skills", section);
        sectionData.put("generalCommentVisible", true);
        sectionData.put("goals", section);
        sectionData.put("performance_areas", section);
        sectionData.put("generalReview", review.optString("generalReview"));
        data.put("sections", new JSONObject().put("roles", new JSONObject().put("manager", managers).put("employee", false)).put("data", sectionData));
        boolean decided = review.optBoolean("approved") || review.optBoolean("disapproved");
        boolean manager = String.valueOf(me).equals(review.optString("managerId"));
        data.put("approved", review.optBoolean("approved"));
        data.put("canApprove", manager && !decided);
        data.put("approveRejectButtonsAreVisible", manager && !decided);
        data.put("released", review.optBoolean("released"));
        data.put("canRelease", manager && !review.optBoolean("released"));
        data.put("releaseButtonIsVisible", manager && !review.optBoolean("released"));
        data.put("releaseButtonIsEnabled", manager && !review.optBoolean("released"));
        data.put("statusRole", manager ? "Manager" : "Employee");
        data.put("canViewComments", true);
        data.put("canComment", true);
        data.put("commentType", 1);
        JSONArray comments = new JSONArray();
        for (JSONObject c : request.store.where("reviewComments", "reviewId", review.optLong("id"))) comments.put(comment(request, c, me));
        data.put("reviewId", review.optInt("id"));
        data.put("statusText", review.optString("reviewStatus"));
        data.put("readOnly", decided);
        data.put("comments", comments);
        return Response.ok(new JSONObject().put("data", data));
    }

    static Response decide(Request request, boolean approve) throws JSONException {
        request.user();
        JSONObject review = request.store.byId("reviews", request.param("reviewId", ""));
        if (review == null) {
            return Response.ok(new JSONObject().put("status", 0).put("message", "Review not found"));
        }
        JSONObject fields = new JSONObject().put("approved", approve).put("disapproved", !approve)
                .put("status", 2).put("reviewStatus", approve ? "Approved" : "Disapproved");
        request.store.update("reviews", review.opt("id"), fields);
        return Response.ok(new JSONObject().put("status", 1).put("message", ""));
    }

    static JSONObject settings(Request request, JSONObject review) throws JSONException {
        JSONArray scale = new JSONArray();
        for (JSONObject option : request.store.list("reviewRatingScale")) {
            scale.put(option);
        }
        boolean readOnly = review != null && (review.optBoolean("approved") || review.optBoolean("disapproved"));
        return new JSONObject().put("readOnly", readOnly).put("rating", new JSONObject().put("type", "custom").put("list", scale));
    }

    static Response ratedList(Request request, String collection, String key) throws JSONException {
        request.user();
        String reviewId = request.param("reviewId", "");
        JSONObject review = request.store.byId("reviews", reviewId);
        JSONArray list = new JSONArray();
        List<JSONObject> items = request.store.where(collection, "reviewId", reviewId);
        for (JSONObject item : items) {
            if ("reviewGoals".equals(collection) && review != null) {
                item.put("user", new JSONObject().put("id", review.optLong("employeeId")).put("name", WallRoutes.name(request.store, review.opt("employeeId"))));
            }
            if ("reviewAreas".equals(collection)) {
                item.put("settings", new JSONObject().put("canRate", item.optBoolean("canRate")));
            }
            list.put(item);
        }
        JSONObject data = new JSONObject().put("settings", settings(request, review)).put(key, new JSONObject().put("list", list));
        return Response.ok(new JSONObject().put("data", data));
    }

    static Response saveRating(Request request, String collection, String idParam) throws JSONException {
        request.user();
        String id = request.param(idParam, "");
        if (request.store.byId(collection, id) == null) {
            return Response.ok(new JSONObject().put("status", 0).put("message", "Not found"));
        }
        String rating = request.param("rating", "-1");
        JSONObject fields = new JSONObject().put("review", request.param("review", ""));
        try {
            fields.put("rating", Integer.parseInt(rating));
        } catch (NumberFormatException e) {
            return Response.ok(new JSONObject().put("status", 0).put("message", "Invalid rating"));
        }
        request.store.update(collection, id, fields);
        return Response.ok(new JSONObject().put("status", 1).put("message", ""));
    }

    static JSONObject comment(Request request, JSONObject c, long me) throws JSONException {
        JSONObject author = request.store.byId("users", c.optLong("userId"));
        String name = author == null ? "" : (author.optString("firstName") + " " + author.optString("lastName")).trim();
        return new JSONObject().put("id", c.optLong("id")).put("text", c.optString("text")).put("date", c.optString("date"))
                .put("canDelete", c.optLong("userId") == me)
                .put("user", new JSONObject().put("id", c.optLong("userId")).put("name", name).put("photo", "{server}/images/avatar.png"));
    }

    static Response release(Request request) throws JSONException {
        long me = request.user().optLong("id");
        JSONObject review = request.store.byId("reviews", request.param("reviewId", ""));
        if (review == null || !String.valueOf(me).equals(review.optString("managerId"))) {
            return Response.ok(new JSONObject().put("status", 0).put("message", "Review not found"));
        }
        request.store.update("reviews", review.opt("id"), new JSONObject().put("released", true));
        return Response.ok(new JSONObject().put("status", 1).put("message", ""));
    }

    static Response globalReview(Request request) throws JSONException {
        long me = request.user().optLong("id");
        JSONObject review = request.store.byId("reviews", request.param("reviewId", ""));
        if (review == null) {
            return Response.ok(new JSONObject().put("status", 0).put("message", "Review not found"));
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("globalReview", review.optString("generalReview"))
                .put("settings", new JSONObject().put("readOnly", !String.valueOf(me).equals(request.param("view", ""))))));
    }

    static Response saveGlobalReview(Request request) throws JSONException {
        request.user();
        JSONObject review = request.store.byId("reviews", request.param("reviewId", ""));
        if (review == null) {
            return Response.ok(new JSONObject().put("status", 0).put("message", "Review not found"));
        }
        request.store.update("reviews", review.opt("id"), new JSONObject().put("generalReview", request.param("globalReview", "")));
        return Response.ok(new JSONObject().put("status", 1).put("message", ""));
    }

    static Response addComment(Request request) throws JSONException {
        long me = request.user().optLong("id");
        JSONObject review = request.store.byId("reviews", request.param("reviewId", ""));
        String text = request.param("text", "").trim();
        if (review == null || text.isEmpty()) {
            return Response.ok(new JSONObject().put("status", 0).put("message", "Comment not added"));
        }
        JSONObject c = request.store.insert("reviewComments", new JSONObject().put("reviewId", review.optLong("id")).put("userId", me)
                .put("commentType", request.longParam("commentType", 1)).put("text", text).put("date", Store.now()));
        return Response.ok(new JSONObject().put("status", 1).put("data", new JSONObject().put("result", comment(request, c, me))));
    }

    static Response deleteComment(Request request) throws JSONException {
        long me = request.user().optLong("id");
        JSONObject c = request.store.byId("reviewComments", request.param("comment_id", ""));
        if (c == null || c.optLong("userId") != me) {
            return Response.ok(new JSONObject().put("status", 0).put("message", "Comment not found"));
        }
        request.store.delete("reviewComments", "id", c.optLong("id"));
        return Response.ok(new JSONObject().put("status", 1).put("message", ""));
    }

    static Response skills(Request request) throws JSONException {
        request.user();
        JSONObject review = request.store.byId("reviews", request.param("reviewId", ""));
        if (review == null) {
            return Response.ok(new JSONObject().put("status", 0).put("message", "Review not found"));
        }
        JSONArray list = new JSONArray();
        for (JSONObject k : request.store.where("reviewSkills", "reviewId", review.optLong("id"))) {
            list.put(new JSONObject().put("id", String.valueOf(k.optLong("id"))).put("name", k.optString("name")).put("value", k.optInt("value", -1)));
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("settings", settings(request, review))
                .put("review", review.optString("skillsReview")).put("skills", new JSONObject().put("list", list))));
    }

    static Response saveSkills(Request request) throws JSONException {
        request.user();
        JSONObject review = request.store.byId("reviews", request.param("reviewId", ""));
        if (review == null) {
            return Response.ok(new JSONObject().put("status", 0).put("message", "Review not found"));
        }
        JSONArray skills = request.jsonObject().optJSONArray("skills");
        for (int i = 0; skills != null && i < skills.length(); i++) {
            JSONObject k = skills.getJSONObject(i);
            JSONObject stored = request.store.byId("reviewSkills", k.optLong("id"));
            if (stored != null && stored.optLong("reviewId") == review.optLong("id")) {
                request.store.update("reviewSkills", stored.opt("id"), new JSONObject().put("value", k.optInt("value", -1)));
            }
        }
        request.store.update("reviews", review.opt("id"), new JSONObject().put("skillsReview", request.param("review", "")));
        return Response.ok(new JSONObject().put("status", 1).put("message", ""));
    }
}
