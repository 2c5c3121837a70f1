// Stand-in for Firebase Crashlytics: not served by Maven Central; only the members this app calls. Keys and user id go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Logs the user id and custom keys while collection is on; unlike Firebase Crashlytics, it records
 * no crashes and uploads nothing.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private volatile boolean collectionEnabled = true;
    private volatile String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled: " + enabled);
    }

    public void setUserId(String identifier) {
        userId = identifier;
        if (collectionEnabled) Log.i(TAG, "user id: " + identifier);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        if (collectionEnabled) Log.i(TAG, "key " + key + " = " + value);
    }

    public void setCustomKey(String key, int value) {
        setCustomKey(key, String.valueOf(value));
    }
}
