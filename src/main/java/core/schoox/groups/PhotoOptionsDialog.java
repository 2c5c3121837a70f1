/*
 * Shows a bottom sheet for choosing how to set a photo and reports the chosen code to a listener,
 * then closes: 0 take photo, 1 choose photo, 2 delete photo. newInstance stores whether delete is
 * offered, plus an optional info message and warning message. onAttach resolves the listener from
 * the parent fragment, or from the activity when there is no parent. onCreateView shows only the
 * non-empty messages and the allowed buttons.
 */
package core.schoox.groups;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import core.schoox.utils.AppUtils;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class PhotoOptionsDialog extends BottomSheetDialogFragment {

    private PhotoOptionListener listener;

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int which = (int) v.getTag();
            listener.onOptionSelected(which);
            dismiss();
        }
    };

    /**
     * Visibility is set last, after the tag and listener, so hidden buttons are still fully wired.
     */
    private void addOption(View v, int viewId, String label, int which, boolean visible) {
        Button button = v.findViewById(viewId);
        button.setTypeface(AppUtils.defaultTypeface);
        button.setText(label);
        button.setTag(which);
        button.setOnClickListener(optionClickListener);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static PhotoOptionsDialog newInstance(boolean showDelete, String infoMessage, String warningMessage) {

        PhotoOptionsDialog fragment = new PhotoOptionsDialog();
        Bundle args = new Bundle();

        args.putBoolean("showDelete", showDelete);
        args.putString("infoMessage", infoMessage);
        args.putString("warningMessage", warningMessage);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A listener kept from an earlier attach of this same instance is reused instead of being
        // looked up again.
        if (listener != null) {
            // Listener already set
            return;
        }

        Fragment parent = getParentFragment();
        if (parent != null) {
            try {
                listener = (PhotoOptionListener) parent;
            } catch (ClassCastException e) {
                throw new ClassCastException(parent.toString()
                        + " must implement Dialog_EditImageOptions.OnOptionSelectedListener");
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                listener = (PhotoOptionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement Dialog_EditImageOptions.OnOptionSelectedListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.dialog_photo_options, container, false);

        if (getArguments() != null) {
            // getString with a default returns "" both when the key is missing and when
            // newInstance stored null.
            String subtitle = getArguments().getString("infoMessage", "");
            String message = getArguments().getString("warningMessage", "");
            TextView warning = v.findViewById(ViewIds.warning_message);
            // Each message is shown only when AppUtils.nullIfEmpty returns non-null for it;
            // otherwise its view is hidden.
            if (AppUtils.nullIfEmpty(message) != null) {
                warning.setText(message);
            } else {
                warning.setVisibility(View.GONE);
            }

            TextView info = v.findViewById(ViewIds.info_message);
            if (AppUtils.nullIfEmpty(subtitle) != null) {
                info.setText(subtitle);
            } else {
                info.setVisibility(View.GONE);
            }
            // When neither message is shown, the whole container is hidden, so no empty message
            // area remains.
            if (warning.getVisibility() == View.GONE && info.getVisibility() == View.GONE) {
                v.findViewById(ViewIds.messages_container).setVisibility(View.GONE);
            }

            // The delete button is set up only when arguments exist; without them it keeps its
            // layout state and gets no label, tag or listener.
            addOption(v, ViewIds.delete_photo_button, AppUtils.translate("Delete photo"), 2, getArguments().getBoolean("showDelete"));
        }

        // Take photo and choose photo are always shown, with or without arguments.
        addOption(v, ViewIds.take_photo_button, AppUtils.translate("Take photo"), 0, true);
        addOption(v, ViewIds.choose_photo_button, AppUtils.translate("Choose photo"), 1, true);

        return v;
    }

    /* Public interface */

    public interface PhotoOptionListener {
        void onOptionSelected(int which);
    }
}
