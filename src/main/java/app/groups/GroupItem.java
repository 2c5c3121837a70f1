/*
 * Builds group list items from JSON: parse maps one object onto id, title, image URL, details, a
 * select text and an opacity flag, and parseList applies it to each array element in order. id,
 * title, urlImage and details are required, while select and opacity fall back to an empty string
 * and false.
 */
package app.groups;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupItem implements Serializable {



    private int id;
    private boolean opacity;
    private String title;
    private String details;
    private String urlImage;
    private String select;


    public GroupItem(){

    }

    public static GroupItem parse(JSONObject jobj) throws JSONException {
        GroupItem item = new GroupItem();

        // getInt and getString throw JSONException when the key is absent.
        item.setId(jobj.getInt("id"));
        item.setTitle(jobj.getString("title"));
        item.setUrlImage(jobj.getString("urlImage"));
        item.setDetails(jobj.getString("details"));
        item.setSelect(jobj.optString("select",""));
        item.setOpacity(jobj.optBoolean("opacity",false));

        return item;

    }

        /**
         * Any element missing a required key, or not an object, throws JSONException, and no
         * partial list is returned.
         */
        public static ArrayList parseList(JSONArray jArray) throws JSONException {
        ArrayList<GroupItem> list = new ArrayList<GroupItem>();

        for (int i=0;i<jArray.length(); i++){
            list.add(parse(jArray.getJSONObject(i)));
        }
        return list;

    }

    public String getDetails() {
        return details;
    }

    public int getId() {
        return id;
    }

    public boolean isOpacity() {
        return opacity;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOpacity(boolean opacity) {
        this.opacity = opacity;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }
}
