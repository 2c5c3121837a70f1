/*
 * Builds announcement models from server JSON. parse copies four string fields from one object,
 * and any missing key becomes an empty string. parseList runs parse over each element of a JSON
 * array string. Both log exceptions through AppUtils instead of throwing them.
 */
package app.courses;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Announcement implements Serializable {

    private String title;
    private String text;
    private String textUTC;
    private String type;


    public Announcement() {

    }


    /**
     * A null object returns null. Any exception while copying fields is logged, and null is
     * returned instead of a partly filled announcement.
     */
    public static Announcement parse(JSONObject o) {
        if (o == null)
            return null;
        Announcement announcement = new Announcement();
        try {

            announcement.setTitle(o.optString("title", ""));
            announcement.setText(o.optString("text", ""));
            announcement.setTextUTC(o.optString("textUTC", ""));
            announcement.setType(o.optString("type", ""));

            return announcement;

        }catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }

    /**
     * A string that nullIfEmpty rejects yields an empty list. Parsing is all or nothing: if any
     * element is not an object, getJSONObject throws and a fresh empty list is returned. For
     * example, [{"title":"a"},5] gives an empty list, not one item.
     */
    public static ArrayList parseList(String json) {
        if (AppUtils.nullIfEmpty(json) == null)
            return new ArrayList();

        ArrayList list = new ArrayList();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
                list.add(parse(array.getJSONObject(i)));
        } catch (Exception e) {
            AppUtils.logException(e);
            return new ArrayList();
        }
        return list;
    }


    public String getText() {
        return text;
    }

    public String getTextUTC() {
        return textUTC;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextUTC(String textUTC) {
        this.textUTC = textUTC;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }



}
