/*
 * Reads a support ticket record from a JSON object into numeric and text fields. Each key is
 * optional: a missing number becomes 0 and a missing text becomes an empty string. A null object
 * or any exception during the reads yields null. The class has setters only, which fromJson uses
 * to fill it.
 */
package melnovik;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SupportTicket implements Serializable {
    private int id;
    private long userId;
    private long academyId;
    private String name;
    private String subject;
    private String email;
    private String comment;
    private String filename;
    private int ticketId;
    private String origin;

    public static SupportTicket fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        SupportTicket supportTicket = new SupportTicket();

        try {
            // optInt truncates a fractional number such as 3.9 to 3 and returns 0 for a value that
            // is not numeric.
            supportTicket.setId(jsonObject.optInt("id", 0));
            // userId and academyId use optLong, so values above the int range are kept; id and
            // ticketId go through optInt and must fit in an int.
            supportTicket.setUserId(jsonObject.optLong("userId",0));
            supportTicket.setAcademyId(jsonObject.optLong("academyId",0));
            supportTicket.setName(jsonObject.optString("name", ""));
            supportTicket.setSubject(jsonObject.optString("subject", ""));
            supportTicket.setEmail(jsonObject.optString("email", ""));
            supportTicket.setComment(jsonObject.optString("comment", ""));
            supportTicket.setFilename(jsonObject.optString("filename", ""));
            // ticketId is read separately from id; both default to 0 when missing.
            supportTicket.setTicketId(jsonObject.optInt("ticketId", 0));
            supportTicket.setOrigin(jsonObject.optString("origin", ""));
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return null;
        }

        return supportTicket;
    }

    public void setAcademyId(long academyId) {
        this.academyId = academyId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
