/*
 * Relays process lifecycle events to the application singleton: ON_START marks the app foreground
 * and ON_STOP background, each running its auto-logout check.
 */
package core.schoox.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifecycleObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        Application_Schoox.getInstance().setForeground(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        Application_Schoox.getInstance().setForeground(false);
    }
}
