/*
 * Reads completion records from JSON text. fromJsonList takes the "completions" array, turns each
 * element back into text and passes it to fromJson. fromJson fills id, name, external id, total
 * time and progress into a new Completion. Elements that fail to parse are skipped instead of
 * ending the whole list.
 */
package app.dashboard3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Completion {
    private int id;
    private String name, externalId, totalTime;
    private int progress;

    public Completion() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Returns null for null input or for any parse failure. A key that is absent leaves its field
     * at the default, except name, which becomes the empty string.
     */
    public static Completion fromJson(String json) {
        Completion response = new Completion();

        if (json == null) return null;

        try {
            JSONObject JSON = new JSONObject(json);
            if (JSON.has("id")) {
                response.setId(JSON.optInt("id"));
            }
            // The name is read from the "nameUTC" key. It falls back to "" so that getName is
            // non-null after a successful parse.
            response.setName(JSON.optString("nameUTC", ""));

            if (JSON.has("external_id") && JSON.optString("external_id") != null) {
                response.setExternalId(JSON.optString("external_id"));
            }
            if (JSON.has("total_time") && JSON.optString("total_time") != null) {
                response.setTotalTime(JSON.optString("total_time"));
            }
            if (JSON.has("progress") && JSON.optString("progress") != null) {
                // Progress is parsed as a string and truncated toward zero, so "87.9" becomes 87.
                // A non-numeric value throws NumberFormatException, which is caught below and
                // makes this method return null.
                response.setProgress((int) Double.parseDouble(JSON.optString("progress")));
            }
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty list instead of null when the text is not a JSON object or has no
     * "completions" array. For {"completions":[{"id":1},"x"]}, the string "x" fails in fromJson
     * and is dropped, so the list holds one Completion with id 1.
     */
    public static List fromJsonList(String json) {
        List list = new ArrayList();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("completions");

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // fromJson takes a string, so each element is serialized again here. A result
                    // of null from fromJson means that element is left out.
                    Completion completion = Completion.fromJson(jsonArray.get(i).toString());
                    if (completion != null) {
                        list.add(completion);
                    }
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
