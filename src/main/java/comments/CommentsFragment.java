/*
 * Shows the comments of a review and lets the user add new ones or delete deletable ones. The
 * review data and profile id arrive through newInstance arguments and survive recreation through
 * the saved state. The review data also supplies the comments shown on first display. Posting runs
 * a comment task; on success its listener appends the returned comment and clears the input.
 * Deleting runs a delete task; on success its listener removes the comment whose id matches the
 * reported record. Both paths end in showComments, which switches between the list and the empty
 * view.
 */
package comments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

import performance.review.DeleteReviewCommentTask;
import performance.review.PositionedResultListener;
import performance.review.ReviewCommentListener;
import performance.review.ReviewCommentTask;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import review.ReviewData;

public class CommentsFragment extends BaseFragment implements CommentsAdapter.CommentDeleteListener {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout emptyState;
    private LinearLayout formContainer;

    /**
     * Source of the comments, of the ids sent with each post and delete, and of the flag that
     * decides whether the form is shown.
     */
    private ReviewData employeeReview;
    private int reviewProfileId;

    private int userId;
    private CommentsAdapter adapter;
    private EditText messageInput;


    /**
     * Failure and cancel do nothing, so after a failed post the typed message stays in the input.
     */
    private ReviewCommentListener listener = new ReviewCommentListener() {
        @Override
        public void onFailure(AsyncTask task, Object param) {

        }

        @Override
        public void onCancel(AsyncTask task) {

        }

        @Override
        public void onSuccess(AsyncTask task, Object result) {
            onCommentPosted(task, (Comment) result);
        }

        // Order: the comment is added and the list scrolls to its last row. The views are then
        // refreshed from the adapter's own list, the activity's loading indicator is hidden and
        // the input is cleared.
        public void onCommentPosted(AsyncTask task, Comment result) {
            adapter.addComment(result);
            // Example: with four comments the new one lands at index 4, and getItemCount() - 1
            // also gives 4.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            showComments(adapter.getComments());
            ((SchooxActivity) getActivity()).hideLoading();
            messageInput.setText("");
        }
    };

    private void bindViews(View view) {
        progressBar = view.findViewById(ViewIds.progressBar);
        emptyState = view.findViewById(ViewIds.emptyView);
        TextView emptyText = view.findViewById(ViewIds.emptyText);
        emptyText.setText(AppUtils.translate("No messages to show"));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = view.findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        formContainer = view.findViewById(ViewIds.commentForm);
        // The form is shown only when the review allows commenting; showLoading repeats this check
        // each time it runs.
        formContainer.setVisibility(employeeReview.getCanComment() ? View.VISIBLE : View.GONE);

        messageInput = view.findViewById(ViewIds.commentInput);
        messageInput.setHint(AppUtils.translate("Write your message here"));

        Button button = view.findViewById(ViewIds.commentButton);
        button.setText(AppUtils.translate("Comment"));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                postComment();
            }
        });
    }

    public static CommentsFragment newInstance(ReviewData employeeReview, int reviewProfileId) {
        CommentsFragment frag = new CommentsFragment();
        Bundle b = new Bundle();
        b.putSerializable("employeeReview", employeeReview);
        // The id is stored as a boxed Integer, which getInt can still read because Bundle casts
        // the stored object back to Integer.
        b.putSerializable("reviewProfileId", reviewProfileId);

        frag.setArguments(b);
        return frag;
    }

    /**
     * Sends the current input text as it is; nothing here rejects an empty message.
     */
    private void postComment() {
        new ReviewCommentTask(listener, userId, 1, reviewProfileId,
                employeeReview.getReviewId(), employeeReview.getJobId(), messageInput.getText().toString(),
                employeeReview.getEmployeeId())
                .execute(new String[]{});
    }

    /**
     * Listener handed to DeleteReviewCommentTask; on success, record is matched against comment
     * ids to find the row to drop.
     */
    private PositionedResultListener commentCreateListener = new PositionedResultListener() {
        @Override
        public void onFailure(AsyncTask task, Object param) {

        }

        @Override
        public void onCancel(AsyncTask task) {

        }

        @Override
        public void onSuccess(AsyncTask task, Object result, int record) {
            removeCommentById(record);
            // The snackbar is shown only while an activity is attached, since the task can finish
            // after the fragment is detached.
            if (getActivity() != null) {
                Snackbar.make(getActivity().findViewById(ViewIds.snackbarContainer),
                        AppUtils.translate("Comment deleted"), Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Matches by id, so the right row is found even if positions changed while the task ran.
     * Afterwards the views are refreshed.
     */
    private void removeCommentById(int record) {
        for (int c = 0; c < adapter.getItemCount(); c++) {
            if (adapter.getComment(c).getId() == record) {
                adapter.removeComment(c);
            }
        }
        showComments(adapter.getComments());
    }

    private void showLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        // Hidden while loading and whenever the review forbids comments, so ending the loading
        // state never reveals a form the user cannot use.
        formContainer.setVisibility(isLoading || !employeeReview.getCanComment() ? View.GONE : View.VISIBLE);
        emptyState.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    private void showComments(ArrayList comments) {
        // showLoading(false) makes the empty view visible; the checks below then choose between
        // the list and the empty view.
        showLoading(false);

        // A null or empty list shows only the empty view and leaves the adapter's data untouched.
        if (comments == null || comments.isEmpty()) {
            emptyState.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }

        emptyState.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setComments(comments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.commentsFragment, null);

        // Taken from the current session and sent with each post and delete.
        userId = Application_Schoox.getInstance().getSession().getUserId();

        // On first creation the values come from the newInstance arguments. After recreation the
        // same two values come from onSaveInstanceState.
        if (savedInstanceState == null) {
            employeeReview = (ReviewData) getArguments().getSerializable("employeeReview");
            reviewProfileId = getArguments().getInt("reviewProfileId");
        } else {
            employeeReview = (ReviewData) savedInstanceState.getSerializable("employeeReview");
            reviewProfileId = savedInstanceState.getInt("reviewProfileId");
        }

        adapter = new CommentsAdapter();
        adapter.setListener(this);

        bindViews(view);
        // The loading state is replaced at once by showComments, since the comments are already in
        // memory.
        showLoading(true);

        // The comments come with the review data, so no request is made to display them.
        showComments(employeeReview.getComments());
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("employeeReview", employeeReview);
        outState.putInt("reviewProfileId", reviewProfileId);
    }

    /**
     * Starts the delete; the row stays until the task reports success through
     * commentCreateListener.
     */
    @Override
    public void onDeleteComment(Comment comment) {
        new DeleteReviewCommentTask(commentCreateListener, userId, 1, comment.getId(),
                reviewProfileId, employeeReview.getReviewId(), employeeReview.getJobId(), employeeReview.getEmployeeId())
                .execute(new String[]{});
    }
}
