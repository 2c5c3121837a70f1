package core.schoox.wall;

import static fgu.schoox.FromLauncher.bind;
import static fgu.schoox.FromLauncher.fragment;
import static fgu.schoox.FromLauncher.text;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import core.schoox.Activity_Home;
import core.schoox.groups.GroupsJobsTest;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxMentionableEditText;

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
 * Part wall against stubs/server, signed in from the launcher as learner@example.com (user 1001,
 * academy 501): read the academy wall from home's side menu, post, like, pin, comment, edit a post,
 * and a scheduled post's publishing date on a group's wall opened from its card. Each tap goes
 * where a finger can (FromLauncher.tap), on the rows as the wall shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class WallJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        // The app's S3 transfers go to the server's object store.
        System.setProperty("s3.endpoint", server.url());
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
    }

    @After
    public void stop() {
        System.clearProperty("s3.endpoint");
        OpenScreens.close();
        server.stop();
    }

    @Test
    public void readTheAcademyWall() {
        FragmentActivity feeds = openAcademyWall();
        postsOf(feeds, 3);
        // Newest first, from the store.
        View first = row(feeds, 0);
        assertEquals("Reminder: team meeting on Friday.", text(first, ViewIds.available_on_web));
        assertTrue(text(first, ViewIds.time_view), text(first, ViewIds.time_view).endsWith(" ago"));
        assertEquals("1 Comment", text(row(feeds, 1), ViewIds.comments_view));
    }

    @Test
    public void postWithAMention() {
        FragmentActivity feeds = openAcademyWall();
        postsOf(feeds, 3);
        FromLauncher.tap(feeds.findViewById(ViewIds.add_post_button));
        Intent started = shadowOf(feeds).getNextStartedActivity();
        Activity_NewWallPost compose = Robolectric.buildActivity(Activity_NewWallPost.class, started).setup().get();
        SchooxMentionableEditText input = compose.findViewById(ViewIds.message_input);
        input.setText("Great checklist, ");
        input.setSelection(input.length());
        input.getText().append("@Nor");
        // The suggestions come from the server once typing has paused for over a second (the
        // field checks the wall clock as well as its handler's).
        FromLauncher.pause(1100);
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().isShowing());
        RecyclerView suggestions = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(ViewIds.mentionList);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        View nora = FromLauncher.row(suggestions, 0);
        assertEquals("Nora Peer", text(nora, ViewIds.mention_name).replace("\n", " "));
        FromLauncher.tap(nora);
        FromLauncher.tap(compose.findViewById(ViewIds.save_button));
        waitUntil(compose::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());

        // The wall reloads and shows the new post first, its mention as the user's name.
        shadowOf(feeds).receiveResult(started, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        postsOf(feeds, 4);
        assertEquals("Great checklist, Nora Peer", text(row(feeds, 0), ViewIds.available_on_web));
        assertEquals("Great checklist, @[1503]", lastStoredPost().optString("text"));
    }

    /** Post with files: the picked file goes to S3, is registered, and the post names it. */
    @Test
    public void postWithAFile() throws Exception {
        FragmentActivity feeds = openAcademyWall();
        postsOf(feeds, 3);
        FromLauncher.tap(feeds.findViewById(ViewIds.add_post_button));
        Intent started = shadowOf(feeds).getNextStartedActivity();
        Activity_NewWallPost compose = Robolectric.buildActivity(Activity_NewWallPost.class, started).setup().get();
        if (android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf") == null) // as a device knows it
            shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        byte[] bytes = {'%', 'P', 'D', 'F', '-', '1', '.', '4', '\n', (byte) 0xE2, (byte) 0x9C, (byte) 0xFF, 0, 1};
        java.io.File picked = new java.io.File(app.getFilesDir(), "checklist.pdf");
        java.nio.file.Files.write(picked.toPath(), bytes);
        FromLauncher.tap(compose.findViewById(ViewIds.attachButton));
        Intent chooser = shadowOf(compose).getNextStartedActivity();
        shadowOf(compose).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        RecyclerView attachments = compose.findViewById(ViewIds.attachments_list);
        waitUntil(() -> attachments.getAdapter().getItemCount() == 1
                && "checklist.pdf".equals(text(bind(attachments, 0).itemView, ViewIds.nameText)));
        org.json.JSONObject file = server.store().first("files", "userId", 1001);
        assertTrue(file.optString("key"), file.optString("key").matches("android\\d+_checklist\\.pdf"));
        org.json.JSONObject object = server.store().first("s3Objects", "key", file.optString("key"));
        assertTrue(java.util.Arrays.equals(bytes, java.util.Base64.getDecoder().decode(object.optString("data"))));

        ((SchooxMentionableEditText) compose.findViewById(ViewIds.message_input)).setText("Safety checklist attached");
        FromLauncher.tap(compose.findViewById(ViewIds.save_button));
        waitUntil(compose::isFinishing);
        org.json.JSONObject post = lastStoredPost();
        assertEquals("Safety checklist attached", post.optString("text"));
        assertEquals(file.optString("key"), post.getJSONArray("files").getString(0));

        // The wall reloads and lists the file under the new post.
        shadowOf(feeds).receiveResult(started, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        postsOf(feeds, 4);
        View shown = row(feeds, 0);
        assertEquals(View.VISIBLE, shown.findViewById(ViewIds.files_recycler).getVisibility());
        assertEquals(View.GONE, shown.findViewById(ViewIds.images_layout).getVisibility());
    }

    /** Like a post; the user's pinned post unpinned from its pin, then pinned again: the wall shows what is stored. */
    @Test
    public void likeAndPinAPost() {
        FragmentActivity feeds = openAcademyWall();
        postsOf(feeds, 3);
        View first = row(feeds, 0);
        assertEquals("Like", text(first, ViewIds.like_label));
        FromLauncher.tap(first.findViewById(ViewIds.like_button));
        waitUntil(() -> server.store().byId("wallPosts", 3).optJSONArray("likes").length() == 1);
        waitUntil(() -> "1 Like".equals(text(row(feeds, 0), ViewIds.likes_view)));
        assertEquals(1001, server.store().byId("wallPosts", 3).optJSONArray("likes").optLong(0));
        assertEquals("Unlike", text(row(feeds, 0), ViewIds.like_label));

        // The seed's pinned post shows pinned; its pin unpins it, and pins it again.
        assertTrue(row(feeds, 0).findViewById(ViewIds.pinned_badge).isSelected());
        FromLauncher.tap(row(feeds, 0).findViewById(ViewIds.pinned_badge));
        waitUntil(() -> !server.store().byId("wallPosts", 3).optBoolean("pinned"));
        waitUntil(() -> postsOf(feeds, 3) != null && !row(feeds, 0).findViewById(ViewIds.pinned_badge).isSelected()
                && row(feeds, 0).findViewById(ViewIds.pinned_badge).isEnabled());
        FromLauncher.tap(row(feeds, 0).findViewById(ViewIds.pinned_badge));
        waitUntil(() -> server.store().byId("wallPosts", 3).optBoolean("pinned"));
        waitUntil(() -> postsOf(feeds, 3) != null && row(feeds, 0).findViewById(ViewIds.pinned_badge).isSelected());
    }

    /** Comment on a post that has no likes and no comments yet, from its "Comment"; Back on the wall, its row counts it. */
    @Test
    public void commentOnAPost() {
        FragmentActivity feeds = openAcademyWall();
        postsOf(feeds, 3);
        FromLauncher.clickText(row(feeds, 2), "Comment");
        Activity_Comments comments = (Activity_Comments) FromLauncher.next(feeds);
        FromLauncher.shown(comments, ViewIds.no_comments_button);
        ((EditText) comments.findViewById(ViewIds.comment_input)).setText("On it & thanks");
        FromLauncher.tap(comments.findViewById(ViewIds.post_button));
        ListView list = comments.findViewById(ViewIds.comments_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.isShown());
        FromLauncher.layOut(list.getRootView());
        assertEquals("On it & thanks", text(list.getChildAt(0), ViewIds.commentText));
        assertEquals("On it & thanks", server.store().first("wallComments", "postId", 1).optString("text"));

        // Back on the wall: the post's row counts the comment.
        comments.getOnBackPressedDispatcher().onBackPressed();
        FromLauncher.returnTo(feeds);
        waitUntil(() -> row(feeds, 2).findViewById(ViewIds.comments_view).isShown());
        assertEquals("1 Comment", FromLauncher.read(row(feeds, 2).findViewById(ViewIds.comments_view)));
    }

    @Test
    public void editAPost() {
        FragmentActivity feeds = openAcademyWall();
        postsOf(feeds, 3);
        FromLauncher.tap(row(feeds, 2).findViewById(ViewIds.menu_button));
        FromLauncher.chooseInSheet(fragment(feeds, WallFragment.class).getChildFragmentManager(), "Edit");
        Intent started = shadowOf(feeds).getNextStartedActivity();
        Activity_EditPost edit = Robolectric.buildActivity(Activity_EditPost.class, started).setup().get();
        EditText message = edit.findViewById(ViewIds.message_input);
        assertEquals("Welcome to the new season of training!", message.getText().toString());
        message.setText("Welcome to the new season!");
        FromLauncher.tap(edit.findViewById(ViewIds.save_button));
        waitUntil(() -> edit.findViewById(ViewIds.save_button).isEnabled() && shadowOf(edit).getResultCode() == Activity.RESULT_OK);
        assertEquals("Welcome to the new season!", server.store().byId("wallPosts", 1).optString("text"));

        shadowOf(feeds).receiveResult(started, Activity.RESULT_OK, null);
        waitUntil(() -> postsOf(feeds, 3) != null && "Welcome to the new season!".equals(text(row(feeds, 2), ViewIds.available_on_web)));
    }

    /** A delete undone from its "Post deleted" bar stays on the server; the post deleted again leaves it. */
    @Test
    public void deleteAgainAfterUndo() {
        FragmentActivity feeds = openAcademyWall();
        postsOf(feeds, 3);
        FromLauncher.tap(row(feeds, 2).findViewById(ViewIds.menu_button));
        FromLauncher.chooseInSheet(fragment(feeds, WallFragment.class).getChildFragmentManager(), "Delete");
        waitUntil(() -> FromLauncher.findShown(feeds.getWindow().getDecorView(), "Undo") != null);
        FromLauncher.clickText(feeds.getWindow().getDecorView(), "Undo");
        // The bar's 3 seconds pass.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        postsOf(feeds, 3);
        assertTrue(server.store().byId("wallPosts", 1) != null);

        FromLauncher.tap(row(feeds, 2).findViewById(ViewIds.menu_button));
        FromLauncher.chooseInSheet(fragment(feeds, WallFragment.class).getChildFragmentManager(), "Delete");
        waitUntil(() -> server.store().byId("wallPosts", 1) == null, java.time.Duration.ofMillis(500), 15000);
    }

    @Test
    public void changeTheDateOfAScheduledPost() {
        // The group card's "see all" opens the group's wall; the group has one scheduled post.
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        android.app.Activity card = GroupsJobsTest.openGroup(home, "Safety Champions");
        waitUntil(() -> card.findViewById(ViewIds.feeds_see_all) != null && card.findViewById(ViewIds.feeds_see_all).isShown());
        FromLauncher.clickText(card.findViewById(ViewIds.feeds_row), "see all");
        Activity_Feeds feeds = (Activity_Feeds) FromLauncher.next(card);
        postsOf(feeds, 1);
        // The sort and filter sheet offers "Scheduled posts".
        FromLauncher.tap(feeds.findViewById(ViewIds.sort_filter_button));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        FromLauncher.tapRow(sheet.findViewById(ViewIds.recyclerView), "Scheduled posts");
        FromLauncher.tap(sheet.findViewById(ViewIds.applyButton));
        postsOf(feeds, 1);
        assertEquals("Quarterly safety quiz opens soon.", text(row(feeds, 0), ViewIds.available_on_web));
        assertEquals("Mar 1, 2027", text(row(feeds, 0), ViewIds.preview_title));

        FromLauncher.tap(row(feeds, 0).findViewById(ViewIds.menu_button));
        FromLauncher.chooseInSheet(fragment(feeds, WallFragment.class).getChildFragmentManager(), "Edit Publishing Date");
        Intent started = shadowOf(feeds).getNextStartedActivity();
        Activity_EditPublishingDate edit = Robolectric.buildActivity(Activity_EditPublishingDate.class, started).setup().get();
        assertEquals("Mar 1, 2027", text(edit.findViewById(android.R.id.content), ViewIds.publishingDateValue));
        edit.onDateChosen(1807056000L, 1); // 2027-04-07, in seconds as the date picker answers
        FromLauncher.tap(edit.findViewById(ViewIds.saveButton));
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("2027-04-07 00:00:00", server.store().byId("wallPosts", 5).optString("publish"));

        shadowOf(feeds).receiveResult(started, Activity.RESULT_OK, null);
        waitUntil(() -> postsOf(feeds, 1) != null && "Apr 7, 2027".equals(text(row(feeds, 0), ViewIds.preview_title)));
    }

    /** The post that the store holds last: the one just written (the seeds' ids are not all below it). */
    private org.json.JSONObject lastStoredPost() {
        java.util.List<org.json.JSONObject> posts = server.store().list("wallPosts");
        return posts.get(posts.size() - 1);
    }

    /** Signs the learner in from the launcher and opens the Wall entry of home's side menu. */
    private FragmentActivity openAcademyWall() {
        Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        assertNull(FromLauncher.openMenu(home, "Wall"));
        return home;
    }

    /** The wall's post list once it shows count posts (the list itself adds a loading footer). */
    private static WallAdapter postsOf(FragmentActivity screen, int count) {
        WallFragment wall = fragment(screen, WallFragment.class);
        waitUntil(() -> wall.getListAdapter() != null && wall.getListAdapter().getCount() == count
                && wall.listView.getVisibility() == View.VISIBLE);
        return (WallAdapter) wall.getListAdapter();
    }

    /** The post's row as the wall shows it: the screen laid out at a phone's size, the list scrolled to it. */
    private static View row(FragmentActivity screen, int position) {
        return FromLauncher.listRow(fragment(screen, WallFragment.class).listView, position);
    }
}
