package com.brasario.px.mobile;

import java.util.Map;

/**
 * Values the app sets once and the SDK attaches to every event it sends.
 */
public class GlobalContextData extends ValueMap {

    /** Adds all the values. */
    public GlobalContextData put(Map<String, Object> values) {
        putAll(values);
        return this;
    }

    public boolean hasKey(String key) {
        return containsKey(key);
    }

    public GlobalContextData removeKey(String... keys) {
        for (String key : keys)
            remove(key);
        return this;
    }
}
