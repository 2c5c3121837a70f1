/*
 * Settings entry with type code 4 that carries the switch's on or off state.
 */
package core.schoox.settings;

public class SwitchSettingItem extends SettingItem {
    public final boolean enabled;
    public SwitchSettingItem(String id, String title, String subtitle, boolean enabled, OnSettingClickListener listener) {
        super(id, title, subtitle, 4, listener);
        this.enabled = enabled;
    }
}
