/*
 * Parses one settings block from JSON: its id and label, plus each entry of the optional
 * "sub_blocks" array converted by PrivacySettingGroup.fromJson and appended in order. A missing id
 * gives 0 and a missing label an empty string, since optLong and optString fall back to those.
 */
package dashboard;

import core.schoox.settings.my_settings.PrivacySettingGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsBlock implements Serializable {
    private String label;
    private List subBlocks = new ArrayList();
    private long id;

    public static SettingsBlock fromJson(JSONObject object) {
        SettingsBlock model = new SettingsBlock();

        model.setId(object.optLong("id"));
        model.setLabel(object.optString("label"));

        JSONArray subBlocks = object.optJSONArray("sub_blocks");

        // With no "sub_blocks" array the sub-block list stays empty.
        if (subBlocks != null) {
            for (int i = 0; i < subBlocks.length(); i++){
                PrivacySettingGroup group = PrivacySettingGroup.fromJson(subBlocks.optJSONObject(i));
                model.getSubBlocks().add(group);
            }
        }

        return model;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public List getSubBlocks() {
        return subBlocks;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
