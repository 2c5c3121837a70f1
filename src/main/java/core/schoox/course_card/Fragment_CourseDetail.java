/*
 * Shows one course's detail page and handles the user's ratings, reviews and replies for it.
 * onCreateView binds the views and keeps the content hidden until setCourse supplies a course.
 * populateCourseDetails then shows or hides each section from the course's fields and ends with
 * refreshRatings, which draws the rating summary and the first 15 reviews. Later pages of 15 are
 * added by a scroll listener that shares totalReviews and reviewAdapter with refreshRatings. Star
 * taps, posts, replies and confirmed deletions start background tasks with this fragment as
 * callback, and rating responses replace or patch the course's review summary before the ratings
 * are redrawn.
 */
package core.schoox.course_card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.discussion2.CourseAbout;
import app.discussion2.NamedItem;
import app.discussion2.Notice;
import app.discussion2.Review;
import app.discussion2.ReviewSummary;
import app.discussion2.SaveReviewListener;
import app.discussion2.SaveReviewTask;
import app.resources2.ColorRes;
import app.resources2.Course;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.RoundedImageView12;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the save-review task, the review list's actions, the review edit dialog
 * and the confirmation dialog, so each of those reports back into the handler methods below. The
 * host activity must implement OnDetailFragmentInteraction, or onAttach throws.
 */
public class Fragment_CourseDetail extends BaseFragment implements SaveReviewListener,
        CourseReviewAdapter.ReviewActionListener, ReviewEditDialog.ReviewEditListener, AlertDialogFragment.DialogClickListener {

    /**
     * The course being shown. It is null until setCourse runs. The rating, review and license code
     * reads it without a null check, so none of those paths may run before a course is set.
     */
    private Course course;

    private RelativeLayout contentLayout;
    private ProgressBar loadingSpinner;

    private TextView ratingsHeading;
    private TextView ratingsSummary, ratingsTotalValue, completionValue, enrollmentValue, commentCountValue;

    private RoundedImageView12 thumbnailImage;

    private TextView categoryLabel, durationLabel, durationValue, tagsValue;

    private CourseReviewAdapter reviewAdapter;
    private RecyclerView reviewsRecycler;
    /**
     * Number of reviews in the course's review summary, set in refreshRatings. getReviewPage
     * clamps to it, and the scroll listener compares the adapter's size against it to decide
     * whether another page is due.
     */
    private int totalReviews = 0;

    private LinearLayout ratingLayout;
    private LinearLayout descriptionLayout;
    private TextView descriptionLabel;
    private TextView descriptionText;
    private LinearLayout reviewsContainer;
    private ProgressBar averageRatingBar;
    private TextView averageRating;
    private ProgressBar myRatingBar;
    /**
     * Deadline in epoch milliseconds before which a pending delayed rating save must not send.
     * Each star tap pushes it one second past that tap.
     */
    private long lastUpdateTime;
    private LinearLayout systemRequirementsLayout;
    private TextView systemRequirementsLabel;
    private TextView systemRequirementsText;

    /**
     * Created on the UI thread in onCreateView, so the delayed rating-save runnables it posts also
     * run on that thread.
     */
    private Handler handler;
    private ScrollView scrollView;
    /**
     * Lets the anonymous Runnable in saveProgressDelayed pass the fragment as the task callback,
     * because inside that Runnable the keyword this means the Runnable.
     */
    private Fragment_CourseDetail thisFragment;
    /**
     * The host activity, kept between onAttach and onDetach. It is null after detach.
     */
    private OnDetailFragmentInteraction listener;

    private LinearLayout languageLayout;
    private TextView languageLabel;
    private TextView languageValue;

    private TextView mobileCompatibilityLabel;
    private TextView mobileCompatibilityValue;

    private LinearLayout infoRowsContainer;

    private TextView instructorName;
    private TextView instructorBio;
    private TextView instructorLabel;
    private TextView licenseLabel;
    private TextView licenseValue;
    private LinearLayout certificateLayout;

    private ImageView creativeCommonsIcon;

    private View licenseDivider, reviewsDivider;
    private Button postReviewButton, emptyStateButton;

    private RelativeLayout yourRatingLayout;
    private TextView yourRatingLabel;
    private ImageView deleteRatingButton;

    private LinearLayout ratingsFooter;
    private LinearLayout actionsLayout;

    private LinearLayout optionsLayout;
    private LinearLayout secondaryOptionsLayout;

    /**
     * Five tap targets that set the user's own rating bar to 20, 40, 60, 80 or 100, which is one
     * to five stars at 20 progress units per star.
     */
    private ImageView progress20Button;
    private ImageView progress40Button;
    private ImageView progress60Button;
    private ImageView progress80Button;
    private ImageView progress100Button;

    private ImageView reviewCountIcon;
    private ImageView ratingsCountIcon;
    private ImageView commentCountIcon;
    private ImageView progressIcon;

    /**
     * Contract the host activity must meet: it receives this fragment once the activity is
     * created, so the host can later push a course into it.
     */
    protected interface OnDetailFragmentInteraction {
        public void attachDetailFragment(Fragment_CourseDetail fragment);
    }

    public static Fragment_CourseDetail newInstance() {
        return new Fragment_CourseDetail();
    }

    /**
     * Inflates the layout, caches every view, applies translated labels and wires all click and
     * scroll listeners. No course data is read here, so the content stays hidden and the spinner
     * stays visible until setCourse is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(LayoutIds2.fragment_course_detail, container, false);
        thisFragment = this;
        handler = new Handler();

        scrollView = convertView.findViewById(ViewIds.scroll_view);
        loadingSpinner = convertView.findViewById(ViewIds.loading_spinner);
        contentLayout = convertView.findViewById(ViewIds.content_layout);
        // The content stays hidden until populateCourseDetails makes it visible. If setCourse
        // receives null, the empty-state view is shown instead.
        contentLayout.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.VISIBLE);

        yourRatingLayout = convertView.findViewById(ViewIds.your_rating_layout);
        deleteRatingButton = convertView.findViewById(ViewIds.delete_rating_button);
        yourRatingLabel = convertView.findViewById(ViewIds.your_rating_label);
        yourRatingLabel.setText(AppUtils.translate("Your rating"));
        averageRating = convertView.findViewById(ViewIds.average_rating);
        averageRating.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
        ratingsSummary = convertView.findViewById(ViewIds.ratings_summary);
        ratingsTotalValue = convertView.findViewById(ViewIds.ratings_total_value);

        completionValue = convertView.findViewById(ViewIds.completion_value);
        enrollmentValue = convertView.findViewById(ViewIds.enrollment_value);
        commentCountValue = convertView.findViewById(ViewIds.comment_count_value);

        categoryLabel = convertView.findViewById(ViewIds.category_label);
        categoryLabel.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
        categoryLabel.setText(AppUtils.translate("Category"));

        tagsValue = convertView.findViewById(ViewIds.tags_value);
        languageLabel = convertView.findViewById(ViewIds.language_label);
        languageLabel.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
        languageLabel.setText(AppUtils.translate("Language"));
        languageValue = convertView.findViewById(ViewIds.language_value);

        mobileCompatibilityLabel = convertView.findViewById(ViewIds.mobile_compatibility_label);
        mobileCompatibilityLabel.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
        mobileCompatibilityLabel.setText(AppUtils.translate("Mobile Compatibility"));
        mobileCompatibilityValue = convertView.findViewById(ViewIds.mobile_compatibility_value);

        languageLayout = convertView.findViewById(ViewIds.language_layout);

        durationLabel = convertView.findViewById(ViewIds.duration_label);
        durationLabel.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
        durationLabel.setText(AppUtils.translate("Duration"));

        durationValue = convertView.findViewById(ViewIds.duration_value);

        systemRequirementsLayout = convertView.findViewById(ViewIds.system_requirements_layout);
        systemRequirementsLabel = convertView.findViewById(ViewIds.system_requirements_label);
        systemRequirementsLabel.setText(AppUtils.translate("System Requirements"));
        systemRequirementsText = convertView.findViewById(ViewIds.system_requirements_text);

        infoRowsContainer = convertView.findViewById(ViewIds.info_rows_container);

        descriptionLabel = convertView.findViewById(ViewIds.description_label);
        descriptionText = convertView.findViewById(ViewIds.description_text);
        instructorLabel = convertView.findViewById(ViewIds.instructor_label);
        instructorLabel.setText(AppUtils.translate("About the instructor"));
        instructorName = convertView.findViewById(ViewIds.instructor_name);
        instructorName.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
        instructorBio = convertView.findViewById(ViewIds.instructor_bio);
        licenseLabel = convertView.findViewById(ViewIds.license_label);
        licenseLabel.setText(AppUtils.translate("License"));
        licenseValue = convertView.findViewById(ViewIds.license_value);
        creativeCommonsIcon = convertView.findViewById(ViewIds.creative_commons_icon);
        licenseDivider = convertView.findViewById(ViewIds.license_divider);

        reviewsContainer = convertView.findViewById(ViewIds.reviews_container);

        ratingsHeading = convertView.findViewById(ViewIds.ratings_heading);
        ratingsHeading.setText(AppUtils.translate("Ratings and Reviews"));

        thumbnailImage = convertView.findViewById(ViewIds.thumbnail_image);
        averageRatingBar = convertView.findViewById(ViewIds.average_rating_bar);
        myRatingBar = convertView.findViewById(ViewIds.my_rating_bar);

        reviewsRecycler = convertView.findViewById(ViewIds.reviews_recycler);
        // A vertical linear list. With nested scrolling turned off later in showReviews, the list
        // scrolls as part of the outer ScrollView, which is what the paging scroll listener
        // measures.
        reviewsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        reviewsRecycler.setVisibility(View.GONE);

        reviewsDivider = convertView.findViewById(ViewIds.reviews_divider);
        reviewsDivider.setVisibility(View.GONE);

        postReviewButton = convertView.findViewById(ViewIds.post_review_button);
        postReviewButton.setOnClickListener(postReviewClickListener);
        postReviewButton.setText(AppUtils.translate("Post a review"));
        postReviewButton.setEnabled(true);

        ratingLayout = convertView.findViewById(ViewIds.rating_layout);
        ratingsFooter = convertView.findViewById(ViewIds.ratings_footer);

        actionsLayout = convertView.findViewById(ViewIds.actions_layout);
        actionsLayout.setClickable(true);

        optionsLayout = convertView.findViewById(ViewIds.options_layout);
        secondaryOptionsLayout = convertView.findViewById(ViewIds.secondary_options_layout);

        progress20Button = convertView.findViewById(ViewIds.progress_20_button);
        progress40Button = convertView.findViewById(ViewIds.progress_40_button);
        progress60Button = convertView.findViewById(ViewIds.progress_60_button);
        progress80Button = convertView.findViewById(ViewIds.progress_80_button);
        progress100Button = convertView.findViewById(ViewIds.progress_100_button);

        reviewCountIcon = convertView.findViewById(ViewIds.review_count_icon);
        ratingsCountIcon = convertView.findViewById(ViewIds.ratings_count_icon);
        commentCountIcon = convertView.findViewById(ViewIds.comment_count_icon);
        progressIcon = convertView.findViewById(ViewIds.progress_icon);

        // Each star tap sets the bar right away for visual feedback and defers the network save.
        // Quickly tapping several stars therefore sends only the last value.
        progress20Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myRatingBar.setProgress(20);
                saveProgressDelayed();
            }
        });

        progress40Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myRatingBar.setProgress(40);
                saveProgressDelayed();
            }
        });

        progress60Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myRatingBar.setProgress(60);
                saveProgressDelayed();
            }
        });

        progress80Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myRatingBar.setProgress(80);
                saveProgressDelayed();
            }
        });

        progress100Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myRatingBar.setProgress(100);
                saveProgressDelayed();
            }
        });

        descriptionLayout = convertView.findViewById(ViewIds.description_layout);

        emptyStateButton = convertView.findViewById(ViewIds.empty_state_button);
        emptyStateButton.setText(AppUtils.translate("No details to show"));

        certificateLayout = convertView.findViewById(ViewIds.certificate_layout);

        // Deleting the user's own rating goes through a confirmation dialog first. The id 0 is
        // passed only to fill the dialog's data slot, and the "onDeleteRating" branch of
        // onDialogClick does not read it.
        deleteRatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog("onDeleteRating", 0);
            }
        });

        // Loads the next page of reviews once the scroll view is near its bottom
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Paging only starts once refreshRatings has built an adapter. Before any reviews
                // are shown, scrolling does nothing here.
                if (reviewAdapter != null && reviewAdapter.getReviews() != null) {

                    int reviewCount = reviewAdapter.getReviews().size();

                    // Uses the bottom of the ScrollView's single child as the total content
                    // height. The load is triggered once the visible bottom reaches 98% of it.
                    // Example: with a content bottom of 2000, the threshold is 1960. An 800-pixel
                    // viewport scrolled to 1200 reaches 2000, so a page loads.
                    double scrollViewHeight = scrollView.getChildAt(0).getBottom();
                    double reviewsListViewHeight = scrollViewHeight * 0.98;

                    if (reviewsListViewHeight <= scrollView.getHeight() + scrollView.getScrollY()) {

                        // When the adapter holds fewer reviews than totalReviews, the next page of
                        // up to 15 starts at the current count. Example: with 15 shown and 40 in
                        // total, reviews 15 to 29 are appended, and on the next trigger 30 to 39.
                        if (reviewCount < totalReviews) {
                            ArrayList reviewsPage = getReviewPage(reviewCount, 15);

                            reviewAdapter.addReviews(reviewsPage);
                            // Sets the content's bottom edge to the currently visible bottom right
                            // after adding the page, before the next layout pass measures the new
                            // rows.
                            scrollView.getChildAt(0).setBottom(scrollView.getHeight() + scrollView.getScrollY());

                        } else if (reviewCount > totalReviews) {
                            reviewAdapter.setReviews(getReviewPage(0, totalReviews));
                            scrollView.getChildAt(0).setBottom(scrollView.getHeight() + scrollView.getScrollY());
                        }

                        // The footer stays visible while the adapter holds fewer or more reviews
                        // than totalReviews, and disappears once all reviews are shown.
                        reviewAdapter.setShowFooter(reviewAdapter.getReviews().size() != totalReviews);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement
     * OnDetailFragmentInteraction, because onActivityCreated calls into it unconditionally.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDetailFragmentInteraction) {
            listener = (OnDetailFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDetailFragmentInteraction");
        }
    }

    /**
     * Hands this fragment to the host once the activity exists. The host is expected to call
     * setCourse at some point after this.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.attachDetailFragment(this);
    }

    /**
     * Drops the host reference so that a detached fragment no longer holds on to the activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Opens the review editor in "post_review" mode with empty text and review id 0. The text the
     * user confirms comes back through onPostReview.
     */
    private View.OnClickListener postReviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialogWithTag(ReviewEditDialog.newInstance("post_review", "", 0), ReviewEditDialog.TAG);
        }
    };

    // Sends the rating only if no other star was tapped within the last second
    private void saveProgressDelayed() {

        // Example: a tap at t=0 sets the deadline to 1000 and a tap at t=400 moves it to 1400. The
        // first runnable fires at 1000, finds 1000 < 1400 and sends nothing. The second fires at
        // 1400 and sends the latest value.
        lastUpdateTime = System.currentTimeMillis() + 1000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() >= lastUpdateTime) {
                    // Converts bar progress back to stars by dividing by 20, so 60 becomes 3. The
                    // text argument is empty, which sends a rating without a review. The result
                    // arrives in onReviewSaved or onReviewError.
                    new SaveReviewTask(thisFragment, course.getParentKey(), "", myRatingBar.getProgress() / 20).execute();
                }
            }
        }, 1000);
    }

    protected void loadDetails() {

    }

    protected void onDropOutFailed() {

    }

    /**
     * Entry point for showing a course. It must be called after onCreateView, because both
     * branches touch views. With null, the spinner is replaced by the empty-state view and the
     * content stays hidden.
     */
    protected void setCourse(Course course) {
        this.course = course;
        if (course != null) {
            populateCourseDetails();
        } else {
            loadingSpinner.setVisibility(View.GONE);
            emptyStateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every section from the current course, which must be non-null. It toggles each block's
     * visibility from its data, reveals the content, then builds the license block and finally the
     * ratings. The elapsed setup time in milliseconds is logged at the end.
     */
    public void populateCourseDetails() {
        long time = System.currentTimeMillis();

        if (course.isRequiresApprovalFlag()) {
            certificateLayout.setVisibility(View.VISIBLE);
        } else {
            certificateLayout.setVisibility(View.GONE);
        }

        // Duration is treated as a number of minutes. A duration of 0 hides both the label and the
        // value.
        if (course.getDuration() == 0) {
            durationLabel.setVisibility(View.GONE);
            durationValue.setVisibility(View.GONE);
        } else {
            durationValue.setVisibility(View.VISIBLE);
            durationLabel.setVisibility(View.VISIBLE);

            // Splits the minutes into whole hours and the remainder. Example: 125 gives 2 and 5,
            // shown as "2 hours 5 minutes". 60 gives "1 hour " with a trailing space, and 1 gives
            // "1 minute".
            int hours = course.getDuration() / 60;
            int minutes = course.getDuration() % 60;

            StringBuilder builder = new StringBuilder();
            if (hours > 0) {
                builder.append(hours);
                builder.append(hours == 1 ? " hour" : " hours");
                builder.append(" ");
            }
            if (minutes > 0) {

                builder.append(minutes);
                builder.append(minutes == 1 ? " minute" : " minutes");
            }

            durationValue.setText(builder.toString());
        }

        // The system requirements block is shown only when getEscapedTitle is non-null. The value
        // is rendered as HTML.
        if (course.getEscapedTitle() != null) {
            systemRequirementsLayout.setVisibility(View.VISIBLE);
            AppUtils.setHtml(systemRequirementsText, course.getEscapedTitle());
        } else {
            systemRequirementsLayout.setVisibility(View.GONE);
        }

        // The whole rating area depends on isNotifyOnChange. Within it, only an enrolled user gets
        // the rating controls. The delete-rating button appears only when a summary exists with a
        // rating of at least 1.
        if (course.isNotifyOnChange()) {

            if (course.isEnrolledFlag()) {
                yourRatingLayout.setVisibility(View.VISIBLE);
                ratingLayout.setVisibility(View.VISIBLE);
                ratingsFooter.setVisibility(View.VISIBLE);
                deleteRatingButton.setVisibility(course.getReviewSummary() == null || course.getReviewSummary().getMyRating() <= 0 ? View.GONE : View.VISIBLE);
            } else {
                ratingLayout.setVisibility(View.GONE);
                ratingsFooter.setVisibility(View.GONE);
                deleteRatingButton.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE, so the "your rating" row still takes up its space in the
            // layout while hidden.
            yourRatingLayout.setVisibility(View.INVISIBLE);
            ratingLayout.setVisibility(View.GONE);
            ratingsFooter.setVisibility(View.GONE);
            deleteRatingButton.setVisibility(View.GONE);
        }

        if (course.isReviewsAllowed()) {
            optionsLayout.setVisibility(View.VISIBLE);
            secondaryOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            optionsLayout.setVisibility(View.GONE);
            secondaryOptionsLayout.setVisibility(View.GONE);
        }

        // The actions row is shown when the course is sharable or tagged, and hidden only when it
        // is neither.
        actionsLayout.setVisibility(!course.isSharableFlag() && !course.isTagged() ? View.GONE : View.VISIBLE);

        contentLayout.setVisibility(View.VISIBLE);
        loadingSpinner.setVisibility(View.GONE);

        // Each counter shows one course number and is hidden together with its icon when that
        // number is 0 or less. For example, getExamsNum fills enrollmentValue and controls
        // ratingsCountIcon.
        ratingsTotalValue.setText(Integer.toString(course.getLecturesNum()));
        enrollmentValue.setText(Integer.toString(course.getExamsNum()));
        completionValue.setText(Integer.toString(course.getMaterialsNum()));
        commentCountValue.setText(Integer.toString(course.getSortOrder()));

        progressIcon.setVisibility(course.getLecturesNum() > 0 ? View.VISIBLE : View.GONE);
        ratingsTotalValue.setVisibility(course.getLecturesNum() > 0 ? View.VISIBLE : View.GONE);

        ratingsCountIcon.setVisibility(course.getExamsNum() > 0 ? View.VISIBLE : View.GONE);
        enrollmentValue.setVisibility(course.getExamsNum() > 0 ? View.VISIBLE : View.GONE);

        commentCountIcon.setVisibility(course.getMaterialsNum() > 0 ? View.VISIBLE : View.GONE);
        completionValue.setVisibility(course.getMaterialsNum() > 0 ? View.VISIBLE : View.GONE);

        reviewCountIcon.setVisibility(course.getSortOrder() > 0 ? View.VISIBLE : View.GONE);
        commentCountValue.setVisibility(course.getSortOrder() > 0 ? View.VISIBLE : View.GONE);

        // Section names take precedence over the category title. Only when there are no sections
        // is the category title shown in the tags row.
        if (course.getSections() != null && !course.getSections().isEmpty()) {

            String tags = "";
            for (int i = 0; i < course.getSections().size(); i++) {
                // Joins the names with ", " and leaves no separator after the last one. Example:
                // sections named A, B and C give "A, B, C".
                tags += ((NamedItem) course.getSections().get(i)).getName() + (i == course.getSections().size() - 1 ? "" : ", ");
            }
            tagsValue.setText(tags);
        } else {
            tagsValue.setText(course.getCategoryTitle());
        }

        languageValue.setText(course.getBadgeUrl());

        if (course.isReviewsAllowedFlag()) {
            mobileCompatibilityValue.setText(AppUtils.translate("Yes"));
        } else {
            mobileCompatibilityValue.setText(AppUtils.translate("No"));
        }

        ArrayList notes = course.getNotes();

        showCourseInfo(notes);

        // The description must be non-null, because equals is called on it directly. An empty
        // description hides the whole description block.
        if (!course.getDescription().equals("")) {
            AppUtils.setHtml(descriptionText, course.getDescription());
            descriptionLabel.setText(AppUtils.translate("Description"));
            descriptionLayout.setVisibility(View.VISIBLE);
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }

        // The instructor block appears if either the name or the bio is non-empty. Only the label
        // and the name view are toggled; the bio view's visibility is not changed here.
        if ((course.getInstructorName() != null && !course.getInstructorName().equals("")) || (course.getInstructorBio() != null && !course.getInstructorBio().equals(""))) {
            instructorLabel.setVisibility(View.VISIBLE);
            instructorName.setVisibility(View.VISIBLE);
            instructorName.setText(course.getInstructorName());
            instructorBio.setText(course.getInstructorBio());
        } else {
            instructorLabel.setVisibility(View.GONE);
            instructorName.setVisibility(View.GONE);
        }

        updateLicense();

        refreshRatings();

        AppUtils.log("The details fragment got set up in time: " + (System.currentTimeMillis() - time));
    }

    /**
     * Rebuilds the info rows from the notes, one horizontal row per Notice with a bold label and a
     * value. A null list leaves the existing rows untouched, while an empty list clears them.
     */
    private void showCourseInfo(ArrayList notes) {
        if (notes != null) {

            infoRowsContainer.removeAllViews();

            Iterator it = notes.iterator();
            while (it.hasNext()) {

                Notice note = (Notice) it.next();
                LinearLayout rowLayout = new LinearLayout(getActivity());
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setPadding(0, 0, 0, AppUtils.dpToPx(getActivity(), 5));

                TextView labelView = new TextView(getActivity());
                labelView.setText(note.getTitle());
                labelView.setPadding(0, 0, AppUtils.dpToPx(getActivity(), 8), 0);
                labelView.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.detail_label));
                labelView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
                labelView.setTextSize(13);
                labelView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                TextView valueView = new TextView(getActivity());
                // The type is compared case-insensitively. "date" and "dateTime" values are
                // formatted from the UTC text by two different DateTimeUtils helpers; any other
                // type shows the raw text.
                if (note.getType().equalsIgnoreCase("date")) {
                    valueView.setText(DateTimeUtils.formatStoredDate(note.getTextUtc()));
                } else if (note.getType().equalsIgnoreCase("dateTime")) {
                    valueView.setText(DateTimeUtils.formatLocalTime(note.getTextUtc()));
                } else {
                    valueView.setText(note.getText());
                }
                valueView.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.detail_value));
                valueView.setTextSize(13);
                valueView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                rowLayout.addView(labelView);
                rowLayout.addView(valueView);

                infoRowsContainer.addView(rowLayout);
            }
        }
    }

    private void updateLicense() {

        if (course.getCoverUrl() != null && !course.getCoverUrl().equals("")) {
            licenseLabel.setVisibility(View.VISIBLE);
            licenseValue.setVisibility(View.VISIBLE);
            licenseDivider.setVisibility(View.VISIBLE);

            if (!course.getIconUrl().toLowerCase().contains("copyright")) {
                licenseValue.setText(AppUtils.translate("Creative Commons"));
                creativeCommonsIcon.setVisibility(View.VISIBLE);

                // The license version digit sits five characters before the end of the value
                String coverUrl = course.getCoverUrl();
                // Reads a single character five from the end. Example: for a value 20 characters
                // long, index 15 is read. That character must be a decimal digit, or
                // Integer.parseInt throws NumberFormatException.
                int versionIndex = coverUrl.length() - 5;
                int versionNumber = Integer.parseInt(coverUrl.charAt(versionIndex) + "");

                // Only digits 2 to 7 have an icon. Any other digit hides the icon, although the
                // "Creative Commons" text is still shown.
                switch (versionNumber) {
                    case 2:
                        creativeCommonsIcon.setBackgroundResource(DrawableRes.license_icon_2);
                        break;
                    case 3:
                        creativeCommonsIcon.setBackgroundResource(DrawableRes.license_icon_3);
                        break;
                    case 4:
                        creativeCommonsIcon.setBackgroundResource(DrawableRes.license_icon_4);
                        break;
                    case 5:
                        creativeCommonsIcon.setBackgroundResource(DrawableRes.license_icon_5);
                        break;
                    case 6:
                        creativeCommonsIcon.setBackgroundResource(DrawableRes.license_icon_6);
                        break;
                    case 7:
                        creativeCommonsIcon.setBackgroundResource(DrawableRes.license_icon_7);
                        break;
                    default:
                        creativeCommonsIcon.setVisibility(View.GONE);
                }

                // Tapping the icon opens getIconUrl in whatever app handles ACTION_VIEW for that
                // URI.
                creativeCommonsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(course.getIconUrl()));
                        startActivity(browserIntent);
                    }
                });

            } else {
                licenseValue.setText(AppUtils.translate("© Copyright. All rights reserved"));
                creativeCommonsIcon.setVisibility(View.GONE);

                ArrayList attachments = course.getAttachments();

                showCopyrightDetails(attachments);
            }
        } else {
            licenseLabel.setVisibility(View.GONE);
            licenseValue.setVisibility(View.GONE);
            licenseDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one vertical block per CourseAbout to reviewsContainer, after whatever it already
     * holds. Each block has a 30dp title bar, the about text and one bulleted line per bullet. A
     * null list adds nothing.
     */
    private void showCopyrightDetails(ArrayList attachments) {
        if (attachments != null) {

            Iterator it = attachments.iterator();

            while (it.hasNext()) {

                CourseAbout info = (CourseAbout) it.next();

                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(0, 0, 0, AppUtils.dpToPx(getActivity(), 10));

                TextView titleTextView = new TextView(getActivity());
                titleTextView.setText(info.getTitle());
                titleTextView.setPadding(AppUtils.dpToPx(getActivity(), 10), 0, 0, 0);
                titleTextView.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.section_title));
                titleTextView.setTextSize(13);
                titleTextView.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.section_title_background));

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getActivity(), 30));
                titleTextView.setLayoutParams(lp);
                titleTextView.setGravity(Gravity.CENTER_VERTICAL);

                TextView aboutTextView = new TextView(getActivity());
                aboutTextView.setText(info.getAbout());
                aboutTextView.setPadding(AppUtils.dpToPx(getActivity(), 10), AppUtils.dpToPx(getActivity(), 10), 0, 0);
                aboutTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                aboutTextView.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.detail_value));
                aboutTextView.setTextSize(13);

                linearLayout.addView(titleTextView);
                linearLayout.addView(aboutTextView);

                // Bullets are cast to a list of strings. Each line is rendered as HTML with a
                // bullet entity and four non-breaking spaces in front, so markup inside an
                // instruction is interpreted.
                for (String instruction : (ArrayList<String>) info.getBullets()) {
                    TextView bulletItem = new TextView(getActivity());
                    AppUtils.setHtml(bulletItem, "&#8226&nbsp;&nbsp;&nbsp;&nbsp;" + instruction);
                    bulletItem.setPadding(AppUtils.dpToPx(getActivity(), 10), AppUtils.dpToPx(getActivity(), 10), 0, 0);
                    bulletItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    bulletItem.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.detail_value));
                    bulletItem.setTextSize(13);
                    linearLayout.addView(bulletItem);
                }

                reviewsContainer.addView(linearLayout);
            }
        }
    }

    /**
     * A non-empty list replaces the adapter with a new one built on this list. An empty or null
     * list only hides the list and divider, and keeps any earlier adapter for the scroll listener.
     */
    private void showReviews(ArrayList reviewList) {
        if (reviewList != null && !reviewList.isEmpty()) {

            reviewsDivider.setVisibility(View.VISIBLE);
            reviewsRecycler.setVisibility(View.VISIBLE);
            ratingsFooter.setVisibility(View.VISIBLE);
            actionsLayout.setVisibility(course.isSharableFlag() || course.isTagged() ? View.VISIBLE : View.GONE);

            reviewAdapter = new CourseReviewAdapter(getActivity(), reviewList, this);
            reviewsRecycler.setAdapter(reviewAdapter);
            // Turning off nested scrolling lets the outer ScrollView do all the scrolling, so the
            // scroll listener sees the whole list's height.
            reviewsRecycler.setNestedScrollingEnabled(false);
        } else {
            reviewsDivider.setVisibility(View.GONE);
            reviewsRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws everything derived from the review summary: totals, the average and own-rating bars,
     * the summary text, button visibility, the profile thumbnail and the first page of reviews. It
     * does nothing while the course or its summary is null.
     */
    public void refreshRatings() {

        if (course != null && course.getReviewSummary() != null) {

            // Recomputed on every refresh, so the paging state follows the latest summary after
            // any save or delete.
            totalReviews = course.getReviewSummary().getReviews().size();

            // Maps a 0 to 5 average onto the 0 to 100 bar. Example: 3.7 × 20 = 74. 3.74 gives
            // 74.8, which rounds to 75.
            int progress = (int) Math.round(course.getReviewSummary().getRatingAvg() * 20);

            // The pattern shows at most one decimal and drops a trailing zero. 3.7 shows as "3.7",
            // 4.0 as "4", and 3.75 rounds to one decimal.
            DecimalFormat df = new DecimalFormat("0.#");
            averageRating.setText(df.format(course.getReviewSummary().getRatingAvg()));

            averageRatingBar.setProgress(progress);
            ratingsSummary.setText(buildRatingsSummary(course.getReviewSummary().getRatingCount(), course.getReviewSummary().getReviewCount()));
            // The user's own star count is scaled the same way, so 3 stars give progress 60 and 0
            // clears the bar.
            myRatingBar.setProgress(course.getReviewSummary().getMyRating() * 20);

            String profileImageUrl = AppUtils.getPreferences(getContext()).getString("imageUrl", "");

            // The post button disappears once the user has reviewed, so a second review cannot be
            // started from here.
            postReviewButton.setVisibility(course.getReviewSummary().hasReviewed() ? View.GONE : View.VISIBLE);
            deleteRatingButton.setVisibility(course.getReviewSummary() == null || course.getReviewSummary().getMyRating() <= 0 ? View.GONE : View.VISIBLE);

            Picasso.get().load(profileImageUrl).placeholder(DrawableRes.default_profile_image).into(thumbnailImage);

            // Always restarts at the first page of up to 15 reviews. The scroll listener then
            // continues paging from the adapter's new size.
            showReviews(getReviewPage(0, 15));

            try {
                // After a refresh, an open review editor that still holds text is closed. An
                // editor with empty input stays open. Any failure while looking it up is only
                // logged.
                ReviewEditDialog dialog = (ReviewEditDialog) getChildFragmentManager().findFragmentByTag(ReviewEditDialog.TAG);

                if (dialog != null && !dialog.getInputText().isEmpty()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Success callback of SaveReviewTask. The response must carry a "ratingData" field whose
     * string value is itself JSON for a ReviewSummary. A null response is ignored, and parse
     * errors are only printed.
     */
    @Override
    public void onReviewSaved(String response) {

        if (response != null) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                ReviewSummary reviewSummary = ReviewSummary.fromJson(jsonObject.getString("ratingData"));

                // Stores the new summary on the course before refreshRatings, because
                // refreshRatings reads everything back from the course.
                course.setOrganization(reviewSummary);
                refreshRatings();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Error callback of SaveReviewTask. It patches the existing summary with the server's own
     * rating, average and rating count, then redraws so the bars go back to the stored values. The
     * course must already have a summary.
     */
    @Override
    public void onReviewError(String response) {

        if (response != null) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                ReviewSummary reviewSummary = course.getReviewSummary();

                // opt methods fall back to 0 for missing keys. Only a malformed JSON body throws
                // here, and that exception is just logged.
                reviewSummary.setMyRating(jsonObject.optInt("myRating", 0));
                reviewSummary.setRatingAvg(jsonObject.optDouble("avgRating", 0));
                reviewSummary.setRatingCount(jsonObject.optInt("nrOfRatings", 0));

                course.setOrganization(reviewSummary);

                refreshRatings();
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Invoked by the review list's delete action. It asks for confirmation under the
     * "onDeleteReply" request id, and confirming runs DeleteReplyTask for this review's id.
     */
    @Override
    public void onDeleteReview(Review review) {
        String action = "onDeleteReply";
        showConfirmDialog(action, review.getId());
    }

    /**
     * Builds a confirmation dialog whose request id is the action string and whose data is the id,
     * boxed to Long. onDialogClick receives both back. An action without a case gets an empty
     * message.
     */
    private void showConfirmDialog(String action, long id) {

        String dialogTitle = "";
        switch (action) {

            case "onDeleteRating":
                dialogTitle = AppUtils.translate("The rating will be deleted. Continue?");
                break;
            case "onDeleteReview":
                dialogTitle = AppUtils.translate("The review will be deleted. Continue?");
                break;
            case "onDeleteReply":
                dialogTitle = AppUtils.translate("The reply will be deleted. Continue?");
                break;
            default:
                break;
        }

        AlertDialogFragment fragment = new AlertDialogFragment.Builder()
                .setRequestId(action)
                .setMessage(dialogTitle)
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel"))
                .setData(id)
                .build();

        // The dialog is shown in the child fragment manager, so its click result is delivered to
        // this fragment through onDialogClick.
        fragment.show(getChildFragmentManager(), "SchooxAlertDialogFragment");
    }

    /**
     * Opens the editor in "edit_reply" mode, prefilled with the review's existing reply text. The
     * review must have a reply, or getReply().getText() fails. The edited text returns through
     * onUpdateReply.
     */
    @Override
    public void onLikeReview(Review review) {
        showDialogWithTag(ReviewEditDialog.newInstance("edit_reply", review.getReply().getText(), review.getId()), ReviewEditDialog.TAG);
    }

    /**
     * Opens an empty editor in "reply" mode for the given review's id. The result also returns
     * through onUpdateReply.
     */
    @Override
    public void onReplyToReview(Review review) {
        showDialogWithTag(ReviewEditDialog.newInstance("reply", "", review.getId()), ReviewEditDialog.TAG);
    }

    /**
     * Invoked by the review list's report action. It confirms under "onDeleteReview", and
     * confirming runs DeleteReviewTask for this review's id.
     */
    @Override
    public void onReportReview(Review review) {
        String action = "onDeleteReview";
        showConfirmDialog(action, review.getId());
    }

    /**
     * Sends the editor's text as a reply for the review id, tied to the course's parent key.
     */
    @Override
    public void onUpdateReply(String request, long reviewId) {
        new SaveReplyTask(this, reviewId, request, course.getParentKey()).execute();
    }

    /**
     * Cancel does nothing. On OK, the request id selects the task. The two review cases cast the
     * data back to the Long that showConfirmDialog stored, and an unknown request id is ignored.
     */
    @Override
    public void onDialogClick(String requestId, boolean isOk, Serializable data) {

        if (isOk) {
            switch (requestId) {

                case "onDeleteRating":
                    new RemoveRatingTask(this, course.getParentKey()).execute();
                    break;
                case "onDeleteReview":
                    new DeleteReviewTask(this, (Long) data, course.getParentKey()).execute();
                    break;
                case "onDeleteReply":
                    new DeleteReplyTask(this, (Long) data, course.getParentKey()).execute();
                    break;
            }
        }
    }

    /**
     * Posts the review text with a rating of 0. The same SaveReviewTask callbacks as a star rating
     * then update the summary.
     */
    @Override
    public void onPostReview(String request) {
        new SaveReviewTask(thisFragment, course.getParentKey(), request, 0).execute();
    }

    /**
     * Returns a copy of the reviews from startIndex up to startIndex + pageSize, with the end
     * clamped to totalReviews. Example: with 40 in total, (30, 15) gives indices 30 to 39. When
     * totalReviews is 0 the end becomes 0. startIndex must not exceed the clamped end, or subList
     * throws.
     */
    public ArrayList getReviewPage(int startIndex, int pageSize) {

        int endIndex = startIndex + pageSize;
        if (endIndex >= totalReviews && totalReviews > 0) {
            endIndex = totalReviews;
        } else if (totalReviews <= 0) {
            endIndex = 0;
        }

        // Wraps the subList in a new ArrayList, so the adapter gets its own list rather than a
        // view into the summary's list.
        return new ArrayList(course.getReviewSummary().getReviews().subList(startIndex, endIndex));
    }

    /**
     * Builds text such as "1 Rating, 3 Reviews", using the singular word only for a count of
     * exactly 1. Counts of 0 take the plural form, as in "0 Ratings, 0 Reviews".
     */
    private String buildRatingsSummary(int ratingCount, int reviewCount) {

        StringBuilder builder = new StringBuilder();

        if (ratingCount == 1) {
            builder.append(ratingCount).append(" ").append(AppUtils.translate("Rating"));
        } else {
            builder.append(ratingCount).append(" ").append(AppUtils.translate("Ratings"));

        }

        builder.append(", ");

        if (reviewCount == 1) {
            builder.append(reviewCount).append(" ").append(AppUtils.translate("Review"));
        } else {
            builder.append(reviewCount).append(" ").append(AppUtils.translate("Reviews"));

        }

        return builder.toString();
    }
}
