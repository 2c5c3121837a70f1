/*
 * Parses the questions response into two lists of RecoveryQuestion, "pool" and "selected", both
 * read from the top-level "data" object.
 */
package app.passwordrecovery;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecoveryData {

    /**
     * Both lists start empty, so a directly constructed instance returns non-null lists; fromJson
     * replaces both lists.
     */
    private ArrayList pool = new ArrayList();
    private ArrayList selected = new ArrayList();

    public static RecoveryData fromJson(String jsonData){
        RecoveryData data = new RecoveryData();
        try{
            // A missing key, a wrong type or bad JSON anywhere aborts the whole parse and returns
            // null, so a caller gets either both lists or nothing. An empty array simply gives an
            // empty list.
            JSONObject jData = new JSONObject(jsonData).getJSONObject("data");
            ArrayList questions = new ArrayList();
            JSONArray poolArray = jData.getJSONArray("pool");
            for(int i=0;i<poolArray.length();i++)
                questions.add(RecoveryQuestion.fromJson(poolArray.getJSONObject(i)));
            data.setPool(questions);

            ArrayList selected = new ArrayList();
            JSONArray selectedArray = jData.getJSONArray("selected");
            for(int i=0;i<selectedArray.length();i++)
                selected.add(RecoveryQuestion.fromJson(selectedArray.getJSONObject(i)));
            data.setSelected(selected);
            return data;
        }catch(Exception e){
            AppUtils.logException(e);
            return null;
        }
    }

    public ArrayList getPool() {
        return pool;
    }

    public ArrayList getSelected() {
        return selected;
    }

    public void setPool(ArrayList pool) {
        this.pool = pool;
    }

    public void setSelected(ArrayList selected) {
        this.selected = selected;
    }
}
