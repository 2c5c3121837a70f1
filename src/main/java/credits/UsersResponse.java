/*
 * Turns a rule users response into a more flag and a list of User objects read from data.users.
 */
package credits;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class UsersResponse implements Serializable {

    private boolean more;
    private ArrayList users;

    public ArrayList getUsers() {
        return users;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setUsers(ArrayList users) {
        this.users = users;
    }

    public static UsersResponse parse (String jsonStr) {

        UsersResponse usersResponse = new UsersResponse();

        try {

            JSONObject jsonObject = new JSONObject(jsonStr);

            // Without a data key the response is still returned, with more false and users null. A
            // data object lacking a users array throws, and parse returns null after logging.
            if (jsonObject.has("data")) {
                usersResponse.setMore(jsonObject.getJSONObject("data").optBoolean("more", false));
                usersResponse.setUsers(User.fromJsonArray(jsonObject.getJSONObject("data").getJSONArray("users")));

            }


            return usersResponse;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }
}
