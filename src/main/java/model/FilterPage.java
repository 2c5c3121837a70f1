/*
 * Parses one page of a paged filter-option response into either a category list or a type list,
 * depending on the source string. It also records whether more pages exist and the link to the
 * next page. Each list starts with a prompt entry of id 0, followed by one FilterOption per array
 * element.
 */
package model;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterPage implements Serializable {
    /**
     * Filled only when the source is "filterCategory"; otherwise it stays null.
     */
    private ArrayList categories;
    private boolean hasMore;
    private String categoryNextUrl;
    private String typeNextUrl;
    /**
     * Filled only when the source is "filterType"; otherwise it stays null.
     */
    private ArrayList types;

    /**
     * "_links" and "_embedded" are required: if either is missing, getJSONObject throws, the
     * exception is logged and null is returned. The "next" link is optional. For example, with
     * source "filterType" and _links.next.href "X", typeNextUrl becomes "X" and categoryNextUrl
     * stays null; without a next link, typeNextUrl becomes "". Any other source sets only hasMore.
     */
    public static FilterPage parseFilterPage(JSONObject page, String source) {
        FilterPage filterPage = new FilterPage();
        try {
            filterPage.setHasMore(page.optBoolean("more", false));
            JSONObject nextUrl = page.getJSONObject("_links").optJSONObject("next");
            JSONObject embedded = page.getJSONObject("_embedded");
            // The same source string also chooses the prompt label inside buildOptions.
            switch (source) {
                case "filterCategory":
                    if (nextUrl != null)
                        filterPage.setCategoryNextUrl(nextUrl.getString("href"));
                    else
                        filterPage.setCategoryNextUrl("");
                    filterPage.setCategories(buildOptions(embedded.getJSONArray("talentskillacademycategories"), source));
                    break;
                case "filterType":
                    if (nextUrl != null)
                        filterPage.setTypeNextUrl(nextUrl.getString("href"));
                    else
                        filterPage.setTypeNextUrl("");
                    filterPage.setTypes(buildOptions(embedded.getJSONArray("skilltypes"), source));
                    break;
            }

        } catch (Exception e) {
            AppUtils.logException(e);
            filterPage = null;
        }
        return filterPage;
    }

    /**
     * Always returns a list, never null. If an element fails to parse, the exception is logged and
     * the list built so far is returned. For example, a three-element array yields four entries,
     * and a failure at the second element yields the prompt plus the first element. An unmatched
     * source leaves the prompt entry without a name.
     */
    private static ArrayList buildOptions(JSONArray data, String source) {
        ArrayList options = new ArrayList();
        try {
            // The first entry is the "choose" prompt with id 0
            FilterOption allCategoriesOption = new FilterOption();
            allCategoriesOption.setId(0);
            switch (source) {
                case "filterType":
                    allCategoriesOption.setName(AppUtils.translate("Choose Type"));
                    break;
                case "filterCategory":
                    allCategoriesOption.setName(AppUtils.translate("Choose Category"));
                    break;
            }
            options.add(allCategoriesOption);
            for (int i = 0; i < data.length(); i++)
                options.add(FilterOption.parseFilter(data.getJSONObject(i), source));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return options;
    }

    public ArrayList getCategories() {
        return categories;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public String getCategoryNextUrl() {
        return categoryNextUrl;
    }

    public String getTypeNextUrl() {
        return typeNextUrl;
    }

    public ArrayList getTypes() {
        return types;
    }

    public void setCategories(ArrayList categories) {
        this.categories = categories;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setCategoryNextUrl(String categoryNextUrl) {
        this.categoryNextUrl = categoryNextUrl;
    }

    public void setTypeNextUrl(String typeNextUrl) {
        this.typeNextUrl = typeNextUrl;
    }

    public void setTypes(ArrayList types) {
        this.types = types;
    }
}
