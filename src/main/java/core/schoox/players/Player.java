package core.schoox.players;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;

import player.PlayerViewModel;

/**
 * Plays a video lecture in a VideoPlayer, from the downloaded file when isOffline is set, else from
 * lecture_url. It resumes at lecture_time (seconds); without fast_forward the user cannot seek past
 * the furthest point played. Views and progress are reported like the audio player's, as "video".
 */
public class Player extends SchooxActivity implements VideoPlayer.PlayerListener, AlertDialogFragment.DialogClickListener {

    private PlayerViewModel viewModel;
    private VideoPlayer videoPlayer;

    private int courseId;
    private int lectureId;
    private int lectureIndex;
    private String lectureTitle;
    private String lectureUrl;
    private String path;
    private float lectureTime;
    private boolean fastForward;
    private boolean isOffline;
    private long userId;
    private boolean shouldTrack = true;

    private int maxPositionReached;
    private long playStartTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(PlayerViewModel.class);

        Bundle extras = getIntent().getExtras();
        courseId = extras.getInt("courseid");
        // Fast forward is allowed unless the caller explicitly passes false.
        fastForward = extras.getBoolean("fast_forward", true);
        lectureId = extras.getInt("lecture_id");
        lectureIndex = extras.getInt("lecture_index");
        lectureTitle = extras.getString("lecture_title");
        lectureUrl = extras.getString("lecture_url");
        lectureTime = extras.getFloat("lecture_time");
        path = extras.getString("path");
        isOffline = extras.getBoolean("isOffline");
        userId = extras.getLong("userId");

        // Video outside a course is never reported as progress.
        if (courseId == 0) {
            shouldTrack = false;
        }

        videoPlayer = new VideoPlayer(this, null);
        setContentView(videoPlayer);
        setToolbarTitle(lectureIndex != 0 ? String.format(AppUtils.translate("Lecture %d"), lectureIndex) : lectureTitle);

        videoPlayer.setPlayerListener(this);
        videoPlayer.setBookmarks(new ArrayList<Integer>());
        maxPositionReached = (int) lectureTime;
        if (!fastForward) {
            // the player raises the limit itself while it plays
            videoPlayer.setCanSeek(false);
            videoPlayer.setMaxSeek(maxPositionReached);
        }
        videoPlayer.setDataSource(isOffline ? path : lectureUrl);
        if (maxPositionReached > 0) {
            videoPlayer.setProgress(maxPositionReached);
        }

        viewModel.getLecture(lectureId, courseId, userId).observe(this, new Observer() {
            @Override
            public void onChanged(Object lectureItem) {
                if (shouldTrack)
                    trackProgress(1, -1, -1, -1);
            }
        });
    }

    /** startOrEnd is 1 for a start event and 0 for a progress event. */
    private void trackProgress(long startOrEnd, double duration, double progress, double currentTime) {
        viewModel.sendProgress(lectureId, courseId, userId, startOrEnd, duration, progress, currentTime, "video");
    }

    /** Reports how far the video got (e.g. 45 s of 180 s is 25 %) and the seconds played since the last start. */
    private void reportProgress(int position) {
        if (!shouldTrack) return;
        if (position > maxPositionReached) maxPositionReached = position;
        int length = videoPlayer.getVideoLength();
        if (maxPositionReached == 0 || length <= 0) return;

        double percentage = Math.min(100.0, maxPositionReached * 100.0 / length);
        double played = playStartTime == 0 ? 0 : (System.currentTimeMillis() - playStartTime) / 1000.0;
        playStartTime = 0;
        trackProgress(0, maxPositionReached, percentage, played);
    }

    @Override
    public void onBookmarkReached(int bookmark) {
    }

    @Override
    public boolean isSeekAllowed() {
        // seeks apply at once, none waits for a confirmation
        return false;
    }

    @Override
    public void onPause(int progress) {
        reportProgress(progress);
    }

    @Override
    public void onPlay(int progress) {
        playStartTime = System.currentTimeMillis();
    }

    @Override
    public void onSeekTo(int progress) {
    }

    @Override
    public void onCompleted() {
        reportProgress(videoPlayer.getVideoLength());
    }

    @Override
    public void onError(int errorCode) {
        AppUtils.logDebug("Video playback error " + errorCode);
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        new AlertDialogFragment.Builder().setRequestId("exitDialog").setOkText(AppUtils.translate("OK"))
                .setMessage(AppUtils.translate("This video is unavailable. Please try again later")).build().show(getSupportFragmentManager(), "exitDialog");
    }

    @Override
    public void onEnterFullScreen() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }

    @Override
    public void onExitFullScreen() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pausing reports the progress (onPause above), also when the screen is left
        videoPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        videoPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onDialogClick(String tag, boolean success, Serializable serializable) {
        if ("exitDialog".equals(tag) && success) {
            finish();
        }
    }
}
