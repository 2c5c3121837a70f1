/*
 * Wraps a raw list of S_Mention objects parsed from a JSON object's "data" array; fromJson always
 * returns a MentionList, never null.
 */
package app.wall;

import core.schoox.utils.AppUtils;
import core.schoox.wall.S_Mention;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MentionList {

    private ArrayList mentions = new ArrayList();

    public static MentionList fromJson(JSONObject json) {
        
        MentionList list = new MentionList();
        try {
        	// Items collect in a local list that is stored only after the whole array parses, so
        	// any error leaves the list empty instead of partly filled.
        	ArrayList arr = new ArrayList();	
            JSONArray data = json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                arr.add(S_Mention.fromJson(data.getJSONObject(i)));
            }
            list.setMentions(arr);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return list;
    }
    
    public void setMentions(ArrayList mentions) {
        this.mentions = mentions;
    }

    public ArrayList getMentions() {
        return mentions;
    }

}
