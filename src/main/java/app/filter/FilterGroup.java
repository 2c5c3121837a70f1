/*
 * Models one section of the sort/filter dialog: an id, a display name, a type, two refresh flags
 * and its list of options. fromJson builds a group and each of its options through
 * FilterOption.fromJson. collectSelected matches a list of groups against a key/value selection
 * map. It returns the chosen options and stamps each one with its group id.
 */
package app.filter;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable so lists of groups can be stored in a Bundle by SortFilterDialog.
 */
public class FilterGroup implements Serializable {
    private String id;
    private String name;
    private String type;
    /**
     * refresh is read by SortFilterDialog: a change in a refresh section triggers a re-fetch or,
     * in announcement mode, a local group toggle.
     */
    private boolean refresh, refreshCategories;
    private ArrayList<FilterOption> options;

    /**
     * Missing scalar fields fall back to defaults. A missing or malformed "options" array throws,
     * and the exception is logged and null is returned, so callers must handle a null group.
     */
    public static FilterGroup fromJson(JSONObject json) {
        FilterGroup filter = new FilterGroup();
        try {
            filter.setId(json.optString("id", ""));
            filter.setType(json.optString("type", ""));
            filter.setRefresh(json.optBoolean("refresh", false));
            filter.setRefreshCategories(json.optBoolean("refreshCategories", false));
            filter.setName(json.optString("name", ""));
            ArrayList filterOptions = new ArrayList();
            JSONArray options = json.getJSONArray("options");
            for (int counter = 0; counter < options.length(); counter++) {
                filterOptions.add(FilterOption.fromJson(options.getJSONObject(counter)));
            }
            filter.setOptions(filterOptions);
            return filter;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    /**
     * The state map holds group ids as keys plus "sortBy", "sort" and "sub_type_id". The returned
     * options are the same objects held in currentFilters, and their type is overwritten with the
     * group id.
     */
    public static ArrayList collectSelected(HashMap state, ArrayList currentFilters) {
        ArrayList selected = new ArrayList();
        for (Object filter1 : currentFilters) {
            FilterGroup filter = (FilterGroup) filter1;
            // Sorting groups are matched on both option id and order and inserted at index 0, so
            // the sort choice leads the result. If several options match, the last one ends up
            // first.
            if ("sorting".equalsIgnoreCase(filter.getType())) {
                for (Object item : filter.getOptions()) {
                    FilterOption sortOption = (FilterOption) item;
                    if (sortOption.getId().equalsIgnoreCase((String) state.get("sortBy")) && sortOption.getOrder().equalsIgnoreCase((String) state.get("sort"))) {
                        sortOption.setType(filter.getId());
                        selected.add(0, sortOption);
                    }
                }
                // Sorting groups never fall through to the plain id matching below.
                continue;
            }
            // When the state has no entry for this group, stateKey is null; equalsIgnoreCase(null)
            // is false, so nothing from the group is selected.
            String stateKey = (String) state.get(filter.getId());

            for (Object aFilter : filter.getOptions()) {
                FilterOption item = (FilterOption) aFilter;
                // Options that carry a sub-type must match both ids while the state has a
                // sub_type_id. For example, with state {type_id:"5", sub_type_id:"2"} and options
                // (5, sub 1) and (5, sub 2), only the second is selected. Without a sub_type_id in
                // the state, the plain id match below applies.
                if (AppUtils.emptyToNull(item.getSubTypeId()) != null && state.containsKey("sub_type_id")) {
                    if (item.getId().equalsIgnoreCase(stateKey)) {
                        String itemSubTypeId = (String) state.get("sub_type_id");

                        if (item.getSubTypeId().equalsIgnoreCase(itemSubTypeId)) {
                            item.setType(filter.getId());
                            selected.add(item);
                        }
                    }
                } else if (item.getId().equalsIgnoreCase(stateKey)) {
                    item.setType(filter.getId());
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefreshCategories() {
        return refreshCategories;
    }

    public void setRefreshCategories(boolean refreshCategories) {
        this.refreshCategories = refreshCategories;
    }

    public ArrayList<FilterOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<FilterOption> options) {
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
