package com.brasario.px.mobile;

import android.app.Application;
import android.content.SharedPreferences;

import com.brasario.px.mobile.internal.BrasarioUtils;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The user's session and ids as the SDK keeps them in its preferences: an anonymous id for the
 * device, the identified user id, the id the back end gives the user (sent back with the answer
 * to an events upload), and the session id, which is renewed after the settings' idle timeout.
 */
class SessionProvider {

    interface Factory {
        SessionProvider create(Application application, String tag, String productId);
    }

    interface Listener {
        void onSessionInitialized(String newSessionId, String oldSessionId);

        void onSessionChanged(String newSessionId, String oldSessionId);
    }

    static final Factory DEFAULT_FACTORY = new Factory() {
        @Override
        public SessionProvider create(Application application, String tag, String productId) {
            return new SessionProvider(BrasarioUtils.getSharedPreferences(application, tag));
        }
    };

    private static final String ANONYMOUS_ID = "anonymousId";
    private static final String USER_ID = "userId";
    private static final String APTRINSIC_ID = "aptrinsicId";

    private final SharedPreferences prefs;
    private Listener listener;
    private String sessionId;
    private long sessionStart;
    private long lastActivity;
    private long timeoutMillis = TimeUnit.MINUTES.toMillis(30);

    SessionProvider(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    SessionProvider withListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** The idle timeout comes from the settings' session.timeoutSeconds. */
    synchronized void applySettings(ConfigData settings) {
        if (settings == null)
            return;
        ValueMap session = settings.getValueMap("session");
        if (session != null)
            timeoutMillis = TimeUnit.SECONDS.toMillis(session.getLong("timeoutSeconds", TimeUnit.MILLISECONDS.toSeconds(timeoutMillis)));
    }

    /**
     * The current session id; the first call starts a session, and a call after the idle timeout
     * starts a new one.
     */
    String getSessionId() {
        String oldId;
        String newId;
        boolean initialized;
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (sessionId != null && now - lastActivity < timeoutMillis) {
                lastActivity = now;
                return sessionId;
            }
            oldId = sessionId;
            initialized = oldId == null;
            newId = startSession(now);
        }
        notifySession(initialized, newId, oldId);
        return newId;
    }

    private String startSession(long now) {
        sessionId = UUID.randomUUID().toString();
        sessionStart = now;
        lastActivity = now;
        return sessionId;
    }

    private void notifySession(boolean initialized, String newId, String oldId) {
        Listener l = listener;
        if (l == null)
            return;
        if (initialized)
            l.onSessionInitialized(newId, oldId);
        else
            l.onSessionChanged(newId, oldId);
    }

    synchronized ValueMap getSessionState() {
        ValueMap state = new ValueMap();
        state.put("sessionId", sessionId);
        state.put("sessionStart", sessionStart);
        state.put("lastActivity", lastActivity);
        return state;
    }

    /** The ids an event carries: anonymous, user and back-end id. */
    synchronized ValueMap getUserInfo() {
        ValueMap info = new ValueMap();
        info.put(ANONYMOUS_ID, getAnonymousId());
        info.put(USER_ID, prefs.getString(USER_ID, null));
        info.put(APTRINSIC_ID, prefs.getString(APTRINSIC_ID, null));
        return info;
    }

    private String getAnonymousId() {
        String id = prefs.getString(ANONYMOUS_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(ANONYMOUS_ID, id).apply();
        }
        return id;
    }

    /** The id the back end gave the identified user; null until an upload answered with one. */
    synchronized String getAptrinsicId() {
        return prefs.getString(APTRINSIC_ID, null);
    }

    /**
     * Keeps the identified user id; a different user drops the back-end id of the previous one.
     * True when the user changed.
     */
    synchronized boolean updateIdentity(String identifyId) {
        String current = prefs.getString(USER_ID, null);
        if (identifyId == null || identifyId.equals(current))
            return false;
        SharedPreferences.Editor editor = prefs.edit().putString(USER_ID, identifyId);
        if (current != null)
            editor.remove(APTRINSIC_ID);
        editor.apply();
        return true;
    }

    /** The answer to an upload may carry the user's back-end id under "aptrinsicId". */
    synchronized void onEventsUploaded(ValueMap response) {
        String aptrinsicId = response == null ? null : response.getString(APTRINSIC_ID);
        if (!BrasarioUtils.isNullOrEmpty(aptrinsicId))
            prefs.edit().putString(APTRINSIC_ID, aptrinsicId).apply();
    }

    /** Forgets the user and starts a new anonymous id and session. */
    void reset() {
        String oldId;
        String newId;
        synchronized (this) {
            prefs.edit().remove(USER_ID).remove(APTRINSIC_ID).remove(ANONYMOUS_ID).apply();
            oldId = sessionId;
            newId = startSession(System.currentTimeMillis());
        }
        notifySession(oldId == null, newId, oldId);
    }
}
