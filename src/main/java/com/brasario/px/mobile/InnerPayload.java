/*
 * Builds generic events whose type the caller chooses and whose attributes come from a free
 * key-value payload. The Builder keeps a read-only, insertion-ordered copy of the payload, calls
 * prepare, then calls the constructor. That constructor turns a non-empty payload into Attributes
 * on the Event base. The map constructor instead hands a whole map straight to Event.
 */
package com.brasario.px.mobile;

import com.brasario.px.mobile.internal.BrasarioUtils;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

class InnerPayload extends Event {

    @Override
    public String toString() {
        return "InnerPayload{" +
                "type=\"" + getType() + "\"" +
                '}';
    }

    InnerPayload(EventType type, String messageId, Date timestamp, Map<String,
            Object> integrations, String anonymousId, String userId, String sessionId, Map<String, Object> payload, boolean overrideSettings) {
        super(type, messageId, timestamp, integrations, anonymousId, userId, sessionId, overrideSettings);
        // A null or empty payload leaves the attributes unset rather than storing an empty set.
        if (!BrasarioUtils.isNullOrEmpty(payload)) {
            Attributes attributes = new Attributes();
            attributes.putAll(payload);
            setAttributes(attributes);
        }
    }

    InnerPayload(Map<String, Object> map) {
        super(map);
    }

    public static class Builder extends BaseBuilder {

        private EventType type;
        private Map<String, Object> payload;


        public Builder setType(EventType type) {
            this.type = type;
            return this;
        }

        public Builder setPayload(Attributes payload) {
            BrasarioUtils.assertNotNull(payload, "payload");
            // Copying into a LinkedHashMap keeps entry order and separates the builder from later
            // changes to the passed Attributes.
            this.payload = Collections.unmodifiableMap(new LinkedHashMap<>(payload));
            return this;
        }

        @Override
        protected InnerPayload createPayload(String messageId, Date timestamp, Map<String, Object> integrations, String anonymousId, String userId, String sessionId, boolean overrideSettings) {
            // With no payload set, an empty map is passed, which the constructor then skips, so
            // the event has no attributes.
            Map<String, Object> payLoadToSend = BrasarioUtils.isNullOrEmpty(payload) ? Collections.<String, Object>emptyMap() : payload;
            prepare();

            return new InnerPayload(type, messageId, timestamp, integrations, anonymousId, userId, sessionId, payLoadToSend, overrideSettings);
        }

        @Override
        Builder self() {
            return this;
        }
    }
}
