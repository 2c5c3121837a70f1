package tracking;

/**
 * Receives a named interaction event with one value, for example "text_changed" with TRUE.
 */
public interface EventTracker {
    void track(String event, Object value);
}
