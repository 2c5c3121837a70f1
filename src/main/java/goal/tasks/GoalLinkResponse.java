/*
 * Parses a JSON reply string into a status, a LinkAttachment and a message.
 */
package goal.tasks;

import java.io.Serializable;

import app.model2.LinkAttachment;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class GoalLinkResponse implements Serializable {

    private int status;
    private LinkAttachment link;
    private String message;

    /**
     * The link must sit at data.link; if either object is missing, or LinkAttachment.fromJson
     * throws, the error is logged and null is returned. status defaults to 1 and message to an
     * empty string.
     */
    public static GoalLinkResponse fromJson(String json){
        GoalLinkResponse response = new GoalLinkResponse();
        try {
            JSONObject object = new JSONObject(json);
            response.setStatus(object.optInt("status", 1));
            LinkAttachment link = LinkAttachment.fromJson(object.getJSONObject("data").getJSONObject("link"));
            response.setLink(link);
            response.setMessage(object.optString("message", ""));
            return response;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public LinkAttachment getLink() {
        return link;
    }

    public int getStatus() {
        return status;
    }

    public void setLink(LinkAttachment link) {
        this.link = link;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
