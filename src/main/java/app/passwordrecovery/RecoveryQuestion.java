/*
 * A Serializable question with an int id and a title, built from one JSON object.
 */
package app.passwordrecovery;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class RecoveryQuestion implements Serializable {

    private int id;
    private String title;

    public static RecoveryQuestion fromJson(JSONObject jData){
        RecoveryQuestion question = new RecoveryQuestion();
        try{
            // optInt and optString fall back to defaults (0 for the id) when a key is missing or
            // of the wrong type, so a malformed entry still becomes a question instead of failing
            // the list.
            question.setId(jData.optInt("id"));
            question.setTitle(jData.optString("title"));
            return question;
        }catch(Exception e){
            AppUtils.logException(e);
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
