/*
 * Parses a server JSON response into the filter screen's state: the current selection, the list of
 * filter groups and a few flags. parse expects values and settings directly under "data", while
 * parseForSelection reads values from under "filters" and then rebuilds the selection map against
 * the groups actually offered. Both return null instead of throwing when a required object or
 * array is missing or anything else fails.
 */
package app.filter;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import app.model2.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterState implements Serializable {
    private String type;
    private boolean createGoal;
    private FilterSelection values;
    /**
     * Raw list; both parsers fill it with FilterGroup objects, and mergeSelections relies on that
     * element type.
     */
    private ArrayList items;
    private boolean organizational;
    private User selectedUser;
    private String message;

    public FilterState() {
    }

    /**
     * The response text is parsed twice, once for "message" and once for "data"; getJSONObject and
     * getJSONArray throw on a missing key, which the catch turns into a null result.
     */
    public static FilterState parse(String json) {
        FilterState item = new FilterState();

        try {

            item.setMessage(new JSONObject(json).optString("message", ""));
            JSONObject object = new JSONObject(json).getJSONObject("data");
            item.setType(object.optString("type", ""));

            // "settings", "values", "filters" and "filters.list" are all required here; only
            // "selectedUser" is optional.
            JSONObject settings = object.getJSONObject("settings");
            item.setCreateGoal(settings.optBoolean("createGoal", false));

            JSONObject values = object.getJSONObject("values");
            item.setValues(FilterSelection.fromJson(values));

            JSONObject filters = object.getJSONObject("filters");

            JSONArray array = filters.getJSONArray("list");

            ArrayList<FilterGroup> filterGroups = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                filterGroups.add(FilterGroup.fromJson(array.getJSONObject(i)));
            }

            item.setItems(filterGroups);

            item.setOrganizational(filters.optBoolean("organizational", false));

            // optJSONObject gives null when the key is absent, and that null is passed on to
            // User.fromJson.
            JSONObject userObject = filters.optJSONObject("selectedUser");

            item.setSelectedUser(User.fromJson(userObject));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return item;
    }

    /**
     * Unlike parse, the selection lives under "filters" and is optional: a missing "values" makes
     * fromJson return null, which the check before merging allows for.
     */
    public static FilterState parseForSelection(String json) {
        FilterState item = new FilterState();

        try {
            item.setMessage(new JSONObject(json).optString("message", ""));
            JSONObject object = new JSONObject(json).getJSONObject("data");

            item.setType(object.optString("type", ""));

            JSONObject filters = object.getJSONObject("filters");

            item.setValues(FilterSelection.fromJson(filters.optJSONObject("values")));

            JSONArray array = filters.getJSONArray("list");

            ArrayList<FilterGroup> filterGroups = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                filterGroups.add(FilterGroup.fromJson(array.getJSONObject(i)));
            }

            item.setItems(filterGroups);

            // The merge replaces the parsed values map so that each group's key holds an id that
            // group still offers.
            if (item.getValues() != null)
                item.getValues().setValues(FilterState.mergeSelections(item.getItems(), item.getValues().getValues()));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return item;
    }


    // Keeps each group's selected value while it is still offered, otherwise falls back to the group's first option.
    private static HashMap mergeSelections(ArrayList<FilterGroup> items, HashMap<String, String> values) {

        // On no groups, an empty list or a null map the input map is returned as is, with no
        // defaults filled in.
        if (items == null || items.isEmpty() || values == null) {
            return values;
        }

        HashMap<String, String> map = new HashMap<>();

        for (FilterGroup filterGroup : items) {
            // The "sort" group is skipped here; the sort keys are copied back unchanged after the
            // loop.
            if ("sort".equalsIgnoreCase(filterGroup.getId())) continue;

            // Only keys that match a group id survive; any other key in the input map is dropped,
            // apart from the sort keys and sub_type_id.
            if (values.containsKey(filterGroup.getId())) {

                boolean found = false;

                for (FilterOption option : filterGroup.getOptions()) {
                    // Ids are matched case-insensitively, but the stored id keeps the input's
                    // spelling.
                    if (option.getId().equalsIgnoreCase(values.get(filterGroup.getId()))) {
                        map.put(filterGroup.getId(), values.get(filterGroup.getId()));

                        // sub_type_id is kept only when the chosen option has a sub-type equal to
                        // the one in the input map; otherwise it is absent from the result.
                        if (AppUtils.emptyToNull(option.getSubTypeId()) != null) {

                            if (option.getSubTypeId().equalsIgnoreCase(values.get("sub_type_id"))) {
                                map.put("sub_type_id", values.get("sub_type_id"));
                            }
                        }

                        found = true;
                    }
                }

                // Example: values {"status":"9"} against a status group offering ids "1" and "2"
                // finds no match, so status becomes "1", the first option.
                if (!found) {
                    // get(0) throws when a group has no options; in parseForSelection that
                    // exception is caught and the whole parse returns null.
                    map.put(filterGroup.getId(), filterGroup.getOptions().get(0).getId());
                    if (AppUtils.emptyToNull(filterGroup.getOptions().get(0).getSubTypeId()) != null) {

                        if (filterGroup.getOptions().get(0).getSubTypeId().equalsIgnoreCase(values.get("sub_type_id"))) {
                            map.put("sub_type_id", filterGroup.getOptions().get(0).getSubTypeId());
                        }
                    }
                }

            } else {
                // A group missing from the input map also gets its first option, so after merging
                // every non-sort group has a key.
                map.put(filterGroup.getId(), filterGroup.getOptions().get(0).getId());

                if (AppUtils.emptyToNull(filterGroup.getOptions().get(0).getSubTypeId()) != null) {

                    if (filterGroup.getOptions().get(0).getSubTypeId().equalsIgnoreCase(values.get("sub_type_id"))) {
                        map.put("sub_type_id", filterGroup.getOptions().get(0).getSubTypeId());
                    }
                }

            }
        }

        // Copied even when absent, so the result can hold these two keys with null values.
        map.put("sortBy", values.get("sortBy"));
        map.put("sort", values.get("sort"));

        return map;
    }

    public ArrayList getItems() {
        return items;
    }

    public FilterSelection getValues() {
        return values;
    }

    public boolean isOrganizational() {
        return organizational;
    }

    public void setCreateGoal(boolean createGoal) {
        this.createGoal = createGoal;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrganizational(boolean organizational) {
        this.organizational = organizational;
    }

    public void setSelectedUser(User selectedUser) {
        this.selectedUser = selectedUser;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValues(FilterSelection values) {
        this.values = values;
    }
}
