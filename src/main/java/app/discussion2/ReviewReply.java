/*
 * Holds the text, image and author name of a reply to a review, read from an already parsed JSON
 * object.
 */
package app.discussion2;

import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ReviewReply implements Serializable {

    private String text, image, userName;

    /**
     * Missing keys give empty strings; a null json makes optString throw, which is logged and
     * turns into a null result.
     */
    public static ReviewReply fromJson(JSONObject json){

        try {

            ReviewReply reviewReply = new ReviewReply();
            // Text passes through ApiJsonParser.stripBackslashes, as in Review.
            reviewReply.setText(ApiJsonParser.stripBackslashes(json.optString("text")));
            reviewReply.setImage(json.optString("image"));
            reviewReply.setUserName(json.optString("userName"));

            return reviewReply;

        } catch (Exception e) {
           AppUtils.logException(e);
        }

        return null;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getUserName() {
        return userName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
