/*
 * Shows a simple alert dialog (optional title, message, positive and negative buttons) as a dialog
 * fragment and reports clicks to a DialogClickListener. All texts, the request id, a serializable
 * payload and a theme travel in the fragment arguments, which newInstance or the nested Builder
 * write, so they survive fragment recreation. The listener is looked up in onAttach from the
 * parent fragment or the host activity, and in onCreate from the target fragment if it is still
 * unset. Clicks are delivered as (requestId, true or false, data), and only when the request id is
 * non-empty.
 */
package core.schoox.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

public class BaseBinding extends AppCompatDialogFragment {
    /**
     * Argument keys are prefixed with the simple class name so they don't collide with other
     * entries placed in the same Bundle.
     */
    private static final String titleKey = BaseBinding.class.getSimpleName() + ".title";
    private static final String messageKey = BaseBinding.class.getSimpleName() + ".message";
    private static final String okKey = BaseBinding.class.getSimpleName() + ".ok";
    private static final String cancelKey = BaseBinding.class.getSimpleName() + ".cancel";
    private static final String idKey = BaseBinding.class.getSimpleName() + ".id";
    private static final String dataKey = BaseBinding.class.getSimpleName() + ".data";
    private static final String themeKey = BaseBinding.class.getSimpleName() + ".theme";
    /**
     * Resolved in onAttach or onCreate; it stays null when no host implements the interface and no
     * request id is set.
     */
    protected DialogClickListener listener;
    protected String requestId;
    /**
     * Filled from the arguments in onCreateDialog and handed back unchanged with every click.
     */
    protected Serializable data;

    /**
     * Null texts and a null id are stored as empty strings, which later mean "omit this title or
     * button" and "don't report clicks". For example, passing null for quitButton yields a dialog
     * with no negative button. A theme of 0 selects the default dialog theme.
     */
    public static BaseBinding newInstance(String id, CharSequence title, CharSequence message, CharSequence selectButton, CharSequence quitButton, Serializable data, int theme) {
        BaseBinding select = new BaseBinding();

        Bundle args = new Bundle();
        args.putCharSequence(titleKey, title != null ? title : "");
        args.putCharSequence(messageKey, message != null ? message : "");
        args.putCharSequence(okKey, selectButton != null ? selectButton : "");
        args.putCharSequence(cancelKey, quitButton != null ? quitButton : "");
        args.putString(idKey, id != null ? id : "");
        args.putSerializable(dataKey, data);
        args.putInt(themeKey, theme);
        select.setArguments(args);
        return select;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The request id is read before the listener search so the catch blocks can decide whether
        // a missing interface is an error; onCreate also relies on it being set here, since
        // onAttach runs before onCreate.
        requestId = getArguments().getString(idKey);
        // A listener that is already assigned is kept; the parent fragment or activity is
        // consulted only when none is set.
        if (listener != null) {
            return;
        }
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            try {
                listener = (DialogClickListener) fragment;
            } catch (ClassCastException e) {
                // requestId is read from the arguments above, so the cast failure is reported
                // when a request id is set.
                if (!TextUtils.isEmpty(requestId)) {
                    throw new ClassCastException(fragment.toString() + " must implement SchooxAlertDialogFragment.OnClickListener");
                }
            }
        } else {
            // Verify that the host activity implements the callback interface
            FragmentActivity activity = getActivity();
            try {
                listener = (DialogClickListener) activity;
            } catch (ClassCastException e) {
                // The activity doesn't implement the interface, throw exception if a request id is set
                if (!TextUtils.isEmpty(requestId)) {
                    throw new ClassCastException(activity.toString() + " must implement SchooxAlertDialogFragment.OnClickListener");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the target fragment only when neither the parent fragment nor the activity
        // supplied a listener; with no target fragment the cast of null succeeds and the listener
        // stays null.
        if (listener == null) {
            Fragment fragment = getTargetFragment();
            try {
                listener = (DialogClickListener) fragment;
            } catch (ClassCastException e) {
                if (!TextUtils.isEmpty(requestId)) {
                    throw new ClassCastException(fragment.toString() + " must implement SchooxAlertDialogFragment.OnClickListener");
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        data = args.getSerializable(dataKey);
        int theme = args.getInt(themeKey);
        AlertDialog.Builder builder;
        // A theme of 0 means none was given, so the builder uses the activity's default dialog
        // theme.
        if (theme == 0) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity(), theme);
        }
        builder.setMessage(args.getCharSequence(messageKey));
        CharSequence title = args.getCharSequence(titleKey);
        // The empty strings that newInstance stores for missing values hide the title here and the
        // buttons below.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        CharSequence ok = args.getCharSequence(okKey);
        if (!TextUtils.isEmpty(ok)) {
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Send the positive button event back to the listener
                    if (!TextUtils.isEmpty(requestId)) {
                        listener.onDialogClick(requestId, true, data);
                    }
                }
            });
        }
        CharSequence cancel = args.getCharSequence(cancelKey);
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Send the negative button event back to the listener
                    if (!TextUtils.isEmpty(requestId)) {
                        listener.onDialogClick(requestId, false, data);
                    }
                }
            });
        }
        return builder.create();
    }

    public interface DialogClickListener {
        void onDialogClick(String requestId, boolean isSelectButton, Serializable data);
    }

    /**
     * Collects the same values newInstance takes; anything not set stays null and becomes an empty
     * string in the arguments, and the theme defaults to 0.
     */
    public static class Builder {
        private CharSequence selectText, closeText, title, text;
        private int theme = 0;
        private String id;
        private Serializable data;

        public BaseBinding build() {
            return newInstance(id, title, text, selectText, closeText, data, theme);
        }

        public Builder setCancelText(CharSequence ct) {
            closeText = ct;
            return this;
        }

        public Builder setData(Serializable dt) {
            data = dt;
            return this;
        }

        public Builder setRequestId(String id) {
            this.id = id;
            return this;
        }

        public Builder setMessage(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setOkText(CharSequence st) {
            selectText = st;
            return this;
        }

        public Builder setTheme(int t) {
            theme = t;
            return this;
        }

        public Builder setTitle(CharSequence t) {
            title = t;
            return this;
        }

    }
}
