package core.schoox.groups;

import static fgu.schoox.FromLauncher.clickText;
import static fgu.schoox.FromLauncher.findShown;
import static fgu.schoox.FromLauncher.fragment;
import static fgu.schoox.FromLauncher.reveal;
import static fgu.schoox.FromLauncher.row;
import static fgu.schoox.FromLauncher.tap;
import static fgu.schoox.FromLauncher.tapRow;
import static fgu.schoox.FromLauncher.text;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import core.schoox.Activity_Home;
import core.schoox.discussion.Activity_Comments;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.FromLauncher;
import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part groups against stubs/server, signed in from the launcher as learner@example.com (user 1001,
 * academy 501): browse the groups from home's side menu, open a group card, join a group, manage
 * and invite members. Then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        AppUtils.setCustomDomain(server.url());
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
        System.clearProperty("s3.endpoint");
    }

    /**
     * From home's side menu: the groups with their discussion counts, a group card with its latest
     * wall post and discussion, "see all" opens the group's wall.
     */
    @Test
    public void browseGroupsAndOpenACard() {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity_GroupCard card = openGroup(home, "Safety Champions");
        View row = findShown(home.findViewById(ViewIds.groupsList), "Safety Champions");
        while (row.getParent() != home.findViewById(ViewIds.groupsList)) row = (View) row.getParent();
        assertNotNull(findShown(row, "\u2022 1 Discussions"));
        assertEquals("Owner: Maria Trainer", text(card, ViewIds.group_owner));
        // The newest comment among the group's discussions, on its topic.
        waitUntil(() -> card.findViewById(ViewIds.discussion_content_row).isShown());
        assertEquals("Sam Manager commented:", text(card, ViewIds.discussion_commented_text));
        assertEquals("Wet floor signs", text(card, ViewIds.discussion_topic_title));
        // The latest post of the group's wall: who posted and what.
        waitUntil(() -> card.findViewById(ViewIds.feeds_content_row).isShown());
        assertEquals("Alex Learner:", text(card, ViewIds.feeds_author));
        assertEquals("posted in", text(card, ViewIds.feeds_message));
        assertTrue(card.findViewById(ViewIds.feeds_see_all).isShown());
        assertFalse(card.findViewById(ViewIds.join_button).isShown());
        clickText(card.findViewById(ViewIds.feeds_row), "see all");
        Intent wall = shadowOf(card).getNextStartedActivity();
        assertEquals(core.schoox.wall.Activity_Feeds.class.getName(), wall.getComponent().getClassName());
        assertEquals(301, wall.getIntExtra("groupId", 0));
    }

    /** Join a public group from its card: the learner becomes a member and the card shows the group's sections. */
    @Test
    public void joiningAPublicGroupMakesTheLearnerAMember() {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity_GroupCard card = openGroup(home, "Customer Service Stars");
        waitUntil(() -> card.findViewById(ViewIds.join_button).isShown());
        assertEquals("Join now", text(card, ViewIds.join_button));
        tap(card.findViewById(ViewIds.join_button));
        waitUntil(() -> !card.findViewById(ViewIds.join_container).isShown());
        assertEquals(2, server.store().where("groupMembers", "groupId", 303).size());
        waitUntil(() -> card.findViewById(ViewIds.feeds_section).isShown());
    }

    /** The group's admin manages a member from the members tab: Nora is made an admin. */
    @Test
    public void anAdminMakesAMemberAnAdmin() {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity_GroupCard card = openGroup(home, "New Managers");
        membersTab(card);
        waitUntil(() -> reveal(card.findViewById(ViewIds.members_list), "Nora Peer"));
        clickText(card.findViewById(ViewIds.members_list), "Nora Peer");
        androidx.fragment.app.DialogFragment options = (androidx.fragment.app.DialogFragment) fragment(card, GroupMembersFragment.class)
                .getChildFragmentManager().findFragmentByTag(GroupMemberOptionsDialog.TAG);
        tap(options.getView().findViewById(ViewIds.add_admin_option));
        waitUntil(() -> server.store().first("groupMembers", "userId", 1503).optBoolean("isAdmin"));
    }

    /** The group's admin awards a badge to a member from the members tab. */
    @Test
    public void anAdminAwardsABadge() throws Exception {
        // The badges' pictures (seed/profile.json gives them their address on the profile branch).
        for (org.json.JSONObject badge : server.store().list("awardBadges"))
            server.store().update("awardBadges", badge.opt("id"), new org.json.JSONObject().put("thumb", server.url() + "/images/picture.png"));
        Activity_GroupCard card = openGroup(FromLauncher.signIn("learner@example.com", "Passw0rd!"), "New Managers");
        membersTab(card);
        waitUntil(() -> reveal(card.findViewById(ViewIds.members_list), "Nora Peer"));
        clickText(card.findViewById(ViewIds.members_list), "Nora Peer");
        androidx.fragment.app.DialogFragment options = (androidx.fragment.app.DialogFragment) fragment(card, GroupMembersFragment.class)
                .getChildFragmentManager().findFragmentByTag(GroupMemberOptionsDialog.TAG);
        tap(options.getView().findViewById(ViewIds.award_badge_option));
        Activity badges = FromLauncher.next(card);
        String title = server.store().list("awardBadges").get(0).optString("title");
        waitUntil(() -> reveal(badges.getWindow().getDecorView(), title));
        clickText(badges.getWindow().getDecorView(), title);
        Activity award = FromLauncher.next(badges);
        waitUntil(() -> award.findViewById(ViewIds.award_button).isShown());
        tap(award.findViewById(ViewIds.award_button));
        waitUntil(() -> server.store().first("badgeAwards", "userId", 1503) != null);
        assertEquals(1001, server.store().first("badgeAwards", "userId", 1503).optLong("by"));
    }

    /** Invite a member of the academy to the group from the members tab. */
    @Test
    public void anAdminInvitesAMember() {
        Activity invite = inviteWithMariaPicked();
        waitUntil(() -> invite.findViewById(res.R.id.sendButton).isEnabled());
        tap(invite.findViewById(res.R.id.sendButton));
        waitUntil(invite::isFinishing);
        assertEquals(1501, server.store().first("groupInvitations", "groupId", 302).optLong("userId"));
    }

    /** The admin writes a message with the invite's message button before sending: the invitation carries it. */
    @Test
    public void anAdminInvitesAMemberWithAMessage() {
        Activity invite = inviteWithMariaPicked();
        tap(invite.findViewById(res.R.id.contactsButton));
        View dialog = ((androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) invite).getSupportFragmentManager()
                .findFragmentByTag(core.schoox.content_library.AddMessageDialog.TAG)).getDialog().getWindow().getDecorView();
        FromLauncher.type(dialog.findViewById(ViewIds.message_input), "Welcome");
        tap(dialog.findViewById(ViewIds.ok_button));
        waitUntil(() -> invite.findViewById(res.R.id.sendButton).isEnabled());
        tap(invite.findViewById(res.R.id.sendButton));
        waitUntil(invite::isFinishing);
        assertEquals("Welcome", server.store().first("groupInvitations", "groupId", 302).optString("message"));
    }

    /** Signs in, opens New Managers' members tab and its invite button, and picks Maria Trainer; returns the invite screen. */
    private static Activity inviteWithMariaPicked() {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity_GroupCard card = openGroup(home, "New Managers");
        membersTab(card);
        waitUntil(() -> card.findViewById(ViewIds.fab) != null && card.findViewById(ViewIds.fab).isShown());
        tap(card.findViewById(ViewIds.fab));
        Activity invite = FromLauncher.next(card);
        waitUntil(() -> reveal(invite.getWindow().getDecorView(), "Maria Trainer"));
        FromLauncher.layOut(invite.getWindow().getDecorView());
        clickText(invite.getWindow().getDecorView(), "Maria Trainer");
        return invite;
    }

    /** The admin of a private group accepts a request to join from the card's options. */
    @Test
    public void anAdminAcceptsAPendingRequest() {
        Activity_GroupCard card = openGroup(FromLauncher.signIn("learner@example.com", "Passw0rd!"), "New Managers");
        tap(card.findViewById(ViewIds.options_button));
        androidx.fragment.app.DialogFragment options = (androidx.fragment.app.DialogFragment) card.getSupportFragmentManager().findFragmentByTag("Dialog_GroupOptions");
        clickText(options.getView(), "Pending Requests");
        Activity requests = FromLauncher.next(card);
        waitUntil(() -> reveal(requests.findViewById(ViewIds.requestsList), "Tom Weller"));
        View row = findShown(requests.findViewById(ViewIds.requestsList), "Tom Weller");
        while (row.findViewById(ViewIds.first_action_button) == null) row = (View) row.getParent();
        tap(row.findViewById(ViewIds.first_action_button));
        waitUntil(() -> server.store().first("groupMembers", "userId", 1104) != null);
        assertEquals(302, server.store().first("groupMembers", "userId", 1104).optLong("groupId"));
        assertNull(server.store().first("groupRequests", "userId", 1104));
        // The other request, now in the row the accepted one left, is accepted in turn.
        waitUntil(() -> findShown(requests.findViewById(ViewIds.requestsList), "Tom Weller") == null);
        View next = findShown(requests.findViewById(ViewIds.requestsList), "Priya Anand");
        while (next.findViewById(ViewIds.first_action_button) == null) next = (View) next.getParent();
        tap(next.findViewById(ViewIds.first_action_button));
        waitUntil(() -> server.store().first("groupMembers", "userId", 1103) != null);
    }

    /** A group with a description and no tags: the card's details show its description. */
    @Test
    public void aGroupWithoutTagsShowsItsDescription() {
        Activity_GroupCard card = openGroup(FromLauncher.signIn("learner@example.com", "Passw0rd!"), "New Managers");
        tap(card.findViewById(ViewIds.details_toggle));
        assertEquals("A circle for first-time managers", FromLauncher.read(card.findViewById(ViewIds.description_text)));
    }

    /**
     * Group editing: a group created from the groups list's "+" (its title and category), listed; its card's options
     * Edit Group shows it in the form, renamed there, and the card shows the new name.
     */
    @Test
    public void aGroupIsCreatedAndRenamed() throws Exception {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        assertNull(FromLauncher.openMenu(home, "Groups"));
        waitUntil(() -> home.findViewById(ViewIds.createButton) != null && home.findViewById(ViewIds.createButton).isShown());
        tap(home.findViewById(ViewIds.createButton));
        Activity form = FromLauncher.next(home);
        assertEquals("Create Group", form.getTitle().toString());
        submitGroupForm(form, "Night Shift Crew", "Store teams");
        JSONObject created = server.store().first("groups", "title", "Night Shift Crew");
        assertEquals(7001, created.getInt("categoryId"));
        assertEquals(1001, created.getInt("ownerId"));
        assertTrue(memberRow(1001, created.getLong("id")).getBoolean("isAdmin"));

        waitUntil(() -> reveal(home.findViewById(ViewIds.groupsList), "Night Shift Crew"));
        clickText(home.findViewById(ViewIds.groupsList), "Night Shift Crew");
        Activity_GroupCard card = (Activity_GroupCard) FromLauncher.next(home);
        waitUntil(() -> "Night Shift Crew".equals(text(card, ViewIds.group_name)));
        waitUntil(() -> card.findViewById(ViewIds.loading_bar) != null && !card.findViewById(ViewIds.loading_bar).isShown());
        tap(card.findViewById(ViewIds.options_button));
        androidx.fragment.app.DialogFragment options = (androidx.fragment.app.DialogFragment) card.getSupportFragmentManager().findFragmentByTag("Dialog_GroupOptions");
        clickText(options.getView(), "Edit Group");
        Activity edit = FromLauncher.next(card);
        assertEquals("Edit Group", edit.getTitle().toString());
        waitUntil(() -> "Night Shift Crew".equals(text(edit, ViewIds.title_input)));
        submitGroupForm(edit, "Night Shift Leads", null);
        assertEquals("Night Shift Leads", server.store().byId("groups", created.getLong("id")).getString("title"));
        waitUntil(() -> "Night Shift Leads".equals(text(card, ViewIds.group_name)));
    }

    /**
     * The group's admin changes its logo from the card's options: a picture chosen in the gallery and cropped (another
     * app's, stood in for here) is uploaded, and the reopened card shows it (320 x 190, where the old logo was 96 x 48).
     */
    @Test
    public void anAdminChangesTheGroupsLogo() throws Exception {
        System.setProperty("s3.endpoint", server.url()); // the file store the app's S3 client reaches
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        Activity_GroupCard card = openGroup(home, "New Managers");
        tap(card.findViewById(ViewIds.options_button));
        clickText(((androidx.fragment.app.DialogFragment) card.getSupportFragmentManager().findFragmentByTag("Dialog_GroupOptions")).getView(), "Edit Logo");
        waitUntil(() -> fragment(card, PhotoOptionsDialog.class) != null);
        tap(fragment(card, PhotoOptionsDialog.class).getView().findViewById(ViewIds.choose_photo_button));
        android.net.Uri picked = android.net.Uri.parse("content://com.example.files/pictures/storefront.png");
        // the gallery's and then the crop's screens: other apps, each answering with its picture
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(card).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        android.net.Uri cropped = android.net.Uri.parse("content://com.example.crop/cropped/storefront.png");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(320, 190, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(card.getContentResolver()).registerInputStreamSupplier(cropped, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(card).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
        waitUntil(() -> server.store().byId("groups", 302).optString("image").endsWith("_storefront.png"));

        card.getOnBackPressedDispatcher().onBackPressed();
        Activity_GroupCard again = openGroup(home, "New Managers");
        android.widget.ImageView logo = again.findViewById(ViewIds.group_logo);
        // Picasso hands finished images over in batches: the main thread's clock moves on meanwhile
        waitUntil(() -> logo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 320, java.time.Duration.ofMillis(20), 15000);
        assertEquals(190, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) FromLauncher.reachable(logo)).getDrawable()).getBitmap().getHeight());
    }

    /** The group form, once loaded: this title typed, this category picked (null: as it is), then Submit; the form closes. */
    private static void submitGroupForm(Activity form, String title, String category) {
        waitUntil(() -> form.findViewById(ViewIds.scroll_view).isShown());
        FromLauncher.type(form.findViewById(ViewIds.title_input), title);
        if (category != null) {
            android.widget.Spinner categories = (android.widget.Spinner) FromLauncher.reachable(form.findViewById(ViewIds.category_spinner));
            for (int i = 0; i < categories.getAdapter().getCount(); i++)
                if (category.equals(((app.catalog.Category) categories.getAdapter().getItem(i)).getName())) categories.setSelection(i);
        }
        tap(form.findViewById(ViewIds.submit_button));
        waitUntil(form::isFinishing);
    }

    /** A member leaves a public group from the card's options; the card offers to join again. */
    @Test
    public void aMemberLeavesAGroup() {
        Activity_GroupCard card = openGroup(FromLauncher.signIn("learner@example.com", "Passw0rd!"), "Safety Champions");
        tap(card.findViewById(ViewIds.options_button));
        androidx.fragment.app.DialogFragment options = (androidx.fragment.app.DialogFragment) card.getSupportFragmentManager().findFragmentByTag("Dialog_GroupOptions");
        clickText(options.getView(), "Leave Group");
        FromLauncher.confirm(card.getSupportFragmentManager(), "SchooxAlertDialogFragment");
        waitUntil(() -> card.findViewById(ViewIds.join_button).isShown());
        assertNull(memberRow(1001, 301));
    }

    /**
     * A group's discussions from its card: its topic listed, a topic created; a comment of the
     * topic replied to, Back from the replies shows the comments again, and a comment is posted there;
     * a reply on that new comment shows on its replies page with the comment.
     */
    @Test
    public void aMemberDiscussesInTheGroupsTopics() {
        Activity_GroupCard card = openGroup(FromLauncher.signIn("learner@example.com", "Passw0rd!"), "Safety Champions");
        waitUntil(() -> card.findViewById(ViewIds.discussions_row).isShown());
        tap(card.findViewById(ViewIds.discussions_row));
        androidx.fragment.app.FragmentActivity topics = (androidx.fragment.app.FragmentActivity) FromLauncher.next(card);
        RecyclerView list = topics.findViewById(ViewIds.topics_recycler);
        waitUntil(() -> reveal(list, "Wet floor signs"));

        tap(topics.findViewById(ViewIds.create_topic_button));
        View create = ((androidx.fragment.app.DialogFragment) topics.getSupportFragmentManager().findFragmentByTag("new Dialog")).getView();
        ((EditText) create.findViewById(ViewIds.title)).setText("Mop rota");
        ((EditText) create.findViewById(ViewIds.comment)).setText("Who mops after the late shift?");
        tap(create.findViewById(ViewIds.create_button));
        waitUntil(() -> reveal(list, "Mop rota"));
        assertEquals(301, server.store().first("discussionTopics", "title", "Mop rota").optLong("groupId"));

        tapRow(list, "Wet floor signs");
        Activity_Comments comments = (Activity_Comments) FromLauncher.next(topics);
        waitUntil(() -> reveal(comments.findViewById(ViewIds.recycler_view), "Where do we keep the spare signs?"));
        tap(row(comments.findViewById(ViewIds.recycler_view), 0).findViewById(ViewIds.replyContainer));
        waitUntil(() -> reveal(comments.findViewById(ViewIds.recycler_view), "In the cleaning closet by the dock."));
        ((EditText) comments.findViewById(ViewIds.reply_input)).setText("Thanks, found them.");
        tap(comments.findViewById(ViewIds.post_button));
        waitUntil(() -> server.store().first("discussionComments", "comment", "Thanks, found them.") != null);
        assertEquals(9011, server.store().first("discussionComments", "comment", "Thanks, found them.").optLong("parentId"));

        // Back from the replies: the comments again, the one replied to with its two replies.
        comments.onBackPressed();
        waitUntil(() -> reveal(comments.findViewById(ViewIds.recycler_view), "2 previous replies"));
        ((EditText) comments.findViewById(ViewIds.comment_input)).setText("Spare signs are labelled now.");
        tap(comments.findViewById(ViewIds.post_button));
        waitUntil(() -> reveal(comments.findViewById(ViewIds.recycler_view), "Spare signs are labelled now."));
        assertEquals(811, server.store().first("discussionComments", "comment", "Spare signs are labelled now.").optLong("discussionId"));

        // A reply on that comment, which had none: the replies page shows the comment, then the reply.
        View posted = findShown(comments.findViewById(ViewIds.recycler_view), "Spare signs are labelled now.");
        while (posted.findViewById(ViewIds.replyContainer) == null) posted = (View) posted.getParent();
        tap(posted.findViewById(ViewIds.replyContainer));
        ((EditText) comments.findViewById(ViewIds.reply_input)).setText("Thanks for labelling.");
        tap(comments.findViewById(ViewIds.post_button));
        RecyclerView replies = comments.findViewById(ViewIds.recycler_view);
        waitUntil(() -> replies.isShown() && replies.getAdapter().getItemCount() == 2);
        assertEquals("Spare signs are labelled now.", FromLauncher.read(row(replies, 0).findViewById(ViewIds.replyBody)));
        assertEquals("Thanks for labelling.", FromLauncher.read(row(replies, 1).findViewById(ViewIds.replyBody)));
    }

    /** A search of the group's topics for a title with an ampersand lists that topic only. */
    @Test
    public void aTopicSearchWithAnAmpersandFindsItsTopic() throws Exception {
        server.store().insert("discussionTopics", new JSONObject().put("groupId", 301).put("sourceId", 0).put("title", "R&D notes")
                .put("userId", 1501).put("dateStart", "2026-12-06").put("views", 0).put("votes", 0).put("approved", true));
        Activity_GroupCard card = openGroup(FromLauncher.signIn("learner@example.com", "Passw0rd!"), "Safety Champions");
        waitUntil(() -> card.findViewById(ViewIds.discussions_row).isShown());
        tap(card.findViewById(ViewIds.discussions_row));
        Activity topics = FromLauncher.next(card);
        RecyclerView list = topics.findViewById(ViewIds.topics_recycler);
        waitUntil(() -> reveal(list, "Wet floor signs") && list.getAdapter().getItemCount() == 2);
        FromLauncher.type(topics.findViewById(ViewIds.search_edit_text), "R&D");
        FromLauncher.pause(2100);
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && reveal(list, "R&D notes"));
    }

    /** The group card's second tab, Members, tapped. */
    private static void membersTab(Activity_GroupCard card) {
        tap(((com.google.android.material.tabs.TabLayout) card.findViewById(ViewIds.tab_layout)).getTabAt(1).view);
    }

    private org.json.JSONObject memberRow(long userId, long groupId) {
        for (org.json.JSONObject m : server.store().where("groupMembers", "groupId", groupId))
            if (m.optLong("userId") == userId) return m;
        return null;
    }

    /** Opens the Groups entry of home's side menu and the card of the group with this title. */
    public static Activity_GroupCard openGroup(Activity_Home home, String title) {
        assertNull(FromLauncher.openMenu(home, "Groups"));
        waitUntil(() -> reveal(home.findViewById(ViewIds.groupsList), title));
        clickText(home.findViewById(ViewIds.groupsList), title);
        Activity card = FromLauncher.next(home);
        waitUntil(() -> title.equals(text(card, ViewIds.group_name)));
        // Loaded from the server once its home tab has left its loading state.
        waitUntil(() -> card.findViewById(ViewIds.loading_bar) != null && !card.findViewById(ViewIds.loading_bar).isShown());
        return (Activity_GroupCard) card;
    }

    /** The connection lost after the groups are listed, the learner searches them: the error is shown, and the spinner gives way to "No groups to show". */
    @Test
    public void groupSearchStopsLoadingWhenTheConnectionIsLost() {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        assertNull(FromLauncher.openMenu(home, "Groups"));
        waitUntil(() -> reveal(home.findViewById(ViewIds.groupsList), "Safety Champions"));
        View groups = fragment(home, GroupsFragment.class).getView();
        server.stop();
        FromLauncher.type(groups.findViewById(ViewIds.searchField), "Safety");
        FromLauncher.pause(2000);
        waitUntil(() -> !groups.findViewById(ViewIds.progressBar).isShown());
        assertNotNull(findShown(groups, "No groups to show"));
        assertEquals("Something went wrong. Please try again.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupParsedWithoutGroupDataIsNoGroup() throws Exception {
        assertEquals(null, Group.fromJson(new JSONObject().put("permissions", new JSONObject())));
        Group group = Group.fromJson(new JSONObject().put("groupData", new JSONObject().put("groupId", 7)
                .put("owner", new JSONObject().put("fullname", "Ann Lee")).put("coursesNum", 2)));
        assertNotNull(group);
        assertEquals(7, group.getGroupData().getGroupId());
        assertEquals(2, group.getGroupData().getCoursesCount());
        assertEquals("", group.getGroupData().getTags());
        assertFalse(group.getGroupData().isMember());
    }
}
