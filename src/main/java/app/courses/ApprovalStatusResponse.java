/*
 * Turns a status envelope into a list item. The numeric status is stored as the item's position
 * and the message as its label. Success means the status equals 200, and an optional data object
 * supplies the pending-approval flag.
 */
package app.courses;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class ApprovalStatusResponse extends core.schoox.utils.ListItem{

    private boolean successful;
    private boolean pendingApproval;

    /**
     * There is no null check. With a null object the first optInt throws inside the try, the error
     * is logged, and a response with status 0 and successful false is still returned, so this
     * method never returns null.
     */
    public static ApprovalStatusResponse parse(JSONObject o) {
        ApprovalStatusResponse response= new ApprovalStatusResponse();
        response.setSelected(false);

        try {
            response.setPosition(o.optInt("status", 0));
            response.setLabel(o.optString("message", ""));
            response.setSuccessful(response.getPosition() == 200);
            if (o.has("data")) {
                JSONObject data = o.optJSONObject("data");
                if (data != null) {
                    response.setPendingApproval(data.optBoolean("isPendingApproval", false));
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return response;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean isPendingApproval() {
        return pendingApproval;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void setPendingApproval(boolean pendingApproval) {
        this.pendingApproval = pendingApproval;
    }
}
