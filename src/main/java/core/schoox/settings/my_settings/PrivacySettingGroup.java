/*
 * Models one group of privacy settings within a block, with its list of items. It is serializable
 * so it can be carried inside screen state. fromJson reads the group's id, label and value and
 * builds one PrivacySettingItem per entry of the settings array.
 */
package core.schoox.settings.my_settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacySettingGroup implements Serializable {
    private long id;
    private String label;
    /**
     * Raw list of PrivacySettingItem, created empty, so getSettings does not return null even when
     * the JSON has no items.
     */
    private List settings = new ArrayList();
    private long value;

    /**
     * Missing keys fall back to defaults: id and value become 0 and label the empty string, as
     * org.json's optString returns. A missing or non-array "settings" leaves the list empty.
     */
    public static PrivacySettingGroup fromJson(JSONObject json) {
        PrivacySettingGroup privacySettingGroup = new PrivacySettingGroup();
        privacySettingGroup.setId(json.optLong("id"));
        privacySettingGroup.setLabel(json.optString("label"));
        privacySettingGroup.setValue(json.optLong("value", 0));
        JSONArray settings = json.optJSONArray("settings");
        if (settings != null) {
            for (int i = 0; i < settings.length(); i++) {
                JSONObject currentJson = settings.optJSONObject(i);
                // Items are appended in array order, so the list keeps the server's ordering.
                privacySettingGroup.getSettings().add(PrivacySettingItem.fromJson(currentJson));
            }
        }
        return privacySettingGroup;
    }

    public long getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Returns the live list rather than a copy; fromJson fills it through this getter.
     */
    public List getSettings() {
        return this.settings;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(long value) {
        this.value = value;
    }

    /**
     * One setting in a group: its value is the title shown, its label the chosen option ("1", "3"
     * or "4"), which the settingUpdated broadcast replaces.
     */
    public static class PrivacySettingItem implements Serializable {
        private long id;
        private String value;
        private String label;

        public long getId() {
            return this.id;
        }

        public String getValue() {
            return this.value;
        }

        public String getLabel() {
            return this.label;
        }


        /**
         * Absent keys give id 0 and empty strings for value and label.
         */
        public static PrivacySettingItem fromJson(JSONObject json) {
            PrivacySettingItem item = new PrivacySettingItem();
            item.setId(json.optLong("id"));
            item.setValue(json.optString("value"));
            item.setLabel(json.optString("label"));
            return item;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
