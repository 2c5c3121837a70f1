/*
 * Opens a wall post from an email link. The stream id, academy and group flag come from a URI or a
 * Bundle. With a stream id, onRetry fetches the post on a background task and stores it in post
 * before openTarget passes it to Activity_Comments. Without one, openTarget opens Activity_Feeds
 * directly. The group flag decides whether the "fromEmail" flag is added.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;
import core.schoox.wall.Activity_Feeds;
import core.schoox.wall.Activity_Comments;

import java.io.Serializable;

import app.wall.WallPost;

public class Activity_EmailWallPost extends Activity_EmailBase {

    /**
     * -1 when no parseable stream was given, which selects the feed instead of a single post.
     */
    private int streamId;
    private int acadId;
    /**
     * Set only through setPost after a successful fetch, and read by openTarget for the comments
     * screen.
     */
    private WallPost post;
    private boolean isGroup;

    @Override
    public void onDialogClick(String requestId, boolean okPressed, Serializable serializable) {
        if (okPressed) {
            switch (requestId) {
                // OK on the no-access dialog acts like Back, so the user leaves this screen.
                case "errorDialog":
                    getOnBackPressedDispatcher().onBackPressed();
                    break;
            }
        }
    }

    @Override
    protected Bundle buildArguments() {
        Bundle b = super.buildArguments();
        b.putInt("stream", streamId);
        // Group posts omit the "fromEmail" flag; others need a non-null "from" in the base
        // arguments.
        if (!isGroup) {
            b.putBoolean("fromEmail", b.getString("from").contentEquals("email"));
        }
        return b;
    }

    @Override
    protected void stashArguments(Bundle args) {
        AppUtils.storeWallPostArguments(args);
    }

    private class WallPostTask extends AsyncTask<String, Void, String> {

        private final int streamId;
        private final String userId;

        WallPostTask(int streamId, String userId) {
            this.streamId = streamId;
            this.userId = userId;
        }

        @Override
        protected String doInBackground(String... params) {
            return requestPost();
        }

        protected String requestPost() {
            // The stream id fills both streamId and wall, for example 42 gives
            // "stream/wall.php?streamId=42&wall=42&type=getPost&user=" followed by the user id.
            String postUrlSuffix = "stream/wall.php?streamId=" + streamId + "&wall=" + streamId + "&type=getPost&user=";
            StringBuilder sb = new StringBuilder(AppUtils.baseUrl);
            sb.append(postUrlSuffix).append(userId);

            return HttpClient.INSTANCE.doGetRequest(sb.toString(), true);
        }

        @Override
        protected void onPostExecute(String post) {
            onPostReceived(post);
        }

        protected void onPostReceived(String posts) {
            Activity_EmailWallPost context = Activity_EmailWallPost.this;

            // Only an exact "error" or "[]" reply gets the dialog that cannot be dismissed without
            // OK; other error replies are handled below.
            if (posts != null && (posts.trim().equalsIgnoreCase("error") || posts.trim().equalsIgnoreCase("[]"))) {
                DialogFragment dialog = new AlertDialogFragment.Builder()
                        .setRequestId("errorDialog")
                        .setOkText(AppUtils.translate("OK"))
                        .setMessage(AppUtils.translate("You have no access to this wall post"))
                        .build();
                dialog.show(getSupportFragmentManager(), "errorDialog");
                dialog.setCancelable(false);

                return;
            }

            WallPost post = null;

            try {
                // Only the first post of the list is used; an empty or unparseable list throws and
                // leaves post null.
                post = ApiJsonParser.parsePostList(posts).get(0);
                AppUtils.log(post.toString());
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            // Repeats the exact checks and also treats any reply containing "error" that yielded
            // no post as no access. A post opens the comments; with no post, a retry dialog is
            // shown while online and a generic message otherwise.
            if (posts != null && (posts.trim().equalsIgnoreCase("error") || posts.trim().equalsIgnoreCase("[]") || (post == null && posts.trim().contains("error"))))
                showError(AppUtils.translate("You have no access to this wall post"));
            else if (post != null) {
                setPost(context, post);
                openTarget();
            } else if (AppUtils.isOnline(context))
                showRetryDialog();
            else
                AppUtils.showMessage(context, AppUtils.translate("Something unexpected happened"));
        }
    }

    @Override
    protected void onRetry() {
        if (!checkAcademy(acadId))
            return;

        if (streamId != -1)
            new Activity_EmailWallPost.WallPostTask(streamId, getPreferences().getString("userid", "")).execute();
        else
            openTarget();
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent i;
        Bundle b = new Bundle();
        if (streamId != -1) {
            i = new Intent(Activity_EmailWallPost.this, Activity_Comments.class);
            b.putSerializable("stream", post);
        } else {
            i = new Intent(Activity_EmailWallPost.this, Activity_Feeds.class);
        }

        if (!isGroup) {
            b.putBoolean("fromEmail", super.buildArguments().getString("from").contentEquals("email"));
        }

        i.putExtras(b);

        // On a retry the target starts as a fresh task that clears the existing back stack.
        if (super.buildArguments().getBoolean("retry"))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(i);
        finish();
    }

    @Override
    protected void readArguments(Bundle b) {
        super.readArguments(b);
        streamId = b.getInt("stream");
        acadId = b.getInt("acadId", -1);
        isGroup = b.getBoolean("isGroup", false);

        // Without an academy argument, the current user's academy is used.
        if (acadId == -1)
            acadId = ((Application_Schoox) getApplicationContext()).getCurrentUser().getAcademyId();
    }

    @Override
    protected void readUriArguments(Uri uri) {
        super.readUriArguments(uri);

        try {
            streamId = Integer.parseInt(uri.getQueryParameter("stream"));
        } catch (Exception e) {
            streamId = -1;
        }

        // Only the URI sets the group flag from a parameter, defaulting to false.
        isGroup = uri.getBooleanQueryParameter("isGroup", false);

        try {
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }
    }

    private static void setPost(Activity_EmailWallPost context, WallPost post) {
        context.post = post;
    }

}
