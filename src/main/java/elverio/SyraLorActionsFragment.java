/*
 * Shows up to three management actions, assign, unassign and oblige to retake, each as a clickable
 * row titled from its MenuItem2 entry. The list arrives as a serializable argument from
 * newInstance and is read in onCreateView. showManageActions then makes visible each row whose
 * entry id matches. A click builds an Activity_Assignments intent whose extras come from the
 * SyraLorCardViewModel shared with the host activity.
 */
package elverio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import core.schoox.assignments.Activity_Assignments;
import core.schoox.job_training_new.job_training_card.SyraLorCardViewModel;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SyraLorActionsFragment extends BaseFragment {

    private RelativeLayout assignLayout;
    private RelativeLayout unassignLayout;
    private RelativeLayout retakeLayout;
    private TextView assignText;
    private TextView unassignText;
    private TextView retakeText;
    private ProgressBar progressBar;
    /**
     * Entries are cast to MenuItem2 in showManageActions.
     */
    private ArrayList manageActions;
    /**
     * Obtained through the activity's ViewModelProvider, so it is the same instance other
     * components of that activity receive.
     */
    private SyraLorCardViewModel syraLor;

    private void initViews(View view) {
        progressBar = view.findViewById(ViewIds.progressbar);
        // The bar is shown while the views are set up and hidden by showManageActions, which runs
        // right after.
        progressBar.setVisibility(View.VISIBLE);

        assignLayout = view.findViewById(ViewIds.elementassign);
        assignLayout.setOnClickListener(v -> onAssignClicked(v));
        assignText = view.findViewById(ViewIds.idelementassign);
        // The translated label is a default that showManageActions replaces with the entry's title
        // when it shows the row.
        assignText.setText(AppUtils.translate("Assign"));

        unassignLayout = view.findViewById(ViewIds.elementunassign);
        unassignLayout.setOnClickListener(v -> onUnassignClicked(v));
        unassignText = view.findViewById(ViewIds.idelementunassign);
        unassignText.setText(AppUtils.translate("Unassign"));

        retakeLayout = view.findViewById(ViewIds.elementoblute);
        retakeLayout.setOnClickListener(v -> onObligeToRetakeClicked(v));
        retakeText = view.findViewById(ViewIds.idelementoblute);
        retakeText.setText(AppUtils.translate("Oblige to retake"));
    }

    private void onAssignClicked(View v) {
        // This key must match the first case in launchAction, or the click does nothing.
        launchAction("assing");
    }

    private void onUnassignClicked(View v) {
        launchAction("unassign");
    }

    private void onObligeToRetakeClicked(View v) {
        launchAction("obligeToRetake");
    }

    public static SyraLorActionsFragment newInstance(ArrayList manageActions) {
        SyraLorActionsFragment fragment = new SyraLorActionsFragment();
        Bundle args = new Bundle();
        // putSerializable needs the entries to be serializable as well, which MenuItem2 is.
        args.putSerializable("manageActions", manageActions);
        fragment.setArguments(args);
        return fragment;
    }

    private void launchAction(String action) {
        Intent intent = new Intent(getContext(), Activity_Assignments.class);
        Bundle bundle = new Bundle();
        // The three cases send the same ojtId and jtType extras and differ in the type value; an
        // action string that matches no case starts nothing.
        switch (action) {
            case "assing":
                bundle.putLong("ojtId", syraLor.getJobId());
                bundle.putLong("jtType", syraLor.getJobType());
                bundle.putString("type", "ojt_assign");
                bundle.putString("action", action);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case "unassign":
                bundle.putLong("ojtId", syraLor.getJobId());
                bundle.putLong("jtType", syraLor.getJobType());
                bundle.putString("type", "ojt_unassign");
                bundle.putString("action", action);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case "obligeToRetake":
                bundle.putLong("ojtId", syraLor.getJobId());
                bundle.putLong("jtType", syraLor.getJobType());
                bundle.putString("type", "ojt_retake");
                bundle.putString("action", action);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    private void showManageActions(ArrayList manageActions) {
        progressBar.setVisibility(View.GONE);
        if (manageActions != null && !manageActions.isEmpty()) {
            for (MenuItem2 menuItem : (ArrayList<MenuItem2>)manageActions) {
                // Ids 0, 1 and 2 select the assign, unassign and retake rows. Any other id is
                // ignored, and a row that no entry names keeps the visibility its layout gives it.
                switch (menuItem.getId()) {
                    case "0":
                        assignLayout.setVisibility(View.VISIBLE);
                        assignText.setText(menuItem.getTitle());
                        break;
                    case "1":
                        unassignLayout.setVisibility(View.VISIBLE);
                        unassignText.setText(menuItem.getTitle());
                        break;
                    case "2":
                        retakeLayout.setVisibility(View.VISIBLE);
                        retakeText.setText(menuItem.getTitle());
                        break;
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so syraLor is set before any row can be clicked.
        syraLor = new ViewModelProvider(requireActivity()).get(SyraLorCardViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds2.manageactionsfragment, null);

        // Starts empty, but becomes null when the arguments lack the key; showManageActions treats
        // null like an empty list.
        manageActions = new ArrayList();
        // Saved state wins over the arguments only where it holds "manageActions", which this
        // fragment does not write itself; otherwise the arguments give the list.
        if (savedInstanceState != null && savedInstanceState.containsKey("manageActions")) {
            manageActions = (ArrayList) savedInstanceState.getSerializable("manageActions");
        } else if (getArguments() != null){
            manageActions = (ArrayList) getArguments().getSerializable("manageActions");
        }

        initViews(view);
        showManageActions(manageActions);

        return view;
    }
}
