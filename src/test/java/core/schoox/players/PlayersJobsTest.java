package core.schoox.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.data.local.OfflineSyncManager;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part players against stubs/server, signed in as learner@example.com (user 1001): P1 play a web,
 * audio or downloaded PDF lecture and view pictures; P2 a downloaded SCORM package's results.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersJobsTest {

    private StubServer server;
    private Application_Schoox app;
    private core.schoox.Activity_Home home;

    @Before
    public void signIn() throws Exception {
        core.schoox.exams.ExamsJobsTest.newProcess();
        server = StubServer.start(0);
        System.setProperty("s3.endpoint", server.url()); // the file store the app's S3 client reaches
        OpenScreens.track();
        // A real device always has an ANDROID_ID; the sign-in sends it as deviceId.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        home = fgu.schoox.FromLauncher.signIn("learner@example.com", "Passw0rd!");
        assertTrue(AppUtils.isLoggedIn(app));
    }

    @After
    public void stop() {
        OpenScreens.close();
        System.clearProperty("s3.endpoint");
        server.stop();
    }

    /** P1 from home's course list: the learner enrols in course 3001; each of its steps opens its own player, the exam its info screen. */
    @Test
    public void courseStepsOpenTheirPlayers() {
        online();
        core.schoox.course_card.Activity_CourseCard card = enrolInStoreWalkthrough(home, server);
        while (shadowOf(card).getNextStartedActivity() != null) ; // what the sign-in started
        android.widget.ListView steps = card.findViewById(android.R.id.list);
        java.util.Map<String, Intent> opened = new java.util.HashMap<>();
        for (int i = 0; i < steps.getCount(); i++) {
            steps.performItemClick(steps.getAdapter().getView(i, null, steps), i, steps.getAdapter().getItemId(i));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            Intent next = shadowOf(card).getNextStartedActivity();
            if (next != null) opened.put(next.getComponent().getClassName().replaceAll(".*\\.", "") + ":" + next.getStringExtra("lecture_type"), next);
        }
        assertEquals(server.url() + "/lecture/7001.html", opened.get("WebsiteViewLollipop:website").getStringExtra("url"));
        assertEquals(7002, opened.get("WebsiteViewLollipop:document").getIntExtra("lecture_id", 0));
        assertEquals(server.url() + "/lecture/7003.mp3", opened.get("Player_Audio:null").getStringExtra("path"));
        assertEquals(72, opened.get("Activity_ExamInfoView2:null").getIntExtra("examid", 0));
        assertEquals(server.url() + "/images/store-front.png", opened.get("WebsiteViewLollipop:image").getStringExtra("url"));
    }

    /**
     * From home's side menu (Training, Courses) the learner opens Store Walkthrough (course 3001) on
     * the course list and enrols from its card; the card, its six steps listed.
     */
    public static core.schoox.course_card.Activity_CourseCard enrolInStoreWalkthrough(core.schoox.Activity_Home home, StubServer server) {
        // Home's side menu: Training, Courses; the course list's Store Walkthrough.
        fgu.schoox.FromLauncher.openMenu(home, "Training");
        fgu.schoox.FromLauncher.openMenu(home, "Courses");
        androidx.recyclerview.widget.RecyclerView courses = home.findViewById(ViewIds.courseList);
        androidx.recyclerview.widget.RecyclerView.ViewHolder[] row = new androidx.recyclerview.widget.RecyclerView.ViewHolder[1];
        waitUntil(() -> {
            for (int i = 0; courses != null && courses.getAdapter() != null && i < courses.getAdapter().getItemCount(); i++) {
                if (courses.getAdapter().getItemViewType(i) != 0) continue;
                androidx.recyclerview.widget.RecyclerView.ViewHolder h = courses.getAdapter().createViewHolder(courses, 0);
                courses.getAdapter().bindViewHolder(h, i);
                if ("Store Walkthrough".equals(((android.widget.TextView) h.itemView.findViewById(ViewIds.title)).getText().toString())) row[0] = h;
            }
            return row[0] != null;
        });
        while (shadowOf(home).getNextStartedActivity() != null) ; // what the sign-in started
        row[0].itemView.performClick();
        core.schoox.course_card.Activity_CourseCard card = (core.schoox.course_card.Activity_CourseCard) fgu.schoox.FromLauncher.next(home);
        android.widget.Button enroll = card.findViewById(fgu.schoox.R.id.course_card_button_enroll);
        // the card shows its action row once the course has loaded; Enroll before that is refused
        waitUntil(() -> card.findViewById(fgu.schoox.R.id.course_card_layout_action).getVisibility() == android.view.View.VISIBLE && "Enroll".equals(enroll.getText().toString()));
        enroll.performClick();
        waitUntil(() -> server.store().where("courseEnrollments", "courseId", 3001L).stream().anyMatch(e -> e.optLong("userId") == 1001)
                && server.calls().stream().filter(c -> c.contains("course_card.php")).count() >= 2);
        waitUntil(() -> card.findViewById(android.R.id.list) != null
                && ((android.widget.ListView) card.findViewById(android.R.id.list)).getCount() == 6);
        return card;
    }

    /**
     * The learner (enrolled earlier) opens course 3001's card, its downloads, downloads the course and
     * taps the two downloaded lectures: the players they start, by class name.
     */
    private java.util.Map<String, Intent> downloaded() throws Exception {
        online();
        server.store().insert("courseEnrollments", new JSONObject().put("courseId", 3001).put("userId", 1001));
        Intent start = new Intent(app, core.schoox.course_card.Activity_CourseCard.class);
        start.putExtra("courseId", 3001);
        start.putExtra("courseTitle", "Store Walkthrough");
        core.schoox.course_card.Activity_CourseCard card = Robolectric.buildActivity(core.schoox.course_card.Activity_CourseCard.class, start).setup().get();
        waitUntil(() -> card.findViewById(android.R.id.list) != null
                && ((android.widget.ListView) card.findViewById(android.R.id.list)).getCount() == 6);
        while (shadowOf(card).getNextStartedActivity() != null) ; // what the sign-in started
        shadowOf(card).clickMenuItem(fgu.schoox.R.id.menu_downloads);
        core.schoox.offline.course_card.Activity_CourseCardDownloads downloads = Robolectric.buildActivity(
                core.schoox.offline.course_card.Activity_CourseCardDownloads.class, shadowOf(card).getNextStartedActivity()).setup().get();
        androidx.recyclerview.widget.RecyclerView list = downloads.findViewById(ViewIds.recyclerView);
        // The course row, then its two downloadable lectures: the handbook and the SCORM package.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        shadowOf(downloads).clickMenuItem(ViewIds.actionDownload);
        // A lecture opens only once its file is complete.
        java.util.Map<String, Intent> played = new java.util.HashMap<>();
        waitUntil(() -> {
            for (int row = 1; row <= 2; row++) {
                androidx.recyclerview.widget.RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(row));
                list.getAdapter().bindViewHolder(h, row);
                h.itemView.performClick();
                Intent next = shadowOf(downloads).getNextStartedActivity();
                if (next != null) played.put(next.getComponent().getClassName(), next);
            }
            return played.size() == 2;
        }, 40000);
        return played;
    }

    /** P1 web page lecture: leaving the page reports it viewed; the server's lecture progress moves. */
    @Test
    public void websiteLectureReportsProgressOnPause() throws Exception {
        // As the course card starts a website lecture.
        Intent intent = new Intent(app, WebsiteViewLollipop.class);
        intent.putExtra("course_id", 3001);
        intent.putExtra("lecture_id", 7001);
        intent.putExtra("lecture_type", "website");
        intent.putExtra("url", server.url() + "/lecture/7001.html");
        intent.putExtra("nolecture", "Welcome page");
        ActivityController<WebsiteViewLollipop> c = Robolectric.buildActivity(WebsiteViewLollipop.class, intent).setup();
        c.pause();
        waitUntil(() -> server.store().first("lectureProgress", "lectureId", 7001) != null
                && server.store().first("lectureProgress", "lectureId", 7001).optInt("views") == 1);
        JSONObject row = server.store().first("lectureProgress", "lectureId", 7001);
        assertEquals(100.0, row.getDouble("progress"), 0.001);
        assertEquals(1001, row.getInt("userId"));
    }

    /** P1 audio lecture: it plays through the bound service with its notification; played to the end it counts 100 %. */
    @Test
    public void audioLecturePlayedToEndIsReported() throws Exception {
        String url = server.url() + "/lecture/7003.mp3";
        // Robolectric's media player stands in for the device's decoder: a 60 s track, prepared at once.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(url),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        // The system creates the bound service and hands its binder to the screen.
        Service_Player_Audio service = Robolectric.setupService(Service_Player_Audio.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, Service_Player_Audio.class), service.onBind(null));
        // As Activity_CourseCard.openAudioLecture starts it for an online lecture.
        Intent intent = new Intent(app, Player_Audio.class);
        intent.putExtra("lecture_id", 7003);
        intent.putExtra("lecture_index", 3);
        intent.putExtra("lecture_time", 0f);
        intent.putExtra("lecture_url", url);
        intent.putExtra("lecture_title", "Briefing (audio)");
        intent.putExtra("path", url);
        intent.putExtra("courseid", 3001);
        intent.putExtra("fast_forward", true);
        intent.putExtra("userId", AppUtils.getUserId());
        intent.putExtra("isAudio", false);
        ActivityController<Player_Audio> c = Robolectric.buildActivity(Player_Audio.class, intent).setup();
        waitUntil(() -> "pause".equals(c.get().findViewById(ViewIds.playButton).getTag()));
        assertTrue(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(412) != null);
        // The track plays to its end.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        OfflineSyncManager sync = OfflineSyncManager.getInstance();
        waitUntil(sync::hasPendingItems);
        // As the home screen's sync sends what the players kept.
        online();
        sync.startSync(true, true, false);
        waitUntil(() -> server.store().first("lectureProgress", "lectureId", 7003) != null
                && server.store().first("lectureProgress", "lectureId", 7003).optDouble("progress") == 100.0);
    }

    /** P1 PDF lecture downloaded from the course card: read offline to its last page, it counts 100 %. */
    @Test
    public void downloadedPdfReadToLastPageIsReported() throws Exception {
        Intent intent = downloaded().get(core.schoox.pdfPlayer.Activity_PdfPlayer.class.getName());
        android.app.Activity player = Robolectric.buildActivity(core.schoox.pdfPlayer.Activity_PdfPlayer.class, intent).setup().visible().get();
        com.github.barteksc.pdfviewer.PDFView view = player.findViewById(ViewIds.pdf_view);
        assertEquals(3, view.getPageCount());
        // The reader turns to the last page; the player reports progress every second.
        view.jumpTo(2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        OfflineSyncManager sync = OfflineSyncManager.getInstance();
        waitUntil(sync::hasPendingItems);
        online();
        sync.startSync(true, true, false);
        waitUntil(() -> server.store().first("lectureProgress", "lectureId", 7002) != null
                && server.store().first("lectureProgress", "lectureId", 7002).optDouble("progress") == 100.0);
    }

    /** P2 SCORM package downloaded from the course card and opened offline: its results are kept on the device and the sync sends them. */
    @Test
    public void offlineScormResultsAreSentBySync() throws Exception {
        Intent intent = downloaded().get(Player_ScormOffline.class.getName());
        // The package unpacked with the offline player and its configuration in its course folder.
        java.io.File pkg = new java.io.File(intent.getStringExtra("fileUrl"));
        assertTrue(new java.io.File(pkg, "course/index.html").exists() && new java.io.File(pkg, "course/modern.html").exists());
        assertEquals("reg-7004-1001", intent.getStringExtra("registrationId"));
        Player_ScormOffline player = Robolectric.buildActivity(Player_ScormOffline.class, intent).setup().get();
        android.webkit.WebView web = player.findViewById(ViewIds.webView);
        assertEquals("file:///" + pkg.getAbsolutePath() + "/course/modern.html?playerConfUrl=configuration.js", shadowOf(web).getLastLoadedUrl());
        // The package's player ends on its results page, with the runtime data in the page's local storage.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///" + pkg.getAbsolutePath() + "/course/offline-results.html");
        assertEquals("window.localStorage.runtimeXml", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(
                new JSONObject().put("cmi.core.lesson_status", "passed").put("cmi.core.score.raw", "8").toString()));
        assertTrue(player.isFinishing());
        OfflineSyncManager sync = OfflineSyncManager.getInstance();
        waitUntil(sync::hasPendingItems);
        // As the home screen's sync sends what the players kept.
        online();
        sync.startSync(true, true, false);
        // The server keeps the results, then moves the lecture's progress: wait for the second.
        waitUntil(() -> {
            JSONObject progress = server.store().first("lectureProgress", "lectureId", 7004);
            return server.store().first("scormResults", "lectureId", 7004) != null && progress != null && progress.has("scormStatus");
        });
        assertEquals("passed", server.store().first("lectureProgress", "lectureId", 7004).getString("scormStatus"));
        assertEquals(100.0, server.store().first("lectureProgress", "lectureId", 7004).getDouble("progress"), 0.001);
    }

    /** A device on a network: its connection reports internet, so the app's sync runs. */
    private void online() {
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** P1 images: a post's pictures open in the gallery at the tapped one, loaded from the server. */
    @Test
    public void galleryOpensAtTappedImage() throws Exception {
        // As WallAdapter opens a post with two pictures when the second is tapped.
        java.util.ArrayList<images.ImageData> pictures = new java.util.ArrayList<>();
        pictures.add(new images.ImageData(server.url() + "/images/store-front.png"));
        pictures.add(new images.ImageData(server.url() + "/images/store-shelf.png"));
        Intent intent = new Intent(app, core.schoox.image_viewer.Activity_ImageViewer.class);
        intent.putExtra("images", pictures);
        intent.putExtra("position", 1);
        intent.putExtra("single_image", false);
        androidx.fragment.app.FragmentActivity screen = Robolectric.buildActivity(core.schoox.image_viewer.Activity_ImageViewer.class, intent).setup().visible().get();
        assertEquals(1, ((androidx.viewpager2.widget.ViewPager2) screen.findViewById(ViewIds.imagePager)).getCurrentItem());
        // The shown page holds the tapped picture: 48 x 64 pixels from the server.
        waitUntil(() -> shown(screen, "f1") != null && shown(screen, "f1").getWidth() == 48);
        assertEquals(64, shown(screen, "f1").getHeight());
    }

    private static android.graphics.Bitmap shown(androidx.fragment.app.FragmentActivity screen, String page) {
        androidx.fragment.app.Fragment f = screen.getSupportFragmentManager().findFragmentByTag(page);
        if (f == null || f.getView() == null) return null;
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) f.getView().findViewById(ViewIds.imageViewerImage)).getDrawable();
        return d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * Runs the main looper while the app's tasks talk to the server, until the condition holds; its
     * clock moves on with the wait (Picasso hands finished images over in 200 ms batches).
     */
    private static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 15000);
    }

    private static void waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
