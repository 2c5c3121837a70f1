/*
 * Shows the action card for one goal (edit image, delete, archive or restore) and turns confirmed
 * choices into calls on an activity-scoped GoalCardViewModel. onCreateView inflates the layout,
 * and bindViews leaves every button disabled with the progress bar showing. onViewCreated observes
 * the view model's details LiveData; each goal it delivers hides the progress bar and, through
 * bindGoal, enables the buttons that apply. Delete, archive and restore go through a confirmation
 * dialog whose request id comes back in onDialogClick, while edit image goes straight to the
 * GoalCardListener found in newInstance or onAttach.
 */
package core.schoox.goalCard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.model2.Goal;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import java.io.Serializable;

public class GoalCardFragment extends BaseFragment implements AlertDialogFragment.DialogClickListener {

    private GoalCardListener listener;
    private Goal goal;
    private GoalCardViewModel viewModel;
    private ProgressBar progressBar;
    private RelativeLayout layoutTop, layoutStatus, layoutArchived, layoutRestored, layoutEditImage, layoutDelete, layoutArchive, layoutRestore;
    private ImageView editImageIcon, deleteIcon, archiveIcon, restoreIcon;
    private TextView editImageText, deleteText, archiveText, restoreText;

    /**
     * Must run before any goal is bound, since bindGoal uses the button fields it sets; labels go
     * through AppUtils.translate and icons are loaded with the application context.
     */
    private void bindViews(View view) {
        progressBar = view.findViewById(ViewIds.progress_bar);
        // The progress bar starts visible and is hidden only when the first goal arrives from the
        // details LiveData.
        progressBar.setVisibility(View.VISIBLE);

        //VIEWS
        layoutTop = view.findViewById(ViewIds.edit_image_container);
        layoutStatus = view.findViewById(ViewIds.delete_container);
        layoutArchived = view.findViewById(ViewIds.archive_container);
        layoutRestored = view.findViewById(ViewIds.restore_container);
        // Each action button starts disabled with no click listener, so nothing can be tapped
        // until bindGoal receives a non-null goal.
        layoutEditImage = view.findViewById(ViewIds.edit_image_button);
        layoutEditImage.setOnClickListener(null);
        layoutEditImage.setEnabled(false);
        layoutDelete = view.findViewById(ViewIds.delete_button);
        layoutDelete.setOnClickListener(null);
        layoutDelete.setEnabled(false);
        layoutArchive = view.findViewById(ViewIds.archive_button);
        layoutArchive.setOnClickListener(null);
        layoutArchive.setEnabled(false);
        layoutRestore = view.findViewById(ViewIds.restore_button);
        layoutRestore.setOnClickListener(null);
        layoutRestore.setEnabled(false);
        //ICONS
        editImageIcon = view.findViewById(ViewIds.edit_image_icon);
        editImageIcon.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.ic_edit_image));
        deleteIcon = view.findViewById(ViewIds.delete_icon);
        deleteIcon.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.ic_delete));
        archiveIcon = view.findViewById(ViewIds.archive_icon);
        archiveIcon.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.ic_archive));
        restoreIcon = view.findViewById(ViewIds.restore_icon);
        restoreIcon.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.ic_restore));
        //TEXTS
        editImageText = view.findViewById(ViewIds.edit_image_text);
        editImageText.setText(AppUtils.translate("Edit image"));
        deleteText = view.findViewById(ViewIds.delete_text);
        deleteText.setText(AppUtils.translate("Delete goal"));
        archiveText = view.findViewById(ViewIds.archive_text);
        archiveText.setText(AppUtils.translate("Archive"));
        restoreText = view.findViewById(ViewIds.restore_text);
        restoreText.setText(AppUtils.translate("Restore"));
    }

    /**
     * The listener is held only in a field, not in the arguments bundle, so a fragment recreated
     * by the system takes it in onAttach from a parent fragment or activity that implements it;
     * otherwise an edit-image tap does nothing.
     */
    public static GoalCardFragment newInstance(GoalCardListener goalCardListener) {
        GoalCardFragment fragment = new GoalCardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.listener = goalCardListener;

        return fragment;
    }

    /**
     * Runs on every value of the details LiveData. A non-null goal is stored, edit and delete are
     * enabled, and the archive area is chosen. A null goal only shows an error and leaves the
     * buttons as they were, which on the first value means all of them disabled.
     */
    private void bindGoal (Goal goal) {
        if (goal != null) {
            this.goal = goal;
            layoutEditImage.setVisibility(View.VISIBLE);
            layoutEditImage.setEnabled(true);
            layoutEditImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //CLICK EVENT
                    if (listener != null) {
                        listener.onEditImage();
                    }
                }
            });
            layoutDelete.setVisibility(View.VISIBLE);
            layoutDelete.setEnabled(true);
            layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //CLICK EVENT
                    new AlertDialogFragment.Builder().setRequestId("deleteGoal").setMessage(AppUtils.translate("This cannot be undone. Continue?")).setOkText(AppUtils.translate("OK")).setCancelText(AppUtils.translate("Cancel")).setData(null).build().show(getChildFragmentManager(), "deleteGoal");
                }
            });
            // Both containers are hidden before choosing, so a rebind never leaves the earlier one
            // visible. isCanArchive takes precedence: a goal that can be archived shows archive
            // even if isArchived is also true. Restore shows only for an archived goal that cannot
            // be archived; otherwise neither shows.
            layoutArchived.setVisibility(View.GONE);
            layoutRestored.setVisibility(View.GONE);
            if (this.goal.isCanArchive()) {
                layoutArchived.setVisibility(View.VISIBLE);
                layoutRestored.setVisibility(View.GONE);
                layoutArchive.setEnabled(true);
            } else if (this.goal.isArchived()) {
                layoutRestored.setVisibility(View.VISIBLE);
                layoutArchived.setVisibility(View.GONE);
                layoutRestore.setEnabled(true);
            }
            // Archive and restore listeners are set on every bind, whichever container is visible;
            // a button inside a hidden container receives no taps.
            layoutArchive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //CLICK EVENT
                    new AlertDialogFragment.Builder().setRequestId("archiveGoal").setMessage(AppUtils.translate("You will no longer be able to update progress or complete tasks for this goal. Are you sure?")).setOkText(AppUtils.translate("OK")).setCancelText(AppUtils.translate("Cancel")).setData(null).build().show(getChildFragmentManager(), "archiveGoal");
                }
            });
            layoutRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //CLICK EVENT
                    new AlertDialogFragment.Builder().setRequestId("restoreGoal").setMessage(AppUtils.translate("Are you sure?")).setOkText(AppUtils.translate("OK")).setCancelText(AppUtils.translate("Cancel")).setData(null).build().show(getChildFragmentManager(), "restoreGoal");
                }
            });
        } else {
            AppUtils.showError(getActivity());
        }
    }

    @Override
    public void onDialogClick(String requestId, boolean ok, Serializable data) {
        // Only an OK answer acts, and cancel leaves everything unchanged. Archive confirmation
        // calls loadStatus2Query and restore calls loadStatus1Query; the id comparison ignores
        // case.
        if (ok) {
            if (requestId.equalsIgnoreCase("deleteGoal")) {
                viewModel.deleteGoal();
            } else if (requestId.equalsIgnoreCase("archiveGoal")) {
                viewModel.loadStatus2Query();
            } else if (requestId.equalsIgnoreCase("restoreGoal")) {
                viewModel.loadStatus1Query();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A listener passed to newInstance is kept. Otherwise, as after the system recreates the
        // fragment, the parent fragment is tried before the activity. If neither implements
        // GoalCardListener the field stays null and edit-image taps are ignored.
        if (listener == null) {
            if (getParentFragment() instanceof GoalCardListener) {
                listener = (GoalCardListener) getParentFragment();
            } else if (context instanceof GoalCardListener) {
                listener = (GoalCardListener) context;
            }
        }

        // The view model comes from the activity's store, so this fragment reads the same details
        // and progress LiveData as any other component of the activity that asks for
        // GoalCardViewModel.
        viewModel = new ViewModelProvider(requireActivity()).get(GoalCardViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds2.fragment_goal_card, container, false);

        bindViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observers are tied to the view lifecycle, so they stop with the view and are not
        // duplicated when it is recreated. LiveData replays its latest goal to the new observer,
        // which rebinds the card at once.
        viewModel.getDetailsData().observe(getViewLifecycleOwner(), new Observer<Goal>() {
            @Override
            public void onChanged(Goal goal) {
                // Progress is hidden even for a null goal, so a failed load ends the spinner and
                // bindGoal shows the error.
                viewModel.getProgressStateData().setValue(false);

                bindGoal(goal);
            }
        });

        viewModel.getProgressStateData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                // Any component sharing the view model can show or hide this progress bar by
                // setting the progress LiveData.
                progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Implemented by the card's host to handle edit image, the one action not sent to the view
     * model.
     */
    public interface GoalCardListener {
        void onEditImage();
    }
}
