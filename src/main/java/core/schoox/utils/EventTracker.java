package core.schoox.utils;

import android.os.Bundle;

import app.catalog.LibraryItem;

/**
 * Usage events about a library item, with the same fields as
 * {@link AnalyticsHelper#logAssetEvent}.
 */
public final class EventTracker {

    private EventTracker() {
    }

    /**
     * The resource type is the caption when a provider icon exists, otherwise the upper-cased
     * file extension, otherwise "Website".
     */
    public static void track(String eventName, LibraryItem item, String screenName) {
        Bundle params = new Bundle();
        String type;
        if (item.getProviderIconUrl() != null) {
            type = item.getCaption();
        } else if (item.getFileExtension() != null) {
            type = item.getFileExtension().toUpperCase();
        } else {
            type = "Website";
        }
        params.putString("asset_name", item.getTitle());
        params.putString("asset_id", String.valueOf(item.getResourceId()));
        params.putString("content_category", screenName);
        params.putString("resource_type", type);
        params.putString("asset_author", String.valueOf(item.getUserId()));
        Analytics.logEvent(eventName, params);
    }
}
