/*
 * Builds engagement events. A builder gathers query parameters and fields read from a JSON payload
 * into one value map. createEvent then passes that map to the private constructor, which copies it
 * into an Attributes object attached to the event. Any error while reading the payload is
 * swallowed, so the map keeps whatever was added before the failure.
 */
package com.brasario.px.mobile;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

class EngagementEvent extends Event {
  private EngagementEvent(
      String eventId,
      Date timestamp,
      Map baseAttributes,
      String category,
      String action,
      String label,
      ValueMap attributes,
      boolean interpolate
  ) {
    super(Event.EventType.ENGAGEMENT, eventId, timestamp, baseAttributes, category, action, label, interpolate);
    // A null map leaves the event without attributes set here; the builder always passes its own
    // map.
    if (attributes != null) {
      Attributes attr = new Attributes();
      attr.addValues(attributes);
      setAttributes(attr);
    }
  }

  static class EngagementBuilder extends BaseBuilder {
    private final ValueMap values = new ValueMap();

    EngagementBuilder(JSONObject payload, Map queryParams) {
      try {
        if (queryParams != null) {
          // Query parameters are added first, and the payload keys are written after them.
          values.putAll(queryParams);
        }
        if (payload != null) {
          // optLong yields 0 when executionTimestamp is missing or not numeric, so executionDate
          // is 0 in that case.
          values.put("executionDate", Long.valueOf(payload.optLong("executionTimestamp")));
          values.put("executionId", payload.optString("executionId"));
          values.put("contentLocale", payload.optString("contentLocale"));
          // accountId is the only top-level field that is skipped when absent; the others are
          // always written, with optString defaults.
          if (payload.has("accountId")) {
            values.put("accountId", payload.optString("accountId"));
          }
          final JSONObject engagementPayload = payload.optJSONObject("engagementPayload");
          if (engagementPayload != null) {
            values.put("engagementId", engagementPayload.optString("engagementId"));
            // contentId and contentType are only added when a "content" object is present.
            final JSONObject engagementContent = engagementPayload.optJSONObject("content");
            if (engagementContent != null) {
              values.put("contentId", engagementContent.optString("id"));
              final String contentType = engagementContent.optString("contentType");
              if (contentType != null) {
                values.put("contentType", contentType);
              }
            }
          }
        }
      } catch (Throwable t) {}
    }

    @Override
    protected EngagementEvent createEvent(
        String eventId,
        Date ts,
        Map baseAttributes,
        String category,
        String action,
        String label,
        boolean interpolate
    ) {
      // Hands the builder's accumulated value map to the event as its attributes.
      return new EngagementEvent(
          eventId,
          ts,
          baseAttributes,
          category,
          action,
          label,
          values,
          interpolate
      );
    }

    /**
     * Returns this builder as its concrete builder type.
     */
    @Override
    EngagementBuilder self() {
      return this;
    }
  }
}
