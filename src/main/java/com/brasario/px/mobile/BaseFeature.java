package com.brasario.px.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * A part of the SDK that the client drives: it sees the events, screens, settings, session
 * changes and activity lifecycle, and may take bridge callbacks and engagement payloads. The
 * hooks do nothing unless a feature overrides them; a feature runs while enabled.
 */
abstract class BaseFeature {

    /** Makes a feature for a client. */
    interface FeatureFactory {
        BaseFeature create(ConfigData configData, BrasarioPX brasarioPX, ActivityProvider activityProvider);
    }

    enum ActivityEvent {
        ActivityCreated, ActivityStarted, ActivityResumed, ActivityPaused, ActivityStopped,
        ActivitySaveInstanceState, ActivityDestroyed
    }

    enum ConfigEvent {
        Flush, Reset, Shutdown
    }

    protected final Logger logger;
    protected final ActivityProvider activityProvider;
    private volatile boolean enabled = true;
    private String apiKey;

    BaseFeature(Logger logger, ActivityProvider activityProvider) {
        this.logger = logger;
        this.activityProvider = activityProvider;
    }

    boolean isEnabled() {
        return enabled;
    }

    /** Whether the feature does its work now: enabled, and the client's engagements state is on. */
    boolean isFeatureEnabled() {
        return enabled && (activityProvider == null || activityProvider.getState().isEnabled());
    }

    Activity getActivity() {
        return activityProvider == null ? null : activityProvider.getState().getActivity();
    }

    /** New settings: the feature is enabled by the settings' switch and gets the settings. */
    void onSettings(ConfigData settings, BrasarioPX px) {
        enabled = settings.isEnabled();
        String newApiKey = px == null ? null : px.productId;
        if (newApiKey != null && !newApiKey.equals(apiKey)) {
            String oldApiKey = apiKey;
            apiKey = newApiKey;
            onApiKeyChanged(oldApiKey, newApiKey);
        }
        onConfigurationUpdated(settings, px);
    }

    public void onConfigurationUpdated(ConfigData configData, BrasarioPX px) {
    }

    void onApiKeyChanged(String oldApiKey, String newApiKey) {
    }

    public void onEvent(Event event) {
    }

    /** Whether the event may go on to be sent; features may hold an event back. */
    boolean shouldProcess(Event event) {
        return true;
    }

    void onScreen(ScreenEventData data) {
        onScreenEvent(data);
    }

    void onScreenEvent(ScreenEventData data) {
    }

    void onSessionChanged(String newSessionId, String oldSessionId) {
    }

    /** Status 1: an engagement was viewed; 2: it was dismissed. */
    void onEngagementStatus(int status, String engagementId) {
    }

    /** The back end has new state for this client (events went through): fetch again. */
    void onRefresh() {
        logger.debug("refresh");
        scheduleFetchEngagements();
    }

    boolean handleBridgeCallback(JSONObject callback) {
        return false;
    }

    boolean onEngagementPayload(JSONObject payload) {
        return false;
    }

    void scheduleFetchEngagements() {
    }

    void onActivityEvent(ActivityEvent event, Activity activity, Bundle bundle) {
    }

    void onConfigEvent(ConfigEvent event) {
        if (event == ConfigEvent.Shutdown)
            enabled = false;
    }

    void enterEditingMode(Intent intent) {
    }

    void exitEditingMode() {
    }
}
