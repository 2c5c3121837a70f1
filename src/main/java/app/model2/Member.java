/*
 * One member entry in a MemberList, with name parts, image, two flags and a progress value.
 */
package app.model2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Member implements Serializable {
    private long id;
    private String name;
    private String firstname;
    private String lastname;
    private String image;
    private boolean hasJob;
    /**
     * A boxed Long, but fromJson always fills it, using -1 when the key is absent, which keeps
     * that case apart from a stored 0.
     */
    private Long progress;
    private boolean createGoal;

    /**
     * Every key is optional, with defaults of 0, empty strings, false, and -1 for progress. Only a
     * null argument, which throws and is logged, gives a null result, and MemberList adds that
     * null to its items.
     */
    public static Member fromJson(JSONObject jsonObject){
        Member member = new Member();
        try {
            member.setId(jsonObject.optLong("id", 0));
            // name, firstname and lastname are read as three separate keys; no name is built from
            // the other two.
            member.setName(jsonObject.optString("name", ""));
            member.setFirstname(jsonObject.optString("firstname", ""));
            member.setLastname(jsonObject.optString("lastname", ""));
            member.setImage(jsonObject.optString("image", ""));
            member.setHasJob(jsonObject.optBoolean("hasJob", false));
            member.setProgress(jsonObject.optLong("progress", -1));
            member.setCreateGoal(jsonObject.optBoolean("createGoal", false));
            return member;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public Long getProgress() {
        return progress;
    }

    public String getName() {
        return name;
    }

    public void setCreateGoal(boolean createGoal) {
        this.createGoal = createGoal;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setHasJob(boolean hasJob) {
        this.hasJob = hasJob;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setProgress(Long progress) {
        this.progress = progress;
    }

    public void setName(String name) {
        this.name = name;
    }
}
