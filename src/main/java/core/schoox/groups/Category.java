/*
 * Holds the data of one group, filled from JSON by two static parsers for two response shapes.
 * fromSearchJson reads the shorter search format with nested count objects and a user name.
 * fromJson reads the full format, including membership flags, approval settings and content
 * counts. Both return null for null input; otherwise each field comes from its key or an explicit
 * default. Getters read the values back, and getTags turns an unset value into an empty string.
 * The two-argument constructor builds a stub holding only the id and an owner name.
 */
package core.schoox.groups;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Serializable {
    private int groupId;
    private String title;
    private String description;
    private String introduction;
    private int discussionsNum;
    private int postsNum;
    private int membersNum;
    private int adminsNum;
    private String thumb;
    private int pollsNum;
    private int contentNum;
    private int postsPendingApproval;
    private boolean postShouldBeApproved;
    private boolean enabled;
    private boolean isPublic;
    private boolean hasDiscussionsVisibility;
    private boolean admin;
    private boolean member;
    private boolean invited;

    /**
     * canRequestJoin and requestedJoin are filled only by fromJson, from "canRequestJoin" and
     * "hasRequestedJoin".
     */
    private boolean canRequestJoin;
    private boolean requestedJoin;
    /**
     * Set from the "owner" object in fromJson, built from the "user" names in fromSearchJson, or
     * created from a full name in the two-argument constructor.
     */
    private LibraryItem owner;
    private int scheduledPosts;
    /**
     * tags and the five content counts below have no setters; only fromJson assigns them,
     * directly.
     */
    private String tags;
    private int coursesCount;
    private int lessonsCount;
    private int documentsCount;
    private int quizzesCount;
    private int assignmentsCount;


    // Parses the shorter group format returned by search results
    static Category fromSearchJson(JSONObject jsonObject){
        // Null input gives a null result rather than an empty Category.
        Category category = null;
        if (jsonObject != null) {
            category = new Category();
            // getJSONObject throws JSONException when "discussions", "people" or "user" exists but
            // is not an object. The catch only logs it, so the Category is returned with the
            // fields set before the failure.
            try {
                // The search format uses different keys from fromJson: "id", "public" and "image"
                // instead of "groupId", "isPublic" and "thumb".
                category.setGroupId(jsonObject.optInt("id", -1));
                category.setTitle(jsonObject.optString("title", ""));
                category.setDescription(jsonObject.optString("description",""));
                category.setPublic(jsonObject.optBoolean("public", false));
                category.setThumb(jsonObject.optString("image", ""));
                category.setHasDiscussionsVisibility(jsonObject.optBoolean("hasDiscussionsVisibility", false));
                
                // A count is read from a nested "count". For example, {"discussions":{"count":5}}
                // gives 5, {"discussions":{}} gives -1, and no "discussions" key leaves the field
                // at its int default of 0.
                if (jsonObject.has("discussions")) {
                    int discussions = jsonObject.getJSONObject("discussions").optInt("count", -1);
                    category.setDiscussionsNum(discussions);
                }
                if (jsonObject.has("people")) {
                    int membersNum = jsonObject.getJSONObject("people").optInt("count", -1);
                    category.setMembersNum(membersNum);
                }

                if (jsonObject.has("user")) {
                    LibraryItem user = new LibraryItem();
                    // Joins first and last name with a space, using "" for a missing part. Only a
                    // first name gives a trailing space, and neither name gives a single space.
                    user.setFullname(jsonObject.getJSONObject("user").optString("firstname", "") + " " + jsonObject.getJSONObject("user").optString("lastname", ""));
                    category.setOwner(user);
                }

            }
            catch (JSONException e) {
                AppUtils.logException(e);
            }
        }
        return category;
    }

    static Category fromJson(JSONObject jsonObject) {
        // Unlike fromSearchJson, this parser has no try block, since only opt* lookups are used,
        // and these never throw.
        Category category = null;
        if (jsonObject!= null) {
            category = new Category();
            category.setGroupId(jsonObject.optInt("groupId", -1));
            category.setTitle(jsonObject.optString("title", ""));
            category.setDescription(jsonObject.optString("description",""));
            category.setIntroduction(jsonObject.optString("introduction",""));
            category.setPublic(jsonObject.optBoolean("isPublic", false));
            // Missing counts here default to -1, which a caller can tell apart from a real count
            // of 0.
            category.setDiscussionsNum(jsonObject.optInt("discussionsNum", -1));
            category.setMembersNum(jsonObject.optInt("membersNum", -1));
            category.setThumb(jsonObject.optString("thumb", ""));
            category.setEnabled(jsonObject.optBoolean("isEnabled", false));
            category.setAdmin(jsonObject.optBoolean("isAdmin", false));
            category.setMember(jsonObject.optBoolean("isMember", false));
            category.setInvited(jsonObject.optBoolean("isInvited", false));
            category.setCanRequestJoin(jsonObject.optBoolean("canRequestJoin", false));
            category.setRequestedJoin(jsonObject.optBoolean("hasRequestedJoin", false));
            // The owner comes from LibraryItem.fromJson, which receives null when "owner" is
            // absent.
            LibraryItem owner = LibraryItem.fromJson(jsonObject.optJSONObject("owner"));
            category.setOwner(owner);
            category.setPostsNum(jsonObject.optInt("postsNum", -1));
            category.setAdminsNum(jsonObject.optInt("adminsNum", -1));
            category.setContentNum(jsonObject.optInt("contentNum", -1));
            category.setPollsNum(jsonObject.optInt("pollsNum", -1));
            // These three calls give no explicit default, so a missing key gives false or 0, not
            // -1.
            category.setPostShouldBeApproved(jsonObject.optBoolean("postShouldBeApproved"));
            category.setPostsPendingApproval(jsonObject.optInt("postsPendingApproval"));
            category.setScheduledPosts(jsonObject.optInt("scheduledPosts"));
            category.setHasDiscussionsVisibility(jsonObject.optBoolean("hasDiscussionsVisibility", false));
            // The group's tags and the counts of its library content by kind, for the details
            // panel of the group card.
            category.tags = jsonObject.optString("tags", "");
            // The content counts default to 0 when absent, unlike the -1 default of the other
            // counts.
            category.coursesCount = jsonObject.optInt("coursesNum", 0);
            category.lessonsCount = jsonObject.optInt("lessonsNum", 0);
            category.documentsCount = jsonObject.optInt("documentsNum", 0);
            category.quizzesCount = jsonObject.optInt("quizzesNum", 0);
            category.assignmentsCount = jsonObject.optInt("assignmentsNum", 0);
        }

        return category;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setAdminsNum(int adminsNum) {
        this.adminsNum = adminsNum;
    }

    public void setCanRequestJoin(boolean canRequestJoin) {
        this.canRequestJoin = canRequestJoin;
    }

    public void setContentNum(int contentNum) {
        this.contentNum = contentNum;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHasDiscussionsVisibility(boolean hasDiscussionsVisibility) {
        this.hasDiscussionsVisibility = hasDiscussionsVisibility;
    }

    public void setDiscussionsNum(int discussionsNum) {
        this.discussionsNum = discussionsNum;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setRequestedJoin(boolean requestedJoin) {
        this.requestedJoin = requestedJoin;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public void setMembersNum(int membersNum) {
        this.membersNum = membersNum;
    }

    public void setOwner(LibraryItem owner) {
        this.owner = owner;
    }

    public void setPollsNum(int pollsNum) {
        this.pollsNum = pollsNum;
    }

    public void setPostShouldBeApproved(boolean postShouldBeApproved) {
        this.postShouldBeApproved = postShouldBeApproved;
    }

    public void setPostsNum(int postsNum) {
        this.postsNum = postsNum;
    }

    public void setPostsPendingApproval(int postsPendingApproval) {
        this.postsPendingApproval = postsPendingApproval;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public void setScheduledPosts(int scheduledPosts) {
        this.scheduledPosts = scheduledPosts;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAdminsNum() {
        return adminsNum;
    }

    public int getContentNum() {
        return contentNum;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasDiscussionsVisibility() {
        return hasDiscussionsVisibility;
    }

    public int getDiscussionsNum() {
        return discussionsNum;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getMembersNum() {
        return membersNum;
    }

    public LibraryItem getOwner() {
        return owner;
    }

    public int getPollsNum() {
        return pollsNum;
    }

    public int getPostsNum() {
        return postsNum;
    }

    public int getPostsPendingApproval() {
        return postsPendingApproval;
    }

    public int getScheduledPosts() {
        return scheduledPosts;
    }

    /**
     * Categories from fromSearchJson or either constructor never set tags, so callers get ""
     * instead of null.
     */
    public String getTags() {
        return tags == null ? "" : tags;
    }

    public int getCoursesCount() {
        return coursesCount;
    }

    public int getLessonsCount() {
        return lessonsCount;
    }

    public int getDocumentsCount() {
        return documentsCount;
    }

    public int getQuizzesCount() {
        return quizzesCount;
    }

    public int getAssignmentsCount() {
        return assignmentsCount;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean canRequestJoin(){
        return canRequestJoin;
    }

    public boolean hasRequestedJoin(){
        return requestedJoin;
    }
    public boolean isMember() {
        return member;
    }

    public boolean postShouldBeApproved() {
        return postShouldBeApproved;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public Category() {
    }

    /**
     * Only groupId and owner are set. Strings stay null, counts 0 and flags false until set.
     */
    public Category(int groupId, String fullname) {
        this.groupId = groupId;
        owner = new LibraryItem(fullname);
    }
}
