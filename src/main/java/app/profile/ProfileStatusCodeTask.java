/*
 * Parses three string parameters into longs when built, then, when run, fills a form for one POST
 * and returns the shared ApiService's response string. The academy id picks both the address and
 * the acadId value, while userId and sourceId are sent the same way on both paths.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;
import java.util.Objects;

/**
 * Posts the acceptance of a friend request from sourceId, through the same endpoints as
 * DeleteFriendTask: the academy one for a positive academy id, the general one otherwise.
 */
public class ProfileStatusCodeTask extends ApiService.ApiTask {
    private final long userId;
    private final long academyId;
    private final long sourceId;

    /**
     * Each key must map to a String holding a decimal long, or construction throws:
     * NullPointerException when the key is absent, ClassCastException for another type,
     * NumberFormatException for text such as "12a".
     */
    ProfileStatusCodeTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.userId = Long.parseLong((String) Objects.requireNonNull(params.get("userId")));
        this.academyId = Long.parseLong((String) Objects.requireNonNull(params.get("academyId")));
        this.sourceId = Long.parseLong((String) Objects.requireNonNull(params.get("sourceId")));
    }

    @Override
    public String doInBackground(Void... voids) {
        super.doInBackground(voids);
        String url;
        HashMap<String, Object> postParams = new HashMap<>();
        // Zero or a negative academy id takes the general path, where acadId is the literal text
        // "undefined"; academyId 12 instead takes this path and sends acadId "12".
        if (academyId > 0) {
            url = AppUtils.baseUrl + "academies/ajax/friends.php";
            postParams.put("acadId", String.valueOf(academyId));
            postParams.put("action", "acceptFriend");
        } else {
            url = AppUtils.baseUrl + "friends/ajax/actions.php";
            postParams.put("acadId", "undefined");
            postParams.put("action", "acceptFriend");
        }
        postParams.put("userId", String.valueOf(userId));
        postParams.put("sourceId", String.valueOf(sourceId));
        return ApiService.INSTANCE.doPostRequest(url, 1, postParams, null, true);
    }
}
