/*
 * Shows one comment with its replies below it and lets the user post a new reply. newInstance puts
 * the comment's fields in the arguments bundle, onCreate reads them back, and onCreateView turns
 * them into a Comment that sits at index 0 of the reply list. onAttach requires a
 * TopicCommentsFragment.TopicListener host and registers this fragment with it under the comment
 * id. The host then fills and edits the list through replaceReplies, appendReplies, appendReply,
 * removeReply and updateVote. Taps in the list, posts and load-more requests go back to the host
 * through that listener.
 */
package core.schoox.discussion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.discussion.Comment;

import core.schoox.utils.AppUtils;
import core.schoox.utils.LoadMoreListView;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CommentRepliesFragment extends Fragment implements RepliesAdapter.ReplyActionListener, LoadMoreListView.OnLoadMoreListener {
    private TopicCommentsFragment.TopicListener listener;
    private RecyclerView recyclerView;
    private RepliesAdapter adapter;
    /**
     * Raw list of Comment objects shared with the adapter, so every change here must be followed
     * by a notify call. Index 0 holds the parent comment.
     */
    private ArrayList replies;
    private EditText replyInput;
    private int commentId;
    private String commentImage;
    private String commentName;
    private String commentText;
    private String commentTime;
    private int commentVotes;
    private long commentUserId;
    private int commentUserVote;
    private boolean commentIsMe;
    private Button postButton;
    private LinearLayout postBox;
    private boolean hasVotes, readOnly;
    private ProgressBar progressBar;
    /**
     * Empty input is ignored. The button is disabled only when a listener received the reply, and
     * appendReply enables it again once the host answers.
     */
    private View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (replyInput.getText().toString().length() > 0) {
                if (listener != null) {
                    listener.onReplyComment(commentId, replyInput.getText().toString());
                    ((Button) v).setEnabled(false);
                }
            }
        }
    };

    private void hideLoading() {
        adapter.disableLoadMore();
    }

    /**
     * Each value is stored under its own key and read back in onCreate, so the arguments outlive
     * recreation of the fragment.
     */
    public static CommentRepliesFragment newInstance(int commentId, int commentVotes, String commentImage, String commentName, String commentText, String commentTime, long commentUserId, int commentUserVote, boolean commentIsMe, boolean hasVotes, boolean readOnly) {
        CommentRepliesFragment fragment = new CommentRepliesFragment();
        Bundle args = new Bundle();
        args.putInt("commentId", commentId);
        args.putString("commentImage", commentImage);
        args.putString("commentName", commentName);
        args.putString("commentText", commentText);
        args.putLong("commentUserId", commentUserId);
        args.putString("commentTime", commentTime);
        args.putInt("commentVotes", commentVotes);
        args.putInt("commentUserVote", commentUserVote);
        args.putBoolean("commentIsMe", commentIsMe);
        args.putBoolean("hasVotes", hasVotes);
        args.putBoolean("readOnly", readOnly);
        fragment.setArguments(args);
        return fragment;
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Removes only the first reply with a matching id. The adapter is refreshed even when nothing
     * matched.
     */
    protected void removeReply(int replyId) {
        for (int c = 0; c < replies.size(); c++) {
            if (((Comment) replies.get(c)).getCommentId() == replyId) {
                replies.remove(c);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A null comment only resets the input box and the post button, so a failed post can be
     * retried. Otherwise the reply is added at the end of the list and the list scrolls to its
     * last index.
     */
    protected void appendReply(Comment comment) {
        if (comment == null) {
            replyInput.setText("");
            postButton.setEnabled(true);
            return;
        }
        replies.add(comment);
        adapter.notifyDataSetChanged();
        replyInput.setText("");
        postButton.setEnabled(true);
        recyclerView.smoothScrollToPosition(replies.size() - 1);
    }

    /**
     * setLoaded is called first to end the adapter's pending load. An empty page turns load-more
     * off, so no further pages are requested.
     */
    protected void appendReplies(ArrayList<Comment> replies) {
        adapter.setLoaded();
        if (replies.size() == 0)
            hideLoading();
        this.replies.addAll(replies);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the parent comment and inserts each incoming reply at index 0, which reverses their
     * order, then puts the parent back in front. For example, parent P with incoming [A, B, C]
     * becomes [C, B, A] after the loop and [P, C, B, A] at the end. Load-more is then disabled
     * because the whole reply set has arrived.
     */
    protected void replaceReplies(ArrayList<Comment> replies) {
        Comment parentComment = (Comment) this.replies.get(0);
        this.replies.clear();
        for (Comment comment : replies)
            this.replies.add(0, comment);
        this.replies.add(0, parentComment);
        showList();
        adapter.notifyDataSetChanged();
        adapter.disableLoadMore();
        recyclerView.smoothScrollToPosition(this.replies.size() - 1);
    }

    /**
     * The adapter's value goes to onRepliesRequested unchanged. Downvotes go to onVote the same
     * way.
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

    @Override
    public void onReply(int position) {


    }

    /**
     * Sets the new total on every reply whose id matches. Any value other than "up" records -1,
     * and providedVote must not be null because equals is called on it.
     */
    public void updateVote(int commentId, int votes, String providedVote) {
        for (Comment c : (ArrayList<Comment>) replies) {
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

    @Override
    public void onApprove(int position) {

    }

    @Override
    public void onDelete(int position) {


    }

    @Override
    public void onPromote(int position) {
        listener.onCommentSelected(position);
    }

    /**
     * Throws if the host activity cannot take callbacks. Otherwise the host learns at once which
     * comment this fragment shows, before any view exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TopicCommentsFragment.TopicListener) {
            listener = (TopicCommentsFragment.TopicListener) context;
            listener.onReplyFragmentAttached(this, getArguments().getInt("commentId"));
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentListener");
        }
    }

    /**
     * Without arguments the fields keep their Java defaults (0, null and false).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            commentId = getArguments().getInt("commentId");
            commentImage = getArguments().getString("commentImage");
            commentName = getArguments().getString("commentName");
            commentText = getArguments().getString("commentText");
            commentTime = getArguments().getString("commentTime");
            commentVotes = getArguments().getInt("commentVotes");
            commentUserId = getArguments().getLong("commentUserId");
            commentUserVote = getArguments().getInt("commentUserVote");
            commentIsMe = getArguments().getBoolean("commentIsMe");
            hasVotes = getArguments().getBoolean("hasVotes");
            readOnly = getArguments().getBoolean("readOnly");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragment_comment_replies, null);
        recyclerView = v.findViewById(ViewIds.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout draws index 0 at the bottom, so the list's order, not its display, sets
        // where the parent comment appears.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        replies = new ArrayList();
        // The parent comment is rebuilt from the argument fields, so it shows the state from when
        // the fragment was created.
        Comment theComment = new Comment();
        theComment.setVotes(commentVotes);
        theComment.setUserVote(commentUserVote);
        theComment.setComment(commentText);
        theComment.setPictureUrl(commentImage);
        theComment.setFullName(commentName);
        theComment.setUserId(commentUserId);
        theComment.setCommentId(commentId);
        theComment.setDateAdded(commentTime);
        theComment.setMe(commentIsMe);
        replies.add(theComment);
        // The adapter shares the replies list directly and also receives this fragment as its
        // action and load-more listener.
        adapter = new RepliesAdapter(recyclerView, replies, this, true, this, hasVotes, readOnly, false);
        recyclerView.setAdapter(adapter);
        progressBar = v.findViewById(ViewIds.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        replyInput = v.findViewById(ViewIds.reply_input);
        replyInput.setTypeface(AppUtils.defaultTypeface);
        replyInput.setHint(AppUtils.getLocalizedString("Write your reply"));
        replyInput.requestFocus();
        postBox = v.findViewById(ViewIds.post_layout);
        // Read-only mode hides the whole post area, so no reply can be written.
        postBox.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        postButton = v.findViewById(ViewIds.post_button);
        postButton.setTypeface(AppUtils.defaultTypeface);
        postButton.setText(AppUtils.getLocalizedString("Post"));
        postButton.setOnClickListener(postClickListener);
        // The list stays hidden behind the progress bar until replaceReplies calls showList.
        showProgress();
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The offset sent is the full list size, parent included. With the parent plus 10 replies the
     * host receives 11.
     */
    @Override
    public void onLoadMore() {
        if (listener == null)
            return;
        listener.onRepliesCountChanged(commentId, replies.size());
    }

}
