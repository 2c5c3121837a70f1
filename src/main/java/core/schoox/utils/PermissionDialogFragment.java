/*
 * Shows an AlertDialog that asks the user before a runtime permission request is made, then makes
 * that request when the positive button is pressed. PermissionDialogBuilder collects texts, the
 * PermissionRequest and flags. createInstance writes them into the arguments bundle, and
 * onCreateDialog reads them back into fields. onAttach installs a listener lambda that reads those
 * fields when a button is clicked. The order matters: onAttach and onCreateDialog both run before
 * any click can reach the listener.
 */
package core.schoox.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

public class PermissionDialogFragment extends AppCompatDialogFragment {
	
	/**
	 * Argument keys, each prefixed with this class's simple name.
	 */
	private static final String TITLE_KEY      = PermissionDialogFragment.class.getSimpleName() + ".title";
	private static final String MESSAGE_KEY    = PermissionDialogFragment.class.getSimpleName() + ".message";
	private static final String OK_KEY         = PermissionDialogFragment.class.getSimpleName() + ".ok";
	private static final String CANCEL_KEY     = PermissionDialogFragment.class.getSimpleName() + ".cancel";
	private static final String ID_KEY         = PermissionDialogFragment.class.getSimpleName() + ".id";
	private static final String DATA_KEY       = PermissionDialogFragment.class.getSimpleName() + ".data";
	private static final String THEME_KEY      = PermissionDialogFragment.class.getSimpleName() + ".theme";
	private static final String FROM_FRAGMENT_KEY      = PermissionDialogFragment.class.getSimpleName() + ".isFromFragment";
	private static final String USES_PERMISSION_LAUNCHER_KEY      = PermissionDialogFragment.class.getSimpleName() + ".usesPermissionLauncher";
	
	/**
	 * Stored in the arguments bundle by putSerializable; the launcher field is left out
	 * when the arguments are written out.
	 */
	public static class PermissionRequest implements Serializable {
		
		private final String                permission;
		private final int                   requestCode;
		private final transient ActivityResultLauncher<String> launcher;
		
		public PermissionRequest(String permission, int requestCode, ActivityResultLauncher<String> launcher) {
			this.permission = permission;
			this.requestCode = requestCode;
			this.launcher = launcher;
		}
		
		/**
		 * These static accessors expose the private fields of a given request to the listener
		 * lambda.
		 */
		static String getPermission(PermissionRequest permissionRequest) {
			return permissionRequest.permission;
		}
		
		static ActivityResultLauncher<String> getLauncher(PermissionRequest permissionRequest) {
			return permissionRequest.launcher;
		}
		
		static int getRequestCode(PermissionRequest permissionRequest) {
			return permissionRequest.requestCode;
		}
	}
	
	public interface PermissionListener {
		
		// Called when one of the dialog buttons is clicked.
		void onPermissionResult(String id, boolean result, Serializable data);
		
	}
	
	/**
	 * Normally the lambda from onAttach. Both dialog buttons call it.
	 */
	protected PermissionListener listener;
	protected String             requestId;
	/**
	 * Filled from the arguments in onCreateDialog; the listener lambda reads this field and the
	 * two flags below at click time.
	 */
	protected PermissionRequest  permissionRequest;
	protected boolean fromFragment;
	protected boolean usesPermissionLauncher;
	
	static PermissionDialogFragment newInstance(String id, CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText, PermissionRequest permissionRequest, int theme, boolean fromFragment, boolean usesPermissionLauncher) {
		return PermissionDialogFragment.createInstance(id, title, message, okText, cancelText, permissionRequest, theme, fromFragment, usesPermissionLauncher);
	}
	
	private static PermissionDialogFragment createInstance(String id, CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText, PermissionRequest permissionRequest, int theme, boolean fromFragment, boolean usesPermissionLauncher) {
		PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
		Bundle args = new Bundle();
		
		// Null texts become "", which the isEmpty checks in onCreateDialog treat as absent. For
		// example, a null okText produces a dialog with no positive button.
		args.putCharSequence(TITLE_KEY, (title == null) ? "" : title);
		args.putCharSequence(MESSAGE_KEY, (message == null) ? "" : message);
		args.putCharSequence(OK_KEY, (okText == null) ? "" : okText);
		args.putCharSequence(CANCEL_KEY, (cancelText == null) ? "" : cancelText);
		// A null id is stored as "", so requestId is never null after onCreateDialog.
		args.putString(ID_KEY, (id == null) ? "" : id);
		args.putSerializable(DATA_KEY, permissionRequest);
		args.putInt(THEME_KEY, theme);
		args.putBoolean(FROM_FRAGMENT_KEY, fromFragment);
		args.putBoolean(USES_PERMISSION_LAUNCHER_KEY, usesPermissionLauncher);
		
		permissionDialogFragment.setArguments(args);
		
		return permissionDialogFragment;
	}
	
	@Override public void onAttach(Context activity) {
		super.onAttach(activity);
		
		// On a positive result, data holds the PermissionRequest passed by the button handler and
		// is cast back here. On a negative result the dialog is only dismissed.
		listener = (requestId, result, data) -> {
			if (result) {
				PermissionRequest permissionRequest = (PermissionRequest) data;
				// usesPermissionLauncher takes priority over fromFragment. When it is set, the
				// request's launcher handles the request, so that launcher must be present on the
				// request.
				if (usesPermissionLauncher) {
					PermissionRequest.getLauncher(permissionRequest).launch(PermissionRequest.getPermission(permissionRequest));
				}
				else if (!fromFragment) {
					// When this dialog is nested in a fragment, that fragment's activity receives
					// the request; otherwise this dialog's own activity does. The request code
					// comes from the PermissionRequest.
					Fragment parentFragment = getParentFragment();
					ActivityCompat.requestPermissions(parentFragment != null ? parentFragment.getActivity() : getActivity(),
							new String[]{PermissionRequest.getPermission(permissionRequest)},
							PermissionRequest.getRequestCode(permissionRequest));
				}
				else {
					// With fromFragment set, the request goes through the parent fragment, so a
					// parent fragment must exist.
					getParentFragment().requestPermissions(
							new String[]{PermissionRequest.getPermission(permissionRequest)},
							PermissionRequest.getRequestCode(permissionRequest));
				}
			}
			else {
				PermissionDialogFragment.this.dismiss();
			}
			
		};
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onAttach runs before onCreate in the fragment lifecycle, so listener is normally already
		// set. This branch falls back to casting the target fragment.
		if (listener == null) {
			
			Fragment mTarget = getTargetFragment();
			
			
			try {
				listener = (PermissionListener) mTarget;
			} catch (ClassCastException e) {
				// requestId is assigned only in onCreateDialog, which runs after onCreate. The
				// exception is rethrown only if requestId is non-empty at this point; otherwise
				// the failed cast leaves listener unchanged.
				if (!TextUtils.isEmpty(requestId))
					throw new ClassCastException(mTarget.toString() + " must implement SchooxPermissionDialogFragment.OnClickListener");
			}
		}
	}
	
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		requestId = args.getString(ID_KEY);
		permissionRequest = (PermissionRequest) args.getSerializable(DATA_KEY);
		int theme = args.getInt(THEME_KEY);
		fromFragment = args.getBoolean(FROM_FRAGMENT_KEY, false);
		usesPermissionLauncher = args.getBoolean(USES_PERMISSION_LAUNCHER_KEY, false);
		AlertDialog.Builder builder = null;
		
		// A theme of 0, the builder default, uses the activity's default dialog theme. Any other
		// value is passed as a style resource.
		if (theme == 0)
			builder = new AlertDialog.Builder(getActivity());
		else
			builder = new AlertDialog.Builder(getActivity(), theme);
		
		// The message is set even when it is "", while the title and both buttons are added only
		// when non-empty.
		builder.setMessage(args.getCharSequence(MESSAGE_KEY));
		
		CharSequence title = args.getCharSequence(TITLE_KEY);
		if (!TextUtils.isEmpty(title))
			builder.setTitle(title);
		
		CharSequence ok = args.getCharSequence(OK_KEY);
		if (!TextUtils.isEmpty(ok))
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onPermissionResult(requestId, true, permissionRequest);
				}
			});
		
		CharSequence cancel = args.getCharSequence(CANCEL_KEY);
		if (!TextUtils.isEmpty(cancel))
			builder.setNegativeButton(cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.onPermissionResult(requestId, false, permissionRequest);
						}
					});
		
		return builder.create();
	}
	
	/**
	 * Collects dialog settings for build. Values left unset reach createInstance as null, false or
	 * 0, which become "" texts and the default theme.
	 */
	public static class PermissionDialogBuilder {
		
		private CharSequence         title;
		private CharSequence         message;
		private CharSequence         okText;
		private CharSequence         cancelText;
		private String               id;
		private PermissionRequest    permission;
		private int                  theme      = 0;
		private boolean fromFragment;
		private boolean              usesPermissionLauncher;
		
		public PermissionDialogFragment build() {
			return PermissionDialogFragment.newInstance(id, title, message, okText, cancelText, permission, theme, fromFragment, usesPermissionLauncher);
		}
		
		public PermissionDialogBuilder setCancelText(CharSequence cancelText) {
			this.cancelText = cancelText;
			return this;
		}
		
		public PermissionDialogBuilder setPermission(PermissionRequest permission) {
			this.permission = permission;
			return this;
		}
		
		public PermissionDialogBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}
		
		public PermissionDialogBuilder setOkText(CharSequence okText) {
			this.okText = okText;
			return this;
		}
		
		public PermissionDialogBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}
		
		public PermissionDialogBuilder setUsesPermissionLauncher(boolean usesPermissionLauncher) {
			this.usesPermissionLauncher = usesPermissionLauncher;
			return this;
		}
	}
	
}
