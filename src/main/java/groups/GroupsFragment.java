/*
 * Shows a horizontal, spaced list of groups under a titled header, built from a serializable
 * GroupsState holding an academy id, a timestamp and a GroupSection. The state comes from the
 * arguments set by newInstance or from a saved bundle, both under the "state" key. onCreate reads
 * it before onCreateView builds the views. The fragment acts as the adapter's listener, and a
 * group tap opens Activity_GroupCard. A show-more tap tells a CanRateListener whether the section
 * type equals 32. If no listener was passed, it looks one up in the parent fragment or activity.
 */
package groups;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.groups.Activity_GroupCard;
import core.schoox.utils.AppUtils;

import java.io.Serializable;

public class GroupsFragment extends Fragment implements GroupsAdapter.GroupListener {
    private GroupsState state;
    private RecyclerView recyclerView;
    private TextView titleView;
    private ImageView iconView;
    private GroupsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CanRateListener listener;
    private GroupsFragment self;

    /**
     * Adds the offset only on the right of each item, which suits the horizontal layout and
     * separates items by that gap.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int offset;

        private SpacingDecoration(int offset) {
            this.offset = offset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.right = offset;
        }
    }

    public interface CanRateListener {
        void onCanRateChanged(boolean canRate);
    }

    /**
     * Holds everything the fragment needs to redraw. It is kept Serializable so it can go into the
     * arguments and into the saved instance bundle.
     */
    public static class GroupsState implements Serializable {
        final int acadId;
        final long lastUpdated;
        final GroupSection section;

        public GroupsState(int acadId, long lastUpdated, GroupSection section) {
            this.acadId = acadId;
            this.lastUpdated = lastUpdated;
            this.section = section;
        }
    }

    /**
     * Needs state and self set first: state comes from onCreate and self from onCreateView. Any
     * failure is logged and leaves the views partly set up.
     */
    private void setupViews(View v) {
        try {
            Context context = getContext();
            recyclerView = v.findViewById(ViewIds.recyclerView);
            adapter = new GroupsAdapter(context, state.section.getGroups(), state.section, self);
            recyclerView.setAdapter(adapter);
            // Orientation 0 is horizontal, and false keeps the normal item order.
            layoutManager = new LinearLayoutManager(getActivity(), 0, false);
            // Converts 6 dp to pixels for the current screen density.
            recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(context, 6)));
            recyclerView.setLayoutManager(layoutManager);

            titleView = v.findViewById(ViewIds.headerTitle);
            titleView.setText(state.section.getTitle());
            titleView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);

            iconView = v.findViewById(ViewIds.headerIcon);
            iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.groupsIcon));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public GroupsFragment() {

    }

    public static GroupsFragment newInstance(GroupsState state, CanRateListener listener) {
        GroupsFragment fragment = new GroupsFragment();
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        fragment.setArguments(args);
        // Not kept in the arguments, so a fragment recreated by the system has a null listener
        // until onShowMoreClick looks one up from the host.
        fragment.listener = listener;
        return fragment;
    }

    private void restoreState(Bundle state) {
        // Expects a bundle holding a GroupsState under "state". The cast throws if another type
        // was stored there.
        this.state = (GroupsState) state.getSerializable("state");
    }

    @Override
    public void onGroupClick(Group group) {
        Intent intent = new Intent(getActivity(), Activity_GroupCard.class);
        // The card screen receives a separate core Group built from the id and the owner's name,
        // along with the academy id from state.
        intent.putExtra("group", new core.schoox.groups.Group(group.getId(), group.getOwner().getName()));
        intent.putExtra("acadId", state.acadId);
        startActivity(intent);
    }

    @Override
    public void onShowMoreClick(GroupSection section) {
        // This is true only when the section type is 32, and the value is passed on unchanged.
        boolean yes = section.getType() == 32;
        if (listener == null) {
            // The parent fragment takes precedence over the activity. The listener found is kept
            // in the field for later clicks.
            if (getParentFragment() instanceof CanRateListener) {
                listener = (CanRateListener) getParentFragment();
            } else if (getActivity() instanceof CanRateListener) {
                listener = (CanRateListener) getActivity();
            }
        }
        if (listener != null) {
            listener.onCanRateChanged(yes);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle wins over the arguments, so the state written in onSaveInstanceState is
        // what returns after recreation.
        Bundle state = savedInstanceState != null? savedInstanceState : getArguments();
        restoreState(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.groupsSection, null);
        // Set before setupViews because the adapter takes self as its GroupListener.
        self = this;
        setupViews(v);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key that onCreate reads from either bundle.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }



}
