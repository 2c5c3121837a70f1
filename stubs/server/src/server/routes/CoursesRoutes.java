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
import server.Store;

/**
 * Courses: the course card, enrolment, prerequisites and course discussion comments, over
 * seed/courses.json ("courseCards" in the card's own JSON shape with academyId, its instructor {id, about}
 * named from the id (WallRoutes.person); a lecture element with
 * allowFileDownload has its file at "path", a key of the default bucket in seed/s3.json; a member's enrolment
 * is their standing in the course, seed/team_dash.json "teamCourseProgress" {courseId, userId, progress, ...};
 * "coursePrerequisites" {courseId, prerequisiteId (the course to take first, answered as the row's id), name,
 * type, ...}, answered with the user's progress in it, completed (at 100%) and enrolled,
 * "discussionComments" {discussionId, courseId, parentId, userId, comment, dateAdd, timestamp,
 * votes}) and the users of seed/start.json. Every call is the signed-in user's (Bearer token).
 * <ul>
 * <li>GET mobile/course_card.php?action=get_course_card | refresh_course_card &amp;courseId=C:
 * {"courseCard": card}, its "enrolled" true when the user has an enrolment, "allPrerequisitesCompleted" when the
 * user has each of its prerequisites at 100%, a lecture element's progress and
 * time the user's ("lectureProgress", as the players write it); the card's rights (canEdit,
 * canEdit2, canInvite, canSendAnnouncements, showPendingEnrollRequests, canAssign,
 * canDownloadDocumentLectures) true for the users in the card's "managers"; its "ratingData" and "canRate" (an
 * enrolled user) from "courseRatings" {courseId, userId, rating, review}; a lecture's "materialNum", its
 * "courseMaterials", and for a user not enrolled its "disabledReason", why it doesn't open; "goToCurriculum" [{id,
 * title, academy_id}], the "curricula" (seed/curricula.json) whose steps hold the course.</li>
 * <li>POST mobile/course_card.php form action=save_review, courseId, rating and/or review: stores the user's;
 * {"ratingData": ...}. GET mobile/course_card.php?action=delete_review&amp;courseId=C&amp;reviewId=R: the review
 * goes, its rating kept, if it is the user's own; {"ratingData": ...}. GET
 * course/panel/actions/actions.php?action=removeRating&amp;cid=C: their rating goes; {myRating, avgRating, nrOfRatings}.</li>
 * <li>GET mobile/course_card.php?action=get_course_certifications&amp;courseId=C over "courseCertifications"
 * {courseId, userId, name, url, certificationTimeUTC, expired}: {"certifications": [...]}, the user's.</li>
 * <li>GET course/ajax/actions.php?action=enroll&amp;courseId=C: stores the enrolment;
 * {"result": 0}.</li>
 * <li>POST course/ajax/v2/get_elements.php form type (courses | external_courses), acad_id,
 * category_id, mine ("1": only the user's enrolled courses), q (words of the title or description, as
 * the global search matches them, or "tag:T"),
 * sorting ({"title":1|2}), level, language (a filter's choice, "0" or none: any), start: {"courses": [...],
 * "hasMoreCourses": bool}.</li>
 * <li>POST ajax/filters/actions.php form action=getFiltersSettings, type=courses: {"data": {"type", "filters":
 * {"values": {level, language}, "list": [sorting by title, level and language groups, their
 * options "0" (all) and the seeded "courseLevels" and "courseLanguages"]}}}.</li>
 * <li>POST academies/panel/organize/actions.php form action=getWaitEnrollList,
 * page=courseWaitEnrollList, courseId, search, reverse over "courseEnrollRequests" {courseId,
 * userId}: {"status": 0, "data": {"members": [...], "hasMore": false, "showMessage": false}}.</li>
 * <li>POST the same, action=acceptUserEnrollRequest | rejectUserEnrollRequest, courseId, userId:
 * the request goes; an accepted one becomes an enrolment; {"status": 0}.</li>
 * <li>GET mobile/course_edit.php?action=get_course_editing_info&amp;courseId=C |
 * get_create_course_info: the form's option lists ("courseLevels", "courseLanguages",
 * "marketplaceCategories", "academyCategories", each {id, name[, subCategories]}) and "courseInfo": for an
 * edit the card's editable fields, for a create (acadId) the academy's new course form.</li>
 * <li>POST mobile/course_edit.php?action=edit_course_info | create_course, JSON course info:
 * writes the card (a new one for create); {"courseInfo": info}.</li>
 * <li>POST course/panel/actions/actions.php?action=getConfigurator form cid: {"data": {"general":
 * {sequence, scheduler}, "steps": [...]}} from the card's elements, in order.</li>
 * <li>POST course/panel/actions/actions.php?action=saveConfiguratorV2 form cid, steps[i][id],
 * steps[i][type], steps[i][unlock_days], general[sequence], general[scheduler]: reorders the
 * card's elements; {"status": 0}.</li>
 * <li>GET mobile/tp.php?action=get_prerequisites&amp;courseId=C&amp;offset=N: {"data":
 * {"prerequisites": [...], "more": false, "allPrerequisitesCompleted": bool}}.</li>
 * <li>POST course/card/actions/actions.php form action=getMaterials, cid, lid (0: all), langId (0: all),
 * search, offset over "courseMaterials" {courseId, lectureId (0 for the course's own), langId, name,
 * description, url, fileUrl, fileName, fileType, thumbnail, downloadable}: {"materials": [...], "more":
 * bool}.</li>
 * <li>POST the same, action=getMaterialFilters, cid: {"filters": {"items": {show, options [{id, name}]:
 * all, then the lectures that have materials}, "languages": {show, options: "materialLanguages"
 * used by them}}}.</li>
 * <li>GET categorization/ajax/get_categories.php?type=courses | curricula, acad_id[, mine=1][, key]: {"data":
 * {"blocks": [{id 1, name, type, search, categories [{id, name, count, subCategories}]}]}}, courses by
 * their card's "category" among "marketplaceCategories", learning paths by their "categoryId" among
 * "curriculumCategories" (seed/curricula.json); count is the academy's items in it (mine: the user's).
 * POST the same with offset: {"data": {"categories": {"data": [...], "more": false}}}; with action=getCategories
 * (the team dashboards' category dialog, JSON body acad_id, type): {"allCategories": [...]}.</li>
 * <li>GET mobile/discussionBoard.php?action=get_topics&amp;courseId=C&amp;offset=N[&amp;onlyApproval=true]
 * over "discussionTopics" {id (the discussionId), courseId, sourceId (a lecture's id, 0 for a
 * general topic), title, dateStart, views, votes, approved}: {"lectures": [...] (first page only),
 * "general": {"data": [...], "more": bool}}; posts and last insert come from the comments.</li>
 * <li>GET mobile/discussionBoard.php?action=get_topic_info&amp;courseId=C&amp;discussionId=D |
 * lectureId=L: {"info": topic} (a group's, groupId=G, the same: GroupsRoutes).</li>
 * <li>POST mobile/discussionBoard.php JSON action=create_topic, courseId, title, comment (both
 * URL-encoded): stores the topic and its first comment; {"result": "success", "data": topic} (a
 * group's, groupId=G, the same: GroupsRoutes).</li>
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
        router.get("/mobile/course_card.php?action=get_course_certifications", CoursesRoutes::certifications);
        router.post("/mobile/course_card.php?action=save_review", CoursesRoutes::saveReview);
        router.get("/mobile/course_card.php?action=delete_review", CoursesRoutes::deleteReview);
        router.get("/course/panel/actions/actions.php?action=removeRating", CoursesRoutes::removeRating);
        router.get("/course/ajax/actions.php?action=enroll", CoursesRoutes::enroll);
        router.post("/course/ajax/v2/get_elements.php", CoursesRoutes::courseList);
        router.post("/ajax/filters/actions.php?action=getFiltersSettings&type=courses", CoursesRoutes::filterSettings);
        router.get("/mobile/tp.php?action=get_prerequisites", CoursesRoutes::prerequisites);
        router.get("/mobile/course_edit.php?action=get_course_editing_info", CoursesRoutes::editingInfo);
        router.get("/mobile/course_edit.php?action=get_create_course_info", CoursesRoutes::editingInfo);
        router.post("/mobile/course_edit.php?action=edit_course_info", r -> saveCourseInfo(r, false));
        router.post("/mobile/course_edit.php?action=create_course", r -> saveCourseInfo(r, true));
        router.post("/course/panel/actions/actions.php?action=getConfigurator", CoursesRoutes::configurator);
        router.post("/course/panel/actions/actions.php?action=saveConfiguratorV2", CoursesRoutes::saveConfigurator);
        router.post("/academies/panel/organize/actions.php?action=getWaitEnrollList&page=courseWaitEnrollList", CoursesRoutes::enrollRequests);
        router.post("/academies/panel/organize/actions.php?action=acceptUserEnrollRequest&page=courseWaitEnrollList", r -> decideEnrollRequest(r, true));
        router.post("/academies/panel/organize/actions.php?action=rejectUserEnrollRequest&page=courseWaitEnrollList", r -> decideEnrollRequest(r, false));
        router.post("/course/card/actions/actions.php?action=getMaterials", CoursesRoutes::materials);
        router.post("/course/card/actions/actions.php?action=getMaterialFilters", CoursesRoutes::materialFilters);
        for (String type : new String[] {"courses", "curricula"}) {
            router.get("/categorization/ajax/get_categories.php?type=" + type, CoursesRoutes::categories);
            router.post("/categorization/ajax/get_categories.php?type=" + type, CoursesRoutes::categories);
        }
        router.get("/mobile/discussionBoard.php?action=get_topics", CoursesRoutes::topics);
        router.get("/mobile/discussionBoard.php?action=get_topic_info", CoursesRoutes::topicInfo);
        router.post("/mobile/discussionBoard.php?action=create_topic", CoursesRoutes::createTopic);
        router.post("/mobile/discussionBoard.php?action=get_comments", CoursesRoutes::comments);
        router.post("/mobile/discussionBoard.php?action=get_replies", CoursesRoutes::replies);
        router.post("/mobile/discussionBoard.php?action=get_comment", CoursesRoutes::oneComment);
        router.post("/mobile/discussionBoard.php?action=add_comment", r -> addComment(r, 0));
        router.post("/mobile/discussionBoard.php?action=add_reply", r -> addComment(r, r.longParam("commentId", 0)));
        router.post("/mobile/discussionBoard.php?action=vote_comment", CoursesRoutes::vote);
        router.post("/mobile/discussionBoard.php?action=promote_comment", CoursesRoutes::promote);
    }

    static boolean enrolled(Request request, long courseId, long userId) {
        for (JSONObject e : request.store.where("teamCourseProgress", "courseId", courseId)) {
            if (e.optLong("userId") == userId) {
                return true;
            }
        }
        return false;
    }

    /** Enrols the member in the course: their standing in it ("teamCourseProgress"), not started, from now. */
    static void enrol(Request request, long courseId, long userId) throws JSONException {
        if (!enrolled(request, courseId, userId)) {
            request.store.insert("teamCourseProgress", new JSONObject().put("courseId", courseId).put("userId", userId).put("progress", 0)
                    .put("completions_count", 0).put("date_enrollment_timestamp", System.currentTimeMillis() / 1000).put("isRequired", false));
        }
    }

    /** The card's instructor {id, name, about}, named from their id. */
    static JSONObject instructor(Request request, JSONObject card) throws JSONException {
        JSONObject instructor = card.optJSONObject("instructor");
        return instructor == null ? null : instructor.put("name", WallRoutes.name(request.store, instructor.opt("id")));
    }

    static Response courseCard(Request request) throws JSONException {
        JSONObject user = request.user();
        long courseId = request.longParam("courseId", 0);
        JSONObject card = request.store.byId("courseCards", courseId);
        if (card == null) {
            return Response.ok(new JSONObject().put("error", "Course not found"));
        }
        card = new JSONObject(card.toString()).put("enrolled", enrolled(request, courseId, user.getLong("id")))
                .put("progress", CareerVignRoutes.progress(request, user.getLong("id"), courseId))
                .put("allPrerequisitesCompleted", prerequisitesCompleted(request, user.getLong("id"), courseId))
                .put("ratingData", ratingData(request, courseId, user.getLong("id")));
        card.put("canRate", card.getBoolean("enrolled"));
        card.put("instructor", instructor(request, card));
        // A lecture step's progress and time are the user's, as the players store them.
        JSONArray elements = card.optJSONArray("elements");
        for (int i = 0; elements != null && i < elements.length(); i++) {
            JSONObject step = elements.getJSONObject(i);
            if ("lecture".equals(step.optString("type"))) {
                JSONObject row = PlayersRoutes.storedRow(request.store, user, step.opt("id"));
                step.put("progress", row == null ? 0 : (int) row.optDouble("progress", 0)).put("time", row == null ? 0 : Math.round(row.optDouble("seconds", 0)));
                // Its supplemental materials ("courseMaterials" of this lecture), which the step's notice opens.
                int materials = 0;
                for (JSONObject m : request.store.where("courseMaterials", "lectureId", step.opt("id"))) {
                    materials += m.optLong("courseId") == courseId ? 1 : 0;
                }
                step.put("materialNum", materials);
                // A member not enrolled is told why the lecture and its materials don't open.
                if (!card.getBoolean("enrolled")) step.put("disabledReason", "Enroll in the course to open its lectures and their materials.");
            }
        }
        // The learning paths whose steps hold the course.
        JSONArray paths = new JSONArray();
        for (JSONObject path : request.store.list("curricula")) {
            JSONArray steps = path.optJSONArray("steps");
            for (int i = 0; steps != null && i < steps.length(); i++) {
                if ("course".equals(steps.getJSONObject(i).optString("type")) && steps.getJSONObject(i).optLong("id") == courseId) {
                    paths.put(new JSONObject().put("id", path.getLong("id")).put("title", path.optString("title")).put("academy_id", path.optLong("academyId")));
                }
            }
        }
        card.put("goToCurriculum", paths);
        // A course's managers (its "managers" user ids) get the card's options; a learner none.
        boolean manager = false;
        JSONArray managers = card.optJSONArray("managers");
        for (int i = 0; managers != null && i < managers.length(); i++) {
            manager |= managers.optLong(i) == user.getLong("id");
        }
        for (String right : new String[] {"canEdit", "canEdit2", "canInvite", "canSendAnnouncements", "showPendingEnrollRequests",
                "canAssign", "canDownloadDocumentLectures"}) {
            card.put(right, manager);
        }
        // The server answers its links whole (the app requests them as given), so on this host.
        String enrollUrl = card.optString("enrollURL");
        if (!enrollUrl.isEmpty() && !enrollUrl.startsWith("http") && request.header("Host") != null) {
            card.put("enrollURL", "https://" + request.header("Host") + "/learning/" + enrollUrl);
        }
        return Response.ok(new JSONObject().put("courseCard", card));
    }

    /**
     * The course's "courseRatings" {courseId, userId, rating (1-5, 0: none), review} as the card's ratingData: the
     * user's own rating, the average and count of the ratings, the reviews.
     */
    static JSONObject ratingData(Request request, long courseId, long userId) throws JSONException {
        JSONObject data = new JSONObject();
        JSONArray reviews = new JSONArray();
        int sum = 0;
        int rated = 0;
        for (JSONObject r : request.store.where("courseRatings", "courseId", courseId)) {
            if (r.optLong("userId") == userId) {
                data.put("myRating", new JSONObject().put("rating", r.optInt("rating")).put("hasReviewed", !r.optString("review").isEmpty()));
            }
            if (r.optInt("rating") > 0) {
                sum += r.optInt("rating");
                rated++;
            }
            if (!r.optString("review").isEmpty()) {
                reviews.put(new JSONObject().put("id", r.getLong("id")).put("rating", r.optInt("rating")).put("text", r.optString("review"))
                        .put("userId", r.optLong("userId")).put("userName", WallRoutes.name(request.store, r.opt("userId")))
                        .put("image", WallRoutes.photo(request.store, r.opt("userId"))).put("when", r.optString("when"))
                        .put("canDelete", r.optLong("userId") == userId));
            }
        }
        return data.put("ratingAVG", rated == 0 ? 0 : (double) sum / rated).put("ratingCount", rated)
                .put("reviewCount", reviews.length()).put("allReviews", reviews);
    }

    /** The user's rating (form rating) and review (form review) of the course (form courseId) stored; {"ratingData": ...}. */
    static Response saveReview(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        long courseId = request.longParam("courseId", 0);
        if (request.store.byId("courseCards", courseId) == null) {
            return Response.error(404, "Course not found");
        }
        JSONObject fields = new JSONObject().put("courseId", courseId).put("userId", userId);
        if (request.param("rating") != null) fields.put("rating", request.longParam("rating", 0));
        if (request.param("review") != null) fields.put("review", request.param("review")).put("when", Store.now());
        JSONObject mine = null;
        for (JSONObject r : request.store.where("courseRatings", "courseId", courseId)) {
            if (r.optLong("userId") == userId) mine = r;
        }
        if (mine == null) {
            request.store.insert("courseRatings", fields);
        } else {
            request.store.update("courseRatings", mine.getLong("id"), fields);
        }
        return Response.ok(new JSONObject().put("ratingData", ratingData(request, courseId, userId)));
    }

    /** The review (reviewId) of the course (courseId) removed, its rating kept; only its author's (canDelete); {"ratingData": ...}. */
    static Response deleteReview(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        long courseId = request.longParam("courseId", 0);
        JSONObject review = request.store.byId("courseRatings", request.longParam("reviewId", 0));
        if (review == null || review.optLong("courseId") != courseId || review.optString("review").isEmpty()) {
            return Response.error(404, "Review not found");
        }
        if (review.optLong("userId") != userId) {
            return Response.error(403, "Not your review");
        }
        request.store.update("courseRatings", review.getLong("id"), new JSONObject().put("review", ""));
        return Response.ok(new JSONObject().put("ratingData", ratingData(request, courseId, userId)));
    }

    /** The user's rating of the course (cid) removed, their review kept; {myRating, avgRating, nrOfRatings}. */
    static Response removeRating(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        long courseId = request.longParam("cid", 0);
        for (JSONObject r : request.store.where("courseRatings", "courseId", courseId)) {
            if (r.optLong("userId") == userId) request.store.update("courseRatings", r.getLong("id"), new JSONObject().put("rating", 0));
        }
        JSONObject data = ratingData(request, courseId, userId);
        return Response.ok(new JSONObject().put("myRating", 0).put("avgRating", data.getDouble("ratingAVG")).put("nrOfRatings", data.getInt("ratingCount")));
    }

    static Response courseList(Request request) throws JSONException {
        JSONObject user = request.user();
        long userId = user.getLong("id");
        long academyId = request.longParam("acad_id", 0);
        String category = request.param("category_id", "0");
        boolean mine = "1".equals(request.param("mine", ""));
        boolean external = "external_courses".equals(request.param("type", "courses"));
        String q = request.param("q", "").trim().toLowerCase(java.util.Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject card : request.store.list("courseCards")) {
            if (academyId != 0 && card.optLong("academyId") != academyId) continue;
            if (card.optBoolean("external") != external) continue;
            if (!category.isEmpty() && !"0".equals(category)
                    && !category.equals(String.valueOf(card.optJSONObject("category") == null ? "" : card.optJSONObject("category").optLong("id")))) continue;
            boolean isEnrolled = enrolled(request, card.getLong("id"), userId);
            if (mine && !isEnrolled) continue;
            if (q.startsWith("tag:")) {
                String tag = q.substring(4);
                JSONArray tags = card.optJSONArray("tags");
                boolean has = false;
                for (int i = 0; tags != null && i < tags.length(); i++) has |= tags.optString(i).equalsIgnoreCase(tag);
                if (!has) continue;
            } else if (!q.isEmpty() && !HomeRoutes.matches(card, q)) {
                continue;
            }
            String level = request.param("level", "0");
            String language = request.param("language", "0");
            if (!level.isEmpty() && !"0".equals(level) && !level.equals(card.optString("level"))) continue;
            if (!language.isEmpty() && !"0".equals(language) && !language.equals(card.optString("language"))) continue;
            found.add(card);
        }
        String sorting = request.param("sorting", "");
        if (sorting.contains("\"title\"")) {
            int dir = sorting.contains(":1") ? 1 : -1;
            found.sort((a, b) -> dir * a.optString("title").compareToIgnoreCase(b.optString("title")));
        }
        int start = (int) request.longParam("start", 0);
        JSONArray out = new JSONArray();
        for (int i = start; i < found.size() && i < start + PAGE; i++) {
            JSONObject card = found.get(i);
            out.put(new JSONObject().put("id", card.getLong("id")).put("title", card.optString("title"))
                    .put("image", card.optString("image")).put("enrolled", enrolled(request, card.getLong("id"), userId))
                    .put("progress", CareerVignRoutes.progress(request, userId, card.getLong("id"))).put("price", card.optInt("price"))
                    .put("enrollURL", card.optString("enrollURL")).put("category", card.optJSONObject("category"))
                    .put("academy", card.optJSONObject("academy")).put("instructor", instructor(request, card))
                    .put("tags", card.optJSONArray("tags") == null ? new JSONArray() : card.optJSONArray("tags")));
        }
        return Response.ok(new JSONObject().put("courses", out).put("hasMoreCourses", start + PAGE < found.size()));
    }

    static Response enroll(Request request) throws JSONException {
        JSONObject user = request.user();
        long courseId = request.longParam("courseId", 0);
        if (request.store.byId("courseCards", courseId) == null) {
            return Response.error(404, "Course not found");
        }
        enrol(request, courseId, user.getLong("id"));
        return Response.ok(new JSONObject().put("result", 0));
    }

    static Response enrollRequests(Request request) throws JSONException {
        request.user();
        long courseId = request.longParam("courseId", 0);
        String search = request.param("search", "").trim().toLowerCase(java.util.Locale.ROOT);
        List<JSONObject> members = new ArrayList<>();
        for (JSONObject r : request.store.where("courseEnrollRequests", "courseId", courseId)) {
            JSONObject member = request.store.byId("users", r.opt("userId"));
            String first = member == null ? "" : member.optString("firstName");
            String last = member == null ? "" : member.optString("lastName");
            if (!search.isEmpty() && !(first + " " + last).toLowerCase(java.util.Locale.ROOT).contains(search)) continue;
            members.add(new JSONObject().put("id", r.optLong("id")).put("userId", r.optLong("userId"))
                    .put("firstname", first).put("lastname", last).put("thumb", member == null || member.optString("image").isEmpty() ? defaultAvatar(request) : member.optString("image"))
                    .put("sourceId", String.valueOf(courseId)).put("isCourse", true).put("showApprove", true));
        }
        int dir = "true".equals(request.param("reverse", "false")) ? -1 : 1;
        members.sort((a, b) -> dir * (a.optString("firstname") + " " + a.optString("lastname"))
                .compareToIgnoreCase(b.optString("firstname") + " " + b.optString("lastname")));
        return Response.ok(new JSONObject().put("status", 0).put("data", new JSONObject()
                .put("members", new JSONArray(members)).put("hasMore", false).put("showMessage", false)));
    }

    static Response decideEnrollRequest(Request request, boolean accept) throws JSONException {
        request.user();
        long courseId = request.longParam("courseId", 0);
        long userId = request.longParam("userId", 0);
        JSONObject found = null;
        for (JSONObject r : request.store.where("courseEnrollRequests", "courseId", courseId)) {
            if (r.optLong("userId") == userId) found = r;
        }
        if (found == null) {
            return Response.ok(new JSONObject().put("status", 1).put("message", "No such request"));
        }
        request.store.delete("courseEnrollRequests", "id", found.optLong("id"));
        if (accept) {
            enrol(request, courseId, userId);
        }
        return Response.ok(new JSONObject().put("status", 0));
    }

    static final String[] INFO_FIELDS = {"title", "description", "category", "academyCategory", "level", "language",
            "expirationMonths", "complianceCourse", "courseRating", "courseDiscussions", "copyright", "licence", "licence2", "licencelink"};

    /** A course's form in the academy before any field is filled, as CourseInfo.fromJson reads it. */
    static JSONObject newCourseInfo(long academyId) throws JSONException {
        return new JSONObject().put("academyId", academyId).put("academyHasCourseDiscussionBoards", true);
    }

    /** The editable fields of a stored card, as CourseInfo.fromJson reads them. */
    static JSONObject courseInfo(JSONObject card) throws JSONException {
        JSONObject info = newCourseInfo(card.optLong("academyId")).put("id", card.getLong("id"));
        for (String field : INFO_FIELDS) {
            if (card.has(field)) info.put(field, card.get(field));
        }
        return info;
    }

    static Response editingInfo(Request request) throws JSONException {
        request.user();
        JSONObject out = new JSONObject()
                .put("levels", new JSONArray(request.store.list("courseLevels")))
                .put("languages", new JSONArray(request.store.list("courseLanguages")))
                .put("marketplaceCategories", new JSONArray(request.store.list("marketplaceCategories")))
                .put("academyCategories", new JSONArray(request.store.list("academyCategories")));
        if ("get_course_editing_info".equals(request.param("action"))) {
            JSONObject card = request.store.byId("courseCards", request.longParam("courseId", 0));
            if (card == null) {
                return Response.ok(new JSONObject().put("error", "Course not found"));
            }
            out.put("courseInfo", courseInfo(card));
        } else {
            out.put("courseInfo", newCourseInfo(request.longParam("acadId", 0)));
        }
        return Response.ok(out);
    }

    static Response saveCourseInfo(Request request, boolean create) throws JSONException {
        JSONObject user = request.user();
        JSONObject body = request.jsonObject();
        String title = body.optString("title").trim();
        if (title.length() < 3) {
            return Response.ok(new JSONObject().put("error", "Title too short"));
        }
        JSONObject fields = new JSONObject();
        for (String field : INFO_FIELDS) {
            if (body.has(field)) fields.put(field, body.get(field));
        }
        JSONObject card;
        if (create) {
            JSONObject academy = request.store.byId("academies", body.optLong("academyId"));
            fields.put("academyId", body.optLong("academyId"))
                    .put("academy", new JSONObject().put("id", body.optLong("academyId")).put("name", academy == null ? "" : academy.optString("name")))
                    .put("mustEnroll", true).put("managed", true).put("discussions", body.optInt("courseDiscussions") == 1)
                    .put("mobileCompatible", true).put("image", "{server}/images/cover.png").put("tags", new JSONArray()).put("elements", new JSONArray())
                    .put("instructor", new JSONObject().put("id", user.getLong("id")).put("about", ""));
            card = request.store.insert("courseCards", fields);
        } else {
            long id = body.optLong("id");
            if (request.store.byId("courseCards", id) == null) {
                return Response.ok(new JSONObject().put("error", "Course not found"));
            }
            card = request.store.update("courseCards", id, fields);
        }
        return Response.ok(new JSONObject().put("courseInfo", courseInfo(card)));
    }

    static Response configurator(Request request) throws JSONException {
        request.user();
        JSONObject card = request.store.byId("courseCards", request.longParam("cid", 0));
        if (card == null) {
            return Response.ok(new JSONObject().put("status", -1).put("message", "Course not found"));
        }
        JSONArray steps = new JSONArray();
        JSONArray elements = card.optJSONArray("elements");
        for (int i = 0; elements != null && i < elements.length(); i++) {
            JSONObject e = elements.getJSONObject(i);
            steps.put(new JSONObject().put("id", e.optLong("id")).put("type", e.optInt("stepType", 1))
                    .put("type_label", e.optString("category")).put("title", e.optString("title"))
                    .put("photo", e.optString("image", "{server}/images/cover.png")).put("description", e.optString("description"))
                    .put("unlock_days", e.optInt("unlockDays", 0)));
        }
        JSONObject general = new JSONObject().put("sequence", card.optInt("sequence", 1)).put("scheduler", card.optInt("scheduler", 1));
        return Response.ok(new JSONObject().put("status", 0).put("data", new JSONObject().put("general", general).put("steps", steps)));
    }

    static Response saveConfigurator(Request request) throws JSONException {
        request.user();
        long courseId = request.longParam("cid", 0);
        JSONObject card = request.store.byId("courseCards", courseId);
        if (card == null) {
            return Response.ok(new JSONObject().put("status", -1).put("message", "Course not found"));
        }
        JSONArray elements = card.optJSONArray("elements");
        JSONArray ordered = new JSONArray();
        for (int i = 0; request.param("steps[" + i + "][id]") != null; i++) {
            long id = request.longParam("steps[" + i + "][id]", 0);
            for (int j = 0; elements != null && j < elements.length(); j++) {
                JSONObject e = elements.getJSONObject(j);
                if (e.optLong("id") == id) {
                    ordered.put(e.put("orderNumber", i + 1).put("unlockDays", request.longParam("steps[" + i + "][unlock_days]", 0)));
                }
            }
        }
        if (elements == null || ordered.length() != elements.length()) {
            return Response.ok(new JSONObject().put("status", -1).put("message", "Steps do not match the course"));
        }
        request.store.update("courseCards", courseId, new JSONObject().put("elements", ordered)
                .put("sequence", request.longParam("general[sequence]", 1)).put("scheduler", request.longParam("general[scheduler]", 1)));
        return Response.ok(new JSONObject().put("status", 0));
    }

    /** Whether the member has each of the course's "coursePrerequisites" at 100% (their "teamCourseProgress"). */
    static boolean prerequisitesCompleted(Request request, long userId, long courseId) {
        boolean allDone = true;
        for (JSONObject p : request.store.where("coursePrerequisites", "courseId", courseId)) {
            allDone &= CareerVignRoutes.progress(request, userId, p.optLong("prerequisiteId")) == 100;
        }
        return allDone;
    }

    static Response prerequisites(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        long courseId = request.longParam("courseId", 0);
        JSONArray list = new JSONArray();
        for (JSONObject p : request.store.where("coursePrerequisites", "courseId", courseId)) {
            int progress = CareerVignRoutes.progress(request, userId, p.optLong("prerequisiteId"));
            list.put(p.put("id", p.optLong("prerequisiteId")).put("progress", progress).put("completed", progress == 100)
                    .put("enrolled", enrolled(request, p.optLong("prerequisiteId"), userId)));
        }
        JSONObject data = new JSONObject().put("prerequisites", list).put("more", false)
                .put("allPrerequisitesCompleted", prerequisitesCompleted(request, userId, courseId)).put("finished", list.length() == 0);
        return Response.ok(new JSONObject().put("data", data));
    }

    /** A stored topic in the shape DiscussionParser.parseTopic reads. */
    static JSONObject topicView(Request request, JSONObject t, long userId) throws JSONException {
        List<JSONObject> comments = request.store.where("discussionComments", "discussionId", t.getLong("id"));
        String last = "";
        double lastTime = -1;
        for (JSONObject c : comments) {
            if (c.optDouble("timestamp", 0) > lastTime) {
                lastTime = c.optDouble("timestamp", 0);
                last = c.optString("dateAdd");
            }
        }
        return new JSONObject().put("discussionId", t.getLong("id")).put("discussionTitle", t.optString("title"))
                .put("sourceId", t.optLong("sourceId")).put("posts", comments.size()).put("views", t.optInt("views"))
                .put("votes", t.optInt("votes")).put("delete", t.optLong("userId") == userId)
                .put("dateStart", t.optString("dateStart")).put("dateLastInsert", last)
                .put("approved", t.optBoolean("approved", true)).put("read_only", t.optBoolean("readOnly", false));
    }

    static Response topics(Request request) throws JSONException {
        JSONObject user = request.user();
        long userId = user.getLong("id");
        long courseId = request.longParam("courseId", 0);
        boolean onlyApproval = "true".equals(request.param("onlyApproval", "false"));
        int offset = (int) request.longParam("offset", 0);
        JSONArray lectures = new JSONArray();
        List<JSONObject> general = new ArrayList<>();
        for (JSONObject t : request.store.where("discussionTopics", "courseId", courseId)) {
            if (t.optBoolean("approved", true) == onlyApproval) continue;
            if (t.optLong("sourceId") > 0) {
                if (offset == 0 && !onlyApproval) lectures.put(topicView(request, t, userId));
            } else {
                general.add(t);
            }
        }
        general.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        JSONArray data = new JSONArray();
        for (int i = offset; i < general.size() && i < offset + PAGE; i++) {
            data.put(topicView(request, general.get(i), userId));
        }
        return Response.ok(new JSONObject().put("lectures", lectures)
                .put("general", new JSONObject().put("data", data).put("more", offset + PAGE < general.size())));
    }

    /** Whose topics a call names: a group's ("groupId", GroupsRoutes) or else a course's. */
    static String owner(Request request) {
        return request.param("groupId") != null ? "groupId" : "courseId";
    }

    static Response topicInfo(Request request) throws JSONException {
        JSONObject user = request.user();
        long lectureId = request.longParam("lectureId", 0);
        JSONObject topic = null;
        for (JSONObject t : request.store.where("discussionTopics", owner(request), request.longParam(owner(request), 0))) {
            if (lectureId > 0 ? t.optLong("sourceId") == lectureId : t.getLong("id") == request.longParam("discussionId", 0)) {
                topic = t;
            }
        }
        if (topic == null) {
            return Response.error(404, "Topic not found");
        }
        return Response.ok(new JSONObject().put("info", topicView(request, topic, user.getLong("id"))));
    }

    static Response createTopic(Request request) throws Exception {
        JSONObject user = request.user();
        String title = java.net.URLDecoder.decode(request.param("title", ""), "UTF-8").trim();
        String comment = java.net.URLDecoder.decode(request.param("comment", ""), "UTF-8").trim();
        String owner = owner(request);
        long ownerId = request.longParam(owner, 0);
        if (title.isEmpty() || comment.isEmpty() || request.store.byId("groupId".equals(owner) ? "groups" : "courseCards", ownerId) == null) {
            return Response.ok(new JSONObject().put("result", "error"));
        }
        long now = System.currentTimeMillis() / 1000L;
        JSONObject topic = request.store.insert("discussionTopics", new JSONObject().put(owner, ownerId)
                .put("sourceId", 0).put("title", title).put("userId", user.getLong("id")).put("dateStart", "Just added")
                .put("views", 0).put("votes", 0).put("approved", true));
        request.store.insert("discussionComments", new JSONObject().put("discussionId", topic.getLong("id"))
                .put(owner, ownerId).put("parentId", 0).put("userId", user.getLong("id")).put("comment", comment)
                .put("dateAdd", "Just added").put("timestamp", now).put("votes", 0).put("approved", true));
        return Response.ok(new JSONObject().put("result", "success").put("data", topicView(request, topic, user.getLong("id"))));
    }

    /** The picture a member without one of their own gets, on this host. */
    static String defaultAvatar(Request request) {
        return "{server}/images/avatar.png";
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
                .put("picture_url", author == null || author.optString("image").isEmpty() ? defaultAvatar(request) : author.optString("image"))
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
                .put(owner(request), request.longParam(owner(request), 0))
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

    static Response materials(Request request) throws JSONException {
        request.user();
        long lectureId = request.longParam("lid", 0);
        long langId = request.longParam("langId", 0);
        String search = request.param("search", "").trim().toLowerCase(java.util.Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : request.store.where("courseMaterials", "courseId", request.longParam("cid", 0))) {
            if (lectureId != 0 && m.optLong("lectureId") != lectureId) continue;
            if (langId != 0 && m.optLong("langId") != langId) continue;
            if (!search.isEmpty() && !m.optString("name").toLowerCase(java.util.Locale.ROOT).contains(search)) continue;
            found.add(m);
        }
        int offset = (int) request.longParam("offset", 0);
        JSONArray out = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + PAGE; i++) {
            out.put(found.get(i));
        }
        return Response.ok(new JSONObject().put("materials", out).put("more", offset + PAGE < found.size()));
    }

    static Response materialFilters(Request request) throws JSONException {
        request.user();
        long courseId = request.longParam("cid", 0);
        JSONObject card = request.store.byId("courseCards", courseId);
        java.util.Set<Long> lectures = new java.util.LinkedHashSet<>();
        List<JSONObject> materials = request.store.where("courseMaterials", "courseId", courseId);
        for (JSONObject m : materials) {
            lectures.add(m.optLong("lectureId"));
        }
        JSONArray items = new JSONArray().put(new JSONObject().put("id", "0").put("name", "All"));
        JSONArray elements = card == null ? null : card.optJSONArray("elements");
        for (long id : lectures) {
            if (id == 0) continue; // the course's own materials are among "All"
            String name = "";
            for (int i = 0; elements != null && i < elements.length(); i++) {
                if (elements.getJSONObject(i).optLong("id") == id) name = elements.getJSONObject(i).optString("title");
            }
            items.put(new JSONObject().put("id", String.valueOf(id)).put("name", name));
        }
        JSONObject filters = new JSONObject()
                .put("items", new JSONObject().put("show", items.length() > 1).put("options", items))
                .put("languages", languageFilter(request.store, materials));
        return Response.ok(new JSONObject().put("filters", filters));
    }

    /** The language filter of these materials: {show (more than one language), options: All, then the "materialLanguages" they use}. */
    static JSONObject languageFilter(Store store, List<JSONObject> materials) throws JSONException {
        java.util.Set<Long> languages = new java.util.LinkedHashSet<>();
        for (JSONObject m : materials) {
            languages.add(m.optLong("langId"));
        }
        JSONArray langs = new JSONArray().put(new JSONObject().put("id", "0").put("name", "All"));
        for (JSONObject l : store.list("materialLanguages")) {
            if (languages.contains(l.optLong("id"))) langs.put(new JSONObject().put("id", String.valueOf(l.optLong("id"))).put("name", l.optString("name")));
        }
        return new JSONObject().put("show", languages.size() > 1).put("options", langs);
    }

    static Response categories(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        String type = request.param("type", "");
        long academyId = request.longParam("acad_id", 0);
        boolean mine = "1".equals(request.param("mine", ""));
        String key = request.param("key", "").trim().toLowerCase(java.util.Locale.ROOT);
        boolean courses = "courses".equals(type);
        JSONArray list = new JSONArray();
        for (JSONObject c : request.store.list(courses ? "marketplaceCategories" : "curriculumCategories")) {
            if (key.length() > 2 && !c.optString("name").toLowerCase(java.util.Locale.ROOT).contains(key)) continue;
            int count = 0;
            if (courses) {
                for (JSONObject card : request.store.list("courseCards")) {
                    JSONObject category = card.optJSONObject("category");
                    if ((academyId != 0 && card.optLong("academyId") != academyId) || category == null || category.optLong("id") != c.optLong("id")) continue;
                    if (!mine || enrolled(request, card.getLong("id"), userId)) count++;
                }
            } else {
                for (JSONObject curriculum : request.store.where("curricula", "categoryId", c.optLong("id"))) {
                    if (academyId != 0 && curriculum.optLong("academyId") != academyId) continue;
                    if (!mine || CurriculaRoutes.enrolment(request, curriculum.getLong("id"), userId) != null) count++;
                }
            }
            list.put(new JSONObject().put("id", c.optLong("id")).put("name", c.optString("name")).put("count", count)
                    .put("subCategories", c.optJSONArray("subCategories") == null ? new JSONArray() : c.optJSONArray("subCategories")));
        }
        if ("getCategories".equals(request.param("action"))) return Response.ok(new JSONObject().put("allCategories", list));
        if ("POST".equals(request.method) && request.param("offset") != null) {
            int offset = (int) request.longParam("offset", 0);
            JSONArray page = new JSONArray();
            for (int i = offset; i < list.length() && i < offset + PAGE; i++) page.put(list.get(i));
            return Response.ok(new JSONObject().put("data", new JSONObject().put("categories", new JSONObject()
                    .put("data", page).put("more", offset + PAGE < list.length()))));
        }
        JSONObject block = new JSONObject().put("id", 1).put("name", "Categories").put("type", type).put("search", true)
                .put("multiple", false).put("more", false).put("academy_id", academyId).put("categories", list);
        return Response.ok(new JSONObject().put("data", new JSONObject().put("blocks", new JSONArray().put(block))));
    }

    static Response filterSettings(Request request) throws JSONException {
        request.user();
        JSONArray list = new JSONArray().put(new JSONObject().put("id", "sort").put("name", "Sort by").put("type", "sorting")
                .put("options", new JSONArray().put(new JSONObject().put("id", "title").put("name", "Title").put("order", "ASC"))
                        .put(new JSONObject().put("id", "title").put("name", "Title").put("order", "DESC"))));
        String[][] groups = {{"level", "Level", "courseLevels"}, {"language", "Language", "courseLanguages"}};
        for (String[] g : groups) {
            JSONArray options = new JSONArray().put(new JSONObject().put("id", "0").put("name", "All"));
            for (JSONObject o : request.store.list(g[2])) {
                options.put(new JSONObject().put("id", o.optString("id")).put("name", o.optString("name")));
            }
            list.put(new JSONObject().put("id", g[0]).put("name", g[1]).put("type", "dropdown").put("options", options));
        }
        JSONObject values = new JSONObject().put("level", "0").put("language", "0");
        return Response.ok(new JSONObject().put("message", "").put("data", new JSONObject().put("type", "courses")
                .put("filters", new JSONObject().put("values", values).put("list", list))));
    }

    static Response certifications(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONArray out = new JSONArray();
        for (JSONObject c : request.store.where("courseCertifications", "courseId", request.longParam("courseId", 0))) {
            if (c.optLong("userId") == userId) out.put(c);
        }
        return Response.ok(new JSONObject().put("certifications", out));
    }
}
