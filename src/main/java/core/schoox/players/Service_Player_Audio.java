/*
 * Plays audio from a URL in a started and bound service. A single MediaPlayer is prepared
 * asynchronously and then positioned by seekAndStart, while the attached PlayerControls receive
 * state, duration, position and error updates. Playing requests audio focus, holds a Wi-Fi lock,
 * starts a once-a-second position ticker and puts the notification in the foreground. Completion,
 * errors and stop schedule a stop of the whole service 30 seconds later unless playback starts
 * again. Focus changes, noisy-audio broadcasts and the notification buttons feed back into pause
 * and play.
 */
package core.schoox.players;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import core.schoox.utils.AppUtils;

import player.AudioPlayer;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Service_Player_Audio extends Service implements AudioPlayer, AudioManager.OnAudioFocusChangeListener {

    public final String logTag = getClass().getSimpleName();

    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private NotificationManager_Audio notificationManager;
    /**
     * Pending messages on this handler are the delayed self-stop. play removes them, and
     * completion, errors and stop reschedule them.
     */
    private final DelayedStopHandler delayedStopHandler = new DelayedStopHandler(this);
    private PlayerControls controls;
    private String currentUrl;
    private String title;
    private String artist;
    private Context appContext;
    private ScheduledExecutorService positionExecutor;
    private Runnable positionUpdater;
    private WifiManager.WifiLock wifiLock;
    /**
     * Read by the onPrepared listener, which is installed only once, so each load must store its
     * position here first.
     */
    private int startPosition;
    /**
     * Tracks the noisy receiver registration so releaseResources unregisters it once;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean noisyReceiverRegistered;

    /**
     * Holds the service only weakly, so a queued stop message does not keep a destroyed service
     * reachable. When the message arrives, a playing service is left alone; otherwise the service
     * stops itself and releases its resources.
     */
    private static class DelayedStopHandler extends Handler {
        private final WeakReference serviceRef;
        private String className = getClass().getCanonicalName();

        private DelayedStopHandler(Service_Player_Audio musicService) {
            serviceRef = new WeakReference(musicService);
        }

        @Override
        public void handleMessage(Message msg) {

            Service_Player_Audio service = (Service_Player_Audio) serviceRef.get();

            if (service != null&&service.mediaPlayer!=null) {
                if (service.isPlaying()) {
                    AppUtils.log("Ignoring delayed stop since the media player is in use.");
                    return;
                }

                AppUtils.log("Stopping service with delay handler.");
                service.stopSelf();
                service.releaseResources();
            }
        }
    }

    private final IBinder binder = new LocalBinder();

    /**
     * For in-process binding: clients cast the returned IBinder to this class and call getService
     * to reach the instance directly.
     */
    public class LocalBinder extends Binder {
        Service_Player_Audio getService() {
            return Service_Player_Audio.this;
        }
    }


    /**
     * Pauses when the system reports that audio output is about to become noisy, such as when
     * headphones are disconnected.
     */
    private BroadcastReceiver noisyReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pause();
            }

        }
    };

    /**
     * Called by the ticker on the executor's thread, not the main thread. It reports nothing while
     * the player is paused or absent.
     */
    private void notifyProgress() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            if (controls != null) {
                controls.setPosition(currentPosition);
            }
        }
    }

    /**
     * Creates and wires the player only if none exists, so the listeners survive reset, and only
     * releaseMediaPlayer forces a new one.
     */
    private void prepareMediaPlayer(final int position) {

        startPosition = position;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stops the ticker and sets the shown position to 0 before reporting
                    // completion. The 30 second delayed stop and the notification refresh happen
                    // only when controls are attached.
                    stopPositionUpdates(true);
                    if (controls != null) {
                        controls.setState(PlaybackCallback.COMPLETED);
                        controls.pause();
                        delayedStopHandler.removeCallbacksAndMessages(null);

                        delayedStopHandler.sendEmptyMessageDelayed(0, 1000*30);

                        notificationManager.startNotification(title, artist);
                    }
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    seekAndStart(startPosition);
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    delayedStopHandler.removeCallbacksAndMessages(null);
                    delayedStopHandler.sendEmptyMessageDelayed(0, 1000*30);

                    if (controls != null) {
                        controls.onError();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });

        }
    }

    private void requestAudioFocus() {
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

    }

    private void startPositionUpdates() {
        // A shut-down executor rejects new tasks, so after stopPositionUpdates nulls it, a fresh
        // one is created here.
        if (positionExecutor == null) {
            positionExecutor = Executors.newSingleThreadScheduledExecutor();
        }

        if (positionUpdater == null) {
            positionUpdater = new Runnable() {
                @Override
                public void run() {
                    notifyProgress();
                }
            };
        }

        // The first tick runs at once, then one runs every second.
        positionExecutor.scheduleAtFixedRate(positionUpdater, 0, 1L, TimeUnit.SECONDS);
    }

    /**
     * shutdownNow interrupts a running tick and discards the schedule. With resetPosition true,
     * the controls are told 0, but only if an executor existed.
     */
    private void stopPositionUpdates(boolean resetPosition) {
        if (positionExecutor != null) {
            positionExecutor.shutdownNow();
            positionExecutor = null;
            positionUpdater = null;
            if (resetPosition) {
                if (controls != null) {
                    controls.setPosition(0);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The ticker is stopped first so it no longer queries the player once it has been
        // released.
        stopPositionUpdates(false);
        releaseMediaPlayer();
        releaseResources();
    }

    /**
     * prepareAsync returns at once, and the position is applied later by seekAndStart from the
     * onPrepared listener. Failures of either step are only logged and do not reach the caller.
     */
    @Override
    public void load(String url, int position) {
        currentUrl = url;
        prepareMediaPlayer(position);
        try {
            mediaPlayer.setDataSource(url);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Acts only when a player exists and is not playing. The Wi-Fi lock is not reference counted,
     * so acquiring it on every play still needs only one release. Removing the handler messages
     * cancels any pending delayed stop.
     */
    @Override
    public void play() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                if (controls != null) {
                    controls.setState(PlaybackCallback.PLAYING);
                }
                wifiLock.acquire();

                requestAudioFocus();

                startPositionUpdates();
                delayedStopHandler.removeCallbacksAndMessages(null);

                updateNotification();
            }
        }
    }

    /**
     * The ticker keeps running, but notifyProgress reports nothing while paused. No delayed stop
     * is scheduled, so a paused service stays alive.
     */
    @Override
    public void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (controls != null) {
                    controls.setState(PlaybackCallback.PAUSED);
                }
                updateNotification();
            }
        }
    }

    @Override
    public void stopPlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                if (controls != null) {
                    controls.setState(PlaybackCallback.STOPPED);
                }
                // Give a grace period
                delayedStopHandler.removeCallbacksAndMessages(null);
                // The stop fires 30000 ms later, and stopForeground(true) also removes the
                // notification.
                delayedStopHandler.sendEmptyMessageDelayed(0, 1000*30);

                stopForeground(true);
            }
        }
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            // reset returns the player to its idle state, which setDataSource in load requires.
            mediaPlayer.reset();
            // Reloads from the start. load stores the new position for the onPrepared listener,
            // which is set only once per player.
            load(currentUrl, 0);
            if (controls != null) {
                controls.setState(PlaybackCallback.RESET);
            }
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            stopPositionUpdates(true);
        }
    }

    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }


    @Override
    public void setMetadata(String title, String artist) {
        this.title = title;
        this.artist = artist;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }


    @Override
    public void onAudioFocusChange(int focusChange) {

        AppUtils.log(String.valueOf(focusChange));
        switch (focusChange) {
            // Ducks to 40% volume and returns to full volume 5 seconds later, without pausing.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                if (audioManager != null) {
                    mediaPlayer.setVolume(0.4f, 0.4f);
                    restoreVolumeDelayed();
                }
                break;
            }
            // Regaining focus goes through play, which starts the player whenever it is not
            // already playing.
            case AudioManager.AUDIOFOCUS_GAIN: {
                play();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS: {
                pause();
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause();
                break;
            default:
                return;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        AppUtils.log("onCreate()");

        WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "schoox_lock");
        wifiLock.setReferenceCounted(false);

        // Creating the notification manager here cancels all of the app's current notifications,
        // because its constructor does so.
        notificationManager = new NotificationManager_Audio(this);
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {

        AppUtils.log("onStartCommand");
        IntentFilter noisyIntentFilter = new IntentFilter();
        noisyIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        getApplicationContext().registerReceiver(
                noisyReceiver,
                noisyIntentFilter);
        noisyReceiverRegistered = true;
        return START_STICKY;
    }


    /**
     * Tears down the notification, any pending delayed stop, audio focus and the noisy receiver,
     * but leaves the MediaPlayer and Wi-Fi lock to releaseMediaPlayer.
     */
    public void releaseResources() {

        notificationManager.stopNotification();

        delayedStopHandler.removeCallbacksAndMessages(null);

        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }



        // Registered with the application context, so it must be unregistered with the
        // same object.
        if (noisyReceiverRegistered) {
            getApplicationContext().unregisterReceiver(noisyReceiver);
            noisyReceiverRegistered = false;
        }

    }

    /**
     * Reports the duration, then seeks, comparing positions in whole seconds. With a duration of
     * 125900 ms, a position of 125400 gives 125 on both sides, so it counts as the end: position 1
     * is reported and no seek is made. A position of 0 seeks to 1 ms, and any other position seeks
     * to itself. With no controls attached, nothing is sought, and any exception is only printed.
     */
    public void seekAndStart(int position) {

        try {
            int duration = mediaPlayer.getDuration();
            if(controls!=null) {
                controls.setDuration(duration);
                if (position / 1000 == duration / 1000) {
                    controls.setPosition(1);
                } else if (position != 0) {
                    seekTo(position);
                    controls.setPosition(position);
                } else {
                    seekTo(1);
                    controls.setPosition(1);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts or refreshes the notification. The first call after the manager is created or stopped
     * also puts the service in the foreground.
     */
    public void updateNotification() {
        notificationManager.startNotification(title, artist);
    }

    /**
     * Nulling the field makes the next load create and wire a new player.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    public void restoreVolumeDelayed() {
        // Runs on the main thread, and a new Handler is created for each duck.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                //restore volume
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
            }
        }, 5000);
    }

    /**
     * Controls may be null or replaced at any time, and every use of them in this class checks for
     * null first.
     */
    public void setControls(PlayerControls controls) {
        this.controls = controls;
    }
}
