/*
 * Shows the progress details of a course enrollment: progress, time spent, due date, completion
 * count and key dates. onAttach takes the view model from the hosting activity, so it is shared
 * with other users of that activity. onCreateView subscribes to the view model's enrollment
 * LiveData and binds the views. Each update that is no longer loading runs renderProgress.
 * renderProgress fills the texts, hides sections whose text ends up empty and then tells the
 * listener that the data was bound. The listener comes from newInstance or, when that is missing,
 * from the activity.
 */
package examdetail;

import android.content.Context;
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

import app.course.task.CourseDashboardViewModel;
import app.course.task.UserEnrollment;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;

public class AttemptDetailFragment extends BaseFragment {

    /**
     * The inflated layout. Every lookup in bindViews, renderProgress and toggleSectionVisibility
     * searches inside it.
     */
    private View rootView;
    private CourseDashboardViewModel viewModel;

    private ProgressBar progressBar;
    private TextView progressText;
    private TextView totalTimeView;
    private TextView completedTimesView;
    private TextView enrollDateView;
    private TextView lastRetakeDateView;
    private TextView expirationDateView;
    private TextView completionDateView;
    private ImageView statusIcon;
    private LinearLayout viewMoreLayout;
    private TextView dueForView;
    private LinearLayout lockedLayout;
    private LinearLayout requiredLayout;
    private TextView timeSpentView;
    private TextView dueForLabel;
    /**
     * Only newInstance sets this, and it is not stored in the arguments. After the system
     * recreates the fragment it stays null until renderProgress falls back to the activity.
     */
    private OnDetailListener listener;

    public interface OnDetailListener {
        void onDataBound();

        void onViewMore();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoping to requireActivity() returns the same CourseDashboardViewModel instance that the
        // activity's other users get. It must be set here because onCreateView uses it.
        viewModel = new ViewModelProvider(requireActivity()).get(CourseDashboardViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params of the XML root are not applied against the
        // container.
        rootView = inflater.inflate(LayoutIds2.fragment_attempt_detail, null);
        // LiveData delivers values only once the view lifecycle has started, which happens after
        // this method returns, so bindViews has filled the fields before onProgressUpdated first
        // runs. Tying the observer to the view lifecycle stops updates when the view is destroyed.
        viewModel.userCoursesLive.observe(getViewLifecycleOwner(), uc -> onProgressUpdated(uc));
        bindViews();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up every view used later and sets the translated labels once. renderProgress relies on
     * these fields being non-null.
     */
    private void bindViews() {
        TextView progressLabel = rootView.findViewById(ViewIds.progress_label);
        progressLabel.setText(AppUtils.translate("Progress:"));
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        progressText = rootView.findViewById(ViewIds.progress_text);

        TextView timeSpentLabel = rootView.findViewById(ViewIds.time_spent_label);
        timeSpentLabel.setText(AppUtils.translate("Time spent:"));

        timeSpentView = rootView.findViewById(ViewIds.time_spent_value);
        dueForLabel = rootView.findViewById(ViewIds.due_for_label);
        dueForLabel.setText(AppUtils.translate("Due for:"));
        dueForView = rootView.findViewById(ViewIds.due_for_value);
        statusIcon = rootView.findViewById(ViewIds.status_icon);

        TextView completedTimesLabel = rootView.findViewById(ViewIds.completed_times_label);
        completedTimesLabel.setText(AppUtils.translate("Completed times:"));
        completedTimesView = rootView.findViewById(ViewIds.completed_times_value);
        viewMoreLayout = rootView.findViewById(ViewIds.view_more_layout);

        TextView totalTimeLabel = rootView.findViewById(ViewIds.total_time_label);
        totalTimeLabel.setText(AppUtils.translate("Total Time:"));
        totalTimeView = rootView.findViewById(ViewIds.total_time_value);

        TextView enrollDateLabel = rootView.findViewById(ViewIds.enroll_date_label);
        enrollDateLabel.setText(AppUtils.translate("Enroll Date:"));
        enrollDateView = rootView.findViewById(ViewIds.enroll_date_value);

        TextView lastRetakeDateLabel = rootView.findViewById(ViewIds.last_retake_date_label);
        lastRetakeDateLabel.setText(AppUtils.translate("Last Retake Date:"));
        lastRetakeDateView = rootView.findViewById(ViewIds.last_retake_date_value);

        TextView expirationDateLabel = rootView.findViewById(ViewIds.expiration_date_label);
        expirationDateLabel.setText(AppUtils.translate("Expiration Date:"));
        expirationDateView = rootView.findViewById(ViewIds.expiration_date_value);

        TextView completionDateLabel = rootView.findViewById(ViewIds.completion_date_label);
        completionDateLabel.setText(AppUtils.translate("Completion Date:"));
        completionDateView = rootView.findViewById(ViewIds.completion_date_value);
        lockedLayout = rootView.findViewById(ViewIds.locked_layout);
        requiredLayout = rootView.findViewById(ViewIds.required_layout);
    }

    /**
     * Null and loading states are ignored, so the screen keeps its last rendered values until a
     * finished enrollment arrives.
     */
    private void onProgressUpdated(UserEnrollment userEnrollment) {
        if (userEnrollment == null) {
            return;
        }

        if (!userEnrollment.isLoading()) {
            renderProgress(userEnrollment);
        }
    }

    /**
     * The view more row only becomes clickable during renderProgress, which sets listener before
     * it returns, so listener is non-null by the time a click arrives.
     */
    private void onViewMoreClicked(View v) {
        listener.onViewMore();
    }

    /**
     * The bundle is empty, and the listener is kept only on this instance.
     */
    public static AttemptDetailFragment newInstance(OnDetailListener listener) {
        AttemptDetailFragment fragment = new AttemptDetailFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Reads each value from the enrollment and writes it into a view, then calls
     * toggleSectionVisibility, which checks the text just written. Each setText must therefore
     * come before its toggle. For example, progress 40 sets the bar to 40 and the text to "40%".
     */
    private void renderProgress(UserEnrollment userEnrollment) {
        progressBar.setProgress(userEnrollment.getProgress());
        String progress = userEnrollment.getProgress() + "%";
        progressText.setText(progress);

        // The required badge is shown for a required enrollment and hidden for one that is not.
        if (userEnrollment.isRequired()) {
            requiredLayout.setVisibility(View.VISIBLE);
            TextView requiredText = rootView.findViewById(ViewIds.required_text);
            requiredText.setText(AppUtils.translate("Required"));
        } else {
            requiredLayout.setVisibility(View.GONE);
        }

        timeSpentView.setText(userEnrollment.getTimeProgress());
        toggleSectionVisibility(ViewIds.time_spent_section, ViewIds.time_spent_value);

        // emptyToNull turns an empty due date into null, so both empty and missing dates leave
        // blank text, and the section is hidden.
        dueForView.setText(AppUtils.emptyToNull(userEnrollment.getDateDue()) != null ? userEnrollment.getDateDue() : "");
        toggleSectionVisibility(ViewIds.due_for_section, ViewIds.due_for_value);

        // The alert colour and the alert icon are applied only when a due date is present and
        // isDue is true.
        if (AppUtils.emptyToNull(userEnrollment.getDateDue()) != null && userEnrollment.isDue()) {
            dueForView.setTextColor(
                    ContextCompat.getColor(
                            getContext(),
                            ColorRes.due_alert
                    )
            );
            statusIcon.setImageResource(DrawableRes.alert_icon);
            dueForLabel.setTextColor(
                    ContextCompat.getColor(
                            getContext(),
                            ColorRes.due_alert)
            );
        }

        completedTimesView.setText(String.valueOf(userEnrollment.getCompletionsCount()));
        // A count of 1 shows the count without the view more row. A count of 2 or more also shows
        // the row, and 0 hides the whole section.
        if (userEnrollment.getCompletionsCount() > 1) {
            TextView viewMoreLabel = rootView.findViewById(ViewIds.view_more_text);
            viewMoreLabel.setText(AppUtils.translate("View more"));
            viewMoreLayout.setVisibility(View.VISIBLE);
            viewMoreLayout.setOnClickListener(v -> onViewMoreClicked(v));
        } else {
            viewMoreLayout.setVisibility(View.GONE);
        }

        // This section is set straight from the count rather than through toggleSectionVisibility,
        // because the text "0" is never empty.
        rootView.findViewById(ViewIds.completed_times_section).setVisibility(userEnrollment.getCompletionsCount() != 0 ? View.VISIBLE : View.GONE);
        totalTimeView.setText(AppUtils.emptyToNull(userEnrollment.getTotalCourseTime()) != null ? userEnrollment.getTotalCourseTime() : "");
        toggleSectionVisibility(ViewIds.total_time_section, ViewIds.total_time_value);

        // Timestamps are in seconds; the formatter expects milliseconds.
        enrollDateView.setText(userEnrollment.getDateEnrollmentTimestamp() == 0 ? "" : DateTimeUtils.formatDefaultDateMillis(userEnrollment.getDateEnrollmentTimestamp() * 1000));
        toggleSectionVisibility(ViewIds.enroll_date_section, ViewIds.enroll_date_value);

        // A timestamp of 0 means no date. The text is set to empty, and the toggle that follows
        // hides the section.
        lastRetakeDateView.setText(userEnrollment.getLastRetakeDateTimestamp() == 0 ? "" : DateTimeUtils.formatDefaultDateMillis(userEnrollment.getLastRetakeDateTimestamp() * 1000));
        toggleSectionVisibility(ViewIds.last_retake_date_section, ViewIds.last_retake_date_value);

        expirationDateView.setText(userEnrollment.getExpirationDateTimestamp() == 0 ? "" : DateTimeUtils.formatDefaultDateMillis(userEnrollment.getExpirationDateTimestamp() * 1000));
        toggleSectionVisibility(ViewIds.expiration_date_section, ViewIds.expiration_date_value);

        completionDateView.setText(userEnrollment.getCompletedTimestamp() == 0 ? "" : DateTimeUtils.formatDefaultDateMillis(userEnrollment.getCompletedTimestamp() * 1000));
        toggleSectionVisibility(ViewIds.completion_date_section, ViewIds.completion_date_value);

        // The cast throws ClassCastException if the host activity does not implement
        // OnDetailListener. onDataBound runs on every finished update, before the locked state is
        // drawn.
        if (listener == null) listener = (OnDetailListener) getActivity();
        listener.onDataBound();

        // When locked, the status icon is set to the alert icon, even if the due check has already
        // set it.
        if (userEnrollment.isLocked()) {
            lockedLayout.setVisibility(View.VISIBLE);
            TextView lockedText = rootView.findViewById(ViewIds.locked_text);
            lockedText.setText(AppUtils.translate("Locked"));

            statusIcon.setImageResource(DrawableRes.alert_icon);
        }
    }

    // Hides the section when its value text is empty.
    private void toggleSectionVisibility(int parent, int child) {
        // Both ids must exist in the inflated layout, because the views found are used without
        // null checks.
        TextView textView = rootView.findViewById(child);
        LinearLayout layout = rootView.findViewById(parent);

        final int visibility = AppUtils.emptyToNull(textView.getText().toString()) != null ? View.VISIBLE : View.GONE;
        layout.setVisibility(visibility);
    }
}
