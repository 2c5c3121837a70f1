/*
 * Shows a progress bar and then the management actions for one curriculum, with each row visible
 * only when a permissions response allows it. The activity-scoped CurriculumViewModel supplies
 * both the curriculum id that every action sends and the trackingResult LiveData that drives row
 * visibility. A click maps to a string key, and openAction turns that key into a Bundle and starts
 * Activity_Assignments, the members dashboard or the pending-enrollment screen. The ViewModel must
 * be obtained in onAttach before onViewCreated subscribes. Rows keep their layout default
 * visibility until a non-null, error-free response arrives.
 */
package core.schoox.curricula;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.courses.PermissionsResponse;

import core.schoox.assignments.Activity_Assignments;
import core.schoox.dashboard.employees.curricula.Activity_CurriculumDashboardMembersListing;
import core.schoox.pending_enrollment_request.Activity_PendingEnrollmentRequest;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CurriculumActionsFragment extends BaseFragment {

    /**
     * Shared with sibling fragments through the activity scope and set in onAttach, so openAction
     * and the observer depend on the fragment having been attached first.
     */
    private CurriculumViewModel viewModel;

    /**
     * Visible from bindViews until a finished permissions result, or a null one, hides it.
     */
    private ProgressBar progressBar;

    /**
     * Each action is a layout and text pair: only the layout gets a click listener and a
     * visibility change, while the text is set once to a translated label.
     */
    private RelativeLayout assignLayout;
    @SuppressWarnings("unused")
    private TextView assignText;

    private RelativeLayout unassignLayout;
    @SuppressWarnings("unused")
    private TextView unassignText;

    private RelativeLayout announcementLayout;
    @SuppressWarnings("unused")
    private TextView announcementText;

    private RelativeLayout dashboardLayout;
    @SuppressWarnings("unused")
    private TextView dashboardText;

    private RelativeLayout pendingLayout;
    @SuppressWarnings("unused")
    private TextView pendingText;

    private RelativeLayout inviteLayout;
    @SuppressWarnings("unused")
    private TextView inviteText;

    /**
     * Looks up every row, wires each layout to its handler and labels its text through
     * AppUtils.translate; it runs from onCreateView, so every view field is non-null by the time
     * onViewCreated registers the observer.
     */
    private void bindViews(View view) {
        progressBar = view.findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        assignLayout = view.findViewById(ViewIds.assignLayout);
        assignLayout.setOnClickListener(this::onAssignClick);
        assignText = view.findViewById(ViewIds.assignText);
        assignText.setText(AppUtils.translate("Assign Learning path"));

        unassignLayout = view.findViewById(ViewIds.unassignLayout);
        unassignLayout.setOnClickListener(this::onUnassignClick);
        unassignText = view.findViewById(ViewIds.unassignText);
        unassignText.setText(AppUtils.translate("Unassign Learning path"));

        announcementLayout = view.findViewById(ViewIds.announcementLayout);
        announcementLayout.setOnClickListener(this::onAnnouncementClick);
        announcementText = view.findViewById(ViewIds.announcementText);
        announcementText.setText(AppUtils.translate("Send Announcements"));

        dashboardLayout = view.findViewById(ViewIds.dashboardLayout);
        dashboardLayout.setOnClickListener(this::onDashboardClick);
        dashboardText = view.findViewById(ViewIds.dashboardText);
        dashboardText.setText(AppUtils.translate("Employees Dashboard"));

        pendingLayout = view.findViewById(ViewIds.pendingEnrollmentsLayout);
        pendingLayout.setOnClickListener(this::onPendingClick);
        pendingText = view.findViewById(ViewIds.pendingEnrollmentsText);
        pendingText.setText(AppUtils.translate("Pending Enrollment Requests"));

        inviteLayout = view.findViewById(ViewIds.inviteLayout);
        inviteLayout.setOnClickListener(this::onInviteClick);
        inviteText = view.findViewById(ViewIds.inviteText);
        inviteText.setText(AppUtils.translate("Invite to Enroll"));
    }

    /**
     * Each handler forwards a fixed key to openAction, and the key must match a case label
     * exactly, including "assing" and the capitalised "ShowPendingEnrollments", or nothing starts.
     */
    private void onAssignClick(View v) {
        openAction("assing");
    }

    private void onUnassignClick(View v) {
        openAction("unassign");
    }

    private void onAnnouncementClick(View v) {
        openAction("announcement");
    }

    private void onDashboardClick(View v) {
        openAction("showDashboard");
    }

    private void onPendingClick(View v) {
        openAction("ShowPendingEnrollments");
    }

    private void onInviteClick(View v) {
        openAction("showInviteToEnroll");
    }

    /**
     * The argument bundle is empty; all state comes from the shared ViewModel, so a fragment
     * recreated by the system has nothing to restore.
     */
    public static CurriculumActionsFragment newInstance() {
        CurriculumActionsFragment fragment = new CurriculumActionsFragment();

        // Set arguments (if any)
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Starts with an Activity_Assignments intent, which the assign, unassign, announcement and
     * invite cases reuse and tell apart only by their "type" and "action" extras; the dashboard
     * and pending cases replace the intent. An unknown key matches no case and starts nothing.
     */
    private void openAction(String action) {

        Intent i = new Intent(getContext(), Activity_Assignments.class);
        Bundle bundle = new Bundle();

        switch (action) {
            case "assing":

                bundle.putLong("curriculumId", viewModel.getCurriculumId());
                bundle.putString("type", "curriculum");
                bundle.putString("action", "assing");
                i.putExtras(bundle);
                startActivity(i);
                break;

            case "unassign":

                bundle.putLong("curriculumId", viewModel.getCurriculumId());
                bundle.putString("type", "curriculum");
                bundle.putString("action", "unassign");
                i.putExtras(bundle);
                startActivity(i);
                break;

            case "announcement":

                bundle.putLong("curriculumId", viewModel.getCurriculumId());
                bundle.putString("type", "tpAnnouncement");
                bundle.putString("action", "announcement");
                i.putExtras(bundle);
                startActivity(i);
                break;

            case "showDashboard":

                i = new Intent(getContext(), Activity_CurriculumDashboardMembersListing.class);
                // This screen takes the id narrowed to int and receives the ViewModel's search
                // text under "curriculumName".
                bundle.putInt("curriculumId", (int) viewModel.getCurriculumId());
                bundle.putString("curriculumName", viewModel.getSearchText());
                i.putExtras(bundle);
                startActivity(i);
                break;

            case "ShowPendingEnrollments":

                i = new Intent(getContext(), Activity_PendingEnrollmentRequest.class);
                // Only the pending screen uses the key "curriculum_id"; every other target reads
                // "curriculumId".
                bundle.putLong("curriculum_id", viewModel.getCurriculumId());
                i.putExtras(bundle);
                startActivity(i);
                break;

            case "showInviteToEnroll":

                bundle.putLong("curriculumId", viewModel.getCurriculumId());
                // Invite opens the same assignments screen as assign, with type "inviteToTp" and
                // action "invite" instead.
                bundle.putString("type", "inviteToTp");
                bundle.putString("action", "invite");
                i.putExtras(bundle);
                startActivity(i);
                break;
        }
    }

    /**
     * Hides the spinner before the null check, so a null permissions object still ends the loading
     * state while every row keeps its layout default. Otherwise each row is VISIBLE or GONE from
     * its flag; for example, isCanAssign false and isCanInviteToEnroll true hides the assign row
     * and shows the invite row.
     */
    private void updateVisibility(PermissionsResponse permissions) {
        progressBar.setVisibility(View.GONE);
        if (permissions == null) {
            return;
        }

        assignLayout.setVisibility(permissions.isCanAssign() ? View.VISIBLE : View.GONE);
        unassignLayout.setVisibility(permissions.isCanUnassign() ? View.VISIBLE : View.GONE);
        announcementLayout.setVisibility(permissions.isCanSendAnnouncement() ? View.VISIBLE : View.GONE);
        dashboardLayout.setVisibility(permissions.isCanShowDashboard() ? View.VISIBLE : View.GONE);
        pendingLayout.setVisibility(permissions.isCanShowPendingEnrollments() ? View.VISIBLE : View.GONE);
        inviteLayout.setVisibility(permissions.isCanInviteToEnroll() ? View.VISIBLE : View.GONE);
    }

    /**
     * Scoping the ViewModel to the host activity gives this fragment the same curriculum id and
     * results as its siblings, and it must exist before onViewCreated observes it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Obtain the shared ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(LayoutIds2.curriculumActions, null);

        bindViews(v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Using the view lifecycle owner removes the observer when the view is destroyed, and a
        // recreated view registers a new one.
        viewModel.trackingResult.observe(getViewLifecycleOwner(), new Observer<PermissionsResponse>() {
            @Override
            public void onChanged(PermissionsResponse result) {
                if (result == null) {
                    updateVisibility(null);
                    return;
                }

                // While a result is still loading, the spinner stays up and the rows are not
                // touched; only a finished result is checked for an error.
                progressBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);

                if (!result.isLoading()) {
                    // When parseError reports an error, the activity gets the shared error
                    // handling and the rows are treated as if no permissions had arrived.
                    if (AppUtils.parseError(result.getErrorMessage()) != null) {
                        AppUtils.handleError(getActivity());
                        updateVisibility(null);
                    } else {
                        updateVisibility(result);
                    }
                }
            }
        });
    }
}
