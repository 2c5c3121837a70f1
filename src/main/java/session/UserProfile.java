/*
 * Holds a user's profile details parsed from a JSON object. fromJson fills each field through its
 * setter and uses a default for any absent key. It returns null both for a null input and when any
 * step throws, so callers must check the result for null before use.
 */
package session;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserProfile implements Serializable {

    private long userId;
    private boolean directSales;
    private long signUpDate;
    private String firstName;
    private String lastName;
    private String email;
    private String status;
    private String role;
    private String brasarioToken;

    /**
     * The no-argument constructor leaves the strings null and the numbers zero until the setters
     * run.
     */
    public UserProfile() {

    }

    public static UserProfile fromJson(JSONObject js) {
        if (js == null) return null;

        UserProfile up = new UserProfile();

        try {
            // Absent keys default to 0 for userId and signUpDate, false for directSales and empty
            // strings for the text fields, so a parsed profile has no null strings.
            up.setUserId(js.optLong("userId", 0));
            up.setDirectSales(js.optBoolean("directSales", false));
            up.setSignUpDate(js.optLong("signUpDate", 0));
            up.setFirstName(js.optString("firstName", ""));
            up.setLastName(js.optString("lastName", ""));
            up.setEmail(js.optString("email", ""));
            up.setStatus(js.optString("status", ""));
            up.setRole(js.optString("role", ""));
            // Unlike the camelCase keys above, this JSON key is written with an underscore:
            // brasario_token.
            up.setBrasarioToken(js.optString("brasario_token", ""));
        } catch (Exception e) {
            // The exception is logged, and null is returned so that no partly filled profile leaks
            // out.
            AppUtils.logException(e);
            return null;
        }

        return up;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getBrasarioToken() {
        return brasarioToken;
    }

    public String getLastName() {
        return lastName;
    }

    public String getRole() {
        return role;
    }

    public long getSignUpDate() {
        return signUpDate;
    }

    public String getStatus() {
        return status;
    }

    public long getUserId() {
        return userId;
    }

    public void setDirectSales(boolean directSales) {
        this.directSales = directSales;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public void setFirstName(String fn) {
        this.firstName = fn;
    }

    public void setBrasarioToken(String token) {
        this.brasarioToken = token;
    }

    public void setLastName(String ln) {
        this.lastName = ln;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSignUpDate(long signUpDate) {
        this.signUpDate = signUpDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
