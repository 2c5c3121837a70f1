/*
 * Shows a user's progress through one curriculum as a list of sections. The ids come from saved
 * state or, on first creation, from the arguments. A CurriculumViewModel shared with the host
 * activity supplies the data, and it is observed once the view exists. Each update shows or hides
 * a loading container and, once loading ends, sorts the sections and hands them to
 * CurriculumSectionAdapter. A local "updateCurriculaProgress" broadcast makes the view model
 * reload. Tapping a course opens the course tools activity on its steps tab, and expanding a
 * section scrolls that row near the top.
 */
package app.progress.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.dashboard.employees.tools.course.Activity_DashboardCourseTools;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import curriculum.CurriculumViewModel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.decoration.SpacingItemDecoration;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import app.course.task.CourseTab;

public class CurriculumProgressFragment extends BaseFragment implements CurriculumSectionAdapter.SectionListener {

    private RelativeLayout emptyView;
    private RelativeLayout contentContainer;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CurriculumSectionAdapter adapter;
    private View rootView;
    private long curriculumId;
    private long userId;
    private CurriculumViewModel viewModel;

    /**
     * Calls viewModel, which onAttach sets before onCreate registers this receiver. The reloaded
     * data reaches the screen through the observer added in onViewCreated, not through this
     * method.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewModel.loadCurriculumData(userId, curriculumId);
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only local broadcasts with exactly this action reach the receiver. Registration uses the
        // application context and is paired with the unregister in onDetach.
        LocalBroadcastManager.getInstance(Application_Schoox.getAppContext()).registerReceiver(progressReceiver,
                new IntentFilter("updateCurriculaProgress"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The null parent means the root layout parameters of the layout file are not applied to
        // rootView.
        rootView = inflater.inflate(LayoutIds2.fragment_curriculum_progress,  null);               
        // Saved state takes precedence over the arguments, and both use the same two keys. When
        // neither is present, both ids keep their default of 0.
        if (savedInstanceState != null) {
            curriculumId = savedInstanceState.getLong("curriculumId");
            userId = savedInstanceState.getLong("userId");
        } else if (getArguments() != null) {
            curriculumId = getArguments().getLong("curriculumId");
            userId = getArguments().getLong("userId");
        }

        initViews();
        return rootView;
    }

    /**
     * Must run after rootView is inflated and before any data arrives, because onProgressChanged
     * and showSections use the views and the adapter set here.
     */
    private void initViews() {
        contentContainer = rootView.findViewById(ViewIds.progress_layout);
        emptyView = rootView.findViewById(ViewIds.empty_layout);
        ((TextView) rootView.findViewById(ViewIds.empty_text)).setText(AppUtils.translate("No steps to show"));
        recyclerView = rootView.findViewById(ViewIds.recycler_view);
        adapter = new CurriculumSectionAdapter();
        adapter.setListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Each onCreateView builds a fresh RecyclerView, so this spacing, 4 dp converted to
        // pixels, is added exactly once per list.
        SpacingItemDecoration sid = new SpacingItemDecoration(1, AppUtils.dpToPx(Application_Schoox.getAppContext(), 4), true);
        recyclerView.addItemDecoration(sid);
    }

    /**
     * Reached through CurriculumSectionAdapter when a course row is tapped. It passes the course
     * id with this fragment's userId, marks the course as not archived and preselects the steps
     * tab.
     */
    @Override
    public void onItemSelected(CourseItem item) {
        Intent goToActivity = new Intent(getActivity(), Activity_DashboardCourseTools.class);
        Bundle bundle = new Bundle();
        bundle.putLong("courseId", item.getId());
        bundle.putLong("userId", userId);
        bundle.putBoolean("isArchived", false);
        bundle.putString("preselectedTab", CourseTab.STEPS.getId());
        goToActivity.putExtras(bundle);
        startActivity(goToActivity);
    }
  

    /**
     * Writes the same keys that onCreateView reads back, so a recreated fragment restores both ids
     * from saved state.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong("userId", userId);
        outState.putLong("curriculumId", curriculumId);
        super.onSaveInstanceState(outState);
    }

    /**
     * The adapter calls this just before a collapsed section opens. The row is placed 20 pixels
     * below the top of the list.
     */
    @Override
    public void onExpanded(int position) {
        layoutManager.scrollToPositionWithOffset(position, 20);
    }

    /**
     * The view model is scoped to the activity, so every fragment of that activity asking
     * ViewModelProvider for this class gets the same instance.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FragmentActivity fa = requireActivity();
        viewModel = (new ViewModelProvider(fa)).get(CurriculumViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle, so updates stop when the view is destroyed and a new
        // observer is added for each new view.
        viewModel.getMerged().observe(getViewLifecycleOwner(), data -> onProgressChanged(data));
    }

    /**
     * Null data shows the empty state. Otherwise contentContainer is visible only while isLoading
     * is true, and sections are replaced only after loading ends. For example, isLoading true
     * makes the container VISIBLE and keeps the previous rows; a later update with isLoading false
     * hides it and shows the new sections.
     */
    private void onProgressChanged(CurriculaAllSectionsResponse progress) {
        if (progress == null) {
            showSections(null);
            return;
        }
        contentContainer.setVisibility(progress.isLoading() ? View.VISIBLE : View.GONE);
        if (!progress.isLoading()) {
            showSections(progress);
        }    
    }

    /**
     * A null response or an empty section list shows the empty view and hides both the list and
     * the loading container.
     */
    private void showSections(CurriculaAllSectionsResponse data) {
        if (data == null || data.getSectionList().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Sorts the response's own list in place; the adapter then keeps that same list
            // object.
            data.getSectionList().sort(SectionItem.sectionComparator);
            adapter.setSections(data.getSectionList());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(Application_Schoox.getAppContext()).unregisterReceiver(progressReceiver);
    }

    /**
     * Stores both ids in the arguments under the keys onCreateView reads when no saved state
     * exists.
     */
    public static CurriculumProgressFragment newInstance(long curriculumId, long userId) {
        final CurriculumProgressFragment frag = new CurriculumProgressFragment();
        final Bundle args = new Bundle();
        args.putLong("curriculumId", curriculumId);
        args.putLong("userId", userId);
        frag.setArguments(args);
        return frag;
    }
}
