/*
 * Shows one member's dashboard: a header with the name and avatar, and a list of progress
 * summaries loaded through ExportViewModel. onCreateView reads the arguments set by newInstance
 * and starts the load. onViewCreated observes the view model's loading, error and data streams,
 * and bindData fills the header and list. Tapping a summary opens a detail activity chosen by its
 * type, and a career row opens the career-path screen. Two local broadcast receivers, registered
 * in onAttach and removed in onDetach, push settings changes into the current adapter.
 */
package app.dashboard3;

import app.profile.ProfileLauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.MenuRes;
import app.resources2.ViewIds;
import app.stats.ProgressSummary;

import com.squareup.picasso.Picasso;

import core.schoox.dashboard.employees.member.Activity_MembersDashboard;
import core.schoox.dashboard.employees.member.career_path.Activity_MemberDashboardEvleDor;
import core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses;
import core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum;
import core.schoox.dashboard.employees.member.event.Activity_MemberDashboardEvents;
import core.schoox.dashboard.employees.member.exams.Activity_MemberDashboardExams;
import core.schoox.dashboard.employees.member.job_training.Activity_MemberDashboardSyraLor;
import core.schoox.dashboard.employees.member.vignette.Activity_MemberDashboardVignettes;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MemberDashboardFragment extends Fragment implements ProgressSummaryAdapter.OnItemClickListener, CareerListAdapter.OnCareerClickListener {

    private View rootView;
    private RoundedImageView avatarView;
    private TextView nameView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout emptyView, noMemberView, infoLayout;
    private ProgressSummaryAdapter courseAdapter;
    private Application_Schoox app;
    private ExportViewModel viewModel;
    /**
     * Registered in a field initializer, which runs during construction. Activity-result launchers
     * must be registered before the fragment is created. The callback goes to onPermissionResult,
     * which downloads only when the result is true.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> onPermissionResult(result));
    /**
     * A value of -1 means no member is selected; onCreateView then shows noMemberView instead of
     * loading.
     */
    private long memberId;
    private String memberName, memberSurname, memberPhoto;
    /**
     * dataLoaded becomes true in bindData and gates the download menu action; isMyDashboard hides
     * the profile row and is forwarded to every detail screen.
     */
    private boolean tabletMode, dataLoaded, isMyDashboard;
    /**
     * Passed to both the dashboard load and the export. A value of 4 sets the export call's final
     * flag to true.
     */
    private int acadMembersStatus;

    public MemberDashboardFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IntentFilter courseFilter = new IntentFilter();
        courseFilter.addAction("updateSettingsCourse");
        // The receivers are tied to attachment rather than to the view. They can fire before any
        // data is bound, which is why each one checks that courseAdapter is not null.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(courseSettingsReceiver, courseFilter);
        IntentFilter curriculumrFilter = new IntentFilter();
        curriculumrFilter.addAction("updateSettingsCurriculum");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(curriculumSettingsReceiver, curriculumrFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only this fragment's inflated
        // items remain.
        menu.clear();
        inflater.inflate(MenuRes.memberDashboard, menu);
        menu.findItem(ViewIds.downloadReport).setIcon(AppUtils.tintIcon(Application_Schoox.getInstance(), DrawableRes.downloadIcon, AppUtils.getThemeColor()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.fragmentMemberDashboard, container, false);
        avatarView = rootView.findViewById(ViewIds.memberAvatar);
        nameView = rootView.findViewById(ViewIds.memberNameText);
        recyclerView = rootView.findViewById(ViewIds.dashboardList);
        progressBar = rootView.findViewById(ViewIds.loadingProgress);
        emptyView = rootView.findViewById(ViewIds.contentLayout);
        noMemberView = rootView.findViewById(ViewIds.noMemberLayout);
        infoLayout = rootView.findViewById(ViewIds.infoLayout);
        infoLayout.setOnClickListener(infoClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        app = ((Application_Schoox)getActivity().getApplication());
        // Providing the view model with this fragment as owner scopes it to the fragment, so it
        // outlives configuration changes of the fragment's view.
        viewModel = new ViewModelProvider(this).get(ExportViewModel.class);

        // With no arguments, nothing is loaded and memberId stays 0.
        if (getArguments() != null) {
            memberId = getArguments().getLong("member");
            memberName = getArguments().getString("memberName");
            memberSurname = getArguments().getString("memberSurname");
            memberPhoto = getArguments().getString("memberPhoto");
            tabletMode = getArguments().getBoolean("tabletMode");
            isMyDashboard = getArguments().getBoolean("isMyDashboard");
            acadMembersStatus = getArguments().getInt("acadMembersStatus");
            if (memberId != -1) {
                viewModel.loadDashboard(app.getUser().getCompanyId(), memberId, "notDeleted", "", 0, acadMembersStatus);
            } else {
                progressBar.setVisibility(View.GONE);
                noMemberView.setVisibility(View.VISIBLE);
            }

            // In tablet mode the list's margins are set to zero on all sides.
            if (tabletMode) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                mlp.setMargins(0,0,0,0);
                recyclerView.setLayoutParams(mlp);
            }
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(courseSettingsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(curriculumSettingsReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.downloadReport) {
            // The download is allowed only after bindData has run. Before that, a toast asks for
            // an employee to be selected. The item is consumed either way by returning true.
            if (dataLoaded) {
                checkAndDownloadReport();
            } else {
                String txt = AppUtils.translate("Please select an employee first");
                AppUtils.showToast(getActivity(), txt);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("member", memberId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Using the view's lifecycle owner detaches these observers when the view is destroyed. A
        // recreated view therefore does not stack duplicate observers.
        viewModel.progressLive.observe(getViewLifecycleOwner(), progress -> showErrorMessage(progress));
        viewModel.loadingLive.observe(getViewLifecycleOwner(), loading -> setLoadingVisible(loading));
        viewModel.exportLive.observe(getViewLifecycleOwner(), data -> bindData(data));
    }

    @Override
    public void onItemClick(DashboardSummary item) {
        switch (item.getType()) {
            case 1: openCourses(item); break;
            case 2: openCurriculum(item); break;
            case 3: openExams(item); break;
            case 4: openVignettes(item); break;
            case 5: openSyraLor(item); break;
            case 6: openEvents(item); break;
        }
    }

    private void checkAndDownloadReport() {
        // When the helper reports the permission as already granted, the report downloads at once.
        // Otherwise the download can only happen through onPermissionResult.
        boolean granted = PermissionHelper.requestPermission((SchooxActivity) getActivity(), permissionLauncher, 1);
        if (granted) {
            downloadReport();
        }
    }

    private void downloadReport() {
        // The toast is shown right after the export is requested, not when the export finishes.
        viewModel.exportPerson(3, app.getUser().getCompanyId(), memberId, app.getUser().getAcademyName(), acadMembersStatus == 4);
        String msg = AppUtils.translate("The report is on the way! Please check your downloads");
        AppUtils.showToast(getActivity(), msg);
    }

    private void populateHeader(final ProgressSummary data) {
        // The ProgressSummary fields are reused by bindData. Title holds the first name, summary
        // the surname and subtitle the photo URL. So "Ana" and "Lee" give the header text "Ana
        // Lee", and the subtitle is loaded as the avatar image.
        String subtitle = data.getTitle() + " " + data.getSummary();
        nameView.setText(subtitle);
        Picasso.get().load(data.getSubtitle()).placeholder(DrawableRes.avatarPlaceholder).into(avatarView);
        // Each bind builds a new adapter and replaces the old one. The broadcast receivers always
        // act on whichever adapter is current.
        courseAdapter = new ProgressSummaryAdapter(getContext(),data.getItems(), this, this);
        recyclerView.setAdapter(courseAdapter);
    }

    private void onPermissionResult(Boolean result) {
        if (!result) return;
        downloadReport();
    }

    private void setLoadingVisible(Boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The progress bar and the content layout are always in opposite states.
        emptyView.setVisibility(!loading ? View.VISIBLE : View.GONE);
    }

    private void bindData(ProgressSummary data) {
        noMemberView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The info row opens the member's profile, so it is hidden on the user's own dashboard.
        infoLayout.setVisibility(isMyDashboard ? View.GONE : View.VISIBLE);
        data.setTitle(memberName);
        data.setSummary(memberSurname);
        data.setSubtitle(memberPhoto);
        // The member id is stored in the label as decimal text, for example 42 becomes "42".
        data.setLabel(Long.toString(memberId));
        dataLoaded = true;
        // Events (type 6) are only listed for managers and admins
        if (!Application_Schoox.getInstance().getUser().isManager() && !Application_Schoox.getInstance().getUser().isAdmin()) {
            // The index is stepped back after each removal so that the element shifted into slot i
            // is checked too. For types [6, 6, 1], both 6 entries are removed in turn, leaving
            // [1]. The cast requires every item to be a DashboardSummary.
            for (int i = 0; i < data.getItems().size(); i++) {
                if (((DashboardSummary) data.getItems().get(i)).getType() == 6) {
                    data.getItems().remove(i);
                    i--;
                }
            }
        }
        populateHeader(data);
    }

    /**
     * Opens the profile of the member shown here, using memberId.
     */
    private View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            ProfileLauncher.openProfile(getActivity(), memberId);
        }
    };

    /**
     * The emitted value is not used; any emission shows the generic error dialog.
     */
    private void showErrorMessage(Integer result) {
        AppUtils.showErrorDialog(getActivity());
    }

    /**
     * The courses screen gets only the member id, the dashboard flag and acadMembersStatus, with
     * none of the summary's figures.
     */
    private void openCourses(DashboardSummary item) {
        Intent i = new Intent(getActivity(), Activity_MemberDashboardCourses.class);
        Bundle b = new Bundle();
        b.putLong("memberId", memberId);
        b.putBoolean("isMyDashboard", isMyDashboard);
        b.putInt("acadMembersStatus", acadMembersStatus);
        i.putExtras(b);
        startActivity(i);
        // On tablets the host activity finishes after launching the detail screen, unless the host
        // is Activity_MembersDashboard. The other open methods end the same way.
        if (tabletMode && !(getActivity() instanceof Activity_MembersDashboard)) getActivity().finish();
    }

    /**
     * This is the only detail screen that also receives defaultFilter from the summary.
     */
    private void openCurriculum(DashboardSummary item) {
        Intent i = new Intent(getActivity(), Activity_MemberDashboardCurriculum.class);
        Bundle b = new Bundle();
        b.putLong("memberId", memberId);
        b.putString("memberName", memberName);
        b.putString("memberSurname", memberSurname);
        b.putString("memberPhoto", memberPhoto);
        b.putString("hours", item.getHours());
        b.putInt("items", item.getItemCount());
        b.putInt("rate", item.getRate());
        b.putBoolean("canMark", item.isCanMark());
        b.putBoolean("canMarkRequired", item.isCanMarkRequired());
        b.putBoolean("canShow", item.isCanShow());
        b.putBoolean("isMyDashboard", isMyDashboard);
        b.putInt("defaultFilter", item.getDefaultFilter());
        i.putExtras(b);
        startActivity(i);
        if (tabletMode && !(getActivity() instanceof Activity_MembersDashboard)) getActivity().finish();
    }

    /**
     * Events, exams and vignettes send the same keys as curriculum, apart from defaultFilter.
     */
    private void openEvents(DashboardSummary item) {
        Intent i = new Intent(getActivity(), Activity_MemberDashboardEvents.class);
        Bundle b = new Bundle();
        b.putLong("memberId", memberId);
        b.putString("memberName", memberName);
        b.putString("memberSurname", memberSurname);
        b.putString("memberPhoto", memberPhoto);
        b.putString("hours", item.getHours());
        b.putInt("items", item.getItemCount());
        b.putInt("rate", item.getRate());
        b.putBoolean("canMark", item.isCanMark());
        b.putBoolean("canMarkRequired", item.isCanMarkRequired());
        b.putBoolean("canShow", item.isCanShow());
        b.putBoolean("isMyDashboard", isMyDashboard);
        i.putExtras(b);
        startActivity(i);
        if (tabletMode && !(getActivity() instanceof Activity_MembersDashboard)) getActivity().finish();
    }

    private void openExams(DashboardSummary item) {
        Intent i = new Intent(getActivity(), Activity_MemberDashboardExams.class);
        Bundle b = new Bundle();
        b.putLong("memberId", memberId);
        b.putString("memberName", memberName);
        b.putString("memberSurname", memberSurname);
        b.putString("memberPhoto", memberPhoto);
        b.putString("hours", item.getHours());
        b.putInt("items", item.getItemCount());
        b.putInt("rate", item.getRate());
        b.putBoolean("canMark", item.isCanMark());
        b.putBoolean("canMarkRequired", item.isCanMarkRequired());
        b.putBoolean("canShow", item.isCanShow());
        b.putBoolean("isMyDashboard", isMyDashboard);
        i.putExtras(b);
        startActivity(i);
        if (tabletMode && !(getActivity() instanceof Activity_MembersDashboard)) getActivity().finish();
    }

    private void openSyraLor(DashboardSummary item) {
        Intent i = new Intent(getActivity(), Activity_MemberDashboardSyraLor.class);
        Bundle b = new Bundle();
        b.putLong("memberId", memberId);
        b.putString("memberName", memberName);
        b.putString("memberSurname", memberSurname);
        b.putString("memberPhoto", memberPhoto);
        // The job-training screen gets "hours" from the integer jobHours as text, so 12 becomes
        // "12". It does not send canShow.
        b.putString("hours", String.valueOf(item.getJobHours()));
        b.putInt("items", item.getItemCount());
        b.putInt("rate", item.getRate());
        b.putBoolean("canMark", item.isCanMark());
        b.putBoolean("canMarkRequired", item.isCanMarkRequired());
        b.putBoolean("isMyDashboard", isMyDashboard);
        i.putExtras(b);
        startActivity(i);
        if (tabletMode && !(getActivity() instanceof Activity_MembersDashboard)) getActivity().finish();
    }

    private void openVignettes(DashboardSummary item) {
        Intent i = new Intent(getActivity(), Activity_MemberDashboardVignettes.class);
        Bundle b = new Bundle();
        b.putLong("memberId", memberId);
        b.putString("memberName", memberName);
        b.putString("memberSurname", memberSurname);
        b.putString("memberPhoto", memberPhoto);
        b.putString("hours", item.getHours());
        b.putInt("items", item.getItemCount());
        b.putInt("rate", item.getRate());
        b.putBoolean("canMark", item.isCanMark());
        b.putBoolean("canMarkRequired", item.isCanMarkRequired());
        b.putBoolean("canShow", item.isCanShow());
        b.putBoolean("isMyDashboard", isMyDashboard);
        i.putExtras(b);
        startActivity(i);
        if (tabletMode && !(getActivity() instanceof Activity_MembersDashboard)) getActivity().finish();
    }

    /**
     * memberId is unboxed when it is put into the bundle, so a null value throws
     * NullPointerException. Pass -1 to get the no-member view.
     */
    public static MemberDashboardFragment newInstance(Long memberId, String memberName, String memberSurname, String memberPhoto, boolean tabletMode, int acadMembersStatus, boolean isMyDashboard) {
        MemberDashboardFragment f = new MemberDashboardFragment();
        Bundle b = new Bundle();
        b.putLong("member", memberId);
        b.putString("memberName", memberName);
        b.putString("memberSurname", memberSurname);
        b.putString("memberPhoto", memberPhoto);
        b.putBoolean("tabletMode", tabletMode);
        b.putInt("acadMembersStatus", acadMembersStatus);
        b.putBoolean("isMyDashboard", isMyDashboard);
        f.setArguments(b);
        return f;
    }

    /**
     * A settings result sent as the serializable extra "userSettingsResult" updates the list with
     * 0 for courses. A missing extra, or no adapter yet, means the broadcast is ignored.
     */
    private BroadcastReceiver courseSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logEvent("courseSettingsReceiver");
            SettingsResponse settings = (SettingsResponse) intent.getSerializableExtra("userSettingsResult");
            if (courseAdapter != null && settings != null) {
                courseAdapter.updateItemProgress(settings, 0);
            }
        }
    };

    /**
     * The same as the course receiver, but it passes 1 so the adapter applies the settings to
     * curriculum progress.
     */
    private BroadcastReceiver curriculumSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logEvent("curriculumSettingsReceiver");
            SettingsResponse settings = (SettingsResponse) intent.getSerializableExtra("userSettingsResult");
            if (courseAdapter != null && settings != null) {
                courseAdapter.updateItemProgress(settings, 1);
            }
        }
    };

    @Override
    public void onCareerClick(DashboardSummary.SummaryItem item) {
        Intent i = new Intent(getActivity(), Activity_MemberDashboardEvleDor.class);
        Bundle b = new Bundle();
        b.putLong("memberId", memberId);
        b.putString("memberName", memberName);
        b.putString("memberSurname", memberSurname);
        b.putString("memberPhoto", memberPhoto);
        b.putString("jobTitle", item.getTitle());
        b.putDouble("jobProgress", item.getProgress());
        b.putInt("jobId", item.getId());
        b.putBoolean("past", false);
        b.putInt("memberType", 3);
        b.putBoolean("fromMember", true);
        b.putInt("tpGroupId", 0);
        i.putExtras(b);
        startActivity(i);
    }
}
