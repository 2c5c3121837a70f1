/*
 * Builds a CUSTOM event whose attributes carry the app's event name and, when given, its
 * properties. The Builder keeps both, and BaseBuilder.build reaches its createPayload through
 * createEvent's default.
 */
package com.brasario.px.mobile;

import java.util.Date;
import java.util.Map;

/**
 * The custom event (the files name it by this name): an app-chosen event name and its
 * properties.
 */
class ExperienceAdapter extends Event {

    ExperienceAdapter(String messageId, Date timestamp, Map<String, Object> integrations, String anonymousId,
                      String userId, String sessionId, String eventName, Map<String, Object> properties,
                      boolean overrideSettings) {
        super(EventType.CUSTOM, messageId, timestamp, integrations, anonymousId, userId, sessionId, overrideSettings);
        // eventName is always set; properties only when non-null, wrapped in a ValueMap, so an
        // event without properties has no properties key.
        Attributes attributes = new Attributes();
        attributes.put("eventName", eventName);
        if (properties != null)
            attributes.put("properties", new ValueMap(properties));
        setAttributes(attributes);
    }

    static class Builder extends BaseBuilder {
        private final String eventName;
        private Map<String, Object> properties;

        Builder(String eventName) {
            this.eventName = eventName;
        }

        Builder properties(Map<String, Object> properties) {
            this.properties = properties;
            return this;
        }

        /**
         * Overriding createPayload lets BaseBuilder.createEvent's default reach this constructor;
         * overrideSettings is the builder's immediate flag.
         */
        @Override
        ExperienceAdapter createPayload(String messageId, Date timestamp, Map<String, Object> integrations,
                                        String anonymousId, String userId, String sessionId, boolean overrideSettings) {
            return new ExperienceAdapter(messageId, timestamp, integrations, anonymousId, userId, sessionId,
                    eventName, properties, overrideSettings);
        }

        @Override
        Builder self() {
            return this;
        }
    }
}
