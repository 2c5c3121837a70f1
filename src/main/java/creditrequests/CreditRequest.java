/*
 * Holds one credit request read from the server's JSON. fromJson copies each key into a field and
 * falls back to 0, false or an empty string when a key is missing; parseList applies it to every
 * element of an array. After parsing, only the comment and the accepted flag can change, through
 * their setters; every other field is read-only.
 */
package creditrequests;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One credit request a member sent for approval: the credit type, the amount, when it was earned,
 * the attached proof and the reviewer's comment; accepted once a manager approved it.
 */
public class CreditRequest implements Serializable {
    /**
     * 0 when the JSON has no "id" key.
     */
    private long requestId;
    private String type = "";
    /**
     * Kept as the server's text as is, while count is parsed as a number.
     */
    private String credits = "";
    private String earnedAt = "";
    private String attachmentPath = "";
    private String attachmentUrl = "";
    private String comment = "";
    /**
     * Starts false; only a true "accepted" key or setAccepted makes it true.
     */
    private boolean accepted;
    private int count;
    private String unit = "";
    private String employeeName = "";
    private String ownerName = "";
    private boolean closed;

    /**
     * Each key is read with an opt call, so a missing key gives the default instead of throwing.
     * The server keys "filename" and "fileUrl" fill attachmentPath and attachmentUrl.
     */
    public static CreditRequest fromJson(JSONObject json) {
        CreditRequest request = new CreditRequest();
        request.requestId = json.optLong("id", 0);
        request.type = json.optString("type", "");
        request.credits = json.optString("credits", "");
        request.earnedAt = json.optString("earnedAt", "");
        request.attachmentPath = json.optString("filename", "");
        request.attachmentUrl = json.optString("fileUrl", "");
        request.comment = json.optString("comment", "");
        request.accepted = json.optBoolean("accepted", false);
        request.count = json.optInt("count", 0);
        request.unit = json.optString("unit", "");
        request.employeeName = json.optString("employeeName", "");
        request.ownerName = json.optString("ownerName", "");
        request.closed = json.optBoolean("closed", false);
        return request;
    }

    /**
     * A null array yields an empty list. Otherwise the list has one entry per array element, in
     * array order.
     */
    public static List<CreditRequest> parseList(JSONArray array) {
        List<CreditRequest> requests = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            requests.add(fromJson(array.optJSONObject(i)));
        }
        return requests;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getType() {
        return type;
    }

    public String getCredits() {
        return credits;
    }

    public String getEarnedAt() {
        return earnedAt;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    /** The credits asked for, in the request's unit. */
    public int getCount() {
        return count;
    }

    public String getUnit() {
        return unit;
    }

    /** The member the request is for. */
    public String getEmployeeName() {
        return employeeName;
    }

    /** Who sent the request. */
    public String getOwnerName() {
        return ownerName;
    }

    /** Answered already (accepted or declined). */
    public boolean isClosed() {
        return closed;
    }
}
