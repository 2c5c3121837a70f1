/*
 * Forwards every client hook to a list of child features, in list order. The factory builds each
 * child from its own factory, giving all of them the same settings, client and activity provider.
 * Event, screen, refresh and activity hooks skip disabled children. Settings, session, engagement
 * status, bridge callback, config and editing hooks go to every child.
 */
package com.brasario.px.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature made of other features (the files name it by this name): every call of the client
 * goes to each of them in order.
 */
final class AppUtils extends BaseFeature {

    private final List<BaseFeature> features;

    private AppUtils(Logger logger, ActivityProvider activityProvider, List<BaseFeature> features) {
        super(logger, activityProvider);
        this.features = features;
    }

    /**
     * The factories list is iterated each time create runs, so it reflects the list's contents at
     * that moment; the composite logs through the client's logger.
     */
    static FeatureFactory createFactory(final List<FeatureFactory> factories) {
        return new FeatureFactory() {
            @Override
            public BaseFeature create(ConfigData configData, BrasarioPX px, ActivityProvider activityProvider) {
                List<BaseFeature> features = new ArrayList<>(factories.size());
                for (FeatureFactory factory : factories)
                    features.add(factory.create(configData, px, activityProvider));
                return new AppUtils(px.logger, activityProvider, features);
            }
        };
    }

    @Override
    void onSettings(ConfigData settings, BrasarioPX px) {
        // The composite's own enabled flag and api key are updated first; then each child reads
        // the same settings and sets its own enabled flag.
        super.onSettings(settings, px);
        for (BaseFeature feature : features)
            feature.onSettings(settings, px);
    }

    @Override
    public void onEvent(Event event) {
        for (BaseFeature feature : features)
            if (feature.isEnabled())
                feature.onEvent(event);
    }

    @Override
    boolean shouldProcess(Event event) {
        // Stops at the first enabled child that holds the event back, so later children are not
        // asked; with no enabled children every event passes.
        for (BaseFeature feature : features)
            if (feature.isEnabled() && !feature.shouldProcess(event))
                return false;
        return true;
    }

    @Override
    void onScreen(ScreenEventData data) {
        for (BaseFeature feature : features)
            if (feature.isEnabled())
                feature.onScreen(data);
    }

    @Override
    void onSessionChanged(String newSessionId, String oldSessionId) {
        for (BaseFeature feature : features)
            feature.onSessionChanged(newSessionId, oldSessionId);
    }

    @Override
    void onEngagementStatus(int status, String engagementId) {
        for (BaseFeature feature : features)
            feature.onEngagementStatus(status, engagementId);
    }

    @Override
    void onRefresh() {
        for (BaseFeature feature : features)
            if (feature.isEnabled())
                feature.onRefresh();
    }

    @Override
    boolean handleBridgeCallback(JSONObject callback) {
        // The first child that handles the callback wins; disabled children are still offered it.
        for (BaseFeature feature : features)
            if (feature.handleBridgeCallback(callback))
                return true;
        return false;
    }

    @Override
    void onActivityEvent(ActivityEvent event, Activity activity, Bundle bundle) {
        for (BaseFeature feature : features)
            if (feature.isEnabled())
                feature.onActivityEvent(event, activity, bundle);
    }

    @Override
    void onConfigEvent(ConfigEvent event) {
        // On Shutdown the composite disables itself first, then every child receives the event.
        super.onConfigEvent(event);
        for (BaseFeature feature : features)
            feature.onConfigEvent(event);
    }

    @Override
    void enterEditingMode(Intent intent) {
        for (BaseFeature feature : features)
            feature.enterEditingMode(intent);
    }

    @Override
    void exitEditingMode() {
        for (BaseFeature feature : features)
            feature.exitEditingMode();
    }
}
