package com.brasario.px.mobile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Keeps the engagements fetched from the back end and picks the one an event triggers.
 * <p>The data: "metaData" maps each engagement id to {"engagement": the engagement as fetched};
 * "triggers" maps an event type (SCREEN, CUSTOM, IDENTIFY ...) to the ids it may trigger;
 * "history" maps an engagement id to its views per session. An engagement's "trigger" gives the
 * event type, and for screens the screen name, for custom events the event name; optional
 * "activeFrom"/"activeUntil" (epoch ms) bound when it may show, "maxViewsPerSession" (default 1)
 * how often per session, and "ignoreThrottling" lets it show while throttled.
 */
class EngagementMerger {

    private final Clock clock;

    EngagementMerger(Clock clock) {
        this.clock = clock;
    }

    private static String idOf(JSONObject engagement) {
        JSONObject payload = engagement.optJSONObject("engagementPayload");
        String id = payload == null ? null : payload.optString("engagementId", null);
        return id != null ? id : engagement.optString("engagementId", null);
    }

    /** Adds or replaces the new engagements, drops the removed ids, and rebuilds the triggers. */
    void merge(Logger logger, JSONArray newEngagements, JSONObject data, JSONArray removedIds) throws JSONException {
        JSONObject metaData = data.optJSONObject("metaData");
        if (metaData == null) {
            metaData = new JSONObject();
            data.put("metaData", metaData);
        }
        if (removedIds != null) {
            for (int i = 0; i < removedIds.length(); i++)
                metaData.remove(removedIds.optString(i));
        }
        if (newEngagements != null) {
            for (int i = 0; i < newEngagements.length(); i++) {
                JSONObject engagement = newEngagements.optJSONObject(i);
                String id = engagement == null ? null : idOf(engagement);
                if (id == null) {
                    logger.debug("engagement without id skipped");
                    continue;
                }
                metaData.put(id, new JSONObject().put("engagement", engagement));
            }
        }
        JSONObject triggers = new JSONObject();
        Iterator<String> ids = metaData.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            JSONObject engagement = metaData.optJSONObject(id).optJSONObject("engagement");
            JSONObject trigger = engagement == null ? null : engagement.optJSONObject("trigger");
            String type = trigger == null ? null : trigger.optString("eventType", null);
            if (type == null)
                continue;
            JSONArray list = triggers.optJSONArray(type);
            if (list == null) {
                list = new JSONArray();
                triggers.put(type, list);
            }
            list.put(id);
        }
        data.put("triggers", triggers);
        logger.debug("engagements merged: %s", metaData.length());
    }

    /** The id of the first engagement the event triggers that may show now; null when none. */
    String select(Logger logger, Event event, JSONObject data, String sessionId, boolean eligible) {
        JSONObject triggers = data.optJSONObject("triggers");
        JSONObject metaData = data.optJSONObject("metaData");
        JSONArray candidates = triggers == null ? null : triggers.optJSONArray(event.getType().name());
        if (candidates == null || metaData == null)
            return null;
        JSONObject history = data.optJSONObject("history");
        long now = clock.now();
        for (int i = 0; i < candidates.length(); i++) {
            String id = candidates.optString(i);
            JSONObject entry = metaData.optJSONObject(id);
            JSONObject engagement = entry == null ? null : entry.optJSONObject("engagement");
            JSONObject trigger = engagement == null ? null : engagement.optJSONObject("trigger");
            if (trigger == null || !matches(trigger, event))
                continue;
            if (now < trigger.optLong("activeFrom", Long.MIN_VALUE) || now > trigger.optLong("activeUntil", Long.MAX_VALUE))
                continue;
            if (!eligible && !trigger.optBoolean("ignoreThrottling", false)) {
                logger.debug("engagement %s throttled", id);
                continue;
            }
            JSONObject views = history == null ? null : history.optJSONObject(id);
            JSONArray sessionViews = views == null || sessionId == null ? null : views.optJSONArray(sessionId);
            if (sessionViews != null && sessionViews.length() >= trigger.optInt("maxViewsPerSession", 1))
                continue;
            return id;
        }
        return null;
    }

    private static boolean matches(JSONObject trigger, Event event) {
        Attributes attributes = event.getAttributes();
        switch (event.getType()) {
            case SCREEN:
                return same(trigger.optString("screenName", null), attributes == null ? null : attributes.getString("screenName"));
            case CUSTOM:
                return same(trigger.optString("eventName", null), attributes == null ? null : attributes.getString("eventName"));
            default:
                return true;
        }
    }

    /** A trigger without a name matches every name. */
    private static boolean same(String wanted, String actual) {
        return wanted == null || wanted.equals(actual);
    }
}
