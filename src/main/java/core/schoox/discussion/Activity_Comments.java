/*
 * Drives one discussion topic's screen from a single frame container, where the topic list
 * fragment and the replies fragment take turns. Each user action reaches this activity through the
 * listener callbacks. The activity builds a parameter map with params() and sends it as a
 * background Request to the board endpoint. A non-empty reply goes to a Reply callback that parses
 * it and updates whichever fragment reference is set. Attaching a fragment triggers its first page
 * load, later pages are requested by offset, and the pending flag and the kept comment list are
 * shared by all of these requests.
 */
package core.schoox.discussion;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.FrameLayout;


import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.discussion.Comment;
import app.discussion.DiscussionParser;
import app.resources2.ViewIds;

/**
 * The comments of one discussion topic of a course or group: the topic's comments page by page
 * (pending ones on request), posting and voting, and the replies of a comment on a second page.
 * Started with courseId or groupId, discussionId, lectureId, topicTitle, topicInfo and readOnly.
 */
public class Activity_Comments extends SchooxActivity implements TopicCommentsFragment.TopicListener {

    /**
     * Path appended to AppUtils.baseUrl for every request this screen makes; the action parameter
     * selects the operation.
     */
    private static final String URL = "mobile/discussionBoard.php";

    private int courseId, groupId, discussionId, lectureId;
    private boolean readOnly;
    /**
     * Whether pending comments are asked for. Both pending callbacks set it, and every comment
     * page load sends it as "1" or "0", so later pages keep the filter of the first.
     */
    private boolean pending;

    private TopicCommentsFragment topicFragment;
    private CommentRepliesFragment repliesFragment;
    /**
     * Comments loaded so far: rebuilt by a page at offset 0, extended by later pages, and given
     * new posts at index 0.
     */
    private final ArrayList<Comment> comments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is only a frame with the shared container id, so the topic list and the
        // replies page replace each other in it.
        FrameLayout root = new FrameLayout(this);
        root.setId(ViewIds.fragment_container);
        setContentView(root);

        // Without extras an empty bundle is used, so every id reads as 0 and readOnly as false.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        courseId = extras.getInt("courseId");
        groupId = extras.getInt("groupId");
        discussionId = extras.getInt("discussionId");
        lectureId = extras.getInt("lectureId");
        readOnly = extras.getBoolean("readOnly");
        String title = extras.getString("topicTitle", "");
        setActionBarTitle(title);

        // On recreation the fragment manager restores the earlier fragment, so a topic fragment is
        // added only on first creation; groupId > 0 passes whether a group id was given.
        if (savedInstanceState == null) {
            setFragment(ViewIds.fragment_container, TopicCommentsFragment.newInstance(title, extras.getString("topicInfo", ""),
                    true, readOnly, groupId > 0, courseId));
        }
    }

    /**
     * Common parameters of every request, all as strings: the course id when positive, otherwise
     * the group id, and the lecture id only when positive. For example, courseId 0, groupId 12 and
     * lectureId 0 give only action, discussionId and groupId "12".
     */
    private HashMap<String, Object> params(String action) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("discussionId", String.valueOf(discussionId));
        if (courseId > 0)
            params.put("courseId", String.valueOf(courseId));
        else
            params.put("groupId", String.valueOf(groupId));
        if (lectureId > 0)
            params.put("lectureId", String.valueOf(lectureId));
        return params;
    }

    private void loadComments(final int offset) {
        HashMap<String, Object> params = params("get_comments");
        params.put("offset", String.valueOf(offset));
        params.put("pending", pending ? "1" : "0");
        new Request(params, new Reply() {
            @Override
            public void onReply(String response) {
                // A null list from the parser ends the update with the generic error and leaves
                // the shown page as it was.
                ArrayList list = DiscussionParser.parseComments(response);
                if (list == null) {
                    AppUtils.showError(Activity_Comments.this);
                    return;
                }
                // json() never returns null, so a reply that is not an object gives an empty one
                // and both flags fall back to false.
                JSONObject o = json(response);
                boolean hasMore = o.optBoolean("more", false);
                boolean hasPending = o.optBoolean("hasPending", false);
                // Offset 0 is a fresh load (a first page, a toggle, or after a promote), so the
                // kept list is rebuilt and the fragment gets a copy of it; later offsets only add
                // the new page.
                if (offset == 0) {
                    comments.clear();
                    comments.addAll(list);
                    topicFragment.setComments(new ArrayList<>(comments), hasMore, hasPending);
                } else {
                    comments.addAll(list);
                    topicFragment.appendComments(list, hasMore, hasPending);
                }
            }
        }).execute();
    }

    private void loadReplies(final int commentId, final int offset) {
        HashMap<String, Object> params = params("get_replies");
        params.put("commentId", String.valueOf(commentId));
        params.put("offset", String.valueOf(offset));
        new Request(params, new Reply() {
            @Override
            public void onReply(String response) {
                ArrayList list = DiscussionParser.parseComments(response);
                // The replies reference can be null by the time the reply arrives, for example
                // after the list attaches again; the result is then dropped with the error.
                if (list == null || repliesFragment == null) {
                    AppUtils.showError(Activity_Comments.this);
                    return;
                }
                if (offset == 0) {
                    repliesFragment.replaceReplies(list);
                } else {
                    repliesFragment.appendReplies(list);
                }
            }
        }).execute();
    }

    private void vote(final int commentId, final String vote) {
        HashMap<String, Object> params = params("vote_comment");
        params.put("commentId", String.valueOf(commentId));
        params.put("vote", vote);
        new Request(params, new Reply() {
            @Override
            public void onReply(String response) {
                JSONObject o = json(response);
                // A reply without a votes count is treated as a failed vote.
                if (!o.has("votes")) {
                    AppUtils.showError(Activity_Comments.this);
                    return;
                }
                int votes = o.optInt("votes");
                // Both pages get the new count, because the voted comment may be shown in either
                // one; the replies page gets it only while it is added.
                if (topicFragment != null)
                    topicFragment.updateVote(commentId, votes, vote);
                if (repliesFragment != null && repliesFragment.isAdded())
                    repliesFragment.updateVote(commentId, votes, vote);
            }
        }).execute();
    }

    private void openReplies(Comment c) {
        CommentRepliesFragment fragment = CommentRepliesFragment.newInstance(c.getCommentId(), c.getVotes(), c.getPictureUrl(),
                c.getFullName(), c.getComment(), c.getDateAdded(), c.getUserId(), c.getUserVote(), c.isMe(), true, readOnly);
        // Replacing with a back stack entry lets back return to the topic list.
        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.fragment_container, fragment)
                .addToBackStack("replies")
                .commit();
    }

    /**
     * Any parse failure yields an empty object rather than null, so callers can chain opt calls; a
     * plain "ok" reply, for example, makes optBoolean("success", false) false.
     */
    private static JSONObject json(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public void onTopicFragmentAttached(TopicCommentsFragment fragment) {
        topicFragment = fragment;
        // Clearing the replies reference makes late reply results end with the error instead of
        // reaching a page that is no longer shown.
        repliesFragment = null;
        loadComments(0);
    }

    @Override
    public void onLoadMoreWithPending(int offset, boolean pending) {
        // The filter is stored before loading so that a later offset-0 reload, such as after a
        // promote, keeps it.
        this.pending = pending;
        loadComments(offset);
    }

    @Override
    public void onPendingToggled(boolean isChecked) {
        pending = isChecked;
        // The filter changes which comments exist, so loading restarts at offset 0 and replaces
        // the list.
        loadComments(0);
    }

    /** Up vote (the comment rows send it under this name). */
    @Override
    public void onRepliesRequested(int commentId) {
        vote(commentId, "up");
    }

    /** Down vote. */
    @Override
    public void onVote(int commentId) {
        vote(commentId, "down");
    }

    @Override
    public void onPostComment(String comment) {
        HashMap<String, Object> params = params("add_comment");
        params.put("comment", comment);
        new Request(params, new Reply() {
            @Override
            public void onReply(String response) {
                // The new comment goes to index 0 of the kept list, the same end the fragment is
                // told to prepend to.
                Comment added = DiscussionParser.parseComment(json(response).optJSONObject("comment"));
                if (added == null)
                    AppUtils.showError(Activity_Comments.this);
                else
                    comments.add(0, added);
                topicFragment.prependComment(added);
            }
        }).execute();
    }

    /** Reply pressed on a comment: its replies open. */
    @Override
    public void onUpdateComment(Comment comment) {
        openReplies(comment);
    }

    /** Back on the list after a reply page: the replied comment is fetched again. */
    @Override
    public void onEditComment(final Comment comment) {
        HashMap<String, Object> params = params("get_comment");
        params.put("commentId", String.valueOf(comment.getCommentId()));
        new Request(params, new Reply() {
            @Override
            public void onReply(String response) {
                // Only this one comment is fetched and swapped in, so the loaded pages are not
                // reloaded.
                topicFragment.replaceComment(DiscussionParser.parseComment(json(response).optJSONObject("comment")));
            }
        }).execute();
    }

    @Override
    public void onReplyFragmentAttached(CommentRepliesFragment fragment, int commentId) {
        repliesFragment = fragment;
        // Each time a replies page attaches, the first page of replies for the comment it reports
        // is loaded.
        loadReplies(commentId, 0);
    }

    /** The replies page asks for more from this offset. */
    @Override
    public void onRepliesCountChanged(int commentId, int offset) {
        loadReplies(commentId, offset);
    }

    @Override
    public void onReplyComment(int commentId, String comment) {
        HashMap<String, Object> params = params("add_reply");
        params.put("commentId", String.valueOf(commentId));
        params.put("comment", comment);
        new Request(params, new Reply() {
            @Override
            public void onReply(String response) {
                Comment added = DiscussionParser.parseComment(json(response).optJSONObject("comment"));
                if (added == null)
                    AppUtils.showError(Activity_Comments.this);
                if (repliesFragment != null)
                    repliesFragment.appendReply(added);
            }
        }).execute();
    }

    /** Promote: the comment is pinned to the top of the topic. */
    @Override
    public void onCommentSelected(int commentId) {
        HashMap<String, Object> params = params("promote_comment");
        params.put("commentId", String.valueOf(commentId));
        new Request(params, new Reply() {
            @Override
            public void onReply(String response) {
                // On success the whole list is reloaded from offset 0, since promoting changes the
                // order at the top.
                if (json(response).optBoolean("success", false))
                    loadComments(0);
                else
                    AppUtils.showError(Activity_Comments.this);
            }
        }).execute();
    }

    /**
     * Callback for a non-empty reply body; it runs on the main thread from onPostExecute.
     */
    private interface Reply {
        void onReply(String response);
    }

    /** One POST to the discussion board; a missing reply shows the generic error. */
    private class Request extends AsyncTask<Void, Void, String> {
        private final HashMap<String, Object> params;
        private final Reply reply;

        Request(HashMap<String, Object> params, Reply reply) {
            this.params = params;
            this.reply = reply;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread; the response, which may be null or empty, goes to
            // onPostExecute.
            return ApiService.INSTANCE.doPostRequest(AppUtils.baseUrl + URL, 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String response) {
            // A reply that arrives while the activity is finishing is dropped, so no fragment or
            // dialog is touched.
            if (isFinishing())
                return;
            if (response == null || response.isEmpty()) {
                AppUtils.showError(Activity_Comments.this);
                return;
            }
            reply.onReply(response);
        }
    }
}
