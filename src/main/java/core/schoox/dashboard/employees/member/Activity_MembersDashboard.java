/*
 * Runs an employees dashboard that shows a member list and, on layouts that include a detail
 * container, a side pane with one member's dashboard. onCreate reads the status, course status
 * list, employee type filter and hideStats flag from saved state or from the launching intent's
 * extras. It then installs a MembersFragment tagged "listing" and, in two-pane mode, a
 * MemberDashboardFragment tagged "details". Member taps arrive through onAction, which either
 * starts a separate course or curriculum activity or shows a details fragment beside or on top of
 * the list. The back handler and the saved flags secondFragmentVisible and loadsFirstTime use
 * those tags to decide what to remove, re-create or restore after recreation.
 */
package core.schoox.dashboard.employees.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dashboard3.MemberDashboardFragment;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.stats.Member;

import core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses;
import core.schoox.dashboard.employees.member.curriculum.Activity_MemberDashboardCurriculum;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Analytics;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

public class Activity_MembersDashboard extends SchooxActivity implements MembersFragment.ActionListener {

    /**
     * Holds this instance; it is passed to MembersFragment as its action listener and used as the
     * context for dp conversions.
     */
    private Activity_MembersDashboard activity;
    private FrameLayout listContainer, detailContainer;
    /**
     * loadsFirstTime is false only on a fresh launch, because onSaveInstanceState always stores
     * true; twoPane is set only when the layout contains the detail container.
     */
    private boolean loadsFirstTime, secondFragmentVisible, twoPane;

    /**
     * Raw list handed to MembersFragment and stored as a Serializable across recreation; it stays
     * null if neither the extras nor the saved state carry it.
     */
    private ArrayList courseStatusList=new ArrayList();
    /**
     * A value of 4 sends member taps to the separate course or curriculum activities instead of
     * the details fragment.
     */
    private int membersStatus;
    /**
     * Selects the activity opened for status 4 members: 1 opens the course dashboard, 2 the
     * curriculum dashboard.
     */
    private int employeeTypeFilter;
    private boolean hideStats = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activityMembersDashboard);
        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started and is dropped when it is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);

        Bundle bundle = new Bundle();
        bundle.putString("selected_screen", "reporting_team_members");
        Analytics.logEvent("pathway_screen", bundle);

        // On recreation the values come from the bundle written by onSaveInstanceState; the same
        // defaults (1, 1, false) apply if a key is missing.
        if(savedInstanceState!=null){
            secondFragmentVisible=savedInstanceState.getBoolean("isSecondFragmentVisible");
            loadsFirstTime=savedInstanceState.getBoolean("loadsFirstTime");
            membersStatus = savedInstanceState.getInt("acadMembersStatus",1);
            courseStatusList= (ArrayList) savedInstanceState.getSerializable("courseStatusList");
            employeeTypeFilter = savedInstanceState.getInt("complianceByEmployeeType",1);
            hideStats = savedInstanceState.getBoolean("hideStats",false);
        }
        else{
            // getExtras() is read without a null check, so the launching intent has to carry an
            // extras bundle.
            membersStatus = getIntent().getExtras().getInt("acadMembersStatus",1);
            courseStatusList = (ArrayList) getIntent().getExtras().getSerializable("courseStatusList");
            employeeTypeFilter = getIntent().getExtras().getInt("complianceByEmployeeType",1);
            hideStats = getIntent().getExtras().getBoolean("hideStats",false);
        }

        Application_Schoox app= (Application_Schoox) getApplication();

        activity=this;
        listContainer=findViewById(ViewIds.listContainer);
        if (findViewById(ViewIds.detailContainer) != null) {
            twoPane = true;
            detailContainer = findViewById(ViewIds.detailContainer);
        }

        setActionBarTitle(AppUtils.translate("Employees Dashboard"));
        if(twoPane){
            FragmentManager fm=getSupportFragmentManager();

            //details
            long memberID=-1;
            String memberName="", memberSurname="", memberPhoto="";
            // A details fragment that survived recreation passes its member arguments to the new
            // instance, so the pane keeps showing the same member; otherwise it starts with id -1
            // and empty strings.
            if(fm.findFragmentByTag("details")!=null){
                MemberDashboardFragment details= (MemberDashboardFragment) fm.findFragmentByTag("details");
                memberID=details.getArguments().getLong("member");
                memberName=details.getArguments().getString("memberName");
                memberSurname=details.getArguments().getString("memberSurname");
                memberPhoto=details.getArguments().getString("memberPhoto");
            }
            MemberDashboardFragment details=MemberDashboardFragment.newInstance(memberID,memberName, memberSurname, memberPhoto, twoPane,
                membersStatus,false);
            // Restores the split layout when the pane was open before recreation.
            if(secondFragmentVisible){
                showDetailPane();
            }
            FragmentTransaction detailTransaction=getSupportFragmentManager().beginTransaction();
            detailTransaction.replace(ViewIds.detailContainer, details, "details" );
            // commitNow runs the transaction synchronously, so both fragments are attached before
            // onCreate returns.
            detailTransaction.commitNow();

            //list
            MembersFragment list=MembersFragment.newInstance("members",
                    app.getUser().getId(),membersStatus, activity,courseStatusList,employeeTypeFilter, hideStats);
            FragmentTransaction listTransaction=getSupportFragmentManager().beginTransaction();
            listTransaction.replace(ViewIds.listContainer, list,"listing" );
            listTransaction.commitNow();
        }
        else{
            // In single-pane mode the list is added only on a fresh launch; after recreation the
            // fragment manager restores the existing "listing" fragment, so adding it again would
            // stack a second copy.
            if(!loadsFirstTime){
                MembersFragment list=MembersFragment.newInstance("members",
                        app.getUser().getId(), membersStatus, activity,courseStatusList,employeeTypeFilter, hideStats);
                FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
                ft.add(ViewIds.listContainer, list,"listing");
                ft.commitNow();

            }
        }
    }

    private final OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // In two-pane mode both panes are closed together by finishing the activity.
            if (twoPane) finish();
            else {
                Fragment details = (MemberDashboardFragment) getSupportFragmentManager().findFragmentByTag("details");
                // A details fragment stacked over the list is removed first, and the press is
                // consumed so the list shows again; a second press then finishes.
                if (details != null && details.getUserVisibleHint()) {
                    getSupportFragmentManager().beginTransaction().remove(details).commitNow();
                    return;
                }
                finish();
            }
        }
    };


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState!=null){
            // Runs after onCreate and re-reads the same two flags from the same bundle.
            secondFragmentVisible=savedInstanceState.getBoolean("isSecondFragmentVisible");
            loadsFirstTime=savedInstanceState.getBoolean("loadsFirstTime");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("isSecondFragmentVisible",secondFragmentVisible);
        // Always true, so any recreated instance treats the list fragment as already present.
        outState.putBoolean("loadsFirstTime",true);
        outState.putInt("acadMembersStatus",membersStatus);
        outState.putBoolean("hideStats", hideStats);
        outState.putSerializable("courseStatusList", courseStatusList);
        outState.putInt("complianceByEmployeeType", employeeTypeFilter);

    }

    public void showDetailPane(){

        // Zero width with weight 0.5 makes the list and detail containers split the row equally.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,0.5F);
        listContainer.setLayoutParams(params);
        // Both containers are given this one params instance, so the 10dp margins set through
        // either cast apply to both.
        ViewGroup.MarginLayoutParams listMargins = (ViewGroup.MarginLayoutParams)listContainer.getLayoutParams();
        listMargins.setMargins(AppUtils.dpToPx(activity,10),AppUtils.dpToPx(activity,10),AppUtils.dpToPx(activity,10),AppUtils.dpToPx(activity,10));
        detailContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams detailMargins = (ViewGroup.MarginLayoutParams) detailContainer.getLayoutParams();
        detailMargins.setMargins(AppUtils.dpToPx(activity,10),AppUtils.dpToPx(activity,10),AppUtils.dpToPx(activity,10),AppUtils.dpToPx(activity,10));
        listContainer.setLayoutParams(listMargins);
        detailContainer.setLayoutParams(detailMargins);
        detailContainer.setVisibility(View.VISIBLE);
        // Recorded so onSaveInstanceState can reopen the pane after recreation.
        secondFragmentVisible=true;

    }


    @Override
    public void onAction(Member member) {
        if(membersStatus==4 ){
            openEmployeeAcademicDashboard(member);
        }
        else{
            // Builds the details fragment from the tapped member's id, name, surname and photo,
            // with the current pane mode and status.
            MemberDashboardFragment details=MemberDashboardFragment.newInstance(member.getId(),member.getName(), member.getSurname(),
                    member.getPhoto(), twoPane, membersStatus,false);
            FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
            if(twoPane){
                showDetailPane();
                ft.replace(ViewIds.detailContainer, details, "details" );
            }
            else{
                // Single-pane mode adds the details over the list in the same container; the
                // "details" tag is what the back handler looks up to remove it.
                ft.add(ViewIds.listContainer, details, "details" );
            }
            ft.commitNow();
        }
    }


    private void openEmployeeAcademicDashboard(Member member){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();


        switch (employeeTypeFilter){
            case 1:
                intent = new Intent(this, Activity_MemberDashboardCourses.class);
                break;
            case 2:
                intent = new Intent(this, Activity_MemberDashboardCurriculum.class);
                break;
            default:
                break;
        }

        // The target activity receives the member id, the status and isMyDashboard set to false.
        bundle.putLong("memberId",member.getId());
        bundle.putBoolean("isMyDashboard",false);
        bundle.putInt("acadMembersStatus",membersStatus);
        intent.putExtras(bundle);

        startActivity(intent);
    }

}
