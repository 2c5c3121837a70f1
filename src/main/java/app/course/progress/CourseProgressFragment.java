/*
 * Shows a learner's progress summary for a curriculum: a progress bar or an admin-completion note,
 * time spent, due date with overdue highlighting, completion count with a view-more link, several
 * dates, counts, duration and instructor. Data comes from a CurriculumViewModel shared at activity
 * scope. onAttach obtains the model, and onCreateView inflates the layout, subscribes to
 * paramsData and binds the view fields. Each non-null summary that is no longer loading goes
 * through bindData, which hides rows whose value is missing, zero or shows as empty text. After
 * each bind the listener is told the content changed, and the view-more row forwards taps to it.
 */
package app.course.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import curriculum.CurriculumSummary;
import curriculum.CurriculumViewModel;

import java.time.LocalDate;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class CourseProgressFragment extends BaseFragment {
    /**
     * Obtained in onAttach from the activity's ViewModelProvider, so other fragments of the same
     * activity get the same instance; it must exist before onCreateView subscribes to it.
     */
    private CurriculumViewModel viewModel;
    private View rootView;
    private LinearLayout viewMoreLayout;
    /**
     * Set only by newInstance and not stored in the arguments bundle; bindData falls back to the
     * host activity when it is null.
     */
    private CourseProgressListener listener;

    private ProgressBar progressBar;
    private TextView progressText;
    private TextView adminText;
    private LinearLayout timeSpentLayout;
    private TextView timeSpent;
    private LinearLayout dueLayout;
    private TextView dueDate;
    private TextView dueLabel;
    private ImageView statusIcon;
    /**
     * Captured in bindViews before any data is bound, so bindData can restore the normal look of
     * the due row after an overdue summary was shown earlier.
     */
    private ColorStateList dueDateDefaultColors;
    private ColorStateList dueLabelDefaultColors;
    private Drawable statusIconDefault;
    private LinearLayout completedTimesLayout;
    private TextView completedTimes;
    private LinearLayout enrollDateLayout;
    private TextView enrollDate;
    private LinearLayout completionDateLayout;
    private TextView completionDate;

    private LinearLayout expirationDateLayout;
    private TextView expirationDate;
    private LinearLayout lastRetakeDateLayout;
    private TextView lastRetakeDate;
    private LinearLayout coursesLayout;
    private TextView coursesCount;
    private LinearLayout eventsLayout;
    private TextView eventsCount;
    private LinearLayout durationLayout;
    private TextView duration;
    private TextView instructor;

    /**
     * Must run after rootView is inflated and before the first bindData, because every field used
     * there is assigned here and the default due-row colors and icon are recorded here.
     */
    private void bindViews() {
        ((TextView) rootView.findViewById(ViewIds.progressLabel)).setText(AppUtils.translate("Progress:"));
        progressBar = rootView.findViewById(ViewIds.progressBar);
        progressText = rootView.findViewById(ViewIds.progressText);
        adminText = rootView.findViewById(ViewIds.adminText);
        adminText.setText(AppUtils.translate("by Admin"));
        timeSpentLayout = rootView.findViewById(ViewIds.timeSpentLayout);
        ((TextView) rootView.findViewById(ViewIds.timeSpentLabel)).setText(AppUtils.translate("Time spent:"));
        timeSpent = rootView.findViewById(ViewIds.timeSpentValue);
        dueLayout = rootView.findViewById(ViewIds.dueLayout);
        dueLabel = rootView.findViewById(ViewIds.dueLabel);
        dueLabel.setText(AppUtils.translate("Due for:"));
        dueDate = rootView.findViewById(ViewIds.dueValue);
        statusIcon = rootView.findViewById(ViewIds.dueIcon);
        dueDateDefaultColors = dueDate.getTextColors();
        dueLabelDefaultColors = dueLabel.getTextColors();
        statusIconDefault = statusIcon.getDrawable();
        completedTimesLayout = rootView.findViewById(ViewIds.completedTimesLayout);
        ((TextView) rootView.findViewById(ViewIds.completedTimesLabel)).setText(AppUtils.translate("Completed times:"));
        completedTimes = rootView.findViewById(ViewIds.completedTimesValue);
        viewMoreLayout = rootView.findViewById(ViewIds.viewMoreLayout);
        enrollDateLayout = rootView.findViewById(ViewIds.enrollDateLayout);
        ((TextView) rootView.findViewById(ViewIds.enrollDateLabel)).setText(AppUtils.translate("Enroll Date:"));
        enrollDate = rootView.findViewById(ViewIds.enrollDateValue);
        completionDateLayout = rootView.findViewById(ViewIds.completionDateLayout);
        ((TextView) rootView.findViewById(ViewIds.completionDateLabel)).setText(AppUtils.translate("Completion Date:"));
        completionDate = rootView.findViewById(ViewIds.completionDateValue);
        expirationDateLayout = rootView.findViewById(ViewIds.expirationDateLayout);
        ((TextView) rootView.findViewById(ViewIds.expirationDateLabel)).setText(AppUtils.translate("Expiration Date:"));
        expirationDate = rootView.findViewById(ViewIds.expirationDateValue);
        lastRetakeDateLayout = rootView.findViewById(ViewIds.lastRetakeDateLayout);
        ((TextView) rootView.findViewById(ViewIds.lastRetakeDateLabel)).setText(AppUtils.translate("Last Retake Date:"));
        lastRetakeDate = rootView.findViewById(ViewIds.lastRetakeDateValue);
        coursesLayout = rootView.findViewById(ViewIds.coursesLayout);
        ((TextView) rootView.findViewById(ViewIds.coursesLabel)).setText(AppUtils.translate("Courses:"));
        coursesCount = rootView.findViewById(ViewIds.coursesValue);
        eventsLayout = rootView.findViewById(ViewIds.eventsLayout);
        ((TextView) rootView.findViewById(ViewIds.eventsLabel)).setText(AppUtils.translate("Events:"));
        eventsCount = rootView.findViewById(ViewIds.eventsValue);
        durationLayout = rootView.findViewById(ViewIds.durationLayout);
        ((TextView) rootView.findViewById(ViewIds.durationLabel)).setText(AppUtils.translate("Estimated Duration:"));
        duration = rootView.findViewById(ViewIds.durationValue);
        ((TextView) rootView.findViewById(ViewIds.instructorLabel)).setText(AppUtils.translate("Instructor:"));
        instructor = rootView.findViewById(ViewIds.instructorValue);
    }

    /**
     * Called by the paramsData observer; null values and summaries still loading are ignored, so
     * the previous content stays on screen until a finished summary arrives.
     */
    private void onDataLoaded(CurriculumSummary data) {
        if (data == null) return;
        if (!data.isLoading())
            bindData(data);
    }

    /**
     * Reached only through the click listener set in bindData, which also makes sure listener is
     * non-null by the time the row can be tapped.
     */
    private void onViewMoreClicked(View v) {
        listener.onViewMore();
    }

    /**
     * Callbacks for the hosting screen: onContentUpdated after every bind, and onViewMore when the
     * view-more row is tapped.
     */
    public interface CourseProgressListener {
        void onContentUpdated();

        void onViewMore();
    }

    /**
     * The arguments bundle stays empty; the listener lives only in the field, so it is lost if the
     * fragment is created any other way.
     */
    public static CourseProgressFragment newInstance(CourseProgressListener listener) {

        CourseProgressFragment fragment = new CourseProgressFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Runs again for every new summary, so most rows set their visibility in both branches rather
     * than relying on the layout's initial state.
     */
    private void bindData(CurriculumSummary data) {
        // A non-empty admin-completion value replaces the bar with the "by Admin" text; the
        // percentage text is set in both cases, e.g. 40 shows "40%".
        if (AppUtils.nullIfEmpty(data.getCompleteByAdmin()) != null) {
            progressBar.setVisibility(View.GONE);
            adminText.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(data.getProgress());
            adminText.setVisibility(View.GONE);
        }
        progressText.setText((data.getProgress() + "%"));
        // The optional rows below share one pattern: hide when the value is null or empty,
        // otherwise show it, set the text, and let toggleRowVisibility hide it again if the text
        // that was set turns out empty.
        if (AppUtils.nullIfEmpty(data.getTotalTime()) == null)
            timeSpentLayout.setVisibility(View.GONE);
        else {
            timeSpentLayout.setVisibility(View.VISIBLE);
            timeSpent.setText(data.getTotalTime());
            toggleRowVisibility(ViewIds.timeSpentLayout, ViewIds.timeSpentValue);
        }
        if (AppUtils.nullIfEmpty(data.getDueDate()) == null)
            dueLayout.setVisibility(View.GONE);
        else {
            dueLayout.setVisibility(View.VISIBLE);
            dueDate.setText(DateTimeUtils.formatDate(data.getDueDate()));
            toggleRowVisibility(ViewIds.dueLayout, ViewIds.dueValue);
            // Due date already passed: highlight the date, label and icon
            if (data.getDueDate().compareTo(String.valueOf(LocalDate.now())) < 0) {
                // The check above compares the due date and today's date as strings, which orders
                // correctly only when the due date begins in the same year-month-day form as
                // LocalDate.toString(), for example "2023-04-09" < "2023-04-10". A date equal to
                // today is not highlighted. A later non-overdue bind restores the default colors
                // and icon.
                dueDate.setTextColor(ContextCompat.getColor(getContext(), ColorRes.overdue));
                dueLabel.setTextColor(ContextCompat.getColor(getContext(), ColorRes.overdue));
                statusIcon.setImageResource(DrawableRes.overdueIcon);
            } else {
                dueDate.setTextColor(dueDateDefaultColors);
                dueLabel.setTextColor(dueLabelDefaultColors);
                statusIcon.setImageDrawable(statusIconDefault);
            }
        }
        // Zero completions hide the row; one shows the count without the view-more link; two or
        // more, e.g. 3, also show the translated "View more" row wired to onViewMoreClicked, with
        // the click listener replaced on each bind.
        if (data.getCompletionsCount() == 0) {
            completedTimesLayout.setVisibility(View.GONE);
        } else {
            completedTimesLayout.setVisibility(View.VISIBLE);
            completedTimes.setText(String.valueOf(data.getCompletionsCount()));
            if (data.getCompletionsCount() > 1) {
                ((TextView) rootView.findViewById(ViewIds.viewMoreText)).setText(AppUtils.translate("View more"));
                viewMoreLayout.setVisibility(View.VISIBLE);
                viewMoreLayout.setOnClickListener(v -> {
                    onViewMoreClicked(v);
                });
            } else {
                viewMoreLayout.setVisibility(View.GONE);
            }
        }

        if (AppUtils.nullIfEmpty(data.getTimeEnrolled()) == null)
            enrollDateLayout.setVisibility(View.GONE);
        else {
            enrollDateLayout.setVisibility(View.VISIBLE);
            enrollDate.setText(DateTimeUtils.formatDate(data.getTimeEnrolled()));
            toggleRowVisibility(ViewIds.enrollDateLayout, ViewIds.enrollDateValue);
        }
        if (AppUtils.nullIfEmpty(data.getCompletionDate()) == null)
            completionDateLayout.setVisibility(View.GONE);
        else {
            completionDateLayout.setVisibility(View.VISIBLE);
            completionDate.setText(DateTimeUtils.formatDate(data.getCompletionDate()));
            toggleRowVisibility(ViewIds.completionDateLayout, ViewIds.completionDateValue);
        }
        // Hidden when the expiration time is missing or starts with "-", when the status is
        // missing, or when the status equals "expired" in any letter case, e.g. "Expired";
        // otherwise the formatted expiration time is shown.
        if (AppUtils.nullIfEmpty(data.getExpirationTime()) == null || data.getExpirationTime().startsWith("-") || AppUtils.nullIfEmpty(data.getExpirationStatus()) == null || data.getExpirationStatus().equalsIgnoreCase("expired"))
            expirationDateLayout.setVisibility(View.GONE);
        else {
            expirationDateLayout.setVisibility(View.VISIBLE);
            expirationDate.setText(DateTimeUtils.formatDate(data.getExpirationTime()));
            toggleRowVisibility(ViewIds.expirationDateLayout, ViewIds.expirationDateValue);
        }
        if (AppUtils.nullIfEmpty(data.getLastRetake()) == null)
            lastRetakeDateLayout.setVisibility(View.GONE);
        else {
            lastRetakeDateLayout.setVisibility(View.VISIBLE);
            lastRetakeDate.setText(DateTimeUtils.formatDate(data.getLastRetake()));
            toggleRowVisibility(ViewIds.lastRetakeDateLayout, ViewIds.lastRetakeDateValue);
        }
        // Counts and duration treat zero, not null, as absent; a value of 5 is shown as "5" and
        // the toggle keeps the row visible. The duration is shown as the raw number with no unit
        // added here.
        if (data.getNumOfCourses() == 0)
            coursesLayout.setVisibility(View.GONE);
        else {
            coursesLayout.setVisibility(View.VISIBLE);
            coursesCount.setText(String.valueOf(data.getNumOfCourses()));
            toggleRowVisibility(ViewIds.coursesLayout, ViewIds.coursesValue);
        }
        if (data.getEvents() == 0)
            eventsLayout.setVisibility(View.GONE);
        else {
            eventsLayout.setVisibility(View.VISIBLE);
            eventsCount.setText(String.valueOf(data.getEvents()));
            toggleRowVisibility(ViewIds.eventsLayout, ViewIds.eventsValue);
        }
        if (data.getEstimatedDuration() == 0)
            durationLayout.setVisibility(View.GONE);
        else {
            durationLayout.setVisibility(View.VISIBLE);
            duration.setText(String.valueOf(data.getEstimatedDuration()));
            toggleRowVisibility(ViewIds.durationLayout, ViewIds.durationValue);
        }
        // Missing name parts are treated as empty, so the toggle below hides the row when there
        // is no instructor.
        String instructorName = ((data.getInstructorFirstName() == null ? "" : data.getInstructorFirstName()) + " " + (data.getInstructorLastName() == null ? "" : data.getInstructorLastName())).trim();
        instructor.setText(instructorName);
        toggleRowVisibility(ViewIds.instructorLayout, ViewIds.instructorValue);

        // Instances not made through newInstance have no listener, so the host activity is used;
        // the cast throws ClassCastException if that activity does not implement
        // CourseProgressListener.
        if (listener == null)
            listener = (CourseProgressListener) getActivity();
        listener.onContentUpdated();
    }

    // Hides the row when its value text is empty
    private void toggleRowVisibility(int rowId, int valueTextId) {
        TextView valueText = rootView.findViewById(valueTextId);
        LinearLayout row = rootView.findViewById(rowId);
        row.setVisibility(AppUtils.nullIfEmpty(valueText.getText().toString()) == null ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, which subscribes to this model, so the model is already set
        // when the observer is registered.
        viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);

    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        // Inflated with a null parent, so the root element's layout parameters from the layout
        // file are not resolved against a parent; the fragment machinery attaches the returned
        // view to its container afterwards.
        rootView = inflater.inflate(LayoutIds2.courseProgressFragment, null);
        // Tied to the view lifecycle, so the observer is removed when the view is destroyed;
        // LiveData delivers only once that owner is started, so the lookups made by bindViews just
        // below are in place before the first onDataLoaded.
        viewModel.paramsData.observe(getViewLifecycleOwner(), data -> {
            onDataLoaded(data);
        });
        bindViews();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing extra is written to the bundle, so neither the listener nor the bound data is
        // saved with the fragment's state.
        super.onSaveInstanceState(savedInstanceState);
    }
}
