/*
 * Shows one employee's performance review under a review profile, either for a job the caller
 * passes in or for one the user picks from a list. The identity fields come from the intent on
 * first launch and from saved state after recreation, and onSaveInstanceState writes the same keys
 * back. Once a job is known, loadReview starts a background task. Its callback hides the spinner
 * and builds a pager with a Review tab, plus a Comments tab when the review allows comments. The
 * review fragment's refresh call and any RESULT_OK from a launched screen both reload the review
 * for the current job.
 */
package core.schoox.dashboard.performance_reviews.reviewCard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import comments.CommentsFragment;

import androidx.activity.result.contract.ActivityResultContracts;

import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NonSwipeViewPager;
import core.schoox.utils.OptionItem;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import app.review.ReviewFragment;

import performance.review.GetEmployeeReviewTask;
import performance.review.ProfileItem;
import performance.review.ReviewResultListener;

import review.ReviewData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Activity_PerformanceReviewsReviewCard extends SchooxActivity implements ActionSheetFragment.ActionCallback, ReviewFragment.RefreshListener {

    /**
     * Registered as a field initializer, so it exists before the activity is created, which
     * registerForActivityResult requires. Screens started through it report back to
     * onResultReturned.
     */
    public ActivityResultLauncher resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onResultReturned(result));

    private int userId;

    private String title;
    private long employeeId;
    private int reviewProfileId;
    private String employeePhoto;
    private String employeeName;
    private String employeeJobId;
    private String employeeJobTitle;
    private String reviewProfileCycleDate;
    /**
     * jobsList holds ProfileItem objects, as the casts below show. jobItems holds the OptionItems
     * built from them for the action sheet.
     */
    private ArrayList jobsList = new ArrayList();
    private ArrayList jobItems = new ArrayList();

    private NonSwipeViewPager viewPager;
    private TabLayout tabLayout;
    private TextView jobTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.s1);

        // The current user's id is sent with every review request.
        userId = Application_Schoox.getInstance().getUser().getId();

        // First launch reads intent extras; after recreation the same keys are read from saved
        // state, so these keys and the ones in onSaveInstanceState must match. Missing numeric
        // extras default to 0.
        if (savedInstanceState == null) {
            title = getIntent().getStringExtra("title");
            employeeId = getIntent().getLongExtra("employeeId", 0);
            reviewProfileId = getIntent().getIntExtra("reviewProfileId", 0);
            employeePhoto = getIntent().getStringExtra("employeePhoto");
            employeeName = getIntent().getStringExtra("employeeName");
            employeeJobId = getIntent().getStringExtra("employeeJobId");
            employeeJobTitle = getIntent().getStringExtra("employeeJobTitle");
            reviewProfileCycleDate = getIntent().getStringExtra("reviewProfileCycleDate");
            // When no job id is given, initViews iterates this list, so the caller must supply it
            // in that case.
            jobsList = (ArrayList) getIntent().getSerializableExtra("employeeJobsList");
        } else {
            title = savedInstanceState.getString("title");
            employeeId = savedInstanceState.getLong("employeeId", 0);
            reviewProfileId = savedInstanceState.getInt("reviewProfileId", 0);
            employeePhoto = savedInstanceState.getString("employeePhoto");
            employeeName = savedInstanceState.getString("employeeName");
            employeeJobId = savedInstanceState.getString("employeeJobId");
            employeeJobTitle = savedInstanceState.getString("employeeJobTitle");
            reviewProfileCycleDate = savedInstanceState.getString("reviewProfileCycleDate");
            jobsList = (ArrayList) savedInstanceState.getSerializable("employeeJobsList");
        }

        setActivityTitle(title);

        initViews();
    }

    private void initViews() {

        RoundedImageView imageView = findViewById(ViewIds.J20);
        // If the photo fails to load, the fallback drawable is shown instead.
        Picasso.get().load(employeePhoto).error(DrawableRes.X6).into(imageView);

        ((TextView) findViewById(ViewIds.P20)).setText(employeeName);
        ((TextView) findViewById(ViewIds.Wc)).setText(AppUtils.translate("Cycle:"));
        ((TextView) findViewById(ViewIds.Xc)).setText(reviewProfileCycleDate);

        TextView label = findViewById(ViewIds.qp);
        RelativeLayout layout = findViewById(ViewIds.nF);
        jobTitle = findViewById(ViewIds.mf);
        tabLayout = findViewById(ViewIds.HI);
        viewPager = findViewById(ViewIds.zv);

        ((TextView) findViewById(ViewIds.vi)).setText(AppUtils.translate("Select job to show review"));
        ((TextView) findViewById(ViewIds.xu)).setText(AppUtils.translate("There is no review for this job"));

        // A non-null job id means the caller preselected a job. Its title is shown as a fixed
        // label, the picker row is hidden and the review loads at once.
        if (employeeJobId != null) {
            //show the preselected job
            label.setText(employeeJobTitle);
            label.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);

            setLoading(true);
            loadReview(employeeJobId);
        } else {
            //show select job
            setJobPickerVisible(true);
            // With no preselected job, nothing loads until the user picks one.
            label.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);

            // Each ProfileItem becomes an OptionItem carrying its name, its id and the item
            // itself. That item is what onActionSelected later receives.
            Iterator iterator = jobsList.iterator();

            while (iterator.hasNext()) {
                ProfileItem profileItem = (ProfileItem) iterator.next();
                jobItems.add(new OptionItem(profileItem.getName(), profileItem.getId(), profileItem));
            }

            // Tapping the picker row opens the action sheet, and the choice comes back through
            // onActionSelected.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActionSheet(ActionSheetFragment.newInstance(jobItems));
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("title", title);
        outState.putLong("employeeId", employeeId);
        outState.putInt("reviewProfileId", reviewProfileId);
        outState.putString("employeePhoto", employeePhoto);
        outState.putString("employeeName", employeeName);
        outState.putString("employeeJobId", employeeJobId);
        outState.putString("employeeJobTitle", employeeJobTitle);
        outState.putString("reviewProfileCycleDate", reviewProfileCycleDate);
        // The list goes in as a Serializable, so its entries must be serializable for the state to
        // be saved.
        outState.putSerializable("employeeJobsList", jobsList);
    }

    /**
     * Shows the spinner, which also hides the pager, and requests the review for this user,
     * profile, job and employee. The result arrives in loadCallback.
     */
    private void loadReview(String jobId) {
        setLoading(true);
        new GetEmployeeReviewTask(loadCallback, userId, reviewProfileId, jobId, employeeId).execute();
    }

    /**
     * On failure the spinner is hidden and a generic error shown. On success the pager is rebuilt
     * with the new data. A cancel leaves the views as they are.
     */
    private ReviewResultListener loadCallback = new ReviewResultListener<ReviewData>() {
        @Override
        public void onFailure(AsyncTask task, Object result) {
            setLoading(false);
            AppUtils.showGenericError(Activity_PerformanceReviewsReviewCard.this);
        }

        @Override
        public void onCancel(AsyncTask task) {
        }

        @Override
        public void onSuccess(AsyncTask task, ReviewData result) {
            setLoading(false);
            setupReviewPager(result);
        }
    };

    /**
     * The old adapter is detached before a fresh one is attached, so no page from the previous job
     * survives. An offscreen limit of 3 keeps both possible pages alive. Swiping is disabled, so
     * the tabs are the only way to switch pages. Tabs are rebuilt last, from the new adapter's
     * titles.
     */
    private void setupReviewPager(ReviewData result) {
        setPagerVisible(true);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setSwipeDisabled(true);
        viewPager.setAdapter(null);
        ReviewPagerAdapter adapter = new ReviewPagerAdapter(getSupportFragmentManager());
        adapter.setReviewData(this, result, reviewProfileId, employeeId, employeeJobId);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Toggles the tab strip and the pager together; these are the same views held in tabLayout and
     * viewPager.
     */
    private void setPagerVisible(boolean visible) {
        findViewById(ViewIds.HI).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.zv).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setJobPickerVisible(boolean visible) {
        findViewById(ViewIds.mF).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The spinner and the pager are never shown together: true shows the spinner and hides the
     * pager, and false does the reverse.
     */
    private void setLoading(boolean loading) {
        setPagerVisible(!loading);
        findViewById(ViewIds.vs).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void setNoReviewVisible(boolean visible) {
        findViewById(ViewIds.wu).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The id stored here is the one refresh and onResultReturned reload later.
     */
    private void selectJob(String name, String id) {
        employeeJobId = id;
        employeeJobTitle = name;
        jobTitle.setText(name);
    }

    @Override
    public void onActionSelected(String function, String message, Serializable item) {

        ProfileItem profileItem = (ProfileItem) item;

        selectJob(profileItem.getName(), profileItem.getId());
        setJobPickerVisible(false);
        setLoading(true);
        // check if it is disabled
        boolean isDisabled = false;

        Iterator iterator = jobsList.iterator();
        while (iterator.hasNext()) {
            ProfileItem job = (ProfileItem) iterator.next();
            if (profileItem.getId().equalsIgnoreCase(job.getId())) {
                if (job.isDisabled()) {
                    isDisabled = true;
                }
            }
        }
        if (isDisabled) {
            setJobPickerVisible(false);
            setLoading(false);
            setPagerVisible(false);
            setNoReviewVisible(true);
        } else {
            setNoReviewVisible(false);
            loadReview(profileItem.getId());
        }
    }

    @Override
    public void refresh() {
        loadReview(employeeJobId);
    }

    /**
     * Page count is 2 when the review data allows viewing comments, otherwise 1. Position 0 is the
     * review fragment wired to the refresh listener, and position 1 is the comments fragment.
     */
    private static class ReviewPagerAdapter extends FragmentStatePagerAdapter {

        private ReviewFragment.RefreshListener refreshListener;
        private ReviewData reviewData;
        private int reviewProfileId;

        ReviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Only the listener, review data and profile id are kept from these arguments.
         */
        public void setReviewData(ReviewFragment.RefreshListener refreshListener, ReviewData reviewData, int reviewProfileId, long employeeId, String employeeJobId) {
            this.reviewData = reviewData;
            this.reviewProfileId = reviewProfileId;
            this.refreshListener = refreshListener;
        }

        @Override
        public int getCount() {
            return reviewData.getCanViewComments() ? 2 : 1;
        }

        @Override
        public String getPageTitle(int position) {
            switch (position) {
                case 0:
                    return AppUtils.translate("Review");
                case 1:
                    return AppUtils.translate("Comments");
                default:
                    return "";
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    ReviewFragment reviewFragment = ReviewFragment.newInstance(reviewData, reviewProfileId);
                    reviewFragment.setListener(refreshListener);
                    return reviewFragment;
                case 1:
                    CommentsFragment commentsFragment = CommentsFragment.newInstance(reviewData, reviewProfileId);
                    return commentsFragment;
                default:
                    return null;
            }
        }

        // pages are recreated when the data changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Only RESULT_OK is acted on. It is passed on as this activity's own result, so its caller
     * also learns of the change, and then the current job's review is reloaded. Other result codes
     * are ignored.
     */
    private void onResultReturned(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK);
            loadReview(employeeJobId);
        }
    }

}
