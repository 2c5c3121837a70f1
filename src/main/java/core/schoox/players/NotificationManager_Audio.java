/*
 * Keeps a media-style notification in step with the audio service and turns its buttons back into
 * service calls. The service calls startNotification whenever playback state changes. The first
 * call builds the notification, registers this object as a receiver for the three private actions
 * and puts the service in the foreground; later calls repost it under the same id 412. Each button
 * fires a broadcast that onReceive maps to pause, play, or stop and release. stopNotification
 * undoes the registration and the foreground state, and the started flag keeps either path from
 * running twice.
 */
package core.schoox.players;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import core.schoox.utils.AppUtils;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds;

public class NotificationManager_Audio extends BroadcastReceiver {

    private final Service_Player_Audio service;
    private final int smallIcon;
    private final NotificationManager notificationManager;
    private final PendingIntent pausePendingIntent;
    private final PendingIntent playPendingIntent;
    private final PendingIntent stopPendingIntent;
    /**
     * Set only after the receiver is registered and the service is in the foreground. It chooses
     * between the first-start path and the repost path, and guards stopNotification.
     */
    private boolean started = false;
    /**
     * Title and artist are kept from the last startNotification call, so every rebuild shows the
     * same text.
     */
    private String title;
    private String artist;

    public NotificationManager_Audio(Service_Player_Audio service) {
        this.service = service;
        smallIcon = LayoutIds.primaryLayout;
        notificationManager = (NotificationManager) service.getSystemService(
                Context.NOTIFICATION_SERVICE);

        String pkg = service.getPackageName();

        // Android 12 and later require each PendingIntent to state its mutability. All three share
        // request code 100 but differ in action, so they stay distinct PendingIntents, and
        // FLAG_CANCEL_CURRENT replaces any earlier one with the same action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pausePendingIntent = PendingIntent.getBroadcast(service, 100,
                    new Intent(ACTION_PAUSE).setPackage(pkg),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

            playPendingIntent = PendingIntent.getBroadcast(service, 100,
                    new Intent(ACTION_PLAY).setPackage(pkg),
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

            stopPendingIntent = PendingIntent.getBroadcast(service, 100,
                    new Intent(ACTION_STOP).setPackage(pkg),
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        }
        else{
            pausePendingIntent = PendingIntent.getBroadcast(service, 100,
                    new Intent(ACTION_PAUSE).setPackage(pkg),
                    PendingIntent.FLAG_CANCEL_CURRENT);
            playPendingIntent = PendingIntent.getBroadcast(service, 100,
                    new Intent(ACTION_PLAY).setPackage(pkg),
                    PendingIntent.FLAG_CANCEL_CURRENT);
            stopPendingIntent = PendingIntent.getBroadcast(service, 100,
                    new Intent(ACTION_STOP).setPackage(pkg),
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Clears every notification this app currently shows before this manager posts its own.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Adds the play or pause button, chosen by whether the service is playing right now, and then
     * the stop button. The toggle is always added first, so the returned 0 is its index, which the
     * compact view uses.
     */
    private int updatePlayPauseAction(androidx.core.app.NotificationCompat.Builder builder) {
        AppUtils.log("updatePlayPauseAction");
        int playPauseButtonPosition = 0;
        if (service.isPlaying()) {

            builder.addAction(
                    new androidx.core.app.NotificationCompat.Action(DrawableRes.pauseIcon,
                            "pause",
                            pausePendingIntent));

        } else {
            builder.addAction(
                    new androidx.core.app.NotificationCompat.Action(DrawableRes.playIcon,
                            "play",
                            playPendingIntent));
        }

        builder.addAction(
                new androidx.core.app.NotificationCompat.Action(DrawableRes.stopIcon,
                        "stop",
                        stopPendingIntent));


        return playPauseButtonPosition;

    }

    /**
     * Tapping the notification opens the audio player screen. CLEAR_TOP with SINGLE_TOP brings
     * back an existing instance and clears the activities above it, instead of creating another.
     */
    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(service, Player_Audio.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(
                    service, 100, openUI, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else{
            return PendingIntent.getActivity(
                    service, 100, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }
    /**
     * Builds the notification from the current title, artist and playback state, posts it under id
     * 412, and returns a second build of the same builder. Swiping it away or pressing the cancel
     * button fires the stop broadcast.
     */
    private Notification buildNotification() {

        AppUtils.log("updateNotificationMetadata. mMetadata=mMetadata");

        Resources res = service.getResources();

        final int largeIcon = DrawableRes.largeIcon;

        Bitmap largeIconBitmap = BitmapFactory.decodeResource(res, largeIcon);

        createNotificationChannel();

        // The one-element array holds the index of the toggle button for
        // setShowActionsInCompactView.
        final int[] playPauseButtonPosition = {0};

        final androidx.core.app.NotificationCompat.Builder notificationBuilder =
                new androidx.core.app.NotificationCompat.Builder(service, NOTIFICATION_CHANNEL_ID);

        playPauseButtonPosition[0] = updatePlayPauseAction(notificationBuilder);
        notificationBuilder
                .setStyle(
                        new androidx.media.app.NotificationCompat.MediaStyle()
                                .setShowActionsInCompactView(playPauseButtonPosition)
                                // show only play/pause in compact view
                                .setShowCancelButton(true)
                                .setCancelButtonIntent(stopPendingIntent))
                .setDeleteIntent(stopPendingIntent)
                .setSmallIcon(largeIcon)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setContentIntent(createContentIntent())
                .setContentTitle(title)
                .setContentText(artist)
                .setLargeIcon(largeIconBitmap);


        notificationBuilder.setLargeIcon(largeIconBitmap);

        notificationManager.notify(412, notificationBuilder.build());

        // Runs after the post, so the ongoing flag it may set appears only in the notification
        // returned to the caller, not in the one just posted.
        updatePlaybackState(notificationBuilder);

        return notificationBuilder.build();
    }

    /**
     * Creates the low-importance channel only when it does not exist yet, so repeated builds reuse
     * it.
     */
    private void createNotificationChannel() {
        if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(
                            NOTIFICATION_CHANNEL_ID,
                            "notification_channel",
                            NotificationManager.IMPORTANCE_LOW);

            notificationChannel.setDescription("notification_channel_description");
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Once started, the notification is marked ongoing only while playing. Before
     * startNotification sets started, this takes the else branch and calls stopForeground on the
     * service.
     */
    private void updatePlaybackState(androidx.core.app.NotificationCompat.Builder builder) {
        if (service != null && started) {
            builder.setOngoing((service.isPlaying()));
        } else {
            AppUtils.log("updateNotificationPlaybackState. cancelling notification!");
            service.stopForeground(true);
        }
    }


    /**
     * On the first call the receiver is registered before startForeground, so the buttons respond
     * as soon as the notification shows. Repeated calls only repost with the new text.
     */
    public void startNotification(String title, String artist) {
        AppUtils.log("Start Notification");

        this.title = title;
        this.artist = artist;

        if (!started) {
            Notification notification = buildNotification();
            if (notification != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_STOP);
                service.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);

                service.startForeground(412, notification);
                started = true;
            }
        }
        else {
            Notification notification = buildNotification();
            if (notification != null) {
                notificationManager.notify(412, notification);
            }
        }
    }


    /**
     * Does nothing unless started. The flag is cleared first, and an IllegalArgumentException from
     * cancel or unregister is swallowed, so stopForeground still runs.
     */
    public void stopNotification() {
        if (started) {
            started = false;
            try {
                notificationManager.cancel(412);
                service.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
            service.stopForeground(true);
        }
    }

    /**
     * Receives only the three private actions, because the filter lists just those and the
     * receiver is not exported. Stop both halts playback and releases the service's resources,
     * which calls back into stopNotification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            AppUtils.log("Received intent with action " + action);
            switch (action) {
                case ACTION_PAUSE:
                    AppUtils.log(ACTION_PAUSE);
                    service.pause();
                    break;

                case ACTION_PLAY:
                    AppUtils.log(ACTION_PLAY);
                    service.play();
                    break;

                case ACTION_STOP:
                    AppUtils.log(ACTION_STOP);
                    service.stopPlayback();
                    service.releaseResources();
                    break;
                default:
                    AppUtils.log("Unknown intent ignored. Action=" + action);
            }
    }

    private static final String NOTIFICATION_CHANNEL_ID =
            "core.schoox.players.MUSIC_CHANNEL_ID";

    private static final String ACTION_PAUSE = "core.schoox.players.pause";
    private static final String ACTION_PLAY = "core.schoox.players.play";
    private static final String ACTION_STOP = "core.schoox.players.stop";


}
