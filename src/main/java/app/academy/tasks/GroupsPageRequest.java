/*
 * Requests one page of groups from the organize endpoint as an ApiService.ApiTask and returns the
 * raw reply string. The offset selects the page, and results are sorted by name with an empty
 * search.
 */
package app.academy.tasks;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class GroupsPageRequest extends ApiService.ApiTask {
    private long academyId, id;
    int offset;

    public GroupsPageRequest(int offset, long academyId, long id, ApiService.ApiTaskListener apiTaskListener) {
        super(apiTaskListener);
        this.offset = offset;
        this.academyId = academyId;
        this.id = id;
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            String url = AppUtils.baseUrl + "/academies/panel/organize/actions.php?";

            HashMap<String, Object> postParams = new HashMap<>();
            postParams.put("action", "getMain");
            postParams.put("page", "groups");

            // An academyId of -1 omits both academyId and the share type, so the request carries
            // no academy scope.
            if (academyId != -1) {
                postParams.put("academyId", academyId + "");
                postParams.put("type", "share");
            }

            // An id of -1 leaves the id key out of the request.
            if (id != -1)
                postParams.put("id", id + "");


            postParams.put("search", "");
            postParams.put("sorting", "name");
            postParams.put("sorting_type", "1");
            postParams.put("offset", offset + "");

            return ApiService.INSTANCE.doPostRequest(url, 1, postParams, null, true);
        } catch (NullPointerException e) {
            // The exception is logged, and the method returns null.
            AppUtils.logException(e);
        }
        return null;
    }

}
