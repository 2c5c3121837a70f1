package core.schoox.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's usage events (course enrolment, menu choices, sign-out ...) to Firebase
 * Analytics.
 */
public final class Analytics {

    /** A side-menu entry was chosen; its tag goes in {@link #PARAM_MENU_ITEM}. */
    public static final String EVENT_MENU_ITEM = "menu_item_selected";
    public static final String PARAM_MENU_ITEM = "menu_item";

    private Analytics() {
    }

    public static void logEvent(String name, Bundle params) {
        FirebaseAnalytics.getInstance(Application_Schoox.getInstance()).logEvent(name, params);
    }

    /** An event of a screen or area with an action and a label, e.g. ("course card", "exam", "complete"). */
    public static void logEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        logEvent(category.replace(' ', '_'), params);
    }
}
