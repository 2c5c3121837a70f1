/*
 * Parses userId when built and, when run, sends one POST whose only data is that id in the query
 * string, returning the shared ApiService's response string.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;
import java.util.Objects;

/**
 * Accepts the friend request that the given user sent to the signed-in user.
 */
public class ProfileStatusTask extends ApiService.ApiTask {
    private final long userId;

    /**
     * A missing, non-String or non-numeric userId makes construction throw, before any request is
     * sent.
     */
    ProfileStatusTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        userId = Long.parseLong((String) Objects.requireNonNull(params.get("userId")));
    }

    @Override
    public String doInBackground(Void... args) {
        super.doInBackground(args);
        String url = AppUtils.baseUrl + "mobile/profile.php?action=accept_friend"
                + "&userId=" + userId;
        return ApiService.INSTANCE.doPostRequest(url, 0, null, null, true);
    }
}
