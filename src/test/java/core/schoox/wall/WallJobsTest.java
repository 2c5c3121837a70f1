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
import org.robolectric.RuntimeEnvironment;

import fgu.schoox.FromLauncher;
import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part wall against stubs/server, signed in from the launcher as learner@example.com (user 1001,
 * academy 501): W1 read the academy wall from home's side menu, post, like, comment, edit a post,
 * and a scheduled post's publishing date on a group's wall opened from its card.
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
        WallAdapter list = postsOf(feeds, 3);
        // Newest first, from the store.
        View first = row(list, 0);
        assertEquals("Reminder: team meeting on Friday.", text(first, ViewIds.available_on_web));
        assertTrue(text(first, ViewIds.time_view), text(first, ViewIds.time_view).endsWith(" ago"));
        assertEquals("1 Comment", text(row(list, 1), ViewIds.comments_view));
    }

    @Test
    public void postWithAMention() {
        FragmentActivity feeds = openAcademyWall();
        postsOf(feeds, 3);
        feeds.findViewById(ViewIds.add_post_button).performClick();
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
        RecyclerView.ViewHolder nora = bind(suggestions, 0);
        assertEquals("Nora Peer", text(nora.itemView, ViewIds.mention_name).replace("\n", " "));
        nora.itemView.performClick();
        compose.findViewById(ViewIds.save_button).performClick();
        waitUntil(compose::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());

        // The wall reloads and shows the new post first, its mention as the user's name.
        shadowOf(feeds).receiveResult(started, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        WallAdapter posts = postsOf(feeds, 4);
        assertEquals("Great checklist, Nora Peer", text(row(posts, 0), ViewIds.available_on_web));
        assertEquals("Great checklist, @[1503]", server.store().byId("wallPosts", 7).optString("text"));
    }

    /** W1 post with files: the picked file goes to S3, is registered, and the post names it. */
    @Test
    public void postWithAFile() throws Exception {
        FragmentActivity feeds = openAcademyWall();
        postsOf(feeds, 3);
        feeds.findViewById(ViewIds.add_post_button).performClick();
        Intent started = shadowOf(feeds).getNextStartedActivity();
        Activity_NewWallPost compose = Robolectric.buildActivity(Activity_NewWallPost.class, started).setup().get();
        if (android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf") == null) // as a device knows it
            shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        byte[] bytes = {'%', 'P', 'D', 'F', '-', '1', '.', '4', '\n', (byte) 0xE2, (byte) 0x9C, (byte) 0xFF, 0, 1};
        java.io.File picked = new java.io.File(app.getFilesDir(), "checklist.pdf");
        java.nio.file.Files.write(picked.toPath(), bytes);
        compose.findViewById(ViewIds.attachButton).performClick();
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
        compose.findViewById(ViewIds.save_button).performClick();
        waitUntil(compose::isFinishing);
        org.json.JSONObject post = server.store().byId("wallPosts", 7);
        assertEquals("Safety checklist attached", post.optString("text"));
        assertEquals(file.optString("key"), post.getJSONArray("files").getString(0));

        // The wall reloads and lists the file under the new post.
        shadowOf(feeds).receiveResult(started, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        View shown = row(postsOf(feeds, 4), 0);
        assertEquals(View.VISIBLE, shown.findViewById(ViewIds.files_recycler).getVisibility());
        assertEquals(View.GONE, shown.findViewById(ViewIds.images_layout).getVisibility());
    }

    @Test
    public void likeAPost() {
        FragmentActivity feeds = openAcademyWall();
        WallAdapter posts = postsOf(feeds, 3);
        View first = row(posts, 0);
        assertEquals("Like", text(first, ViewIds.like_label));
        first.findViewById(ViewIds.like_button).performClick();
        waitUntil(() -> server.store().byId("wallPosts", 3).optJSONArray("likes").length() == 1);
        waitUntil(() -> "1 Like".equals(text(row(posts, 0), ViewIds.likes_view)));
        assertEquals(1001, server.store().byId("wallPosts", 3).optJSONArray("likes").optLong(0));
        assertEquals("Unlike", text(row(posts, 0), ViewIds.like_label));
    }

    @Test
    public void commentOnAPost() {
        FragmentActivity feeds = openAcademyWall();
        WallAdapter posts = postsOf(feeds, 3);
        row(posts, 1).findViewById(ViewIds.like_bar).performClick();
        Activity_Comments comments = Robolectric.buildActivity(Activity_Comments.class,
                shadowOf(feeds).getNextStartedActivity()).setup().get();
        ListView list = comments.findViewById(ViewIds.comments_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ((EditText) comments.findViewById(ViewIds.comment_input)).setText("On it & thanks");
        comments.findViewById(ViewIds.post_button).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("On it & thanks", text(list.getAdapter().getView(1, null, list), ViewIds.commentText));
        assertEquals("On it & thanks", server.store().where("wallComments", "postId", 2).get(1).optString("text"));
    }

    @Test
    public void editAPost() {
        FragmentActivity feeds = openAcademyWall();
        WallAdapter posts = postsOf(feeds, 3);
        row(posts, 2).findViewById(ViewIds.menu_button).performClick();
        FromLauncher.chooseInSheet(fragment(feeds, WallFragment.class).getChildFragmentManager(), "Edit");
        Intent started = shadowOf(feeds).getNextStartedActivity();
        Activity_EditPost edit = Robolectric.buildActivity(Activity_EditPost.class, started).setup().get();
        EditText message = edit.findViewById(ViewIds.message_input);
        assertEquals("Welcome to the new season of training!", message.getText().toString());
        message.setText("Welcome to the new season!");
        edit.findViewById(ViewIds.save_button).performClick();
        waitUntil(() -> edit.findViewById(ViewIds.save_button).isEnabled() && shadowOf(edit).getResultCode() == Activity.RESULT_OK);
        assertEquals("Welcome to the new season!", server.store().byId("wallPosts", 1).optString("text"));

        shadowOf(feeds).receiveResult(started, Activity.RESULT_OK, null);
        waitUntil(() -> "Welcome to the new season!".equals(text(row(postsOf(feeds, 3), 2), ViewIds.available_on_web)));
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
        feeds.findViewById(ViewIds.sort_filter_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        FromLauncher.tapRow(sheet.findViewById(ViewIds.recyclerView), "Scheduled posts");
        sheet.findViewById(ViewIds.applyButton).performClick();
        WallAdapter posts = postsOf(feeds, 1);
        assertEquals("Quarterly safety quiz opens soon.", text(row(posts, 0), ViewIds.available_on_web));
        assertEquals("Mar 1, 2027", text(row(posts, 0), ViewIds.preview_title));

        row(posts, 0).findViewById(ViewIds.menu_button).performClick();
        FromLauncher.chooseInSheet(fragment(feeds, WallFragment.class).getChildFragmentManager(), "Edit Publishing Date");
        Intent started = shadowOf(feeds).getNextStartedActivity();
        Activity_EditPublishingDate edit = Robolectric.buildActivity(Activity_EditPublishingDate.class, started).setup().get();
        assertEquals("Mar 1, 2027", text(edit.findViewById(android.R.id.content), ViewIds.publishingDateValue));
        edit.onDateChosen(1807056000L, 1); // 2027-04-07, in seconds as the date picker answers
        edit.findViewById(ViewIds.saveButton).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("2027-04-07 00:00:00", server.store().byId("wallPosts", 5).optString("publish"));

        shadowOf(feeds).receiveResult(started, Activity.RESULT_OK, null);
        waitUntil(() -> "Apr 7, 2027".equals(text(row(postsOf(feeds, 1), 0), ViewIds.preview_title)));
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

    private static View row(WallAdapter posts, int position) {
        return posts.getView(position, null, new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
    }
}
