/*
 * Callback that receives a message, either alone or with an integer code.
 */
package app.model2;

public interface MessageListener {
    void onMessage(String message);
    void onMessageCode(String message, int code);
}
