/*
 * Settings entry whose type code is always 2; it adds no fields of its own.
 */
package core.schoox.settings;

public class ActionSettingItem extends SettingItem {
    public ActionSettingItem(String id, String title, String subtitle, OnSettingClickListener listener) {
        super(id, title, subtitle, 2, listener);
    }
}
