/*
 * Callback with a started signal and a failure that carries its reason.
 */
package app.callback;

public interface ResultListener {

    void onStarted();
    void onFailed(String reason);

}
