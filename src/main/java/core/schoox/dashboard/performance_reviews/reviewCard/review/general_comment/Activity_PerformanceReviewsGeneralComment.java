/*
 * Lets a reviewer read and edit the general comment on one employee's review for a job. On create
 * it fills the identity fields from the intent or from saved state, shows reviewer and employee
 * headers, and fetches the stored comment in the background. The load callback binds the comment
 * and makes the form read-only or editable according to the returned ReviewSettings. Save sends
 * the field text through a second task, and a response status of 1 sets changesSaved. Pressing
 * back finishes with RESULT_OK only when a save has succeeded, so the caller knows to reload.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.general_comment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.squareup.picasso.Picasso;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import performance.review.GetGlobalReviewAreaTask;
import performance.review.GoalResultListener;
import performance.review.SaveGlobalReviewListener;
import performance.review.SaveGlobalReviewTask;

import review2.ReviewSettings;
import review2.StatusResponse;

public class Activity_PerformanceReviewsGeneralComment extends SchooxActivity {

    private int userId;

    private long employeeId;
    private String reviewerId;
    private String reviewerName;
    private String reviewerPhoto;
    private String reviewerType;
    private int reviewProfileId;
    private int reviewId;
    private String employeePhoto;
    private String employeeName;
    private String employeeJobId;

    private TextView titleView;
    private EditText commentField;
    private Button saveButton;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;

    /**
     * Becomes true only after a save returns status 1. It is kept in saved state, so it survives
     * recreation, and it decides the result sent on back.
     */
    private boolean changesSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.p1);
        // Tied to this activity's lifecycle, so while the activity is active every back press goes
        // through backCallback.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        userId = Application_Schoox.getInstance().getUser().getId();
        // changesSaved is restored only from saved state, so a fresh launch always starts with it
        // false.
        if (savedInstanceState == null) {
            employeeId = getIntent().getLongExtra("employeeId", 0);
            reviewerId = getIntent().getStringExtra("reviewerId");
            reviewerName = getIntent().getStringExtra("reviewerName");
            reviewerPhoto = getIntent().getStringExtra("reviewerPhoto");
            reviewerType = getIntent().getStringExtra("reviewerType");
            reviewId = getIntent().getIntExtra("reviewId", 0);
            reviewProfileId = getIntent().getIntExtra("reviewProfileId", 0);
            employeePhoto = getIntent().getStringExtra("employeePhoto");
            employeeName = getIntent().getStringExtra("employeeName");
            employeeJobId = getIntent().getStringExtra("employeeJobId");
        } else {
            employeeId = savedInstanceState.getLong("employeeId", 0);
            reviewerId = savedInstanceState.getString("reviewerId");
            reviewerName = savedInstanceState.getString("reviewerName");
            reviewerPhoto = savedInstanceState.getString("reviewerPhoto");
            reviewerType = savedInstanceState.getString("reviewerType");
            reviewId = savedInstanceState.getInt("reviewId", 0);
            reviewProfileId = savedInstanceState.getInt("reviewProfileId", 0);
            employeePhoto = savedInstanceState.getString("employeePhoto");
            employeeName = savedInstanceState.getString("employeeName");
            employeeJobId = savedInstanceState.getString("employeeJobId");
            changesSaved = savedInstanceState.getBoolean("changesSaved", false);
        }
        setActivityTitle(AppUtils.translate("General Comment"));

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("employeeId", employeeId);
        outState.putString("reviewerId", reviewerId);
        outState.putString("reviewerName", reviewerName);
        outState.putString("reviewerPhoto", reviewerPhoto);
        outState.putString("reviewerType", reviewerType);
        outState.putInt("reviewId", reviewId);
        outState.putInt("reviewProfileId", reviewProfileId);
        outState.putString("employeePhoto", employeePhoto);
        outState.putString("employeeName", employeeName);
        outState.putString("employeeJobId", employeeJobId);
        outState.putBoolean("changesSaved", changesSaved);
    }

    /**
     * The request names the review by user, profile, review id, job, employee and reviewer. The
     * result arrives in commentLoadCallback.
     */
    private void loadComment() {
        new GetGlobalReviewAreaTask(commentLoadCallback, userId, reviewProfileId, reviewId, employeeJobId, employeeId, reviewerId).execute();
    }

    private void initViews() {
        RoundedImageView reviewerPhotoView = findViewById(ViewIds.EC);
        Picasso.get().load(reviewerPhoto).error(DrawableRes.X6).into(reviewerPhotoView);
        ((TextView) findViewById(ViewIds.FC)).setText(reviewerName);
        ((TextView) findViewById(ViewIds.GC)).setText(reviewerType);

        RoundedImageView employeePhotoView = findViewById(ViewIds.CC);
        Picasso.get().load(employeePhoto).error(DrawableRes.X6).into(employeePhotoView);
        ((TextView) findViewById(ViewIds.DC)).setText(employeeName);

        titleView = findViewById(ViewIds.V);
        titleView.setText(AppUtils.translate("Review"));

        commentField = findViewById(ViewIds.sg);
        commentField.setHint(AppUtils.translate("Write here"));

        // Save stays hidden and disabled until the loaded settings allow editing and the user has
        // typed text.
        saveButton = findViewById(ViewIds.G);
        saveButton.setText(AppUtils.translate("Save"));
        saveButton.setVisibility(View.GONE);
        saveButton.setEnabled(false);

        // The spinner shows from the start until the load callback hides it.
        progressBar = findViewById(ViewIds.vs);
        progressBar.setVisibility(View.VISIBLE);

        // The button is disabled before the save starts, so further taps do nothing until the save
        // callback enables it again.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                saveButton.setEnabled(false);
                saveComment();
            }
        });

        contentLayout = findViewById(ViewIds.rC);

        // The load starts last, so every view the callback touches has already been found.
        loadComment();
    }

    /**
     * Null settings mean the load failed or was cancelled: the field is locked, Save is hidden and
     * an error is shown. Otherwise the read-only flag sets Save's visibility, the field's
     * editability and its background.
     */
    private void bindComment(ReviewSettings reviewSettings) {

        contentLayout.setVisibility(View.VISIBLE);

        if (reviewSettings != null) {
            saveButton.setVisibility(reviewSettings.isReadOnly() ? View.GONE : View.VISIBLE);
            commentField.setEnabled(!reviewSettings.isReadOnly());
            commentField.setBackgroundResource(reviewSettings.isReadOnly() ? DrawableRes.U2 : DrawableRes.T2);
            // The stored comment is shown only if it is neither empty nor the literal text "null"
            // in any letter case. For example, "NULL" leaves the field blank with its hint
            // showing.
            if (reviewSettings.getGlobalReview() != null && !"".equalsIgnoreCase(reviewSettings.getGlobalReview()) && !"null".equalsIgnoreCase(reviewSettings.getGlobalReview())) {
                commentField.setText(reviewSettings.getGlobalReview());
            }

            // The watcher is added after the text is filled in, so the prefilled comment does not
            // enable Save. Only a user edit does, and clearing the field disables it again.
            commentField.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    saveButton.setEnabled(editable.length()>0);
                }
            });
        } else {
            saveButton.setVisibility(View.GONE);
            commentField.setEnabled(false);
            commentField.setBackgroundResource(DrawableRes.U2);
            AppUtils.showGenericError(this);
        }

    }

    /**
     * The button is enabled only when the field is non-empty, so this sends at least one
     * character.
     */
    private void saveComment() {
        new SaveGlobalReviewTask(saveCallback, userId, reviewProfileId, reviewId, employeeJobId, employeeId, reviewerId, commentField.getText().toString()).execute();
    }

    /**
     * Failure and cancel behave alike: the spinner is hidden and bindComment(null) locks the form
     * and shows an error.
     */
    private GoalResultListener commentLoadCallback = new GoalResultListener<ReviewSettings>() {
        @Override
        public void onFailure(AsyncTask task, Object result) {
            progressBar.setVisibility(View.GONE);
            bindComment(null);
        }

        @Override
        public void onCancel(AsyncTask task) {
            progressBar.setVisibility(View.GONE);
            bindComment(null);
        }

        @Override
        public void onSuccess(AsyncTask task, ReviewSettings result) {
            progressBar.setVisibility(View.GONE);
            bindComment(result);
        }
    };

    /**
     * Every outcome enables the button again and hides the spinner. Only a non-null response with
     * status 1 counts as saved; any other response, a failure or a cancel shows a generic error.
     */
    private SaveGlobalReviewListener saveCallback = new SaveGlobalReviewListener<StatusResponse>() {
        @Override
        public void onFailure(AsyncTask task, Object result) {
            saveButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            AppUtils.showGenericError(Activity_PerformanceReviewsGeneralComment.this);
        }

        @Override
        public void onCancel(AsyncTask task) {
            saveButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            AppUtils.showGenericError(Activity_PerformanceReviewsGeneralComment.this);
        }

        @Override
        public void onSuccess(AsyncTask task, StatusResponse result) {
            saveButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            if (result != null && result.getStatus() == 1) {
                changesSaved = true;
                AppUtils.showMessage(Activity_PerformanceReviewsGeneralComment.this, AppUtils.translate("Successfully saved"));
            } else {
                AppUtils.showGenericError(Activity_PerformanceReviewsGeneralComment.this);
            }
        }
    };

    /**
     * The result is set only after a successful save. Otherwise the activity finishes without one,
     * and the caller gets the default RESULT_CANCELED.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (changesSaved) {
                Intent data = new Intent();
                setResult(RESULT_OK, data);
            }

            finish();
        }
    };

}
