package com.brasario.px.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasario.px.mobile.internal.BrasarioUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The project settings the SDK downloads from its back end: whether it is on, which features and
 * which automatic tracking run, the engagement settings, refresh times and overrides. The time it
 * was received is kept under "timestamp".
 */
class ConfigData extends ValueMap {

    private static final String TIMESTAMP_KEY = "timestamp";

    /** Switches of the SDK's features. */
    static class Features extends ValueMap {
        Features(Map<String, Object> map) {
            super(map == null ? new LinkedHashMap<String, Object>() : map);
        }

        boolean isTrackingEnabled() {
            return getBoolean("tracking", true);
        }

        boolean isEngagementsEnabled() {
            return getBoolean("engagements", true);
        }

        AutoTracking getAutoTracking() {
            return new AutoTracking(getValueMap("autoTracking"));
        }
    }

    /** Which events the SDK records by itself. */
    static class AutoTracking extends ValueMap {
        AutoTracking(Map<String, Object> map) {
            super(map == null ? new LinkedHashMap<String, Object>() : map);
        }

        boolean isScreenTrackingEnabled() {
            return getBoolean("screens", true);
        }

        boolean isAppEventsEnabled() {
            return getBoolean("appEvents", true);
        }

        boolean isClickTrackingEnabled() {
            return getBoolean("clicks", true);
        }
    }

    ConfigData(Map<String, Object> map) {
        super(map);
    }

    /** Settings just received: stamped with the current time. */
    static ConfigData fromMap(Map<String, Object> map) {
        ConfigData data = new ConfigData(map);
        data.put(TIMESTAMP_KEY, System.currentTimeMillis());
        return data;
    }

    long getTimestamp() {
        return getLong(TIMESTAMP_KEY, 0);
    }

    boolean isEnabled() {
        return getBoolean("enabled", true);
    }

    Features getFeatures() {
        return new Features(getValueMap("features"));
    }

    ValueMap getRefreshSettings() {
        ValueMap map = getValueMap("refresh");
        return map == null ? new ValueMap() : map;
    }

    ValueMap getOverrides() {
        ValueMap map = getValueMap("overrides");
        return map == null ? new ValueMap() : map;
    }

    ValueMap getEngagementSettings() {
        return getValueMap("engagements");
    }

    boolean isEngagementFeatureEnabled() {
        return isEnabled() && getFeatures().isEngagementsEnabled();
    }

    /** Keeps the last settings of one client in its preferences as JSON. */
    static class Store {
        private static final String KEY = "brasario-settings";
        private final SharedPreferences preferences;
        private final AnnouncementOptionsDialog serializer;

        Store(Context context, AnnouncementOptionsDialog serializer, String tag) {
            this.preferences = BrasarioUtils.getSharedPreferences(context, tag);
            this.serializer = serializer;
        }

        /** The stored settings, or null when none are stored or they can't be read. */
        ConfigData load() {
            String json = preferences.getString(KEY, null);
            if (json == null)
                return null;
            try {
                return new ConfigData(serializer.parseJson(json));
            } catch (IOException e) {
                return null;
            }
        }

        void save(ConfigData data) {
            if (data != null)
                preferences.edit().putString(KEY, serializer.toJson(data)).apply();
        }
    }
}
