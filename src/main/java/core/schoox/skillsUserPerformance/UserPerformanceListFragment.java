/*
 * Shows a team member's performance as a list of jobs when ranking is 0, or of skills for any
 * other ranking. The ranking is passed to newInstance and kept in the fragment arguments.
 * onCreateView reads it before calling initViews, because the empty-state icon and text depend on
 * it. The hosting activity must implement ActionListener, and row taps from the adapter are
 * forwarded to it. showPerformance needs the view to exist already, since it switches between the
 * empty layout and the recycler.
 */
package core.schoox.skillsUserPerformance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.List;

import reports.ListItemBase;
import reports.PerformanceSummary;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class UserPerformanceListFragment extends Fragment implements PerformanceAdapter.PerformanceClickListener {
    /**
     * Callback the host activity implements; it receives the list item tapped in the adapter.
     */
    interface ActionListener {
        void onMemberSelected(ListItemBase member);
    }

    private ActionListener listener;
    private PerformanceAdapter adapter;
    /**
     * 0 means jobs; any other value means skills, both for the empty-state message and for the
     * list picked in showPerformance.
     */
    private int ranking;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;

    /**
     * Relies on ranking having been read from the arguments first, since the empty icon and text
     * are chosen from it.
     */
    private void initViews(View v) {
        Context context = getContext();

        emptyLayout = v.findViewById(ViewIds.emptyLayout);
        emptyIcon = v.findViewById(ViewIds.emptyIcon);
        emptyIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), (ranking == 0 ? DrawableRes.emptyNoJob : DrawableRes.emptyNoSkills)));
        emptyText = v.findViewById(ViewIds.emptyText);
        if (ranking == 0) {
            emptyText.setText(AppUtils.localize("Team Member has no job"));
        } else {
            emptyText.setText(AppUtils.localize("Team Member has no assigned skills"));
        }

        recyclerView = v.findViewById(ViewIds.performanceRecycler);
        // The fragment passes itself as the click listener, so row taps arrive in
        // onPerformanceClick.
        adapter = new PerformanceAdapter(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llManager);
        // The divider follows the list's vertical orientation and uses a tinted divider drawable
        // in place of the default one.
        DividerItemDecoration decoration = new DividerItemDecoration(context, llManager.getOrientation());
        Drawable dM = ContextCompat.getDrawable(context, DrawableRes.divider);
        DrawableCompat.setTint(dM, ContextCompat.getColor(context, ColorRes.dividerTint));
        decoration.setDrawable(dM);
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * The ranking goes into the arguments Bundle rather than a field, so it survives the system
     * re-creating the fragment.
     */
    public static UserPerformanceListFragment newInstance(int ranking) {
        final UserPerformanceListFragment fragment = new UserPerformanceListFragment();

        final Bundle args = new Bundle();
        args.putInt("ranking", ranking);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onPerformanceClick(ListItemBase member) {
        // Depends on listener having been set in onActivityCreated.
        listener.onMemberSelected(member);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fails fast with a RuntimeException when the host activity can't receive member
        // selections.
        if (getActivity() instanceof ActionListener) {
            listener = (ActionListener) getActivity();
        } else {
            throw new RuntimeException("Activity " + getActivity().getClass().getName() + " doesn't implemented Fragment_UserPerformanceList.ActionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragmentUserPerformanceList, container, false);

        Bundle args = getArguments();
        // A missing key gives 0, so the fragment falls back to job mode.
        ranking = args.getInt("ranking", 0);

        initViews(v);

        return v;
    }

    public void showPerformance(PerformanceSummary summary) {
        // Example: with ranking 0 and summary.jobs empty, the empty layout is shown even if
        // summary.skills has items.
        List<ListItemBase> result = (ranking == 0 ? summary.jobs : summary.skills);

        if (result.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the recycler's space in the layout. The adapter is
            // not updated on this path, so it keeps its previous items while hidden.
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
            adapter.setItems(result);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
