/*
 * Shows the academy administration menu. When its view is created it starts a MenuLoadTask for the
 * current academy and shows a progress bar meanwhile. On success it parses the response into
 * AdminMenuData and hands it to a MenuAdapter. As the adapter's Listener it maps numeric row ids
 * back to screens, starting each one with an Intent whose extras carry the academy id or a mode
 * where that screen needs them. A failed request or an unparseable response shows a load error
 * instead of a menu.
 */
package compliance;

import app.binding.ListScreenBinding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import core.schoox.assignments.Activity_Assignments;
import core.schoox.award_badges.Activity_AwardBadges;
import core.schoox.dashboard.compliance.Activity_ComplianceDashboard;
import core.schoox.dashboard.credits.Activity_CreditsDashboard;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.onboarding.Activity_OnBoardingDashboard;
import core.schoox.dashboard.performance_reviews.reviewByCycles.Activity_PerformanceReviewsByCycles;
import core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees;
import core.schoox.skillsAndJobsPerformance.Activity_SkillsAndJobsPerformance;
import core.schoox.skillsManualAssessment.Activity_SelectMember;
import core.schoox.skillsTrackRequest.Activity_TrackRequests;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import org.json.JSONObject;

import app.resources2.LayoutIds2;

public class MenuFragment extends BaseFragment implements MenuAdapter.Listener {


    /**
     * Stays null until a load succeeds; click handlers only run after that, because the adapter is
     * created from this object.
     */
    private AdminMenuData menuData;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    private MenuAdapter adapter;

    ListScreenBinding binding;

    /**
     * Opens the shared assignments screen in skills mode; openUnassignSkills uses the same screen
     * and differs only in the action extra.
     */
    private void openAssignSkills(){
        Intent i = new Intent(getHostActivity(), Activity_Assignments.class);
        Bundle b = new Bundle();
        b.putString("type", "skills");
        b.putString("action", "assing");
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * Launches through the fragment's context instead of the fragment itself, as
     * openSkillsPerformance and openTrackRequests also do.
     */
    private void openSelectMemberForAssessment(){
        Context context=getContext();
        Intent intent = new Intent(context, Activity_SelectMember.class);
        // The academy id is cast to long before it is stored, so the target screen must read it as
        // a long extra.
        intent.putExtra("acadId", (long) Application_Schoox.getInstance().getSettings().getAcademyId());
        context.startActivity(intent);
    }

    private void openRequestAssessment() {
        // This is a different Activity_SelectMember class from the one
        // openSelectMemberForAssessment uses, named by its full package.
        Intent intent = new Intent(getHostActivity(), core.schoox.skillsRequestAssessment.selectMember.Activity_SelectMember.class);
        intent.putExtra("acadId", (long) Application_Schoox.getInstance().getSettings().getAcademyId());
        startActivity(intent);
    }

    private void openSkillsPerformance() {
        Context context=getContext();
        Intent intent = new Intent(context, Activity_SkillsAndJobsPerformance.class);
        intent.putExtra("academyId", (long) Application_Schoox.getInstance().getSettings().getAcademyId());
        context.startActivity(intent);
    }

    private void openTrackRequests() {
        Context context=getContext();
        Intent intent = new Intent(context, Activity_TrackRequests.class);
        intent.putExtra("academyId", (long) Application_Schoox.getInstance().getSettings().getAcademyId());
        // The admin-tracking flag comes from the loaded menu data and is passed through unchanged.
        intent.putExtra("isADMIN",menuData.isTrackRequestsAsAdmin());
        context.startActivity(intent);
    }

    private void openUnassignSkills(){
        Intent i = new Intent(getHostActivity(), Activity_Assignments.class);
        Bundle b = new Bundle();
        b.putString("type", "skills");
        b.putString("action", "unassign");
        i.putExtras(b);
        startActivity(i);
    }

    private void openUserPerformanceSelectMember(){
        Context context=getContext();
        context.startActivity(new Intent(context, core.schoox.skillsUserPerformance.selectMember.Activity_SelectMember.class));
    }

    private void openAwardBadges(){
        Intent i = new Intent(getHostActivity(), Activity_AwardBadges.class);
        i.putExtra("academyId", (long) Application_Schoox.getInstance().getSettings().getAcademyId());
        startActivity(i);
    }

    private void openComplianceDashboard() {
        startActivity(new Intent(getHostActivity(), Activity_ComplianceDashboard.class));
    }

    private void openCreditsDashboard(){
        startActivity(new Intent(getHostActivity(), Activity_CreditsDashboard.class));
    }

    private void openGeneralDashboard() {
        startActivity(new Intent(getHostActivity(), Activity_GeneralDashboard.class));
    }

    private void openOnboardingDashboard() {
        startActivity(new Intent(getHostActivity(), Activity_OnBoardingDashboard.class));
    }

    private void openCreditsRequests() {
        // Uses getActivity where the other openers use getHostActivity; the academy id goes under
        // acadId, as for the select-member screens.
        Intent intent = new Intent(getActivity(), core.schoox.credits.admin_user_list_requests.Activity_SelectMember.class);
        intent.putExtra("acadId", (long) Application_Schoox.getInstance().getSettings().getAcademyId());
        startActivity(intent);
    }

    private void openReviewByCycles() {
        startActivity(new Intent(getHostActivity(), Activity_PerformanceReviewsByCycles.class));
    }

    private void openReviewByEmployees(){
        Intent intent = new Intent(getHostActivity(), core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees.class);
        // The title extra is translated here, so the target screen receives display text.
        intent.putExtra("title", AppUtils.translate("Employees"));
        startActivity(intent);
    }

    /**
     * Maps entry ids from MenuAdapter to screens. Header ids 1, 7, 10, 11, 13 and 15 are sent to
     * onSectionOpened instead, and an unmatched id does nothing. A new entry needs the same id in
     * buildItems and here.
     */
    @Override
    public void onItemClicked(int id) {
        switch (id){
            case 2:{
                openTrackRequests();
                break;
            }
            case 3:{
                openSkillsPerformance();
                break;
            }
            case 4:{
                openUserPerformanceSelectMember();
                break;
            }
            case 5:{
                openSelectMemberForAssessment();
                break;
            }
            case 6:{
                openRequestAssessment();
                break;
            }
            case 8:{
                openGeneralDashboard();
                break;
            }
            case 9:{
                openComplianceDashboard();
                break;
            }

            case 12 : {
                openCreditsRequests();
                break;
            }

            case 14: {
                openAwardBadges();
                break;
            }

            case 16: {
                openReviewByCycles();
                break;
            }
            case 17: {
                openReviewByEmployees();
                break;
            }

            case 18: {
                openCreditsDashboard();
                break;
            }

            case 19:{
                openAssignSkills();
                break;
            }

            case 21 : {
                openUnassignSkills();
                break;
            }
        }
    }

    @Override
    public void onSectionOpened(int id) {
        // Every header tap arrives here, but only the non-expandable Onboarding header (id 10)
        // opens a screen; the expandable headers just toggle inside the adapter.
        switch (id){
            case 10:{
                openOnboardingDashboard();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (ListScreenBinding) DataBindingUtil.inflate(inflater,LayoutIds2.listScreen, container, false);
        binding.setLifecycleOwner(this);
        binding.recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));




        // The request starts each time the view is created, so recreating the view reloads the
        // menu.
        new MenuLoadTask(Application_Schoox.getInstance().getSettings().getAcademyId(),new ApiService.ApiTaskListener(){

            @Override
            public void onError(String error) {
                AppUtils.showLoadError(getHostActivity());
            }

            @Override
            public void onStart() {
                // The list stays hidden behind the progress bar until onFinish runs.
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                binding.progressBar.setVisibility(View.GONE);
                binding.recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject jresponse) {
                // fromJson returns null only after an exception; a response without the menu block
                // still yields an empty, all-false menu.
                menuData = AdminMenuData.fromJson(jresponse);

                if(menuData==null){
                    AppUtils.showLoadError(getHostActivity());
                    return;
                }

                // A new adapter is created for each successful load, and the listener is attached
                // just after the adapter is set on the RecyclerView.
                adapter = new MenuAdapter(menuData);
                binding.recyclerView.setAdapter(adapter);
                adapter.setListener(MenuFragment.this);

            }
        }).execute();


        // Returns the root right away; the list fills in later when the task calls back.
        return binding.getRoot();
    }


}
