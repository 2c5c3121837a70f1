/*
 * Shows the performance areas of one review beneath a reviewer and employee header, and saves the
 * rating and review of one area at a time. onCreate takes the review identifiers from the saved
 * state or the Intent, binds the header and starts a load task. The load listener turns the rating
 * options into action-sheet entries and hands the areas to the adapter. Dropdown picks come back
 * through onActionSelected into onValueChanged, which updates the matching Area and re-evaluates
 * the save button. The adapter callbacks record the selected text view, area id, review text and
 * button in shared fields before the action sheet answers.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.performanceAreas;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.OptionItem;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import app.review.RatingBlock;
import app.review.RatingOption;

import areas.Area;
import areas.AreaConfig;

import performance.review.ActionResult;
import performance.review.GetReviewPerformanceAreasTask;
import performance.review.SavePerformanceAreaListener;
import performance.review.SavePerformanceAreaTask;
import performance.review.SkillsResultListener;

public class Activity_PerformanceReviewsPerformanceAreas extends SchooxActivity implements PerformanceAreasAdapter.ActionListener, ActionSheetFragment.ActionCallback {
    private long employeeId;
    private String reviewerId;
    private String reviewerName;
    private String reviewerPhoto;
    private String reviewerType;
    private int reviewId;
    private int reviewInstanceId;
    private int reviewProfileId;
    private String employeePhoto;
    private String employeeName;
    private String employeeJobId;

    private int userId;
    private PerformanceAreasAdapter areasAdapter;
    private LinearLayout progressLayout;
    /**
     * Rating settings from the loaded config. updateSaveButton reads its read-only flag, so it
     * must be set before any value changes.
     */
    private RatingBlock reviewAreasData;
    /**
     * The label and review text are captured in onDropdownClick so that onActionSelected can
     * update that label and pass the same review on.
     */
    private TextView selectedTextView;
    private String selectedValue;
    private Button saveButton;
    /**
     * The options the action sheet shows, one per RatingOption. Each successful load appends to
     * this list.
     */
    private ArrayList adapterItems = new ArrayList<>();
    /**
     * A raw list of Area objects. It is cast element by element in onValueChanged and
     * updateSaveButton.
     */
    private ArrayList areaItems;
    private int selectedAreaId;

    private SkillsResultListener areaLoadListener = new SkillsResultListener() {
        public void onAreasLoaded(AsyncTask asyncTask, AreaConfig areas) {
            Activity_PerformanceReviewsPerformanceAreas.this.setProgressVisible(false);
            // Areas and settings are stored before the options are built, because onValueChanged
            // and updateSaveButton read these fields.
            Activity_PerformanceReviewsPerformanceAreas.this.areaItems = areas.getAreas();
            Activity_PerformanceReviewsPerformanceAreas.this.reviewAreasData = areas.getSettings();

            ArrayList<RatingOption> temp = Activity_PerformanceReviewsPerformanceAreas.this.reviewAreasData.getRating().getList();

            for (int i = 0; i < temp.size(); i++) {
                // Each entry carries the option name as label, its id as a string value and the
                // RatingOption itself as payload, which onActionSelected casts back.
                adapterItems.add(new OptionItem(temp.get(i).getName(), String.valueOf(temp.get(i).getId()), (Serializable) temp.get(i)));
            }

            Activity_PerformanceReviewsPerformanceAreas.this.setupAreasList(areas);
        }

        @Override
        public void onFailure(AsyncTask asyncTask, Object result) {
            Activity_PerformanceReviewsPerformanceAreas.this.setProgressVisible(false);
            Snackbar.make(findViewById(ViewIds.rootLayout), AppUtils.translate("Something went wrong"), Snackbar.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(AsyncTask asyncTask) {

        }

        @Override
        public void onSuccess(AsyncTask asyncTask, Object result) {
            // A result that is not an AreaConfig would throw ClassCastException here.
            onAreasLoaded(asyncTask, (AreaConfig) result);
        }
    };

    private SavePerformanceAreaListener saveListener = new SavePerformanceAreaListener() {
        public void onSaveFinished(AsyncTask asyncTask, ActionResult result) {
            // Only status 1 counts as success. Any other status leaves the progress layout visible
            // and shows no message.
            if (result.getStatus() == 1) {
                // RESULT_OK tells the calling screen that at least one area was saved.
                Activity_PerformanceReviewsPerformanceAreas.this.setResult(RESULT_OK);
                Activity_PerformanceReviewsPerformanceAreas.this.setProgressVisible(false);
                Snackbar.make(findViewById(ViewIds.rootLayout), AppUtils.translate("Successfully saved"), Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(AsyncTask asyncTask, Object result) {
            Activity_PerformanceReviewsPerformanceAreas.this.setProgressVisible(false);
            Snackbar.make(findViewById(ViewIds.rootLayout), AppUtils.translate("Something went wrong"), Snackbar.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(AsyncTask asyncTask) {

        }

        @Override
        public void onSuccess(AsyncTask asyncTask, Object result) {
            onSaveFinished(asyncTask, (ActionResult) result);
        }
    };

    private void loadPerformanceAreas() {
        // Uses the current user id and the identifiers restored in onCreate, so it must run after
        // both are set.
        new GetReviewPerformanceAreasTask(areaLoadListener, userId, reviewInstanceId, reviewId,employeeJobId,employeeId,reviewerId).execute();
    }

    private void bindHeader() {
        // Reviewer header
        RoundedImageView imgReviewer = this.findViewById(ViewIds.reviewerImage);
        // If the photo fails to load, the default avatar is shown.
        Picasso.get().load(reviewerPhoto).error(DrawableRes.defaultAvatar).into(imgReviewer);

        TextView txtReviewerName = this.findViewById(ViewIds.reviewerNameText);
        txtReviewerName.setText(reviewerName);

        TextView txtReviewerType = this.findViewById(ViewIds.reviewerTypeText);
        txtReviewerType.setText(reviewerType);

        // Employee header
        RoundedImageView imgEmployee = this.findViewById(ViewIds.employeeImage);
        Picasso.get().load(employeePhoto).error(DrawableRes.defaultAvatar).into(imgEmployee);

        TextView txtEmployeeName = this.findViewById(ViewIds.employeeNameText);
        txtEmployeeName.setText(employeeName);
    }

    private void submitRating(int skillId, String id, String review) {
        // The progress layout is shown before the task starts and hidden by a successful save or
        // a failure.
        setProgressVisible(true);
        // The rating id and review text are passed as strings, together with the area id and the
        // review, profile, job, employee and reviewer identifiers.
        new SavePerformanceAreaTask(saveListener, userId, skillId, reviewInstanceId, reviewProfileId, id, review, reviewId,employeeJobId,employeeId,reviewerId).execute();
    }

    @Override
    public void saveValue(int skillID, String rating, String review) {
        this.submitRating(skillID, rating, review);
    }


    @Override
    public void onDropdownClick(int skillID, TextView textView, String review, Button b) {
        selectedTextView = textView;
        selectedValue = review;
        this.saveButton = b;
        this.selectedAreaId = skillID;

        // The chosen option returns asynchronously through onActionSelected, which relies on the
        // fields set just above.
        this.showDialogFragment(ActionSheetFragment.newInstance(adapterItems));
    }

    @Override
    public void onValueChanged(int skillID, String rating, String review, Button b) {
        selectedValue = review;
        this.saveButton = b;
        this.selectedAreaId = skillID;

        // Linear search by area id; only the first match is updated.
        for (int i = 0; i < areaItems.size(); i++) {
            // An empty rating string becomes -1, which updateSaveButton treats as unrated. "3"
            // becomes 3, while a non-numeric string would throw NumberFormatException.
            if (((Area) areaItems.get(i)).getId() == skillID) {
                ((Area) areaItems.get(i)).setRating(rating.equalsIgnoreCase("") ? -1 : Integer.parseInt(rating));
                ((Area) areaItems.get(i)).setReview(review);
                break;
            }
        }
        updateSaveButton();
    }

    @Override
    public void onOptionSelected(int skillID, int option, String r) {
        this.submitRating(skillID, String.valueOf(option), r);
    }

    @Override
    public void onActionSelected(String action, String value, Serializable t) {
        // The payload is the RatingOption attached when adapterItems was built.
        RatingOption temp = (RatingOption) t;

        // For example, picking an option named "Exceeds" with id 4 sets the label to "Exceeds" and
        // records rating "4" for selectedAreaId along with the stored review.
        selectedTextView.setText(temp.getName());

        onValueChanged(selectedAreaId, String.valueOf(temp.getId()), selectedValue, saveButton);
    }

    private void setupAreasList(AreaConfig areas) {
        areasAdapter = new PerformanceAreasAdapter();
        areasAdapter.setSettings(areas.getSettings());
        areasAdapter.setItems(areas.getAreas());
        areasAdapter.setListener(this);

        LinearLayoutManager lManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = this.findViewById(ViewIds.areasList);
        recyclerView.setAdapter(areasAdapter);
        // Nested scrolling is disabled, so the RecyclerView does not take part in a parent's
        // nested scroll.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(lManager);
    }

    private void setProgressVisible(boolean b) {
        progressLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    // Save stays disabled while the selected area is missing a rating or a review
    private void updateSaveButton() {
        for (Area area : (ArrayList<Area>) this.areaItems) {
            if (area.getId() == selectedAreaId) {
                // Because && binds tighter than ||, the last clause is (read-only and rating 0). A
                // rating of 0 with review "ok" disables save when read-only and enables it
                // otherwise. A null review would throw.
                if (area.getRating() == -1 || area.getReview().isEmpty() || (reviewAreasData.isReadOnly()) && area.getRating() == 0) {
                    saveButton.setEnabled(false);
                    return;
                }
            }
        }
        // Save is enabled when the selected area passes every check, and also when no area matches
        // selectedAreaId.
        saveButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds2.activityPerformanceAreas);
        // The current user's id is read on every creation rather than saved in the bundle.
        userId = Application_Schoox.getInstance().getCurrentUser().getId();

        // A missing int or long extra falls back to 0, and a missing string extra to null.
        if (savedInstanceState == null) {
            // Instance not being restored so get Intent data
            employeeId = getIntent().getLongExtra("employeeId", 0);
            reviewerId = getIntent().getStringExtra("reviewerId");
            reviewerName = getIntent().getStringExtra("reviewerName");
            reviewerPhoto = getIntent().getStringExtra("reviewerPhoto");
            reviewerType = getIntent().getStringExtra("reviewerType");
            reviewId = getIntent().getIntExtra("reviewId", 0);
            reviewInstanceId = getIntent().getIntExtra("reviewInstanceId", 0);
            reviewProfileId = getIntent().getIntExtra("reviewProfileId", 0);
            employeePhoto = getIntent().getStringExtra("employeePhoto");
            employeeName = getIntent().getStringExtra("employeeName");
            employeeJobId = getIntent().getStringExtra("employeeJobId");
        } else {
            // Instance is being restored so get Bundle data
            employeeId = savedInstanceState.getLong("employeeId", 0);
            reviewerId = savedInstanceState.getString("reviewerId");
            reviewerName = savedInstanceState.getString("reviewerName");
            reviewerPhoto = savedInstanceState.getString("reviewerPhoto");
            reviewerType = savedInstanceState.getString("reviewerType");
            reviewId = savedInstanceState.getInt("reviewId", 0);
            reviewInstanceId = savedInstanceState.getInt("reviewInstanceId", 0);
            reviewProfileId = savedInstanceState.getInt("reviewProfileId", 0);
            employeePhoto = savedInstanceState.getString("employeePhoto");
            employeeName = savedInstanceState.getString("employeeName");
            employeeJobId = savedInstanceState.getString("employeeJobId");
        }

        // progressLayout must be assigned before the load starts below, because both listeners
        // call setProgressVisible.
        progressLayout = this.findViewById(ViewIds.progressLayout);

        setScreenTitle(AppUtils.translate("Performance Areas"));

        bindHeader();
        loadPerformanceAreas();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate's restore branch. Loaded areas are not
        // saved, so a restore reloads them from the task.
        outState.putLong("employeeId", employeeId);
        outState.putString("reviewerId", reviewerId);
        outState.putString("reviewerName", reviewerName);
        outState.putString("reviewerPhoto", reviewerPhoto);
        outState.putString("reviewerType", reviewerType);
        outState.putInt("reviewId", reviewId);
        outState.putInt("reviewInstanceId", reviewInstanceId);
        outState.putInt("reviewProfileId", reviewProfileId);
        outState.putString("employeePhoto", employeePhoto);
        outState.putString("employeeName", employeeName);
        outState.putString("employeeJobId", employeeJobId);
    }
}
