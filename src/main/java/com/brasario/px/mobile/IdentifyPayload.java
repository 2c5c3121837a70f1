/*
 * Builds identify events that carry a user, an account or both as attributes. Each Builder setter
 * keeps what unmodifiableCopy returns. createPayload refuses to build when neither user nor
 * account has content. Otherwise the constructor folds whichever objects are present into one
 * Attributes and sets it on the Event base, whose other fields come from BaseBuilder.
 */
package com.brasario.px.mobile;

import com.brasario.px.mobile.internal.BrasarioUtils;

import java.util.Date;
import java.util.Map;

class IdentifyPayload extends Event {
    IdentifyPayload(
            String messageId,
            Date timestamp,
            Map<String, Object> integrations,
            String anonymousId,
            String userId,
            String encodedUserId,
            User user,
            Account account,
            boolean overrideSettings
    ) {
        super(EventType.IDENTIFY, messageId, timestamp, integrations, anonymousId, userId, encodedUserId, overrideSettings);

        // Attributes is created only when needed. A user alone gives one Attributes holding the
        // user, and both give a single Attributes holding user and account. With neither, it stays
        // null.
        Attributes allAttributes = null;
        if (user != null) {
            allAttributes = new Attributes();
            allAttributes.putUser(user);
        }
        if (account != null) {
            if (allAttributes == null) {
                allAttributes = new Attributes();
            }
            allAttributes.putAccount(account);
        }
        setAttributes(allAttributes);
    }

    /**
     * Only the brasario id appears in the text, and user and account details are not included.
     */
    @Override public String toString() {
        return "IdentifyPayload{" +
                "\"gainsightId=\"" + getBrasarioId() + "\"" +
                '}';
    }

    /** Fluent API for creating {@link IdentifyPayload} instances. */
    public static class Builder extends BaseBuilder {
        private User user;
        private Account account;

        public Builder setAccount(Account account) {
            // A null account fails here rather than at build time, and the builder keeps the
            // result of unmodifiableCopy, not the caller's object.
            BrasarioUtils.assertNotNull(account, "account");
            this.account = account.unmodifiableCopy();
            return this;
        }

        public Builder setUser(User user) {
            BrasarioUtils.assertNotNull(user, "user");
            this.user = user.unmodifiableCopy();
            return this;
        }

        @Override Builder self() {
            return this;
        }

        @Override
        IdentifyPayload createPayload(
                String messageId,
                Date timestamp,
                Map<String, Object> integrations,
                String anonymousId,
                String userId,
                String encodedUserId,
                boolean overrideSettings
        ) {
            // One of the two is enough. With neither set, or both empty, this throws
            // NullPointerException before any payload exists.
            if (BrasarioUtils.isNullOrEmpty(user) && BrasarioUtils.isNullOrEmpty(account)) {
                throw new NullPointerException("either user or account are required");
            }

            return new IdentifyPayload(messageId, timestamp, integrations, anonymousId, userId, encodedUserId, user, account, overrideSettings);
        }
    }
}
