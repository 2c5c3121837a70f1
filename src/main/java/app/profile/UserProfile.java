/*
 * Serializable holder for a user's profile: id, name, title, bio, country, visible and featured
 * flags, and a list of skills. Each field is read and written only through a plain getter and
 * setter, with no checks. Until its setter is called, the skills list is null, the strings are
 * null, and the flags are false.
 */
package app.profile;

import java.io.Serializable;
import java.util.List;

public class UserProfile implements Serializable {

    private int id;

    private String name;
    private String title;
    private String bio;
    private String country;
    private boolean visible;
    private boolean featured;
    private List skills;


    public int getId() {
        return id;
    }

    public List getSkills() {
        return skills;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getBio() {
        return bio;
    }

    public String getCountry() {
        return country;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSkills(List skills) {
        this.skills = skills;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
