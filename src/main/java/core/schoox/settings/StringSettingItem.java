/*
 * Settings entry with type code 3 that carries a single string value.
 */
package core.schoox.settings;

public class StringSettingItem extends SettingItem {
    public final String value;
    public StringSettingItem(String id, String title, String subtitle, String value, OnSettingClickListener listener) {
        super(id, title, subtitle, 3, listener);
        this.value = value;
    }
}
