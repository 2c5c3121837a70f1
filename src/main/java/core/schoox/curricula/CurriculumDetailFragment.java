/*
 * Shows one curriculum's details, taken from a CurriculumViewModel shared with the host activity,
 * and lets the user enroll, drop out and download PDFs. onAttach fetches the view model,
 * onCreateView inflates the layout and bindViews fills static labels, then onViewCreated registers
 * observers on five LiveData streams. A summary result goes through updateView, which shows or
 * hides each section. Completion and list results only patch progress figures, and each update is
 * re-sent as a local broadcast. Downloads pass through two permission launchers, with pdfUrl and
 * pendingReport holding the target until the permission answer arrives.
 */
package core.schoox.curricula;

import app.courses.ApprovalStatusResponse;
import app.courses.Certification;
import events2.EventInfoAdapter;
import app.courses.CourseDetails;
import app.courses.CurriculumCompletion;
import app.courses.CurriculumResponse;
import app.certificates.CertificatesDialog;
import app.profile.ProfileLauncher;
import res.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Analytics;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.PermissionHelper;

import java.io.Serializable;

/**
 * Acts as the listener for three sources: instructor rows in ProfileAdapter (opens a profile),
 * CertificatesDialog (downloads the chosen certificate) and AlertDialogFragment (dialog button
 * clicks).
 */
public class CurriculumDetailFragment extends BaseFragment implements ProfileAdapter.ProfileSelectionListener, CertificatesDialog.CertificateActionListener, AlertDialogFragment.DialogClickListener {
    /**
     * Scoped to the activity through ViewModelProvider(requireActivity()), so other fragments of
     * the same activity see the same instance and streams; it is null until onAttach runs, and
     * every observer and click handler below depends on it.
     */
    private CurriculumViewModel viewModel;

    /**
     * All view fields are assigned in bindViews from the inflated layout and are only valid while
     * that view exists; updateView and the observers change their visibility and text.
     */
    private LinearLayout headerLayout;
    private LinearLayout eventsLayout;
    private TextView eventsLabel;
    private TextView eventsValue;
    private LinearLayout pollsLayout;
    private TextView pollsLabel;
    private TextView pollsValue;
    private LinearLayout categoryLayout;
    private TextView categoryLabel;
    private TextView categoryValue;
    private LinearLayout descriptionLayout;
    private TextView descriptionLabel;
    private TextView descriptionValue;
    private LinearLayout dropOutLayout;
    private TextView dropOutLabel;
    private TextView dropOutMessage;
    private LinearLayout dropOutButtonLayout;
    private TextView dropOutButtonLabel;
    private LinearLayout progressLayout;
    private TextView progressLabel;
    private ProgressBar progressBar;
    private TextView progressPercent;
    private LinearLayout requiredLayout;
    private TextView requiredValue;
    private TextView requiredLabel;
    private LinearLayout dueDateLayout;
    private TextView dueDateLabel;
    private TextView dueDateValue;
    private ImageView statusIcon;
    private LinearLayout coursesLayout;
    private TextView coursesLabel;
    private TextView coursesValue;
    private LinearLayout supplementalLayout;
    private TextView supplementalLabel;
    private TextView supplementalValue;
    private Button certificatesButton;
    private LinearLayout instructorsLayout;
    private TextView instructorsLabel;
    private RecyclerView instructorsList;
    private LinearLayout timeSpentLayout;
    private TextView timeSpentLabel;
    private TextView timeSpentValue;
    private RelativeLayout completedTimesLayout;
    private TextView completedTimesLabel;
    private TextView completedTimesValue;
    private RecyclerView courseList;
    private CardView enrollCard;
    private Button enrollButton;
    private ProgressBar loadingBar;
    private RelativeLayout contentLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private LinearLayout reportLayout;
    private TextView reportLabel;
    private TextView reportDescription;
    private LinearLayout reportButtonLayout;
    private TextView reportButtonLabel;

    /**
     * Outline link copied from the last summary whose link was non-empty; read by
     * downloadPlanReport, either straight from the click or later from the permission callback.
     */
    private String pdfUrl;
    /**
     * Certificate picked in the certificates dialog, kept here because the permission callback
     * receives only a boolean; set in onCertificateChosen and cleared once its download has
     * started.
     */
    private Certification pendingReport;

    // Permission request used before downloading a chosen certificate
    private final ActivityResultLauncher<String> reportPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onReportPermissionResult(granted));

    // Permission request used before downloading the learning path outline
    private final ActivityResultLauncher<String> downloadPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onDownloadPermissionResult(granted));


    /**
     * Result of the outline download permission request; when denied nothing is downloaded and
     * pdfUrl keeps its value for the next tap.
     */
    private void onDownloadPermissionResult(boolean granted) {
        if (granted) {
            downloadPlanReport();
        }
    }

    /**
     * Result of the certificate download permission request; when denied pendingReport stays set
     * until a later choice overwrites it.
     */
    private void onReportPermissionResult(boolean granted) {
        if (granted) {
            downloadPendingReport();
        }
    }

    /**
     * Arguments are an empty Bundle; everything shown comes from the shared view model, so the
     * host must have loaded data into it for this fragment to show anything but the loading state.
     */
    public static CurriculumDetailFragment newInstance() {
        CurriculumDetailFragment fragment = new CurriculumDetailFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The saved file is named from the certification time reformatted with the pattern yyyy-MM-dd
     * and typed as "pdf", so the name reflects the day the certificate was issued rather than the
     * curriculum.
     */
    private void downloadReportFile(Certification certification) {
        String fileName = DateTimeUtils.formatStoredDateWithPattern(certification.getCertificationTimeUTC(), "yyyy-MM-dd");
        AppUtils.startDownload(getContext(), certification.getUrl(), fileName, "pdf", true);
    }

    /**
     * Expects pendingReport to have been set by onCertificateChosen; clearing it afterwards keeps
     * a later permission grant from downloading the same certificate again.
     */
    private void downloadPendingReport() {
        downloadReportFile(pendingReport);
        pendingReport = null;
    }

    /**
     * Names the downloaded file after viewModel.getSearchText(), the same value that is sent as
     * asset_name in the analytics events.
     */
    private void downloadFile(String url) {
        AppUtils.startDownload(getContext(), url, viewModel.getSearchText(), "pdf", true);
    }

    /**
     * The download is started before the dialog is built, so the message only informs; its request
     * id is what onDialogClick receives if the user presses OK.
     */
    private void downloadPlanReport() {
        downloadFile(pdfUrl);
        String okMessage = AppUtils.translate("Your file is being downloaded. Please check your downloads folder");
        AlertDialogFragment alertDialog = new AlertDialogFragment.Builder()
                .setMessage(okMessage)
                .setOkText(AppUtils.translate("OK"))
                .setRequestId("SchooxAlertDialogFragment")
                .build();
        showDialog(alertDialog);
    }

    /**
     * Looks up every view and sets the translated fixed labels once per view creation. It also
     * sets the starting state: loading bar visible, content gone, progress 0 and "0%", so no stale
     * values show before the first summary arrives. It must run before onViewCreated registers
     * observers, because their callbacks use these fields.
     */
    private void bindViews(View view) {
        loadingBar = view.findViewById(R.id.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);
        contentLayout = view.findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.GONE);
        headerLayout = view.findViewById(R.id.header_layout);
        progressLayout = view.findViewById(R.id.progress_layout);
        progressLabel = view.findViewById(R.id.progress_label);
        progressLabel.setText(AppUtils.translate("Progress:"));
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressPercent = view.findViewById(R.id.progress_percent);
        progressPercent.setText("0%");
        requiredLayout = view.findViewById(R.id.required_layout);
        requiredValue = view.findViewById(R.id.required_value);
        requiredLabel = view.findViewById(R.id.required_label);
        requiredLabel.setText(AppUtils.translate("Required"));
        dueDateLayout = view.findViewById(R.id.due_date_layout);
        dueDateLabel = view.findViewById(R.id.due_date_label);
        dueDateLabel.setText(AppUtils.translate("Due Date:"));
        dueDateValue = view.findViewById(R.id.due_date_value);
        statusIcon = view.findViewById(R.id.status_icon);
        timeSpentLayout = view.findViewById(R.id.time_spent_layout);
        timeSpentLabel = view.findViewById(R.id.time_spent_label);
        timeSpentLabel.setText(AppUtils.translate("You have spent:"));
        timeSpentValue = view.findViewById(R.id.time_spent_value);
        instructorsLayout = view.findViewById(R.id.instructors_layout);
        instructorsLabel = view.findViewById(R.id.instructors_label);
        instructorsLabel.setText(AppUtils.translate("Instructors"));
        instructorsList = view.findViewById(R.id.instructors_list);
        completedTimesLayout = view.findViewById(R.id.completed_times_layout);
        completedTimesLabel = view.findViewById(R.id.completed_times_label);
        completedTimesLabel.setText(AppUtils.translate("Completed times:"));
        completedTimesValue = view.findViewById(R.id.completed_times_value);
        certificatesButton = view.findViewById(R.id.certificates_button);
        certificatesButton.setText(AppUtils.translate("View Certificates"));
        coursesLayout = view.findViewById(R.id.courses_layout);
        coursesLabel = view.findViewById(R.id.courses_label);
        coursesLabel.setText(AppUtils.translate("Courses:"));
        coursesValue = view.findViewById(R.id.courses_value);
        supplementalLayout = view.findViewById(R.id.supplemental_layout);
        supplementalLabel = view.findViewById(R.id.supplemental_label);
        supplementalLabel.setText(AppUtils.translate("Supplemental material:"));
        supplementalValue = view.findViewById(R.id.supplemental_value);
        eventsLayout = view.findViewById(R.id.events_layout);
        eventsLabel = view.findViewById(R.id.events_label);
        eventsLabel.setText(AppUtils.translate("Events:"));
        eventsValue = view.findViewById(R.id.events_value);
        pollsLayout = view.findViewById(R.id.polls_layout);
        pollsLabel = view.findViewById(R.id.polls_label);
        pollsLabel.setText(AppUtils.translate("Polls:"));
        pollsValue = view.findViewById(R.id.polls_value);
        categoryLayout = view.findViewById(R.id.category_layout);
        categoryLabel = view.findViewById(R.id.category_label);
        categoryLabel.setText(AppUtils.translate("Category"));
        categoryValue = view.findViewById(R.id.category_value);
        descriptionLayout = view.findViewById(R.id.description_layout);
        descriptionLabel = view.findViewById(R.id.description_label);
        descriptionLabel.setText(AppUtils.translate("Description"));
        descriptionValue = view.findViewById(R.id.description_value);
        dropOutLayout = view.findViewById(R.id.drop_out_layout);
        dropOutLabel = view.findViewById(R.id.drop_out_label);
        dropOutLabel.setText(AppUtils.translate("Drop out"));
        dropOutMessage = view.findViewById(R.id.drop_out_message);
        dropOutMessage.setText(AppUtils.translate("You will lose access to the steps. Progress will be kept. Continue?"));
        dropOutButtonLayout = view.findViewById(R.id.drop_out_button_layout);
        dropOutButtonLabel = view.findViewById(R.id.drop_out_button_label);
        dropOutButtonLabel.setText(AppUtils.translate("Drop out"));
        enrollCard = view.findViewById(R.id.enroll_card);
        enrollButton = view.findViewById(R.id.enroll_button);
        enrollButton.setText(AppUtils.translate("Enroll"));
        courseList = view.findViewById(R.id.course_list);
        reportLayout = view.findViewById(R.id.report_layout);
        reportLabel = view.findViewById(R.id.report_label);
        reportLabel.setText(AppUtils.translate("Download report"));
        reportDescription = view.findViewById(R.id.report_description);
        reportDescription.setText(AppUtils.translate("Download the outline of this learning path in a PDF"));
        reportButtonLayout = view.findViewById(R.id.report_button_layout);
        reportButtonLabel = view.findViewById(R.id.report_button_label);
        reportButtonLabel.setText(AppUtils.translate("Download"));
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyText = view.findViewById(R.id.empty_text);
        emptyText.setText(AppUtils.translate("No data to show"));
    }

    /**
     * Renders a full summary; null swaps the content for the empty message. Each section is shown
     * or hidden on its own, so a section hidden by one result is brought back by the next result
     * that has data for it.
     */
    private void updateView(CourseDetails result) {
        if (result != null) {
            // Only an exact progress of 100 logs the completion event, and it is logged on every
            // summary that carries that value; for example 99.5 logs nothing yet displays as 99%
            // further down.
            if (result.getProgress() == 100) {
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString("asset_name", viewModel.getSearchText());
                analyticsBundle.putLong("asset_id", viewModel.getCurriculumId());
                analyticsBundle.putLong("asset_author", result.getPrimaryInstructor().getId());
                Analytics.logEvent("trainingPlan_complete", analyticsBundle);
            }

            // Broadcast before any view changes so listeners elsewhere in the app get the new
            // progress and time even if a later step here fails.
            sendProgressBroadcast(result.getProgress(), result.getTotalTimeString());

            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            // Admin completion takes precedence over enrollment: the bar is hidden and only the
            // text is shown. For enrolled users progress is truncated, for example 42.7 gives a
            // bar at 42 and "42%"; users who are not enrolled see no progress row.
            if (result.isCompletedByAdmin()) {
                progressLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressPercent.setText(AppUtils.translate("100% completed by \u0391dmin"));
            } else {
                if (result.isEnrolled()) {
                    progressLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress((int) result.getProgress());
                    progressPercent.setText((int) result.getProgress() + "%");
                } else {
                    progressLayout.setVisibility(View.GONE);
                }
            }

            // Java binds && tighter than ||, so the section is considered when there is a real due
            // date (non-empty and not "0") or when the curriculum is required; it is then
            // displayed only to enrolled users.
            if (AppUtils.nullIfEmpty(result.getDueDate()) != null && !result.getDueDate().equalsIgnoreCase("0") || result.isRequired()) {
                if (result.isEnrolled()) {
                    dueDateLayout.setVisibility(View.VISIBLE);
                    // Icon priority: required wins over a passed due date, which wins over a plain
                    // due date.
                    if (result.isRequired()) {
                        requiredLayout.setVisibility(View.VISIBLE);
                        statusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_required));
                    } else if (result.isDueDatePassed()) {
                        requiredLayout.setVisibility(View.GONE);
                        statusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_due_date_passed));
                    } else {
                        requiredLayout.setVisibility(View.GONE);
                        statusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_due_date));
                    }

                    // Repeats the due date check to cover a required curriculum with no date: for
                    // example required with due date "0" shows the row and the required icon but
                    // hides the date label, value and requiredValue.
                    if (AppUtils.nullIfEmpty(result.getDueDate()) != null && !result.getDueDate().equalsIgnoreCase("0")) {
                        if (result.isRequired()) {
                            requiredValue.setVisibility(View.VISIBLE);
                        } else {
                            requiredValue.setVisibility(View.GONE);
                        }

                        dueDateValue.setVisibility(View.VISIBLE);
                        dueDateLabel.setVisibility(View.VISIBLE);

                        dueDateValue.setText(DateTimeUtils.formatStoredDate(result.getDueDate()));
                        // Label and value share one color so the date reads as a single unit.
                        int dueDateColor = ContextCompat.getColor(getContext(), R.color.due_date_color);
                        dueDateLabel.setTextColor(dueDateColor);
                        dueDateValue.setTextColor(dueDateColor);
                    } else {
                        dueDateValue.setVisibility(View.GONE);
                        dueDateLabel.setVisibility(View.GONE);
                        requiredValue.setVisibility(View.GONE);
                    }
                } else {
                    dueDateLayout.setVisibility(View.GONE);
                }
            } else {
                dueDateLayout.setVisibility(View.GONE);
            }

            // The layout manager and adapter are rebuilt on every summary; passing this makes taps
            // on instructor rows arrive in onProfileSelected.
            if (!result.getInstructors().isEmpty()) {
                instructorsLayout.setVisibility(View.VISIBLE);
                LinearLayoutManager instructorsManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                instructorsList.setLayoutManager(instructorsManager);
                ProfileAdapter instructorsAdapter = new ProfileAdapter(this, result.getInstructors());
                instructorsList.setAdapter(instructorsAdapter);
            } else {
                instructorsLayout.setVisibility(View.GONE);
            }

            // Time spent is shown only to enrolled users and only when the string is non-empty.
            if (AppUtils.nullIfEmpty(result.getTotalTimeString()) != null && result.isEnrolled()) {
                timeSpentLayout.setVisibility(View.VISIBLE);
                timeSpentValue.setText(result.getTotalTimeString());
            } else {
                timeSpentLayout.setVisibility(View.GONE);
            }

            // A completion count of 0 hides the row; any other value is shown as the plain number.
            // The counters below for courses, supplemental material, events and polls follow the
            // same rule.
            if (result.getTotalCompletions() == 0) {
                completedTimesLayout.setVisibility(View.GONE);
            } else {
                completedTimesLayout.setVisibility(View.VISIBLE);
                completedTimesValue.setText(String.valueOf(result.getTotalCompletions()));
            }

            // The certificates button needs both certifications on the curriculum and at least one
            // completion; hasCertifications alone is not enough.
            if (result.hasCertifications() && result.getTotalCompletions() > 0) {
                certificatesButton.setVisibility(View.VISIBLE);
                certificatesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCertificates();
                    }
                });
            } else {
                certificatesButton.setVisibility(View.GONE);
            }

            if (result.getTotalCourses() == 0) {
                coursesLayout.setVisibility(View.GONE);
            } else {
                coursesLayout.setVisibility(View.VISIBLE);
                coursesValue.setText(String.valueOf(result.getTotalCourses()));
            }

            if (result.getTotalSupplementalMaterials() == 0) {
                supplementalLayout.setVisibility(View.GONE);
            } else {
                supplementalLayout.setVisibility(View.VISIBLE);
                supplementalValue.setText(String.valueOf(result.getTotalSupplementalMaterials()));
            }

            if (result.getTotalEvents() == 0) {
                eventsLayout.setVisibility(View.GONE);
            } else {
                eventsLayout.setVisibility(View.VISIBLE);
                eventsValue.setText(String.valueOf(result.getTotalEvents()));
            }

            if (result.getTotalPolls() == 0) {
                pollsLayout.setVisibility(View.GONE);
            } else {
                pollsLayout.setVisibility(View.VISIBLE);
                pollsValue.setText(String.valueOf(result.getTotalPolls()));
            }

            if (AppUtils.nullIfEmpty(result.getCategoryName()) == null) {
                categoryLayout.setVisibility(View.GONE);
            } else {
                categoryLayout.setVisibility(View.VISIBLE);
                categoryValue.setText(result.getCategoryName());
            }

            if (AppUtils.nullIfEmpty(result.getDescription()) == null) {
                descriptionLayout.setVisibility(View.GONE);
            } else {
                descriptionLayout.setVisibility(View.VISIBLE);
                AppUtils.setFormattedText(descriptionValue, result.getDescription());
            }

            // The enroll card is hidden only when the user is enrolled and not pending approval.
            // Pending approval keeps it visible with a disabled "Pending Approval" button, and not
            // enrolled shows an enabled "Enroll" button with a click handler.
            enrollCard.setVisibility(result.isEnrolled() && !result.isPendingApproval() ? View.GONE : View.VISIBLE);
            if (result.isPendingApproval()) {
                enrollButton.setText(AppUtils.translate("Pending Approval"));
                enrollButton.setEnabled(false);
            } else {
                if (!result.isEnrolled()) {
                    enrollButton.setText(AppUtils.translate("Enroll"));
                    enrollButton.setEnabled(true);
                    enrollButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabling first blocks repeated taps; the button is enabled again by
                            // the viewModel.instance observer once the request started by
                            // loadInstance stops loading.
                            enrollButton.setEnabled(false);
                            Bundle analyticsBundle = new Bundle();
                            analyticsBundle.putString("asset_name", viewModel.getSearchText());
                            analyticsBundle.putLong("asset_id", viewModel.getCurriculumId());
                            analyticsBundle.putLong("asset_author", result.getPrimaryInstructor().getId());
                            Analytics.logEvent("trainingPlan_enroll", analyticsBundle);
                            viewModel.loadInstance();
                        }
                    });
                }
            }

            // Drop out is offered only when the summary allows it; a tap shows the loading bar and
            // disables the button until the statusResult observer answers.
            if (result.isCanDropout()) {
                dropOutLayout.setVisibility(View.VISIBLE);
                dropOutButtonLayout.setEnabled(true);
                dropOutButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingBar.setVisibility(View.VISIBLE);
                        dropOutButtonLayout.setEnabled(false);
                        viewModel.loadStatus();
                    }
                });
            } else {
                dropOutLayout.setVisibility(View.GONE);
                dropOutButtonLayout.setEnabled(false);
            }

            // courseList displays the summary's custom fields through EventInfoAdapter, not
            // courses; with no custom fields the list is hidden.
            if (result.getCustomFields().isEmpty()) {
                courseList.setVisibility(View.GONE);
            } else {
                courseList.setVisibility(View.VISIBLE);
                LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                courseList.setLayoutManager(manager);
                EventInfoAdapter adapter = new EventInfoAdapter(result.getCustomFields());
                courseList.setAdapter(adapter);
            }

            // With a non-empty outline link the URL is stored in pdfUrl for later use. If
            // requestPermissionForFragment returns true the download starts at once; otherwise the
            // answer comes back through downloadPermissionLauncher.
            if (AppUtils.nullIfEmpty(result.getOutlineLink()) == null) {
                reportLayout.setVisibility(View.GONE);
            } else {
                pdfUrl = result.getOutlineLink();
                reportLayout.setVisibility(View.VISIBLE);
                reportButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PermissionHelper.requestPermissionForFragment(CurriculumDetailFragment.this, downloadPermissionLauncher,1)) {
                            downloadPlanReport();
                        }
                    }
                });
            }
        } else {
            // INVISIBLE keeps the content's space in the layout while the empty message is shown.
            contentLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the local broadcast action "updateCurriculaProgress" carrying the curriculum id
     * narrowed from long to int, the progress narrowed to float and the total time string. A long
     * id above Integer.MAX_VALUE wraps, for example 2147483648 becomes -2147483648. getActivity()
     * must be non-null, so this needs the fragment to be attached.
     */
    private void sendProgressBroadcast(double progress, String totalTimeString) {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateCurriculaProgress")
                .putExtra("curriculumId", (int) viewModel.getCurriculumId())
                .putExtra("curriculumProgress", (float) progress)
                .putExtra("curriculumTotalTime", totalTimeString)
        );
    }

    @Override
    public void onDialogClick(String requestId, boolean isPositive, Serializable data) {

    }

    /**
     * The dialog gets no data from here; the certificate the user picks comes back through
     * onCertificateChosen.
     */
    public void openCertificates() {
        CertificatesDialog certificatesDialog = CertificatesDialog.newInstance();
        showDialog(certificatesDialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Obtained in onAttach so the view model exists before onCreateView and onViewCreated use
        // it.
        viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_curriculum_detail, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tracks the enrollment request started from the Enroll button: the loading bar follows
        // isLoading, and when loading ends the button is enabled again and a non-empty error
        // message produces the generic error.
        viewModel.instance.observe(getViewLifecycleOwner(), new Observer<ApprovalStatusResponse>() {
            @Override
            public void onChanged(final ApprovalStatusResponse result) {
                loadingBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
                if (!result.isLoading()) {
                    enrollButton.setEnabled(true);
                    if (AppUtils.nullIfEmpty(result.getErrorMessage()) != null) {
                        AppUtils.showGenericError(getActivity());
                    }
                }
            }
        });

        // Any emission ends the drop-out wait by hiding the bar and enabling the button; only null
        // counts as failure, and both true and false pass without a message.
        viewModel.statusResult.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean result) {
                loadingBar.setVisibility(View.GONE);
                dropOutButtonLayout.setEnabled(true);
                if (result == null) {
                    AppUtils.showGenericError(getActivity());
                }
            }
        });

        // Main data stream. Null shows an error and the empty state; a loading result only shows
        // the bar; once loaded, status 200 renders the summary, and any other status shows the
        // generic error and the empty state whether or not an error message is present.
        viewModel.summary.observe(getViewLifecycleOwner(), new Observer<CourseDetails>() {
            @Override
            public void onChanged(final CourseDetails result) {
                if (result == null) {
                    AppUtils.showGenericError(getActivity());
                    updateView(null);
                    return;
                }

                loadingBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
                if (!result.isLoading()) {
                    if (result.getStatusCode() == 200) {
                        updateView(result);
                    } else {
                        if (AppUtils.nullIfEmpty(result.getErrorMessage()) != null) {
                            AppUtils.showGenericError(getActivity());
                            updateView(null);
                        } else {
                            AppUtils.showGenericError(getActivity());
                            updateView(null);
                        }
                    }
                }
            }
        });

        // Patches progress, time and completions without a full re-render. These rows are only
        // ever shown here, never hidden, and the values are re-broadcast so other screens stay in
        // step.
        viewModel.completionResult.observe(getViewLifecycleOwner(), new Observer<CurriculumCompletion>() {
            @Override
            public void onChanged(final CurriculumCompletion result) {
                if (result == null) {
                    return;
                }

                progressLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) result.getProgress());
                progressPercent.setText((int) result.getProgress() + "%");

                if (AppUtils.nullIfEmpty(result.getTotalTimeString()) != null) {
                    timeSpentLayout.setVisibility(View.VISIBLE);
                    timeSpentValue.setText(result.getTotalTimeString());
                }

                if (result.getTotalCompletions() > 0) {
                    completedTimesLayout.setVisibility(View.VISIBLE);
                    completedTimesValue.setText(String.valueOf(result.getTotalCompletions()));
                }

                sendProgressBroadcast(result.getProgress(), result.getTotalTimeString());
            }
        });

        // Ignored while loading. Progress and completion count are changed only when greater than
        // zero, so zero never overwrites a shown value, yet the broadcast is still sent with
        // whatever progress arrived, including 0.
        viewModel.listResults.observe(getViewLifecycleOwner(), new Observer<CurriculumResponse>() {
            @Override
            public void onChanged(final CurriculumResponse result) {
                if (result == null) {
                    return;
                }

                if (!result.isLoading()) {
                    if (result.getTpProgress() > 0) {
                        progressBar.setProgress((int) result.getTpProgress());
                        progressPercent.setText((int) result.getTpProgress() + "%");
                    }

                    if (result.getTotalCompletions() > 0) {
                        completedTimesValue.setText(String.valueOf(result.getTotalCompletions()));
                    }

                    sendProgressBroadcast(result.getTpProgress(), result.getTotalTimeString());
                }

            }
        });
    }

    @Override
    public void onCertificateChosen(Certification certification) {
        // Stored before asking for permission because the launcher callback cannot carry the
        // certificate; a true return means permission is already held and the download starts now.
        pendingReport = certification;
        if (PermissionHelper.requestPermissionForFragment(this, reportPermissionLauncher,1)) {
            downloadPendingReport();
        }
    }

    @Override
    public void onProfileSelected(long profileId) {
        // Receives the id of a tapped instructor row from ProfileAdapter and opens that profile.
        ProfileLauncher.openProfile(getContext(), profileId);
    }
}
