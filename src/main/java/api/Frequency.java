/*
 * Maps the integer measurement codes used in recurrence JSON to three frequencies, each carrying
 * display text translated once when the enum is initialized.
 */
package api;

import core.schoox.utils.AppUtils;

public enum Frequency {

    DAILY(2, AppUtils.translate("Daily")),
    WEEKLY(3, AppUtils.translate("Weekly")),
    MONTHLY(4, AppUtils.translate("Monthly"));

    private final int type;
    private final String text;

    Frequency(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * Linear scan over values(); an unmatched code falls back to DAILY, so it never returns null.
     * For example, findBy(3) gives WEEKLY and findBy(9) gives DAILY.
     */
    public static Frequency findBy(int type) {
        Frequency[] all = Frequency.values();
        Frequency freq = null;
        for (Frequency f : all) {
            if (f.type == type) {
                freq = f;
                break;
            }
        }
        if (freq == null) return Frequency.DAILY;
        else
            return freq;
    }

    public String getText() { return text; }

    public int getType() { return type; }

}
