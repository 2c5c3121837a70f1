/*
 * Represents one user's pending enrollment request, built from a JSON object. Each field falls
 * back to 0, an empty string or false when its key is absent. listFromJson turns a JSON array
 * string into a list by calling fromJson on each element, and EnrollmentList uses it to fill its
 * members.
 */
package enrollment;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnrollmentRequest implements Serializable {

    private long id;
    private long userId;
    private String eventTitle;
    private String firstname;
    private String lastname;
    private String thumb;
    private boolean isCourse;
    private boolean isCurriculum;
    private String sourceId;
    private boolean showApprove;
    private String approveError;


    /**
     * Returns null for null input; otherwise every field is filled through opt lookups with
     * defaults.
     */
    public static EnrollmentRequest fromJson(JSONObject jsonObject){

        if(jsonObject==null)
            return null;

        EnrollmentRequest request=new EnrollmentRequest();

        try {
            // id and userId are separate values; only userId has a getter here.
            request.setId(jsonObject.optLong("id",0));
            request.setUserId(jsonObject.optLong("userId",0));
            request.setEventTitle(jsonObject.optString("eventTitle",""));
            request.setFirstname(jsonObject.optString("firstname",""));
            request.setLastname(jsonObject.optString("lastname",""));
            request.setThumb(jsonObject.optString("thumb",""));
            request.setSourceId(jsonObject.optString("sourceId",""));
            request.setApproveError(jsonObject.optString("approveError",""));
            request.setCourse(jsonObject.optBoolean("isCourse",false));
            request.setCurriculum(jsonObject.optBoolean("isCurriculum",false));
            request.setShowApprove(jsonObject.optBoolean("showApprove",false));

            return request;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

    }


    /**
     * Returns a raw list of EnrollmentRequest, never null. Input for which AppUtils.nullIfEmpty
     * returns null gives an empty list.
     */
    public static ArrayList listFromJson(String jsonArrayString) {

        if(AppUtils.nullIfEmpty(jsonArrayString)==null)
            return new ArrayList();

        ArrayList list=new ArrayList();

        try {
            JSONArray jsonArray=new JSONArray(jsonArrayString);
            // Any failure discards the whole list. For example, if the third element is not an
            // object, getJSONObject throws, and the two requests already parsed are dropped along
            // with it.
            for (int i=0;i<jsonArray.length();i++)
                list.add(EnrollmentRequest.fromJson(jsonArray.getJSONObject(i)));

            return list;
        } catch (Exception e) {
            AppUtils.logException(e);
            return new ArrayList();
        }
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean isShowApprove() {
        return showApprove;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public void setCourse(boolean isCourse) {
        this.isCourse = isCourse;
    }

    public void setCurriculum(boolean isCurriculum) {
        this.isCurriculum = isCurriculum;
    }

    public long getUserId() {
        return userId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setShowApprove(boolean showApprove) {
        this.showApprove = showApprove;
    }

    public void setApproveError(String approveError) {
        this.approveError = approveError;
    }
}
