/*
 * Shows one wall post with its comments and likes, and lets the user add a comment or toggle a
 * like. onCreate restores the post, wall flag and group id from saved state or the launching
 * intent, derives the wall query fragments, and then loadStream fetches the post again with
 * StreamLoadTask. Each request is a GET on stream/wall.php carrying those fragments and the user
 * id from the "schooxAuth" preferences. CommentTask appends the returned comment to the post, and
 * LikeTask sends the like change and then reloads the post. The stream field is the state that
 * every task replaces or changes, and updateLikesView redraws the likes row from it.
 */
package core.schoox.wall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.wall.WallComment;
import app.wall.WallPost;

import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxMentionableEditText;
import core.schoox.utils.ThumbnailLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

public class Activity_Comments extends SchooxActivity {
    /**
     * Same object as this; used as the Context inside listeners and inner tasks.
     */
    private Activity_Comments hostActivity;
    Button postButton;
    CommentAdapter commentAdapter;
    /**
     * The post on screen; each successful fetch replaces it, and every URL builder and
     * updateLikesView read it.
     */
    private WallPost stream;
    private SchooxMentionableEditText commentEditText;
    private LinearLayout likesLayout;
    private TextView likesLabel;
    private LinearLayout noLikesLayout;
    private ProgressBar progressBar;
    private Button emptyButton;
    private TextView commentsLabel;
    private RelativeLayout likeContainer;
    private View likeDivider;
    private SharedPreferences prefs;
    private int groupId;
    private boolean myWall;
    /**
     * Query fragments appended to every wall.php URL; onCreate sets both before any request is
     * built.
     */
    private String groupParam;
    private String wallParam;
    private ListView listView;
    private View loadingView;
    private ThumbnailLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostActivity = this;

        setContentView(LayoutIds2.activity_comments);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        setActivityTitle(AppUtils.translate("Comments"));

        imageLoader = new ThumbnailLoader(this, false);
        prefs = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);

        listView = findViewById(ViewIds.comments_list);
        likesLayout = findViewById(ViewIds.likes_layout);
        noLikesLayout = findViewById(ViewIds.no_likes_layout);

        likesLabel = findViewById(ViewIds.likes_label);
        likesLabel.setText(AppUtils.translate("Likes"));

        commentsLabel = findViewById(ViewIds.comments_label);
        commentsLabel.setText(AppUtils.translate("Comments"));

        progressBar = findViewById(ViewIds.progress_bar);

        emptyButton = findViewById(ViewIds.no_comments_button);
        emptyButton.setTypeface(AppUtils.defaultTypeface);
        emptyButton.setText(AppUtils.translate("No comments to show"));

        likeContainer = findViewById(ViewIds.like_container);
        likeDivider = findViewById(ViewIds.like_divider);

        postButton = findViewById(ViewIds.post_button);
        postButton.setText(AppUtils.translate("Post"));

        commentEditText = findViewById(ViewIds.comment_input);
        commentEditText.setHint(AppUtils.translate("Write your message here"));

        loadingView = findViewById(ViewIds.loading_view);

        postButton.setOnClickListener(onPostClickListener);

        // A fresh launch reads the intent extras; after recreation the values written by
        // onSaveInstanceState are used, so comments added earlier are kept.
        if (savedInstanceState == null) {
            stream = (WallPost) getIntent().getExtras().getSerializable("stream");
            myWall = getIntent().getExtras().getBoolean("myWall");
            groupId = getIntent().getExtras().getInt("groupId", 0);
        } else {
            stream = (WallPost) savedInstanceState.getSerializable("stream");
            myWall = savedInstanceState.getBoolean("myWall");
            groupId = savedInstanceState.getInt("groupId");
        }
        int academy = ((Application_Schoox) getApplication()).getCurrentAcademy().getId();
        // A positive group id wins; otherwise academy id 0 selects the personal wall. For example,
        // groupId 0 with academy 12 gives "&wall=academy&theId=12".
        if (groupId > 0) {
            wallParam = "&wall=group";
            groupParam = "&theId=" + groupId;
        } else if (academy == 0) {
            wallParam = "&wall=myWall";
            groupParam = "";
        } else {
            wallParam = "&wall=academy";
            groupParam = "&theId=" + academy;
        }
        //Mentions in comments
        if (groupId != 0) {
            // Mention suggestions are scoped to the group when there is one, else to the current
            // academy.
            commentEditText.initialize(this, "group", groupId, likeDivider, true);
        } else
            commentEditText.initialize(
                    this,
                    "academy",
                    Application_Schoox.getInstance().getCurrentAcademy().getId(),
                    likeDivider,
                    true);

        // Runs last because it needs stream, wallParam and groupParam to be set.
        loadStream();
    }

    // Number of liker avatars that fit across the screen width
    private int computeMaxAvatars() {
        // Subtracts 32dp of padding from the screen width, divides by 56dp per avatar and keeps
        // one slot free. At 3x density on a 1080px screen: (1080 - 96) / 168 = 5, minus 1 gives 4.
        return ((AppUtils.getScreenWidth(hostActivity) - AppUtils.dpToPx(hostActivity, 32)) / AppUtils.dpToPx(hostActivity, 56)) - 1;
    }

    private View.OnClickListener onPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty input sends nothing.
            if (commentEditText.getText().length() > 0) {
                try {
                    // The mention-aware text is URL-encoded because it travels in the query
                    // string; UTF-8 is a standard Java charset, so the catch is not expected to
                    // run.
                    String query = URLEncoder.encode(AppUtils.getMentionableText(commentEditText), "UTF-8");
                    String url = AppUtils.baseUrl + "stream/wall.php?postId=" + stream.getPostId() + "&text=" + query + "&type=insertComment" + wallParam + groupParam + "&user=" + prefs.getString("userid", "");
                    hideKeyboard();
                    new CommentTask().execute(new String[]{url});

                    AppUtils.trackEvent((Application_Schoox) hostActivity.getApplication(), "social", "wall", "comment");

                } catch (UnsupportedEncodingException e) {
                    AppUtils.logException(e);
                }
            }
        }
    };

    private View.OnClickListener onLikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView likeButton = (ImageView) v;
            // likeStatus sends the state before the tap, 1 if liked and 0 if not, and picks the
            // branch below.
            int likeStatus = stream.isLiked() ? 1 : 0;

            String likePostUrl = AppUtils.baseUrl + "stream/wall.php?likeStatus=" + likeStatus + "&postId=" + stream.getPostId() + wallParam + groupParam + "&type=likePost&user=" + prefs.getString("userid", "");
            String postDetailsUrl = AppUtils.baseUrl + "stream/wall.php?streamId=" + stream.getPostId() + wallParam + groupParam + "&type=getPost&user=" + prefs.getString("userid", "");

            if (likeStatus == 0) {
                AppUtils.trackEvent((Application_Schoox) hostActivity.getApplication(), "social", "wall", "like");

                // The button flips at once without waiting for the server; the LikeTask reply
                // later redraws it from the fetched post.
                likeButton.setSelected(true);
                likeButton.setTag(stream);
                new LikeTask().execute(new String[]{likePostUrl, postDetailsUrl});
            } else {
                AppUtils.trackEvent((Application_Schoox) hostActivity.getApplication(), "social", "wall", "unlike");

                likeButton.setSelected(false);
                likeButton.setTag(stream);
                new LikeTask().execute(new String[]{likePostUrl, postDetailsUrl});
            }

            // The local flag is toggled only after both URLs are built, so they carry the old
            // state.
            stream.setLiked(!stream.isLiked());
        }
    };

    /**
     * Shows the likes area and loading view and draws likes from the post already held, then
     * fetches a fresh copy.
     */
    private void loadStream() {
        likesLabel.setVisibility(View.VISIBLE);
        likesLayout.setVisibility(View.VISIBLE);

        loadingView.setVisibility(View.VISIBLE);
        updateLikesView();

        String url = AppUtils.baseUrl + "stream/wall.php?streamId=" + stream.getPostId() + wallParam + groupParam + "&type=getPost&user=" + prefs.getString("userid", "");
        new StreamLoadTask(false).execute(new String[]{url});
    }

    /**
     * Raw AsyncTask: doInBackground copies the Object[] params into a String[] for fetchStream,
     * and onPostExecute casts the result back to a post list on the UI thread.
     */
    private class StreamLoadTask extends AsyncTask {

        private boolean silent;

        private StreamLoadTask(boolean silent) {
            this.silent = silent;
        }

        protected ArrayList fetchStream(String... urls) {
            try {
                if (!isCancelled()) {
                    String response = ApiService.INSTANCE.doGetRequest(urls[0], true);
                    if (response != null) {
                        ArrayList parsed = ApiJsonParser.parsePostList(response);
                        // Returns the list only when its first element is non-null, else null. An
                        // empty list makes get(0) throw, and the catch below turns that into a
                        // generic error and null.
                        return (parsed != null && parsed.get(0) != null) ? parsed : null;
                    } else {
                        AppUtils.showGenericError(Activity_Comments.this);
                        return null;
                    }
                }
                return null;
            } catch (Exception e) {
                AppUtils.showGenericError(Activity_Comments.this);
                return null;
            }
        }


        @Override
        protected Object doInBackground(Object[] params) {

            return fetchStream(java.util.Arrays.copyOf(params, params.length, String[].class));

        }

        @Override
        protected void onPostExecute(Object result) {
            onStreamLoaded((ArrayList<WallPost>) result);
        }

        protected void onStreamLoaded(ArrayList<WallPost> response) {
            try {
                // The first post replaces stream even when it has no comment list, so like data
                // still updates.
                if (response != null && response.size() > 0)
                    stream = response.get(0);
                // Comments are only redrawn when the response has a comment list. If the list is
                // missing and nothing is shown yet, the spinner gives way to the empty button.
                if ((response != null && response.size() > 0) && response.get(0).getComments() != null) {
                    int commentsCounter = response.get(0).getComments().size();
                    if (commentsCounter == 0) {
                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        emptyButton.setVisibility(View.VISIBLE);
                    } else {
                        stream = response.get(0);
                        // A new adapter replaces any earlier one each time a non-empty comment
                        // list arrives.
                        commentAdapter = new CommentAdapter(hostActivity, LayoutIds2.item_comment, stream.getComments(), listView);
                        listView.setAdapter(commentAdapter);
                        listView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        emptyButton.setVisibility(View.GONE);
                    }
                } else if (listView.getAdapter() == null || listView.getAdapter().getCount() <= 0) {
                    listView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.VISIBLE);
                }
                // Runs on every outcome that does not throw, including a null response, where the
                // post already held is redrawn.
                updateLikesView();
            } catch (Exception e) {
                AppUtils.showGenericError(hostActivity);
                this.cancel(true);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                // Acts only while the list is hidden: it drops the spinner and shows the list, or
                // shows the empty button when the list has no rows.
                if (listView.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyButton.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onPreExecute() {
            // The spinner replaces the list only when nothing is listed yet, so a refresh keeps
            // the comments already on screen.
            if (listView.getAdapter() == null || listView.getAdapter().getCount() <= 0) {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                emptyButton.setVisibility(View.GONE);
            }
        }

    }

    private class CommentTask extends AsyncTask {

        protected WallComment fetchComment(String... urls) {
            try {
                if (!isCancelled()) {
                    String response = ApiService.INSTANCE.doGetRequest(urls[0], true);

                    // The reply is a JSON array whose first object is the new comment; a null
                    // reply or any parse failure yields null, which onCommentPosted reports as a
                    // generic error.
                    return response != null ? ApiJsonParser.parseFeedComment(new JSONArray(response).getJSONObject(0)) : null;
                } else
                    return null;
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchComment(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            onCommentPosted((WallComment) result);
        }

        protected void onCommentPosted(WallComment response) {
            try {
                if (response != null) {
                    // The input is cleared only after the server returns the comment, so a failed
                    // post keeps the typed text.
                    commentEditText.setText("");
                    stream.addComment(response);
                    // With no adapter yet, for example when the post had no comments, one is
                    // created here; otherwise the existing adapter is told its data changed.
                    if (commentAdapter == null) {
                        commentAdapter = new CommentAdapter(hostActivity, LayoutIds2.item_comment, stream.getComments(), listView);
                        listView.setAdapter(commentAdapter);
                    } else {
                        commentAdapter.notifyDataSetChanged();
                    }

                    progressBar.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else
                    AppUtils.showGenericError(Activity_Comments.this);
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showGenericError(Activity_Comments.this);
            }
        }

    }

    private class LikeTask extends AsyncTask {

        String requestUrl;

        LikeTask() {
        }

        /**
         * Sends the like request and discards its reply, then fetches the post details; only the
         * second reply is returned. Both run in order on the background thread.
         */
        protected String sendLike(String... params) {
            requestUrl = params[0];
            ApiService.INSTANCE.doGetRequest(requestUrl, true);

            String response = ApiService.INSTANCE.doGetRequest(params[1], true);

            return response != null ? response : null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendLike(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            onLikeResponse((String) result);
        }

        protected void onLikeResponse(String response) {
            if (response != null) {
                try {
                    ArrayList parsed = ApiJsonParser.parsePostList(response);
                    // Exactly one post is expected; any other count or a parse error cancels the
                    // task, and the button keeps the state set at tap time.
                    if (parsed != null && parsed.size() == 1) {
                        stream = (WallPost) parsed.get(0);
                        updateLikesView();
                    } else
                        this.cancel(true);
                } catch (Exception e) {
                    this.cancel(true);
                }

            }
        }
    }

    private void updateLikesView() {
        // INVISIBLE rather than GONE keeps the space the like controls take.
        likeContainer.setVisibility(stream.isLikeAllowed() ? View.VISIBLE : View.INVISIBLE);
        likeDivider.setVisibility(stream.isLikeAllowed() ? View.VISIBLE : View.INVISIBLE);

        // likesNo is how many avatars are drawn, and likesSurplus is how many likers do not fit.
        // With room for 4: 6 likers give 4 and 2, 5 likers give 4 and 1, and 3 likers give 3 and
        // -1.
        int likesNo = Math.min(this.computeMaxAvatars(), stream.getLikerImages().size());
        int likesSurplus = stream.getLikerImages().size() - computeMaxAvatars();

        // The count label and like button are looked up before removeAllViews and added back
        // first, so each redraw starts from just these two views.
        ImageView actionLikeButton = likesLayout.findViewById(ViewIds.like_button);
        actionLikeButton.setSelected(stream.isLiked());
        actionLikeButton.setOnClickListener(onLikeClickListener);

        actionLikeButton.setVisibility(stream.isLikeAllowed() ? View.VISIBLE : View.GONE);

        TextView txtViewLikesCount = likesLayout.findViewById(ViewIds.likes_count);
        txtViewLikesCount.setTypeface(AppUtils.defaultTypeface);

        likesLayout.removeAllViews();
        likesLayout.addView(txtViewLikesCount);
        likesLayout.addView(actionLikeButton);

        if (likesNo == 0) {
            if (stream.isLikeAllowed()) {
                txtViewLikesCount.setVisibility(View.VISIBLE);
                txtViewLikesCount.setText("0");

                likesLayout.setVisibility(View.VISIBLE);
                noLikesLayout.setVisibility(View.GONE);
            } else {
                likesLayout.setVisibility(View.GONE);
                noLikesLayout.setVisibility(View.VISIBLE);

                TextView noLikesLabel = noLikesLayout.findViewById(ViewIds.no_likes_text);
                noLikesLabel.setTypeface(AppUtils.defaultTypeface);
                noLikesLabel.setText(AppUtils.translate("No likes to show"));
            }
        } else {
            // Each avatar is inserted at index 0, from the last to the first, so they end in list
            // order ahead of the count and the button.
            for (int i = likesNo - 1; i >= 0; i--) {
                View avatarView = hostActivity.getLayoutInflater().inflate(LayoutIds2.item_liker_avatar, null);
                RoundedImageView avatarImageView = avatarView.findViewById(ViewIds.liker_avatar);

                imageLoader.loadThumbnail((String) stream.getLikerImages().get(i), avatarImageView);
                likesLayout.addView(avatarView, 0);
            }

            // A surplus of exactly one shows the extra liker's avatar, placed first, instead of
            // "+1"; with room for 4, 5 likers show five avatars.
            if (likesSurplus == 1) {
                txtViewLikesCount.setVisibility(View.GONE);

                View avatarView = hostActivity.getLayoutInflater().inflate(LayoutIds2.item_liker_avatar, null);
                RoundedImageView avatarImageView = avatarView.findViewById(ViewIds.liker_avatar);

                imageLoader.loadThumbnail((String) stream.getLikerImages().get(likesNo), avatarImageView);
                likesLayout.addView(avatarView, 0);
            } else if (likesSurplus > 0) {
                // With room for 4, 7 likers give "+3".
                txtViewLikesCount.setText("+" + likesSurplus);
                txtViewLikesCount.setVisibility(View.VISIBLE);
            } else {
                txtViewLikesCount.setVisibility(View.GONE);
            }
        }

        likesLayout.requestLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole post is saved, so added comments and like changes survive recreation.
        outState.putSerializable("stream", stream);
        outState.putBoolean("myWall", myWall);
        outState.putInt("groupId", groupId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Routes the toolbar up arrow through the same dispatcher as the system back
                // press.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Disabling first lets the re-dispatched press reach the default handling, which
            // finishes the activity, instead of coming back here.
            setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
        }
    };
}
