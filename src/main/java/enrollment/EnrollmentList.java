/*
 * Holds one page of pending enrollment requests parsed from a JSON response, with its status,
 * message, members and the hasMore and showMessage flags. fromJson reads the top-level fields
 * first. When a data object exists, it hands the data object's members value to
 * EnrollmentRequest.listFromJson.
 */
package enrollment;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class EnrollmentList implements Serializable {

    private String status;
    private String message;
    private ArrayList members;
    private boolean hasMore;
    private boolean showMessage;

    /**
     * Returns null for null input or on any parse exception; without a "data" key, members stays
     * null and both flags stay false.
     */
    public static EnrollmentList fromJson(JSONObject jsonObject) {

        if(jsonObject==null)
            return null;

        EnrollmentList enrollmentList=new EnrollmentList();

        try {
            enrollmentList.setStatus(jsonObject.optString("status",""));
            enrollmentList.setMessage(jsonObject.optString("message",""));

            if(jsonObject.has("data")){
                JSONObject data=jsonObject.getJSONObject("data");
                // getString requires "members" to be present, so if it is missing the whole result
                // becomes null. Its value is read as text and parsed again as a JSON array.
                enrollmentList.setMembers(EnrollmentRequest.listFromJson(data.getString("members")));
                enrollmentList.setHasMore(data.optBoolean("hasMore",false));
                enrollmentList.setShowMessage(data.optBoolean("showMessage",false));

            }

            return enrollmentList;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public ArrayList getMembers() {
        return members;
    }

    public void setMembers(ArrayList members) {
        this.members = members;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
