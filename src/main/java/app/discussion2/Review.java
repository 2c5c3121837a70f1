/*
 * Maps one review JSON object, with its optional nested reply, into a serializable Review;
 * fromJson fills every field through the setters and gives null when parsing throws. ReviewSummary
 * builds its list of reviews with it, and the can* flags and hasReply are plain booleans copied
 * from the response.
 */
package app.discussion2;

import core.schoox.utils.ApiJsonParser;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Review implements Serializable {

    private long id, userId;
    private String text, when, image, userName;
    private ReviewReply reply;
    private int rating;
    /**
     * hasReply is copied from the response on its own, so it can differ from whether reply is set.
     */
    private boolean hasReply, canReply, canDelete, canEditReply, canDeleteReply;

    public static Review fromJson(String jsonObject) {
        try {

            Review review = new Review();
            JSONObject json = new JSONObject(jsonObject);

            // Missing numbers become 0 and missing strings become empty strings, so a review is
            // returned even when keys are absent.
            review.setId(json.optLong("id"));
            review.setRating(json.optInt("rating"));
            // Only text passes through ApiJsonParser.stripBackslashes; image, userName and when
            // are stored as received.
            review.setText(ApiJsonParser.stripBackslashes(json.optString("text")));
            review.setUserId(json.optLong("userId"));
            review.setImage(json.optString("image"));
            review.setUserName(json.optString("userName"));
            review.setWhen(json.optString("when"));
            // Each permission flag defaults to false when its key is absent.
            review.setHasReply(json.optBoolean("hasReply", false));
            review.setCanReply(json.optBoolean("canReply", false));
            review.setCanDelete(json.optBoolean("canDelete", false));
            review.setCanEditReply(json.optBoolean("canEditReply", false));
            review.setCanDeleteReply(json.optBoolean("canDeleteReply", false));
            // reply stays null without this key; a "reply" holding anything but an object, JSON
            // null included, makes getJSONObject throw, and the whole review comes back null.
            if (json.has("reply")) {
                review.setReply(ReviewReply.fromJson(json.getJSONObject("reply")));
            }

            return review;

        } catch (JSONException e) {
            // Parse errors are only printed; callers must handle the null result.
            e.printStackTrace();
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getRating() {
        return rating;
    }

    public ReviewReply getReply() {
        return reply;
    }

    public String getText() {
        return text;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getWhen() {
        return when;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isCanDeleteReply() {
        return canDeleteReply;
    }

    public boolean isCanEditReply() {
        return canEditReply;
    }

    public boolean isCanReply() {
        return canReply;
    }

    public boolean hasReply() {
        return hasReply;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanDeleteReply(boolean canDeleteReply) {
        this.canDeleteReply = canDeleteReply;
    }

    public void setCanEditReply(boolean canEditReply) {
        this.canEditReply = canEditReply;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    public void setHasReply(boolean hasReply) {
        this.hasReply = hasReply;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setReply(ReviewReply reply) {
        this.reply = reply;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWhen(String when) {
        this.when = when;
    }
}
