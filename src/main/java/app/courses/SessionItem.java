/*
 * Builds an event step from a JSON object with fromJson. The shared CurriculumItem fields go
 * through its setters, and the event flags stay in this class's own fields, which the getters
 * return.
 */
package app.courses;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

/**
 * An event step of a curriculum (section id -1): "ilt_event" or "vc_event", whether the learner
 * is registered and whether it belongs to an event bundle.
 */
public class SessionItem extends CurriculumItem {

    private boolean registered;
    private boolean partOfBundle;
    private boolean completed;
    private boolean neededForCurriculumCompletion;
    private boolean disabled;
    private String disabledReason;

    public static SessionItem fromJson(JSONObject o) {
        SessionItem item = new SessionItem();
        // The opt calls return their defaults for absent keys, so a sparse object still yields an
        // item. The catch logs any other failure and still returns the item, filled in as far as
        // parsing got.
        try {
            item.setId(o.optLong("id"));
            item.setType(o.optString("type", ""));
            item.setTitle(o.optString("title", ""));
            item.setDescription(o.optString("description", ""));
            item.setImage(o.optString("image", ""));
            item.registered = o.optBoolean("registered", false);
            item.partOfBundle = o.optBoolean("isPartOfBundle", false);
            item.completed = o.optBoolean("completed", false);
            // Defaults to true, unlike the other flags, so an item without this key counts as
            // needed for the curriculum.
            item.neededForCurriculumCompletion = o.optBoolean("neededForCurriculumCompletion", true);
            item.disabled = o.optBoolean("disabled", false);
            item.disabledReason = o.optString("disabledReason", "");
            // When no section object is present, the section id, name and progress setters are not
            // called.
            JSONObject section = o.optJSONObject("section");
            if (section != null) {
                item.setSectionId(section.optInt("id", 0));
                item.setSectionName(section.optString("name", ""));
                item.setSectionProgress(section.optDouble("progress", 0.0));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return item;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isPartOfBundle() {
        return partOfBundle;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isNeededForCurriculumCompletion() {
        return neededForCurriculumCompletion;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getDisabledReason() {
        return disabledReason;
    }
}
