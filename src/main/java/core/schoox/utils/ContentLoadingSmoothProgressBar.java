/*
 * Progress bar that toggles its own visibility through two runnables, clearing the matching
 * pending flag when each runs. The show step records when the bar became visible and does nothing
 * more once stopped is set. Attaching to or detaching from a window drops both runnables if still
 * queued.
 */
package core.schoox.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ContentLoadingSmoothProgressBar extends SmoothProgressBar {

    /**
     * -1 while hidden; otherwise the wall-clock millis at which the show step made the bar
     * visible.
     */
    private long startTime = -1;

    private boolean hidePosted = false;
    private boolean showPending = false;
    private boolean stopped = false;

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hidePosted = false;
            startTime = -1;
            // GONE rather than INVISIBLE, so the bar also gives up its layout space.
            ContentLoadingSmoothProgressBar.this.setVisibility(View.GONE);
        }
    };

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showPending = false;
            // A stop set before this step runs keeps the bar hidden, though showPending is still
            // cleared.
            if (!stopped) {
                startTime = System.currentTimeMillis();
                ContentLoadingSmoothProgressBar.this.setVisibility(View.VISIBLE);
            }
        }
    };

    private void cancelPendingCallbacks() {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        cancelPendingCallbacks();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPendingCallbacks();
    }
}
