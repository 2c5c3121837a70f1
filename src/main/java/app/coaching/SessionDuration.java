/*
 * Fixed session lengths from 15 to 120 minutes, each with a translated "%d minutes" label.
 */
package app.coaching;

import core.schoox.utils.AppUtils;

public enum SessionDuration {
    /**
     * The translated pattern is formatted with the minute count, so a translation must keep the
     * %d. The labels are built once, at class initialisation.
     */
    SESSION_MINUTES_15(15, String.format(AppUtils.translate("%d minutes"), 15)),
    SESSION_MINUTES_30(30, String.format(AppUtils.translate("%d minutes"), 30)),
    SESSION_MINUTES_45(45, String.format(AppUtils.translate("%d minutes"), 45)),
    SESSION_MINUTES_60(60, String.format(AppUtils.translate("%d minutes"), 60)),
    SESSION_MINUTES_90(90, String.format(AppUtils.translate("%d minutes"), 90)),
    SESSION_MINUTES_120(120, String.format(AppUtils.translate("%d minutes"), 120));

    private int minutes;
    private String text;

    SessionDuration(int minutes, String text) {
        this.minutes = minutes;
        this.text = text;
    }

    /**
     * Any length not listed, such as 20, falls back to SESSION_MINUTES_60.
     */
    public static SessionDuration findBy(int minutes) {
        for (SessionDuration duration : SessionDuration.values()) {
            if (duration.getMinutes() == minutes) {
                return duration;
            }
        }
        return SESSION_MINUTES_60;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getText() {
        return text;
    }
}
