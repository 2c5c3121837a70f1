package com.brasario.px.mobile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String-keyed values sent with the SDK's events (user and account traits, event data); the
 * values are plain JSON types or nested maps.
 */
public class ValueMap extends LinkedHashMap<String, Object> {

    public ValueMap() {
        super();
    }

    public ValueMap(Map<String, Object> map) {
        super(map);
    }

    /**
     * Puts a value and returns this map, for chained calls.
     */
    public ValueMap putValue(String key, Object value) {
        put(key, value);
        return this;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The nested map under key, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public ValueMap getValueMap(String key) {
        Object value = get(key);
        if (value instanceof ValueMap)
            return (ValueMap) value;
        if (value instanceof Map)
            return new ValueMap((Map<String, Object>) value);
        return null;
    }

    public long getLong(String key, long fallback) {
        Object value = get(key);
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return fallback;
    }

    public int getInt(String key, int fallback) {
        return (int) getLong(key, fallback);
    }

    public boolean getBoolean(String key, boolean fallback) {
        Object value = get(key);
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof String)
            return Boolean.parseBoolean((String) value);
        return fallback;
    }

    /**
     * A map of the given ValueMap type filled with the entries, through the type's Map
     * constructor.
     */
    public static <T extends ValueMap> T fromMap(Map<String, Object> map, Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor(Map.class);
            constructor.setAccessible(true);
            return constructor.newInstance(map);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't make " + type.getName() + " from a map", e);
        }
    }

    /** The string under inner of the map under outer; null when either is missing. */
    public String getNestedString(String outer, String inner) {
        ValueMap nested = getValueMap(outer);
        return nested == null ? null : nested.getString(inner);
    }

    /** This map as a JSON object, nested maps and lists included. */
    public org.json.JSONObject toJsonObject() {
        return (org.json.JSONObject) AnnouncementOptionsDialog.toJsonValue(this);
    }
}
