/*
 * A serializable id-and-name pair for a filter choice. parseFilter builds it from JSON and reads
 * the name from a different key depending on the filter type.
 */
package model;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class FilterOption implements Serializable {
    private long id;
    private String name;

    public FilterOption() {
    }

    public FilterOption(long id) {
        this.id = id;
    }

    public static FilterOption parseFilter(JSONObject json, String filterType) {
        FilterOption result = new FilterOption();
        try {
            // A missing id becomes 0, and a missing name becomes the empty string.
            result.setId(json.optLong("id", 0));
            switch (filterType) {
                case "filterCategory":
                    result.setName(json.optString("name", ""));
                    break;
                case "filterType":
                    result.setName(json.optString("title", ""));
                    break;
                // Any other type leaves the name null. A null json or filterType throws inside the
                // try and is logged, and the option is returned with whatever id was already set.
                default:
                    break;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return result;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
