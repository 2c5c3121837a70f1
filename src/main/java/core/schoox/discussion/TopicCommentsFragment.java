/*
 * Lists the top-level comments of one discussion topic under a title and info header, with a box
 * for posting a new comment and a switch for showing posts pending approval. The host activity
 * implements TopicListener. In onCreateView the fragment calls onTopicFragmentAttached, and the
 * host answers with setComments, which builds the adapter and activates the switch and post
 * button. Later pages arrive through appendComments, new posts through prependComment, and edits
 * and votes through replaceComment and updateVote. Approve and delete ask for confirmation, then
 * send a POST request in an AsyncTask and drop the comment from the list when the server reports
 * status 200.
 */
package core.schoox.discussion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.discussion.Comment;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;
import core.schoox.utils.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class TopicCommentsFragment extends Fragment implements RepliesAdapter.ReplyActionListener, LoadMoreListView.OnLoadMoreListener {

    private TopicListener listener;
    private RecyclerView recyclerView;
    private RepliesAdapter adapter;
    /**
     * Raw list of Comment objects. setComments replaces it with the caller's list, and the adapter
     * built there shares the same object.
     */
    private ArrayList comments;
    private EditText commentInput;
    private Button postButton;
    private String topicTitle;
    private String topicInfo;
    private boolean votesEnabled;
    private boolean readOnly;
    private boolean groupComments;
    private LinearLayout commentBox;
    private TextView topicInfoView;
    private RelativeLayout loadMoreLayout;
    private TextView pendingLabel;
    private SwitchCompat pendingSwitch;
    private int courseId;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * Ignores empty input. The button stays disabled until prependComment runs, which happens for
     * both a successful and a null result.
     */
    private View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (commentInput.getText().toString().length() > 0) {
                if (listener != null) {
                    listener.onPostComment(commentInput.getText().toString());
                    ((Button) v).setEnabled(false);
                }
            }
        }
    };
    /**
     * Set by setComments and appendComments and read when views are built. It shows the
     * pending_layout area only while more pages exist.
     */
    private boolean hasMore = false;

    /**
     * Each of these three methods shows exactly one of the list, the empty message and the
     * progress bar, and hides the other two.
     */
    private void showComments() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void stopAdapterLoading() {
        adapter.disableLoadMore();
    }

    /**
     * The vote flag is stored under "hasVotes", and onCreate reads it back into votesEnabled.
     */
    public static TopicCommentsFragment newInstance(String title, String info, boolean votesEnabled, boolean readOnly, boolean groupComments, int courseId) {
        TopicCommentsFragment fragment = new TopicCommentsFragment();
        Bundle args = new Bundle();
        args.putString("topicTitle", title);
        args.putString("topicInfo", info);
        args.putBoolean("hasVotes", votesEnabled);
        args.putBoolean("readOnly", readOnly);
        args.putBoolean("groupComments", groupComments);
        args.putInt("courseId", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes the first comment with the given id and switches to the empty message when none
     * remain.
     */
    protected void removeComment(int commentId) {
        for (int c = 0; c < comments.size(); c++) {
            if (((Comment) comments.get(c)).getCommentId() == commentId) {
                comments.remove(c);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        if (comments.isEmpty())
            showEmpty();
    }

    /**
     * Load-more stops when the page is empty or when the host reports no pending posts. hasMore
     * only controls whether the pending area is shown.
     */
    protected void appendComments(ArrayList<Comment> comments, boolean hasMore, boolean hasPending) {
        adapter.setLoaded();
        if (comments.size() == 0 || !hasPending)
            stopAdapterLoading();
        this.comments.addAll(comments);
        adapter.notifyDataSetChanged();
        this.hasMore = hasMore;
        loadMoreLayout.setVisibility(this.hasMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a new adapter on each call, so earlier adapter state, such as a disabled load-more,
     * does not carry over. The last flag is the inverse of groupComments. Load-more is disabled
     * before the adapter is attached when there is nothing or nothing pending. The switch becomes
     * clickable and the post button gets its listener only here, so neither works before the first
     * list arrives.
     */
    protected void setComments(ArrayList<Comment> comments, boolean hasMore, boolean hasPending) {
        this.comments = comments;
        if (this.comments == null || this.comments.isEmpty())
            showEmpty();
        else
            showComments();
        adapter = new RepliesAdapter(recyclerView, this.comments, this, false, this, votesEnabled, readOnly, !groupComments);
        if (comments.isEmpty() || !hasPending)
            stopAdapterLoading();
        recyclerView.setAdapter(adapter);
        pendingSwitch.setClickable(true);
        postButton.setOnClickListener(postClickListener);
        this.hasMore = hasMore;
        loadMoreLayout.setVisibility(this.hasMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Forwards the adapter's value unchanged to onRepliesRequested, which opens the replies view
     * for that comment.
     */
    @Override
    public void onUpvote(int position) {
        if (listener == null)
            return;
        listener.onRepliesRequested(position);
    }

    @Override
    public void onDownvote(int position) {
        if (listener == null)
            return;
        listener.onVote(position);
    }

    /**
     * The comment is read from the list when the dialog opens. Because setCancelable(false) is
     * set, only OK or Cancel closes the dialog.
     */
    @Override
    public void onApprove(final int position) {
        final Comment target = (Comment) comments.get(position);
        new AlertDialog.Builder(getContext()).setMessage(AppUtils.getLocalizedString("This action cannot be undone. Continue?")).setPositiveButton(AppUtils.getLocalizedString("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The comment was taken when the dialog opened, so list changes while the
                // dialog is open do not change which comment is approved.
                new ApproveCommentTask(target.getDiscussionId(), courseId, target.getCommentId()).execute();
            }
        })
                .setNegativeButton(AppUtils.getLocalizedString("Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Same confirmation flow as onApprove, but OK starts a DeleteCommentTask.
     */
    @Override
    public void onDelete(final int position) {
        final Comment target = (Comment) comments.get(position);
        new AlertDialog.Builder(getContext()).setMessage(AppUtils.getLocalizedString("This action cannot be undone. Continue?")).setPositiveButton(AppUtils.getLocalizedString("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The comment was taken when the dialog opened, so the list may change while
                // the dialog is open.
                new DeleteCommentTask(target.getDiscussionId(), courseId, target.getCommentId()).execute();
            }
        })
                .setNegativeButton(AppUtils.getLocalizedString("Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Looks for the comment whose id equals the given value and passes it to the host. It also
     * stores the comment in the arguments bundle, so restoreUpdatedComment can return it after the
     * fragment is recreated.
     */
    @Override
    public void onReply(int position) {
        if (listener == null)
            return;
        for (Comment c : (ArrayList<Comment>) comments) {
            if (c.getCommentId() == position) {
                listener.onUpdateComment(c);
                getArguments().putSerializable("updateComment", c);
                break;
            }
        }
    }

    @Override
    public void onPromote(int position) {
        listener.onCommentSelected(position);
    }

    /**
     * Does nothing unless onReply stored a comment earlier and a listener is attached.
     */
    public void restoreUpdatedComment() {
        if (getArguments().getSerializable("updateComment") == null)
            return;
        Comment c = (Comment) getArguments().getSerializable("updateComment");
        if (listener == null)
            return;
        listener.onEditComment(c);
    }

    /**
     * A null comment only refreshes the list. Otherwise the comment with the same id is swapped
     * for the new object at the same index. When no id matches, neither the list nor the adapter
     * changes.
     */
    public void replaceComment(Comment comment) {
        if (comment == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        for (int c = 0; c < comments.size(); c++) {
            if (((Comment) comments.get(c)).getCommentId() == comment.getCommentId()) {
                comments.remove(c);
                comments.add(c, comment);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Sets the new total on every comment whose id matches. Any value other than "up" records -1,
     * and providedVote must not be null because equals is called on it.
     */
    public void updateVote(int commentId, int votes, String providedVote) {
        for (Comment c : (ArrayList<Comment>) comments) {
            if (c.getCommentId() == commentId) {
                c.setVotes(votes);
                if (providedVote.equals("up")) {
                    c.setUserVote(1);
                } else {
                    c.setUserVote(-1);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Throws if the host activity does not implement TopicListener, because later steps expect a
     * listener to receive the fragment's callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TopicListener) {
            listener = (TopicListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            topicTitle = getArguments().getString("topicTitle");
            topicInfo = getArguments().getString("topicInfo");
            votesEnabled = getArguments().getBoolean("hasVotes");
            readOnly = getArguments().getBoolean("readOnly");
            groupComments = getArguments().getBoolean("groupComments");
            courseId = getArguments().getInt("courseId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout manager is not reversed, so index 0 is at the top, where prependComment
        // places new comments.
        View v = inflater.inflate(LayoutIds2.fragment_topic_comments, null);
        recyclerView = v.findViewById(ViewIds.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        progressBar = v.findViewById(ViewIds.progress_bar);
        commentInput = v.findViewById(ViewIds.comment_input);
        commentInput.setTypeface(AppUtils.defaultTypeface);
        commentInput.setHint(AppUtils.getLocalizedString("Write your comment"));
        postButton = v.findViewById(ViewIds.post_button);
        postButton.setTypeface(AppUtils.defaultTypeface);
        postButton.setText(AppUtils.getLocalizedString("Post"));
        commentBox = v.findViewById(ViewIds.post_layout);
        commentBox.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        View headerContainer = v.findViewById(ViewIds.topic_header);
        TextView ti = headerContainer.findViewById(ViewIds.topic_title);
        AppUtils.setText(ti, topicTitle);
        topicInfoView = headerContainer.findViewById(ViewIds.topic_info);
        AppUtils.setText(topicInfoView, topicInfo);
        // The header shows only when both title and info are non-empty.
        headerContainer.setVisibility(topicTitle.equals("") || topicInfo.equals("") ? View.GONE : View.VISIBLE);
        loadMoreLayout = v.findViewById(ViewIds.pending_layout);
        loadMoreLayout.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        pendingLabel = v.findViewById(ViewIds.pending_label);
        pendingLabel.setText(AppUtils.getLocalizedString("Show posts pending Approval"));
        pendingSwitch = v.findViewById(ViewIds.pending_switch);
        // The switch stays unclickable until setComments runs, so the pending view cannot be
        // requested before the first list arrives.
        pendingSwitch.setClickable(false);
        pendingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shows the progress bar and asks the host for the other set, which arrives
                // through setComments. Posting is hidden while pending posts are shown.
                showLoading();
                listener.onPendingToggled(isChecked);
                commentBox.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        emptyLayout = v.findViewById(ViewIds.empty_layout);
        emptyText = v.findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.getLocalizedString("No Comments to show"));
        // Disabling nested scrolling lets the list scroll together with the parent view.
        recyclerView.setNestedScrollingEnabled(false);
        // Progress stays visible until setComments or prependComment shows the list.
        showLoading();
        // The comments load with each view: the first one and the one shown again after a reply page.
        listener.onTopicFragmentAttached(this);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The offset is the number of comments already loaded, and the switch state selects pending or
     * approved posts. With 20 comments loaded the host receives offset 20.
     */
    @Override
    public void onLoadMore() {
        if (listener == null)
            return;
        listener.onLoadMoreWithPending(comments.size(), pendingSwitch.isChecked());
    }

    /**
     * Holds its own copies of the ids, so the request and the later removal do not depend on list
     * positions.
     */
    protected class DeleteCommentTask extends AsyncTask<String, String, String> {

        private int discussionId;
        private int courseId;
        private int commentId;

        DeleteCommentTask(int discussionId, int courseId, int commentId) {
            this.discussionId = discussionId;
            this.courseId = courseId;
            this.commentId = commentId;
        }

        @Override
        protected String doInBackground(String... strings) {
            return sendDeleteRequest(strings);
        }

        @Override
        protected void onPostExecute(String res) {
            handleResult(res);
        }

        /**
         * Posts a form with the deleteComment action, the discussion, course and comment ids, and
         * fromApproval set to "1". A null or empty response becomes null, and so does a
         * NullPointerException, which is also logged. Either way handleResult then shows an error.
         */
        protected String sendDeleteRequest(String... strings) {
            try {
                String apiUrl = AppUtils.baseUrl + "course/card/actions/actions.php?";


                HashMap<String, Object> requestParams = new HashMap<>();
                requestParams.put("action", "deleteComment");
                requestParams.put("discussionId", String.valueOf(discussionId));
                requestParams.put("fromApproval", "1");
                requestParams.put("cid", String.valueOf(courseId));
                requestParams.put("comment_id", String.valueOf(commentId));

                String postString = ApiService.INSTANCE.doPostRequest(apiUrl, 1, requestParams, null, true);

                if (postString != null && !postString.equalsIgnoreCase("")) {
                    return postString;
                } else
                    return null;
            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }

        /**
         * A cancelled task shows the same error as a failed request.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppUtils.showError(getActivity());
        }

        /**
         * Only a JSON reply with status 200 changes the list. The comment is found by id, so
         * changes to the list during the request do not matter. Any other status leaves the list
         * as it is without a message, and unparseable text is logged and shown as an error.
         */
        protected void handleResult(String res) {
            super.onPostExecute(res);
            if (res == null) {
                AppUtils.showError(getActivity());
                return;
            }
            try {
                JSONObject jo = new JSONObject(res);
                if (jo.has("status")) {
                    switch (jo.optInt("status", 0)) {
                        case 200:
                            for (int c = 0; c < comments.size(); c++) {
                                if (((Comment) comments.get(c)).getCommentId() == commentId) {
                                    comments.remove(c);
                                    adapter.notifyDataSetChanged();
                                    if (comments.isEmpty())
                                        showEmpty();
                                    break;
                                }
                            }
                            break;
                    }
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
                AppUtils.showError(getActivity());
            }
        }

    }

    /**
     * Same flow as DeleteCommentTask, except the action is approveComment and fromApproval is not
     * sent.
     */
    protected class ApproveCommentTask extends AsyncTask<String, String, String> {

        private int discussionId;
        private int courseId;
        private int commentId;

        ApproveCommentTask(int discussionId, int courseId, int commentId) {
            this.discussionId = discussionId;
            this.courseId = courseId;
            this.commentId = commentId;
        }

        @Override
        protected String doInBackground(String... strings) {
            return sendApproveRequest(strings);
        }

        @Override
        protected void onPostExecute(String res) {
            handleResult(res);
        }

        protected String sendApproveRequest(String... strings) {
            try {
                String apiUrl = AppUtils.baseUrl + "course/card/actions/actions.php?";


                HashMap<String, Object> requestParams = new HashMap<>();
                requestParams.put("action", "approveComment");
                requestParams.put("discussionId", String.valueOf(discussionId));
                requestParams.put("cid", String.valueOf(courseId));
                requestParams.put("comment_id", String.valueOf(commentId));

                String postString = ApiService.INSTANCE.doPostRequest(apiUrl, 1, requestParams, null, true);

                if (postString != null && !postString.equalsIgnoreCase("")) {
                    return postString;
                } else
                    return null;
            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppUtils.showError(getActivity());
        }

        protected void handleResult(String res) {
            super.onPostExecute(res);
            if (res == null) {
                AppUtils.showError(getActivity());
                return;
            }
            try {
                JSONObject jo = new JSONObject(res);
                if (jo.has("status")) {
                    switch (jo.optInt("status", 0)) {
                        // On success the approved comment leaves this list, and the empty message
                        // appears when it was the last one.
                        case 200:
                            for (int c = 0; c < comments.size(); c++) {
                                if (((Comment) comments.get(c)).getCommentId() == commentId) {
                                    comments.remove(c);
                                    adapter.notifyDataSetChanged();
                                    if (comments.isEmpty())
                                        showEmpty();
                                    break;
                                }
                            }
                            break;
                    }
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
                AppUtils.showError(getActivity());
            }
        }

    }

    /**
     * A null comment only resets the input and button. Otherwise the new comment goes to the top
     * and the view scrolls there. If the list was empty, the topic info becomes "Just added". The
     * list is shown again when the empty or loading state hid it.
     */
    protected void prependComment(Comment comment) {
        if (comment == null) {
            commentInput.setText("");
            postButton.setEnabled(true);
            return;
        }
        if (comments.isEmpty()) //If the list of comments is empty, the topic info
            //changes to "Just added"
            topicInfoView.setText(AppUtils.getLocalizedString("Just added"));

        comments.add(0, comment); //Add new comments at the beginning
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        commentInput.setText("");
        postButton.setEnabled(true);
        if (recyclerView.getVisibility() == View.GONE)
            showComments();
    }

    /**
     * Callback contract for the host activity, used by both this fragment and
     * CommentRepliesFragment. This fragment calls most of the methods and receives results back
     * through its public and protected methods.
     */
    public interface TopicListener {
        void onTopicFragmentAttached(TopicCommentsFragment fragment);

        void onRepliesRequested(int commentId);

        void onReplyFragmentAttached(CommentRepliesFragment fragment, int commentId);

        /**
         * CommentRepliesFragment calls this when it needs more replies. The count it passes
         * includes the parent comment.
         */
        void onRepliesCountChanged(int commentId, int count);

        /**
         * Called from onLoadMore with the count of comments already loaded and the pending switch
         * state.
         */
        void onLoadMoreWithPending(int offset, boolean pending);

        void onPendingToggled(boolean isChecked);

        void onVote(int commentId);

        void onPostComment(String comment);

        void onUpdateComment(Comment comment);

        void onEditComment(Comment comment);

        /**
         * Called by CommentRepliesFragment with the parent comment id and the non-empty reply
         * text. The host answers through appendReply.
         */
        void onReplyComment(int commentId, String comment);

        void onCommentSelected(int commentId);
    }
}
