package com.brasario.px.mobile;

import java.util.Map;

/**
 * What a screen event says about the screen: its name, its class, the intent that opened it and
 * any properties.
 */
public class ScreenEventData extends ValueMap {

    public ScreenEventData(String screenName) {
        put("screenName", screenName);
    }

    public String screenName() {
        return getString("screenName");
    }

    public String screenClass() {
        return getString("screenClass");
    }

    public ScreenEventData putScreenClass(String screenClass) {
        put("screenClass", screenClass);
        return this;
    }

    public ScreenEventData putIntentAction(String action) {
        put("intentAction", action);
        return this;
    }

    public ScreenEventData putIntentData(String data) {
        put("intentData", data);
        return this;
    }

    /** Adds the properties under "properties"; null adds nothing. */
    public ScreenEventData putProperties(Map<String, Object> properties) {
        if (properties != null)
            put("properties", new ValueMap(properties));
        return this;
    }
}
