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
 * Group calls over seed/groups.json: "groups" (one per group: academy, title, texts, privacy,
 * ownerId, tags and content counts), "groupMembers" (groupId, userId, isAdmin), "groupRequests"
 * (requests to join a private group: groupId, userId, timestamp), each person named from their id
 * (WallRoutes.person), and the group's discussions, "discussionTopics"
 * and "discussionComments" as CoursesRoutes keeps them, a topic with groupId instead of courseId.
 * <ul>
 * <li>POST groups/ajax/get_elements.php form acad_id, type (groupsList: the academy's groups,
 * groupsPersonal: the signed-in member's), start, q: {create, items: [{id, title, description,
 * public, image, discussions: {count}, people: {count}, user: {firstname, lastname}}]}, 20 a page.</li>
 * <li>GET mobile/groups.php?action=get_group_card&amp;groupId: {groupData, permissions}; groupData
 * is the group as the signed-in member sees it (isMember, isAdmin, membersNum, discussionsNum,
 * scheduledPosts...); latestWall: a member's view of the group wall's newest published post, as the
 * wall answers it; latestContent: the group library's newest item (its own or shared with it), as the library answers it;
 * latestDiscussion: {topic, comment}, the newest comment among the group's topics.</li>
 * <li>GET mobile/groups.php?action=get_group_editing_info&amp;acadId[&amp;groupId]: {categories: [{id: 0, "Select a
 * category"}, the academy's "groupCategories" {id, academyId, name}], group: the form's switches, and for an existing
 * group (its admins only) its title, description, categoryId and flags (1 | -1)}. POST mobile/groups.php, JSON body
 * action create_group | edit_group (groupId), title, description, categoryId, isPublic, hasContent, hasDiscussions,
 * canPostWall, wallPostApproval, wallPostEdit, discussionsVisibility, joinRule, acadId: a new group of the academy with
 * the signed-in member as its admin, or the admin's group changed; {status: 0, data: the group's card as
 * get_group_card answers it}; no title or category: {status: 400}.</li>
 * <li>GET groups/actions/actions.php?action=getMembers&amp;group_id, offset, admins (1: admins
 * only): {more, people: [{id, name, photo, isAdmin, me, canDeletePerson, canBeAddedAsAdmin,
 * canAwardBadge}]}, 20 a page; an admin may manage the others.</li>
 * <li>POST groups/actions/actions.php?action=removePerson / action=setAdmin (admin=1 makes an
 * admin, 0 takes it back), group_id, user_id: {"return": true} once applied.</li>
 * <li>GET groups/actions/join.php, request_to_join.php, delete_group_request.php, delete_member.php
 * (leave) with group_id: {result: success, groupData, hasAccess}.</li>
 * <li>GET mobile/groups.php?action=get_pending_requests&amp;groupId: {requests}; GET
 * mobile/groups.php?action=answer_pending_requests&amp;userId with groupId, accept.</li>
 * <li>POST academies/panel/organize/actions.php?action=getMain&amp;page=individual, type=group, id,
 * search: the academy's users to invite ({members: [{id, name, surname, photo, alreadyMember,
 * alreadyInvited}], dropdowns}).</li>
 * <li>POST groups/actions/send_invitations.php?id=G form lists[friends][i][id] or lists[emails][i]:
 * stored in "groupInvitations"; a JSON array of the addresses that could not be invited.</li>
 * <li>GET mobile/discussionBoard.php?action=get_topics_group&amp;groupId, offset, sortBy (alphabetical:
 * the title, creation_date: the order they were started in, update_date: the newest comment),
 * direction (ASC | DESC), search (words of the title): {data: [topic as CoursesRoutes.topicView], more},
 * 20 a page; get_topic_info_group and POST create_topic_group as CoursesRoutes answers a course's.</li>
 * </ul>
 */
public class GroupsRoutes implements Routes {

    static final int PAGE = 20;

    @Override
    public void register(Router router) {
        router.post("/groups/ajax/get_elements.php", GroupsRoutes::list);
        router.get("/mobile/groups.php?action=get_group_card", GroupsRoutes::card);
        router.get("/mobile/groups.php?action=get_group_editing_info", GroupsRoutes::editingInfo);
        router.post("/mobile/groups.php?action=create_group", GroupsRoutes::saveGroup);
        router.post("/mobile/groups.php?action=edit_group", GroupsRoutes::saveGroup);
        router.get("/groups/actions/actions.php?action=getMembers", GroupsRoutes::members);
        router.post("/groups/actions/actions.php?action=removePerson", GroupsRoutes::removePerson);
        router.post("/groups/actions/actions.php?action=setAdmin", GroupsRoutes::setAdmin);
        router.get("/groups/actions/join.php", r -> membership(r, "join"));
        router.get("/groups/actions/request_to_join.php", r -> membership(r, "request"));
        router.get("/groups/actions/delete_group_request.php", r -> membership(r, "cancel"));
        router.get("/groups/actions/delete_member.php", r -> membership(r, "leave"));
        router.get("/mobile/groups.php?action=get_pending_requests", GroupsRoutes::requests);
        router.get("/mobile/groups.php?action=answer_pending_requests", GroupsRoutes::answer);
        router.post("/groups/actions/send_invitations.php", GroupsRoutes::sendInvitations);
        router.post("/academies/panel/organize/actions.php?action=getMain&page=individual&type=group", GroupsRoutes::inviteCandidates);
        router.get("/mobile/discussionBoard.php?action=get_topics_group", GroupsRoutes::topics);
        router.get("/mobile/discussionBoard.php?action=get_topic_info_group", CoursesRoutes::topicInfo);
        router.post("/mobile/discussionBoard.php?action=create_topic_group", CoursesRoutes::createTopic);
    }

    static JSONObject membership(Store store, long groupId, long userId) {
        for (JSONObject m : store.where("groupMembers", "groupId", groupId)) {
            if (m.optLong("userId") == userId) return m;
        }
        return null;
    }

    static JSONObject groupData(Store store, JSONObject group, long userId) throws JSONException {
        JSONObject mine = membership(store, group.optLong("id"), userId);
        boolean requested = false;
        for (JSONObject r : store.where("groupRequests", "groupId", group.optLong("id"))) {
            if (r.optLong("userId") == userId) requested = true;
        }
        return new JSONObject()
                .put("groupId", group.optLong("id"))
                .put("title", group.optString("title"))
                .put("description", group.optString("description"))
                .put("introduction", group.optString("introduction"))
                .put("isPublic", group.optBoolean("isPublic"))
                .put("thumb", group.optString("image"))
                .put("isEnabled", true)
                .put("isMember", mine != null)
                .put("isAdmin", mine != null && mine.optBoolean("isAdmin"))
                .put("canRequestJoin", mine == null && !group.optBoolean("isPublic"))
                .put("hasRequestedJoin", requested)
                .put("owner", new JSONObject().put("userId", group.optLong("ownerId")).put("fullname", WallRoutes.name(store, group.opt("ownerId"))))
                .put("membersNum", store.where("groupMembers", "groupId", group.optLong("id")).size())
                .put("adminsNum", admins(store, group.optLong("id")))
                .put("discussionsNum", store.where("discussionTopics", "groupId", group.optLong("id")).size())
                .put("postsNum", group.optInt("postsNum"))
                .put("contentNum", group.optInt("contentNum"))
                .put("pollsNum", group.optInt("pollsNum"))
                .put("scheduledPosts", scheduled(store, group.optLong("id")))
                .put("hasDiscussionsVisibility", true)
                .put("tags", group.optString("tags"))
                .put("coursesNum", group.optInt("coursesNum"))
                .put("lessonsNum", group.optInt("lessonsNum"))
                .put("documentsNum", group.optInt("documentsNum"))
                .put("quizzesNum", group.optInt("quizzesNum"))
                .put("assignmentsNum", group.optInt("assignmentsNum"));
    }

    /** The group wall's scheduled posts, as the wall lists them under "Scheduled posts". */
    static int scheduled(Store store, long groupId) {
        int n = 0;
        for (JSONObject post : store.where("wallPosts", "wall", "group"))
            if (post.optLong("theId") == groupId && post.optBoolean("approved", true) && post.has("publish")) n++;
        return n;
    }

    static int admins(Store store, long groupId) {
        int n = 0;
        for (JSONObject m : store.where("groupMembers", "groupId", groupId)) if (m.optBoolean("isAdmin")) n++;
        return n;
    }

    static Response list(Request request) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        long academyId = request.longParam("acad_id", 0);
        boolean personal = "groupsPersonal".equals(request.param("type"));
        String q = request.param("q", "").toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject g : store.list("groups")) {
            if (academyId > 0 && g.optLong("academyId") != academyId) continue;
            if (personal && membership(store, g.optLong("id"), me) == null) continue;
            if (!q.isEmpty() && !g.optString("title").toLowerCase().contains(q)) continue;
            found.add(g);
        }
        int start = (int) request.longParam("start", 0);
        JSONArray items = new JSONArray();
        for (int i = start; i < found.size() && i < start + PAGE; i++) {
            JSONObject g = found.get(i);
            JSONObject owner = WallRoutes.person(store, g.opt("ownerId"));
            items.put(new JSONObject()
                    .put("id", g.optLong("id"))
                    .put("title", g.optString("title"))
                    .put("description", g.optString("description"))
                    .put("public", g.optBoolean("isPublic"))
                    .put("image", g.optString("image"))
                    .put("hasDiscussionsVisibility", true)
                    .put("discussions", new JSONObject().put("count", store.where("discussionTopics", "groupId", g.optLong("id")).size()))
                    .put("people", new JSONObject().put("count", store.where("groupMembers", "groupId", g.optLong("id")).size()))
                    .put("user", new JSONObject().put("firstname", owner == null ? "" : owner.optString("firstName"))
                            .put("lastname", owner == null ? "" : owner.optString("lastName"))));
        }
        return Response.ok(new JSONObject().put("create", true).put("items", items));
    }

    static Response card(Request request) throws JSONException {
        JSONObject group = request.store.byId("groups", request.longParam("groupId", 0));
        if (group == null) return Response.error(404, "No such group");
        return Response.ok(cardJson(request, group));
    }

    /** The group's card as the signed-in member sees it: {groupData, permissions, latestWall, latestContent, latestDiscussion}. */
    static JSONObject cardJson(Request request, JSONObject group) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        JSONObject data = groupData(store, group, me);
        boolean member = data.optBoolean("isMember");
        boolean admin = data.optBoolean("isAdmin");
        JSONObject permissions = new JSONObject()
                .put("hasWall", member).put("hasDiscussions", member).put("hasContent", member)
                .put("hasGroupMembers", member).put("hasPolls", member)
                .put("hasPendingRequests", admin && !group.optBoolean("isPublic"))
                .put("hasLeave", member && group.optLong("ownerId") != me)
                .put("hasDelete", group.optLong("ownerId") == me)
                .put("hasSendInvitations", member).put("hasEditGroup", admin).put("hasEditImage", admin)
                .put("hasAddMembers", admin).put("canPostWall", member).put("canCreateDiscussion", member);
        JSONObject latest = null;
        for (JSONObject post : store.where("wallPosts", "wall", "group")) {
            if (member && post.optLong("theId") == group.optLong("id") && post.optBoolean("approved", true) && !post.has("publish")
                    && (latest == null || post.optLong("timeAdded") > latest.optLong("timeAdded"))) latest = post;
        }
        JSONArray latestWall = new JSONArray();
        if (latest != null) latestWall.put(WallRoutes.render(store, latest, request.user()));
        JSONObject content = null;
        for (JSONObject item : store.list("libraryItems"))
            if (member && (item.optLong("groupId") == group.optLong("id") || LibraryRoutes.sharedWith(store, item.optLong("id"), group.optLong("id")))
                    && (content == null || item.optLong("id") > content.optLong("id"))) content = item;
        JSONObject comment = null, topic = null;
        for (JSONObject t : store.where("discussionTopics", "groupId", group.optLong("id")))
            for (JSONObject c : store.where("discussionComments", "discussionId", t.optLong("id")))
                if (member && (comment == null || c.optDouble("timestamp") > comment.optDouble("timestamp"))) {
                    comment = c;
                    topic = t;
                }
        JSONObject latestDiscussion = comment == null ? null : new JSONObject()
                .put("topic", CoursesRoutes.topicView(request, topic, me)).put("comment", CoursesRoutes.view(request, comment, me));
        return new JSONObject().put("groupData", data).put("permissions", permissions).put("latestWall", latestWall)
                .put("latestContent", content == null ? null : LibraryRoutes.render(store, content)).put("latestDiscussion", latestDiscussion);
    }

    /** 1 for a true flag, -1 for a false one, as the group form sends and reads them. */
    static int flag(boolean on) {
        return on ? 1 : -1;
    }

    static Response editingInfo(Request request) throws JSONException {
        JSONObject user = request.user();
        long academy = request.longParam("acadId", user.optLong("currentAcademyId"));
        JSONObject group = request.store.byId("groups", request.longParam("groupId", 0));
        JSONObject mine = group == null ? null : membership(request.store, group.optLong("id"), user.optLong("id"));
        if (request.param("groupId") != null && (mine == null || !mine.optBoolean("isAdmin")))
            return Response.error(403, "Not an admin of this group");
        JSONArray categories = new JSONArray().put(new JSONObject().put("id", 0).put("name", "Select a category"));
        for (JSONObject c : request.store.where("groupCategories", "academyId", academy))
            categories.put(new JSONObject().put("id", c.optLong("id")).put("name", c.optString("name")));
        JSONObject form = new JSONObject().put("canOpenToExternalMembers", false).put("isExperts", false)
                .put("canCreatePublicGroup", true).put("contentModule", true).put("canPostWall", flag(group == null || group.optBoolean("canPostWall", true)));
        if (group != null) {
            form.put("title", group.optString("title")).put("description", group.optString("description"))
                    .put("categoryId", group.optLong("categoryId")).put("isPublic", flag(group.optBoolean("isPublic")))
                    .put("hasContent", flag(group.optBoolean("hasContent", true))).put("hasDiscussions", flag(group.optBoolean("hasDiscussions", true)))
                    .put("wallPostApproval", group.optBoolean("wallPostApproval")).put("wallPostEdit", group.optBoolean("wallPostEdit"))
                    .put("discussionsVisibility", flag(group.optBoolean("discussionsVisibility", true))).put("joinRule", group.optInt("joinRule", 1));
        }
        return Response.ok(new JSONObject().put("categories", categories).put("group", form));
    }

    /** POST mobile/groups.php, JSON action create_group | edit_group: the group stored, answered with its card under "data". */
    static Response saveGroup(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject body = request.jsonObject();
        String title = body.optString("title").trim();
        long academy = body.optLong("acadId", user.optLong("currentAcademyId"));
        if (title.length() < 3 || request.store.byId("groupCategories", body.optLong("categoryId")) == null)
            return Response.ok(new JSONObject().put("status", 400).put("message", "A title and a category are needed"));
        JSONObject fields = new JSONObject().put("title", title).put("description", body.optString("description"))
                .put("categoryId", body.optLong("categoryId")).put("isPublic", body.optInt("isPublic") == 1)
                .put("hasContent", body.optInt("hasContent") == 1).put("hasDiscussions", body.optInt("hasDiscussions") == 1)
                .put("canPostWall", body.optInt("canPostWall") == 1).put("wallPostApproval", body.optBoolean("wallPostApproval"))
                .put("wallPostEdit", body.optBoolean("wallPostEdit")).put("discussionsVisibility", body.optInt("discussionsVisibility") == 1)
                .put("joinRule", body.optInt("joinRule", 1));
        JSONObject group;
        if ("create_group".equals(body.optString("action"))) {
            fields.put("academyId", academy).put("introduction", "").put("image", "{server}/images/logo.png")
                    .put("ownerId", user.optLong("id")).put("tags", "");
            group = request.store.insert("groups", fields);
            request.store.insert("groupMembers", new JSONObject().put("groupId", group.optLong("id")).put("userId", user.optLong("id")).put("isAdmin", true));
        } else {
            group = request.store.byId("groups", body.optLong("groupId"));
            JSONObject mine = group == null ? null : membership(request.store, group.optLong("id"), user.optLong("id"));
            if (mine == null || !mine.optBoolean("isAdmin"))
                return Response.ok(new JSONObject().put("status", 403).put("message", "Not an admin of this group"));
            group = request.store.update("groups", group.optLong("id"), fields);
        }
        return Response.ok(new JSONObject().put("status", 0).put("data", cardJson(request, group)));
    }

    /** The time of a topic's newest comment: when it was last updated. */
    static double updated(Store store, JSONObject topic) {
        double last = 0;
        for (JSONObject c : store.where("discussionComments", "discussionId", topic.optLong("id"))) last = Math.max(last, c.optDouble("timestamp", 0));
        return last;
    }

    /** The group's discussion topics that hold the search, in the order asked. */
    static Response topics(Request request) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        String search = request.param("search", "").trim().toLowerCase();
        String sortBy = request.param("sortBy", "update_date");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : store.where("discussionTopics", "groupId", request.longParam("groupId", 0))) {
            if (t.optBoolean("approved", true) && t.optString("title").toLowerCase().contains(search)) found.add(t);
        }
        found.sort("alphabetical".equals(sortBy) ? (a, b) -> a.optString("title").compareToIgnoreCase(b.optString("title"))
                : "creation_date".equals(sortBy) ? (a, b) -> Long.compare(a.optLong("id"), b.optLong("id"))
                : (a, b) -> Double.compare(updated(store, a), updated(store, b)));
        if ("DESC".equals(request.param("direction", "DESC"))) java.util.Collections.reverse(found);
        int offset = (int) request.longParam("offset", 0);
        JSONArray data = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + PAGE; i++) data.put(CoursesRoutes.topicView(request, found.get(i), me));
        return Response.ok(new JSONObject().put("data", data).put("more", offset + PAGE < found.size()));
    }

    /** The academy's users whose name holds the search, each marked if already a member or invited. */
    static Response inviteCandidates(Request request) throws JSONException {
        Store store = request.store;
        long groupId = request.longParam("id", 0);
        JSONObject group = store.byId("groups", groupId);
        String search = request.param("search", "").replace('+', ' ').trim().toLowerCase();
        JSONArray members = new JSONArray();
        for (JSONObject u : store.list("users")) {
            JSONArray academies = u.optJSONArray("academyIds");
            boolean inAcademy = false;
            for (int i = 0; group != null && academies != null && i < academies.length(); i++)
                inAcademy |= academies.optLong(i) == group.optLong("academyId");
            String name = u.optString("firstName") + " " + u.optString("lastName");
            if (!inAcademy || !name.toLowerCase().contains(search)) continue;
            boolean invited = false;
            for (JSONObject inv : store.where("groupInvitations", "groupId", groupId)) invited |= inv.optLong("userId") == u.optLong("id");
            members.put(new JSONObject().put("id", u.optLong("id")).put("name", u.optString("firstName")).put("surname", u.optString("lastName"))
                    .put("photo", WallRoutes.photo(store, u.opt("id"))).put("alreadyMember", membership(store, groupId, u.optLong("id")) != null)
                    .put("alreadyInvited", invited));
        }
        return Response.ok(new JSONObject().put("members", members).put("showMessage", false)
                .put("dropdowns", new JSONObject().put("unit", new JSONArray()).put("job", new JSONArray())));
    }

    /**
     * Invitations to a group: members picked (lists[friends][i][id]) or e-mail addresses
     * (lists[emails][i]) are stored; the answer lists the addresses that could not be invited.
     */
    static Response sendInvitations(Request request) throws JSONException {
        Store store = request.store;
        long groupId = request.longParam("id", 0);
        long me = request.user().optLong("id");
        if (store.byId("groups", groupId) == null) return Response.error(404, "No such group");
        JSONArray refused = new JSONArray();
        for (int i = 0; request.param("lists[friends][" + i + "][id]") != null; i++)
            store.insert("groupInvitations", new JSONObject().put("groupId", groupId).put("fromUserId", me)
                    .put("userId", request.longParam("lists[friends][" + i + "][id]", 0)).put("message", request.param("message", "")));
        for (int i = 0; request.param("lists[emails][" + i + "]") != null; i++) {
            String email = request.param("lists[emails][" + i + "]").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) refused.put(email);
            else store.insert("groupInvitations", new JSONObject().put("groupId", groupId).put("fromUserId", me).put("email", email));
        }
        return Response.ok(refused);
    }

    static Response members(Request request) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        long groupId = request.longParam("group_id", 0);
        boolean adminsOnly = "1".equals(request.param("admins"));
        JSONObject mine = membership(store, groupId, me);
        boolean iAmAdmin = mine != null && mine.optBoolean("isAdmin");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : store.where("groupMembers", "groupId", groupId)) {
            if (!adminsOnly || m.optBoolean("isAdmin")) found.add(m);
        }
        int offset = (int) request.longParam("offset", 0);
        JSONArray people = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + PAGE; i++) {
            JSONObject m = found.get(i);
            boolean isMe = m.optLong("userId") == me;
            people.put(new JSONObject().put("id", m.optLong("userId")).put("name", WallRoutes.name(store, m.opt("userId")))
                    .put("photo", WallRoutes.photo(store, m.opt("userId"))).put("isAdmin", m.optBoolean("isAdmin")).put("me", isMe)
                    .put("canDeletePerson", iAmAdmin && !isMe).put("canBeAddedAsAdmin", iAmAdmin && !isMe)
                    .put("canAwardBadge", iAmAdmin && !isMe));
        }
        return Response.ok(new JSONObject().put("more", offset + PAGE < found.size()).put("people", people));
    }

    static Response removePerson(Request request) throws JSONException {
        JSONObject target = membership(request.store, request.longParam("group_id", 0), request.longParam("user_id", 0));
        if (target == null) return Response.ok(new JSONObject().put("return", false));
        request.store.delete("groupMembers", "id", target.opt("id"));
        return Response.ok(new JSONObject().put("return", true));
    }

    static Response setAdmin(Request request) throws JSONException {
        JSONObject target = membership(request.store, request.longParam("group_id", 0), request.longParam("user_id", 0));
        if (target == null) return Response.ok(new JSONObject().put("return", false));
        request.store.update("groupMembers", target.opt("id"), new JSONObject().put("isAdmin", "1".equals(request.param("admin"))));
        return Response.ok(new JSONObject().put("return", true));
    }

    static Response membership(Request request, String action) throws JSONException {
        Store store = request.store;
        JSONObject user = request.user();
        long me = user.optLong("id");
        long groupId = request.longParam("group_id", 0);
        JSONObject group = store.byId("groups", groupId);
        if (group == null) return Response.ok(new JSONObject().put("result", "error"));
        JSONObject mine = membership(store, groupId, me);
        switch (action) {
            case "join":
                if (mine == null) store.insert("groupMembers", new JSONObject().put("groupId", groupId).put("userId", me).put("isAdmin", false));
                break;
            case "request":
                store.insert("groupRequests", new JSONObject().put("groupId", groupId).put("userId", me)
                        .put("timestamp", System.currentTimeMillis() / 1000));
                break;
            case "cancel":
                for (JSONObject r : store.where("groupRequests", "groupId", groupId))
                    if (r.optLong("userId") == me) store.delete("groupRequests", "id", r.opt("id"));
                break;
            default:
                if (mine != null) store.delete("groupMembers", "id", mine.opt("id"));
                break;
        }
        return Response.ok(new JSONObject().put("result", "success").put("groupData", groupData(store, group, me))
                .put("hasAccess", group.optBoolean("isPublic")));
    }

    static Response requests(Request request) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : request.store.where("groupRequests", "groupId", request.longParam("groupId", 0))) {
            JSONObject who = WallRoutes.person(request.store, r.opt("userId"));
            out.put(r.put("firstname", who == null ? "" : who.optString("firstName")).put("lastname", who == null ? "" : who.optString("lastName"))
                    .put("imageURL", WallRoutes.photo(request.store, r.opt("userId"))));
        }
        return Response.ok(new JSONObject().put("requests", out));
    }

    static Response answer(Request request) throws JSONException {
        Store store = request.store;
        long userId = request.longParam("userId", 0);
        long groupId = request.longParam("groupId", 0);
        boolean accept = "1".equals(request.param("accept")) || "true".equals(request.param("accept"));
        for (JSONObject r : store.where("groupRequests", "userId", userId)) {
            if (groupId != 0 && r.optLong("groupId") != groupId) continue;
            store.delete("groupRequests", "id", r.opt("id"));
            if (accept) store.insert("groupMembers", new JSONObject().put("groupId", r.optLong("groupId")).put("userId", userId).put("isAdmin", false));
        }
        return Response.ok(new JSONObject().put("result", "success"));
    }
}
