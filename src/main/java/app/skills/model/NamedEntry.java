/*
 * Reads an id and title pair from JSON into a serializable record with plain accessors.
 */
package app.skills.model;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class NamedEntry implements Serializable {

    private int id;
    private String title;

    /**
     * Both keys are required. If either is missing or has the wrong type, the error is logged and
     * null is returned, so callers must handle null.
     */
    public static NamedEntry parse(JSONObject json) {

        try {

            NamedEntry record = new NamedEntry();
            record.setId(json.getInt("id"));
            record.setTitle(json.getString("title"));

            return record;

        } catch (Exception e) {

            AppUtils.logException(e);

        }

        return null;

    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
