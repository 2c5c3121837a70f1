/*
 * Holds one session id and its item ids, read from JSON by fromJson; failures are logged, not
 * thrown, and the object is still returned.
 */
package app.data.local;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerSession implements Serializable {

    private long sessionId;
    private ArrayList<Long> itemIds;


    public static AnswerSession fromJson(JSONObject object){
        if (object == null) return null;
        AnswerSession session = new AnswerSession();
        try{
            // If "sessionId" is missing or not a number, this throws first, leaving sessionId at 0
            // and itemIds null.
            session.setSessionId(object.getLong("sessionId"));

            JSONArray array = object.getJSONArray("itemIds");
            ArrayList<Long> ids = new ArrayList<>();
            for (int i = 0 ; i < array.length() ; i ++){
                ids.add(array.getLong(i));
            }

            // The list is assigned only after every id parses, so one bad element leaves itemIds
            // null instead of partly filled.
            session.setItemIds(ids);

        }catch (Exception ex){
            AppUtils.logException(ex);
        }
        return session;
    }


    public ArrayList<Long> getItemIds() {
        return itemIds;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setItemIds(ArrayList<Long> itemIds) {
        this.itemIds = itemIds;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
