package core.schoox.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

/**
 * Alert dialog fragment with a title, a message and up to two buttons. A click on a button is
 * reported to the DialogClickListener (the parent fragment, else the hosting activity, else the
 * target fragment) with the request id and the Serializable data given to the builder; with no
 * request id nothing is reported.
 */
public class AlertDialogFragment extends AppCompatDialogFragment {
    private static final String CLASS_TAG = AlertDialogFragment.class.getSimpleName();
    private static final String TITLE_KEY = CLASS_TAG + ".title";
    private static final String MESSAGE_KEY = CLASS_TAG + ".message";
    private static final String OK_KEY = CLASS_TAG + ".ok";
    private static final String CANCEL_KEY = CLASS_TAG + ".cancel";
    private static final String ID_KEY = CLASS_TAG + ".id";
    private static final String DATA_KEY = CLASS_TAG + ".data";
    private static final String THEME_KEY = CLASS_TAG + ".theme";
    private static final String PERMISSION_KEY = CLASS_TAG + ".permission";

    protected DialogClickListener listener;
    protected String requestId;
    protected Serializable data;

    /**
     * Null texts and a null id are stored as "". An empty title or button text is skipped, so an
     * empty text hides that part. Theme 0 means the activity's default dialog theme.
     */
    public static AlertDialogFragment newInstance(String id, CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText, Serializable data, int theme) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(TITLE_KEY, title != null ? title : "");
        args.putCharSequence(MESSAGE_KEY, message != null ? message : "");
        args.putCharSequence(OK_KEY, okText != null ? okText : "");
        args.putCharSequence(CANCEL_KEY, cancelText != null ? cancelText : "");
        args.putString(ID_KEY, id != null ? id : "");
        args.putSerializable(DATA_KEY, data);
        args.putInt(THEME_KEY, theme);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener != null) {
            return;
        }
        // Order: the parent fragment is tried first, then the hosting activity.
        Fragment parent = getParentFragment();
        if (parent instanceof DialogClickListener) {
            listener = (DialogClickListener) parent;
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof DialogClickListener) {
                listener = (DialogClickListener) activity;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the target fragment.
        if (listener == null && getTargetFragment() instanceof DialogClickListener) {
            listener = (DialogClickListener) getTargetFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        requestId = args.getString(ID_KEY);
        data = args.getSerializable(DATA_KEY);
        int theme = args.getInt(THEME_KEY);
        AlertDialog.Builder builder = theme == 0
                ? new AlertDialog.Builder(requireActivity())
                : new AlertDialog.Builder(requireActivity(), theme);
        CharSequence message = args.getCharSequence(MESSAGE_KEY);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        CharSequence title = args.getCharSequence(TITLE_KEY);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        CharSequence ok = args.getCharSequence(OK_KEY);
        if (!TextUtils.isEmpty(ok)) {
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyListener(true);
                }
            });
        }
        CharSequence cancel = args.getCharSequence(CANCEL_KEY);
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyListener(false);
                }
            });
        }
        return builder.create();
    }

    private void notifyListener(boolean positive) {
        // A permission dialog reports its buttons even without a request id.
        boolean permissionMode = getArguments() != null && getArguments().getBoolean(PERMISSION_KEY);
        if ((permissionMode || !TextUtils.isEmpty(requestId)) && listener != null) {
            listener.onDialogClick(requestId, positive, data);
        }
    }

    public String getRequestId() {
        return requestId;
    }

    public interface DialogClickListener {
        void onDialogClick(String requestId, boolean positive, Serializable data);
    }

    /**
     * Answers a permission rationale dialog: OK starts the system request for the permission
     * through the launcher, Cancel leaves it unrequested.
     */
    public static class PermissionResultListener implements DialogClickListener {
        private final String permission;
        private final int permissionType;
        private final ActivityResultLauncher<String> launcher;

        public PermissionResultListener(String permission, int permissionType, ActivityResultLauncher<String> launcher) {
            this.permission = permission;
            this.permissionType = permissionType;
            this.launcher = launcher;
        }

        @Override
        public void onDialogClick(String requestId, boolean positive, Serializable data) {
            if (positive) {
                launcher.launch(permission);
            }
        }
    }

    /**
     * Fluent builder. Unset texts become "" and the theme defaults to 0. The request id is also
     * set by setTag; the OK text also by setPositiveText, setPositiveButton(Text) and
     * setButtonText; the cancel text also by setNegativeText and setNegativeButton; the theme also
     * by setStyle.
     */
    public static class Builder {
        private CharSequence okText, cancelText, title, message;
        private int theme = 0;
        private String id;
        private Serializable data;
        private DialogClickListener listener;
        private boolean permissionMode;

        public AlertDialogFragment build() {
            AlertDialogFragment fragment = newInstance(id, title, message, okText, cancelText, data, theme);
            fragment.listener = listener;
            fragment.getArguments().putBoolean(PERMISSION_KEY, permissionMode);
            return fragment;
        }

        /** A listener that takes the place of the parent fragment or activity. */
        public Builder setListener(DialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissionMode(boolean permissionMode) {
            this.permissionMode = permissionMode;
            return this;
        }

        public Builder setRequestId(String id) {
            this.id = id;
            return this;
        }

        public Builder setTag(String tag) {
            return setRequestId(tag);
        }

        public Builder setData(Serializable data) {
            this.data = data;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setOkText(CharSequence text) {
            okText = text;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            return setOkText(text);
        }

        public Builder setPositiveButton(CharSequence text) {
            return setOkText(text);
        }

        public Builder setPositiveButtonText(CharSequence text) {
            return setOkText(text);
        }

        public Builder setButtonText(CharSequence text) {
            return setOkText(text);
        }

        public Builder setCancelText(CharSequence text) {
            cancelText = text;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            return setCancelText(text);
        }

        public Builder setNegativeButton(CharSequence text) {
            return setCancelText(text);
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setStyle(int style) {
            return setTheme(style);
        }
    }
}
