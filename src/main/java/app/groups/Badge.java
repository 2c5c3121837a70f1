/*
 * Maps badge JSON onto a Badge through two static factories. parse reads a badge list entry with
 * counts, texts, award flags and an awardable value, while parseDetails digs into data.badge of a
 * details response and fills only the description, title, revoke flag, author and image. Fields a
 * factory does not touch keep Java defaults: null strings, zero counts and false flags.
 */
package app.groups;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Badge implements Serializable {
    private String by;

    private String description;
    private int numOfAwards;
    private int numOfAwardsByUser;
    private String ownerType;
    private String thumb;
    private String title;
    private boolean showAwardButton;
    private boolean showRevokeButton;
    private boolean alreadyAwarded;
    private boolean hasEarnedThisBadge;
    private int awardable;
    private boolean canAwarded;


    /**
     * Throws JSONException only through getInt on awardable, which is required; every other key
     * falls back to a default.
     */
    public static Badge parse(JSONObject jsonObject) throws JSONException {

        Badge badge = new Badge();

        // The count keys start with a capital letter, NumOfAwards and NumOfAwardsByUser; other
        // casings are not read.
        badge.setNumOfAwards(jsonObject.optInt("NumOfAwards",0));
        badge.setNumOfAwardsByUser(jsonObject.optInt("NumOfAwardsByUser",0));
        // True only when the key holds a JSON object; a plain true or 1 under alreadyAwarded still
        // gives false.
        badge.setAlreadyAwarded(jsonObject.optJSONObject("alreadyAwarded") != null);
        badge.setDescription(jsonObject.optString("description",""));
        badge.setOwnerType(jsonObject.optString("ownerType",""));
        badge.setThumb(jsonObject.optString("thumb",""));
        badge.setTitle(jsonObject.optString("title",""));
        // Same object test as alreadyAwarded.
        badge.setHasEarnedThisBadge(jsonObject.optJSONObject("hasEarnedThisBadge") != null);
        badge.setAwardable(jsonObject.getInt("awardable"));
        badge.setCanAwarded(jsonObject.optBoolean("canAwarded",false));
        badge.setShowAwardButton(jsonObject.optBoolean("showAwardButton",false));
        badge.setShowRevokeButton(jsonObject.optBoolean("showRevokeButton",false));

        return badge;
    }

    /**
     * Expects the wrapper data, then badge inside it; getJSONObject throws JSONException when
     * either level is missing or not an object.
     */
    public static Badge parseDetails(JSONObject jObj) throws JSONException {
        Badge result = new Badge();
        JSONObject data = jObj.getJSONObject("data");
        JSONObject badge = data.getJSONObject("badge");

        result.setDescription(badge.optString("description",""));
        result.setTitle(badge.optString("title",""));
        // The details response names its keys showRevoke and image, mapped here onto
        // showRevokeButton and thumb, so getThumb works for both factories.
        result.setShowRevokeButton(badge.optBoolean("showRevoke",false));
        result.setBy(badge.optString("by",""));
        result.setThumb(badge.optString("image",""));

        return  result;
    }

    public String getBy() {
        return by;
    }

    public String getDescription() {
        return description;
    }

    public int getNumOfAwards() {
        return numOfAwards;
    }

    public int getNumOfAwardsByUser() {
        return numOfAwardsByUser;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowAwardButton() {
        return showAwardButton;
    }

    public boolean isShowRevokeButton() {
        return showRevokeButton;
    }

    public void setAlreadyAwarded(boolean alreadyAwarded) {
        this.alreadyAwarded = alreadyAwarded;
    }

    public void setAwardable(int awardable) {
        this.awardable = awardable;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public void setCanAwarded(boolean canAwarded) {
        this.canAwarded = canAwarded;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHasEarnedThisBadge(boolean hasEarnedThisBadge) {
        this.hasEarnedThisBadge = hasEarnedThisBadge;
    }

    public void setNumOfAwards(int numOfAwards) {
        this.numOfAwards = numOfAwards;
    }

    public void setNumOfAwardsByUser(int numOfAwardsByUser) {
        this.numOfAwardsByUser = numOfAwardsByUser;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setShowAwardButton(boolean showAwardButton) {
        this.showAwardButton = showAwardButton;
    }

    public void setShowRevokeButton(boolean showRevokeButton) {
        this.showRevokeButton = showRevokeButton;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
