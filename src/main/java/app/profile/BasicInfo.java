/*
 * Holds a user's id, names, email, display name and preferred-name choice as a Serializable value.
 * Each readable field has two getters with different spellings that return the same field, for
 * example getFirstname and getFirstName. Setting a field through its one setter therefore changes
 * what both getters return.
 */
package app.profile;

import java.io.Serializable;

/**
 * The user's names as the profile's "basicInfo" object sends them; passed between the profile
 * screens as the "basic_info" extra.
 */
public class BasicInfo implements Serializable {
    private int id;
    private String firstname;
    private String lastname;
    private String email;
    private String displayName;
    private boolean usePreferred;
    private String preferred;

    public String getFirstname() {
        return firstname;
    }

    /**
     * Returns the same value as getFirstname, because both spellings read the one firstname field.
     */
    public String getFirstName() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getLastName() {
        return lastname;
    }

    public String getPreferred() {
        return preferred;
    }

    public String getPreferredName() {
        return preferred;
    }

    public boolean isUsePreferred() {
        return usePreferred;
    }

    /**
     * Returns the same flag as isUsePreferred, which setUsePreferred writes.
     */
    public boolean usesPreferredName() {
        return usePreferred;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUsePreferred(boolean usePreferred) {
        this.usePreferred = usePreferred;
    }

    public void setPreferred(String preferred) {
        this.preferred = preferred;
    }
}
