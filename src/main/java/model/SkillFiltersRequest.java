package model;

import android.net.Uri;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class SkillFiltersRequest extends ApiService.ApiTask {
    private int academyId;
    private String query;
    private String path;

    public SkillFiltersRequest(int academyId, String query, String path, ApiService.ApiTaskListener listener) {
        super(listener);
        this.academyId = academyId;
        this.query = query;
        this.path = path;
    }

    @Override
    protected String doInBackground(Void... voids) {
        super.doInBackground(voids);

        // Only id and title are requested. A null query is appended as the text "null". A
        // non-empty path (a next-page link) is used only when the query is empty, its first
        // character dropped.
        String url;
        if (AppUtils.nonEmptyOrNull(path) != null && query.isEmpty())
            url = AppUtils.baseUrl + path.substring(1);
        else
            url  = AppUtils.baseUrl + "api/v2/academies/" + academyId + "/skill-types?fields=id,title&search=" +  Uri.encode(query) + "&metadata=true";
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}
