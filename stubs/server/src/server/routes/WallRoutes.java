package server.routes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;
import server.Store;

/**
 * The wall, over seed/wall.json ("wallPosts": id, userId, wall academy|group|myWall, theId, text,
 * timeAdded in epoch seconds, likes = ids of the users who like it, pinned, approved, publish =
 * a scheduled date "yyyy-MM-dd HH:mm:ss" (UTC) or absent, files = keys of its files, pictures (image/*) sent as its images; "wallComments": id, postId, userId, text,
 * timeAdded, likes) and the users of every seed file. A post's text holds mentions as "@[userId]",
 * shown as the user's name; a post may share a group (groupCard: its id) or a poll (pollCard), shown as a card under it. Every call is the signed-in user's (Bearer token). All calls are
 * stream/wall.php with a "type":
 * <ul>
 * <li>getPosts &amp;wall=W&amp;theId=T&amp;d=down|up&amp;timeAdded=S&amp;approval=0|1&amp;scheduledOnly=0|1:
 * that wall's approved (approval=0) or pending (1) posts, published ones or only the scheduled ones,
 * newest first, older (down) or newer (up) than S when S is above 0, 10 at most; a JSON array of
 * posts in the shape the app's post list reads.</li>
 * <li>getPost &amp;streamId=P: a one-post array.</li>
 * <li>likePost &amp;postId=P&amp;likeStatus=0|1: the like state before the click; the user's like is set (0) or taken back (1);
 * {"status": 1, "likes": count}.</li>
 * <li>insertComment &amp;postId=P&amp;text=T: a new comment; a one-comment array.</li>
 * <li>insertPost (form) status, wall, theId, files[i] = keys of registered files: a new post by the user; {"id": P}.</li>
 * <li>savePostStatus (form) streamId, status: the post's text; {"status": 0}.</li>
 * <li>savePublishDate (form) postId, publishingDate in the app's date format ("MMM d, yyyy"): the
 * scheduled post's new date; {"status": 1}.</li>
 * <li>getMentions (JSON body) wall, theId, query: the users of that academy (or group) whose name
 * holds the query; {"data": [{id, fullName, image, link}]}, link being the mention as the text keeps it.</li>
 * <li>deleteStream &amp;postId=P: the post and its comments go; {"status": 1}.</li>
 * <li>pinPost | unPinPost &amp;streamId=P: the user's own post is pinned or unpinned; {"status": true}.</li>
 * </ul>
 */
public class WallRoutes implements Routes {

    static final int PAGE = 10;

    @Override
    public void register(Router router) {
        router.get("/stream/wall.php?type=getPosts", WallRoutes::posts);
        router.get("/stream/wall.php?type=getPost", WallRoutes::post);
        router.get("/stream/wall.php?type=likePost", WallRoutes::like);
        router.get("/stream/wall.php?type=insertComment", WallRoutes::comment);
        router.post("/stream/wall.php?type=insertPost", WallRoutes::insertPost);
        router.post("/stream/wall.php?type=savePostStatus", WallRoutes::savePost);
        router.get("/stream/wall.php?type=deleteStream", WallRoutes::deletePost);
        router.get("/stream/wall.php?type=pinPost", WallRoutes::pin);
        router.get("/stream/wall.php?type=unPinPost", WallRoutes::pin);
        router.post("/stream/wall.php?type=savePublishDate", WallRoutes::savePublishDate);
        router.post("/stream/wall.php?type=getMentions", WallRoutes::mentions);
    }

    static Response posts(Request request) throws JSONException {
        JSONObject user = request.user();
        String wall = request.param("wall", "academy");
        String theId = request.param("theId", "");
        long since = request.longParam("timeAdded", 0);
        boolean up = "up".equals(request.param("d"));
        boolean pending = "1".equals(request.param("approval"));
        boolean scheduled = "1".equals(request.param("scheduledOnly"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject post : request.store.list("wallPosts")) {
            if (!wall.equals(post.optString("wall")) || (!theId.isEmpty() && !theId.equals(post.optString("theId"))))
                continue;
            if (post.optBoolean("approved", true) == pending || post.has("publish") != scheduled)
                continue;
            long time = post.optLong("timeAdded");
            if (since > 0 && (up ? time <= since : time >= since))
                continue;
            found.add(post);
        }
        found.sort(Comparator.comparingLong((JSONObject p) -> p.optLong("timeAdded")).reversed());
        JSONArray out = new JSONArray();
        for (int i = 0; i < found.size() && i < PAGE; i++)
            out.put(render(request.store, found.get(i), user));
        return Response.ok(out);
    }

    static Response post(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject post = request.store.byId("wallPosts", request.longParam("streamId", -1));
        JSONArray out = new JSONArray();
        if (post != null)
            out.put(render(request.store, post, user));
        return Response.ok(out);
    }

    static Response like(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject post = request.store.byId("wallPosts", request.longParam("postId", -1));
        if (post == null)
            return Response.error(404, "No such post");
        JSONArray likes = new JSONArray();
        JSONArray old = post.optJSONArray("likes");
        for (int i = 0; old != null && i < old.length(); i++)
            if (old.optLong(i) != user.optLong("id"))
                likes.put(old.optLong(i));
        // The app sends the state before the click: 0 = not liked yet, so this click likes it.
        if ("0".equals(request.param("likeStatus")))
            likes.put(user.optLong("id"));
        request.store.update("wallPosts", post.opt("id"), new JSONObject().put("likes", likes));
        return Response.ok(new JSONObject().put("status", 1).put("likes", likes.length()));
    }

    static Response comment(Request request) throws JSONException {
        JSONObject user = request.user();
        long postId = request.longParam("postId", -1);
        if (request.store.byId("wallPosts", postId) == null)
            return Response.error(404, "No such post");
        JSONObject stored = request.store.insert("wallComments", new JSONObject()
                .put("postId", postId).put("userId", user.opt("id"))
                .put("text", request.param("text", "")).put("timeAdded", System.currentTimeMillis() / 1000)
                .put("likes", new JSONArray()));
        return Response.ok(new JSONArray().put(renderComment(request.store, stored, user)));
    }

    static Response insertPost(Request request) throws JSONException {
        JSONObject user = request.user();
        String text = request.param("status", "");
        if (text.trim().isEmpty() && request.param("files[0]") == null)
            return Response.ok(new JSONObject().put("error", "Empty post"));
        JSONArray files = new JSONArray();
        for (int i = 0; request.param("files[" + i + "]") != null; i++)
            files.put(request.param("files[" + i + "]"));
        JSONObject stored = request.store.insert("wallPosts", new JSONObject()
                .put("userId", user.opt("id")).put("wall", request.param("wall", "academy"))
                .put("theId", request.param("theId", "")).put("text", text)
                .put("timeAdded", System.currentTimeMillis() / 1000).put("likes", new JSONArray())
                .put("pinned", false).put("approved", true).put("files", files));
        return Response.ok(new JSONObject().put("id", stored.opt("id")));
    }

    static Response savePost(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject post = request.store.byId("wallPosts", request.longParam("streamId", -1));
        if (post == null || post.optLong("userId") != user.optLong("id"))
            return Response.error(403, "Not your post");
        request.store.update("wallPosts", post.opt("id"), new JSONObject().put("text", request.param("status", "")));
        return Response.ok(new JSONObject().put("status", 0));
    }

    static Response deletePost(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject post = request.store.byId("wallPosts", request.longParam("postId", -1));
        if (post == null || post.optLong("userId") != user.optLong("id"))
            return Response.error(403, "Not your post");
        request.store.delete("wallPosts", "id", post.opt("id"));
        request.store.delete("wallComments", "postId", post.opt("id"));
        return Response.ok(new JSONObject().put("status", 1));
    }

    static Response pin(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject post = request.store.byId("wallPosts", request.longParam("streamId", -1));
        if (post == null || post.optLong("userId") != user.optLong("id"))
            return Response.error(403, "Not your post");
        request.store.update("wallPosts", post.opt("id"), new JSONObject().put("pinned", "pinPost".equals(request.param("type"))));
        return Response.ok(new JSONObject().put("status", true));
    }

    static Response savePublishDate(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject post = request.store.byId("wallPosts", request.longParam("postId", -1));
        if (post == null || post.optLong("userId") != user.optLong("id") || !post.has("publish"))
            return Response.ok(new JSONObject().put("status", 0));
        SimpleDateFormat shown = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        shown.setTimeZone(TimeZone.getTimeZone("UTC"));
        stored.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            String date = stored.format(shown.parse(request.param("publishingDate", "")));
            request.store.update("wallPosts", post.opt("id"), new JSONObject().put("publish", date));
        } catch (ParseException e) {
            return Response.ok(new JSONObject().put("status", 0));
        }
        return Response.ok(new JSONObject().put("status", 1));
    }

    static Response mentions(Request request) throws JSONException {
        request.user();
        String query = request.param("query", "").toLowerCase(Locale.ROOT);
        String theId = request.param("theId", "");
        List<Object> members = new ArrayList<>();
        for (JSONObject m : request.store.where("groupMembers", "groupId", request.longParam("theId", -1)))
            members.add(m.optLong("userId"));
        JSONArray data = new JSONArray();
        for (JSONObject u : request.store.list("users")) {
            boolean inWall = "group".equals(request.param("wall")) && members.contains(u.optLong("id"));
            JSONArray academies = u.optJSONArray("academyIds");
            for (int i = 0; !"group".equals(request.param("wall")) && academies != null && i < academies.length(); i++)
                inWall |= theId.equals(academies.optString(i));
            String name = u.optString("firstName") + " " + u.optString("lastName");
            if (inWall && name.toLowerCase(Locale.ROOT).contains(query))
                data.put(new JSONObject().put("id", u.optLong("id")).put("fullName", name)
                        .put("image", photo(request.store, u.opt("id"))).put("link", "@[" + u.optLong("id") + "]"));
        }
        return Response.ok(new JSONObject().put("data", data));
    }

    /**
     * A person by id, whom every answer names from here: a user (firstName, lastName, image), else one
     * of the academies' "teamMembers" (name, surname, photo) in those fields; null when neither.
     */
    static JSONObject person(Store store, Object userId) {
        JSONObject user = store.byId("users", userId);
        JSONObject member = user == null ? store.byId("teamMembers", userId) : null;
        return member == null ? user : new JSONObject(java.util.Map.of("firstName", member.optString("name"),
                "lastName", member.optString("surname"), "image", member.optString("photo")));
    }

    static String name(Store store, Object userId) {
        JSONObject author = person(store, userId);
        return author == null ? "" : (author.optString("firstName") + " " + author.optString("lastName")).trim();
    }

    /** The person's picture, or the default avatar when they have none. */
    static String photo(Store store, Object userId) {
        JSONObject author = person(store, userId);
        String image = author == null ? "" : author.optString("image");
        return image.isEmpty() || "null".equals(image) ? "{server}/images/avatar.png" : image;
    }

    /** How long ago a time in epoch seconds was, as the wall shows it ("3 days ago"). */
    static String ago(long seconds) {
        long d = Math.max(0, System.currentTimeMillis() / 1000 - seconds);
        long[] sizes = {365 * 86400L, 30 * 86400L, 86400L, 3600L, 60L};
        String[] units = {"year", "month", "day", "hour", "minute"};
        for (int i = 0; i < sizes.length; i++)
            if (d >= sizes[i]) return (d / sizes[i]) + " " + units[i] + (d / sizes[i] == 1 ? "" : "s") + " ago";
        return "Just now";
    }

    /** A post as the app's post list reads it. */
    static JSONObject render(Store store, JSONObject post, JSONObject user) throws JSONException {
        JSONArray likes = post.optJSONArray("likes") == null ? new JSONArray() : post.optJSONArray("likes");
        boolean liked = false;
        for (int i = 0; i < likes.length(); i++)
            liked |= likes.optLong(i) == user.optLong("id");
        boolean own = post.optLong("userId") == user.optLong("id");
        JSONObject group = "group".equals(post.optString("wall")) ? store.byId("groups", post.optLong("theId")) : null;
        JSONArray comments = new JSONArray();
        for (JSONObject c : store.where("wallComments", "postId", post.opt("id")))
            comments.put(renderComment(store, c, user));
        JSONArray likers = new JSONArray();
        for (int i = 0; i < likes.length(); i++)
            likers.put(photo(store, likes.opt(i)));
        Matcher mention = Pattern.compile("@\\[(\\d+)]").matcher(post.optString("text"));
        StringBuffer text = new StringBuffer();
        while (mention.find())
            mention.appendReplacement(text, Matcher.quoteReplacement("<b>" + name(store, Long.parseLong(mention.group(1))) + "</b>"));
        mention.appendTail(text);
        JSONObject status = new JSONObject().put("id", String.valueOf(post.opt("id")))
                .put("status", text.toString()).put("url", "").put("elementType", "status")
                .put("title", "").put("noThumb", "true").put("thumb", "").put("description", "");
        JSONArray keys = post.optJSONArray("files"), files = new JSONArray(), images = new JSONArray();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            JSONObject file = store.first("files", "key", keys.optString(i));
            String address = file == null ? "" : S3Routes.address(file);
            if (file != null)
                (file.optString("mimetype").startsWith("image/") ? images : files).put(new JSONObject().put("filename", file.optString("filename")).put("original", file.optString("key"))
                        .put("size", String.valueOf(file.optLong("size"))).put("thumb_url", address).put("thumb_original", address));
        }
        if (files.length() > 0)
            status.put("files", files);
        if (images.length() > 0)
            status.put("images", images);
        JSONArray data = new JSONArray().put(status);
        // A post that shares a group or a poll carries its card, in the fields that the app's wall reads
        // (WallAdapter: a group card's picture from "description"; a poll card's academy from "thumb", its picture from "rated").
        JSONObject shared = post.has("groupCard") ? store.byId("groups", post.opt("groupCard")) : null;
        if (shared != null)
            data.put(new JSONObject().put("id", String.valueOf(shared.opt("id"))).put("title", shared.optString("title"))
                    .put("description", shared.optString("image")).put("thumb", shared.optString("image"))
                    .put("acadId", String.valueOf(shared.opt("academyId"))).put("publishedTo", shared.optString("title")));
        shared = post.has("pollCard") ? store.byId("polls", post.opt("pollCard")) : null;
        if (shared != null)
            data.put(new JSONObject().put("id", shared.optInt("id")).put("isPoll", "1").put("title", shared.optString("title"))
                    .put("description", shared.optString("description")).put("thumb", String.valueOf(shared.opt("academyId")))
                    .put("rated", shared.optString("image")).put("acadId", String.valueOf(shared.opt("academyId"))).put("publishedTo", "Polls"));
        JSONObject out = new JSONObject()
                .put("id", post.optLong("id")).put("canPin", own).put("approved", post.optBoolean("approved", true))
                .put("deleteButton", own).put("allowComment", 1).put("template", 0)
                .put("userName", name(store, post.opt("userId"))).put("userPhoto", photo(store, post.opt("userId")))
                .put("dateAdd", ago(post.optLong("timeAdded"))).put("likes", String.valueOf(likes.length()))
                .put("default_", false).put("mobile_images", likers).put("via", group == null ? "null" : group.optString("title"))
                .put("likesText", likes.length() + " likes").put("data", data)
                .put("limitTo", 2).put("timeAdded", String.valueOf(post.optLong("timeAdded")))
                .put("likeStatus", liked ? 1 : 0).put("pinned", post.optBoolean("pinned") ? 1 : 0)
                .put("likesHeader", "Like").put("header", group == null ? "posted an update" : "posted in")
                .put("commentsCount", String.valueOf(comments.length())).put("comments", comments)
                .put("canEdit", own);
        if (post.has("publish"))
            out.put("publish", new JSONObject().put("dateUTC", post.optString("publish")));
        return out;
    }

    static JSONObject renderComment(Store store, JSONObject comment, JSONObject user) throws JSONException {
        JSONArray likes = comment.optJSONArray("likes") == null ? new JSONArray() : comment.optJSONArray("likes");
        boolean liked = false;
        for (int i = 0; i < likes.length(); i++)
            liked |= likes.optLong(i) == user.optLong("id");
        return new JSONObject().put("comment_id", comment.optLong("id")).put("commentPhoto", photo(store, comment.opt("userId")))
                .put("commentName", name(store, comment.opt("userId")))
                .put("commentUrlDateAdd", ago(comment.optLong("timeAdded")))
                .put("comment", comment.optString("text")).put("likes", String.valueOf(likes.length()))
                .put("likesHeader", "Like").put("likeStatus", liked ? 1 : 0);
    }
}
