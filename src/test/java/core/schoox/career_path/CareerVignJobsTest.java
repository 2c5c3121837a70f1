package core.schoox.career_path;

import static fgu.schoox.FromLauncher.bind;
import static fgu.schoox.FromLauncher.find;
import static fgu.schoox.FromLauncher.findText;
import static fgu.schoox.FromLauncher.row;
import static fgu.schoox.FromLauncher.tap;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ProfileScreenBinding;
import app.resources2.ViewIds;
import core.schoox.career_path.preview_path.Activity_PreviewPath;
import core.schoox.career_path.choose.Activity_ChooseEvleDor;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.vignettes.Activity_Vignette;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.FromLauncher;
import fgu.schoox.OpenScreens;
import server.StubServer;

/** Part career_vign against stubs/server, signed in as learner@example.com (user 1001, academy 501): career paths, vignettes. */
@RunWith(RobolectricTestRunner.class)
public class CareerVignJobsTest {

    private StubServer server;
    private Application_Schoox app;

    private core.schoox.Activity_Home home;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        // The device is online: its network reports an internet capability.
        FromLauncher.online(true);
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /**
     * Career paths: from the side menu, the member's path with his strength in it; its chooser lists the jobs not followed;
     * a job is started, previewed and followed. Another member on the same path sees her own strength; each sees their rank by it.
     * The member's own rating of a skill is no managers' score: it leaves "From My Managers" and the ranks as they were.
     */
    @Test
    public void chosenPathIsPreviewedAndFollowed() throws Exception {
        // Alex rates himself 20 in Customer Service, from My Skills Assessments' Assess button.
        FromLauncher.openAccountEntries(home);
        FromLauncher.openMenu(home, "My Skills Assessments");
        waitUntil(() -> home.findViewById(ViewIds.performanceList) != null
                && ((RecyclerView) home.findViewById(ViewIds.performanceList)).getAdapter() != null
                && ((RecyclerView) home.findViewById(ViewIds.performanceList)).getAdapter().getItemCount() == 1);
        FromLauncher.tapRow(home.findViewById(ViewIds.performanceList), "Assess");
        android.app.Activity assessing = FromLauncher.next(home);
        FromLauncher.type(assessing.findViewById(ViewIds.slider_rating_input), "20");
        tap(assessing.findViewById(ViewIds.save_button));
        waitUntil(assessing::isFinishing);
        waitUntil(() -> server.store().where("skillScores", "userId", 1001).stream().anyMatch(s -> s.optInt("value") == 20));
        FromLauncher.openAccountEntries(home); // back to the menu's sections

        // Customer Service: assessed 65 by Maria Trainer, its course at 50%.
        assertEquals("Sales Associate | 57%", ownPath());
        assertEquals("65%", FromLauncher.shownText(home, ViewIds.managersScoreValue));
        // The strongest of the academy in it, and of his store's unit.
        assertEquals("1st | Store 101 1st", ranks());
        tap(home.findViewById(ViewIds.choosePathButton));
        Activity_ChooseEvleDor chooser = (Activity_ChooseEvleDor) FromLauncher.next(home);
        RecyclerView jobs = chooser.findViewById(ViewIds.rA);
        waitUntil(() -> jobs.getAdapter() != null && jobs.getAdapter().getItemCount() == 2);
        assertEquals("Store Manager", ((TextView) row(jobs, 0).findViewById(ViewIds.oZ)).getText().toString());

        // Tapping the row starts the path; its record then fills the row.
        tap(row(jobs, 0).findViewById(ViewIds.km));
        waitUntil(() -> bind(jobs, 0).itemView.findViewById(ViewIds.us).getVisibility() == View.GONE);
        tap(row(jobs, 0).findViewById(ViewIds.h4));
        Activity_PreviewPath opened = (Activity_PreviewPath) FromLauncher.next(chooser);
        // Turned (made again from its saved state), the preview shows the same path.
        Activity_PreviewPath screen = FromLauncher.turned(opened);
        waitUntil(() -> {
            RecyclerView steps = screen.findViewById(ViewIds.recyclerView);
            return steps != null && steps.getAdapter() != null && steps.getAdapter().getItemCount() == 1;
        });
        View page = screen.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("Store Manager", ((TextView) page.findViewById(ViewIds.jobTitle)).getText().toString());
        tap(page.findViewById(ViewIds.followButton));
        waitUntil(() -> page.findViewById(ViewIds.unfollowButton).getVisibility() == View.VISIBLE);
        boolean follows = false;
        for (JSONObject row2 : server.store().list("careerFollows")) {
            follows |= row2.optLong("jobId") == 62 && row2.optLong("userId") == 1001;
        }
        assertTrue(follows);
        // The chooser drops the followed job.
        waitUntil(() -> jobs.getAdapter().getItemCount() == 1);
        assertEquals("Visual Merchandiser", ((TextView) row(jobs, 0).findViewById(ViewIds.oZ)).getText().toString());

        // Nora: never assessed, the course completed.
        OpenScreens.close();
        OpenScreens.track();
        AppUtils.clearSession(home);
        home = FromLauncher.signIn("nora.peer@example.com", "Passw0rd!");
        assertEquals("Sales Associate | 50%", ownPath());
        // Below Alex's 57% in the academy; alone in her store's unit.
        assertEquals("2nd | Store 205 1st", ranks());
    }

    /**
     * Sam follows no path: Career Paths shows its path chooser; from the side menu, Coaching Sessions and then
     * Library: the chooser is gone with its section, and the Library's items take taps.
     */
    @Test
    public void pathChooserLeavesWithItsSection() throws Exception {
        chooserThenLibrary(false);
    }

    /** The same with the Back key after Coaching Sessions, which makes the career screen and its chooser again. */
    @Test
    public void pathChooserLeavesAfterBack() throws Exception {
        chooserThenLibrary(true);
    }

    private void chooserThenLibrary(boolean back) throws Exception {
        OpenScreens.close();
        OpenScreens.track();
        AppUtils.clearSession(home);
        home = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "Career Paths");
        waitUntil(() -> FromLauncher.reveal(home.getWindow().getDecorView(), "Store Manager"));
        // Training's entries still show in the menu
        FromLauncher.openMenu(home, "Coaching Sessions");
        if (back) {
            home.getOnBackPressedDispatcher().onBackPressed();
            waitUntil(() -> FromLauncher.reveal(home.getWindow().getDecorView(), "Store Manager"));
            FromLauncher.pause(500); // the paths asked for again as the career view is made
        }
        FromLauncher.openMenu(home, "Library");
        waitUntil(() -> FromLauncher.reveal(home.getWindow().getDecorView(), "Customer Greeting"));
        // none of the chooser's jobs shows over the Library; its item takes the tap
        FromLauncher.pause(500);
        for (String job : new String[] {"Sales Associate", "Store Manager", "Visual Merchandiser"}) {
            org.junit.Assert.assertNull(job, FromLauncher.findShown(home.getWindow().getDecorView(), job));
        }
        View card = FromLauncher.findShown(home.getWindow().getDecorView(), "Customer Greeting");
        while (card.findViewById(ViewIds.details_button) == null) card = (View) card.getParent();
        tap(card.findViewById(ViewIds.details_button));
        android.app.Activity item = FromLauncher.next(home);
        waitUntil(() -> "Customer Greeting".equals(((TextView) item.findViewById(ViewIds.title_text)).getText().toString()));
    }

    /** The ranks the Career Paths screen shows: the academy's, then the member's store and its. */
    private String ranks() {
        return ((TextView) home.findViewById(ViewIds.rankText)).getText() + " | " + ((TextView) home.findViewById(ViewIds.secondRankName)).getText()
                + " " + ((TextView) home.findViewById(ViewIds.secondRankText)).getText();
    }

    /** The side menu's Career Paths: the member's own path and the job strength it shows. */
    private String ownPath() {
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "Career Paths");
        waitUntil(() -> home.findViewById(ViewIds.contentLayout) != null && home.findViewById(ViewIds.contentLayout).getVisibility() == View.VISIBLE);
        return ((TextView) home.findViewById(ViewIds.selectedJobTitle)).getText() + " | " + ((TextView) home.findViewById(ViewIds.jobStrengthPercent)).getText();
    }

    /** Vignettes: from the side menu's courses, enrolled in the course, the card's vignette step opens it; each section answered, finished; the attempt is scored. */
    @Test
    public void vignetteIsAnsweredAndScored() throws Exception {
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "Courses");
        RecyclerView courses = home.findViewById(ViewIds.courseList);
        waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() >= 3);
        // The third course's row.
        View course = row(courses, 2);
        assertEquals("Fire Drill Procedures", ((TextView) course.findViewById(ViewIds.title)).getText().toString());
        tap(course);
        android.app.Activity card = FromLauncher.next(home);
        // The member enrols once the card has loaded (a free course: its price reads so); the card reloads enrolled.
        waitUntil(() -> card.findViewById(fgu.schoox.R.id.course_card_text_view_price) != null
                && "Free Course".contentEquals(((TextView) card.findViewById(fgu.schoox.R.id.course_card_text_view_price)).getText()));
        assertEquals("Enroll", ((TextView) card.findViewById(fgu.schoox.R.id.course_card_button_enroll)).getText().toString());
        tap(card.findViewById(fgu.schoox.R.id.course_card_button_enroll));
        waitUntil(() -> server.store().where("teamCourseProgress", "courseId", 3103L).stream().anyMatch(e -> e.optLong("userId") == 1001));
        waitUntil(() -> {
            android.widget.ListView steps = card.findViewById(android.R.id.list);
            return card.findViewById(fgu.schoox.R.id.course_card_continue_frame).getVisibility() == View.VISIBLE
                    && steps != null && steps.getAdapter() != null && steps.getAdapter().getCount() == 1;
        });
        core.schoox.exams.ExamsJobsTest.tapStep(card.findViewById(android.R.id.list), "A busy Saturday");
        Activity_Vignette opened = (Activity_Vignette) FromLauncher.next(card);
        // A turn of the phone keeps the vignette open.
        Activity_Vignette screen = FromLauncher.turned(opened);
        ProfileScreenBinding views = androidx.databinding.DataBindingUtil.getBinding(
                ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        waitUntil(() -> views.downloadButton.getVisibility() == View.VISIBLE);
        final Intent[] progress = new Intent[1];
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent sent) {
                progress[0] = sent;
            }
        }, new android.content.IntentFilter("vignette-exam"));
        tap(views.downloadButton);
        waitUntil(() -> findText(views.getRoot(), "Section 1 of 2") != null);
        tap(views.actionButton);
        // The title, the two numbered answers, then the question with one choice per answer.
        waitUntil(() -> views.itemList.getAdapter().getItemCount() == 4);
        choose(views.itemList, 0);
        tap(views.frameTop);
        waitUntil(() -> findText(views.getRoot(), "Section 2 of 2") != null && views.itemList.getAdapter().getItemCount() == 4);
        // Prev goes back to the first section, its answer kept; Next comes back.
        tap(views.frameBottom);
        waitUntil(() -> findText(views.getRoot(), "Section 1 of 2") != null);
        assertEquals("What do you say first?", FromLauncher.read(row(views.itemList, 3).findViewById(ViewIds.title)));
        tap(views.frameTop);
        waitUntil(() -> findText(views.getRoot(), "Section 2 of 2") != null);
        assertEquals("The item is out of stock. What next?", FromLauncher.read(row(views.itemList, 3).findViewById(ViewIds.title)));
        choose(views.itemList, 1);
        tap(views.saveButton);
        waitUntil(() -> server.store().where("vignetteAttempts", "vid", 8801).get(0).optBoolean("finished"));
        // Answered "Hello, how can I help?" (right), then "Say it is gone" (wrong).
        assertEquals(50, server.store().where("vignetteAttempts", "vid", 8801).get(0).optInt("score"));
        // The report of the finished attempt tells the course card the new progress.
        waitUntil(() -> progress[0] != null);
        assertTrue(progress[0].getExtras().get("vignetteProgress") != null);
        assertTrue(server.calls().stream().anyMatch(c -> c.contains("action=get_report") && c.endsWith("200")));
    }

    /** Picks the choice at this position for the section's question (its row follows the answers). */
    private static void choose(RecyclerView sectionList, int choice) {
        RecyclerView choices = find(row(sectionList, 3), RecyclerView.class);
        tap(row(choices, choice));
    }
}
