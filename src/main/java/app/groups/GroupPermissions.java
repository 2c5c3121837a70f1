/*
 * Holds the boolean permission flags of a group, read from a JSON object by the static parse.
 * parse sets each flag from the key of the same name, so the class is a flat one-to-one mapping
 * with no derived values. Missing keys default to false for every flag except canPostWall, which
 * defaults to true.
 */
package app.groups;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupPermissions implements Serializable {

    /**
     * All flags start false until parse runs, canPostWall included, so a directly constructed
     * instance reports false where a parsed one without the key reports true.
     */
    private boolean hasWall;
    private boolean isTrainer;
    private boolean hasDiscussions;
    private boolean hasContent;
    private boolean hasGroupMembers;
    private boolean hasPolls;
    private boolean hasPendingRequests;
    private boolean hasLeave;
    private boolean hasDelete;
    private boolean hasSendInvitations;
    private boolean hasEditGroup;
    private boolean hasEditImage;
    private boolean hasEditCover;
    private boolean hasAddMembers;
    private boolean canPostWall;
    private boolean canCreateDiscussion;


    /**
     * A null object gives null, so callers must check before reading flags; a number under a key
     * also falls back to that key's default.
     */
    public static GroupPermissions parse(JSONObject jsonObject) {
        if (jsonObject == null){
            return null;
        }
        GroupPermissions permissions = new GroupPermissions();
        permissions.setHasWall(jsonObject.optBoolean("hasWall", false));
        // Key isTrainer maps to setTrainer; the field keeps the is prefix, so the getter is
        // isTrainer() rather than isIsTrainer().
        permissions.setTrainer(jsonObject.optBoolean("isTrainer", false));
        permissions.setHasDiscussions(jsonObject.optBoolean("hasDiscussions", false));
        permissions.setHasContent(jsonObject.optBoolean("hasContent", false));
        permissions.setHasGroupMembers(jsonObject.optBoolean("hasGroupMembers", false));
        permissions.setHasPolls(jsonObject.optBoolean("hasPolls", false));
        // optBoolean also accepts the strings true and false in any case; any other string falls
        // back to the default.
        permissions.setHasPendingRequests(jsonObject.optBoolean("hasPendingRequests", false));
        permissions.setHasLeave(jsonObject.optBoolean("hasLeave", false));
        permissions.setHasDelete(jsonObject.optBoolean("hasDelete", false));
        permissions.setHasSendInvitations(jsonObject.optBoolean("hasSendInvitations", false));
        permissions.setHasEditGroup(jsonObject.optBoolean("hasEditGroup", false));
        permissions.setHasEditImage(jsonObject.optBoolean("hasEditImage", false));
        permissions.setHasEditCover(jsonObject.optBoolean("hasEditCover", false));
        permissions.setHasAddMembers(jsonObject.optBoolean("hasAddMembers", false));
        // canPostWall alone defaults to true: a response without this key yields true, and only an
        // explicit false turns it off.
        permissions.setCanPostWall(jsonObject.optBoolean("canPostWall", true));
        permissions.setCanCreateDiscussion(jsonObject.optBoolean("canCreateDiscussion", false));
        return permissions;
    }

    public boolean isCanPostWall() {
        return canPostWall;
    }

    public boolean isCanCreateDiscussion() {
        return canCreateDiscussion;
    }

    public boolean isHasAddMembers() {
        return hasAddMembers;
    }

    public boolean isHasContent() {
        return hasContent;
    }

    public boolean isHasDelete() {
        return hasDelete;
    }

    public boolean isHasDiscussions() {
        return hasDiscussions;
    }

    public boolean isHasEditGroup() {
        return hasEditGroup;
    }

    public boolean isHasEditImage() {
        return hasEditImage;
    }

    public boolean isHasLeave() {
        return hasLeave;
    }

    public boolean isHasPendingRequests() {
        return hasPendingRequests;
    }

    public boolean isHasPolls() {
        return hasPolls;
    }

    public boolean isHasSendInvitations() {
        return hasSendInvitations;
    }

    public boolean isHasWall() {
        return hasWall;
    }

    public boolean isTrainer() {
        return isTrainer;
    }

    /**
     * Setters only store the value; JSON keys are mapped in parse, so a new flag needs a field, a
     * setter call there and a getter.
     */
    public void setCanCreateDiscussion(boolean canCreateDiscussion) {
        this.canCreateDiscussion = canCreateDiscussion;
    }

    public void setCanPostWall(boolean canPostWall) {
        this.canPostWall = canPostWall;
    }

    public void setHasAddMembers(boolean hasAddMembers) {
        this.hasAddMembers = hasAddMembers;
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    public void setHasDelete(boolean hasDelete) {
        this.hasDelete = hasDelete;
    }

    public void setHasDiscussions(boolean hasDiscussions) {
        this.hasDiscussions = hasDiscussions;
    }

    public void setHasEditCover(boolean hasEditCover) {
        this.hasEditCover = hasEditCover;
    }

    public void setHasEditGroup(boolean hasEditGroup) {
        this.hasEditGroup = hasEditGroup;
    }

    public void setHasEditImage(boolean hasEditImage) {
        this.hasEditImage = hasEditImage;
    }

    public void setHasGroupMembers(boolean hasGroupMembers) {
        this.hasGroupMembers = hasGroupMembers;
    }

    public void setHasLeave(boolean hasLeave) {
        this.hasLeave = hasLeave;
    }

    public void setHasPendingRequests(boolean hasPendingRequests) {
        this.hasPendingRequests = hasPendingRequests;
    }

    public void setHasPolls(boolean hasPolls) {
        this.hasPolls = hasPolls;
    }

    public void setHasSendInvitations(boolean hasSendInvitations) {
        this.hasSendInvitations = hasSendInvitations;
    }

    public void setHasWall(boolean hasWall) {
        this.hasWall = hasWall;
    }

    public void setTrainer(boolean trainer) {
        isTrainer = trainer;
    }
}
