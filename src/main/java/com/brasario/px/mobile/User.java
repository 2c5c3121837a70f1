package com.brasario.px.mobile;

/**
 * The signed-in user as the SDK identifies it: an id and traits (name, e-mail, role, sign-up
 * date and any other value).
 */
public class User extends ValueMap {

    private static final String ID_KEY = "id";

    public User(String identifyId) {
        super();
        put(ID_KEY, identifyId);
    }

    public String identifyId() {
        return getString(ID_KEY);
    }

    public User putSignUpDate(long signUpDate) {
        put("signUpDate", signUpDate);
        return this;
    }

    public User putFirstName(String firstName) {
        put("firstName", firstName);
        return this;
    }

    public User putLastName(String lastName) {
        put("lastName", lastName);
        return this;
    }

    public User putEmail(String email) {
        put("email", email);
        return this;
    }

    public User putRole(String role) {
        put("role", role);
        return this;
    }

    /**
     * A copy that later changes to this user do not reach.
     */
    public User unmodifiableCopy() {
        User copy = new User(identifyId());
        copy.putAll(this);
        return copy;
    }
}
