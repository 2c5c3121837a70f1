/*
 * Turns a JSON response string into a SettingsResponse holding status, message and two permission
 * flags. parse returns null for a null string or unparseable JSON, otherwise an object with
 * defaults (0, null, false) for anything absent.
 */
package app.dashboard3;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsResponse implements Serializable {
    private boolean canMark;
    private boolean canMarkRequired;
    private int status;
    private String message;

    public static SettingsResponse parse(String response) {

        SettingsResponse result = new SettingsResponse();

        if (response == null)

            return null;


        try {
            JSONObject data = new JSONObject(response);


            if (data.has("status"))

                result.setStatus(data.optInt("status"));

            // optString is guarded by has, so a missing message stays null rather than becoming an
            // empty string.
            if (data.has("message") && data.optString("message") != null)
                result.setMessage(data.optString("message"));
            if (data.has("settingsNew") && data.optJSONObject("settingsNew") != null) {
                JSONObject settingsNew = data.optJSONObject("settingsNew");
                // A flag is true only when its key holds a JSON object; a key set to a plain
                // boolean or number reads as absent, so {"canMark": true} gives false.
                if (settingsNew.optJSONObject("canMark") != null) {
                    result.setCanMark(true);
                } else {
                    result.setCanMark(false);
                }
                if (settingsNew.optJSONObject("canMarkRequired") != null) {
                    result.setCanMarkRequired(true);
                } else {
                    result.setCanMarkRequired(false);
                }


            }

        } catch (JSONException e) {
            // The parse error is printed and swallowed; callers only see null.
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public int getStatus() {
        return status;
    }

    public boolean isCanMark() {
        return canMark;
    }


    public boolean isCanMarkRequired() {
        return canMarkRequired;
    }

    public void setCanMark(boolean canMark) {
        this.canMark = canMark;
    }

    public void setCanMarkRequired(boolean canMarkRequired) {
        this.canMarkRequired = canMarkRequired;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
