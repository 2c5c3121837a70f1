/*
 * Events are map-backed: the constructor writes the type, message id, epoch-millisecond time,
 * integrations, ids, session id and override flag as entries, so serializing the map yields the
 * payload. A subclass's builder collects these values through BaseBuilder. Its build fills a
 * missing id, time and integrations, reaches the subclass constructor through createEvent or
 * createPayload, then adds context and session state.
 */
package com.brasario.px.mobile;

import com.brasario.px.mobile.internal.BrasarioUtils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One tracked event as it is queued and uploaded: its type, ids, time, the device context and
 * the event's attributes, all held as map entries so the event serializes as it is.
 */
abstract class Event extends ValueMap {

    /**
     * The type is stored by constant name and read back with valueOf, so renaming a constant
     * changes the uploaded value and makes getType throw for an event stored under the old name.
     */
    enum EventType {
        IDENTIFY, SCREEN, CUSTOM, TAP, ENGAGEMENT, SESSION_INITIALIZED,
        APP_INSTALLED, APP_UPDATED, APP_OPENED, APP_BACKGROUNDED, APP_CRASHED
    }

    /**
     * These strings are the payload's field names; ANONYMOUS_ID_KEY and USER_ID_KEY also read the
     * map given to BaseBuilder.userInfo, so they must match that map's keys.
     */
    private static final String TYPE_KEY = "type";
    private static final String ID_KEY = "messageId";
    private static final String TIMESTAMP_KEY = "timestamp";
    private static final String INTEGRATIONS_KEY = "integrations";
    private static final String ANONYMOUS_ID_KEY = "anonymousId";
    private static final String USER_ID_KEY = "userId";
    private static final String SESSION_ID_KEY = "sessionId";
    private static final String ATTRIBUTES_KEY = "attributes";
    private static final String CONTEXT_KEY = "context";
    private static final String OVERRIDE_KEY = "overrideSettings";

    Event(EventType type, String messageId, Date timestamp, Map<String, Object> integrations,
          String anonymousId, String userId, String sessionId, boolean overrideSettings) {
        put(TYPE_KEY, type.name());
        put(ID_KEY, messageId);
        // timestamp must not be null; build runs prepare first, so a builder always passes a date,
        // stored as epoch milliseconds.
        put(TIMESTAMP_KEY, timestamp.getTime());
        put(INTEGRATIONS_KEY, integrations);
        put(ANONYMOUS_ID_KEY, anonymousId);
        put(USER_ID_KEY, userId);
        put(SESSION_ID_KEY, sessionId);
        put(OVERRIDE_KEY, overrideSettings);
    }

    /**
     * Sets no entries itself: the getters work only if the map already holds the keys the other
     * constructor writes.
     */
    Event(Map<String, Object> map) {
        super(map);
    }

    EventType getType() {
        return EventType.valueOf(getString(TYPE_KEY));
    }

    /** The id this event carries for the identified user. */
    String getBrasarioId() {
        return getString(USER_ID_KEY);
    }

    String getSessionId() {
        return getString(SESSION_ID_KEY);
    }

    Attributes getAttributes() {
        Object value = get(ATTRIBUTES_KEY);
        if (value == null || value instanceof Attributes)
            return (Attributes) value;
        // Attributes held as a plain map are converted once and put back, so later calls return
        // the same Attributes object and edits to it stay in the event; a non-map value fails the
        // cast.
        Attributes attributes = new Attributes();
        attributes.putAll(new ValueMap((Map<String, Object>) value));
        put(ATTRIBUTES_KEY, attributes);
        return attributes;
    }

    void setAttributes(Attributes attributes) {
        put(ATTRIBUTES_KEY, attributes);
    }

    ValueMap getContext() {
        return getValueMap(CONTEXT_KEY);
    }

    void setContext(ValueMap context) {
        // A null context removes the key instead of storing null, so the event then has no context
        // entry.
        if (context == null)
            remove(CONTEXT_KEY);
        else
            put(CONTEXT_KEY, context);
    }

    /**
     * Collects what every event carries and makes the event of the builder's type.
     */
    abstract static class BaseBuilder {
        private String messageId;
        private Date timestamp;
        private Map<String, Object> integrations;
        private String anonymousId;
        private String userId;
        private String sessionId;
        private ValueMap context;
        private Object sessionState;
        /**
         * Becomes the event's overrideSettings entry; the event uploader flushes at once for such
         * events.
         */
        private boolean immediate;

        BaseBuilder context(ValueMap context) {
            this.context = context;
            return this;
        }

        /** The user info of the session: its anonymous id and identified user id. */
        BaseBuilder userInfo(Map<String, Object> userInfo) {
            // A null map keeps earlier values; otherwise both ids are replaced, a missing key
            // giving null and a non-string id its String.valueOf text.
            if (userInfo != null) {
                Object anonymous = userInfo.get(ANONYMOUS_ID_KEY);
                Object user = userInfo.get(USER_ID_KEY);
                anonymousId = anonymous == null ? null : String.valueOf(anonymous);
                userId = user == null ? null : String.valueOf(user);
            }
            return this;
        }

        BaseBuilder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        BaseBuilder sessionState(Object sessionState) {
            this.sessionState = sessionState;
            return this;
        }

        /** Marks the event to be uploaded without waiting for the next flush. */
        BaseBuilder immediate() {
            this.immediate = true;
            return this;
        }

        /** Fills the id and time when the caller set none. */
        void prepare() {
            // An empty id is replaced as well as a null one, with a random UUID.
            if (BrasarioUtils.isNullOrEmpty(messageId))
                messageId = UUID.randomUUID().toString();
            if (timestamp == null)
                timestamp = new Date();
            if (integrations == null)
                integrations = new LinkedHashMap<>();
        }

        Event build() {
            // prepare must run first, since the Event constructor calls timestamp.getTime() and
            // would fail on a null date.
            prepare();
            Event event = createEvent(messageId, timestamp, integrations, anonymousId, userId, sessionId, immediate);
            if (context != null)
                event.setContext(context);
            if (sessionState != null)
                event.put("sessionState", sessionState);
            return event;
        }

        /** Makes the event; builders override this or {@link #createPayload}. */
        Event createEvent(String messageId, Date timestamp, Map integrations, String anonymousId,
                          String userId, String sessionId, boolean overrideSettings) {
            // The default routes to createPayload, which throws unless overridden, so each
            // concrete builder must override one of the two; the raw Map here passes integrations
            // through unchecked.
            return createPayload(messageId, timestamp, integrations, anonymousId, userId, sessionId, overrideSettings);
        }

        Event createPayload(String messageId, Date timestamp, Map<String, Object> integrations, String anonymousId,
                            String userId, String sessionId, boolean overrideSettings) {
            throw new UnsupportedOperationException(getClass().getName() + " makes its events in createEvent");
        }

        abstract BaseBuilder self();
    }
}
