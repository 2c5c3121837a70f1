/*
 * Embeds a video player view that drives an Android MediaPlayer through a SurfaceView, a bookmark
 * seek bar, tap zones and time labels. Preparation starts only once the surface exists and a data
 * source is set; onPrepared then sizes the seek bar, applies any queued progress and may autoplay.
 * Position is tracked in whole seconds in currentSeconds, which play() seeks to before each start.
 * While playing, a 500 ms handler loop moves the bar, grows the seek limit when seeking is off,
 * and pauses at bookmarks. State changes are reported through PlayerListener.
 */
package core.schoox.players;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import resources.AboutMeFragment;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.io.IOException;
import java.util.List;

import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

public class VideoPlayer extends RelativeLayout {
	/**
	 * Callbacks to the host; progress values are in whole seconds and onBookmarkReached receives
	 * the bookmark's index in the list, not its time.
	 */
	public interface PlayerListener {

		void onBookmarkReached(int bookmark);

		/**
		 * Consulted when a seek-bar drag ends; returning true stores the dragged target as a
		 * pending seek and leaves playback where it was.
		 */
		boolean isSeekAllowed();

		void onPause(int progress);

		void onPlay(int progress);

		void onSeekTo(int progress);

		void onCompleted();

		void onError(int errorCode);

		void onEnterFullScreen();

		void onExitFullScreen();
	}

	private BookmarkSeekBar seekBar;
	private SurfaceView surfaceView;
	private RelativeLayout videoContainer, controlsLayout, headerLayout;
	private ImageView playButton,  fullScreenButton;
	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private TextView currentTimeText, durationText;
	private ProgressBar loadingProgressBar;
	private DoubleTapView rewindTapView, forwardTapView;

	private boolean screenOnWhilePlaying = true;
	private boolean bookmarkCheckEnabled = true;
	private boolean showCurrentTime = true;
	private boolean showDuration = true;
	private boolean autoPlay = true;
	private boolean showPlayButton = true;
	private boolean resumeAfterSeek = true;
	private boolean canSeek = true;
	private boolean relativeSeekEnabled = true;
	private int seekIntervalSeconds = 10;
	private boolean showSecondaryProgress = true;
	private PlayerListener listener;
	/**
	 * Raw list read by progressUpdater with an int cast, so its elements must be Integers holding
	 * seconds.
	 */
	private List bookmarks;
	/**
	 * Set when the surface is created; prepareMedia does nothing until it is true.
	 */
	private boolean surfaceReady;
	private boolean prepared;

	private String dataSource;
	/**
	 * maxSeconds of -1 means no seek limit, and -1 in pendingProgress or pendingSeek means nothing
	 * is queued; currentSeconds is the resume position that play() seeks to.
	 */
	private int maxSeconds = -1, currentSeconds, pendingProgress = -1, pendingSeek = -1;
	private boolean playbackError;
	private boolean fullScreenMode, showFullScreenToggle;
	private int minBarHeight;
	
	/**
	 * Runs progressUpdater on the thread that built the view.
	 */
	private Handler handler = new Handler();

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs, 0, 0);
	}

	public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs, defStyle, 0);
	}

	private void initialize(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		// Every field lookup below depends on the ids in this inflated layout, so they must exist
		// there.
		View view = LayoutInflater.from(context).inflate(LayoutIds2.video_player, null);
		addView(view);

		// Brings the state flags back to their "nothing loaded" values before any listener can
		// fire.
		listener = null;
		surfaceReady = false;
		prepared = false;
		maxSeconds = -1;
		pendingProgress = -1;
		pendingSeek = -1;
		playbackError = false;

		seekBar = view.findViewById(ViewIds.seek_bar);
		surfaceView = view.findViewById(ViewIds.surface_view);
		videoContainer = view.findViewById(ViewIds.video_container);
		controlsLayout = view.findViewById(ViewIds.controls_layout);
		playButton = view.findViewById(ViewIds.play_button);
		currentTimeText = view.findViewById(ViewIds.current_time_text);
		durationText = view.findViewById(ViewIds.duration_text);
		headerLayout = view.findViewById(ViewIds.header_layout);
		loadingProgressBar = view.findViewById(ViewIds.loading_progress_bar);
		rewindTapView = view.findViewById(ViewIds.rewind_tap_view);
		forwardTapView = view.findViewById(ViewIds.forward_tap_view);
		fullScreenButton = view.findViewById(ViewIds.full_screen_button);

		if (attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AboutMeFragment.VideoPlayer, defStyle, defStyleRes);

			try {
				screenOnWhilePlaying = a.getBoolean(AboutMeFragment.VideoPlayer_screenOnWhilePlaying, true);
				bookmarkCheckEnabled = a.getBoolean(AboutMeFragment.VideoPlayer_bookmarkCheckEnabled, true);
				showCurrentTime = a.getBoolean(AboutMeFragment.VideoPlayer_showCurrentTime, true);
				showDuration = a.getBoolean(AboutMeFragment.VideoPlayer_showDuration, true);
				autoPlay = a.getBoolean(AboutMeFragment.VideoPlayer_autoPlay, true);
				resumeAfterSeek = a.getBoolean(AboutMeFragment.VideoPlayer_resumeAfterSeek, true);
				canSeek = a.getBoolean(AboutMeFragment.VideoPlayer_canSeek, true);
				relativeSeekEnabled = a.getBoolean(AboutMeFragment.VideoPlayer_relativeSeekEnabled, true);
				seekIntervalSeconds = a.getInteger(AboutMeFragment.VideoPlayer_seekInterval, 10);
				showPlayButton = a.getBoolean(AboutMeFragment.VideoPlayer_showPlayButton, true);
				showSecondaryProgress = a.getBoolean(AboutMeFragment.VideoPlayer_showSecondaryProgress, true);
				showFullScreenToggle = a.getBoolean(AboutMeFragment.VideoPlayer_showFullScreenToggle, true);

				currentTimeText.setTextColor(a.getColor(AboutMeFragment.VideoPlayer_currentTimeColor, getResources().getColor(ColorRes.player_time_text)));
				// The fallback of 12 is taken as raw pixels because the size is applied with
				// COMPLEX_UNIT_PX.
				currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(AboutMeFragment.VideoPlayer_currentTimeSize, 12));

				durationText.setTextColor(a.getColor(AboutMeFragment.VideoPlayer_durationColor, getResources().getColor(ColorRes.player_time_text)));
				durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(AboutMeFragment.VideoPlayer_durationSize, 12));


				int bookmarkDrawableResource = a.getResourceId(AboutMeFragment.VideoPlayer_bookmarkDrawable, DrawableRes.bookmark_marker);
				setBookmarksDrawable(bookmarkDrawableResource);

				seekBar.setThumb(a.getDrawable(AboutMeFragment.VideoPlayer_thumb));
				seekBar.setProgressTintList(ColorStateList.valueOf(a.getColor(AboutMeFragment.VideoPlayer_progressColor, getResources().getColor(ColorRes.player_progress))));
				seekBar.setSecondaryProgressTintList(ColorStateList.valueOf(a.getColor(AboutMeFragment.VideoPlayer_secondaryProgressColor, getResources().getColor(ColorRes.player_secondary_progress))));
				seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(a.getColor(AboutMeFragment.VideoPlayer_progressBackgroundColor, getResources().getColor(ColorRes.player_progress_background))));
				int color = a.getColor(AboutMeFragment.VideoPlayer_barBackgroundColor, getResources().getColor(ColorRes.player_bar_background));
				seekBar.setBackgroundColor(color);
				headerLayout.setBackgroundColor(color);
			}
			finally {
				// The TypedArray must be recycled even if applying an attribute throws.
				a.recycle();
			}
		}

		currentTimeText.setVisibility(showCurrentTime ? View.VISIBLE : View.GONE);
		// Saved so setBottomBarVisible can restore this height after setting it to 0.
		minBarHeight = videoContainer.getMinimumHeight();

		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		// A max of 0 keeps the duration label hidden until onPrepared sets the real length.
		seekBar.setMax(0);

		setCanSeek(canSeek);
		updateToggleVisibility();
		// The listener is still null here, so this only lays out the views and fires no
		// full-screen callback.
		setFullScreenMode(fullScreenMode);

		loadingProgressBar.setVisibility(VISIBLE);
		playButton.setVisibility(GONE);

		// This player only becomes usable after surfaceCreated gives it a display and prepares the
		// source.
		mediaPlayer = new MediaPlayer();

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setSizeFromLayout();
		updateTimeLabels();

		invalidate();

		bindListeners();
	}

	private void bindListeners() {
		fullScreenButton.setOnClickListener(this::onFullScreenClick);

		forwardTapView.setOnDoubleTapListener(new DoubleTapView.DoubleTapListener() {

			@Override
			public void onSingleTap() {
				surfaceView.performClick();
			}

			@Override
			public void onDoubleTap() {
				// A double tap that cannot seek falls through to a normal click, toggling play and
				// pause.
				if (canSeek && relativeSeekEnabled && isBeforeMaxSeek()) {
					seekRelative(seekIntervalSeconds);
				}
				else {
					surfaceView.performClick();
				}
			}
		});

		rewindTapView.setOnDoubleTapListener(new DoubleTapView.DoubleTapListener() {

			@Override
			public void onSingleTap() {
				surfaceView.performClick();
			}

			@Override
			public void onDoubleTap() {
				if (canSeek && relativeSeekEnabled && isBeforeMaxSeek()) {
					// Evaluates to the negated interval, e.g. 10 becomes -10, to jump backwards.
					seekRelative(seekIntervalSeconds - (seekIntervalSeconds * 2));
				}
				else {
					surfaceView.performClick();
				}
			}
		});

		surfaceView.setOnClickListener(this::onVideoClick);

		playButton.setOnClickListener(this::onPlayButtonClick);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateTimeLabels();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Dragging pauses playback so the thumb is not moved by progressUpdater during the
				// drag.
				pause();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				// When the listener allows it, the dragged target is only stored in pendingSeek
				// and the bar snaps back to currentSeconds; applyPendingSeek performs the jump
				// later.
				if (listener != null && listener.isSeekAllowed()) {
					pendingSeek = progress;

					VideoPlayer.this.seekBar.setProgress(currentSeconds);
					seekTo(currentSeconds);
					if (listener != null) listener.onSeekTo(currentSeconds);
				}
				else if (maxSeconds != -1 && progress > maxSeconds) {
					progress = maxSeconds;
					VideoPlayer.this.seekBar.setProgress(progress);
				}
				else if (currentSeconds != progress) {
					currentSeconds = progress;

					seekTo(progress);
					if (listener != null) listener.onSeekTo(progress);
				}
			}
		});

		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceReady = true;
				// A release() on surface destruction nulls the player, so a new one is built and
				// wired when the surface returns.
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					attachPlayerListeners();
				}
				mediaPlayer.setDisplay(holder);
				mediaPlayer.setScreenOnWhilePlaying(screenOnWhilePlaying);
				// One of the two places preparation can start; it needs the data source to be set
				// already.
				prepareMedia();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				release();
			}
		});

		attachPlayerListeners();
	}

	/**
	 * Called at setup and again for each MediaPlayer created in surfaceCreated, so callbacks
	 * follow the current instance.
	 */
	private void attachPlayerListeners() {
		mediaPlayer.setOnBufferingUpdateListener(this::onBufferingUpdate);
		mediaPlayer.setOnErrorListener(this::onPlayerError);
		mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);
		mediaPlayer.setOnErrorListener(this::onPrepareError);
		mediaPlayer.setOnPreparedListener(this::onPrepared);
	}

	private boolean isBeforeMaxSeek() {
		// With a limit of 60, a position of 59 passes and 60 does not.
		return maxSeconds == -1 || getProgress() < maxSeconds;
	}

	private void onFullScreenClick(View view) {
		setFullScreenMode(!fullScreenMode);
	}

	private void onVideoClick(View view) {
		// Clicks before preparation are ignored; when paused at or past the seek limit, a click
		// will not resume.
		if (mediaPlayer != null && prepared) {
			if (mediaPlayer.isPlaying()) {
				pause();
			}
			else if (isBeforeMaxSeek()) {
				play();
			}
		}
	}

	private void onPlayButtonClick(View view) {
		play();
	}

	private void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (showSecondaryProgress) {
			// the seek bar works in seconds, the duration is in milliseconds
			seekBar.setSecondaryProgress(mp.getDuration() / 1000 * percent / 100);
			seekBar.invalidate();
		}
	}

	private boolean onPlayerError(MediaPlayer mp, int what, int extra) {
		if (listener != null) listener.onError(what);

		return false;
	}

	private void onPlaybackCompleted(MediaPlayer mp) {
		// After a failure flagged by onPrepareError, a completion callback is not passed on as a
		// finished video.
		if (!playbackError) {
			AppUtils.log("Video completed");
			updateTimeLabels();
			if (listener != null) listener.onCompleted();
		}
	}

	private boolean onPrepareError(MediaPlayer mp, int what, int extra) {
		// Marks the failure so onPlaybackCompleted stays quiet; onPrepared clears the flag after a
		// later successful preparation.
		playbackError = true;
		if (listener != null) listener.onError(what);

		return false;
	}

	private void onPrepared(MediaPlayer mp) {
		prepared = true;
		playbackError = false;
		loadingProgressBar.setVisibility(GONE);
		// The seek bar range is whole seconds, truncated from milliseconds.
		seekBar.setMax((mp.getDuration() / 1000));
		// Applies a position requested through setProgress while the player was not yet prepared.
		if (pendingProgress != -1) {
			setProgress(pendingProgress);
			pendingProgress = -1;
		}
		updateTimeLabels();
		// Without autoplay the play button is shown so the user can start playback.
		if (autoPlay) play();
		else updatePlayButton();
	}

	private void prepareMedia() {
		if (!surfaceReady) return;
		// Nothing is loaded when AppUtils.validateString yields null for the source.
		if (AppUtils.validateString(dataSource) == null) return;

		// Reset returns the player to its idle state, which setDataSource requires if it was used
		// before.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(dataSource);
		}
		catch (IOException e) {
			if (listener != null) listener.onError(MediaPlayer.MEDIA_ERROR_IO);
			return;
		}
		// Preparation is asynchronous; onPrepared continues the setup once it finishes.
		mediaPlayer.prepareAsync();
	}

	private String formatTime(int seconds) {
		long ms = seconds * 1000L;
		long hours = MILLISECONDS.toHours(ms);
		// For example 3725 seconds gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds,
		// shown as "1:02:05".
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, MILLISECONDS.toMinutes(ms) - HOURS.toMinutes(hours), MILLISECONDS.toSeconds(ms) - MINUTES.toSeconds(MILLISECONDS.toMinutes(ms)));
		}
		// Under an hour, 125 seconds formats as "02:05".
		return String.format("%02d:%02d", MILLISECONDS.toMinutes(ms) - HOURS.toMinutes(MILLISECONDS.toHours(ms)), MILLISECONDS.toSeconds(ms) - MINUTES.toSeconds(MILLISECONDS.toMinutes(ms)));
	}

	private void seekRelative(int seconds) {
		if (mediaPlayer != null && prepared) {
			AppUtils.log("Relative seek " + seconds);

			// Calls MediaPlayer.pause directly, so no onPause is reported for a relative jump.
			mediaPlayer.pause();

			int currentPosition = mediaPlayer.getCurrentPosition();
			if (seconds < 0) {
				// At 4500 ms a 10 second rewind gives -5500, clamped to 0.
				currentPosition -= Math.abs(seconds) * 1000;
				if (currentPosition < 0) {
					currentPosition = 0;
				}
			}
			else if (seconds > 0) {
				// At 95000 ms of a 100000 ms video a 10 second skip gives 105000, clamped to
				// 100000.
				currentPosition += (seconds * 1000);

				if (currentPosition > mediaPlayer.getDuration()) {
					currentPosition = mediaPlayer.getDuration();
				}
			}

			currentSeconds = currentPosition / 1000;

			// play() seeks to currentSeconds and restarts, which is what performs the jump.
			play();
		}
	}

	private void seekTo(int seconds) {
		AppUtils.log("seek to " + seconds);
		if (mediaPlayer != null && prepared) {
			pause();
			currentSeconds = seconds;
			// MediaPlayer positions are in milliseconds, so seconds are multiplied by 1000.
			mediaPlayer.seekTo(seconds * 1000);
			// With resumeAfterSeek off the video stays paused at the new point and the play button
			// reappears.
			if (resumeAfterSeek) play();
			updatePlayButton();
		}
	}

	private void updateToggleVisibility() {
		fullScreenButton.setVisibility(showFullScreenToggle ? VISIBLE : GONE);
	}

	private void updateTimeLabels() {
		// The duration label needs a known length; its text is set from the bar's max in seconds.
		if (seekBar.getMax() > 0) {
			durationText.setText(formatTime(seekBar.getMax()));
			durationText.setVisibility(prepared && showDuration ? VISIBLE : GONE);
		}
		else {
			durationText.setVisibility(GONE);
		}
		durationText.invalidate();

		currentTimeText.setText(formatTime(seekBar.getProgress()));
		currentTimeText.invalidate();
	}

	/**
	 * Drops a target stored by a seek-bar drag so applyPendingSeek will not jump to it.
	 */
	public void clearPendingSeek() {
		pendingSeek = -1;
	}

	public boolean isPlaying() {
		return (mediaPlayer != null ? mediaPlayer.isPlaying() : false);
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			AppUtils.log("Pause video");

			mediaPlayer.pause();
			// Saving the paused position lets play() resume from this second.
			currentSeconds = mediaPlayer.getCurrentPosition() / 1000;
			updatePlayButton();
			if (listener != null) listener.onPause(currentSeconds);
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			// Nulling the player tells surfaceCreated to build a fresh one; prepared is cleared so
			// play and seek calls do nothing meanwhile.
			mediaPlayer = null;
			prepared = false;
		}
	}

	public void applyPendingSeek() {
		// Performs the jump deferred in onStopTrackingTouch.
		if (pendingSeek != -1) {
			setProgress(pendingSeek);
			pendingSeek = -1;
		}
	}

	public void setBottomBarVisible(boolean visible) {
		controlsLayout.setVisibility(visible ? VISIBLE : GONE);
		if (visible) {
			videoContainer.setMinimumHeight(minBarHeight);
		}
		else {
			videoContainer.setMinimumHeight(0);
		}

		invalidate();
	}

	public void play() {
		// Requires a prepared, paused player; otherwise the call does nothing.
		if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
			AppUtils.log("Start video");

			// Resuming seeks to the stored second, so a 12.8 s pause point restarts at 12 s.
			mediaPlayer.seekTo(currentSeconds * 1000);
			mediaPlayer.start();
			// Starts the polling loop, which stops rescheduling itself once playback stops.
			handler.post(progressUpdater);

			updatePlayButton();
			if (listener != null) listener.onPlay(currentSeconds);
		}
	}

	public void stop() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			AppUtils.log("Stop video");

			mediaPlayer.stop();
			// After stop the player must be prepared again before play() will work.
			prepared = false;

			updatePlayButton();
		}
	}
	
	/**
	 * Polls every 500 ms while playing; a paused or released player ends the loop.
	 */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int seconds = mediaPlayer.getCurrentPosition() / 1000;

				seekBar.setProgress(seconds);
				currentTimeText.setText(formatTime(seconds));

				// When seeking is off, the seek limit follows the furthest second reached, so the
				// user can seek back but not ahead.
				if (!canSeek && getMaxSeek() < seconds) {
					setMaxSeek(seconds);
				}

				if (bookmarkCheckEnabled && bookmarks != null) {
					for (int i = 0; i < bookmarks.size(); i++) {
						// The currentSeconds check stops the same bookmark firing again right
						// after resume, since the pause left currentSeconds on that second.
						if (currentSeconds != seconds && (int) bookmarks.get(i) == seconds) {
							currentSeconds = seconds;

							pause();
							if (listener != null) listener.onBookmarkReached(i);

							// Returning without rescheduling ends the loop; play() posts it again
							// on resume.
							return;
						}
					}
				}

				handler.postDelayed(this, 500);
			}
		}
	};

	public void updatePlayButton() {
		if (mediaPlayer != null) {
			// The button shows only when prepared, paused, enabled and not past the seek limit.
			if (showPlayButton && (maxSeconds == -1 || (getProgress() <= maxSeconds))) {
				playButton.setVisibility(prepared && !mediaPlayer.isPlaying() ? VISIBLE : GONE);
			}
			else {
				playButton.setVisibility(GONE);
			}
		}
		else {
			playButton.setVisibility(GONE);
		}

		playButton.invalidate();
	}

	public boolean getFullScreenMode() {
		return fullScreenMode;
	}

	public int getMaxSeek() {
		return maxSeconds;
	}

	public int getProgress() {
		// Reports 0 until the player is prepared.
		if (mediaPlayer != null && prepared) {
			return mediaPlayer.getCurrentPosition() / 1000;
		}

		return 0;
	}

	public int getVideoLength() {
		if (mediaPlayer != null && prepared) {
			return mediaPlayer.getDuration() / 1000;
		}

		return 0;
	}

	public void setBookmarks(List<Integer> bookmarks) {
		this.bookmarks = bookmarks;
		// An empty list skips the seek bar update.
		if (bookmarks.size() > 0) {
			int[] bookmarksArray = bookmarks.stream().mapToInt(p -> p).toArray();
			seekBar.setBookmarks(bookmarksArray);
		}
	}

	public void setBookmarksDrawable(int resource) {
		seekBar.setBookmarksDrawable(resource);
	}

	public void setCanSeek(boolean canSeek) {
		this.canSeek = canSeek;
	}

	/**
	 * Only stores the source; loading starts in surfaceCreated, so it must be set before the
	 * surface is created.
	 */
	public void setDataSource(String source) {
		dataSource = source;
	}

	/**
	 * Switches layout sizes between filling the parent and the views' minimum sizes, then reports
	 * the change to the listener.
	 */
	public void setFullScreenMode(boolean fullScreen) {
		fullScreenMode = fullScreen;

		if (fullScreenMode) {
			ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			videoContainer.setLayoutParams(params);

			params = controlsLayout.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			controlsLayout.setLayoutParams(params);

			params = surfaceView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			surfaceView.setLayoutParams(params);

			if (listener != null) {
				listener.onEnterFullScreen();
			}
		}
		else {
			ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			videoContainer.setLayoutParams(params);

			params = controlsLayout.getLayoutParams();
			params.height = controlsLayout.getMinimumHeight();
			controlsLayout.setLayoutParams(params);

			params = surfaceView.getLayoutParams();
			params.width = surfaceView.getMinimumWidth();
			surfaceView.setLayoutParams(params);

			if (listener != null) {
				listener.onExitFullScreen();
			}
		}
		invalidate();
	}

	public void setMaxSeek(int maxSeek) {
		maxSeconds = maxSeek;
	}

	public void setPlayerListener(PlayerListener listener) {
		this.listener = listener;
	}

	public void setProgress(int progress) {
		// Before preparation the request is queued and onPrepared applies it.
		if (mediaPlayer != null && prepared) {
			AppUtils.log("set progress to " + progress);

			seekBar.setProgress(progress);
			currentSeconds = progress;
			seekTo(progress);

			updateTimeLabels();
		}
		else {
			pendingProgress = progress;
		}
	}

	/**
	 * Read in surfaceCreated, so changes take effect the next time the surface is created.
	 */
	public void setScreenOnWhilePlaying(boolean screenOnWhilePlaying) {
		this.screenOnWhilePlaying = screenOnWhilePlaying;
	}

	public void setShowFullScreenToggle(boolean showToggle) {
		showFullScreenToggle = showToggle;
		updateToggleVisibility();
	}

	public void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}
}
