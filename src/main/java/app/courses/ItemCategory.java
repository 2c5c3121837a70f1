/*
 * Models a category entry. parse reads name and description at the top level, and id, order and
 * type name from a nested type object. parseList maps a JSON array string through parse, all or
 * nothing. Failures are logged through AppUtils.
 */
package app.courses;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemCategory implements Serializable {
    private String name;
    private String description;
    private long id;
    private String typeName;
    private int order;

    public ItemCategory() {

    }


    /**
     * Returns null for a null object or when any read throws, for example a type key holding a
     * string.
     */
    public static ItemCategory parse(JSONObject o) {
        if (o == null)
            return null;
        ItemCategory m = new ItemCategory();
        try {
            m.setName(o.optString("name", ""));
            m.setDescription(o.optString("description", ""));

            // Without a type key, id and order stay 0 and typeName stays null, because the setters
            // are skipped.
            if (o.has("type")) {
                JSONObject type = (o.getJSONObject("type"));
                m.setId(type.optLong("id", 0));
                m.setOrder(type.optInt("order", 0));
                m.setTypeName(type.optString("name", ""));
            }


            return m;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }



    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * An empty or null string gives an empty list. One element that is not an object makes the
     * whole result an empty list, dropping entries already parsed.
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

    public void setId(long id) {
        this.id = id;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setOrder(int order) {
        this.order = order;
    }


}
