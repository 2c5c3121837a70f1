/*
 * Settings entry whose type code is always 1; it adds no fields of its own.
 */
package core.schoox.settings;

public class HeaderSettingItem extends SettingItem {
    public HeaderSettingItem(String id, String title, String subtitle, OnSettingClickListener listener) {
        super(id, title, subtitle, 1, listener);
    }
}
