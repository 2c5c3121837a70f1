/*
 * Settings entry with type code 5 that also carries one string extra and a raw map of extras, both
 * stored as given.
 */
package core.schoox.settings;

import java.util.Map;

public class MapSettingItem extends SettingItem {
    public final String extra;
    public final Map extras;
    public MapSettingItem(String id, String title, String subtitle, String extra, Map extras, OnSettingClickListener listener) {
        super(id, title, subtitle, 5, listener);
        this.extra = extra;
        this.extras = extras;
    }
}
