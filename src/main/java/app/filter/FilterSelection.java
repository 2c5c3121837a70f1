/*
 * Holds one set of filter and sort choices read from a JSON object, and turns four organisational
 * dimensions (style type, above unit, unit, job) into display chips and an icon state. Each
 * dimension pairs an id string, where "0" means nothing is chosen, with a label string used only
 * for display, and bindFilterView and fillDefaults both test the id against "0". fromJson fills
 * the typed fields and also keeps every top-level key as a string in the values map, which copy
 * duplicates so a copy can be edited on its own. fillDefaults reads the session's default
 * selection, so the application session must be ready before it is called.
 */
package app.filter;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources2.ColorRes;

public class FilterSelection implements Serializable {
    private String key;
    private String type;
    private String sort;
    private String sortBy = "";
    private String category = "";
    /**
     * Starts at 0 here, but fromJson stores -1 when the JSON has no "filter" key.
     */
    private int filter = 0;
    /**
     * "0" (compared case-insensitively) marks this dimension as unset; the same holds for
     * aboveUnit, unit and job below.
     */
    private String styleType = "0";
    private String aboveUnit = "0";
    private String unit = "0";
    private String job = "0";
    private String language = "";
    private String city = "";
    private String subType = "";
    private String status = "";
    private String displayName = "";
    private String selectedLabel = "";
    /**
     * Flat string view of every top-level key of the source JSON, including keys that also went
     * into the typed fields.
     */
    private HashMap<String, String> values = new HashMap<>();
    /**
     * Display labels for the four dimensions; fromJson never sets them, so they stay empty until
     * set directly, copied or filled by fillDefaults.
     */
    private String typeLabel = "";
    private String aboveUnitLabel = "";
    private String unitLabel = "";
    private String jobLabel = "";

    /**
     * Flattens one JSON object into a String map: nested arrays and objects are first converted
     * recursively, then every value is stored as its toString form.
     */
    public static HashMap<String, String> toMap(JSONObject jsonobj) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = jsonobj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonobj.get(key);
            // A nested array becomes a List and a nested object a HashMap, so the stored text is
            // the Java collection form, e.g. {a=1} or [x, y], not JSON text.
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            // A JSON null is the JSONObject.NULL sentinel, whose toString gives "null", so it is
            // stored as that text rather than as a Java null.
            map.put(key, value.toString());
        }
        return map;
    }

    /**
     * Unlike toMap, elements keep their types; only nested arrays and objects are replaced by List
     * and HashMap, so the result is a raw mixed-type List.
     */
    public static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Returns null instead of throwing when anything fails, including a null json, so callers must
     * check the result.
     */
    public static FilterSelection fromJson(JSONObject json) {
        FilterSelection item = new FilterSelection();

        try {
            item.setKey(json.optString("key", ""));
            item.setType(json.optString("type", ""));
            item.setSort(json.optString("sort", ""));
            item.setSortBy(json.optString("sortBy", ""));
            item.setCategory(json.optString("category", ""));
            // -1 marks an absent filter, unlike the field's own starting value of 0.
            item.setFilter(json.optInt("filter", -1));
            // The four dimension ids come from keys with an "s" prefix; when absent they become ""
            // rather than "0", and an empty id still counts as set in the "0" checks.
            item.setStyleType(json.optString("sType", ""));
            item.setAboveUnit(json.optString("sAboveUnit", ""));
            item.setUnit(json.optString("sUnit", ""));
            item.setJob(json.optString("sJob", ""));
            item.setLanguage(json.optString("language", ""));
            item.setCity(json.optString("city", ""));
            item.setSubType(json.optString("subType", ""));
            item.setStatus(json.optString("status", ""));
            // Every top-level key is kept here as text, so values can carry keys that have no
            // typed field.
            item.setValues(FilterSelection.toMap(json));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return item;
    }

    public void setSelectedLabel(String selectedLabel) {
        this.selectedLabel = selectedLabel;
    }


    public void bindFilterView(ArrayList<FilterOption> options, ImageView imgFilterCheck) {

        // Adds a label for each selected filter and marks the icon as selected when any is set

        boolean check = false;

        // Needs both a non-"0" id and a non-empty label; an id without a label adds no chip and
        // does not light the icon.
        if (!styleType.equalsIgnoreCase("0") && AppUtils.emptyToNull(typeLabel) != null) {
            FilterOption option = new FilterOption();

            option.setName(String.format(AppUtils.translate("Type: %s"), typeLabel));

            options.add(option);

            check = true;
        }

        if (!aboveUnit.equalsIgnoreCase("0") && AppUtils.emptyToNull(aboveUnitLabel) != null) {
            FilterOption option = new FilterOption();

            option.setName(String.format(AppUtils.translate("Above Unit: %s"), aboveUnitLabel));

            options.add(option);

            check = true;
        }

        if (!unit.equalsIgnoreCase("0") && AppUtils.emptyToNull(unitLabel) != null) {
            FilterOption option = new FilterOption();

            option.setName(String.format(AppUtils.translate("Unit: %s"), unitLabel));

            options.add(option);

            check = true;
        }

        // Job is handled last so its else branch can decide the icon: with a job chip the code
        // falls through to the selected state, with no job chip and check still false it clears
        // the icon and returns, and with an earlier chip it also falls through.
        if (!job.equalsIgnoreCase("0") && AppUtils.emptyToNull(jobLabel) != null) {
            FilterOption option = new FilterOption();

            option.setName(String.format(AppUtils.translate("Job: %s"), jobLabel));

            options.add(option);
        } else if (!check) {
            imgFilterCheck.setSelected(false);
            // The unselected tint is a fixed colour resource, while the selected state below uses
            // the session's primary colour.
            imgFilterCheck.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(Application_Schoox.getInstance(), ColorRes.filterUnselected)));
            return;
        }

        // Reached whenever at least one chip was added, whether by job or by an earlier dimension.
        imgFilterCheck.setSelected(true);
        AppUtils.applyTint(imgFilterCheck, Application_Schoox.getInstance().getSession().getPrimaryColor());
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setJobLabel(String jobLabel) {
        this.jobLabel = jobLabel;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setValues(HashMap<String, String> values) {
        this.values = values;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSortBy(String sorBy) {
        this.sortBy = sorBy;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public void setUnitLabel(String unitLabel) {
        this.unitLabel = unitLabel;
    }


    public void setAboveUnit(String aboveUnit) {
        this.aboveUnit = aboveUnit;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Field-by-field copy; Strings are immutable, so sharing them is enough.
     */
    public FilterSelection copy() {
        FilterSelection item = new FilterSelection();
        item.setKey(key);
        item.setType(type);
        item.setSort(sort);
        item.setSortBy(sortBy);
        item.setCategory(category);
        item.setFilter(filter);
        item.setStyleType(styleType);
        item.setAboveUnit(aboveUnit);
        item.setUnit(unit);
        item.setJob(job);
        item.setLanguage(language);
        item.setCity(city);
        item.setSubType(subType);
        item.setStatus(status);
        // The map is rebuilt so that editing the copy's values leaves this instance's map
        // unchanged.
        item.setValues(new HashMap<>(values));
        item.setTypeLabel(typeLabel);
        item.setAboveUnitLabel(aboveUnitLabel);
        item.setUnitLabel(unitLabel);
        item.setJobLabel(jobLabel);
        item.setDisplayName(displayName);
        item.setSelectedLabel(selectedLabel);

        return item;
    }

    /**
     * Fills only dimensions whose id is still "0" from the session default, copying id and label
     * together so they stay paired; an empty id from fromJson is not replaced.
     */
    public void fillDefaults() {

        FilterSelection item = Application_Schoox.getInstance().getSession().getDefaultFilterSelection();

        // Example: with styleType "0" and unit "12", only the type id and label are taken from the
        // default, and unit keeps "12" and its label.
        if (styleType.equalsIgnoreCase("0")) {
            setStyleType(item.getStyleType());
            setTypeLabel(item.getTypeLabel());
        }

        if (aboveUnit.equalsIgnoreCase("0")) {
            setAboveUnit(item.getAboveUnit());
            setAboveUnitLabel(item.getAboveUnitLabel());
        }

        if (unit.equalsIgnoreCase("0")) {
            setUnit(item.getUnit());
            setUnitLabel(item.getUnitLabel());
        }

        if (job.equalsIgnoreCase("0")) {
            setJob(item.getJob());
            setJobLabel(item.getJobLabel());
        }
    }

    public String getAboveUnitLabel() {
        return aboveUnitLabel;
    }

    public String getCategory() {
        return category;
    }

    public String getSelectedLabel() {
        return selectedLabel;
    }

    public int getFilter() {
        return filter;
    }

    public String getJobLabel() {
        return jobLabel;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public HashMap<String, String> getValues() {
        return values;
    }

    public String getSort() {
        return sort;
    }

    public String getSortBy() {
        return sortBy;
    }

    public String getStatus() {
        return status;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public String getUnitLabel() {
        return unitLabel;
    }

    public String getAboveUnit() {
        return aboveUnit;
    }

    public String getJob() {
        return job;
    }

    public String getStyleType() {
        return styleType;
    }

    public String getUnit() {
        return unit;
    }

    public void setAboveUnitLabel(String aboveUnitLabel) {
        this.aboveUnitLabel = aboveUnitLabel;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
