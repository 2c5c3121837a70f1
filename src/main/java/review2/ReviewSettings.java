/*
 * Parses review settings from a JSON response body: a globalReview string and a readOnly flag,
 * both read from inside the "data" object.
 */
package review2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ReviewSettings implements Serializable {

    private String globalReview;
    private boolean readOnly;

    public static ReviewSettings parse(String responseBody){

        ReviewSettings reviewSettings = new ReviewSettings();

        try {
            // Invalid JSON or a missing "data" object throws, and parse then returns null.
            JSONObject object = (new JSONObject(responseBody)).getJSONObject("data");

            // A missing globalReview key gives an empty string.
            reviewSettings.setGlobalReview(object.optString("globalReview",""));

            JSONObject subobject =object.getJSONObject("settings");


            if(subobject!=null){
                // readOnly defaults to true when "settings" lacks the key, so an incomplete
                // response leaves reviews read-only.
                reviewSettings.setReadOnly(subobject.optBoolean("readOnly",true));
            }

            return reviewSettings;

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

    }

    public String getGlobalReview() {
        return globalReview;
    }

    public void setGlobalReview(String globalReview) {
        this.globalReview = globalReview;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
