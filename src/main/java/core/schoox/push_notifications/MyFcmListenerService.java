/*
 * Receives Firebase Cloud Messaging callbacks and turns each data payload into an in-app
 * gamification popup, a refresh broadcast or a system notification that opens a matching screen.
 * onMessageReceived picks the route: while the app is in the foreground with a user logged in, the
 * payload is first offered to showGamificationPopup, and any payload it declines goes to
 * showNotification. showNotification asks createPendingIntent for the tap target,
 * getChannelImportance for the small icon and getChannelName for the channel. It drops the message
 * if the first returns null or the second returns 0, so a new type must be added to both. The
 * static notificationCounter supplies notification ids and PendingIntent request codes on every
 * path. onNewToken passes the token to ExperienceAdapter.registerToken when the token or the app
 * version differs from the stored values.
 */
package core.schoox.push_notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import notifications.ExperienceAdapter;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import core.schoox.NotificationHelper;
import core.schoox.coaching.coaching_card.Activity_CoachingCard;
import core.schoox.emails.Activity_EmailAcademyBadges;
import core.schoox.emails.Activity_EmailAnnouncements;
import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.emails.Activity_EmailCurriculum;
import core.schoox.emails.Activity_EmailDiscussion;
import core.schoox.emails.Activity_EmailEvent;
import core.schoox.emails.Activity_EmailGroupCard;
import core.schoox.emails.Activity_EmailHomeMenuOptions;
import core.schoox.emails.Activity_EmailSyraLor;
import core.schoox.emails.Activity_EmailJoinAcademy;
import core.schoox.emails.Activity_EmailLeaderboardDashboard;
import core.schoox.emails.Activity_EmailPoll;
import core.schoox.emails.Activity_EmailSingleContent;
import core.schoox.emails.Activity_EmailSingleThread;
import core.schoox.emails.Activity_EmailWallPost;
import core.schoox.emails.Activity_EmailWebAuth;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import app.resources2.DrawableRes;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.ArrayUtils;

public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * Shared by every instance and every path. Each posted notification takes
     * ++notificationCounter as its id, and createPendingIntent reads the current value as its
     * request code. It is static and never saved, so it starts again at 0 in each new process.
     */
    private static int notificationCounter = 0;
    /**
     * Event types are matched with ArrayUtils.contains, which compares exactly and is
     * case-sensitive, unlike the equalsIgnoreCase checks elsewhere. getChannelName,
     * createPendingIntent and getChannelImportance all consult this array, so a type added here
     * gets Activity_EmailEvent, the Events channel and the general icon at once.
     */
    private static final String[] EVENT_TYPES = new String[]
            {
                    "event_invite", "event_edit", "event_cancel",
                    "event_remider", "event_user_yes", "event_unregister_message", "event_register_message",
                    "event_notify", "event_user_no"
            };

    private static final String[] GROUP_TYPES = new String[]
            {
                    "group_invite", "wall_comment", "group_new_discussion",
                    "group_discussion_comment", "group_discussion_reply", "group_new_member", "group_wall_post"
            };

    /**
     * Reassigned from the base context for each notification. showNotification posts through this
     * field, while a local NotificationManager of the same name there is used only to create the
     * channel.
     */
    private NotificationManagerCompat notificationManager;

    /**
     * Called when pending messages for this device were dropped. The lost payloads are not
     * available here, so one generic notification asks the user to check the app instead.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        int smallIcon = DrawableRes.ic_push_wall;
        String description = "While you were offline, some notifications were missed. Kindly review the notifications within the app";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Takes a fresh id, so this notice doesn't replace a notification already shown by this
        // process.
        int notificationId = ++notificationCounter;
        notificationManager = NotificationManagerCompat.from(getBaseContext());
        // The translated string feeds both the collapsed text and the expanded BigTextStyle body.
        String text = AppUtils.translate(description);
        // Posted on channel id "Deleted Messages" with no content intent, so tapping it launches
        // no screen.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "Deleted Messages")
                .setSmallIcon(smallIcon)
                .setContentTitle(AppUtils.getAppName(getApplicationContext()))
                .setContentText(text)
                .setSound(defaultSoundUri)
                .setColor(Color.parseColor("#5BAF16")).setStyle(new NotificationCompat.BigTextStyle().bigText(text)).build();
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AppUtils.log("message received");
        AppUtils.log("from:" + remoteMessage.getFrom());
        Map<String, String> data = remoteMessage.getData();
        // Only the payload keys are logged, not their values.
        Set<String> keys = data.keySet();
        for (String key : keys) {
            AppUtils.log(key);
        }
        // A system notification is shown when the app is in the background, when no user is logged
        // in, or when showGamificationPopup declines the payload. Because of short-circuiting, the
        // popup broadcast is only attempted in the foreground with a user logged in. Example:
        // foreground, logged in, type gamification_enter_leader with numeric acadId and gameId
        // gives a popup and no notification. The same payload with no gameId fails to parse,
        // returns false and becomes a notification.
        if (!Application_Schoox.getInstance().isAppInForeground() || !AppUtils.isLoggedIn(Application_Schoox.getInstance()) || !showGamificationPopup(data)) {
            showNotification(data);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        String version;
        try {
            // Version name of the installed package. If the package can't be found, "0" is used so
            // that the comparison below still runs.
            version = Application_Schoox.getInstance().getPackageManager().getPackageInfo(Application_Schoox.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "0";
        }
        // Previously stored token and version, or empty strings when nothing was saved; this
        // method only reads them.
        String oldToken = AppUtils.getPreferences(Application_Schoox.getInstance()).getString("push_ftoken", "");
        String oldVersion = AppUtils.getPreferences(Application_Schoox.getInstance()).getString("push_version", "");
        // Registration is skipped only when the version is unchanged and the token is null or
        // equal to the stored one. Example: stored token abc with version 5.1, then a call with
        // abc on 5.2; the versions differ, so registerToken runs again.
        if ((token == null || token.equals(oldToken)) && version.equals(oldVersion)) {
            AppUtils.log("I've skipped register: /n OLD VERSION:" + oldVersion + "/n" + "NEW VERSION:" + version);
        } else {
            AppUtils.log("TOKEN ON REGISTERED");
            // The adapter is built on the application instance, not on this service.
            new ExperienceAdapter(Application_Schoox.getInstance()).registerToken(token);
        }
    }

    /**
     * Handles every payload that isn't shown as a popup. All the work runs inside one try, so any
     * missing or non-numeric field, including a null type, is logged and the message is dropped
     * without a notification.
     */
    private void showNotification(Map<String, String> data) {
        try {
            // file_converted is never shown to the user. It becomes a send_push_refresh broadcast
            // carrying source_id and source, and it is sent even when no user is logged in. A null
            // type throws on this line and lands in the catch.
            if (data.get("type").equals("file_converted")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                bundle.putInt("source_id", Integer.parseInt(data.get("source_id")));
                bundle.putString("source", data.get("source"));
                intent.putExtras(bundle);
                intent.setAction("send_push_refresh");
                // setPackage limits delivery to receivers inside this app's own package.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            } else {
                // Every other type needs a logged-in user; otherwise the payload is ignored.
                if (!AppUtils.isLoggedIn(Application_Schoox.getInstance()))
                    return;

                // The unread count task starts before the checks below, so it runs even for types
                // that end up with no notification.
                new NotificationHelper.UnreadCountTask().execute();

                PendingIntent pendingIntent = createPendingIntent(data);
                // null means createPendingIntent has no screen for this type.
                if (pendingIntent == null)
                    return;

                // The returned value is used below as the setSmallIcon resource. A result of 0
                // stops here, e.g. for a type that createPendingIntent routes but
                // getChannelImportance doesn't list.
                int importance = getChannelImportance(data.get("type"));
                if (importance == 0)
                    return;

                // The id is taken only after both checks pass, so skipped payloads don't use up a
                // counter value. The PendingIntent above was made with the value before this
                // increment: with the counter at 3, the request code is 3 and the notification id
                // is 4.
                int notificationId = ++notificationCounter;
                this.notificationManager = NotificationManagerCompat.from(getBaseContext());
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                String message = data.get("alert");

                // The channel id is the display name with spaces turned into hyphens, e.g. "Wall
                // and Discussions" becomes "Wall-and-Discussions". The builder and the
                // NotificationChannel below must use the same id, while the channel's visible name
                // and description keep the spaces.
                String channelName = getChannelName(data.get("type")).replace(" ", "-");
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelName)
                        .setSmallIcon(importance)
                        .setContentTitle(AppUtils.getAppName(getApplicationContext()))
                        .setContentText(message)
                        .setSound(defaultSoundUri)
                        .setColor(Color.parseColor("#5BAF16")).setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                notificationBuilder.setContentIntent(pendingIntent);
                Notification notification = notificationBuilder.build();

                // The channel is created again for every notification. Calling
                // createNotificationChannel with an existing id doesn't reset settings the user
                // has changed for that channel.
                NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(channelName, getChannelName(data.get("type")), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getChannelName(data.get("type")));
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);

                // Set after build, so a tap dismisses the notification. As a plain assignment, it
                // replaces whatever flags the builder set.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // Posted through the field, not through the local manager declared above.
                this.notificationManager.notify(notificationId, notification);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Maps a payload type to a channel display name by testing the groups in order; the first
     * match wins. null and any unlisted type give "Default Channel". Example:
     * "course_discussion_reply" gives "Wall and Discussions", while "two_factor_authentication",
     * which createPendingIntent does route, keeps the default.
     */
    private String getChannelName(String type) {
        String channelName = "Default Channel";
        if (type == null) {
            return channelName;
        }

        if (type.equalsIgnoreCase("assigned_course") || type.equalsIgnoreCase("assigned_course_enroll") || type.equalsIgnoreCase("enroll_course") || type.equalsIgnoreCase("retake_course") || "invite_to_enroll_course".equalsIgnoreCase(type)) {
            channelName = "Course enrollments";
        } else if (type.equalsIgnoreCase("wall_comment_like") || type.equalsIgnoreCase("wall_comment") || "group_new_discussion".equalsIgnoreCase(type) || "group_discussion_comment".equalsIgnoreCase(type) || "group_discussion_reply".equalsIgnoreCase(type) || "course_new_discussion".equalsIgnoreCase(type) || "course_discussion_comment".equalsIgnoreCase(type) || "course_discussion_reply".equalsIgnoreCase(type) || "wall_comment".equalsIgnoreCase(type) || "group_wall_comment".equalsIgnoreCase(type) || "group_wall_post".equalsIgnoreCase(type)) {
            channelName = "Wall and Discussions";
        } else if (type.equalsIgnoreCase("join_academy")) {
            channelName = "Academy";
        } else if (type.equalsIgnoreCase("send_message") || type.equalsIgnoreCase("course_announcement") || type.equalsIgnoreCase("academy_announcement_new") || type.equalsIgnoreCase("tp_announcement")) {
            channelName = "Announcement";
        } else if (type.equalsIgnoreCase("share_single_content") || "group_add_content".equalsIgnoreCase(type)) {
            channelName = "Library";
        } else if (ArrayUtils.contains(EVENT_TYPES, type)) {
            channelName = "Events";
        } else if ("group_invite".equalsIgnoreCase(type) || "group_new_member".equalsIgnoreCase(type)) {
            channelName = "Groups";
        } else if ("poll_event_invitation".equalsIgnoreCase(type) || "polls_event_notification".equalsIgnoreCase(type) || "polls_event_notification_vc".equalsIgnoreCase(type) || "event_user_self_register".equalsIgnoreCase(type) || "event_user_self_register_vc".equalsIgnoreCase(type)) {
            channelName = "Events";
        } else if ("tp_assignment".equalsIgnoreCase(type) || "tp_enroll_invite".equalsIgnoreCase(type) || "curriculum_scheduled".equalsIgnoreCase(type) || "curriculum_oblige_to_retake".equalsIgnoreCase(type)) {
            channelName = "Curricula";
        } else if ("gamification_top_leader".equalsIgnoreCase(type) || "gamification_enter_leader".equalsIgnoreCase(type) || "gamification_motivation_enter_leader".equalsIgnoreCase(type) || "gamification_motivation_top_leader".equalsIgnoreCase(type) || "gamification_motivation_back_to_top".equalsIgnoreCase(type) || "gamification_back_to_leaderboard".equalsIgnoreCase(type) || "gamification_game_level_unlocked".equalsIgnoreCase(type) || "gamification_game_level_unlocked_end".equalsIgnoreCase(type) || "gamification_game_motivation_to_unlock_next".equalsIgnoreCase(type) || "gamification_earned_points".equalsIgnoreCase(type)) {
            channelName = "Leaderboard and Games";
        } else if ("jt_user_completed_tasks_notify_managers".equalsIgnoreCase(type) || "jt_home_assignment_upload".equalsIgnoreCase(type) || "ojt_reassignment".equalsIgnoreCase(type)) {
            channelName = "On The Job Training";
        } else if ("new_coaching_session_coach_notification".equalsIgnoreCase(type) || "new_coaching_session_coachee_notification".equalsIgnoreCase(type) || "coaching_session_modification_coachee".equalsIgnoreCase(type) || "coaching_session_evaluation".equalsIgnoreCase(type) || "coaching_session_reattend".equalsIgnoreCase(type) || "coaching_coachee_accepted_session".equalsIgnoreCase(type) || "coaching_session_cancellation_notification".equalsIgnoreCase(type) || "new_recurring_coaching_session_coach_notification".equalsIgnoreCase(type) || "new_recurring_coaching_session_coachee_notification".equalsIgnoreCase(type)) {
            channelName = "Coaching";
        }
        return channelName;
    }

    /**
     * Builds the tap target for a payload. It picks an activity class by type, fills a Bundle with
     * ids parsed from the payload and wraps it in a PendingIntent; unknown types give null.
     * Required ids are parsed without guards, so a missing or non-numeric one throws
     * NumberFormatException or NullPointerException up to showNotification's catch. Only a few
     * optional ids have their own try.
     */
    private PendingIntent createPendingIntent(Map<String, String> data) {
        Intent intent;
        // showNotification dereferences type before calling here, so on that path type is never
        // null.
        String type = data.get("type");
        Bundle bundle = new Bundle();
        // Every branch's bundle carries the payload's notificationId; if the key is missing, null
        // is stored.
        bundle.putString("notificationId", data.get("notificationId"));
        if (type.equalsIgnoreCase("wall_comment_like") || type.equalsIgnoreCase("wall_comment") || type.equalsIgnoreCase("group_wall_comment")) {
            intent = new Intent(this, Activity_EmailWallPost.class);
            // stream_id is preferred, with streamId as the fallback. {streamId:"42"} stores 42,
            // while a payload with neither key throws.
            bundle.putInt("stream", data.get("stream_id") != null ? Integer.parseInt(data.get("stream_id")) : Integer.parseInt(data.get("streamId")));
            bundle.putBoolean("showProgress", false);
            intent.putExtras(bundle);
        } else if (type.equalsIgnoreCase("enroll_course") || type.equalsIgnoreCase("assigned_course") || type.equalsIgnoreCase("assigned_course_enroll") || type.equalsIgnoreCase("retake_course") || type.equalsIgnoreCase("invite_to_enroll_course")) {
            intent = new Intent(this, Activity_EmailCourseCard.class);
            bundle.putInt("courseid", Integer.parseInt(data.get("course_id")));
            bundle.putBoolean("fromPush", true);
            intent.putExtras(bundle);
        } else if (type.equalsIgnoreCase("academy_announcement_new") || type.equalsIgnoreCase("tp_announcement") || type.equalsIgnoreCase("course_announcement")) {
            intent = new Intent(this, Activity_EmailAnnouncements.class);
            bundle.putInt("acadId", Integer.parseInt(data.get("acadId")));
            // Parsed as an int and then widened to long, so an id above Integer.MAX_VALUE throws
            // even though the extra is a long.
            bundle.putLong("announcementId", Integer.parseInt(data.get("announcementId")));
            bundle.putBoolean("fromPush", true);
            intent.putExtras(bundle);
        } else if (type.equalsIgnoreCase("join_academy")) {
            intent = new Intent(this, Activity_EmailJoinAcademy.class);
            bundle.putString("linker", data.get("linker"));
            // Unlike the announcement branch, acadId is stored here as a String read from the
            // academy_id key.
            bundle.putString("acadId", data.get("academy_id"));
            // Only the integer 1 gives true; "0" or "2" give false, and a non-numeric value
            // throws.
            bundle.putBoolean("yammer", Integer.parseInt(data.get("yammer")) == 1);
            bundle.putString("email", data.get("email"));
            bundle.putBoolean("fromPush", true);
            intent.putExtras(bundle);
        } else if (type.equalsIgnoreCase("send_message")) {
            intent = new Intent(this, Activity_EmailSingleThread.class);
            bundle.putInt("messageId", Integer.parseInt(data.get("messageId")));
            intent.putExtras(bundle);
        } else if (type.equalsIgnoreCase("share_single_content")) {
            intent = new Intent(this, Activity_EmailSingleContent.class);
            bundle.putInt("id", Integer.parseInt(data.get("id")));
            bundle.putString("from", "push");
            intent.putExtras(bundle);
        } else if (ArrayUtils.contains(EVENT_TYPES, type)) {
            intent = new Intent(this, Activity_EmailEvent.class);
            bundle.putLong("id", Long.parseLong(data.get("id")));
            // Any event_type containing "ilt" maps to 0 and everything else maps to 1, so
            // "ilt_session" gives 0. A missing event_type throws NullPointerException.
            bundle.putInt("event_type", data.get("event_type").contains("ilt") ? 0 : 1);
            bundle.putString("alert", data.get("alert"));
            // Boolean.parseBoolean gives true only for "true" in any letter case; a missing value
            // or any other text gives false.
            bundle.putBoolean("is_bundle", Boolean.parseBoolean(data.get("is_bundle")));
            bundle.putString("from", "push");
            intent.putExtras(bundle);
        } else if (type.equalsIgnoreCase("polls_event_notification") || type.equalsIgnoreCase("polls_event_notification_vc") || type.equalsIgnoreCase("event_user_self_register") || type.equalsIgnoreCase("event_user_self_register_vc")) {
            intent = new Intent(this, Activity_EmailEvent.class);
            bundle.putLong("id", Long.parseLong(data.get("event_id")));
            if (type.equalsIgnoreCase("polls_event_notification_vc") || type.equalsIgnoreCase("event_user_self_register_vc")) {
                bundle.putInt("event_type", 1);
            } else {
                bundle.putInt("event_type", 0);
            }
            bundle.putString("alert", data.get("alert"));
            bundle.putString("from", "push");
            intent.putExtras(bundle);
        } else if (type.equalsIgnoreCase("group_invite")) {
            // Four group branches open Activity_EmailGroupCard and differ only in their extras.
            // Invites and new members carry just group_id, discussions add discussionId and an
            // optional commentId, and content and wall posts add stream.
            intent = new Intent(this, Activity_EmailGroupCard.class);
            bundle.putInt("group_id", Integer.parseInt(data.get("groupId")));
            bundle.putString("from", "push");
            intent.putExtras(bundle);
        } else if (type.equalsIgnoreCase("group_new_discussion") || type.equalsIgnoreCase("group_discussion_comment") || type.equalsIgnoreCase("group_discussion_reply")) {
            intent = new Intent(this, Activity_EmailGroupCard.class);
            bundle.putInt("group_id", Integer.parseInt(data.get("groupId")));
            bundle.putInt("discussionId", Integer.parseInt(data.get("discussionId")));
            // commentId is optional. If it is missing or non-numeric, the extra is left out and
            // the discussion still opens.
            try {
                bundle.putInt("commentId", Integer.parseInt(data.get("commentId")));
            } catch (Exception e) {
                //ignore
            }
            bundle.putString("from", "push");
            intent.putExtras(bundle);
        } else if ("group_add_content".equalsIgnoreCase(type) || type.equalsIgnoreCase("group_wall_post")) {
            // This branch reads only streamId, without the stream_id fallback used for wall
            // comments.
            intent = new Intent(this, Activity_EmailGroupCard.class);
            bundle.putInt("group_id", Integer.parseInt(data.get("groupId")));
            bundle.putInt("stream", Integer.parseInt(data.get("streamId")));
            bundle.putString("from", "push");
            intent.putExtras(bundle);
        } else if (type.equalsIgnoreCase("group_new_member")) {
            intent = new Intent(this, Activity_EmailGroupCard.class);
            bundle.putInt("group_id", Integer.parseInt(data.get("groupId")));
            bundle.putString("from", "push");
            intent.putExtras(bundle);
        } else if ("course_new_discussion".equalsIgnoreCase(type) || "course_discussion_comment".equalsIgnoreCase(type) || "course_discussion_reply".equalsIgnoreCase(type)) {
            intent = new Intent(this, Activity_EmailDiscussion.class);
            bundle.putInt("course_id", Integer.parseInt(data.get("courseId")));
            bundle.putInt("discussion_id", Integer.parseInt(data.get("discussionId")));
            try {
                // sourceId becomes lecture_id when it is present and numeric; otherwise the extra
                // is left out.
                bundle.putInt("lecture_id", Integer.parseInt(data.get("sourceId")));
            } catch (Exception e) {
                //ignore
            }
            bundle.putString("from", "push");
            intent.putExtras(bundle);
        } else if ("poll_event_invitation".equalsIgnoreCase(type)) {
            intent = new Intent(this, Activity_EmailPoll.class);
            bundle.putInt("pollId", Integer.parseInt(data.get("poll_id")));
            bundle.putString("from", "push");
            intent.putExtras(bundle);
        } else if ("tp_assignment".equalsIgnoreCase(type) || "tp_enroll_invite".equalsIgnoreCase(type) || "curriculum_scheduled".equalsIgnoreCase(type) || "curriculum_oblige_to_retake".equalsIgnoreCase(type)) {
            intent = new Intent(this, Activity_EmailCurriculum.class);
            bundle.putLong("acadId", Long.parseLong(data.get("acadId")));
            bundle.putLong("tpId", Long.parseLong(data.get("tpId")));
            try {
                // invitationId is optional. A parse failure is logged, and the intent is still
                // built without invId.
                bundle.putLong("invId", Long.parseLong(data.get("invitationId")));
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            bundle.putString("from", "push");
            intent.putExtras(bundle);
        } else if ("gamification_game_level_unlocked".equalsIgnoreCase(type) || "gamification_game_level_unlocked_end".equalsIgnoreCase(type) || "gamification_game_motivation_to_unlock_next".equalsIgnoreCase(type)) {
            // The level-unlock and unlock-motivation types open the academy badges screen, not the
            // leaderboard dashboard.
            intent = new Intent(this, Activity_EmailAcademyBadges.class);
            bundle.putInt("acadId", Integer.parseInt(data.get("acadId")));
            intent.putExtras(bundle);
        } else if ("gamification_top_leader".equalsIgnoreCase(type) || "gamification_enter_leader".equalsIgnoreCase(type) || "gamification_motivation_enter_leader".equalsIgnoreCase(type) || "gamification_motivation_top_leader".equalsIgnoreCase(type) || "gamification_motivation_back_to_top".equalsIgnoreCase(type) || "gamification_back_to_leaderboard".equalsIgnoreCase(type)) {
            intent = new Intent(this, Activity_EmailLeaderboardDashboard.class);
            bundle.putString("type", "learner");
            // requireNonNull makes a missing acadId fail with NullPointerException rather than
            // NumberFormatException. Either way, showNotification's catch drops the message.
            bundle.putInt("academyId", Integer.parseInt(Objects.requireNonNull(data.get("acadId"))));
            // userId comes from the current application instance, not from the payload.
            bundle.putLong("userId", Application_Schoox.getInstance().getUserId());
            bundle.putLong("leaderboardId", Long.parseLong(data.get("gameId")));
            intent.putExtras(bundle);
        } else if ("gamification_earned_points".equalsIgnoreCase(type)) {
            // A points_type of "leaderboard", in any letter case, opens the leaderboard dashboard.
            // Any other value, including none, opens academy badges.
            if ("leaderboard".equalsIgnoreCase(data.get("points_type"))) {
                intent = new Intent(this, Activity_EmailLeaderboardDashboard.class);
                bundle.putString("type", "learner");
                bundle.putInt("academyId", Integer.parseInt(Objects.requireNonNull(data.get("acadId"))));
                bundle.putLong("userId", Application_Schoox.getInstance().getUserId());
                bundle.putLong("leaderboardId", Long.parseLong(data.get("gameId")));
                intent.putExtras(bundle);
            } else {
                intent = new Intent(this, Activity_EmailAcademyBadges.class);
                bundle.putInt("acadId", Integer.parseInt(data.get("acadId")));
                intent.putExtras(bundle);
            }
        } else if ("ojt_reassignment".equalsIgnoreCase(type)) {
            // ojt_reassignment reads jid from jtId, while the two jt_ types below read it from
            // ojtId.
            intent = new Intent(this, Activity_EmailSyraLor.class);
            bundle.putInt("acadId", Integer.parseInt(data.get("acadId")));
            bundle.putInt("jid", Integer.parseInt(data.get("jtId")));
            bundle.putInt("jtType", Integer.parseInt(data.get("jtType")));
            intent.putExtras(bundle);
        } else if ("jt_user_completed_tasks_notify_managers".equalsIgnoreCase(type) || "jt_home_assignment_upload".equalsIgnoreCase(type)) {
            intent = new Intent(this, Activity_EmailSyraLor.class);
            bundle.putInt("acadId", Integer.parseInt(data.get("acadId")));
            bundle.putInt("jid", Integer.parseInt(data.get("ojtId")));
            bundle.putInt("jtType", Integer.parseInt(data.get("jtType")));
            intent.putExtras(bundle);
        } else if ("new_coaching_session_coach_notification".equalsIgnoreCase(type) || "new_coaching_session_coachee_notification".equalsIgnoreCase(type) || "coaching_session_modification_coachee".equalsIgnoreCase(type) || "coaching_session_evaluation".equalsIgnoreCase(type) || "coaching_session_reattend".equalsIgnoreCase(type) || "coaching_coachee_accepted_session".equalsIgnoreCase(type) || "new_recurring_coaching_session_coach_notification".equalsIgnoreCase(type) || "new_recurring_coaching_session_coachee_notification".equalsIgnoreCase(type)) {
            intent = new Intent(this, Activity_CoachingCard.class);
            bundle.putInt("acadId", Integer.parseInt(data.get("acadId")));
            bundle.putLong("sessionId", Long.parseLong(data.get("sessionId")));
            intent.putExtras(bundle);
        } else if ("coaching_session_cancellation_notification".equalsIgnoreCase(type)) {
            if (Integer.parseInt(data.get("type")) == 1) {
                intent = new Intent(this, Activity_CoachingCard.class);
                bundle.putInt("acadId", Integer.parseInt(data.get("acadId")));
                bundle.putLong("sessionId", Long.parseLong(data.get("sessionId")));
            } else {
                intent = new Intent(this, Activity_EmailHomeMenuOptions.class);
                bundle.putInt("acadId", Integer.parseInt(data.get("acadId")));
                bundle.putString("initialScreen", "coaching");
            }
            intent.putExtras(bundle);
        } else if ("two_factor_authentication".equalsIgnoreCase(type)) {
            // url defaults to empty and stays empty when store isn't valid JSON or has no url key;
            // the intent is still built with the code.
            String url = "";
            String store = data.get("store");
            try {
                JSONObject object = new JSONObject(store);
                url = object.optString("url", "");
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            intent = new Intent(this, Activity_EmailWebAuth.class);
            bundle.putString("code", data.get("code"));
            bundle.putString("url", url);
            bundle.putString("from", "push");
            intent.putExtras(bundle);
        } else {
            // Any type without a branch above gets no notification.
            return null;
        }
        int mFlag;
        // From API 31 (S), a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. Older versions get only FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            mFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The request code is the counter's current value. With FLAG_UPDATE_CURRENT, a live
        // PendingIntent with the same code and an equal intent has its extras replaced by this
        // bundle.
        return PendingIntent.getActivity(this, notificationCounter, intent, mFlag);
    }

    // Returns the small icon resource for the given notification type, or 0 if the type is not supported.
    private int getChannelImportance(String type) {
        // type must be non-null, since equalsIgnoreCase is called on it. The checks run in order
        // and the first match wins. "assigned_course" gets the general icon and "retake_course"
        // the enroll icon, though getChannelName puts both on "Course enrollments".
        // "wall_comment_like" has its own like icon but shares the wall channel.
        int status = 0;
        if (type.equalsIgnoreCase("assigned_course") || type.equalsIgnoreCase("assigned_course_enroll")) {
            status = DrawableRes.ic_push_general;
        } else if (type.equalsIgnoreCase("enroll_course") || type.equalsIgnoreCase("retake_course") || "invite_to_enroll_course".equalsIgnoreCase(type)) {
            status = DrawableRes.ic_push_enroll;
        } else if (type.equalsIgnoreCase("wall_comment_like")) {
            status = DrawableRes.ic_push_like;
        } else if (type.equalsIgnoreCase("wall_comment") || "group_new_discussion".equalsIgnoreCase(type) || "group_discussion_comment".equalsIgnoreCase(type) || "group_discussion_reply".equalsIgnoreCase(type) || "course_new_discussion".equalsIgnoreCase(type) || "course_discussion_comment".equalsIgnoreCase(type) || "course_discussion_reply".equalsIgnoreCase(type) || "wall_comment".equalsIgnoreCase(type) || "group_wall_comment".equalsIgnoreCase(type) || "group_wall_post".equalsIgnoreCase(type)) {
            status = DrawableRes.ic_push_wall;
        } else if (type.equalsIgnoreCase("join_academy")) {
            status = DrawableRes.ic_push_academy;
        } else if (type.equalsIgnoreCase("send_message")) {
            status = DrawableRes.ic_push_message;
        } else if (type.equalsIgnoreCase("academy_announcement_new") || type.equalsIgnoreCase("tp_announcement") || type.equalsIgnoreCase("course_announcement")) {
            status = DrawableRes.ic_push_announcement;
        } else if (type.equalsIgnoreCase("share_single_content") || "group_add_content".equalsIgnoreCase(type)) {
            status = DrawableRes.ic_push_library;
        } else if (ArrayUtils.contains(EVENT_TYPES, type)) {
            status = DrawableRes.ic_push_general;
        } else if ("group_invite".equalsIgnoreCase(type) || "group_new_member".equalsIgnoreCase(type)) {
            status = DrawableRes.ic_push_group;
        } else if ("poll_event_invitation".equalsIgnoreCase(type) || "polls_event_notification".equalsIgnoreCase(type) || "polls_event_notification_vc".equalsIgnoreCase(type) || "event_user_self_register".equalsIgnoreCase(type) || "event_user_self_register_vc".equalsIgnoreCase(type)) {
            status = DrawableRes.ic_push_general;
        } else if ("tp_assignment".equalsIgnoreCase(type) || "tp_enroll_invite".equalsIgnoreCase(type) || "curriculum_scheduled".equalsIgnoreCase(type) || "curriculum_oblige_to_retake".equalsIgnoreCase(type)) {
            status = DrawableRes.ic_push_curriculum;
        } else if ("gamification_top_leader".equalsIgnoreCase(type) || "gamification_enter_leader".equalsIgnoreCase(type) || "gamification_motivation_enter_leader".equalsIgnoreCase(type) || "gamification_motivation_top_leader".equalsIgnoreCase(type) || "gamification_motivation_back_to_top".equalsIgnoreCase(type) || "gamification_back_to_leaderboard".equalsIgnoreCase(type) || "gamification_game_level_unlocked".equalsIgnoreCase(type) || "gamification_game_level_unlocked_end".equalsIgnoreCase(type) || "gamification_game_motivation_to_unlock_next".equalsIgnoreCase(type) || "gamification_earned_points".equalsIgnoreCase(type)) {
            status = DrawableRes.ic_push_leaderboard;
        } else if ("jt_user_completed_tasks_notify_managers".equalsIgnoreCase(type) || "jt_home_assignment_upload".equalsIgnoreCase(type) || "ojt_reassignment".equalsIgnoreCase(type)) {
            status = DrawableRes.ic_push_general;
        } else if ("new_coaching_session_coachee_notification".equalsIgnoreCase(type) || "new_coaching_session_coach_notification".equalsIgnoreCase(type) || "coaching_session_modification_coachee".equalsIgnoreCase(type) || "coaching_session_evaluation".equalsIgnoreCase(type) || "coaching_session_reattend".equalsIgnoreCase(type) || "coaching_coachee_accepted_session".equalsIgnoreCase(type) || "coaching_session_cancellation_notification".equalsIgnoreCase(type) || "new_recurring_coaching_session_coach_notification".equalsIgnoreCase(type) || "new_recurring_coaching_session_coachee_notification".equalsIgnoreCase(type)) {
            status = DrawableRes.ic_push_coaching;
        } else if ("two_factor_authentication".equalsIgnoreCase(type)) {
            // This type has an icon here but no group in getChannelName, so its notification posts
            // on channel id "Default-Channel".
            status = DrawableRes.ic_push_group;
        }
        return status;
    }

    /**
     * Offers gamification payloads to an in-process popup through a LocalBroadcastManager
     * broadcast with action openPopupNotification. It returns true only once that broadcast is
     * sent. Other types return false at once, and a missing or non-numeric acadId or gameId is
     * logged and returns false, so onMessageReceived falls back to a system notification.
     */
    private boolean showGamificationPopup(Map<String, String> data) {
        try {
            String type = data.get("type");

            // These nine types share one extras layout. gamification_earned_points also needs
            // points_type, so it has its own branch below.
            if ("gamification_top_leader".equalsIgnoreCase(type) || "gamification_enter_leader".equalsIgnoreCase(type) || "gamification_motivation_enter_leader".equalsIgnoreCase(type) || "gamification_motivation_top_leader".equalsIgnoreCase(type) || "gamification_motivation_back_to_top".equalsIgnoreCase(type) || "gamification_back_to_leaderboard".equalsIgnoreCase(type) || "gamification_game_level_unlocked".equalsIgnoreCase(type) || "gamification_game_level_unlocked_end".equalsIgnoreCase(type) || "gamification_game_motivation_to_unlock_next".equalsIgnoreCase(type)) {

                Intent intent = new Intent("openPopupNotification");
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putString("message", data.get("alert"));
                // Both ids are parsed before sendBroadcast, so a bad value throws before anything
                // is sent.
                bundle.putLong("academy_id", Long.parseLong(data.get("acadId")));
                bundle.putLong("gameId", Long.parseLong(data.get("gameId")));
                intent.putExtras(bundle);

                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                return true;
            } else if ("gamification_earned_points".equalsIgnoreCase(type)) {
                Intent intent = new Intent("openPopupNotification");
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putString("message", data.get("alert"));
                bundle.putLong("academy_id", Long.parseLong(data.get("acadId")));
                bundle.putLong("gameId", Long.parseLong(data.get("gameId")));
                // points_type is passed as-is and may be null. It is the same field
                // createPendingIntent uses to choose between the leaderboard and badges screens.
                bundle.putString("points_type", data.get("points_type"));
                intent.putExtras(bundle);

                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                return true;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }
}
