/*
 * Shows a bottom sheet that lists OptionItems through an ActionAdapter and reports the tapped item
 * to an ActionCallback before dismissing itself. The options list and an optional tag travel in
 * the arguments bundle, so they survive re-creation, while the callback does not and is found
 * again on each attach. Callback lookup goes in order: one set through setListener, then the
 * parent fragment in onAttach, else the host activity, then the target fragment in onCreate if
 * none was found yet.
 */
package core.schoox.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import resources.LayoutIds;
import app.resources2.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActionSheetFragment extends BottomSheetDialogFragment implements ActionAdapter.ItemClickListener {
    private static final String ACTIONS_ARG;
    private static final String TAG_ARG;

    static {
        // Bundle keys are prefixed with the simple class name, giving for example
        // "ActionSheetFragment.actions".
        final String className = ActionSheetFragment.class.getSimpleName();
        ACTIONS_ARG = className + ".actions";
        TAG_ARG = className + ".tag";
    }

    /**
     * Not saved in the bundle, so after re-creation it is null until onAttach or onCreate resolves
     * it again.
     */
    private ActionCallback listener;
    /**
     * Read from the arguments in onCreateView; stays null when newInstance was called without a
     * tag.
     */
    private String tag;

    public static ActionSheetFragment newInstance(ArrayList<OptionItem> options) {
        return newInstance(options, null);
    }

    public static ActionSheetFragment newInstance(ArrayList<OptionItem> options, String tag) {
        final ActionSheetFragment sheet = new ActionSheetFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ACTIONS_ARG, options);
        // Stored as a Serializable but read back with getString, which works because the value is
        // a String or null.
        args.putSerializable(TAG_ARG, tag);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public void onItemClick(OptionItem item) {
        // The item's subtitle is passed as the id argument, and its data as the payload.
        listener.onActionSelected(item.subtitle, tag, item.data);
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A listener from setListener takes priority, so the casts below are skipped.
        if (listener != null) {
            return;
        }
        // A nested sheet reports to its parent fragment, which must implement the callback or
        // attach fails with a ClassCastException.
        Fragment parent = getParentFragment();
        if (parent != null) {
            try {
                listener = (ActionCallback) parent;
            } catch (ClassCastException e) {
                throw new ClassCastException(parent.toString() + " must implement " + ActionCallback.class.getCanonicalName());
            }
            return;
        }
        FragmentActivity activity = getActivity();
        try {
            // Casting a null activity yields null, so that case is not caught here; onCreate then
            // tries the target fragment.
            listener = (ActionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + ActionCallback.class.getCanonicalName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reached only when onAttach left the listener null.
        if (listener == null) {
            Fragment front = getTargetFragment();
            try {
                listener = (ActionCallback) front;
            } catch (ClassCastException e) {
                throw new ClassCastException(front.toString() + " must implement " + ActionCallback.class.getCanonicalName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context ctx = getContext();
        // Inflated without a parent, so the layout root's own layout parameters are not resolved
        // against the container.
        final View root = LayoutInflater.from(ctx).inflate(LayoutIds.actionSheet, null);
        final RecyclerView list = root.findViewById(ViewIds.actionList);
        final ActionAdapter adapter = new ActionAdapter(this);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));
        // Unchecked cast; newInstance always stores an ArrayList of OptionItem under this key.
        adapter.setItems((List<OptionItem>) getArguments().getSerializable(ACTIONS_ARG));
        tag = getArguments().getString(TAG_ARG);
        // Redraws the list once both the items and the tag are in place.
        adapter.notifyDataSetChanged();
        return root;
    }

    public ActionSheetFragment setListener(ActionCallback listener) {
        this.listener = listener;
        return this;
    }

    public interface ActionCallback {
        void onActionSelected(String id, String tag, Serializable item);
    }
}
