/*
 * Builds a list of Country objects, each holding an id and a name, from a JSON array loaded
 * through AppUtils. For one specific academy, two country names are replaced with other wording.
 */
package app.profile;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

import app.resources2.StyleIds;

public class Country implements Serializable {
    private Integer id;
    private String name;

    /**
     * Returns an empty list when the JSON array cannot be loaded. Otherwise it returns one Country
     * for each array element, in array order.
     */
    public static ArrayList loadCountries() {
        ArrayList countries = new ArrayList();

        JSONArray countriesJson = AppUtils.loadJsonArray(Application_Schoox.getInstance(), StyleIds.styleFirst);

        if (countriesJson != null) {
            for (int i = 0; i < countriesJson.length(); i++) {
                Country c = new Country();
                // An element with no "id" gets -1, and an element with no "name" gets an empty
                // string.
                c.setId(countriesJson.optJSONObject(i).optInt("id", -1));

                // The renaming only applies when the current academy's id matches this value, and
                // names are compared case-insensitively.
                if (Application_Schoox.getInstance().getCurrentAcademy().getId() == 1585567161) {
                    String countryName = countriesJson.optJSONObject(i).optString("name", "");
                    if (countryName.equalsIgnoreCase("Hong Kong")) {
                        c.setName("Hong Kong SAR");
                    } else if (countryName.equalsIgnoreCase("Taiwan")) {
                        c.setName("Taiwan Region");
                    } else {
                        c.setName(countryName);
                    }
                } else {
                    c.setName(countriesJson.optJSONObject(i).optString("name", ""));
                }

                countries.add(c);
            }
        }

        return countries;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
