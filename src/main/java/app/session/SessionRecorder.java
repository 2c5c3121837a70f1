/*
 * Declares accessors and controls for a session's identifier, user, activity name, count,
 * recording state and raw-typed collections.
 */
package app.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface SessionRecorder {
    void addScreenAction(String action);

    void removeScreenAction(String action);

    void finish();

    /**
     * setGestures takes an ArrayList while the other collection setters accept any List; the
     * getters return raw ArrayList or HashMap, so element types are not fixed here.
     */
    void setGestures(ArrayList gestures);

    void setMetrics(List metrics);

    void setSnapshots(List snapshots);

    void setEvents(List events);

    void clear();

    HashMap getProperties();

    HashMap getTags();

    ArrayList getMetrics();

    ArrayList getGestures();

    ArrayList getSnapshots();

    ArrayList getEvents();

    ArrayList getPendingUploads();

    ArrayList getScreenActions();

    String getSessionId();

    void setActivityName(String activityName);

    void setSessionId(String sessionId);

    void setUserId(String userId);

    void stop();

    void pause();

    void resume();

    void setRecording(boolean recording);

    void setSessionCount(int count);

    void flush();

    int getSessionCount();

    boolean isRecording();

    void attachListener(SessionListener listener);
}
