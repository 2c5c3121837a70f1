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
}
