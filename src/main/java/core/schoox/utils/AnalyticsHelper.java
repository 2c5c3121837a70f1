/*
 * Builds a Bundle of asset fields from a library item and sends it to Analytics.logEvent under the
 * given event name. The two methods take two different LibraryItem types but fill the same five
 * keys. resource_type is chosen in order: provider data, then the upper-cased file extension, then
 * the literal "Website".
 */
package core.schoox.utils;

import android.os.Bundle;

import app.catalog.LibraryItem;

public abstract class AnalyticsHelper {

    public static void logAssetEvent(String eventName, LibraryItem object,String screenName) {
        Bundle params = new Bundle();
        String type;

        // An item with a provider icon is typed by its caption rather than its extension.
        if (object.getProviderIconUrl() != null) {
            type = object.getCaption();
        } else if (object.getFileExtension() != null) {
            // For example "pdf" becomes "PDF".
            type = object.getFileExtension().toUpperCase();
        } else {
            type = "Website";
        }
        params.putString("asset_name", object.getTitle());
        params.putString("asset_id", String.valueOf(object.getResourceId()));
        params.putString("content_category", screenName);
        params.putString("resource_type", type);
        params.putString("asset_author", String.valueOf(object.getUserId()));
        Analytics.logEvent(eventName, params);
    }

    public static void logResourceEvent(String eventName, feed.model.LibraryItem object,String screenName) {
        Bundle params = new Bundle();
        String type;
        // Here the provider name itself is the type.
        if (object.getProvider() != null) {
            type = object.getProvider();
        } else if (object.getFileExtension() != null) {
            type = object.getFileExtension().toUpperCase();
        } else {
            type = "Website";
        }
        params.putString("asset_name", object.getTitle());
        params.putString("asset_id", String.valueOf(object.getId()));
        params.putString("content_category", screenName);
        params.putString("resource_type", type);
        // getUser() must return non-null or this throws before the event is logged.
        params.putString("asset_author", String.valueOf(object.getUser().getId()));
        Analytics.logEvent(eventName, params);
    }
}
