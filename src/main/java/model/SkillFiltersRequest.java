package model;

import android.net.Uri;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class SkillFiltersRequest extends ApiService.ApiTask {
    private int academyId;
    private String query;

    public SkillFiltersRequest(int academyId, String query, ApiService.ApiTaskListener listener) {
        super(listener);
        this.academyId = academyId;
        this.query = query;
    }

    @Override
    protected String doInBackground(Void... voids) {
        super.doInBackground(voids);

        // Only id and title are requested. A null query is appended as the text "null".
        String url  = AppUtils.baseUrl + "api/v2/academies/" + academyId + "/skill-types?fields=id,title&search=" +  Uri.encode(query) + "&metadata=true";
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}
