/*
 * Builds Country entries from a JSON array loaded through AppUtils.loadJsonArray with the
 * application instance, skipping any whose id is already in a caller-supplied list. Each entry is
 * copied field by field into a plain serializable bean that holds the name, abbreviation, flag
 * URL, id, region, rank and two flags.
 */
package core.schoox.profile;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Country implements Serializable {

    private int id;

    private String name;

    private String flag;

    private String region;

    private int rank;

    private String abbr;

    private boolean active;

    private boolean featured;


    /**
     * Returns a new list of only the countries not yet in allCountries, and allCountries is read
     * but never changed. A null array, an empty array or an array of non-object elements each give
     * an empty list. Ids are compared only against allCountries, so two loaded entries with the
     * same id are both added.
     */
    protected static ArrayList parseCountries(ArrayList allCountries) {
        JSONArray countriesArray = AppUtils.loadJsonArray(Application_Schoox
                .getInstance(), app.resources2.StyleIds.styleSecond);

        ArrayList countries = new ArrayList<>();

        if (countriesArray != null) {
            for (int i = 0; i < countriesArray.length(); i++) {
                JSONObject current = countriesArray.optJSONObject(i);
                if (current != null) {
                    Country country = new Country();
                    // A missing id becomes -1, which then matches any already listed Country whose
                    // id is -1.
                    int id = current.optInt("id", -1);
                    // Countries whose id is already in the given list are skipped
                    boolean alreadyListed = false;
                    for (int j = 0; j < allCountries.size(); j++) {
                        Country cur = (Country) allCountries.get(j);
                        if (cur.getId() == id) {
                            alreadyListed = true;
                            break;
                        }
                    }
                    if (!alreadyListed) {
                        country.setName(current.optString("name", ""));
                        country.setAbbr(current.optString("abbr", ""));
                        // The flag value is appended to AppUtils.baseUrl, so "img/fr.png" becomes
                        // baseUrl followed by "img/fr.png", and an absent flag leaves just the
                        // base URL.
                        country.setFlag(AppUtils.baseUrl + current.optString("flag", ""));
                        country.setId(id);

                        // Region, rank, active and featured are not read here and keep their
                        // defaults of null, 0 and false.
                        countries.add(country);
                    }
                }
            }

        }

        return countries;
    }


    public String getAbbr() {
        return abbr;
    }

    public int getId() {
        return id;
    }

    public String getRegion() {
        return region;
    }


    public int getRank() {
        return rank;
    }


    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }
}
