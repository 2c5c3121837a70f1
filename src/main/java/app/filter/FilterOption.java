/*
 * Holds one selectable choice inside a FilterGroup: id, label, sort order, optional sub-type id, a
 * bold flag, a type tag and a list position. fromJson reads each field from JSON with a default,
 * so missing keys leave strings empty and bold false. The type tag is overwritten by
 * FilterGroup.collectSelected with the owning group's id. The position is read by SortFilterDialog
 * to choose ASC or DESC.
 */
package app.filter;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class FilterOption implements Serializable {

    private boolean bold;
    private String id;
    private String name;
    /**
     * Starts as "" so options built in code have a sub-type that emptyToNull checks can test
     * without a null value.
     */
    private String subTypeId = "";
    /**
     * Compared with the state's "sort" value when a sorting option is matched.
     */
    private String order;
    private String type;
    /**
     * -1 means no position has been set. SortFilterDialog treats position 1 as ASC and any other
     * value as DESC.
     */
    public int position = -1;

    /**
     * The opt* getters do not throw for missing keys. If an exception does occur, null is
     * returned, and FilterGroup.fromJson adds that null to its option list unchanged.
     */
    public static FilterOption fromJson(JSONObject json) {
        FilterOption option = new FilterOption();
        try {
            option.setId(json.optString("id", ""));
            option.setName(json.optString("name", ""));
            option.setType(json.optString("type", ""));
            option.setOrder(json.optString("order", ""));
            option.setSubTypeId(json.optString("sub_type_id", ""));
            option.setBold(json.optBoolean("bold", false));
            return option;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public int getPosition() {
        return this.position;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getOrder() {
        return this.order;
    }

    public String getSubTypeId() {
        return this.subTypeId;
    }

    public String getType() {
        return this.type;
    }

    public boolean isBold() {
        return this.bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setSubTypeId(String subTypeId) {
        this.subTypeId = subTypeId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
