/*
 * Decodes a permissions envelope into a list item holding six capability flags. Status and message
 * go to position and label. Each flag is read from the data object and defaults to false, so a
 * missing key or a missing data object denies that capability.
 */
package app.courses;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class PermissionsResponse extends core.schoox.utils.ListItem {

    /**
     * The six flags below all start false and change only when data carries the matching key with
     * a true value.
     */
    private boolean canAssign;
    private boolean canUnassign;
    private boolean canSendAnnouncement;
    private boolean canShowDashboard;
    private boolean canShowPendingEnrollments;
    private boolean canInviteToEnroll;

    /**
     * Returns null for a null object or when reading throws. Otherwise it returns a response even
     * if data is absent.
     */
    public static PermissionsResponse parse(JSONObject o) {
        if (o == null)
            return null;
        PermissionsResponse permissionsResponse= new PermissionsResponse();
        permissionsResponse.setSelected(false);
        try {
            // Status defaults to 0 when absent, for example in a body that has only a message.
            permissionsResponse.setPosition(o.optInt("status", 0));
            permissionsResponse.setLabel(o.optString("message", ""));
            if (o.has("data")) {
                // A data value that is not an object makes getJSONObject throw, and the whole
                // response becomes null rather than all-false.
                JSONObject data = o.getJSONObject("data");
                permissionsResponse.setCanAssign(data.optBoolean("canAssign", false));
                permissionsResponse.setCanUnassign(data.optBoolean("canUnassign", false));
                permissionsResponse.setCanSendAnnouncement(data.optBoolean("canSendAnnouncement", false));
                permissionsResponse.setCanShowDashboard(data.optBoolean("canShowDashboard", false));
                permissionsResponse.setCanShowPendingEnrollments(data.optBoolean("canShowPendingEnrollments", false));
                permissionsResponse.setCanInviteToEnroll(data.optBoolean("canInviteToEnroll", false));
            }
            return permissionsResponse;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public boolean isCanAssign() {
        return canAssign;
    }

    public boolean isCanSendAnnouncement() {
        return canSendAnnouncement;
    }

    public boolean isCanShowDashboard() {
        return canShowDashboard;
    }

    public boolean isCanInviteToEnroll() {
        return canInviteToEnroll;
    }

    public boolean isCanShowPendingEnrollments() {
        return canShowPendingEnrollments;
    }

    public boolean isCanUnassign() {
        return canUnassign;
    }

    public void setCanAssign(boolean canAssign) {
        this.canAssign = canAssign;
    }

    public void setCanSendAnnouncement(boolean canSendAnnouncement) {
        this.canSendAnnouncement = canSendAnnouncement;
    }

    public void setCanShowDashboard(boolean canShowDashboard) {
        this.canShowDashboard = canShowDashboard;
    }

    public void setCanInviteToEnroll(boolean canInviteToEnroll) {
        this.canInviteToEnroll = canInviteToEnroll;
    }

    public void setCanShowPendingEnrollments(boolean canShowPendingEnrollments) {
        this.canShowPendingEnrollments = canShowPendingEnrollments;
    }

    public void setCanUnassign(boolean canUnassign) {
        this.canUnassign = canUnassign;
    }
}
