/*
 * Maps one group member JSON object onto a Member: id, name, photo, profile url, admin and self
 * flags and the actions allowed on that member. The static parse reads every key through opt
 * calls, so missing keys never throw; a null object throws NullPointerException.
 */
package app.groups;

import java.io.Serializable;

import org.json.JSONObject;

public class Member implements Serializable {

    private long id;
    private String name;
    private String url;
    private String photo;
    private boolean isAdmin;
    private boolean me;
    private boolean canDeletePerson;
    private boolean canBeAddedAsAdmin;
    private boolean canAwardBadge;
    private String awardBadgeUrl;

    public static Member parse(JSONObject jsonObject) {
        Member member = new Member();
        // A missing id becomes -1, so -1 marks an entry without an id; strings default to empty
        // and flags to false.
        member.setId(jsonObject.optLong("id",-1));
        member.setName(jsonObject.optString("name",""));
        member.setPhoto(jsonObject.optString("photo",""));
        member.setUrl(jsonObject.optString("url",""));
        member.setCanDeletePerson(jsonObject.optBoolean("canDeletePerson",false));
        member.setCanBeAddedAsAdmin(jsonObject.optBoolean("canBeAddedAsAdmin",false));
        member.setAdmin(jsonObject.optBoolean("isAdmin",false));
        member.setCanAwardBadge(jsonObject.optBoolean("canAwardBadge",false));
        member.setAwardBadgeUrl(jsonObject.optString("awardBadgeUrl",""));
        // me is read from its own key rather than derived from any id.
        member.setMe(jsonObject.optBoolean("me",false));
        return member;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * The permission getters drop the is prefix, so they read canAwardBadge(), canBeAddedAsAdmin()
     * and canDeletePerson().
     */
    public boolean canAwardBadge() {
        return canAwardBadge;
    }


    public boolean canBeAddedAsAdmin() {
        return canBeAddedAsAdmin;
    }

    public boolean canDeletePerson() {
        return canDeletePerson;
    }

    public boolean isMe() {
        return me;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setAwardBadgeUrl(String awardBadgeUrl) {
        this.awardBadgeUrl = awardBadgeUrl;
    }

    public void setCanAwardBadge(boolean canAwardBadge) {
        this.canAwardBadge = canAwardBadge;
    }

    public void setCanBeAddedAsAdmin(boolean canBeAddedAsAdmin) {
        this.canBeAddedAsAdmin = canBeAddedAsAdmin;
    }

    public void setCanDeletePerson(boolean canDeletePerson) {
        this.canDeletePerson = canDeletePerson;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
