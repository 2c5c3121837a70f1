/*
 * Keeps up to 30 recent search terms as one comma-joined string under "recentSearches" in the
 * schooxAuth preferences, oldest first. It also keeps one separate current keyword under
 * "search_keyword". Each change reads the whole list, edits it and writes it back.
 */
package core.schoox.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class RecentSearches {

    /**
     * Removing the term first moves a repeated search to the end. For example, with 31 terms after
     * adding, subList(1, 31) drops the oldest.
     */
    public static void addRecentSearch(String keyword) {
        List<String> result = getRecentSearches();
        result.remove(keyword);

        result.add(keyword);

        // keep only the 30 most recent entries, which are at the end of the list
        int resultSize = result.size();
        saveRecentSearches(result.subList(
                (resultSize >= 30) ? resultSize - 30 : 0, resultSize));
    }

    public static void saveSearchKeyword(String keyword) {
        Application_Schoox.getInstance().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).edit().putString("search_keyword", keyword).apply();
    }

    public static void clearRecentSearches() {
        saveRecentSearches(new ArrayList<>());
    }

    public static List<String> getRecentSearches() {
        String allSearches = Application_Schoox.getInstance().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE)
                .getString("recentSearches", "");
        List<String> result;
        if (!TextUtils.isEmpty(allSearches)) {
            // Splitting on commas means a saved term containing a comma comes back as several
            // terms. A new ArrayList is returned so callers may modify it.
            result = new ArrayList<>(Arrays.asList(allSearches.split(",")));
            return result;
        }

        return new ArrayList<>();
    }

    public static String getSearchKeyword() {
        return Application_Schoox.getInstance().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE)
                .getString("search_keyword", "");
    }

    public static void clearSearchKeyword() {
        Application_Schoox.getInstance().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE)
                .edit()
                .remove("search_keyword")
                .apply();
    }

    private static void saveRecentSearches(List<String> searches) {
        Application_Schoox.getInstance().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE)
                .edit().putString("recentSearches", org.apache.commons.lang3.StringUtils.join(searches, ',')).apply();
    }
}
