/*
 * Shows a scrolling list of comments with an input box for posting a new one, driven by a
 * ContentViewModel scoped to the activity. Three LiveData streams feed it: pageData fills the list
 * or prepends to it, academyData appends a posted comment, and progressData removes the comment
 * whose id was stored when the delete dialog was confirmed. The comments list is a field of the
 * fragment, not of its view, so shownPage and shownPost stop a value that is delivered again to a
 * rebuilt view from being added twice. Once a pull has set loadOffset, later pages are prepended
 * rather than appended.
 */
package core.schoox.content_library.content_card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxMentionableEditText;
import core.schoox.utils.SpacingItemDecoration;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CommentsFragment extends BaseFragment implements DeletableItemAdapter.DeleteClickListener,
        AlertDialogFragment.DialogClickListener {

    private RelativeLayout emptyView;
    private ImageView emptyIcon;
    private TextView emptyText;
    private View listContainer;
    private RelativeLayout inputContainer;
    private SchooxMentionableEditText commentInput;
    private Button postButton;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private DeletableItemAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Zero means the first page is showing. A pull sets it to the item count, and nothing here
     * resets it, so every later page is treated as older comments.
     */
    private int loadOffset = 0;
    private boolean hasMore;
    /**
     * Position to restore after older comments are prepended, offset by the number of items
     * inserted.
     */
    private int firstVisibleItem;
    private ContentViewModel viewModel;
    /**
     * Raw list holding the comment items shown; handleCommentDeleted casts each element to
     * AcademyComment.
     */
    private ArrayList comments = new ArrayList();
    /**
     * Zero means no delete is pending. onDialogClick sets it, and handleCommentDeleted clears it
     * once the matching item is removed.
     */
    private int pendingDeleteId = 0;
    /** The last page response and post result already applied to the kept list. */
    private PagedListResponse shownPage;
    private AcademyComment shownPost;

    private View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((SchooxActivity) getActivity()).hideKeyboard();

            // Whitespace-only text passes this length check, but the text watcher keeps the button
            // disabled for such input.
            if (commentInput.getText().length() > 0) {
                try {
                    // Fails early if the comment text cannot be encoded
                    URLEncoder.encode(AppUtils.getMentionableText(commentInput), "UTF-8");
                    viewModel.addComment(AppUtils.getMentionableText(commentInput));
                    // Stays disabled until handlePostResult sees the result. A failure re-enables
                    // it, while success clears the input, and the watcher then disables the button
                    // again.
                    postButton.setEnabled(false);
                } catch (Exception e) {
                    AppUtils.logException(e);
                    AppUtils.showGenericError(getActivity());
                }
            }
        }
    };

    private void setupRecyclerView() {
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), app.resources2.ColorRes.e));
        adapter = new DeletableItemAdapter(this);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        Drawable drawable = ContextCompat.getDrawable(getContext(), app.resources2.DrawableRes.F1);
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // Index 1 places the spacing decoration after the divider added above, which sits at index
        // 0.
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(16), 0), 1);
        adapter.setItems(comments);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(View view) {
        swipeRefresh = view.findViewById(app.resources2.ViewIds.uI);
        recyclerView = view.findViewById(app.resources2.ViewIds.i9);
        progressBar = view.findViewById(app.resources2.ViewIds.vs);
        setupRecyclerView();
        emptyView = view.findViewById(app.resources2.ViewIds.d9);
        emptyIcon = view.findViewById(app.resources2.ViewIds.c9);
        emptyIcon.setBackground(ContextCompat.getDrawable(getContext(), app.resources2.DrawableRes.q0));
        emptyText = view.findViewById(app.resources2.ViewIds.e9);
        emptyText.setText(AppUtils.translate("No Comments to show"));
        listContainer = view.findViewById(app.resources2.ViewIds.H0);
        inputContainer = view.findViewById(app.resources2.ViewIds.G0);
        commentInput = view.findViewById(app.resources2.ViewIds.F0);
        commentInput.setHint(AppUtils.translate("Add a comment"));
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // trimToNull is used so that input made only of spaces cannot be posted.
                if (AppUtils.trimToNull(s.toString()) != null) {
                    postButton.setEnabled(true);
                } else {
                    postButton.setEnabled(false);
                }
            }
        });
        postButton = view.findViewById(app.resources2.ViewIds.I0);
        postButton.setText(AppUtils.translate("Post"));
        postButton.setEnabled(false);
        postButton.setOnClickListener(postClickListener);
        // Pulling down loads the older comments above the current ones
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter's delete-enabled flag doubles as an in-flight marker here: it is set
                // when an older page is requested and cleared when that page or an error arrives,
                // so a second pull while one is pending just stops the spinner.
                if (hasMore && !adapter.isDeleteEnabled()) {
                    // For example, with the last visible item at position 10, this stores 9, and
                    // handleCommentsLoaded later scrolls to 9 plus the number of prepended items.
                    firstVisibleItem = layoutManager.findLastVisibleItemPosition() - 1;
                    loadOffset = layoutManager.getItemCount();
                    adapter.setDeleteEnabled(true);
                    viewModel.updateCount(layoutManager.getItemCount());
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    public static CommentsFragment newInstance() {
        return new CommentsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoped to the activity, so the same view model instance, and its current LiveData
        // values, outlive this fragment's view and are shared with anything else using the
        // activity as owner.
        viewModel = new ViewModelProvider(requireActivity()).get(ContentViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(resources.LayoutIds.i5, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are tied to the view lifecycle, so each new view gets the latest value of
        // every stream again on attach; the handlers compare against shownPage and shownPost for
        // that reason.
        viewModel.pageData.observe(getViewLifecycleOwner(),
                (PagedListResponse response) -> handleCommentsLoaded(response));
        viewModel.academyData.observe(getViewLifecycleOwner(),
                (AcademyComment result) -> handlePostResult(result));
        viewModel.progressData.observe(getViewLifecycleOwner(),
                (PagedListResponse response) -> handleCommentDeleted(response));
    }

    private void handlePostResult(AcademyComment result) {
        if (result == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        // The delivered value moves from an in-progress state to a final one; only a final value
        // is applied.
        progressBar.setVisibility(result.isInProgress() ? View.VISIBLE : View.GONE);
        if (result.isInProgress()) return;
        // A result handed again to a new view is already in the kept list.
        if (result == shownPost) return;
        shownPost = result;
        // -1000 marks a failed request
        if (result.getStatusCode() == -1000) {
            postButton.setEnabled(true);
            AppUtils.showMessage(getActivity(), result.getErrorMessage());
            return;
        }
        // Clearing the input fires the text watcher, which disables the post button again.
        commentInput.setText("");
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        comments.add(result);
        adapter.setItems(comments);
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(comments.size());
    }

    private void handleCommentsLoaded(PagedListResponse response) {
        if (response == null) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        // Only the first page shows the progress bar; older pages use the swipe-refresh spinner
        // started by the pull.
        if (loadOffset == 0) {
            progressBar.setVisibility(response.isInProgress() ? View.VISIBLE : View.GONE);
        }
        if (response.isInProgress()) return;
        // A response handed again to a new view is already in the kept list.
        if (response == shownPage) {
            // Only the visibility is restored for the new view, from the comments already kept.
            emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(comments.isEmpty() ? View.GONE : View.VISIBLE);
            return;
        }
        shownPage = response;

        // A failed page also clears the in-flight flag and stops the spinner, so the user can pull
        // again.
        if (response.getStatusCode() == -1000) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            AppUtils.showMessage(getActivity(), response.getErrorMessage());
            adapter.setDeleteEnabled(false);
            swipeRefresh.setRefreshing(false);
        } else if ((response.getItems() == null || response.getItems().isEmpty()) &&
                loadOffset == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            if (loadOffset == 0) {
                comments.addAll(response.getItems());
                adapter.setItems(comments);
            } else {
                // Older comments go before the ones already shown
                ArrayList<Object> last = new ArrayList();
                last.addAll(comments);
                comments.clear();
                comments.addAll(response.getItems());
                comments.addAll(last);
                adapter.notifyDataSetChanged();
                // Keeps the same comment in view: with 5 older items inserted and firstVisibleItem
                // 9, the list scrolls to position 14, where the item formerly at 9 now sits.
                recyclerView.scrollToPosition(response.getItems().size() + firstVisibleItem);
                adapter.setDeleteEnabled(false);
                swipeRefresh.setRefreshing(false);
            }
            // hasMore changes only on a successful response, so a failed page leaves the previous
            // value in place for the next pull.
            hasMore = response.isHasMore();
            // Only the first page jumps to the newest comment at the bottom; prepended pages keep
            // the position set above.
            if (loadOffset == 0) recyclerView.smoothScrollToPosition(comments.size());
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void handleCommentDeleted(PagedListResponse response) {
        if (response == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(response.isInProgress() ? View.VISIBLE : View.GONE);
        if (response.isInProgress()) return;
        if (response.getStatusCode() == -1000) {
            AppUtils.showMessage(getActivity(), response.getErrorMessage());
            return;
        }
        // Matches by id against the value stored when the dialog was confirmed; with no match the
        // list is left as is and only the visibility below is updated.
        for (int i = 0; i < comments.size(); ++i) {
            AcademyComment comment = (AcademyComment) comments.get(i);
            if (comment.getId() == pendingDeleteId) {
                comments.remove(i);
                pendingDeleteId = 0;
                adapter.notifyDataSetChanged();
            }
        }
        // Removing the last comment switches back to the empty view.
        if (comments.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(comments);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeleteClicked(int itemId) {
        showDeleteConfirm(itemId);
    }

    /**
     * The request id "delete" and the comment id passed as data are what onDialogClick checks and
     * reads when the dialog closes.
     */
    private void showDeleteConfirm(int commentId) {
        AlertDialogFragment fragment = new AlertDialogFragment.Builder()
                .setTheme(resources.StyleIds.c)
                .setRequestId("delete")
                .setTitle(AppUtils.translate("Delete"))
                .setMessage(AppUtils.translate("Are you sure you want to delete this comment?"))
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel"))
                .setData(commentId)
                .build();
        showDialog(fragment);
    }

    @Override
    public void onDialogClick(String requestId, boolean isOk, Serializable data) {
        // Cancel, or any other request id, does nothing and leaves any earlier pending id
        // untouched.
        if (requestId.equalsIgnoreCase("delete") && isOk) {
            // Unboxes the Integer stored by setData in showDeleteConfirm; handleCommentDeleted
            // compares it with item ids once progressData reports a final result.
            int id = (Integer) data;
            pendingDeleteId = id;
            viewModel.likeComment(id);
        }
    }
}
