/*
 * Shows a user's certifications in five sections: course, learning path, event, external and
 * external course. It reads its ids and add flag from arguments or saved state, then observes the
 * activity-scoped ProfileViewModel. Each emitted state goes through onCertificationsLoaded, which
 * toggles the progress bar and, on success, lets showCertifications fill each section with a
 * five-row CertificationAdapter and keep the state. The view-more and add buttons read that kept
 * state to start other activities, and tapping a certification stores its file details, asks for
 * permission and then starts a download.
 */
package app.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.credits.add.Activity_AddExternalCreditsCertificates;
import core.schoox.profile.Activity_Certifications;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.PermissionHelper;

import java.io.Serializable;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CertificationsFragment extends BaseFragment implements CertificationAdapter.OnCertificationClickListener {

    private ScrollView scrollView;
    private View rootView;
    private ProgressBar progressBar;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout courseSection;
    private LinearLayout learningPathSection;
    private LinearLayout eventSection;
    private LinearLayout externalSection;
    private LinearLayout externalCourseSection;
    private TextView courseTitleView;
    private TextView learningPathTitleView;
    private TextView eventTitleView;
    private TextView externalTitleView;
    private TextView externalCourseTitleView;
    private RecyclerView courseList;
    private TextView courseEmptyView;
    private RecyclerView learningPathList;
    private TextView learningPathEmptyView;
    private RecyclerView eventList;
    private TextView eventEmptyView;
    private RecyclerView externalList;
    private TextView externalEmptyView;
    private RecyclerView externalCourseList;
    private TextView externalCourseEmptyView;
    private Button viewMoreCourseButton;
    private Button viewMoreLearningPathButton;
    private Button viewMoreEventButton;
    private Button viewMoreExternalCourseButton;
    private Button viewMoreExternalButton;
    /**
     * These come from newInstance arguments or, after recreation, from saved state under the keys
     * "userId", "acadId" and "me".
     */
    private long userId;
    private long acadId;
    private ProfileViewModel viewModel;
    /**
     * The details of the last tapped certification are kept in fields because the download may
     * start later, from the permission callback, not from the click.
     */
    private String fileUrl, fileName, fileType;
    private boolean canAddCertificates;
    private Button addCertificateButton;

    /**
     * Registering as a field initializer happens during fragment creation, which the Activity
     * Result API requires before the fragment starts. The callback refreshes stats only when the
     * add screen returns RESULT_OK with a non-null data intent; a cancel or an empty result
     * changes nothing.
     */
    ActivityResultLauncher<Intent> addCertificateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            int resultCode = result.getResultCode();
            if (result.getData() != null && resultCode == Activity.RESULT_OK) {
                viewModel.requestStats();
            }
        }
    });

    /**
     * Registered early for the same reason; the grant flag goes on to onPermissionResult.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onPermissionResult(granted));

    /**
     * Null until the first successful load; showCertifications sets it, and every view-more
     * handler and openAddCertificate read it.
     */
    private CertificationsState certificationsState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(LayoutIds2.fragmentCertifications, container, false);
        // Saved state wins over arguments, so values restored after recreation are used; with
        // neither present the ids stay 0 and the flag stays false.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("userId");
            acadId = savedInstanceState.getLong("acadId");
            canAddCertificates = savedInstanceState.getBoolean("me");
        } else if (getArguments() != null) {
            userId = getArguments().getLong("userId");
            acadId = getArguments().getLong("acadId");
            canAddCertificates = getArguments().getBoolean("me");
        }

        // findViews must run before setLabels, which writes text into the views it looks up.
        findViews();
        setLabels();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The values are written under the same keys onCreateView reads first, so recreation keeps
        // the ids and the flag.
        super.onSaveInstanceState(outState);
        outState.putLong("userId", userId);
        outState.putLong("acadId", acadId);
        outState.putBoolean("me", canAddCertificates);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this fragment shares one ProfileViewModel with its host and
        // any sibling fragments.
        viewModel = ViewModelProviders.of(requireActivity()).get(ProfileViewModel.class);
        // The LiveData's values are cast to CertificationsState here; the observer is tied to the
        // view lifecycle, so it stops delivering once the view is destroyed.
        viewModel.languagesResult.observe(getViewLifecycleOwner(), state -> onCertificationsLoaded((CertificationsState) state));
        // This runs here because it needs the buttons that onCreateView already looked up.
        setClickListeners();
    }

    private void setClickListeners() {
        // Each handler reads certificationsState, which is set only after a successful load.
        viewMoreCourseButton.setOnClickListener(view -> openCourseCertifications(view));
        viewMoreLearningPathButton.setOnClickListener(view -> openLearningPathCertifications(view));
        viewMoreEventButton.setOnClickListener(view -> openEventCertifications(view));
        viewMoreExternalButton.setOnClickListener(view -> openExternalCertifications(view));
        viewMoreExternalCourseButton.setOnClickListener(view -> openExternalCourseCertifications(view));
        addCertificateButton.setOnClickListener(view -> openAddCertificate(view));
    }

    private void setLabels() {
        courseTitleView.setText(AppUtils.translate("Course Certifications"));
        learningPathTitleView.setText(AppUtils.translate("Learning path Certifications"));
        eventTitleView.setText(AppUtils.translate("Event Certifications"));
        externalTitleView.setText(AppUtils.translate("External Certifications"));
        externalCourseTitleView.setText(AppUtils.translate("External Course Certifications"));
        // One translated string is reused for all five buttons, as the empty-state text is below,
        // so translate runs once per label.
        String viewMoreText = AppUtils.translate("View More");
        viewMoreCourseButton.setText(viewMoreText);
        viewMoreLearningPathButton.setText(viewMoreText);
        viewMoreEventButton.setText(viewMoreText);
        viewMoreExternalCourseButton.setText(viewMoreText);
        viewMoreExternalButton.setText(viewMoreText);
        String noCertText = AppUtils.translate("No Certifications to show");
        courseEmptyView.setText(noCertText);
        learningPathEmptyView.setText(noCertText);
        eventEmptyView.setText(noCertText);
        externalEmptyView.setText(noCertText);
        externalCourseEmptyView.setText(noCertText);


        addCertificateButton.setText(AppUtils.translate("Add Certificate"));
    }

    private void findViews() {
        progressBar = rootView.findViewById(ViewIds.certificationsProgress);
        coordinatorLayout = rootView.findViewById(ViewIds.certificationsCoordinator);
        courseSection = rootView.findViewById(ViewIds.courseCertificationsSection);
        learningPathSection = rootView.findViewById(ViewIds.learningPathCertificationsSection);
        eventSection = rootView.findViewById(ViewIds.eventCertificationsSection);
        externalSection = rootView.findViewById(ViewIds.externalCertificationsSection);
        externalCourseSection = rootView.findViewById(ViewIds.externalCourseCertificationsSection);

        courseTitleView = rootView.findViewById(ViewIds.courseCertificationsTitle);
        learningPathTitleView = rootView.findViewById(ViewIds.learningPathCertificationsTitle);
        eventTitleView = rootView.findViewById(ViewIds.eventCertificationsTitle);
        externalTitleView = rootView.findViewById(ViewIds.externalCertificationsTitle);
        externalCourseTitleView = rootView.findViewById(ViewIds.externalCourseCertificationsTitle);

        courseEmptyView = rootView.findViewById(ViewIds.courseCertificationsEmpty);
        learningPathEmptyView = rootView.findViewById(ViewIds.learningPathCertificationsEmpty);
        eventEmptyView = rootView.findViewById(ViewIds.eventCertificationsEmpty);
        externalEmptyView = rootView.findViewById(ViewIds.externalCertificationsEmpty);
        externalCourseEmptyView = rootView.findViewById(ViewIds.externalCourseCertificationsEmpty);

        viewMoreCourseButton = rootView.findViewById(ViewIds.courseViewMoreButton);
        viewMoreLearningPathButton = rootView.findViewById(ViewIds.learningPathViewMoreButton);
        viewMoreEventButton = rootView.findViewById(ViewIds.eventViewMoreButton);
        // viewMoreExternalCourseButton takes the externalViewMoreButton id and is the button the
        // externals section toggles in showCertifications; viewMoreExternalButton takes the
        // external-course id and serves the external-course section.
        viewMoreExternalCourseButton = rootView.findViewById(ViewIds.externalViewMoreButton);
        viewMoreExternalButton = rootView.findViewById(ViewIds.externalCourseViewMoreButton);

        addCertificateButton = rootView.findViewById(ViewIds.addCertificateButton);

        courseList = rootView.findViewById(ViewIds.courseCertificationsList);
        learningPathList = rootView.findViewById(ViewIds.learningPathCertificationsList);
        eventList = rootView.findViewById(ViewIds.eventCertificationsList);
        externalList = rootView.findViewById(ViewIds.externalCertificationsList);
        externalCourseList = rootView.findViewById(ViewIds.externalCourseCertificationsList);
        scrollView = rootView.findViewById(ViewIds.certificationsScroll);
        // The scroll view stays hidden until showCertifications shows it after the first
        // successful load.
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Each view-more handler opens Activity_Certifications with the user id, a section type code
     * and that section's full item list, unlike the adapter, which shows only five. The type codes
     * match the viewType each section's adapter uses.
     */
    private void openCourseCertifications(View view) {
        Intent intent = new Intent(getActivity(), Activity_Certifications.class);
        intent.putExtra("userId", userId);
        intent.putExtra("type", 0);
        // The cast to Serializable throws ClassCastException at runtime if the list implementation
        // is not serializable.
        intent.putExtra("certifications", (Serializable) certificationsState.getCourses().getItems());
        startActivity(intent);
    }

    private void openLearningPathCertifications(View view) {
        Intent intent = new Intent(getActivity(), Activity_Certifications.class);
        intent.putExtra("userId", userId);
        intent.putExtra("type", 1);
        intent.putExtra("certifications", (Serializable) certificationsState.getLearningPaths().getItems());
        startActivity(intent);
    }

    private void openEventCertifications(View view) {
        Intent intent = new Intent(getActivity(), Activity_Certifications.class);
        intent.putExtra("userId", userId);
        intent.putExtra("type", 2);
        intent.putExtra("certifications", (Serializable) certificationsState.getEvents().getItems());
        startActivity(intent);
    }

    private void openExternalCertifications(View view) {
        Intent intent = new Intent(getActivity(), Activity_Certifications.class);
        intent.putExtra("userId", userId);
        // Type 4 goes with the external-course list, the same code the external-course adapter
        // uses.
        intent.putExtra("type", 4);
        intent.putExtra("certifications", (Serializable) certificationsState.getExternalCourses().getItems());
        startActivity(intent);
    }

    private void openExternalCourseCertifications(View view) {
        Intent intent = new Intent(getActivity(), Activity_Certifications.class);
        intent.putExtra("userId", userId);
        // Type 3 goes with the externals list, matching the externals adapter; this screen also
        // gets the provider types and the combined add permission.
        intent.putExtra("type", 3);
        intent.putExtra("certifications", (Serializable) certificationsState.getExternals().getItems());
        intent.putExtra("types", (Serializable) certificationsState.getTypes().getTypeList());
        // True only when the server permission and the fragment's own flag are both set, the same
        // rule that shows the add button.
        intent.putExtra("canAddCertificates", certificationsState.getPermissions().canAddCertificates() && canAddCertificates);
        startActivity(intent);
    }

    /**
     * Builds a CreditFormState from the academy id, the user id and the provider types, then
     * launches through addCertificateLauncher so that a successful return triggers requestStats.
     */
    private void openAddCertificate(View view) {
        Intent intent = new Intent(getActivity(), Activity_AddExternalCreditsCertificates.class);
        Activity_AddExternalCreditsCertificates.CreditFormState certificateState = new Activity_AddExternalCreditsCertificates.CreditFormState();
        certificateState.setRequestId(acadId);
        certificateState.setIssueDate(userId);
        certificateState.setProviders(certificationsState.getTypes().getTypeList());
        intent.putExtra("state", certificateState);
        addCertificateLauncher.launch(intent);
    }

    /**
     * Both the click path and the permission path end here; with no URL a message is shown and no
     * download starts.
     */
    private void downloadFile() {
        if (AppUtils.nullIfEmpty(fileUrl) != null) {
            Snackbar.make(coordinatorLayout, AppUtils.translate("Download started...")
                    , Snackbar.LENGTH_LONG).show();
            AppUtils.startDownload(getContext(), fileUrl, fileName, fileType, true);
        } else {
            AppUtils.showMessage(getActivity(), AppUtils.translate("No file uploaded yet"));
        }
    }

    private void onPermissionResult(Boolean granted) {
        // A denied request just returns, leaving the stored file details for the next tap to
        // overwrite.
        if (!granted) return;
        AppUtils.logDebug("permission granted");
        downloadFile();
    }

    /**
     * Called for every emitted state: null gives a load error, a loading state only shows the
     * progress bar, and a finished state is rendered on error code 0 and shows a load error for
     * any other code.
     */
    private void onCertificationsLoaded(CertificationsState state) {
        if (state == null) {
            AppUtils.showLoadError(getActivity());
            return;
        }
        // The progress bar is hidden for every non-loading state, errors included, so it does not
        // stay on after a failure.
        progressBar.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
        if (state.isLoading()) {
            return;
        }
        int code = state.getErrorCode();
        if (code == 0) {
            showCertifications(state);
        } else {
            AppUtils.showLoadError(getActivity());
        }
    }

    /**
     * The add flag is stored under "me", the key onCreateView and onSaveInstanceState also use.
     */
    public static CertificationsFragment newInstance(long acadId, long userId, boolean canAddCreditsCertificate) {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        args.putBoolean("me", canAddCreditsCertificate);
        args.putLong("acadId", acadId);
        CertificationsFragment fragment = new CertificationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showCertifications(CertificationsState state) {
        // The state is stored first so the view-more and add handlers can read its lists and
        // permissions once the content is visible.
        this.certificationsState = state;
        // Each of the five blocks follows one rule: without access the whole section is hidden;
        // with access and an empty list the empty text shows and the list and view-more are
        // hidden; with items a new adapter shows at most five rows, and view-more appears only
        // when hasMore is true. For example, 7 course items with hasMore true show five rows and
        // the button.
        if (state.getSectionAccess().getCourse()) {
            courseSection.setVisibility(View.VISIBLE);
            if (state.getCourses().getItems().size() > 0) {
                // viewType 0 makes the rows show the instructor subtitle; only the externals
                // section passes 3 for credits.
                CertificationAdapter adapter = new CertificationAdapter(state.getCourses().getItems(), getActivity(), 0, this);
                // Every load replaces the adapter and layout manager, so a re-emitted state
                // redraws the section from scratch.
                LinearLayoutManager trainMeLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                courseList.setLayoutManager(trainMeLayoutManager);
                courseList.setAdapter(adapter);
                courseList.setVisibility(View.VISIBLE);
                courseEmptyView.setVisibility(View.GONE);
                if (state.getCourses().hasMore()) {
                    viewMoreCourseButton.setVisibility(View.VISIBLE);
                } else {
                    viewMoreCourseButton.setVisibility(View.GONE);
                }
            } else {
                viewMoreCourseButton.setVisibility(View.GONE);
                courseList.setVisibility(View.GONE);
                courseEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            courseSection.setVisibility(View.GONE);
        }

        if (state.getSectionAccess().getLearningPath()) {
            learningPathSection.setVisibility(View.VISIBLE);
            if (state.getLearningPaths().getItems().size() > 0) {
                CertificationAdapter adapter = new CertificationAdapter(state.getLearningPaths().getItems(), getActivity(), 1, this);
                LinearLayoutManager trainMeLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                learningPathList.setLayoutManager(trainMeLayoutManager);
                learningPathList.setAdapter(adapter);
                learningPathList.setVisibility(View.VISIBLE);
                learningPathEmptyView.setVisibility(View.GONE);
                if (state.getLearningPaths().hasMore()) {
                    viewMoreLearningPathButton.setVisibility(View.VISIBLE);
                } else {
                    viewMoreLearningPathButton.setVisibility(View.GONE);
                }
            } else {
                viewMoreLearningPathButton.setVisibility(View.GONE);
                learningPathList.setVisibility(View.GONE);
                learningPathEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            learningPathSection.setVisibility(View.GONE);
        }

        if (state.getSectionAccess().getEvent()) {
            eventSection.setVisibility(View.VISIBLE);
            if (state.getEvents().getItems().size() > 0) {
                CertificationAdapter adapter = new CertificationAdapter(state.getEvents().getItems(), getActivity(), 2, this);
                LinearLayoutManager trainMeLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                eventList.setLayoutManager(trainMeLayoutManager);
                eventList.setAdapter(adapter);
                eventList.setVisibility(View.VISIBLE);
                eventEmptyView.setVisibility(View.GONE);
                if (state.getEvents().hasMore()) {
                    viewMoreEventButton.setVisibility(View.VISIBLE);
                } else {
                    viewMoreEventButton.setVisibility(View.GONE);
                }
            } else {
                viewMoreEventButton.setVisibility(View.GONE);
                eventList.setVisibility(View.GONE);
                eventEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            eventSection.setVisibility(View.GONE);
        }

        if (state.getSectionAccess().getExternal()) {
            externalSection.setVisibility(View.VISIBLE);
            if (state.getExternals().getItems().size() > 0) {
                // viewType 3 switches these rows to the "Number of Credits" subtitle.
                CertificationAdapter adapter = new CertificationAdapter(state.getExternals().getItems(), getActivity(), 3, this);
                LinearLayoutManager trainMeLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                externalList.setLayoutManager(trainMeLayoutManager);
                externalList.setAdapter(adapter);
                externalList.setVisibility(View.VISIBLE);
                externalEmptyView.setVisibility(View.GONE);
                // The externals section toggles viewMoreExternalCourseButton, which opens type 3
                // with this same list.
                if (state.getExternals().hasMore()) {
                    viewMoreExternalCourseButton.setVisibility(View.VISIBLE);
                } else {
                    viewMoreExternalCourseButton.setVisibility(View.GONE);
                }
            } else {
                viewMoreExternalCourseButton.setVisibility(View.GONE);
                externalList.setVisibility(View.GONE);
                externalEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            externalSection.setVisibility(View.GONE);
        }

        if (state.getSectionAccess().getExternalCourse()) {
            externalCourseSection.setVisibility(View.VISIBLE);
            if (state.getExternalCourses().getItems().size() > 0) {
                CertificationAdapter adapter = new CertificationAdapter(state.getExternalCourses().getItems(), getActivity(), 4, this);
                LinearLayoutManager trainMeLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                externalCourseList.setLayoutManager(trainMeLayoutManager);
                externalCourseList.setAdapter(adapter);
                externalCourseList.setVisibility(View.VISIBLE);
                externalCourseEmptyView.setVisibility(View.GONE);
                // The external-course section toggles viewMoreExternalButton, which opens type 4
                // with this same list.
                if (state.getExternalCourses().hasMore()) {
                    viewMoreExternalButton.setVisibility(View.VISIBLE);
                } else {
                    viewMoreExternalButton.setVisibility(View.GONE);
                }
            } else {
                viewMoreExternalButton.setVisibility(View.GONE);
                externalCourseList.setVisibility(View.GONE);
                externalCourseEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            externalCourseSection.setVisibility(View.GONE);
        }

        // The add button shows only if both the server permission and the fragment's own flag
        // allow it, as in the intent built for the external-course view-more screen.
        addCertificateButton.setVisibility(state.getPermissions().canAddCertificates() && canAddCertificates ? View.VISIBLE : View.GONE);
        // Shown last, once every section's visibility is set.
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCertificationClick(Certification item) {
        fileUrl = item.getFileUrl();
        fileName = item.getFileName();
        fileType = item.getFileType();
        // When the helper returns true the download starts at once; otherwise nothing starts here,
        // and the download can begin only from onPermissionResult.
        if (PermissionHelper.requestPermissionForFragment(this, permissionLauncher, 1)) {
            downloadFile();
        }
    }
}
