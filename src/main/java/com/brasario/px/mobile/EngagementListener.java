package com.brasario.px.mobile;

import org.json.JSONObject;

/**
 * Takes the callbacks an engagement's page sends to the app through the bridge.
 */
interface EngagementListener {

    /** True when a feature handled the callback. */
    boolean handleCallback(JSONObject callback);
}
