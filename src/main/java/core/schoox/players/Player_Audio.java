package core.schoox.players;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.data.local.LectureItem;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;

import player.AudioPlayer;
import player.PlayerViewModel;

public class Player_Audio extends SchooxActivity implements AlertDialogFragment.DialogClickListener {

    private PlayerViewModel mViewModel;

    private Intent serviceIntent;

    private Player_Audio activity;
    // lecture props
    private int courseId;
    private int lectureId;
    private int lectureIndex;
    private String lectureTitle;
    private String path;

    private int startPositionMs;

    private boolean fastForward;

    private int resumePositionMs;
    private int maxPositionReached;
    private boolean isOffline;
    private int duration;
    private String lectureUrl;
    private String url;
    private float lectureTime;
    private String screenTitle, lectureHeading;
    private TextView titleLabel, headingText, elapsedText, totalText, durationText, audioLabel;
    private ImageView playButton, audioIcon,  coverImage;
    private ProgressBar loadingBar;
    private boolean isPlaying;
    private RelativeLayout audioContainer;
    private boolean isSeeking = false;
    private int startSeekingTime;
    int userSelectedPosition = 0;
    private boolean exitRequested = false;
    private SeekBar seekBar;
    private AudioPlayer playerAdapter;
    private double playStartTime;
    private Service_Player_Audio playerService;
    private long userId;
    private boolean shouldTrack = true;

    private void initViews() {
        elapsedText = findViewById(ViewIds.elapsedTimeText);
        elapsedText.setTypeface(AppUtils.defaultTypeface);
        totalText = findViewById(ViewIds.totalTimeText);
        totalText.setTypeface(AppUtils.defaultTypeface);

        playButton = findViewById(ViewIds.playButton);


        loadingBar = findViewById(ViewIds.loadingBar);
        coverImage = findViewById(ViewIds.coverImage);

        showPlayButton();

        playButton.setOnClickListener(playClickListener);

        seekBar = findViewById(ViewIds.seekBar);
        seekBar.setOnSeekBarChangeListener(seekListener);

    }

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AppUtils.logDebug("onProgressChanged");

            if (fromUser) {
                userSelectedPosition = progress;

                if (!fastForward) {
                    // Seeking to a spot no further than the furthest point already played is
                    // always allowed when fast forward is off.
                    if (maxPositionReached < userSelectedPosition) {
                        // user is attempting fast forwarding over video content that has not been watched yet
                        if (resumePositionMs < userSelectedPosition) {
                            playerAdapter.seekTo(startSeekingTime);
                        } else {
                            playerAdapter.seekTo(userSelectedPosition);
                        }
                        AppUtils.logDebug(" mPlayerAdapter.seekTo(startSeekingTime);");
                        AppUtils.logDebug("maxPositionReached");
                        AppUtils.logDebug(String.valueOf(maxPositionReached));
                        AppUtils.logDebug("userSelectedPosition");
                        AppUtils.logDebug(String.valueOf(userSelectedPosition));

                    } else {
                        playerAdapter.seekTo(userSelectedPosition);
                        AppUtils.logDebug("1 mPlayerAdapter.seekTo(userSelectedPosition);");
                    }
                } else {
                    AppUtils.logDebug("2 mPlayerAdapter.seekTo(userSelectedPosition);");

                    playerAdapter.seekTo(userSelectedPosition);
                }

            } else {
                // Player-driven updates are the only place maxPositionReached and resumePositionMs
                // grow, so they only ever move forward during a session.
                try {
                    if (maxPositionReached < progress) {
                        maxPositionReached = progress;
                    }
                    // resumePositionMs follows maxPositionReached upward but is never lowered
                    // here, keeping the start position from the intent unlocked even before it is
                    // replayed.
                    if (maxPositionReached >= resumePositionMs) {
                        resumePositionMs = maxPositionReached;
                    }
                    elapsedText.setText(AppUtils.formatDuration(progress));

                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            AppUtils.logDebug("onStartTrackingTouch");

            // Only the first touch of a drag records startSeekingTime, so repeated touches before
            // the reset still roll back to the original spot.
            if (!isSeeking) {
                isSeeking = true;
                startSeekingTime = seekBar.getProgress();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            AppUtils.logDebug("onStopTrackingTouch");
            // isSeeking stays true for 1.6 s after the finger lifts, so a quick new drag keeps the
            // first start position.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isSeeking = false;
                }
            }, 1600);
        }
    };

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            togglePlayback();
        }
    };

    private void showPlayButton() {

        playButton.setImageResource(DrawableRes.icPlay);
        playButton.setTag("play");
        isPlaying = false;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            Service_Player_Audio.LocalBinder binder = (Service_Player_Audio.LocalBinder) serviceBinder;
            playerService = binder.getService();
            playerService.setControls(new PlaybackListener());
            playerAdapter = playerService;
            // Downloaded lectures play from the local path; everything else, including non-lecture
            // audio, streams from url.
            if (lectureId > 0 && isOffline)
                playerAdapter.load(path, startPositionMs);
            else
                playerAdapter.load(url, startPositionMs);
            // The "Lecture n" heading is only passed as metadata when a lecture index is set.
            playerAdapter.setMetadata((lectureIndex != 0 ? lectureHeading : ""), lectureTitle);

            AppUtils.logDebug("onStart: create MediaPlayer");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppUtils.logDebug("onServiceDisconnected");
            playerAdapter = null;
        }
    };

    private void bindPlaybackService() {
        // Binding happens at most once per intent; onDestroy clears serviceIntent so a new
        // activity instance binds again.
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, Service_Player_Audio.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        AppUtils.logDebug("initializePlaybackController: MediaPlayerHolder progress callback set");
    }

    private void showAudioInfo() {
        if (lectureId > 0 && courseId != 0) {
            audioContainer.setVisibility(View.VISIBLE);
            headingText = findViewById(ViewIds.headingText);
            headingText.setTypeface(AppUtils.defaultTypeface);
            headingText.setText(lectureHeading);

            audioLabel = findViewById(ViewIds.audioLabel);
            audioLabel.setTypeface(AppUtils.defaultTypeface);
            audioLabel.setText(AppUtils.translate("Audio"));
            audioIcon = findViewById(ViewIds.audioIcon);

            titleLabel = findViewById(ViewIds.titleLabel);
            titleLabel.setTypeface(AppUtils.defaultTypeface);
            durationText = findViewById(ViewIds.durationText);
            durationText.setTypeface(AppUtils.defaultTypeface);
            durationText.setText(AppUtils.formatDuration((long) lectureTime));
            TextView titleText = findViewById(ViewIds.lectureTitleText);
            titleText.setTypeface(AppUtils.defaultTypeface);
            titleText.setText(lectureTitle);

            if (AppUtils.getScreenType(activity) != 2 && AppUtils.getScreenType(activity) != 3 && AppUtils.getScreenType(activity) != 4) {
                audioLabel.setVisibility(View.VISIBLE);
                audioIcon.setVisibility(View.VISIBLE);
            } else {
                audioLabel.setVisibility(View.GONE);
                audioIcon.setVisibility(View.GONE);
            }

        } else {
            audioContainer.setVisibility(View.GONE);
        }
        if (courseId == 0) {
            audioContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Receives playback events from the bound service and keeps the seek bar, buttons and progress
     * reporting in step with them.
     */
    public class PlaybackListener extends PlaybackCallback {
        public void log(String message) {
            AppUtils.logDebug(message);
        }

        @Override
        public void onPositionChanged(int position) {
            AppUtils.logDebug("positon " + String.valueOf(position));
            AppUtils.logDebug("maxPositionReached " + String.valueOf(maxPositionReached));
            AppUtils.logDebug("userSelectedPosition " + String.valueOf(userSelectedPosition));
            AppUtils.logDebug("startSeekingTime " + String.valueOf(startSeekingTime));

            if (!fastForward) {
                // When seeking is restricted, playback may run at most 2 seconds beyond the
                // unlocked point; a larger jump (e.g. 10000 ms with resumePositionMs 6000) is
                // snapped back to maxPositionReached.
                if ((position - resumePositionMs) < 2000) {
                    seekBar.setProgress(position);
                } else {
                    AppUtils.logDebug("fix ");
                    playerAdapter.seekTo(maxPositionReached);
                }
            } else {
                seekBar.setProgress(position);
            }
            if (position == 0) {
                showPlayButton();
            }
        }

        @Override
        public void onDurationSet(int duration) {
            seekBar.setMax(duration);
            Player_Audio.this.duration = duration;
            AppUtils.logDebug(String.format("setPlaybackDuration: setMax(%d)", duration));
            totalText.setText(AppUtils.formatDuration(duration));
            loadingBar.setVisibility(View.GONE);
            coverImage.setVisibility(View.VISIBLE);
            togglePlayback();
        }

        @Override
        public void onStateChanged(int state) {
            log(String.format("onStateChanged(%s)", PlaybackCallback.stateToString(state)));

            switch (state) {
                case PAUSED: {
                    if (shouldTrack) {
                        // Progress is reported only when something was played and playback ended
                        // short of the full length; zero duration is excluded, which also avoids
                        // dividing by zero.
                        if (maxPositionReached != 0 && maxPositionReached < duration && duration > 0) {

                            // Percentage of the lecture reached, e.g. 45000 ms of 180000 ms gives
                            // 25.0.
                            double initialPercentage = ((maxPositionReached * 1.0) / (duration * 1.0)) * 100;
                            double totalProgressPercentage = initialPercentage;
                            // Values at or below 0.1 % are not sent; anything over 100 is capped
                            // at 100.
                            if (totalProgressPercentage > 0.1 && totalProgressPercentage < 105) {
                                if (totalProgressPercentage > 100.0) {
                                    totalProgressPercentage = 100.0;
                                }

                                // Seconds listened since the last play started; if no play start
                                // was recorded the time is 0, and the start is cleared so the same
                                // span is not counted twice.
                                double lectureTime = (System.currentTimeMillis() - playStartTime) / 1000.0;
                                if (playStartTime == 0)
                                    lectureTime = 0;
                                playStartTime = 0;

                                // Reported duration is the furthest point reached in seconds, e.g.
                                // 45000 ms becomes 45.0.
                                double totalDuration = maxPositionReached * 1.0 / 1000;
                                trackProgress(lectureId, courseId, userId, 0, totalDuration, totalProgressPercentage, lectureTime);
                            }
                        }
                    }
                    showPlayButton();
                    break;
                }
                // This state always reports 100 % with the full length in seconds, with no check
                // on how far the user got.
                case COMPLETED: {
                    if (shouldTrack) {
                        double lectureTime = (System.currentTimeMillis() - playStartTime) / 1000.0;
                        if (playStartTime == 0)
                            lectureTime = 0;
                        playStartTime = 0;
                        double totalDuration = duration * 1.0 / 1000;
                        trackProgress(lectureId, courseId, userId, 0, totalDuration, 100, lectureTime);
                    }
                    break;
                }
                case STOPPED: {
                    if (shouldTrack) {
                        // Same report as the paused state, but sent before finish() so the last
                        // reached position is recorded when the activity closes on this state.
                        if (maxPositionReached != 0 && maxPositionReached < duration && duration > 0) {

                            double initialPercentage = ((maxPositionReached * 1.0) / (duration * 1.0)) * 100;
                            double totalProgressPercentage = initialPercentage;
                            if (totalProgressPercentage > 0.1 && totalProgressPercentage < 105) {
                                if (totalProgressPercentage > 100.0) {
                                    totalProgressPercentage = 100.0;
                                }

                                double lectureTime = (System.currentTimeMillis() - playStartTime) / 1000.0;
                                if (playStartTime == 0)
                                    lectureTime = 0;
                                playStartTime = 0;

                                double totalDuration = maxPositionReached * 1.0 / 1000;
                                trackProgress(lectureId, courseId, userId, 0, totalDuration, totalProgressPercentage, lectureTime);
                            }
                        }
                    }
                    finish();
                    showPlayButton();
                    break;
                }
                // Marks the start of a listening span used by the next progress report.
                case PLAYING: {
                    if (shouldTrack)
                        playStartTime = System.currentTimeMillis();
                    showPauseButton();
                    break;
                }
            }
        }

        @Override
        public void onPlaybackReset() {
            showPlayButton();
            (Player_Audio.this).initViews();
        }

        @Override
        void onPlaybackFailed() {
            playerAdapter.reset();
            startPositionMs = 0;
            resumePositionMs = startPositionMs;

            if (shouldTrack) {
                if (maxPositionReached != 0 && maxPositionReached < duration && duration > 0) {

                    double initialPercentage = ((maxPositionReached * 1.0) / (duration * 1.0)) * 100;
                    double totalProgressPercentage = initialPercentage;
                    if (totalProgressPercentage > 0.1 && totalProgressPercentage < 105) {
                        if (totalProgressPercentage > 100.0) {
                            totalProgressPercentage = 100.0;
                        }

                        double lectureTime = (System.currentTimeMillis() - playStartTime) / 1000.0;
                        if (playStartTime == 0)
                            lectureTime = 0;
                        playStartTime = 0;

                        double totalDuration = maxPositionReached * 1.0 / 1000;
                        trackProgress(lectureId, courseId, userId, 0, totalDuration, totalProgressPercentage, lectureTime);
                    }
                }
            }

            // The dialog is shown on the UI thread because the failure callback may arrive on
            // another thread; its tag matches the check in onDialogClick.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        (new AlertDialogFragment.Builder()).setOkText(AppUtils.translate("OK"))
                                .setMessage(AppUtils.translate("This audio is unavailable. Please try again later")).build().show(getSupportFragmentManager(), "exitDialog");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    private void bindViewModel() {


        // On each lecture update the stored weight becomes lectureTime, and a start event
        // (startOrEnd 1 with -1 placeholders) is reported when tracking is on.
        mViewModel.getLecture(lectureId, courseId, userId).observe(this, new Observer() {
            @Override
            public void onChanged(Object lectureItem) {
                if (lectureItem != null) {
                    Player_Audio.this.lectureTime = (float) ((LectureItem) lectureItem).getWeight();
                }
                if (shouldTrack)
                    trackProgress(lectureId, courseId, userId, 1, -1, -1, -1);
            }
        });
    }


    /**
     * startOrEnd is 1 for a start event and 0 for a progress event; the media type is always
     * "audio".
     */
    private void trackProgress(long lectureId, long courseId, long userId, long startOrEnd, double duration, double progress, double currentTime) {
        mViewModel.sendProgress(lectureId, courseId, userId, startOrEnd, duration, progress, currentTime, "audio");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = new ViewModelProvider(this).get(PlayerViewModel.class);

        setContentView(LayoutIds2.activityPlayerAudio);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        activity = this;
        if (savedInstanceState == null) {
            // receive data from calling activity
            courseId = getIntent().getExtras().getInt("courseid");
            // Fast forward is allowed unless the caller explicitly passes false.
            if (getIntent().getExtras().containsKey("fast_forward"))
                fastForward = getIntent().getExtras().getBoolean("fast_forward");
            else
                fastForward = true;

            lectureId = getIntent().getExtras().getInt("lecture_id");
            lectureUrl = getIntent().getExtras().getString("lecture_url");
            lectureTime = getIntent().getExtras().getFloat("lecture_time");
            lectureIndex = getIntent().getExtras().getInt("lecture_index");
            lectureTitle = getIntent().getExtras().getString("lecture_title");
            path = getIntent().getExtras().getString("path");
            isOffline = getIntent().getExtras().getBoolean("isOffline");
            userId = getIntent().getExtras().getLong("userId");

        } else {
            // restore instance state
            courseId = savedInstanceState.getInt("courseid");
            fastForward = savedInstanceState.getBoolean("fast_forward");
            lectureId = savedInstanceState.getInt("lecture_id");
            lectureUrl = savedInstanceState.getString("lecture_url");
            lectureIndex = savedInstanceState.getInt("lecture_index");
            lectureTime = savedInstanceState.getFloat("lecture_time");
            lectureTitle = savedInstanceState.getString("lecture_title");
            path = savedInstanceState.getString("path");
            // isOffline is read from the intent even when restoring, not from the saved state.
            isOffline = getIntent().getExtras().getBoolean("isOffline");
            userId = savedInstanceState.getLong("userId");

        }

        audioContainer = findViewById(ViewIds.audioContainer);

        // Only real course lectures resume at the saved lecture time in seconds, e.g. 12.5 becomes
        // 12500 ms; other audio starts at 0.
        if (lectureId > 0 && courseId != 0) {
            url = lectureUrl;
            startPositionMs = (int) (lectureTime * 1000);
        } else {
            audioContainer.setVisibility(View.GONE);
            startPositionMs = 0;

            if (savedInstanceState == null) {
                url = getIntent().getExtras().getString("url");
            } else {
                url = savedInstanceState.getString("url");
            }
        }

        // After a turn, playback goes on from where it was and keeps the furthest point reached.
        if (savedInstanceState != null && savedInstanceState.getInt("position") > 0) {
            startPositionMs = savedInstanceState.getInt("position");
            maxPositionReached = savedInstanceState.getInt("max_position");
        }

        // used to avoid fast forwarding over content that has not been played yet
        resumePositionMs = startPositionMs;

        lectureHeading = "Lecture " + String.valueOf(lectureIndex);

        // Audio outside a course (courseId 0) is never reported as progress.
        if (courseId == 0) {
            shouldTrack = false;
        }

        bindViewModel();
        initViews();


        if (lectureId > 0)
            setToolbarTitle(String.format(AppUtils.translate("Lecture %d"), lectureIndex));
        else
            setToolbarTitle(screenTitle = AppUtils.translate("Wall"));

        showAudioInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is unbound and stopped whenever it was bound, even if it never connected
        // or has since disconnected.
        if (serviceIntent != null) {
            unbindService(serviceConnection);
            stopService(serviceIntent);
            serviceIntent = null;
            playerAdapter = null;
        }
    }

    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Progress on back is only sent while audio is playing, since the pause state already
            // reported it.
            if (shouldTrack) {
                if (isPlaying) {
                    if (maxPositionReached != 0 && maxPositionReached < duration && duration > 0) {

                        double initialPercentage = ((maxPositionReached * 1.0) / (duration * 1.0)) * 100;
                        double totalProgressPercentage = initialPercentage;
                        if (totalProgressPercentage > 0.1 && totalProgressPercentage < 105) {
                            if (totalProgressPercentage > 100.0) {
                                totalProgressPercentage = 100.0;
                            }

                            double lectureTime = (System.currentTimeMillis() - playStartTime) / 1000.0;
                            if (playStartTime == 0)
                                lectureTime = 0;
                            playStartTime = 0;

                            double totalDuration = maxPositionReached * 1.0 / 1000;
                            trackProgress(lectureId, courseId, userId, 0, totalDuration, totalProgressPercentage, lectureTime);
                        }
                    }
                }
            }

            // After reporting, back press is handed on to the default handling so the activity
            // closes.
            this.setEnabled(false); // Disable this callback so the dispatcher falls back to the default behavior
            getOnBackPressedDispatcher().onBackPressed();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void togglePlayback() {
        // playerAdapter is null until the service connects, so taps before then are ignored.
        if (playerAdapter == null) {
            return;
        }
        if (!playerAdapter.isPlaying()) {
            playerAdapter.play();
            showPauseButton();
        } else {
            playerAdapter.pause();
            showPlayButton();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The service is bound here rather than in onCreate so returning to the activity
        // reconnects if the binding was lost.
        if (playerAdapter == null) {
            bindPlaybackService();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("courseid", courseId);
        outState.putString("url", url);
        outState.putBoolean("fast_forward", fastForward);
        outState.putInt("lecture_id", lectureId);
        outState.putString("lecture_url", lectureUrl);
        outState.putInt("lecture_index", lectureIndex);
        outState.putFloat("lecture_time", lectureTime);
        outState.putString("lecture_title", lectureTitle);
        outState.putString("path", path);
        outState.putLong("userId", userId);
        outState.putBoolean("isOffline", isOffline);
        outState.putInt("position", seekBar.getProgress());
        outState.putInt("max_position", maxPositionReached);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isChangingConfigurations()) {
            if (playerAdapter != null && playerAdapter.isPlaying()) {
                AppUtils.logDebug("onStop: don't release MediaPlayer as screen is rotating & playing");
            }
        }
    }

    @Override
    public void onDialogClick(String tag, boolean success,
                              Serializable serializable) {
        // Only the OK of the unavailable-audio dialog leaves the screen; any error while leaving
        // is swallowed.
        if ("exitDialog".equals(tag) && success) {
            try {
                getOnBackPressedDispatcher().onBackPressed();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public void showPauseButton() {
        playButton.setImageResource(DrawableRes.icPause);
        playButton.setTag("pause");
        isPlaying = true;
    }

}
