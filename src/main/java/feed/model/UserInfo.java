/*
 * Builds a serializable user summary from one JSON object. LibraryItem passes in each entry's user
 * sub-object. Null input or unparseable text returns null. Missing fields become 0 or empty
 * strings through optLong and optString.
 */
package feed.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {
    private long id;
    private String firstName;
    private String lastName;
    private String photo;
    private String url;

    public static UserInfo fromJson(String json) {
        if (json == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        try {
            JSONObject jSon = new JSONObject(json);
            // A missing or non-numeric id falls back to 0.
            userInfo.setId(jSon.optLong("id"));
            // The name keys are read in lower case, "firstname" and "lastname".
            userInfo.setFirstName(jSon.optString("firstname"));
            userInfo.setLastName(jSon.optString("lastname"));
            userInfo.setPhoto(jSon.optString("photo"));
            userInfo.setUrl(jSon.optString("url"));
            return userInfo;
        } catch (Exception e) {
            return null;
        }
    }

    public long getId() {
        return this.id;
    }

    public void setFirstName(String firstname) {
        this.firstName = firstname;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastName(String lastname) {
        this.lastName = lastname;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
