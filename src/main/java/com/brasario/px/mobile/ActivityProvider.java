package com.brasario.px.mobile;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Where the SDK shows engagements: the activity on top, the screen last reported, and whether
 * tracking and engagements are on and an engagement is showing.
 */
class ActivityProvider {

    /** A read view of the provider's state. */
    class State {
        Activity getActivity() {
            return activity == null ? null : activity.get();
        }

        boolean isEditing() {
            return editing;
        }

        boolean isEnabled() {
            return enabled;
        }

        boolean isEngagementDisplaying() {
            return engagementDisplaying;
        }

        ScreenEventData getScreenEventData() {
            return screenEventData;
        }

        /** The engagement on screen, by the screen it shows on; null when none shows. */
        ValueMap getEngagement() {
            if (!engagementDisplaying || !engagementsEnabled)
                return null;
            ValueMap engagement = new ValueMap();
            if (screenEventData != null)
                engagement.put("screenName", screenEventData.screenName());
            return engagement;
        }
    }

    private final State state = new State();
    private volatile WeakReference<Activity> activity;
    private volatile boolean enabled = true;
    private volatile boolean engagementsEnabled = true;
    private volatile boolean editing;
    private volatile boolean engagementDisplaying;
    private volatile ScreenEventData screenEventData;

    State getState() {
        return state;
    }

    State getActivityHolder() {
        return state;
    }

    void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setEngagementsEnabled(boolean engagementsEnabled) {
        this.engagementsEnabled = engagementsEnabled;
    }

    void setEngagementDisplaying(boolean displaying) {
        this.engagementDisplaying = displaying;
    }

    void setScreen(ScreenEventData screenEventData) {
        this.screenEventData = screenEventData;
    }
}
