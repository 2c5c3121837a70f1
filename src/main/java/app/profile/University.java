/*
 * Plain serializable holder for a university's id, name and country id, filled through its setters
 * when a university list is parsed from JSON.
 */
package app.profile;

import java.io.Serializable;

public class University implements Serializable {

    private String name;
    private int id;
    private int countryId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
