/*
 * Displays one tab of the skills-and-jobs screen: jobs when its ranking argument is 1, skills
 * otherwise. The host activity pushes data and filter text in through showFilteredItems. This
 * fragment picks its own list, filters it and either fills its PerformanceAdapter or shows an
 * empty-state icon and message. A tap on a row goes through the adapter to this fragment and then
 * to the host's ActionListener.
 */
package core.schoox.skillsAndJobsPerformance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import skills2.PerformanceItem;
import skills2.SkillsJobsPerformance;

import java.util.ArrayList;
import java.util.List;

public class PerformanceListFragment extends Fragment implements PerformanceAdapter.ItemClickListener {
    private RecyclerView recyclerView;
    private PerformanceAdapter adapter;
    /**
     * 1 selects jobs, and any other value selects skills; it also chooses the empty-state icon and
     * text.
     */
    private int ranking;
    private LinearLayout emptyContainer;
    private ImageView emptyIcon;
    private TextView emptyText;
    private ActionListener listener;

    public PerformanceListFragment()
    {
            super();
    }

    /**
     * Reads ranking, so it must run after ranking has been set from the arguments.
     */
    private void initViews(View view) {
        Context context = getContext();
        emptyContainer = view.findViewById(ViewIds.empty_container);
        emptyIcon = view.findViewById(ViewIds.empty_icon);
        emptyIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),
                (ranking == 1) ? DrawableRes.ic_no_jobs : DrawableRes.ic_no_skills));
        emptyText = view.findViewById(ViewIds.empty_text);
        if (ranking == 1) {
            emptyText.setText(AppUtils.translate("No jobs available"));
        } else {
            emptyText.setText(AppUtils.translate("No skills available"));
        }
        recyclerView = view.findViewById(ViewIds.recycler_view);
        adapter = new PerformanceAdapter(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(context,
                layoutManager.getOrientation());
        Drawable divider = ContextCompat.getDrawable(context, DrawableRes.list_divider);
        DrawableCompat.setTint(divider, ContextCompat.getColor(context, ColorRes.divider_color));
        decoration.setDrawable(divider);
        recyclerView.addItemDecoration(decoration);
    }

    public static PerformanceListFragment newInstance(int ranking)
    {
            PerformanceListFragment fragment= new PerformanceListFragment();
            Bundle args= new Bundle();
            args.putInt("ranking", ranking);
            fragment.setArguments(args);
            return fragment;
    }

    @Override
    public void onItemClick(PerformanceItem item) {
        listener.onPerformanceSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
            super.onActivityCreated(bundle);
            // Fails fast when the host activity does not implement ActionListener, so onItemClick
            // can cast and call it without checking.
            if (!(getActivity() instanceof ActionListener)) {
                    throw new RuntimeException("Activity "+getActivity().getClass().getName()+" doesn't implemented Fragment_SkillsAndJobsList.ActionListener");
            }
            listener= (ActionListener) getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
            View view = inflater.inflate(LayoutIds2.fragment_skills_and_jobs_list, container, false);

            Bundle b= getArguments();
            // Without a "ranking" argument the fragment defaults to 1, the jobs list.
            ranking = b.getInt("ranking", 1);
            
            initViews(view);

            return view;
    }

    /**
     * Needs the view and adapter from onCreateView. Null data is ignored and leaves whatever was
     * shown before. A non-empty filter keeps only items whose name starts with it, ignoring case:
     * "ma" keeps "Management" but not "Time management". An empty or null filter shows the whole
     * list.
     */
    public void showFilteredItems(SkillsJobsPerformance performance, String filter) {
        if (performance == null) {
            return;
        }
        List<PerformanceItem> items;
        if (ranking == 1) {
            items = performance.jobs;
        } else {
            items = performance.skills;
        }

        if (!TextUtils.isEmpty(filter)) {
            List<PerformanceItem> filteredItems= new ArrayList<>();
            for(PerformanceItem item : items) {
                    if (item.name.toLowerCase().startsWith(filter.toLowerCase())) {
                            filteredItems.add(item);
                    }
            }
            items = filteredItems;
        }
        // Animates the layout changes caused by the new items and by the visibility switch below.
        TransitionManager.beginDelayedTransition((ViewGroup) getView());
        adapter.setItems(items);
        // When nothing matches, the empty message replaces the list; INVISIBLE keeps the hidden
        // view's space in the layout.
        if (items.isEmpty()) {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyContainer.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be implemented by the host activity, as checked in onActivityCreated.
     */
    interface ActionListener {
        void onPerformanceSelected(PerformanceItem item);
    }
}
