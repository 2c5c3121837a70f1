/*
 * Shows a member's career-path header (photo, name and job progress) above a paged list of that
 * member's courses for one job, and opens course tools for a tapped enrolled course. Arguments
 * arrive as a serialized EvleDorState and are saved back under the same "state" key. setupViews
 * issues the first load, and the observers attached in onViewCreated pass each result to
 * onResultLoaded and then to applyPage. Scrolling near the end shows the adapter footer and
 * requests the next page; a page or an empty result clears the footer again.
 */
package core.schoox.dashboard.employees.member.career_path;

import app.profile.ProfileLauncher;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.dashboard.employees.tools.course.Activity_DashboardCourseTools;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.courses3.CourseListResponse;
import app.courses3.CourseProgress;
import app.courses3.CourseListViewModel;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import app.course.task.CourseTab;

public class EvleDorFragment extends Fragment implements EvleDorAdapter.OnCourseClickListener {

    private View rootView;
    private RecyclerView recyclerView;
    private EvleDorAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the immutable arguments. onCourseClick reads memberId from this field, while its own
     * local Bundle shadows the name.
     */
    private EvleDorState args;
    /**
     * Accumulates pages: each non-empty page is appended, unless its total is 0, in which case the
     * list is replaced by that page's courses.
     */
    private List courses = new ArrayList();
    private ProgressBar progressBar;
    private RelativeLayout emptyView;
    private boolean adapterCreated = false;
    /**
     * Set to this fragment in onCreateView and given to the adapter as its click listener unless
     * fromMember is set.
     */
    private EvleDorFragment listener;
    /**
     * Updated from each page's isHasMore, and forced to false once a page comes back empty, which
     * stops further paging.
     */
    private boolean hasMore;

    private CourseListViewModel viewModel;

    public static EvleDorFragment newInstance(EvleDorState state) {
        EvleDorFragment fragment = new EvleDorFragment();
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    private void restoreArgs(Bundle args) {
        this.args = (EvleDorState) args.getSerializable("state");
    }

    /**
     * A non-empty page hides the empty view, clears the footer and hands the whole accumulated
     * list to the adapter, which notifies itself. An empty page ends paging. With a total of 0 the
     * empty view replaces the list; otherwise the footer is dropped and the existing rows stay.
     */
    private void applyPage(CourseListResponse page) {
        if (page == null) {
            AppUtils.showError(getActivity());
            hasMore = false;
            if (page.getTotal() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }
        hasMore = page.isHasMore();
        if (page.getCourses() != null && !page.getCourses().isEmpty()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setShowFooter(false);
            if(page.getTotal()==0){
                courses = page.getCourses();
            }else{
                courses.addAll(page.getCourses());
            }
            adapter.setItems(courses);
        } else {
            hasMore = false;
            if (page.getTotal() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setShowFooter(false);
                adapter.notifyDataSetChanged();
            }
        }
    }
    private void loadMoreIfNeeded(int lastVisibleItem) {
        // The footer doubles as an in-flight flag. It is set before the request and cleared by
        // applyPage or onResultLoaded, so repeated scroll events in between start no second load.
        if (!(adapter.isShowFooter()) && hasMore) {
            adapter.setShowFooter(true);
            adapter.notifyDataSetChanged();
            loadPage(lastVisibleItem, false);
        }
    }

    /**
     * fetchTotal is true only for the first load from setupViews; paging calls pass false.
     * setSelectedId receives 0 on the first load and the current item count when paging.
     */
    private void loadPage(int lastVisibleItem, boolean fetchTotal) {
        viewModel.setSelectedId(lastVisibleItem);
        viewModel.loadCourses(args.currentUserId, args.memberId, args.past, args.jobId, fetchTotal);
    }

    private void setupViews() {

        rootView.findViewById(ViewIds.collapsed_section).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.collapsed_details).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.member_progress_section).setVisibility(View.VISIBLE);

        final ProgressBar progressStr = rootView.findViewById(ViewIds.job_progress_bar);
        // The bar takes the truncated whole percent while the text keeps up to two decimals:
        // 45.678 gives a bar at 45 and the text "45.68 %", and 50.0 gives "50 %".
        progressStr.setProgress((int) args.jobProgress);

        TextView progress = rootView.findViewById(ViewIds.job_progress_text);
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        String strProgress = decimalFormat.format(args.jobProgress);
        progress.setText(strProgress + " %");

        rootView.findViewById(ViewIds.member_extra_section).setVisibility(View.GONE);

        ImageView imageView = rootView.findViewById(ViewIds.member_photo);
        TextView nameView = rootView.findViewById(ViewIds.member_name);
        String memberNameStr = args.memberName + " " + args.memberSurname;
        nameView.setText(memberNameStr);
        nameView.setTypeface(AppUtils.defaultTypeface);

        nameView.setText(memberNameStr);

        progressBar = rootView.findViewById(ViewIds.loading_progress);
        recyclerView = rootView.findViewById(ViewIds.courses_list);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(getActivity(), 6)));

        // Request the next page once the end of the list is near
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This holds the total item count, which is compared with the last visible
                // position plus 5. With 20 items and position 15 visible, 20 <= 20 triggers a
                // load; with position 14 visible it does not.
                int lastVisibleItem = layoutManager.getItemCount();
                int maxItemThreshold = 5;
                if (lastVisibleItem <= layoutManager.findLastVisibleItemPosition() + maxItemThreshold && !adapter.isShowFooter()) {
                    loadMoreIfNeeded(lastVisibleItem);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(ViewIds.empty_view);

        // Load the member's photo
        Picasso.get().load(args.memberPhoto)
                .error(DrawableRes.profile_placeholder)
                .into(imageView);
        imageView.setOnClickListener(this::openProfile);

        // This first request asks for the total, and its results reach the fragment through the
        // observers that onViewCreated attaches.
        loadPage(0, true);

        Button emptyButton = rootView.findViewById(ViewIds.empty_button);
        emptyButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableRes.empty_courses_icon, 0, 0);
        emptyButton.setText(AppUtils.localize("No courses to show"));
    }

    private void openProfile(View view) {
        ProfileLauncher.openProfile(getContext(), args.memberId);
    }

    /**
     * The adapter is created only when the first non-empty page arrives, and the initial spinner
     * is hidden at that point. When fromMember is set, the adapter is read-only and gets no
     * listener.
     */
    private void onResultLoaded(CourseListResponse page) {
        if (page != null) {
            if (!page.getCourses().isEmpty()) {
                if (!adapterCreated) {
                    adapter = new EvleDorAdapter(getContext(), args.fromMember, args.fromMember ? null : listener);
                    recyclerView.setAdapter(adapter);
                    adapterCreated = true;
                    progressBar.setVisibility(View.GONE);
                }
                applyPage(page);
            } else if (adapterCreated) {
                // An empty later page ends paging and drops the footer, keeping the rows shown.
                hasMore = false;
                adapter.setShowFooter(false);
                adapter.notifyDataSetChanged();
            } else {
                // No adapter yet means the very first page was empty, so the empty view is shown
                // instead.
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // A null result shows the generic error and leaves the paging state unchanged.
            AppUtils.showError(getActivity());
        }
    }

    private void onLoadingChanged(Boolean loading) {
        if (loading != null) {
            // Every load, including a paging load, swaps the list for the spinner until loading
            // ends.
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onCourseClick(CourseProgress course) {
        // Courses without a time are the not-enrolled rows, and they have no course tools to open.
        if (course.getTime() == null) return;

        Intent intent = new Intent(getActivity(), Activity_DashboardCourseTools.class);
        Bundle args = new Bundle();
        // The course tools screen receives the member's id as userId, not the viewer's id, and
        // opens on the steps tab.
        args.putLong("courseId", course.getId());
        args.putLong("userId", this.args.memberId);
        args.putBoolean("isArchived", false);
        args.putString("preselectedTab", CourseTab.STEPS.getId());
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to this fragment, so its data survives a configuration change
        // while the view is rebuilt.
        restoreArgs(savedInstanceState != null ? savedInstanceState : getArguments());
        viewModel = new ViewModelProvider(this).get(CourseListViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log("onCreateView");
        listener = this;
        rootView = inflater.inflate(LayoutIds2.fragment_career_path, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observing with the view lifecycle owner detaches these observers when the view is
        // destroyed, so a rebuilt view does not receive duplicate callbacks.
        viewModel.getCourses().observe(getViewLifecycleOwner(), given -> onResultLoaded((CourseListResponse) given));
        viewModel.getLoading().observe(getViewLifecycleOwner(), given -> onLoadingChanged((Boolean) given));
    }

    /**
     * An immutable Serializable snapshot that travels in both the arguments Bundle and the saved
     * state, so every field must stay serializable.
     */
    public static class EvleDorState implements Serializable {
        final long currentUserId, memberId;
        final int jobId, memberType, tpGroupId;
        final boolean past, fromMember;
        final String memberPhoto, memberName, memberSurname;
        final double jobProgress;

        public EvleDorState(long currentUserId, boolean past, int jobId, double jobProgress, int memberType, long memberId, String memberPhoto, String memberName, String memberSurname, boolean fromMember, int tpGroupId) {
            this.currentUserId = currentUserId;
            this.past = past;
            this.jobId = jobId;
            this.jobProgress = jobProgress;
            this.memberType = memberType;
            this.memberId = memberId;
            this.memberPhoto = memberPhoto;
            this.memberName = memberName;
            this.memberSurname = memberSurname;
            this.fromMember = fromMember;
            this.tpGroupId = tpGroupId;
        }
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first row gets double spacing above it and every row gets single spacing below:
            // with 6 dp converted to pixels, the first row has 12 dp on top.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
            }

            outRect.bottom = spacing;
        }
    }
}
