package app.discussion2;

/**
 * Callback for error titles and messages from review actions.
 */
public interface ReviewCallback {

    void onError3(String title);

    void onMessage(String message);
}
