/*
 * Parses a JSON string into a serializable holder of filter dropdowns. Units, types, above units
 * and jobs are held as FilterOption lists, alongside visible, sUnit, isManager and newUnitId
 * values. parse reads the top-level "visible" flag and an optional "dropdowns" object and fills
 * each list through parseOptions. Getters exist only for the four lists.
 */
package ui;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterData implements Serializable {

    private boolean visible, sUnit, isManager;
    private ArrayList units, types, aboveUnits, jobs;
    private long newUnitId;


    /**
     * Returns null if anything throws, such as invalid JSON or a missing dropdown array. With no
     * "dropdowns" object, the lists stay null and the other fields keep their defaults.
     */
    public static FilterData parse(String json) {
        FilterData filterData = new FilterData();
        try {
            filterData.setVisible(new JSONObject(json).optBoolean("visible", false));

            JSONObject dropdowns = new JSONObject(json).optJSONObject("dropdowns");
            if (dropdowns != null) {
                // getJSONArray throws if any of the four arrays is absent, which makes the whole
                // parse return null.
                filterData.setUnits(parseOptions(dropdowns.getJSONArray("unit")));
                filterData.setTypes(parseOptions(dropdowns.getJSONArray("type")));
                filterData.setAboveUnits(parseOptions(dropdowns.getJSONArray("aboveUnit")));
                filterData.setJobs(parseOptions(dropdowns.getJSONArray("job")));
                filterData.setSUnit(dropdowns.optBoolean("sUnit", false));
                filterData.setManager(dropdowns.optBoolean("isManager", false));
                filterData.setNewUnitId(dropdowns.optLong("newUnitId", 0L));

            }
            return filterData;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }


    /**
     * Stops at the first entry that fails and keeps the options read so far. For example, if entry
     * 2 of 5 is not an object, the result holds 2 options.
     */
    private static ArrayList parseOptions(JSONArray array) {
        ArrayList options = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                options.add(FilterOption.fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return options;
    }


    public ArrayList getAboveUnits() {
        return aboveUnits;
    }

    public ArrayList getJobs() {
        return jobs;
    }

    public ArrayList getTypes() {
        return types;
    }

    public ArrayList getUnits() {
        return units;
    }

    public void setAboveUnits(ArrayList aboveUnits) {
        this.aboveUnits = aboveUnits;
    }

    public void setJobs(ArrayList jobs) {
        this.jobs = jobs;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public void setNewUnitId(long newUnitId) {
        this.newUnitId = newUnitId;
    }

    public void setTypes(ArrayList types) {
        this.types = types;
    }

    public void setUnits(ArrayList units) {
        this.units = units;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSUnit(boolean sUnit) {
        this.sUnit = sUnit;
    }
}
