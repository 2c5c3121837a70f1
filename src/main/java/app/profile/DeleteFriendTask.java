/*
 * Removes a friend by sending a POST request. All three ids are parsed from string values in the
 * params map when the task is constructed. doInBackground then chooses the endpoint: the academy
 * friends endpoint when academyId is positive, otherwise the general friends endpoint.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;
import java.util.Objects;

public class DeleteFriendTask extends ApiService.ApiTask {

    private final long userId;
    private final long academyId;
    private final long deleteId;

    DeleteFriendTask(HashMap params, ApiService.ApiTaskListener list) {
        super(list);

        // Each value must be a non-null String of digits. A missing key throws
        // NullPointerException, and text that is not a number throws NumberFormatException before
        // the task runs.
        this.userId = Long.parseLong((String) Objects.requireNonNull(params.get("userId")));
        this.academyId = Long.parseLong((String) Objects.requireNonNull(params.get("academyId")));
        this.deleteId = Long.parseLong((String) Objects.requireNonNull(params.get("deleteId")));
    }

    @Override
    public String doInBackground(Void... voids) {
        super.doInBackground(voids);

        String url;
        HashMap<String, Object> postParams = new HashMap<>();

        // An academyId of zero or a negative value selects the general endpoint. That endpoint is
        // sent the literal acadId "undefined" and a numeric action code, not the named action.
        if (academyId > 0) {
            url = AppUtils.baseUrl + "academies/ajax/friends.php";

            postParams.put("acadId", String.valueOf(academyId));
            postParams.put("action", "deleteFriend");
        } else {
            url = AppUtils.baseUrl + "friends/ajax/actions.php";

            postParams.put("acadId", "undefined");
            postParams.put("action", "6");
        }
        // userId and deleteId are sent the same way on both endpoints.
        postParams.put("userId", String.valueOf(userId));
        postParams.put("deleteId", String.valueOf(deleteId));

        return ApiService.INSTANCE.doPostRequest(url, 1, postParams, null, true);
    }

}
