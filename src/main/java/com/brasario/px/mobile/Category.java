/*
 * Builds the screen event. The constructor tags it SCREEN and copies every entry of the given
 * screen data into fresh attributes, and the builder refuses to create one without screen data.
 */
package com.brasario.px.mobile;

import java.util.Date;
import java.util.Map;

/**
 * The screen event (the files name it by this name): the screen's data become its attributes.
 */
class Category extends Event {

    Category(String messageId, Date timestamp, Map<String, Object> integrations, String anonymousId,
             String userId, String sessionId, ScreenEventData screen, boolean overrideSettings) {
        super(EventType.SCREEN, messageId, timestamp, integrations, anonymousId, userId, sessionId, overrideSettings);
        Attributes attributes = new Attributes();
        // Entries are copied at construction, so later puts to the screen map don't reach the
        // event.
        attributes.putAll(screen);
        setAttributes(attributes);
    }

    static class Builder extends BaseBuilder {
        private ScreenEventData screen;

        Builder screen(ScreenEventData screen) {
            this.screen = screen;
            return this;
        }

        @Override
        Category createPayload(String messageId, Date timestamp, Map<String, Object> integrations, String anonymousId,
                               String userId, String sessionId, boolean overrideSettings) {
            // Fails at build time, before the constructor would call putAll on null.
            if (screen == null)
                throw new NullPointerException("screen is required");
            return new Category(messageId, timestamp, integrations, anonymousId, userId, sessionId, screen, overrideSettings);
        }

        @Override
        Builder self() {
            return this;
        }
    }
}
