/*
 * Shows the items of a FeedPage as a horizontally paged row with a title, an icon and an optional
 * show-more button, and opens the comments screen for a tapped item. A tap arrives through
 * WallStreamAdapter's OnTagClickListener: onTagClick sets awaitingPost and asks FeedViewModel to
 * load the post. The observer registered in onViewCreated acts only while that flag is set, clears
 * it, then shows an error for null or starts Activity_Comments with the post. The PostArgs state
 * and the flag are saved with the instance state, so a load started before recreation is still
 * handled afterwards.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.wall.WallPost;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.wall.Activity_Comments;

import java.io.Serializable;

import app.decorations.DividerDecoration;

public class WallPostFragment extends Fragment implements WallStreamAdapter.OnTagClickListener {
    private OnActionListener actionListener;
    private RecyclerView recyclerView;
    private WallStreamAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set to this in onCreateView just before initViews, which hands it to the adapter as the item
     * click listener.
     */
    private WallPostFragment fragment;
    private FeedViewModel viewModel;

    private TextView titleView;
    private TextView actionText;
    private FrameLayout actionButton;
    private ImageView iconView;
    /**
     * Comes from the arguments on first creation and from the saved bundle after recreation, both
     * under the key "state".
     */
    private PostArgs state;
    /**
     * Gate for the post observer: a LiveData hands its last value to a newly attached observer,
     * and this flag keeps such a replay from reopening the comments screen without a new tap.
     */
    private boolean awaitingPost;

    /**
     * actionListener is held only as a field, so after the fragment is recreated by the system it
     * is taken from the parent fragment in onCreate.
     */
    public static WallPostFragment newInstance(PostArgs state, OnActionListener listener) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        WallPostFragment fragment = new WallPostFragment();
        fragment.setArguments(args);
        fragment.actionListener = listener;
        return fragment;
    }

    /**
     * Needs state and fragment to be set already. Any exception while wiring views is logged, and
     * the remaining setup after the failing step is skipped.
     */
    private void initViews(View root) {
        try {
            final Context context = getContext();
            recyclerView = root.findViewById(ViewIds.Vz);
            adapter = new WallStreamAdapter(context, state.source.getItems(), fragment);

            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            // PagerSnapHelper makes a fling settle on a single item, giving page-like scrolling
            // through the horizontal row.
            new PagerSnapHelper()
                    .attachToRecyclerView(recyclerView);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.addItemDecoration(new WallPostFragment.SpacingDecoration(AppUtils.dpToPx(context, 0)));
            recyclerView.addItemDecoration(new DividerDecoration(getContext()));


            titleView = root.findViewById(ViewIds.zT);
            titleView.setText(state.source.getTitle());
            titleView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);

            iconView = root.findViewById(ViewIds.No);
            iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.y5));

            actionText = root.findViewById(ViewIds.K00);
            actionText.setTypeface(AppUtils.appTypeface);

            actionButton = root.findViewById(ViewIds.h40);
            // The button is shown only when the page reports more items and a current user exists
            // whose canSeeMore is true. In every other case it is GONE.
            if (state.source.isHasMore() && Application_Schoox.getInstance().getCurrentUser() != null &&
                    Application_Schoox.getInstance().getCurrentUser().canSeeMore()) {

                actionButton.setVisibility(View.VISIBLE);
                actionText.setText(state.source.getShowMoreTitle());

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onAction();
                        }
                    }
                });
            } else {
                actionButton.setVisibility(View.GONE);
            }

            // When getAppTheme returns 6, the e0 color and e8 background are used; any other value
            // uses e and W.
            if ((AppUtils.getAppTheme(Application_Schoox.getInstance()) == 6)) {
                actionText.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.e0));
                actionButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.e8));
            } else {
                actionText.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.e));
                actionButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.W));
            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Works for both the arguments bundle and a saved-state bundle, because newInstance and
     * onSaveInstanceState store PostArgs under the same key.
     */
    private void restoreState(Bundle savedInstanceState) {
        state = (PostArgs) savedInstanceState.getSerializable("state");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(FeedViewModel.class);
        // A null savedInstanceState means first creation, so the arguments from newInstance are
        // used.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        if (savedInstanceState != null) {
            awaitingPost = savedInstanceState.getBoolean("awaitingPost");
        }
        // After recreation the field set in newInstance is gone. It is refilled only when the
        // parent fragment implements OnActionListener; otherwise the show-more click does nothing.
        if (actionListener == null && getParentFragment() instanceof OnActionListener) {
            actionListener = (OnActionListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.H5, null);
        // Must come before initViews, which passes this reference to the adapter as its listener.
        fragment = this;
        initViews(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", state);
        outState.putBoolean("awaitingPost", awaitingPost);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so the observer is removed when the view is destroyed and
        // added again for each new view.
        viewModel.getPost().observe(getViewLifecycleOwner(), new Observer<WallPost>() {
            @Override
            public void onChanged(WallPost wallPost) {
                // Values that arrive without a pending tap, such as a replay to a new view, are
                // ignored.
                if (!awaitingPost) {
                    return;
                }
                // Cleared before acting, so a later delivery of the same value cannot open the
                // comments screen a second time.
                awaitingPost = false;
                if (wallPost == null) {
                    AppUtils.showErrorMessage(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), Activity_Comments.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("stream", wallPost);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onTagClick(FeedItem tag) {
        // The flag must be set before load so the value it produces passes the observer's gate.
        // The long userId from state is sent as its decimal string, for example 42 becomes "42".
        awaitingPost = true;
        viewModel.load(tag.getPostId(), String.valueOf(state.userId));
    }

    public interface OnActionListener {
        void onAction();
    }

    /**
     * Adds the spacing to both sides of the item at adapter position 0 and to the right side of
     * every other item.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // the first item is padded on both sides, the rest only on the right
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacing;
                outRect.right = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }

    /**
     * Stored in a Bundle with putSerializable, so FeedPage must also be serializable for saving
     * the instance state to succeed.
     */
    public static class PostArgs implements Serializable {
        final long streamId;
        final long userId;
        final FeedPage source;

        public PostArgs(long streamId, long userId, FeedPage source) {
            this.streamId = streamId;
            this.userId = userId;
            this.source = source;
        }
    }
}
