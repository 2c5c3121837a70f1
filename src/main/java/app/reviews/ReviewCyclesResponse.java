/*
 * Decodes a review list response from JSON. Under a top-level "data" object it reads a "list"
 * array and a "more" flag from either "instances" or "cycles", and turns each element into a
 * ReviewItem. It also reads "profiles" into filter options when present. The fragment uses the
 * items for its list, the flag for paging and the profiles for its filter dialog.
 */
package app.reviews;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.filter.FilterOption;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewCyclesResponse {
    private boolean hasMore;
    private ArrayList<ReviewItem> cycles = new ArrayList<>();
    private ArrayList<FilterOption> profiles = new ArrayList<>();

    public ArrayList<FilterOption> getProfiles() {
        return profiles;
    }

    public ArrayList<ReviewItem> getCycles() {
        return cycles;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean has_more) {
        this.hasMore = has_more;
    }

    public void setProfiles(ArrayList<FilterOption> profiles) {
        this.profiles = profiles;
    }

    public void setCycles(ArrayList<ReviewItem> cycles) {
        this.cycles = cycles;
    }

    /**
     * Returns null on any exception, including a missing "data" or "list". It also returns null
     * when any single element fails ReviewItem.fromJson, so one rejected item discards the whole
     * page. Example: a list of three whose second element is rejected yields null, not two items.
     */
    public static ReviewCyclesResponse parse(String data) {
        ReviewCyclesResponse response = new ReviewCyclesResponse();
        try {
            JSONObject dataObject = new JSONObject(data).getJSONObject("data");
            JSONArray items;
            // The list comes either under "instances" or under "cycles"
            if (dataObject.has("instances")) {
                JSONObject instances = dataObject.getJSONObject("instances");
                items = instances.getJSONArray("list");
                response.setHasMore(instances.optBoolean("more", false));
            } else {
                JSONObject jsonObject = dataObject.getJSONObject("cycles");
                items = jsonObject.getJSONArray("list");
                response.setHasMore(jsonObject.optBoolean("more", false));
            }

            ArrayList<ReviewItem> items_types = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                ReviewItem item = ReviewItem.fromJson(items.getJSONObject(i));
                if (item == null) {
                    return null;
                }
                items_types.add(item);

            }
            response.setCycles(items_types);

            // Without a "profiles" key, the response keeps its empty default list.
            if (dataObject.has("profiles")) {
                JSONArray filters = dataObject.getJSONArray("profiles");
                ArrayList<FilterOption> filterSections = new ArrayList<>();
                for (int i = 0; i < filters.length(); i++) {
                    filterSections.add(FilterOption.fromJson(filters.getJSONObject(i)));
                }

                response.setProfiles(filterSections);
            }

            return response;
        } catch (Exception e) {
            AppUtils.logException(e);

        }

        return null;
    }
}
