/*
 * Shows one employee's review cycles for a chosen job, with paging, filters and a link to each
 * cycle's review card. The employee and their jobs come from the intent or the saved state.
 * Picking a job in the action sheet calls fetchReviews, whose GetEmployeeReviewsTask answers
 * through taskListener, and taskListener hands the response to handleReviewsLoaded to fill or
 * extend the adapter. Scrolling near the end calls tryLoadMore for the next offset, while applied
 * filters or a RESULT_OK from the review card reload from offset 0. The hasMore field and the
 * adapter's has-more flag together decide whether tryLoadMore may start a page.
 */
package core.schoox.dashboard.performance_reviews.reviewByEmployees;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.dashboard.performance_reviews.reviewCard.Activity_PerformanceReviewsReviewCard;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;

import app.reviews.ReviewCyclesAdapter;
import app.reviews.ReviewCyclesResponse;
import app.reviews.ReviewItem;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import performance.review.GetEmployeeReviewsTask;
import performance.review.IndexedResultListener;
import performance.review.ProfileItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives callbacks from three sources: the action sheet when a job is picked, the adapter when a
 * cycle is tapped, and the sort/filter dialog when filters are applied.
 */
public class Activity_PerformanceReviewsSelectJob extends SchooxActivity implements ActionSheetFragment.ActionCallback, ReviewCyclesAdapter.ReviewCycleListener, SortFilterDialog.ActionListener {
    private String activityTitle;
    private ImageView filterButton;
    private TextView jobTitleView;
    private ProgressBar progressBar;
    private RecyclerView reviewsRecyclerView;
    private LinearLayout emptyView;
    private int companyId;
    private String employeePhoto;
    private String employeeName;
    private String employeeJobId;
    private String employeeJobTitle;
    private long employeeId;
    /**
     * True while the last response reported more cycles; cleared when a response is null or has no
     * cycles. It differs from the adapter's flag, which is set while a further page is being
     * fetched.
     */
    private boolean hasMore;
    /**
     * On a first page this is replaced by the response's list; on later pages the new cycles are
     * appended to it.
     */
    private ArrayList reviews = new ArrayList<>();
    private ArrayList jobOptions = new ArrayList<>();
    /**
     * Filled from a response only while still empty, then reused to build the profile options of
     * the filter dialog.
     */
    private ArrayList profiles = new ArrayList<>();
    private ReviewCyclesAdapter reviewAdapter;
    /**
     * onCreate starts it with empty category, display name and status, the same empty id used by
     * the "All" options of createFilterGroups.
     */
    private FilterSelection reviewFilter;
    private ArrayList employeeJobs;

    /**
     * A page starts only when none is pending on the adapter and the last response reported more.
     * The adapter's flag is set first, so later scroll events skip this until a result clears it.
     */
    private void tryLoadMore(int position) {
        if (!this.reviewAdapter.isHasMore() && this.hasMore) {
            this.reviewAdapter.setHasMore(true);
            this.reviewAdapter.notifyDataSetChanged();
            this.fetchReviews(position, employeeJobId, reviewFilter);
        }
    }

    /**
     * Each request sends the filter's category, display name and status plus the job and employee.
     * toggleLoading(true) hides both the list and the empty view until the listener answers.
     */
    private void fetchReviews(int offset, String jobId, FilterSelection filter) {
        toggleLoading(true);
        (new GetEmployeeReviewsTask(taskListener, this.companyId, filter.getCategory(), filter.getDisplayName(), jobId, filter.getStatus(), employeeId, offset)).execute();
    }

    /**
     * Builds three groups with the ids "profile", "category" and "status". Each group starts with
     * a translated "All" option whose id is empty. The profile group puts "All Profiles" ahead of
     * the given profile options.
     */
    private ArrayList createFilterGroups(ArrayList profileOptions) {
        ArrayList filterGroups = new ArrayList();
        FilterGroup profile = new FilterGroup();
        profile.setId("profile");
        ArrayList profileOptionsList = new ArrayList();
        FilterOption option = new FilterOption();
        option.setId("");
        option.setName(AppUtils.translate("All Profiles"));
        profileOptionsList.add(0, option);
        profileOptionsList.addAll(profileOptions);
        profile.setOptions(profileOptionsList);
        filterGroups.add(profile);
        FilterGroup category = new FilterGroup();
        category.setId("category");
        ArrayList categoryOptions = new ArrayList();
        FilterOption allCategory = new FilterOption();
        allCategory.setId("");
        allCategory.setName(AppUtils.translate("Category: All"));
        categoryOptions.add(allCategory);
        FilterOption formal = new FilterOption();
        formal.setId("formal");
        formal.setName(AppUtils.translate("Category: Formal Review"));
        categoryOptions.add(formal);
        FilterOption informal = new FilterOption();
        informal.setId("informal");
        informal.setName(AppUtils.translate("Category: Informal Review"));
        categoryOptions.add(informal);
        category.setOptions(categoryOptions);
        filterGroups.add(category);
        FilterGroup status = new FilterGroup();
        status.setId("status");
        ArrayList statusOptions = new ArrayList();
        FilterOption allStatus = new FilterOption();
        allStatus.setId("");
        allStatus.setName(AppUtils.translate("Status: All"));
        statusOptions.add(allStatus);
        FilterOption active = new FilterOption();
        active.setId("active");
        active.setName(AppUtils.translate("Status: Active"));
        statusOptions.add(active);
        status.setOptions(statusOptions);
        filterGroups.add(status);
        return filterGroups;
    }

    private void initViews() {
        RoundedImageView userPhoto = this.findViewById(ViewIds.employeePhoto);
        Picasso.get().load(employeePhoto).error(DrawableRes.photoPlaceholder).into(userPhoto);
        TextView employeeNameView = this.findViewById(ViewIds.employeeName);
        employeeNameView.setText(employeeName);
        jobTitleView = this.findViewById(ViewIds.jobTitle);

        // Wrap each of the employee's jobs as an option for the job picker
        for (ProfileItem item : (ArrayList<ProfileItem>) employeeJobs) {
            jobOptions.add(new core.schoox.utils.OptionItem(item.getName(), item.getId(), item));
        }

        // Set up click listener for job selector
        this.findViewById(ViewIds.jobSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogFragment(ActionSheetFragment.newInstance(jobOptions));
            }
        });

        progressBar = this.findViewById(ViewIds.progressBar);
        filterButton = this.findViewById(ViewIds.filterButton);
        TextView emptyTitle = this.findViewById(ViewIds.selectJobMessage);
        emptyTitle.setText(AppUtils.translate("Select job to show review cycles"));
        emptyView = this.findViewById(ViewIds.emptyLayout);
        TextView noReviewsMessage = this.findViewById(ViewIds.emptyMessage);
        noReviewsMessage.setText(AppUtils.translate("No review cycles available"));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        reviewsRecyclerView = this.findViewById(ViewIds.reviewsList);
        reviewsRecyclerView.setAdapter(reviewAdapter);
        reviewsRecyclerView.setLayoutManager(layoutManager);
        reviewsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loading is tried when the item count is at most 5 past the last visible position.
                int itemCount = layoutManager.getItemCount();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and position 15 last visible, 20 <= 20 holds, so
                // tryLoadMore(20) asks for offset 20. The adapter check skips the call while a
                // page is pending.
                if (itemCount <= 5 + lastVisiblePosition && !reviewAdapter.isHasMore()) {
                    tryLoadMore(itemCount);
                }

            }
        });
    }

    /**
     * Turning loading off shows the list and the empty view together, so callers such as
     * handleReviewsLoaded must run afterwards to hide whichever one does not apply.
     */
    private void toggleLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        reviewsRecyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * Position 0 means a first page: results replace the list, and an empty or failed result shows
     * the empty view. A larger position means a further page: results are appended, and an empty
     * or failed result only clears the adapter's pending flag, keeping the cycles already shown.
     */
    private void handleReviewsLoaded(ReviewCyclesResponse response, int position) {
        if (response == null) {
            AppUtils.showError(this);
            hasMore = false;
            if (position == 0) {
                emptyView.setVisibility(View.VISIBLE);
                reviewsRecyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            reviewAdapter.setHasMore(false);
            reviewAdapter.notifyDataSetChanged();
        } else {
            hasMore = response.isHasMore();
            if (profiles.isEmpty()) {
                profiles = response.getProfiles();
            }
            // This code attaches the filter button's listener only once a response has arrived.
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives reviewFilter.copy() and groups rebuilt from the stored
                    // profiles; its choice comes back through onFiltersApplied.
                    showDialogFragment(SortFilterDialog.newInstance(reviewFilter.copy(), new ArrayList<>(createFilterGroups(profiles)), "", "", ""));
                }
            });
            if (response.getCycles() != null && !response.getCycles().isEmpty()) {
                emptyView.setVisibility(View.GONE);
                reviewsRecyclerView.setVisibility(View.VISIBLE);
                reviewAdapter.setHasMore(false);
                if (position == 0) {
                    // Example: a first page of 20 cycles replaces reviews, and a second page at
                    // position 20 with 10 more cycles grows it to 30. setItems then passes the
                    // whole list again.
                    reviews = response.getCycles();
                } else {
                    reviews.addAll(response.getCycles());
                }
                reviewAdapter.setItems(reviews);
            } else {
                hasMore = false;
                if (position == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    reviewsRecyclerView.setVisibility(View.GONE);
                } else {
                    reviewAdapter.setHasMore(false);
                    reviewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The stored name and id are reused by later fetches, by filter reloads and by the review card
     * extras.
     */
    private void setSelectedJob(String name, String jobId) {
        employeeJobTitle = name;
        employeeJobId = jobId;
        jobTitleView.setText(name);
    }

    @Override
    public void onReviewClick(ReviewItem item) {
        // The review card gets the cycle and employee details plus the current job. The cycle date
        // is sent as "start - end", built from the item's period fields.
        Intent intent = new Intent(this, Activity_PerformanceReviewsReviewCard.class);
        intent.putExtra("title", item.getName());
        intent.putExtra("reviewProfileId", item.getId());
        intent.putExtra("employeeId", employeeId);
        intent.putExtra("employeePhoto", employeePhoto);
        intent.putExtra("employeeName", employeeName);
        intent.putExtra("employeeJobId", employeeJobId);
        intent.putExtra("employeeJobTitle", employeeJobTitle);
        intent.putExtra("reviewProfileCycleDate", item.getPeriodStart() + " - " + item.getPeriodEnd());
        this.reviewCardLauncher.launch(intent);
    }

    @Override
    public void onFiltersApplied(FilterSelection selection, ArrayList groups) {
        // Maps the dialog values onto the request fields: "current" to the label, "profile" to the
        // display name, "category" to the category, "status" to the status.
        if (selection.getValues() != null && !selection.getValues().isEmpty()) {
            selection.setSelectedLabel(selection.getValues().get("current"));
            selection.setDisplayName(selection.getValues().get("profile"));
            selection.setCategory(selection.getValues().get("category"));
            selection.setStatus(selection.getValues().get("status"));
        }
        // The applied selection replaces the filter object. The button is marked selected even
        // when every value is an "All" option, and loading restarts at offset 0 for the current
        // job.
        reviewFilter = selection;
        filterButton.setSelected(true);
        toggleLoading(true);
        fetchReviews(0, employeeJobId, reviewFilter);
    }

    @Override
    public void onActionSelected(String id, String name, Serializable object) {
        // The cast relies on each option in jobOptions carrying a ProfileItem, as built in
        // initViews.
        ProfileItem job = (ProfileItem) object;
        // Once a job is chosen the prompt is hidden. The fetch uses the id reported by the action
        // sheet and starts at offset 0 with the current filter.
        findViewById(ViewIds.selectJobPrompt).setVisibility(View.GONE);
        setSelectedJob(job.getName(), job.getId());
        toggleLoading(true);
        fetchReviews(0, id, reviewFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds2.activityReviewsSelectJob);
        companyId = Application_Schoox.getInstance().getCurrentUser().getCompanyId();
        // The title is always read from the intent, even when restoring, because it is not written
        // to the saved state.
        activityTitle = getIntent().getStringExtra("title");
        setActivityTitle(activityTitle);
        if (savedInstanceState == null) {
            employeePhoto = getIntent().getStringExtra("employeePhoto");
            employeeName = getIntent().getStringExtra("employeeName");
            employeeId = getIntent().getLongExtra("employeeId", 0L);
            employeeJobs = (ArrayList) getIntent().getSerializableExtra("employeeJobs");
        } else {
            employeePhoto = savedInstanceState.getString("employeePhoto");
            employeeName = savedInstanceState.getString("employeeName");
            employeeId = savedInstanceState.getLong("employeeId", 0L);
            employeeJobs = (ArrayList) savedInstanceState.getSerializable("employeeJobs");
        }
        reviewFilter = new FilterSelection();
        reviewFilter.setCategory("");
        reviewFilter.setDisplayName("");
        reviewFilter.setStatus("");
        // The values map mirrors the fields under the keys that onFiltersApplied reads: "current",
        // "profile", "category" and "status".
        HashMap filterValues = new HashMap();
        filterValues.put("status", "");
        filterValues.put("profile", "");
        filterValues.put("category", "");
        filterValues.put("current", "");
        reviewFilter.setValues(filterValues);
        // The adapter must exist before initViews, which attaches it to the RecyclerView.
        reviewAdapter = new ReviewCyclesAdapter();
        reviewAdapter.setReviewType("reviewByEmployees");
        reviewAdapter.setListener(this);
        // No reviews are loaded here; the first fetch waits until a job is picked.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the employee details are saved. The chosen job, the filter and the loaded cycles
        // are not, so a recreated screen starts with no job selected.
        outState.putString("employeePhoto", employeePhoto);
        outState.putString("employeeName", employeeName);
        outState.putLong("employeeId", employeeId);
        outState.putSerializable("employeeJobs", employeeJobs);
    }

    // Reloads the review cycles when the review card reports a change
    private void onReviewCardResult(ActivityResult result) {
        // Any result other than RESULT_OK leaves the list as it is.
        if (result.getResultCode() == RESULT_OK) {
            fetchReviews(0, employeeJobId, reviewFilter);
        }
    }

    /**
     * Registered in a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> reviewCardLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onReviewCardResult);

    // Receives the results of the review cycles requests
    private IndexedResultListener taskListener = new IndexedResultListener() {
        // The progress bar is hidden first so that handleReviewsLoaded can then choose between the
        // list and the empty view. The result is cast to ReviewCyclesResponse.
        @Override
        public void onSuccess(AsyncTask task, Object result, int position) {
            toggleLoading(false);
            handleReviewsLoaded((ReviewCyclesResponse) result, position);
        }

        // Cancellation changes no views, so the progress bar shown by fetchReviews stays visible.
        @Override
        public void onCancel(AsyncTask task) {
        }

        @Override
        public void onFailure(AsyncTask task, Object error) {
            // An error is handled as a failed response: the loading state ends, the message is
            // shown and the pending-page marker is cleared.
            toggleLoading(false);
            // The position is reviews.size() while a further page was pending and 0 otherwise. A
            // failed further page therefore keeps the cycles already shown, while a failed first
            // page shows the empty view.
            handleReviewsLoaded(null, reviewAdapter.isHasMore() ? reviews.size() : 0);
        }
    };
}
