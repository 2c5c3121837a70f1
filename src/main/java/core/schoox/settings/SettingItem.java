/*
 * Immutable base record for one settings row: id, title, optional subtitle, a type code set by
 * each subclass, and a click listener. notifyClicked forwards the click and does nothing when the
 * listener is null.
 */
package core.schoox.settings;

public abstract class SettingItem {
    public final String id;
    public final String title;
    public final String subtitle;
    public final int type;
    public final OnSettingClickListener listener;

    public SettingItem(String id, String title, String subtitle, int type, OnSettingClickListener listener) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
        this.listener = listener;
    }

    public interface OnSettingClickListener {
        void onSettingClicked(SettingItem item);
    }

    public void notifyClicked() {
        if (listener != null) listener.onSettingClicked(this);
    }
}
