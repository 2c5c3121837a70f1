/*
 * Models one user row for a credit rule. fromJson reads a single object and fromJsonArray reads an
 * array, which UsersResponse uses for data.users. Top-level text fields default to empty and the
 * id to 0. Completion and period fields are set only from nested objects. middleName,
 * pendingCredits and periodId are stored but have no getter here.
 */
package credits;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class User implements Serializable {

    private long id;
    private String credits;
    private String firstName;
    private String lastName;
    private String middleName;
    private String pendingCredits;
    private String photo;
    private String completion;
    /**
     * Taken from period.cycle. UserAdapter hides the cycle line when this is empty or the text
     * false.
     */
    private String cycle;
    private long periodId;
    private String periodName;

    public String getCredits() {
        return credits;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCompletion() {
        return completion;
    }

    public String getCycle() {
        return cycle;
    }

    public String getPeriodName() {
        return periodName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setPendingCredits(String pendingCredits) {
        this.pendingCredits = pendingCredits;
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }

    public void setCycle(String pCycle) {
        cycle = pCycle;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * A null jsonObject throws inside the try and yields null after logging.
     */
    public static User fromJson(JSONObject jsonObject) {

        User item = new User();

        try {
            // An absent or non-numeric id becomes 0.
            item.setId(jsonObject.optLong("id", 0));
            item.setCredits(jsonObject.optString("credits", ""));
            // The JSON keys are lowercase (firstname, lastname, middlename), unlike the field
            // names.
            item.setFirstName(jsonObject.optString("firstname", ""));
            item.setLastName(jsonObject.optString("lastname", ""));
            item.setMiddleName(jsonObject.optString("middlename", ""));
            item.setPendingCredits(jsonObject.optString("pendingCredits", ""));
            item.setPhoto(jsonObject.optString("photo", ""));

            // A present but non-object completion or period is skipped, leaving those fields unset.
            JSONObject completion = jsonObject.optJSONObject("completion");
            if (completion != null) {
                // Only completion.value is kept.
                item.setCompletion(completion.optString("value", ""));
            }

            JSONObject period = jsonObject.optJSONObject("period");
            if (period != null) {
                item.setCycle(period.optString("cycle", ""));
                item.setPeriodId(period.optLong("id", 0));
                item.setPeriodName(period.optString("name", ""));
            }


            return item;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * A null array gives an empty list. An element that is not a JSON object makes the whole call
     * return null after logging, so UsersResponse can end up holding null users.
     */
    public static ArrayList<User> fromJsonArray(JSONArray jArray) {

        ArrayList<User> list = new ArrayList<User>();

        if (jArray != null) {

            try {

                for (int i=0;i<jArray.length();i++) {
                    list.add(fromJson(jArray.getJSONObject(i)));
                }

                return list;

            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }

        return list;

    }
}
