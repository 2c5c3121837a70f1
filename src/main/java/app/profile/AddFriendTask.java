/*
 * Sends a friend request for one user: the constructor pulls the target id and an optional message
 * from the parameter map, and doInBackground posts the message as the body to the add_friend
 * action, with that id in the query string.
 */
package app.profile;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;
import java.util.Objects;

public class AddFriendTask extends ApiService.ApiTask {
    private final long userId;
    private final String message;

    AddFriendTask(HashMap params, ApiService.ApiTaskListener listener){
        super(listener);
        String userIdString = (String) params.get("userId");
        // A missing "userId" entry fails here with NullPointerException, and a non-numeric one
        // fails in parseLong with NumberFormatException; a missing "msg" just leaves message null.
        Objects.requireNonNull(userIdString);
        userId = Long.parseLong(userIdString);
        message = (String) params.get("msg");
    }
    @Override
    public String doInBackground(Void... args) {
        super.doInBackground(args);
        String url = AppUtils.baseUrl + "mobile/profile.php?action=add_friend"
                + "&userId=" + userId;
        return ApiService.INSTANCE.doPostRequest(url, 0, null, message, true);
    }

}
