/*
 * Receives a review request's raw response text or a message to show.
 */
package app.discussion2;

public interface ReviewCallback {

    void onSendResponse(String response);

    void onMessage(String message);
}
