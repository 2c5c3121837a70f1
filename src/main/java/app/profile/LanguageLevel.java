package app.profile;

import java.io.Serializable;

/**
 * One of the language levels the profile offers ("languagesInfo.levels"), chosen per language.
 */
public class LanguageLevel implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
