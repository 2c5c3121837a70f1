/*
 * Shows a lecture's offline image full screen with pinch zoom while reporting attendance through a
 * view model once per second. onCreate takes a serializable LectureState from the saved bundle or
 * the launching intent, sends one first attendance update, starts the repeating updates and loads
 * the first file with Picasso. The Picasso callback refreshes the zoom attacher and fades out the
 * zoom hint, which happens once per state. onStop cancels the updates and shows a paused overlay,
 * and tapping its resume area restarts them.
 */
package core.schoox.course_card.image_viewer;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import images.AttendanceViewModel;
import images.ImageData;

import app.data.local.LectureItem;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_OfflineImageViewer extends SchooxActivity {
    private Toolbar toolbar;
    private ImageView imageView;
    private RelativeLayout controlsLayout;
    private LinearLayout resumeLayout;
    private TextView pausedText;
    private TextView tapText;
    private TextView zoomHintText;
    private RelativeLayout zoomHintLayout;
    private Handler handler;
    private AttendanceViewModel viewModel;
    private PhotoViewAttacher photoViewAttacher;
    private LectureState state;
    /**
     * Used as both duration and start offset, so the hint stays fully visible for 1000 ms, then
     * fades over 1000 ms and is gone after about 2 s.
     */
    private int fadeDuration = 1000;
    private Animation fadeAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityOfflineImageViewer);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();

        // A value of 1 sets this window to full brightness while the activity is shown.
        params.screenBrightness = 1;

        this.getWindow().setAttributes(params);

        // The saved bundle wins over the intent, so a cleared shouldFade survives recreation and
        // the hint is not shown again; state must end up non-null because later lines dereference
        // state.lecture.
        if (savedInstanceState != null) {
            state = (LectureState) savedInstanceState.getSerializable("state");
        } else {
            state = (LectureState) getIntent().getSerializableExtra("state");
        }

        viewModel = new ViewModelProvider(this).get(AttendanceViewModel.class);

        toolbar = findViewById(ViewIds.toolbar);
        imageView = findViewById(ViewIds.offlineImage);
        // The attacher wraps the view before any image is loaded; the Picasso callback calls
        // update() so zooming matches the drawable that was set.
        photoViewAttacher = new PhotoViewAttacher(imageView);

        zoomHintLayout = findViewById(ViewIds.zoomHintLayout);
        zoomHintText = findViewById(ViewIds.zoomHintText);
        zoomHintText.setText(AppUtils.translate("Pinch Out to Zoom In"));
        controlsLayout = findViewById(ViewIds.pausedLayout);
        resumeLayout = findViewById(ViewIds.resumeLayout);
        pausedText = findViewById(ViewIds.pausedText);
        pausedText.setText(AppUtils.translate("The lecture was paused"));
        tapText = findViewById(ViewIds.resumeText);
        tapText.setText(AppUtils.translate("Tap to resume attendance"));

        // The overlay is only shown after onStop, so this handler both restarts reporting and
        // hides it.
        resumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAttendanceUpdates();
                setControlsVisible(false);
            }
        });

        // One call with 1L and 0.0 goes out before the repeating updates, which pass 0L and 1.0
        // instead.
        viewModel.updateAttendance(state.lecture.getCourseId(), state.lecture.getLectureId(), state.lecture.getStartTime(), 1L, 0.0);
        startAttendanceUpdates();
        setupFadeAnimation();
        // The LectureState constructor always builds a one-element list, so index 0 is its only
        // file.
        loadImage(state.files.get(0).path);
    }

    private Callback picassoCallback = new Callback() {
        @Override
        public void onSuccess() {
            photoViewAttacher.update();
            // The flag is cleared after the first successful load, and since it is saved with the
            // state, later loads skip the fade.
            if (state.shouldFade) {
                zoomHintLayout.startAnimation(fadeAnimation);
                state.shouldFade = false;
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    public void setupToolbar() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.statusBar));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(DrawableRes.toolbarIcon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The lecture's sort order fills the translated template, so sort order 3 gives
            // "Lecture 3" when the translation keeps %d; this runs on every onResume.
            toolbar.setTitle(String.format(AppUtils.translate("Lecture %d"), state.lecture.getSortOrder()));
        }
    }

    private void setupFadeAnimation() {
        fadeAnimation = new AlphaAnimation(1f, 0f);
        fadeAnimation.setDuration(fadeDuration);
        fadeAnimation.setStartOffset(fadeDuration);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                zoomHintLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                zoomHintLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void loadImage(String path) {
        // When the file cannot be resolved, no request is made, so the callback never runs and the
        // zoom hint is never faded.
        if (AppUtils.resolveFile(path) == null) {
            AppUtils.showFileNotFound(this);
            return;
        }

        try {
            // A failed decode shows the default drawable; exceptions thrown while building the
            // request are only logged.
            Picasso.get().load(new File(path)).error(DrawableRes.imageDefault).into(imageView, picassoCallback);
        } catch (Exception ex) {
            AppUtils.logError(ex);
        }
    }

    private void setControlsVisible(boolean visible) {
        controlsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void startAttendanceUpdates() {
        // Created on the calling thread's looper, so the runnable and the view model call run on
        // the main thread.
        handler = new Handler();
        // reports attendance once per second until stopped
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    viewModel.updateAttendance(state.lecture.getCourseId(), state.lecture.getLectureId(), state.lecture.getStartTime(), 0L, 1.0);
                } catch (Exception exception) {
                    AppUtils.logError(exception);
                } finally {
                    // Rescheduling sits in finally so a failing update does not end the loop; only
                    // stopAttendanceUpdates stops it.
                    handler.postDelayed(this, 1000);
                }
            }
        };

        handler.post(r);
    }

    private void stopAttendanceUpdates() {
        // A null token removes every pending callback and message on this handler, including the
        // self-posting runnable.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Reporting stops while the activity is not visible and does not restart on its own; the
        // user must tap the overlay to resume.
        stopAttendanceUpdates();
        setControlsVisible(true);
    }

    /**
     * Saved into the bundle through Java serialization, so LectureItem and ImageData must be
     * serializable as well.
     */
    public static class LectureState implements Serializable {
        public final LectureItem lecture;
        final List<ImageData> files;
        public boolean shouldFade;

        public LectureState(LectureItem lecture) {
            this.lecture = lecture;
            // Holds exactly one image, the lecture's offline content path, in an immutable list.
            files = Collections.singletonList(new ImageData(lecture.getOfflineContent().getFilePath()));
            shouldFade = true;
        }

    }
}
