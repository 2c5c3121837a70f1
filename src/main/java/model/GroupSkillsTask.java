/*
 * Fetches the skills of one group in an academy by posting a fixed JSON body built from the
 * academy and group ids.
 */
package model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSkillsTask extends ApiService.ApiTask {
    private int academyId;
    private long groupId;

    public GroupSkillsTask(int academyId, long groupId, ApiService.ApiTaskListener listener) {
        super(listener);
        this.academyId = academyId;
        this.groupId = groupId;
    }

    private JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("acadId", academyId);
            json.put("assign", 1);
            json.put("groupId", groupId);
            json.put("page", "skills");
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return json;
    }

    @Override
    protected String doInBackground(Void... voids) {
        super.doInBackground(voids);

        String url = AppUtils.baseUrl + "/talentManagement/ajax/actions.php?action=getGroupSkills&page=skills";
        // Uses mode 0 with no form parameters, and the JSON text is sent as the body.
        return ApiService.INSTANCE.doPostRequest(url, 0, null, buildJson().toString(), true);
    }
}
