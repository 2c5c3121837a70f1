/*
 * Posts a request that removes a set of skills from a set of members in one academy. As in
 * AssignSkillsTask, onPreExecute must fill postParams before doInBackground sends it as form
 * parameters. items and members must be non-null.
 */
package model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import training.TrainingRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class UnassignSkillsTask extends ApiService.ApiTask {
    private int academyId;
    private ArrayList<ItemSummary> items;
    private ArrayList<TrainingRecord> members;
    private HashMap postParams = new HashMap();

    public UnassignSkillsTask(int academyId, ArrayList<ItemSummary> items, ArrayList<TrainingRecord> members, ApiService.ApiTaskListener listener) {
        super(listener);
        this.academyId = academyId;
        this.items = items;
        this.members = members;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        postParams.put("academyId", String.valueOf(academyId));
        // Unlike the assign request, no interval or priority parameters are sent.
        postParams.put("type", "unassign_skills");

        // Ids become decimal strings in list order, and empty lists send empty arrays.
        String[] itemIds = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            itemIds[i] = String.valueOf(items.get(i).getId());
        }

        postParams.put("items[]", itemIds);

        String[] memberIds = new String[members.size()];
        for (int i = 0; i < members.size(); i++) {
            memberIds[i] = String.valueOf(members.get(i).getId());
        }

        postParams.put("members[]", memberIds);
    }

    @Override
    protected String doInBackground(Void... voids) {
        super.doInBackground(voids);
        String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=postUnAssign&page=individual";
        // Uses mode 1 with form parameters and no body, the same as AssignSkillsTask.
        return ApiService.INSTANCE.doPostRequest(url, 1, postParams, null, true);
    }


}
