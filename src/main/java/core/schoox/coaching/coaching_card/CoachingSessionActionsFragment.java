/*
 * Shows Edit and Delete rows for a coaching session, driven by the activity-scoped
 * CoachingCardViewModel's sessionIdData. Both rows start disabled with no click handler. When a
 * non-loading CoachingSession arrives it is stored and updateActionButtons shows, enables and
 * wires each row from canEdit and canDelete, choosing the recurring or simple handler by whether
 * getRecurrence() is non-null. Clicks reach a SessionActionListener as one of four fixed string
 * tokens and are dropped when no listener was supplied or found.
 */
package core.schoox.coaching.coaching_card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import app.model.CoachingSession;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CoachingSessionActionsFragment extends BaseFragment {

    /**
     * This fragment passes "simple_edit" or "recurring_edit" as editType, and "simple_delete" or
     * "recurring_delete" as deleteType.
     */
    public interface SessionActionListener {
        void onEditSelected(String editType);
        void onDeleteSelected(String deleteType);
    }

    private CoachingCardViewModel viewModel;
    private long sessionId;
    /**
     * Latest non-loading session; null until the first successful delivery, so updateActionButtons
     * may run only after showSession has set it.
     */
    private CoachingSession sessionState;
    private SessionActionListener listener;

    private RelativeLayout headerLayout;
    private RelativeLayout editRow, deleteRow, deleteContainer;
    private ImageView editIcon, deleteIcon;
    private TextView editLabel, deleteLabel;

    /**
     * The listener is held only in a field, not in the arguments bundle, so a fragment recreated
     * by the system after process death or a configuration change takes it from its parent
     * fragment or activity when one implements SessionActionListener, and otherwise ignores clicks.
     */
    public static CoachingSessionActionsFragment newInstance(long sessionId, SessionActionListener listener) {
        CoachingSessionActionsFragment f = new CoachingSessionActionsFragment();
        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);
        f.setArguments(args);
        f.listener = listener;
        return f;
    }

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        // Resolves to the same activity-scoped CoachingCardViewModel that the sibling fragments
        // obtain through ViewModelProvider(requireActivity()).
        viewModel = ViewModelProviders.of(requireActivity()).get(CoachingCardViewModel.class);
        // Same fallback order as the notes fragment: parent fragment first, then the host
        // activity.
        if (listener == null) {
            if (getParentFragment() instanceof SessionActionListener) {
                listener = (SessionActionListener) getParentFragment();
            } else if (ctx instanceof SessionActionListener) {
                listener = (SessionActionListener) ctx;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.coaching_session_actions, null);
        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getLong("sessionId");
        } else if (getArguments() != null) {
            sessionId = getArguments().getLong("sessionId");
        }
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.sessionIdData.observe(getViewLifecycleOwner(), data -> onSessionLoaded(data));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong("sessionId", sessionId);
        super.onSaveInstanceState(outState);
    }

    private void bindViews(View view) {
        headerLayout = view.findViewById(ViewIds.actions_header);

        // Both rows start disabled with no handler, so taps before session data arrives do
        // nothing.
        editRow = view.findViewById(ViewIds.edit_session_row);
        editRow.setOnClickListener(null);
        editRow.setEnabled(false);
        editIcon = view.findViewById(ViewIds.edit_session_icon);
        editIcon.setBackground(ContextCompat.getDrawable(Application_Schoox.getAppContext(), DrawableRes.ic_edit));
        editLabel = view.findViewById(ViewIds.edit_session_label);
        editLabel.setText(AppUtils.localize("Edit Session"));

        deleteContainer = view.findViewById(ViewIds.delete_session_container);
        deleteRow = view.findViewById(ViewIds.delete_session_row);
        deleteRow.setOnClickListener(null);
        deleteRow.setEnabled(false);
        deleteIcon = view.findViewById(ViewIds.delete_session_icon);
        deleteIcon.setBackground(ContextCompat.getDrawable(Application_Schoox.getAppContext(), DrawableRes.ic_delete));
        deleteLabel = view.findViewById(ViewIds.delete_session_label);
        deleteLabel.setText(AppUtils.localize("Delete Session"));
    }

    /**
     * A null or failed session shows an error and leaves the rows as they were; a loading snapshot
     * is ignored, so the rows keep their previous wiring until final data arrives.
     */
    private void onSessionLoaded(CoachingSession data) {
        // a status of -1000 is treated as a failure
        if (data == null || data.getStatusCode() == -1000) {
            AppUtils.showError(getActivity());
            return;
        }
        if (!data.isLoading()) {
            showSession(data);
        }
    }

    private void showSession(CoachingSession data) {
        if (data == null) {
            AppUtils.showError(getActivity());
            return;
        }
        // Stored before updateActionButtons because that method reads the field, not a parameter.
        sessionState = data;
        updateActionButtons();
    }

    /**
     * Each row ends either visible, enabled and wired, or gone, disabled and without a handler, so
     * a hidden row cannot fire. Example: canEdit true, canDelete false and a non-null recurrence
     * show only Edit, which sends "recurring_edit".
     */
    private void updateActionButtons() {
        // Edit
        if (sessionState.canEdit()) {
            editRow.setVisibility(View.VISIBLE);
            editRow.setEnabled(true);
            if (sessionState.getRecurrence() != null) {
                editRow.setOnClickListener(recurringEditListener);
            }else {
                editRow.setOnClickListener(simpleEditListener);
            }
        }else {
            editRow.setVisibility(View.GONE);
            editRow.setEnabled(false);
            editRow.setOnClickListener(null);
        }
        // Delete
        if (sessionState.canDelete()) {
            deleteRow.setVisibility(View.VISIBLE);
            deleteRow.setEnabled(true);
            if (sessionState.getRecurrence() != null) {
                deleteRow.setOnClickListener(recurringDeleteListener);
            }else {
                deleteRow.setOnClickListener(simpleDeleteListener);
            }

        }else {
            deleteRow.setVisibility(View.GONE);
            deleteRow.setEnabled(false);
            deleteRow.setOnClickListener(null);
        }
    }

    /**
     * The listener field is read at click time, not when the handler is created, so a listener
     * found later in onAttach is still used.
     */
    private final View.OnClickListener simpleEditListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (listener != null) listener.onEditSelected("simple_edit");
        }
    };

    private final View.OnClickListener recurringEditListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (listener != null) listener.onEditSelected("recurring_edit");
        }
    };

    private final View.OnClickListener simpleDeleteListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (listener != null) listener.onDeleteSelected("simple_delete");
        }
    };

    private final View.OnClickListener recurringDeleteListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (listener != null) listener.onDeleteSelected("recurring_delete");
        }
    };
}
