package fgu.schoox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.RuntimeEnvironment;

/**
 * The job tests' shared first and last step: {@link #track()} when a test starts, {@link #close()}
 * before its server stops. Closing destroys every screen that the test opened and still holds, then
 * lets the requests they started finish, so that no late answer lands in the next test, and drops the
 * app's process-wide instances (offline store, sync, transfers) as a new process starts without them.
 */
public final class OpenScreens {

    private static final List<Activity> screens = new ArrayList<>();

    private OpenScreens() {
    }

    /** Remembers each screen created from now on in this test's application. */
    public static void track() {
        screens.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { screens.add(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { screens.remove(activity); }
        });
    }

    /** Destroys the screens still open, newest first, then waits for their requests. */
    public static void close() {
        List<Activity> open = new ArrayList<>(screens);
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity screen = open.get(i);
            Instrumentation system = InstrumentationRegistry.getInstrumentation();
            for (Runnable step : new Runnable[] {() -> system.callActivityOnPause(screen),
                    () -> system.callActivityOnStop(screen), () -> system.callActivityOnDestroy(screen)}) {
                try {
                    step.run();
                } catch (RuntimeException alreadyPast) {
                    // the screen was already past this step
                }
            }
        }
        awaitRequests();
        screens.clear();
        // The next test is a new process: the app's process-wide instances are made again there.
        for (Class<?> single : new Class<?>[] {core.schoox.db.offline.Database_Offline.class, app.data.local.OfflineSyncManager.class,
                core.schoox.utils.S3TransferManager.class, core.schoox.offline.course_card.OfflineDownloadTracker.class}) {
            try {
                java.lang.reflect.Field instance = single.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main thread until no request is running or queued and no answer waits on the main
     * thread, for a fifth of a second on end (10 s at most): a count can read 0 between two requests.
     */
    public static void awaitRequests() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, quiet = 0; i < 500 && quiet < 10; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException failedOnClosedScreen) {
                // an answer that reached a closed screen; the test is over
            }
            quiet = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }
}
