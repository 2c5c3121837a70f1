/*
 * Holds the id, name and disabled flag of a profile read from a JSON object, and implements
 * Serializable.
 */
package performance.review;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ProfileItem implements Serializable {
    private String id;
    private String name;
    private boolean disabled;

    /**
     * A missing id or name becomes an empty string. A null jsonProfile throws inside the try, so
     * the method logs it and returns null.
     */
    public static ProfileItem parse(JSONObject jsonProfile) {
        try {
            ProfileItem profile = new ProfileItem();
            profile.setId(jsonProfile.optString("id", ""));
            profile.setName(jsonProfile.optString("name", ""));
            profile.setDisabled(jsonProfile.optInt("disable", 0));
            return profile;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Only the value 2 marks the profile disabled; 0, 1 or a missing disable key (read as 0) leave
     * it enabled.
     */
    public void setDisabled(int disabled) {
        this.disabled = (disabled == 2);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
