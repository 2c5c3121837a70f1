/*
 * Declares an argumentless start and stop pair with no results.
 */
package app.session;

public interface SessionLifecycle {
    void start();
    void stop();
}
