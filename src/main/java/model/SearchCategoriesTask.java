/*
 * Fetches academy skill categories with a GET request, either from a given path or from a
 * name-search URL built from the query.
 */
package model;

import android.net.Uri;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class SearchCategoriesTask extends ApiService.ApiTask {
    private String path;
    private String query;
    private int academyId;

    public SearchCategoriesTask(int academyId, String query, String path, ApiService.ApiTaskListener listener) {
        super(listener);
        this.academyId = academyId;
        this.query = query;
        this.path = path;
    }

    @Override
    protected String doInBackground(Void... voids) {
        super.doInBackground(voids);

        String url;
        // The path is used only when nonEmptyOrNull accepts it and query is empty, and its first
        // character is then dropped. query must not be null when the path is accepted.
        if (AppUtils.nonEmptyOrNull(path) != null && query.isEmpty())
            url = AppUtils.baseUrl + path.substring(1);
        else
            url = AppUtils.baseUrl + "api/v2/academies/" + academyId + "/" + "talent-skill-academy-categories?fields=name&search=" +  Uri.encode(query) + "&metadata=true";

        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}
