package core.schoox.players;

import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.data.local.OfflineSyncManager;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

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
 * Part players against stubs/server, signed in as learner@example.com (user 1001): play a web,
 * audio, limelight or downloaded PDF lecture and view pictures, a downloaded image offline; a
 * downloaded SCORM package's results.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersJobsTest {

    /** Each wait moves the main thread's clock on (Picasso hands finished images over in 200 ms batches). */
    private static final java.time.Duration TICK = java.time.Duration.ofMillis(20);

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

    /**
     * From home's course list: the learner enrols in course 3001 and opens its steps. The web page,
     * left, is reported viewed; the audio briefing plays through the bound service with its
     * notification and, played to its end, counts 100 % once the sync sends it.
     */
    @Test
    public void courseStepsPlayAndReportTheirProgress() throws Exception {
        fgu.schoox.FromLauncher.online(true);
        // Robolectric's media player stands in for the device's decoder: a 60 s track, prepared at once.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(server.url() + "/lecture/7003.mp3"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        // The system creates the bound service and hands its binder to the screen.
        Service_Player_Audio service = Robolectric.setupService(Service_Player_Audio.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, Service_Player_Audio.class), service.onBind(null));
        core.schoox.course_card.Activity_CourseCard card = enrolInStoreWalkthrough(home, server);
        // Each lecture step shows the learner's own time in it: the store photos, seen before, 40 s; the web page none yet.
        assertEquals("0:00:40", stepText(card, "Store photos", ViewIds.score_text));
        assertEquals("0:00:00", stepText(card, "Welcome page", ViewIds.score_text));

        ActivityController<WebsiteViewLollipop> web = Robolectric.buildActivity(WebsiteViewLollipop.class, tapStep(card, "Welcome page")).setup();
        shadowOf(web.get()).clickMenuItem(android.R.id.home); // the toolbar's up arrow leaves the page
        web.pause();
        waitUntil(() -> server.store().first("lectureProgress", "lectureId", 7001) != null, TICK, 15000);
        assertEquals(100.0, server.store().first("lectureProgress", "lectureId", 7001).getDouble("progress"), 0.001);

        Player_Audio audio = (Player_Audio) fgu.schoox.FromLauncher.start(tapStep(card, "Briefing (audio)"));
        waitUntil(() -> "pause".equals(audio.findViewById(ViewIds.playButton).getTag()), TICK, 15000);
        assertEquals("Title", ((android.widget.TextView) audio.findViewById(ViewIds.titleLabel)).getText().toString());
        assertEquals("Briefing (audio)", ((android.widget.TextView) audio.findViewById(ViewIds.lectureTitleText)).getText().toString());
        assertTrue(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(412) != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        // As the home screen's sync sends what the players kept.
        OfflineSyncManager sync = OfflineSyncManager.getInstance();
        waitUntil(sync::hasPendingItems, TICK, 15000);
        sync.startSync(true, true, false);
        waitUntil(() -> server.store().first("lectureProgress", "lectureId", 7003) != null
                && server.store().first("lectureProgress", "lectureId", 7003).optDouble("progress") == 100.0, TICK, 15000);

        // The limelight video, not watched yet, opens in the player that keeps the learner from skipping
        // ahead, on the lecture's page; left, it ends the step on the server.
        Intent limelight = tapStep(card, "Forklift video");
        assertEquals(WebsiteViewLollipopPreventFF.class.getName(), limelight.getComponent().getClassName());
        ActivityController<WebsiteViewLollipopPreventFF> video = Robolectric.buildActivity(WebsiteViewLollipopPreventFF.class, limelight).setup();
        android.webkit.WebView page = video.get().findViewById(ViewIds.webView);
        assertEquals(server.url() + "/lecture/6951.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("limelight", server.store().byId("playerLectures", 6951).optString("type"));
        shadowOf(video.get()).clickMenuItem(android.R.id.home);
        video.pause().stop();
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("null"); // the page answers the pause
        waitUntil(() -> server.calls().stream().anyMatch(c -> c.contains("end_step_attempt") && c.contains("lectureId=6951") && c.endsWith("-> 200")), TICK, 15000);
    }

    /** The audio briefing, played to 0:05 when the phone turns, goes on from 0:05 on the turned screen, not from the start. */
    @Test
    public void audioGoesOnFromWhereItWasWhenThePhoneTurns() throws Exception {
        fgu.schoox.FromLauncher.online(true);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(server.url() + "/lecture/7003.mp3"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        Service_Player_Audio service = Robolectric.setupService(Service_Player_Audio.class);
        android.content.ComponentName name = new android.content.ComponentName(app, Service_Player_Audio.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
        core.schoox.course_card.Activity_CourseCard card = enrolInStoreWalkthrough(home, server);
        Player_Audio audio = (Player_Audio) fgu.schoox.FromLauncher.start(tapStep(card, "Briefing (audio)"));
        waitUntil(() -> "pause".equals(audio.findViewById(ViewIds.playButton).getTag()), TICK, 15000);
        // Listened to for five seconds, the clock moving on as it plays.
        android.widget.TextView elapsed = audio.findViewById(ViewIds.elapsedTimeText);
        waitUntil(() -> "0:05".equals(elapsed.getText().toString()), TICK, 15000);

        // The turn unbinds and stops the service, which the system ends; the screen made again binds a new one.
        Service_Player_Audio again = Robolectric.setupService(Service_Player_Audio.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, again.onBind(null));
        Player_Audio turned = fgu.schoox.FromLauncher.turned(audio);
        service.onDestroy();
        android.widget.TextView elapsedTurned = turned.findViewById(ViewIds.elapsedTimeText);
        waitUntil(() -> "pause".equals(turned.findViewById(ViewIds.playButton).getTag()) && !"0:00".equals(elapsedTurned.getText().toString()), TICK, 15000);
        String goesOnFrom = elapsedTurned.getText().toString();
        assertTrue(goesOnFrom, goesOnFrom.compareTo("0:05") >= 0);
    }

    /** Taps the screen's menu entry with this id once the menu shows it. */
    private static void tapMenu(android.app.Activity screen, int id) {
        waitUntil(() -> shadowOf(screen).getOptionsMenu() != null && shadowOf(screen).getOptionsMenu().findItem(id) != null
                && shadowOf(screen).getOptionsMenu().findItem(id).isVisible(), TICK, 15000);
        shadowOf(screen).getOptionsMenu().performIdentifierAction(id, 0);
    }

    /** The text of this view in the card's step row that shows this title, as the list shows it scrolled to. */
    private static String stepText(core.schoox.course_card.Activity_CourseCard card, String title, int id) {
        android.widget.ListView steps = card.findViewById(android.R.id.list);
        fgu.schoox.FromLauncher.layOut(card.getWindow().getDecorView());
        assertTrue("no step " + title, fgu.schoox.FromLauncher.reveal(steps, title));
        for (int i = 0; i < steps.getChildCount(); i++) {
            android.view.View row = steps.getChildAt(i);
            android.widget.TextView text = row.findViewById(id);
            if (fgu.schoox.FromLauncher.findShown(row, title) != null && text != null && text.isShown()) return text.getText().toString();
        }
        throw new AssertionError("no step " + title);
    }

    /** Taps the card's step row that shows this title, scrolled to: the screen that it starts, not yet started. */
    private static Intent tapStep(core.schoox.course_card.Activity_CourseCard card, String title) {
        android.widget.ListView steps = card.findViewById(android.R.id.list);
        fgu.schoox.FromLauncher.layOut(card.getWindow().getDecorView());
        assertTrue("no step " + title, fgu.schoox.FromLauncher.reveal(steps, title));
        while (shadowOf(card).getNextStartedActivity() != null) ; // what started before
        fgu.schoox.FromLauncher.clickText(steps, title);
        // the list takes one tap a second
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return shadowOf(card).getNextStartedActivity();
    }

    /**
     * From home's side menu (Training, Courses) the learner opens Store Walkthrough (course 3001) on
     * the course list and enrols from its card; the card, its six steps listed.
     */
    public static core.schoox.course_card.Activity_CourseCard enrolInStoreWalkthrough(core.schoox.Activity_Home home, StubServer server) {
        // Home's side menu: Training, Courses; the course list's Store Walkthrough.
        fgu.schoox.FromLauncher.openMenu(home, "Training");
        fgu.schoox.FromLauncher.openMenu(home, "Courses");
        waitUntil(() -> fgu.schoox.FromLauncher.courseTitles(home).contains("Store Walkthrough"), TICK, 15000);
        while (shadowOf(home).getNextStartedActivity() != null) ; // what the sign-in started
        fgu.schoox.FromLauncher.tapRow(home.findViewById(ViewIds.courseList), "Store Walkthrough");
        core.schoox.course_card.Activity_CourseCard card = (core.schoox.course_card.Activity_CourseCard) fgu.schoox.FromLauncher.next(home);
        android.widget.Button enroll = card.findViewById(fgu.schoox.R.id.course_card_button_enroll);
        // the card shows its action row once the course has loaded; Enroll before that is refused
        waitUntil(() -> card.findViewById(fgu.schoox.R.id.course_card_layout_action).getVisibility() == android.view.View.VISIBLE && "Enroll".equals(enroll.getText().toString()), TICK, 15000);
        fgu.schoox.FromLauncher.tap(enroll);
        waitUntil(() -> server.store().where("teamCourseProgress", "courseId", 3001L).stream().anyMatch(e -> e.optLong("userId") == 1001)
                && server.calls().stream().filter(c -> c.contains("course_card.php")).count() >= 2, TICK, 15000);
        // Enrolled, the card reloaded hides the enrol button with its action row; its steps listed.
        waitUntil(() -> card.findViewById(fgu.schoox.R.id.course_card_layout_action).getVisibility() == android.view.View.GONE
                && card.findViewById(android.R.id.list) != null
                && ((android.widget.ListView) card.findViewById(android.R.id.list)).getCount() == 8, TICK, 15000);
        return card;
    }

    /**
     * PDF and SCORM offline: from the course card that enrolment opened, the learner opens its
     * downloads, downloads the course and opens the downloaded lectures. The store photos viewed offline, the handbook
     * read to its last page and the SCORM package's results are kept on the device; the sync sends them.
     */
    @Test
    public void downloadedLecturesAreReportedBySync() throws Exception {
        fgu.schoox.FromLauncher.online(true);
        core.schoox.course_card.Activity_CourseCard card = enrolInStoreWalkthrough(home, server);
        while (shadowOf(card).getNextStartedActivity() != null) ; // what started before
        // The card's menu offers Downloads once the course has loaded.
        tapMenu(card, fgu.schoox.R.id.menu_downloads);
        // The downloads screen covers the card, which the system pauses and stops: the card stops observing its course.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(card);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, card, "performStop",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false), org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "covered"));
        android.app.Activity downloads = fgu.schoox.FromLauncher.next(card);
        androidx.recyclerview.widget.RecyclerView list = downloads.findViewById(ViewIds.recyclerView);
        // The course row, then its three downloadable lectures: the handbook, the SCORM package and the store photos.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4, TICK, 15000);
        tapMenu(downloads, ViewIds.actionDownload);
        // A lecture opens only once its file is complete.
        java.util.Map<String, Intent> played = new java.util.HashMap<>();
        waitUntil(() -> {
            for (int row = 1; row <= 3; row++) {
                fgu.schoox.FromLauncher.tap(fgu.schoox.FromLauncher.row(list, row));
                Intent next = shadowOf(downloads).getNextStartedActivity();
                if (next != null) played.put(next.getComponent().getClassName(), next);
            }
            return played.size() == 3;
        }, TICK, 40000);

        // Offline, the store photos open in the offline viewer from the downloaded file: the server's picture, 64 x 48.
        fgu.schoox.FromLauncher.online(false);
        Intent photos = played.get(core.schoox.course_card.image_viewer.Activity_OfflineImageViewer.class.getName());
        android.app.Activity viewer = fgu.schoox.FromLauncher.start(photos);
        waitUntil(() -> ((android.widget.ImageView) viewer.findViewById(ViewIds.offlineImage)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable, TICK, 15000);
        android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) viewer.findViewById(ViewIds.offlineImage)).getDrawable()).getBitmap();
        assertEquals(64, picture.getWidth());
        assertEquals(48, picture.getHeight());
        // Viewing, not paused: no "Tap to resume"; the device keeps one view and the seconds shown, for the
        // lecture 7005 of course 3001.
        assertTrue(viewer.findViewById(ViewIds.offlineImage).isShown() && !viewer.findViewById(ViewIds.pausedLayout).isShown());
        app.data.local.ExamDataSource store = core.schoox.db.offline.Database_Offline.getInstance(app).getOfflineDao();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        waitUntil(() -> pictures(store, 0) != null && pictures(store, 0).getAdditionalRealTime() >= 3, TICK, 15000);
        assertEquals(1, pictures(store, 0).getAdditionalViewCount());
        viewer.finish();
        fgu.schoox.FromLauncher.online(true);

        // The handbook: the reader turns to its last page; the player keeps its progress every second.
        android.app.Activity pdf = fgu.schoox.FromLauncher.start(played.get(core.schoox.pdfPlayer.Activity_PdfPlayer.class.getName()));
        com.github.barteksc.pdfviewer.PDFView view = pdf.findViewById(ViewIds.pdf_view);
        assertEquals(3, view.getPageCount());
        view.jumpTo(2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        // The SCORM package, unpacked with the offline player and its configuration in its course folder.
        Intent scorm = played.get(Player_ScormOffline.class.getName());
        java.io.File pkg = new java.io.File(scorm.getStringExtra("fileUrl"));
        assertTrue(new java.io.File(pkg, "course/index.html").exists() && new java.io.File(pkg, "course/modern.html").exists());
        Player_ScormOffline player = (Player_ScormOffline) fgu.schoox.FromLauncher.start(scorm);
        android.webkit.WebView web = player.findViewById(ViewIds.webView);
        assertEquals("file:///" + pkg.getAbsolutePath() + "/course/modern.html?playerConfUrl=configuration.js", shadowOf(web).getLastLoadedUrl());
        // The package's player ends on its results page, with the runtime data in the page's local storage.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///" + pkg.getAbsolutePath() + "/course/offline-results.html");
        assertEquals("window.localStorage.runtimeXml", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(
                new JSONObject().put("cmi.core.lesson_status", "passed").put("cmi.core.score.raw", "8").toString()));
        assertTrue(player.isFinishing());

        // As the home screen's sync sends what the players kept.
        OfflineSyncManager sync = OfflineSyncManager.getInstance();
        waitUntil(sync::hasPendingItems, TICK, 15000);
        sync.startSync(true, true, false);
        // The server keeps the results, then moves the lecture's progress: wait for the second.
        waitUntil(() -> {
            JSONObject handbook = server.store().first("lectureProgress", "lectureId", 7002);
            JSONObject progress = server.store().first("lectureProgress", "lectureId", 7004);
            return handbook != null && handbook.optDouble("progress") == 100.0
                    && server.store().first("scormResults", "lectureId", 7004) != null && progress != null && progress.has("scormStatus")
                    && server.store().first("lectureProgress", "lectureId", 7005).optInt("views") == 2;
        }, TICK, 15000);
        // The pictures' view counted with its seconds (40 seen before), and no longer pending on the device.
        assertTrue(server.store().first("lectureProgress", "lectureId", 7005).getDouble("seconds") >= 43);
        waitUntil(() -> pictures(store, 1) == null && pictures(store, 0) == null, TICK, 15000);
        assertEquals("passed", server.store().first("lectureProgress", "lectureId", 7004).getString("scormStatus"));
        assertEquals(100.0, server.store().first("lectureProgress", "lectureId", 7004).getDouble("progress"), 0.001);
    }

    /**
     * Images: on the wall of the learner's group New Managers (home's Groups, the group card's
     * "see all"), Nora's post shows two pictures; the second tapped opens the gallery at it, loaded
     * from the server.
     */
    @Test
    public void galleryOpensAtTappedImage() {
        android.app.Activity card = core.schoox.groups.GroupsJobsTest.openGroup(home, "New Managers");
        waitUntil(() -> card.findViewById(ViewIds.feeds_see_all) != null && card.findViewById(ViewIds.feeds_see_all).isShown(), TICK, 15000);
        fgu.schoox.FromLauncher.clickText(card.findViewById(ViewIds.feeds_row), "see all");
        androidx.fragment.app.FragmentActivity feeds = (androidx.fragment.app.FragmentActivity) fgu.schoox.FromLauncher.next(card);
        android.widget.ListView posts = feeds.findViewById(android.R.id.list);
        waitUntil(() -> posts.isShown() && posts.getAdapter() != null && posts.getAdapter().getCount() > 0, TICK, 15000);
        fgu.schoox.FromLauncher.layOut(feeds.getWindow().getDecorView());
        android.view.ViewGroup pictures = posts.getChildAt(0).findViewById(ViewIds.images_layout);
        // One row of two: the wall numbers each picture by its place in the post.
        fgu.schoox.FromLauncher.tap(pictures.getChildAt(0).findViewById(1));
        androidx.fragment.app.FragmentActivity screen = (androidx.fragment.app.FragmentActivity) fgu.schoox.FromLauncher.next(feeds);
        assertEquals(1, ((androidx.viewpager2.widget.ViewPager2) screen.findViewById(ViewIds.imagePager)).getCurrentItem());
        // The shown page holds the tapped picture: 48 x 64 pixels from the server.
        waitUntil(() -> shown(screen, "f1") != null && shown(screen, "f1").getWidth() == 48, TICK, 15000);
        assertEquals(64, shown(screen, "f1").getHeight());
    }

    /** The device's pending record of the store photos (lecture 7005, course 3001): 0 kept, 1 on its way; read off the main thread. */
    private static app.data.local.LectureSync pictures(app.data.local.ExamDataSource store, int state) {
        try {
            return java.util.concurrent.CompletableFuture.supplyAsync(() -> store.getExamResult(7005, 3001, 1001, state)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static android.graphics.Bitmap shown(androidx.fragment.app.FragmentActivity screen, String page) {
        androidx.fragment.app.Fragment f = screen.getSupportFragmentManager().findFragmentByTag(page);
        if (f == null || f.getView() == null) return null;
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) f.getView().findViewById(ViewIds.imageViewerImage)).getDrawable();
        return d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap() : null;
    }
}
