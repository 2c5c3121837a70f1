/*
 * Builds CurriculumItem objects from JSON. parse reads the top-level fields and a nested "general"
 * object into one item, and parseList walks a JSON array, turning each element back into text and
 * passing it to parse. Fields whose keys are absent keep their Java defaults (0, null or the empty
 * language list), and each parsed item comes out with loaded set to false. Items are Serializable,
 * so every field, including the language list, goes into the serialized form.
 */
package app.curriculum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurriculumItem implements Serializable {
    private int id;
    private String name;
    private String photo;
    private String description;
    private String lastUpdate;
    private long publishingTimestamp;
    private String key;
    private int enrolled;
    private String action;

    private int courseCount;
    private String date;
    private String hasRule;
    private String tpStatus;

    /**
     * Starts empty and is replaced wholesale by setLanguages when parse finds a "languages" array.
     */
    private List languages = new ArrayList<>();

    private int completionRates;
    private int compliantRate;

    /**
     * Set to false by every successful parse; isLoaded and setLoaded read and change it
     * afterwards.
     */
    private boolean loaded;

    /**
     * Returns null for null input and for any exception while reading, so one bad value discards
     * the whole item instead of leaving it half filled.
     */
    public static CurriculumItem parse(String jsonString) {
        CurriculumItem item = new CurriculumItem();

        if (jsonString == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonString);

            if (json.has("id")) {
                item.setId(json.optInt("id"));
            }
            if (json.has("name") && json.optString("name") != null) {
                item.setName(json.optString("name"));
            }
            if (json.has("date") && json.optString("date") != null) {
                item.setDate(json.optString("date"));
            }
            if (json.has("photo") && json.optString("photo") != null) {
                item.setPhoto(json.optString("photo"));
            }
            if (json.has("hasRule") && json.optString("hasRule") != null) {
                item.setHasRule(json.optString("hasRule"));
            }
            if (json.has("tp_status") && json.optString("tp_status") != null) {
                item.setTpStatus(json.optString("tp_status"));
            }
            if (json.has("courseCount")) {
                item.setCourseCount(json.optInt("courseCount"));
            }

            // Description, rates, enrolment, key, action, last update and languages are read only
            // from "general". If that key is missing or is not an object, all of them stay at
            // their defaults.
            if (json.has("general") && json.optJSONObject("general") != null) {
                JSONObject general = json.optJSONObject("general");

                if (general.has("description") && general.optString("description") != null) {
                    item.setDescription(general.optString("description"));
                }
                if (general.has("publishing_timestamp")) {
                    // The explicit 0 fallback turns a present but non-numeric timestamp into 0
                    // instead of failing the parse.
                    item.setPublishingTimestamp(general.optLong("publishing_timestamp", 0));
                }
                if (general.has("completion_rates")) {
                    item.setCompletionRates(general.optInt("completion_rates"));
                }
                if (general.has("enrolled")) {
                    item.setEnrolled(general.optInt("enrolled"));
                }
                if (general.has("key") && general.optString("key") != null) {
                    item.setKey(general.optString("key"));
                }
                if (general.has("action") && general.optString("action") != null) {
                    item.setAction(general.optString("action"));
                }
                if (general.has("lastUpdate") && general.optString("lastUpdate") != null) {
                    item.setLastUpdate(general.optString("lastUpdate"));
                }

                if (general.has("languages")) {
                    // getJSONArray throws when the value is not an array; that exception reaches
                    // the outer catch, and parse returns null for the item.
                    JSONArray languages = general.getJSONArray("languages");

                    if (languages != null) {
                        List languageList = new ArrayList();
                        for (int i = 0; i < languages.length(); i++) {
                            String language = languages.getString(i);

                            if (language != null) {
                                languageList.add(language);
                            }
                        }

                        // The default list is replaced only when the array was read, so an empty
                        // array gives an empty list.
                        item.setLanguages(languageList);
                    }
                }

                if (general.has("compliant_rate")) {
                    item.setCompliantRate(general.optInt("compliant_rate"));
                }
            }

            // Set explicitly, so a freshly parsed item always reports that it is not loaded.
            item.setLoaded(false);

            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a fresh list in every case. Parsed items keep their array order and null results
     * from parse are skipped, so three elements with one malformed give two items. If the input
     * cannot be read as a JSON array, the stack trace is printed and an empty list is returned
     * instead of partial results.
     */
    public static List parseList(String jsonString) {
        List list = new ArrayList<CurriculumItem>();

        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into a string because parse only accepts JSON text.
                Object curriculumItem = parse(jsonArray.get(i).toString());

                if (curriculumItem != null) {
                    list.add(curriculumItem);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

            list = new ArrayList<CurriculumItem>();
        }

        return list;
    }

    public void setPublishingTimestamp(long publishingTimestamp) {
        this.publishingTimestamp = publishingTimestamp;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setTpStatus(String tpStatus) {
        this.tpStatus = tpStatus;
    }

    public int getCompletionRates() {
        return completionRates;
    }

    public int getCompliantRate() {
        return compliantRate;
    }

    public int getId() {
        return id;
    }

    public int getEnrolled() {
        return enrolled;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCompletionRates(int completionRates) {
        this.completionRates = completionRates;
    }

    public void setCompliantRate(int compliantRate) {
        this.compliantRate = compliantRate;
    }

    public void setCourseCount(int courseCount) {
        this.courseCount = courseCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnrolled(int enrolled) {
        this.enrolled = enrolled;
    }

    public void setHasRule(String hasRule) {
        this.hasRule = hasRule;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLanguages(List languages) {
        this.languages = languages;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
