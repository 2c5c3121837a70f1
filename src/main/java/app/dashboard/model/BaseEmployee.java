/*
 * Holds the identity and onboarding-status fields shared by every employee row, and is filled
 * through its setters by the static parse methods of the subclasses. It is abstract, so rows exist
 * only as those subclass types. It is Serializable, so the whole row can be passed or stored as
 * one object.
 */
package app.dashboard.model;

import java.io.Serializable;

public abstract class BaseEmployee implements Serializable {


    /**
     * Defaults to 0 when the source JSON has no "id" key, because the subclasses read it with
     * optLong.
     */
    private long id;
    /**
     * The two onBoardingStatus strings are set only when the source row has an "onBoardingStatus"
     * key and stay null otherwise. profileUrl has no getter and shows up only in toString.
     */
    private String name, photo, profileUrl, userDay, onBoardingStatusClassName, onBoardingStatusText;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOnBoardingStatusClassName() {
        return onBoardingStatusClassName;
    }

    public String getOnBoardingStatusText() {
        return onBoardingStatusText;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUserDay() {
        return userDay;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnBoardingStatusClassName(String onBoardingStatusClassName) {
        this.onBoardingStatusClassName = onBoardingStatusClassName;
    }

    public void setOnBoardingStatusText(String onBoardingStatusText) {
        this.onBoardingStatusText = onBoardingStatusText;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setUserDay(String userDay) {
        this.userDay = userDay;
    }

    @Override
    public String toString() {
        // Prints every field, including profileUrl, which is otherwise write-only.
        return "S_Employee{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                ", profileUrl='" + profileUrl + '\'' +
                ", userDay='" + userDay + '\'' +
                ", onBoardingStatusClassName='" + onBoardingStatusClassName + '\'' +
                ", onBoardingStatusText='" + onBoardingStatusText + '\'' +
                '}';
    }
}
