package app.discussion2;

import android.os.Handler;

/**
 * Holds the progress of a multi-step load and applies progress updates after a short delay.
 */
public abstract class DelayedProgress {

    //keep track of total loading steps
    private static int total = 0;
    /**
     * Static, so all callers share one progress counter; start() resets it to zero.
     */
    private static int progress = 0;

    static void setProgress(int progress) {
        DelayedProgress.progress = progress;
    }

    //configure# of loading steps
    public static void start(int total) {
        DelayedProgress.total = total;
        DelayedProgress.progress = 0;
    }

    /**
     * Must be called on a thread with a Looper, since new Handler() binds to the caller's looper;
     * the value lands 600 ms later.
     */
    public static void setProgressDelayed(final int progress) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DelayedProgress.setProgress(progress);
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(runnable, 600);
    }


}
