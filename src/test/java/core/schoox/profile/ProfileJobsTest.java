package core.schoox.profile;

import static fgu.schoox.FromLauncher.findText;
import static fgu.schoox.FromLauncher.fragment;
import static fgu.schoox.FromLauncher.tap;
import static fgu.schoox.FromLauncher.text;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;


import app.resources2.ViewIds;
import core.schoox.Activity_Home;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.FromLauncher;
import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part profile against stubs/server, from the launcher: the learner (learner@example.com, 1001)
 * opens My Profile from home's side menu. The own profile and a colleague's from Connections; 
 * the About tab's edit screens; friend requests from the side menu and the team member list; 
 * the Credits tab: rules, external credits; the manager (sam.manager@example.com, 1502) accepts a
 * pending request from the administration menu; game badges from Accomplishments, the manager
 * awards a badge from the administration menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        core.schoox.utils.AppUtils.setCustomDomain(server.url());
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /**
     * The own profile from the side menu, then a team member's from its Connections tab, with
     * country and languages; a friend request sent from it, after which it shows the request pending.
     */
    @Test
    public void colleagueProfileOpensFromConnections() {
        Activity_Profile mine = myProfile("learner@example.com");
        assertEquals("Alex Learner", text(mine, ViewIds.txtFullName));
        assertEquals("Store associate, Downtown", text(mine, ViewIds.txtHeadline));
        app.profile.ProfileConnectionsFragment connections = tab(mine, "Connections", app.profile.ProfileConnectionsFragment.class);
        RecyclerView members = connections.getView().findViewById(ViewIds.members_list);
        waitUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() > 0);
        tap(row(members, "Sam Manager").findViewById(ViewIds.cardContainer));
        Activity_Profile sams = (Activity_Profile) FromLauncher.next(mine);
        waitUntil(() -> "Sam Manager".equals(text(sams, ViewIds.txtFullName)));
        AboutMeFragment about = fragment(sams, AboutMeFragment.class);
        RecyclerView languages = about.getView().findViewById(ViewIds.languages_recycler);
        waitUntil(() -> languages.getAdapter() != null && languages.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, about.getView().findViewById(ViewIds.languages_layout).getVisibility());
        assertEquals("United States", ((TextView) about.getView().findViewById(ViewIds.country_text)).getText().toString());
        // A friend request, with its message: the row turns from Add to Pending Request.
        View add = about.getView().findViewById(ViewIds.add_friend_button);
        tap(add);
        SendRequestDialog dialog = (SendRequestDialog) about.getChildFragmentManager().findFragmentByTag(SendRequestDialog.TAG);
        FromLauncher.type(dialog.getView().findViewById(ViewIds.request_message_input), "Hi Sam");
        tap(dialog.getView().findViewById(ViewIds.send_request_button));
        View pending = about.getView().findViewById(ViewIds.pending_request_text);
        waitUntil(pending::isShown);
        assertEquals("Pending Request", ((TextView) pending).getText().toString());
        assertFalse(add.isShown());
        assertEquals("Hi Sam", server.store().first("profileFriendships", "friendId", 1502).optString("message"));
    }

    /** Basic info edited from the About tab in edit mode: a new first name, and a country picked from the form's list. */
    @Test
    public void editBasicInfoSavesTheNewName() {
        Activity_EditBasicInfo screen = (Activity_EditBasicInfo) openFromAboutTab(ViewIds.edit_basic_info_button);
        FromLauncher.type(screen.findViewById(ViewIds.firstname_input), "Alexis");
        tap(screen.findViewById(ViewIds.country_value));
        FromLauncher.chooseInSheet(screen.getSupportFragmentManager(), "Canada");
        assertEquals("Canada", FromLauncher.shownText(screen, ViewIds.country_value));
        tap(screen.findViewById(ViewIds.save_button));
        waitUntil(screen::isFinishing);
        assertEquals(34, shadowOf(screen).getResultCode());
        // The screen closes as soon as the save starts (its in-progress result already has position 0).
        waitUntil(() -> "Alexis".equals(server.store().byId("users", 1001).optString("firstName")));
        assertEquals("Learner", server.store().byId("users", 1001).optString("lastName"));
        assertEquals("Canada", server.store().byId("profiles", 1001).optJSONObject("country").optString("name"));
    }

    /** A language picked from the list and its level is saved, by name; My Profile opened again lists each language with its level's name. */
    @Test
    public void addedLanguageIsSaved() {
        Activity_Home home = signedIn("learner@example.com");
        Activity_EditLanguages languages = (Activity_EditLanguages) openFromAboutTab(home, ViewIds.edit_languages_button);
        tap(languages.findViewById(ViewIds.add_language_button));
        Intent add = shadowOf(languages).getNextStartedActivity();
        Activity_AddLanguage picker = Robolectric.buildActivity(Activity_AddLanguage.class, add).setup().get();
        RecyclerView list = picker.findViewById(ViewIds.languages_list);
        tap(FromLauncher.row(list, 0).findViewById(ViewIds.choice_row));
        tap(picker.findViewById(ViewIds.next_button));
        tap(FromLauncher.row(picker.findViewById(ViewIds.levels_list), 0).findViewById(ViewIds.choice_row));
        tap(picker.findViewById(ViewIds.next_button));
        assertTrue(picker.isFinishing());
        shadowOf(languages).receiveResult(add, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        tap(languages.findViewById(ViewIds.save_languages));
        waitUntil(languages::isFinishing);
        assertEquals(33, shadowOf(languages).getResultCode());
        waitUntil(() -> server.store().byId("profiles", 1001).optJSONObject("languagesInfo").optJSONArray("languages").length() == 3);
        // The first language of the list that the learner does not speak yet, stored by its name.
        assertTrue(server.store().byId("profiles", 1001).optJSONObject("languagesInfo").optJSONArray("languages").toString().contains("\"language\":\"Abkhazian\""));
        assertEquals(java.util.Arrays.asList("English: Native", "Abkhazian: Basic", "Spanish: Basic"),
                aboutRows(myProfile(home), ViewIds.languages_recycler, 3, ViewIds.detail_label, ViewIds.detail_value));
    }

    /** The About tab's edit mode turned on and off again; the profile turned then shows no edit controls. */
    @Test
    public void editModeLeftStaysOffWhenTurned() {
        Activity_Profile profile = myProfile("learner@example.com");
        waitUntil(() -> aboutView(profile, ViewIds.edit_fab) != null && aboutView(profile, ViewIds.edit_fab).getVisibility() == View.VISIBLE);
        tap(aboutView(profile, ViewIds.edit_fab));
        waitUntil(() -> aboutView(profile, ViewIds.edit_basic_info_button).getVisibility() == View.VISIBLE);
        tap(aboutView(profile, ViewIds.edit_fab));
        assertEquals(View.GONE, aboutView(profile, ViewIds.edit_basic_info_button).getVisibility());
        Activity_Profile turned = FromLauncher.turned(profile);
        waitUntil(() -> aboutView(turned, ViewIds.edit_fab) != null && aboutView(turned, ViewIds.edit_fab).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, aboutView(turned, ViewIds.edit_basic_info_button).getVisibility());
    }

    /** The dropdown field's values picked in turn (S, M, L), each shown once picked; a custom text field edited; both saved. */
    @Test
    public void editedCustomFieldIsSaved() {
        Activity_EditCustomFields screen = (Activity_EditCustomFields) openFromAboutTab(ViewIds.edit_custom_fields_button);
        RecyclerView list = screen.findViewById(ViewIds.custom_fields_list);
        // The first seeded field, "T-shirt size", is a dropdown of S, M and L (M set).
        for (String size : new String[] {"S", "M", "L"}) {
            tap(FromLauncher.row(list, 0).findViewById(ViewIds.field_dropdown));
            FromLauncher.chooseInSheet(screen.getSupportFragmentManager(), size);
            assertEquals(size, text(FromLauncher.row(list, 0), ViewIds.field_dropdown));
        }
        // The second seeded field, "Employee number", is a text field; the adapter's "text" case
        // shows the view it holds as numberInput (field_text_input), and the tap focuses it.
        android.widget.EditText input = FromLauncher.row(list, 1).findViewById(ViewIds.field_text_input);
        input.requestFocus();
        FromLauncher.type(input, "E-2002");
        tap(screen.findViewById(ViewIds.save_fields_button));
        waitUntil(screen::isFinishing);
        assertEquals(32, shadowOf(screen).getResultCode());
        waitUntil(() -> "E-2002".equals(server.store().byId("profiles", 1001).optJSONArray("customFields").optJSONObject(1).optString("value")));
        assertEquals("L", server.store().byId("profiles", 1001).optJSONArray("customFields").optJSONObject(0).optString("value"));
    }

    /** A date custom field tapped and the phone turned with the picker open; a day then set in it, OK: the edit screen stays open. */
    @Test
    public void customDatePickedAfterThePhoneTurns() throws Exception {
        org.json.JSONArray fields = server.store().byId("profiles", 1001).getJSONArray("customFields");
        fields.put(new JSONObject().put("id", 7880).put("title", "Start date").put("type", "date").put("isEditable", true)
                .put("value", "2024-03-05").put("valueUTC", "2024-03-05 00:00:00").put("possibleValues", new org.json.JSONArray()));
        server.store().update("profiles", 1001, new JSONObject().put("customFields", fields));
        Activity_EditCustomFields opened = (Activity_EditCustomFields) openFromAboutTab(ViewIds.edit_custom_fields_button);
        tap(FromLauncher.row(opened.findViewById(ViewIds.custom_fields_list), 2).findViewById(ViewIds.field_date));
        Activity_EditCustomFields screen = FromLauncher.turned(opened);
        androidx.fragment.app.DialogFragment shown = (androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("datePicker");
        waitUntil(() -> shown.getDialog() != null);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) shown.getDialog();
        picker.updateDate(2025, java.util.Calendar.JUNE, 2);
        tap(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertFalse(screen.isFinishing());
        assertNotNull(screen.findViewById(ViewIds.save_fields_button));
    }

    /** An education added. */
    @Test
    public void addedEducationIsSaved() {
        Activity_EditEducation screen = (Activity_EditEducation) openFromAboutTab(ViewIds.add_education_button);
        FromLauncher.type(screen.findViewById(ViewIds.nameInput), "City College");
        FromLauncher.type(screen.findViewById(ViewIds.titleInput), "Diploma in Sales");
        FromLauncher.type(screen.findViewById(ViewIds.year_input), "2021");
        tap(screen.findViewById(ViewIds.saveButton));
        waitUntil(screen::isFinishing);
        assertEquals(30, shadowOf(screen).getResultCode());
        org.json.JSONArray saved = server.store().byId("profiles", 1001).optJSONArray("educations");
        assertEquals(2, saved.length());
        assertEquals("City College", saved.optJSONObject(1).optString("name"));
        assertEquals("State University", saved.optJSONObject(0).optString("name"));
    }

    /** A current job added as experience; My Profile opened again lists each experience with its dates. */
    @Test
    public void addedExperienceIsSaved() {
        Activity_Home home = signedIn("learner@example.com");
        Activity_EditExperience screen = (Activity_EditExperience) openFromAboutTab(home, ViewIds.add_experience_button);
        FromLauncher.type(screen.findViewById(ViewIds.nameInput), "Downtown Store");
        FromLauncher.type(screen.findViewById(ViewIds.titleInput), "Store associate");
        FromLauncher.type(screen.findViewById(ViewIds.start_year_input), "2020");
        tap(screen.findViewById(ViewIds.present_check));
        tap(screen.findViewById(ViewIds.saveButton));
        waitUntil(screen::isFinishing);
        assertEquals(31, shadowOf(screen).getResultCode());
        org.json.JSONArray saved = server.store().byId("profiles", 1001).optJSONArray("experiences");
        assertEquals(2, saved.length());
        assertEquals("Downtown Store", saved.optJSONObject(1).optString("company"));
        assertEquals(java.util.Arrays.asList("Corner Shop Jul 1, 2018 - Jan 31, 2020", "Downtown Store Jan 1, 2020 - Present"),
                aboutRows(myProfile(home), ViewIds.experience_recycler, 2, ViewIds.entry_title, ViewIds.entry_dates));
    }

    /** Nora's request, dated, accepted from Friend Requests in the side menu; then she is a friend. */
    @Test
    public void friendRequestIsAcceptedFromTheMenu() {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        FromLauncher.openAccountEntries(home);
        Activity_FriendRequests screen = (Activity_FriendRequests) FromLauncher.openMenu(home, "Friend Requests");
        RecyclerView list = screen.findViewById(ViewIds.university_languages_list_rv);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View nora = row(list, "Nora Peer ");
        assertTrue(text(nora, ViewIds.member_date).contains("2025"));
        tap(nora.findViewById(ViewIds.first_action_button));
        waitUntil(() -> "friends".equals(server.store().byId("profileFriendships", 2).optString("status")));
        waitUntil(() -> list.getVisibility() == View.GONE);
    }

    /** Connections' "View More" lists every team member of the academy. */
    @Test
    public void teamMemberListShowsTheWholeAcademy() {
        Activity_Profile mine = myProfile("learner@example.com");
        app.profile.ProfileConnectionsFragment connections = tab(mine, "Connections", app.profile.ProfileConnectionsFragment.class);
        View more = connections.getView().findViewById(ViewIds.view_more_members);
        waitUntil(more::isShown);
        tap(more);
        Activity_MemberList list = (Activity_MemberList) FromLauncher.next(mine);
        RecyclerView members = list.findViewById(ViewIds.memberList);
        int academy = 0;
        for (JSONObject u : server.store().list("users")) academy += u.optLong("id") != 1001 && u.optLong("currentAcademyId") == 501 ? 1 : 0;
        final int expected = academy;
        waitUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == expected);
        assertNotNull(row(members, "Nora Peer"));
        // Turned, it still lists the academy's members.
        RecyclerView turned = FromLauncher.turned(list).findViewById(ViewIds.memberList);
        waitUntil(() -> turned.getAdapter() != null && turned.getAdapter().getItemCount() == expected);
        assertNotNull(row(turned, "Nora Peer"));
    }

    /**
     * Two friends removed one after the other from the own friends list (Connections' View More):
     * the second removal's notice takes the first one's place, and both friendships end on the server.
     */
    @Test
    public void friendsRemovedOneAfterTheOtherBothEnd() throws Exception {
        // Nora's request accepted and five more friends: seven, more than Connections previews.
        server.store().update("profileFriendships", 2, new JSONObject().put("status", "friends"));
        long[] others = {1002, 1502, 2101, 2102, 2103};
        for (int i = 0; i < others.length; i++) {
            server.store().insert("profileFriendships", new JSONObject().put("id", 8100 + i).put("userId", 1001)
                    .put("friendId", others[i]).put("status", "friends"));
        }
        Activity_Profile mine = myProfile("learner@example.com");
        app.profile.ProfileConnectionsFragment connections = tab(mine, "Connections", app.profile.ProfileConnectionsFragment.class);
        View more = connections.getView().findViewById(ViewIds.view_more_friends);
        waitUntil(more::isShown);
        tap(more);
        Activity_MemberList list = (Activity_MemberList) FromLauncher.next(mine);
        RecyclerView friends = list.findViewById(ViewIds.memberList);
        waitUntil(() -> friends.isShown() && row(friends, "Jordan Reyes") != null);
        tap(row(friends, "Maria Trainer").findViewById(ViewIds.contact_action_icon));
        tap(row(friends, "Jordan Reyes").findViewById(ViewIds.contact_action_icon));
        waitUntil(() -> server.store().byId("profileFriendships", 1) == null, java.time.Duration.ofMillis(100), 15000);
        waitUntil(() -> server.store().byId("profileFriendships", 8102) == null, java.time.Duration.ofMillis(100), 15000);
    }

    /** The Credits tab's rules show how far the learner's accepted credits go, per period. */
    @Test
    public void creditRulesShowTheLearnersCompletion() {
        Activity_Profile mine = myProfile("learner@example.com");
        CreditRequestsFragment credits = tab(mine, "Credits", CreditRequestsFragment.class);
        View view = credits.getView().findViewById(ViewIds.view_button);
        waitUntil(() -> credits.getView().findViewById(ViewIds.content_layout).getVisibility() == View.VISIBLE);
        tap(view);
        Activity_CreditRules rules = (Activity_CreditRules) FromLauncher.next(mine);
        RecyclerView list = rules.findViewById(ViewIds.credit_rules_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The one accepted request (1 CPE credit) is a quarter of the 4 CPE credits the second rule asks.
        assertEquals("25%", text(FromLauncher.row(list, 1), ViewIds.percent));
        assertEquals("0%", text(FromLauncher.row(list, 0), ViewIds.percent));
    }

    /**
     * Pending Requests lists the learner's one pending request (not the accepted one), titled by its
     * source, once, although the list asks for the next page as it scrolls.
     */
    @Test
    public void pendingCreditRequestsAreListedOnce() {
        Activity_Profile mine = myProfile("learner@example.com");
        CreditRequestsFragment credits = tab(mine, "Credits", CreditRequestsFragment.class);
        RecyclerView list = credits.getView().findViewById(ViewIds.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertNotNull(findText(FromLauncher.row(list, 0), "Food safety refresher, City Health Dept"));
        list.scrollBy(0, 10);
        waitUntil(() -> server.calls().stream().anyMatch(call -> call.contains("action=get_credits") && call.contains("offset=1")));
        OpenScreens.close();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** External credits added from the Credits tab become a pending request of the learner, listed without a file to download. */
    @Test
    public void externalCreditsAreRequested() {
        Activity_Home home = signedIn("learner@example.com");
        Activity_Profile mine = myProfile(home);
        CreditRequestsFragment credits = tab(mine, "Credits", CreditRequestsFragment.class);
        View add = credits.getView().findViewById(ViewIds.add_button);
        waitUntil(() -> add.getVisibility() == View.VISIBLE);
        tap(add);
        Activity form = FromLauncher.next(mine);
        FromLauncher.type(form.findViewById(ViewIds.nameInput), "First aid course, Red Cross");
        FromLauncher.type(form.findViewById(ViewIds.credits_input), "2");
        tap(form.findViewById(ViewIds.submit_button));
        waitUntil(form::isFinishing);
        JSONObject stored = server.store().first("creditRequests", "source", "First aid course, Red Cross");
        assertEquals(1001, stored.optLong("userId"));
        assertEquals("CEU", stored.optString("type"));
        assertEquals("2", stored.optString("credits"));
        // My Profile opened again: the request is listed, with no file to download.
        RecyclerView list = tab(myProfile(home), "Credits", CreditRequestsFragment.class).getView().findViewById(ViewIds.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, row(list, "First aid course, Red Cross").findViewById(ViewIds.downloadButton).getVisibility());
    }

    /** As manager: Administration, Credits, Pending Requests; a member's request accepted. */
    @Test
    public void managerAcceptsAPendingCreditRequest() {
        Activity_Home home = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        Activity select = FromLauncher.start(FromLauncher.openAdministration(home, "Pending Requests"));
        assertTrue(select instanceof core.schoox.credits.admin_user_list_requests.Activity_SelectMember);
        android.widget.ListView members = select.findViewById(ViewIds.list);
        waitUntil(() -> members != null && members.getAdapter() != null && members.getAdapter().getCount() > 0);
        String alex = null;
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            Object member = members.getAdapter().getItem(i);
            if (member != null && ((model.TeamMember) member).userId == 1001) alex = ((model.TeamMember) member).name;
        }
        FromLauncher.layOut(members.getRootView());
        assertTrue(FromLauncher.reveal(members, alex));
        FromLauncher.clickText(members, alex);
        FragmentActivity requests = (FragmentActivity) FromLauncher.next(select);
        RecyclerView pending = requests.findViewById(ViewIds.pendingList);
        waitUntil(() -> pending.getAdapter() != null && pending.getAdapter().getItemCount() == 1);
        tap(FromLauncher.row(pending, 0).findViewById(ViewIds.acceptButton));
        FromLauncher.confirm(requests.getSupportFragmentManager(), "alert");
        waitUntil(() -> server.store().byId("creditRequests", 1).optBoolean("accepted"));
    }

    /** Accomplishments' game badge leads to the learner's level in each game of the academy. */
    @Test
    public void gameBadgesShowTheLevelReached() {
        Activity_Profile mine = myProfile("learner@example.com");
        app.profile.ProfileFragment accomplishments = tab(mine, "Accomplishments", app.profile.ProfileFragment.class);
        View more = accomplishments.getView().findViewById(ViewIds.more_badges_button);
        waitUntil(() -> more.getVisibility() == View.VISIBLE && more.isShown());
        RecyclerView badges = accomplishments.getView().findViewById(ViewIds.badges_list);
        assertEquals(2, badges.getAdapter().getItemCount());
        assertEquals(View.GONE, accomplishments.getView().findViewById(ViewIds.badges_empty_layout).getVisibility());
        tap(more);
        Activity_SystemBadges opened = (Activity_SystemBadges) FromLauncher.next(mine);
        RecyclerView first = opened.findViewById(ViewIds.rvBadges);
        waitUntil(() -> first.getAdapter() != null && first.getAdapter().getItemCount() == 2);
        // Turned once its badges are shown, the screen still shows the learner's game badges.
        Activity_SystemBadges screen = FromLauncher.turned(opened);
        RecyclerView list = screen.findViewById(ViewIds.rvBadges);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // 420 points in the first game: past Guardian (300), 180 short of Champion (600).
        View safety = row(list, "Safety Champion");
        assertTrue(text(safety, ViewIds.points_needed_text).contains("180"));
        // How to earn credits: the game's two activities, for a learner with two roles in the academy.
        tap(safety.findViewById(ViewIds.credits_help_container));
        Activity howToEarn = FromLauncher.next(screen);
        RecyclerView activities = howToEarn.findViewById(ViewIds.badges_list);
        waitUntil(() -> activities.getAdapter() != null && text(howToEarn, ViewIds.message_text).length() > 0);
        assertEquals(2, activities.getAdapter().getItemCount());
        // The same 180 points to go, to the next badge's 600.
        assertEquals("You need 180 points to earn next badge", text(howToEarn, ViewIds.message_text));
        assertTrue(text(howToEarn, ViewIds.next_badge_text).startsWith("600"));
    }

    /** Accomplishments' Learning Focus opens its chart, whose legend names each subject beside the chart. */
    @Test
    public void knowledgeChartNamesItsSubjects() {
        Activity_Profile mine = myProfile("learner@example.com");
        app.profile.ProfileFragment accomplishments = tab(mine, "Accomplishments", app.profile.ProfileFragment.class);
        RecyclerView stats = accomplishments.getView().findViewById(ViewIds.knowledge_list);
        waitUntil(() -> stats.getAdapter() != null && stats.getAdapter().getItemCount() == 2);
        FromLauncher.tapRow(stats, "Learning Focus");
        Activity chart = FromLauncher.next(mine);
        RecyclerView legend = chart.findViewById(ViewIds.legendList);
        waitUntil(() -> legend.getAdapter() != null && legend.getAdapter().getItemCount() == 2);
        assertEquals("Sales", FromLauncher.read(FromLauncher.row(legend, 0).findViewById(ViewIds.label_primary_text)));
        assertEquals("Safety", FromLauncher.read(FromLauncher.row(legend, 1).findViewById(ViewIds.label_primary_text)));
    }

    /** Accomplishments with badges turned off for the academy and a Profile Graph with no entries yet. */
    @Test
    public void accomplishmentsWithoutBadgesOrPoints() throws Exception {
        JSONObject stored = server.store().byId("profiles", 1001).getJSONObject("accomplishments");
        stored.put("showBadges", false);
        stored.getJSONArray("knowledgeStats").getJSONObject(1).put("entries", new org.json.JSONArray());
        server.store().update("profiles", 1001, new JSONObject().put("accomplishments", stored));
        Activity_Profile mine = myProfile("learner@example.com");
        app.profile.ProfileFragment accomplishments = tab(mine, "Accomplishments", app.profile.ProfileFragment.class);
        RecyclerView stats = accomplishments.getView().findViewById(ViewIds.knowledge_list);
        waitUntil(() -> stats.getAdapter() != null && stats.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, accomplishments.getView().findViewById(ViewIds.badges_list).getVisibility());
        assertEquals(View.GONE, accomplishments.getView().findViewById(ViewIds.badges_empty_layout).getVisibility());
        View graph = FromLauncher.row(stats, 1);
        assertEquals("Profile Graph", text(graph, ViewIds.statTitle));
        assertEquals(View.VISIBLE, graph.findViewById(ViewIds.statEmpty).getVisibility());
    }

    /** As manager: Administration, Gamification, Award Badges; a badge awarded to a team member. */
    @Test
    public void managerAwardsABadge() {
        Activity awards = awardBadges();
        RecyclerView badges = awards.findViewById(ViewIds.badgesRecycler);
        // The filters share their row: the second one, tapped, lists the Schoox badges, the first the academy's again.
        RecyclerView filters = awards.findViewById(ViewIds.filtersRecycler);
        assertEquals(3, filters.getChildCount());
        assertTrue(filters.getChildAt(2).getRight() <= filters.getWidth());
        tap(row(filters, "Schoox badges"));
        waitUntil(() -> badges.getAdapter().getItemCount() == 1 && row(badges, "First login") != null);
        tap(row(filters, "Academy badges"));
        waitUntil(() -> badges.getAdapter().getItemCount() == 2);
        tap(row(badges, "Safety star"));
        Activity assign = FromLauncher.next(awards);
        RecyclerView members = assign.findViewById(ViewIds.recyclerView);
        waitUntil(() -> members != null && members.getAdapter() != null && members.getAdapter().getItemCount() > 1);
        tap(row(members, "Priya Anand"));
        tap(assign.findViewById(ViewIds.activity_assignments_next_button));
        FromLauncher.confirm(((FragmentActivity) assign).getSupportFragmentManager(), "SchooxAlertDialogFragment");
        waitUntil(assign::isFinishing);
        boolean awarded = false;
        for (JSONObject a : server.store().where("badgeAwards", "badgeId", 42)) awarded |= a.optLong("by") == 1502 && a.optLong("userId") == 1103;
        assertTrue(awarded);
    }

    /**
     * As manager: Administration, Gamification, Award Badges, its first page listed; the page asked for once the
     * first one is laid out has come back (a filter tapped meanwhile would be overtaken by it).
     */
    private static Activity awardBadges() {
        Activity_Home home = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        Activity awards = FromLauncher.start(FromLauncher.openAdministration(home, "Award Badges"));
        RecyclerView badges = awards.findViewById(ViewIds.badgesRecycler);
        waitUntil(() -> badges.getAdapter() != null && badges.getAdapter().getItemCount() >= 2);
        FromLauncher.layOut(awards.getWindow().getDecorView());
        waitUntil(() -> !((core.schoox.award_badges.BadgeAdapter) badges.getAdapter()).isLoading());
        return awards;
    }

    /** As manager: Award Badges, the group badges searched for by a name that holds an ampersand: that badge alone. */
    @Test
    public void managerSearchesABadgeByItsName() {
        Activity awards = awardBadges();
        RecyclerView badges = awards.findViewById(ViewIds.badgesRecycler);
        tap(row(awards.findViewById(ViewIds.filtersRecycler), "Group badges"));
        waitUntil(() -> badges.getAdapter().getItemCount() == 2 && row(badges, "Safety first") != null);
        FromLauncher.type(awards.findViewById(ViewIds.searchInput), "Safety & health");
        FromLauncher.pause(1100);
        waitUntil(() -> badges.getAdapter().getItemCount() == 1 && row(badges, "Safety & health") != null);
    }

    /** Award Badges with 22 academy badges pages on to the last two as it scrolls, keeping the first 20. */
    @Test
    public void awardBadgesPageOn() throws Exception {
        for (int i = 1; i <= 20; i++) server.store().insert("awardBadges", new JSONObject().put("kind", 2).put("title", "Extra badge " + i));
        Activity awards = FromLauncher.start(FromLauncher.openAdministration(FromLauncher.signIn("sam.manager@example.com", "Passw0rd!"), "Award Badges"));
        RecyclerView badges = awards.findViewById(ViewIds.badgesRecycler);
        core.schoox.award_badges.BadgeAdapter adapter = (core.schoox.award_badges.BadgeAdapter) badges.getAdapter();
        waitUntil(() -> FromLauncher.reveal(badges, "Extra badge 20") && !adapter.isLoading() && adapter.getItemCount() == 22);
        assertNotNull(row(badges, "Helping hand"));
    }

    /**
     * Certificates: the Certificates tab's course section shows five of the learner's stored ones and
     * "View More"; the list that opens pages on to the rest of the store's as it scrolls.
     */
    @Test
    public void certificationsPageOnInViewMore() {
        Activity_Profile mine = myProfile("learner@example.com");
        app.profile.CertificationsFragment certificates = tab(mine, "Certificates", app.profile.CertificationsFragment.class);
        RecyclerView section = certificates.getView().findViewById(ViewIds.courseCertificationsList);
        waitUntil(() -> section.getAdapter() != null && section.getAdapter().getItemCount() == 5);
        tap(certificates.getView().findViewById(ViewIds.courseViewMoreButton));
        Activity_Certifications all = (Activity_Certifications) FromLauncher.next(mine);
        assertEquals("Course Certifications", all.getTitle().toString());
        RecyclerView list = all.findViewById(ViewIds.certifications_list);
        org.json.JSONArray stored = server.store().byId("profiles", 1001).optJSONObject("certifications").optJSONObject("course").optJSONArray("certifications");
        String last = stored.optJSONObject(stored.length() - 1).optString("name");
        waitUntil(() -> FromLauncher.reveal(list, last));
        assertEquals(stored.length(), list.getAdapter().getItemCount());
        assertTrue(server.calls().stream().anyMatch(call -> call.contains("action=get_course_certifications") && call.contains("offset=5")));
    }

    // ---- the way in

    private static Activity_Profile myProfile(String email) {
        return myProfile(signedIn(email));
    }

    /** Signed in from the launcher: home, its side menu showing the account entries. */
    private static Activity_Home signedIn(String email) {
        Activity_Home home = FromLauncher.signIn(email, "Passw0rd!");
        FromLauncher.openAccountEntries(home);
        return home;
    }

    /** My Profile from the account entries of home's side menu. */
    private static Activity_Profile myProfile(Activity_Home home) {
        Activity_Profile profile = (Activity_Profile) FromLauncher.openMenu(home, "My Profile");
        waitUntil(() -> text(profile, ViewIds.txtFullName).length() > 0);
        return profile;
    }

    /** Opens the own profile, turns its About tab to edit mode, taps the given edit button; the screen it starts. */
    private static Activity openFromAboutTab(int button) {
        return openFromAboutTab(signedIn("learner@example.com"), button);
    }

    private static Activity openFromAboutTab(Activity_Home home, int button) {
        Activity_Profile profile = myProfile(home);
        waitUntil(() -> aboutView(profile, ViewIds.edit_fab) != null && aboutView(profile, ViewIds.edit_fab).getVisibility() == View.VISIBLE);
        tap(aboutView(profile, ViewIds.edit_fab));
        waitUntil(() -> aboutView(profile, button).getVisibility() == View.VISIBLE);
        tap(aboutView(profile, button));
        return FromLauncher.next(profile);
    }

    /** The About tab's list with this id, once it has count rows: each row's texts of these views, joined by a space. */
    private static java.util.List<String> aboutRows(Activity_Profile profile, int id, int count, int... texts) {
        waitUntil(() -> aboutView(profile, id) != null && ((RecyclerView) aboutView(profile, id)).getAdapter() != null
                && ((RecyclerView) aboutView(profile, id)).getAdapter().getItemCount() == count);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = FromLauncher.bind((RecyclerView) aboutView(profile, id), i).itemView;
            StringBuilder shown = new StringBuilder();
            for (int text : texts) shown.append(shown.length() == 0 ? "" : " ").append(text(row, text));
            rows.add(shown.toString());
        }
        return rows;
    }

    private static View aboutView(Activity_Profile profile, int id) {
        AboutMeFragment about = fragment(profile, AboutMeFragment.class);
        return about == null || about.getView() == null ? null : about.getView().findViewById(id);
    }

    /** Selects the profile tab with this title; its fragment, once its view is made. */
    private static <T extends Fragment> T tab(Activity_Profile profile, String title, Class<T> type) {
        FromLauncher.tapTab(profile.findViewById(ViewIds.tabLayout), title);
        waitUntil(() -> fragment(profile, type) != null && fragment(profile, type).getView() != null);
        return fragment(profile, type);
    }

    /** The row of the list that shows this text somewhere, as the screen shows it, or null. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (findText(FromLauncher.bind(list, i).itemView, text) != null) return FromLauncher.row(list, i);
        }
        return null;
    }

}
