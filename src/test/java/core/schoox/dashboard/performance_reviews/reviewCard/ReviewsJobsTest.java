/*
 * Robolectric tests that sign in as a manager against a stub server and drive the
 * performance-review screens, checking each tap's effect both on screen and in the server's store.
 * Before each test, signIn starts the server, points the app at it and signs in. After each test,
 * stop closes the tracked screens and stops the server. Tests reach a review card through
 * reviewCard, which chains employeeJobs and pickJob, then poll with waitUntil until the store or
 * the views show the change. Row 0 of the employee list leads to review 7301 and row 1 to review
 * 7303.
 */
package core.schoox.dashboard.performance_reviews.reviewCard;

import static fgu.schoox.FromLauncher.row;
import static fgu.schoox.FromLauncher.tap;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part reviews against stubs/server, signed in from the launcher as sam.manager@example.com (manager of reviews 7301 and
 * 7303), who opens the reviews from home's Administration menu: reviews by cycle, by employee, approve,
 * reject, and the goals, skills, general comment and comments of the card reached by employee.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewsJobsTest {

    /**
     * Stub backend for the current test; tests read its store to see what the app actually sent,
     * such as flags and texts on review records.
     */
    private StubServer server;
    private Application_Schoox app;
    /**
     * Home screen returned by sign-in; the Administration menu is opened from it to reach the
     * review lists.
     */
    private core.schoox.Activity_Home home;

    /**
     * Order matters: the custom domain takes the started server's URL, and it is set before
     * signing in so the launcher's requests reach the stub server.
     */
    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        home = fgu.schoox.FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
    }

    /**
     * Tracked screens are closed before the server stops, while their requests can still reach it.
     */
    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /**
     * Uses review 7301, reached through employee row 0: release, then approve, then edit and save
     * the general comment.
     */
    @Test
    public void managerApprovesTheReview() {
        android.app.Activity card = reviewCard(0);
        // Waits until the card has loaded its decision controls: the w1 button exists and the aa
        // container is visible.
        waitUntil(() -> card.findViewById(ViewIds.w1) != null && card.findViewById(ViewIds.aa).getVisibility() == View.VISIBLE);
        assertEquals("Alex Learner", fgu.schoox.FromLauncher.shownText(card, ViewIds.P20));
        // Baseline check, so the later wait on the approved flag shows that the tap set it.
        assertFalse(server.store().byId("reviews", 7301).optBoolean("approved"));

        // Released to the employee first: the card reloads without Release.
        tap(card.findViewById(ViewIds.w6));
        // Waits on the store rather than the screen, because the card only changes after it
        // reloads from the server.
        waitUntil(() -> server.store().byId("reviews", 7301).optBoolean("released"));
        // The reload is over when Xa is hidden and aa is shown again; w1 is tapped only after
        // that.
        waitUntil(() -> card.findViewById(ViewIds.Xa) != null && card.findViewById(ViewIds.Xa).getVisibility() == View.GONE
                && card.findViewById(ViewIds.aa).getVisibility() == View.VISIBLE);

        tap(card.findViewById(ViewIds.w1));
        waitUntil(() -> server.store().byId("reviews", 7301).optBoolean("approved"));
        // The card reloads; a decided review offers no approve or reject any more.
        waitUntil(() -> card.findViewById(ViewIds.aa) != null && card.findViewById(ViewIds.aa).getVisibility() == View.GONE);
        // isShown is false if the view or any of its ancestors is not visible.
        assertFalse(card.findViewById(ViewIds.w1).isShown());

        // Approved, the card shows the general comment, which the manager rewrites.
        assertTrue(card.findViewById(ViewIds.OE).isShown());
        // Opens the first reviewer row of the fA list; the comment screen it starts is picked up
        // with next.
        tap(row(card.findViewById(ViewIds.fA), 0).findViewById(ViewIds.reviewerRowLayout));
        android.app.Activity comment = fgu.schoox.FromLauncher.next(card);
        waitUntil(() -> comment.findViewById(ViewIds.G).isShown());
        android.widget.EditText field = comment.findViewById(ViewIds.sg);
        // The field opens with the text already stored for the review, so the edit below replaces
        // that text.
        assertEquals("Steady year with strong customer feedback.", field.getText().toString());
        field.setText("Strong year, ready to lead a shift.");
        assertTrue(comment.findViewById(ViewIds.G).isEnabled());
        tap(comment.findViewById(ViewIds.G));
        // The saved text is checked in the store's generalReview field of review 7301.
        waitUntil(() -> "Strong year, ready to lead a shift.".equals(server.store().byId("reviews", 7301).optString("generalReview")));
        // G is enabled again once the save's round trip is over; the screen is turned only after
        // that, so the recreated screen is the one whose back press is checked.
        waitUntil(() -> comment.findViewById(ViewIds.G).isEnabled());
        // Turned after the save, the screen still tells the card on back that the comment changed.
        androidx.activity.ComponentActivity turned = (androidx.activity.ComponentActivity) fgu.schoox.FromLauncher.turned(comment);
        turned.getOnBackPressedDispatcher().onBackPressed();
        // The result code is read from the recreated activity, so this checks that the save
        // survives the turn.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(turned).getResultCode());
    }

    /** The card's skills section opens the manager's skills assessment; a skill's rating and the comment are saved. */
    @Test
    public void reviewSkillsAreRatedAndSaved() {
        // The card has a single skills row, the manager's.
        android.app.Activity card = reviewCard(0);
        // The view and its adapter can be null until the card has built the section, so both are
        // checked before counting.
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView skills = card.findViewById(ViewIds.oA);
            return skills != null && skills.getAdapter() != null && skills.getAdapter().getItemCount() == 1;
        });
        androidx.recyclerview.widget.RecyclerView skills = card.findViewById(ViewIds.oA);
        tap(row(skills, 0).findViewById(ViewIds.reviewerRowLayout));
        // Robolectric records the intent instead of starting it; the test checks its target class
        // and then builds that activity from the same intent.
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(core.schoox.dashboard.performance_reviews.reviewCard.review.skills.Activity_PerformanceReviewsSkills.class.getName(), open.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist and its
        // load begins.
        androidx.fragment.app.FragmentActivity assessment = Robolectric.buildActivity(
                core.schoox.dashboard.performance_reviews.reviewCard.review.skills.Activity_PerformanceReviewsSkills.class, open).setup().get();
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView list = assessment.findViewById(ViewIds.areasList);
            // Two skills are expected before the first row is rated.
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        View skill = row(assessment.findViewById(ViewIds.areasList), 0);
        assertEquals("Customer Service", ((TextView) skill.findViewById(ViewIds.rating_title)).getText().toString());
        tap(skill.findViewById(ViewIds.option_dropdown));
        fgu.schoox.FromLauncher.chooseInSheet(assessment.getSupportFragmentManager(), "Meets expectations");
        // The rating rows carry comment fields of the same id; the review's own field follows the list.
        android.view.ViewGroup form = (android.view.ViewGroup) assessment.findViewById(ViewIds.areasList).getParent();
        ((android.widget.EditText) form.getChildAt(form.indexOfChild(assessment.findViewById(ViewIds.areasList)) + 1)).setText("Greets every guest");
        tap(assessment.findViewById(ViewIds.saveButton));
        waitUntil(() -> "Greets every guest".equals(server.store().byId("reviews", 7301).optString("skillsReview")));
        // "Meets expectations" is stored as value 2 on skill record 7601.
        assertEquals(2, server.store().byId("reviewSkills", 7601).optInt("value"));
    }

    /** The card's goals section opens the manager's goals of the review; one is rated, commented and saved; then a performance area. */
    @Test
    public void managerRatesAGoal() {
        // Rates goal 7401 of review 7301, then performance area 7501 through the card, which stays
        // open.
        android.app.Activity card = reviewCard(0);
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView goals = card.findViewById(ViewIds.gA);
            return goals != null && goals.getAdapter() != null && goals.getAdapter().getItemCount() == 1;
        });
        androidx.recyclerview.widget.RecyclerView goals = card.findViewById(ViewIds.gA);
        View manager = row(goals, 0);
        // The single goals row carries the reviewer's name, and its tap opens that reviewer's
        // goals.
        assertEquals("Sam Manager", ((TextView) manager.findViewById(ViewIds.reviewerName)).getText().toString());
        tap(manager.findViewById(ViewIds.reviewerRowLayout));
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(core.schoox.dashboard.performance_reviews.reviewCard.review.goals.Activity_PerformanceReviewsGoals.class.getName(), open.getComponent().getClassName());

        // Built from the recorded intent, as in the skills test.
        androidx.fragment.app.FragmentActivity rating = Robolectric.buildActivity(
                core.schoox.dashboard.performance_reviews.reviewCard.review.goals.Activity_PerformanceReviewsGoals.class, open).setup().get();
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView list = rating.findViewById(ViewIds.goals_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        androidx.recyclerview.widget.RecyclerView list = rating.findViewById(ViewIds.goals_list);
        View first = row(list, 0);
        assertEquals("Raise basket size by 10%", ((TextView) first.findViewById(ViewIds.rating_title)).getText().toString());
        tap(first.findViewById(ViewIds.option_dropdown));
        fgu.schoox.FromLauncher.chooseInSheet(rating.getSupportFragmentManager(), "Exceeds expectations");
        // The row is looked up again after the choice, so the assertion reads the view the list
        // shows now.
        first = row(list, 0);
        assertEquals("Exceeds expectations", ((TextView) first.findViewById(ViewIds.option_selected)).getText().toString());
        ((android.widget.EditText) first.findViewById(ViewIds.comment_input)).setText("Basket up 12%");
        tap(first.findViewById(ViewIds.rating_save_button));
        // "Exceeds expectations" is stored as rating 3; the comment is checked once the rating has
        // arrived.
        waitUntil(() -> server.store().byId("reviewGoals", 7401).optInt("rating") == 3);
        assertEquals("Basket up 12%", server.store().byId("reviewGoals", 7401).optString("review"));

        // The card's performance areas section: its first area rated and commented the same way.
        tap(row(card.findViewById(ViewIds.kA), 0).findViewById(ViewIds.reviewerRowLayout));
        android.app.Activity areas = fgu.schoox.FromLauncher.next(card);
        androidx.recyclerview.widget.RecyclerView areaList = fgu.schoox.FromLauncher.listOf(areas, ViewIds.areasList, 2);
        View area = row(areaList, 0);
        assertEquals("Customer service", ((TextView) area.findViewById(ViewIds.rating_title)).getText().toString());
        tap(area.findViewById(ViewIds.option_dropdown));
        fgu.schoox.FromLauncher.chooseInSheet(((androidx.fragment.app.FragmentActivity) areas).getSupportFragmentManager(), "Meets expectations");
        area = row(areaList, 0);
        ((android.widget.EditText) area.findViewById(ViewIds.comment_input)).setText("Greets every guest");
        tap(area.findViewById(ViewIds.rating_save_button));
        // "Meets expectations" is stored here as rating 2, the same value the skills assessment
        // stores.
        waitUntil(() -> server.store().byId("reviewAreas", 7501).optInt("rating") == 2);
        assertEquals("Greets every guest", server.store().byId("reviewAreas", 7501).optString("review"));
    }

    /** On the card's Comments tab the manager adds a comment, then deletes it. */
    @Test
    public void managerCommentsOnTheReview() {
        // The comment button's presence shows that the card has loaded.
        android.app.Activity card = reviewCard(0);
        waitUntil(() -> card.findViewById(ViewIds.commentButton) != null);
        // Tab index 1 is the Comments tab.
        tap(((com.google.android.material.tabs.TabLayout) card.findViewById(ViewIds.HI)).getTabAt(1).view);
        ((android.widget.EditText) card.findViewById(ViewIds.commentInput)).setText("Well done this year");
        tap(card.findViewById(ViewIds.commentButton));
        androidx.recyclerview.widget.RecyclerView comments = card.findViewById(ViewIds.recyclerView);
        // The store already holds one comment for the review, so the list reaches two items once
        // the new one has been posted.
        waitUntil(() -> comments.getAdapter().getItemCount() == 2);
        assertEquals(2, server.store().where("reviewComments", "reviewId", 7301L).size());

        // The new comment is the second row, after the stored one.
        View added = row(comments, 1);
        assertEquals("Well done this year", ((TextView) added.findViewById(ViewIds.commentText)).getText().toString());
        tap(added.findViewById(ViewIds.commentDeleteContainer));
        // Deleting the row brings the list and the store back to one comment.
        waitUntil(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals(1, server.store().where("reviewComments", "reviewId", 7301L).size());
        assertTrue(fgu.schoox.FromLauncher.findText(card.findViewById(ViewIds.snackbarContainer), "Comment deleted").isShown());
    }

    @Test
    public void reviewCyclesAreListed() {
        // Cycles are opened from the Administration entry "Review by: Cycles"; two cycles are
        // expected.
        android.app.Activity screen = fgu.schoox.FromLauncher.start(fgu.schoox.FromLauncher.openAdministration(home, "Review by: Cycles"));
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView list = screen.findViewById(ViewIds.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(ViewIds.recyclerView);
        // bind builds and binds the holder for position 0, so the title is read from a bound row.
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = fgu.schoox.FromLauncher.bind(list, 0);
        assertEquals("2026 Annual Review", ((TextView) holder.itemView.findViewById(ViewIds.itemTitle)).getText().toString());
    }

    /** By employee: the employees with reviews, one employee's job, its cycles, and that cycle's review card. */
    @Test
    public void employeesWithReviewsAreListed() {
        // Employee row 1 leads to review 7303; the card's P20 view shows that employee's name.
        android.app.Activity card = reviewCard(1);
        waitUntil(() -> card.findViewById(ViewIds.aa) != null && card.findViewById(ViewIds.aa).getVisibility() == View.VISIBLE);
        assertEquals("Jordan Reyes", fgu.schoox.FromLauncher.shownText(card, ViewIds.P20));
    }

    /**
     * Administration, Review by: Employees, the employee of this row (0 Alex Learner, 1 Jordan Reyes),
     * the employee's job, then its first cycle (2026 Annual Review; Alex also has the mid-year one): that cycle's review card.
     */
    private android.app.Activity reviewCard(int employee) {
        // The expected cycle count depends on the row: 2 for row 0 and 1 for any other index.
        android.app.Activity jobs = employeeJobs(employee);
        pickJob(jobs);
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView cycles = jobs.findViewById(ViewIds.reviewsList);
            return cycles.getAdapter() != null && cycles.getAdapter().getItemCount() == (employee == 0 ? 2 : 1);
        });
        androidx.recyclerview.widget.RecyclerView cycles = jobs.findViewById(ViewIds.reviewsList);
        // Always opens the first cycle's card; next returns the screen this tap starts from the
        // jobs screen.
        tap(row(cycles, 0).findViewById(ViewIds.itemContainer));
        return fgu.schoox.FromLauncher.next(jobs);
    }

    /** Administration, Review by: Employees, then the employee of this row (0 Alex Learner, 1 Jordan Reyes): the screen of her jobs. */
    private android.app.Activity employeeJobs(int employee) {
        // The employee list must hold exactly two rows before one is picked.
        android.app.Activity screen = fgu.schoox.FromLauncher.start(fgu.schoox.FromLauncher.openAdministration(home, "Review by: Employees"));
        waitUntil(() -> {
            androidx.recyclerview.widget.RecyclerView list = screen.findViewById(ViewIds.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(ViewIds.recyclerView);
        View holder = row(list, employee);
        // The name is checked before the tap, so a reordered list fails here instead of opening
        // another employee's reviews.
        assertEquals(employee == 0 ? "Alex Learner" : "Jordan Reyes", ((TextView) holder.findViewById(ViewIds.employeeName)).getText().toString());
        tap(holder.findViewById(ViewIds.employeeContainer));
        return fgu.schoox.FromLauncher.next(screen);
    }

    /** The job selector, then the employee's first job in its sheet. */
    private static void pickJob(android.app.Activity jobs) {
        // Opening the selector adds its sheet, which is taken as the first fragment; this holds
        // only if the jobs screen has no other fragment before it.
        tap(jobs.findViewById(ViewIds.jobSelector));
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment)
                ((androidx.fragment.app.FragmentActivity) jobs).getSupportFragmentManager().getFragments().get(0);
        // The options live in the sheet's dialog window, not in the activity's layout, so they are
        // looked up through getDialog().
        androidx.recyclerview.widget.RecyclerView options = sheet.getDialog().findViewById(ViewIds.actionList);
        tap(row(options, 0).findViewById(ViewIds.option_title));
    }

    /** Alex Learner's job has an informal cycle too: the filter's "Category: Informal Review", applied, lists that cycle alone. */
    @Test
    public void categoryFilterListsThatCategoryAlone() throws Exception {
        // Cycle 7855 and its review 7856 are inserted before the jobs screen loads, so the first
        // fetch lists three cycles: the two already stored plus this one.
        server.store().insert("reviewCycles", new org.json.JSONObject().put("id", 7855).put("academyId", 501).put("name", "Spring Check-in")
                .put("category", "Informal").put("cycle", "Once").put("review_date", "2026-04-30").put("period", new org.json.JSONObject().put("start", "2026-04-01").put("end", "2026-04-30")));
        server.store().insert("reviews", new org.json.JSONObject().put("id", 7856).put("instanceId", 7855).put("employeeId", 1001).put("jobId", "61").put("jobName", "Sales Associate").put("status", 1));
        android.app.Activity jobs = employeeJobs(0);
        pickJob(jobs);
        androidx.recyclerview.widget.RecyclerView cycles = jobs.findViewById(ViewIds.reviewsList);
        waitUntil(() -> cycles.getAdapter() != null && cycles.getAdapter().getItemCount() == 3);
        tap(jobs.findViewById(ViewIds.filterButton));
        // The filter dialog is found by its class among the screen's fragments, and its rows are
        // looked up in its dialog window.
        android.app.Dialog dialog = fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) jobs, app.filter.SortFilterDialog.class).getDialog();
        fgu.schoox.FromLauncher.tapRow(dialog.findViewById(ViewIds.recyclerView), "Category: Informal Review");
        tap(dialog.findViewById(ViewIds.applyButton));
        // Waits for the list to be shown again with one row; the new cycle is the only one in the
        // Informal category.
        waitUntil(() -> cycles.isShown() && cycles.getAdapter().getItemCount() == 1);
        assertEquals("Spring Check-in", ((TextView) row(cycles, 0).findViewById(ViewIds.itemTitle)).getText().toString());
    }

    /** The connection lost before the manager picks Alex Learner's job: the error is shown and the spinner goes. */
    @Test
    public void cyclesStopLoadingWhenTheConnectionIsLost() {
        // The server stops after the employee's jobs screen is open but before a job is picked, so
        // only the cycles request fails.
        android.app.Activity jobs = employeeJobs(0);
        server.stop();
        pickJob(jobs);
        waitUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The progress bar must be hidden after the failure as well as the toast being shown.
        assertFalse(jobs.findViewById(ViewIds.progressBar).isShown());
    }

    @Test
    public void managerRejectsTheReview() {
        // Rejects review 7303, reached through employee row 1.
        android.app.Activity card = reviewCard(1);
        waitUntil(() -> card.findViewById(ViewIds.RA) != null && card.findViewById(ViewIds.aa).getVisibility() == View.VISIBLE);

        tap(card.findViewById(ViewIds.RA));
        // Both flags are checked: rejecting sets disapproved and leaves approved false.
        waitUntil(() -> server.store().byId("reviews", 7303).optBoolean("disapproved"));
        assertFalse(server.store().byId("reviews", 7303).optBoolean("approved"));
        // As after approval, the reloaded card hides the decision container.
        waitUntil(() -> card.findViewById(ViewIds.aa) != null && card.findViewById(ViewIds.aa).getVisibility() == View.GONE);
    }
}
