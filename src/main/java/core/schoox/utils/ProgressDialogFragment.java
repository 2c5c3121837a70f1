/*
 * Shows a ProgressDialog whose title, message and indeterminate flag come from the fragment's
 * arguments. ProgressDialogBuilder passes values to newInstance, and createInstance stores them in
 * a bundle that onCreateDialog reads back. A ProgressDialogListener is looked up in onAttach
 * (parent fragment, else activity) and then in onCreate (target fragment). The interface declares
 * no methods, so the listener that is found is only stored.
 */
package core.schoox.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class ProgressDialogFragment extends AppCompatDialogFragment  {
	
	/**
	 * Every argument key below is built from CLASS_TAG plus a suffix.
	 */
	private static final String       CLASS_TAG           = AlertDialogFragment.class.getSimpleName();
	
	private static final String       ID_KEY              = CLASS_TAG + ".id";
	private static final String       TITLE_KEY           = CLASS_TAG + ".title";
	private static final String       MESSAGE_KEY         = CLASS_TAG + ".message";
	private static final String       INDETERMINATE_KEY   = CLASS_TAG + ".Indeterminate";

	
	private String                    dialogId;
	/**
	 * Found through the lookups in onAttach and onCreate. Nothing is called on it because the
	 * interface declares no methods.
	 */
	private ProgressDialogListener 	  listener;

	public interface ProgressDialogListener {
		
		
	}
		

	
	static ProgressDialogFragment newInstance(String id, CharSequence title, CharSequence message,  boolean indeterminate) {
		return ProgressDialogFragment.createInstance(id, title, message, indeterminate);
	}
	
	private static ProgressDialogFragment createInstance(String id, CharSequence title, CharSequence message, boolean indeterminate) {
		ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
		Bundle args = new Bundle();

		// Unlike PermissionDialogFragment, null values are stored as given rather than replaced
		// with "".
		args.putString(ID_KEY, id);
		args.putCharSequence(TITLE_KEY, title);
		args.putCharSequence(MESSAGE_KEY, message);
		args.putBoolean(INDETERMINATE_KEY, indeterminate);

		progressDialogFragment.setArguments(args);

		return progressDialogFragment;
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// Once a listener is found, later lookups are skipped.
		if(listener != null)
			return;

		// The parent fragment takes priority; the hosting activity is tried only when there is no
		// parent.
		Fragment target = getParentFragment();
		
		if(target != null){

			try {
				listener = (ProgressDialogListener) target;
			} catch (ClassCastException e) {
				// dialogId is assigned only in onCreateDialog, which runs after onAttach. The
				// rethrow therefore depends on its value at this point; when it is empty, a failed
				// cast leaves listener unchanged.
				if(!TextUtils.isEmpty(dialogId))
					throw new ClassCastException(target.toString()
						+ " must implement SchooxAlertDialogFragment.OnClickListener");
			}
		}
		else {
			FragmentActivity targetAct = getActivity();
			
			try {
				listener = (ProgressDialogListener) targetAct;
			} catch (ClassCastException e) {
				if(!TextUtils.isEmpty(dialogId))
					throw new ClassCastException(targetAct.toString()
						+ " must implement SchooxAlertDialogFragment.OnClickListener");
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(listener != null)
			return;
			
		// Third fallback, used only when onAttach found nothing. A null target casts to null
		// without error, so listener stays null.
		Fragment mTarget = getTargetFragment();

		try {
			listener = (ProgressDialogListener) mTarget;
		} catch (ClassCastException e) {
			if(!TextUtils.isEmpty(dialogId))
				throw new ClassCastException(mTarget.toString()
					+ " must implement SchooxAlertDialogFragment.OnClickListener");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		dialogId = args.getString(ID_KEY);
		
		final ProgressDialog progress;
		
		// getTheme returns this fragment's dialog theme, which is 0 unless it was set through
		// setStyle.
		progress = new ProgressDialog(getActivity(),getTheme());
		progress.setTitle(args.getCharSequence(TITLE_KEY));
		progress.setMessage(args.getCharSequence(MESSAGE_KEY));
		// When true, the dialog shows ongoing activity instead of a progress amount.
		progress.setIndeterminate(args.getBoolean(INDETERMINATE_KEY));

		return progress;
	}
	
	public static class ProgressDialogBuilder {
		
		private String id;
		private CharSequence title;
		private CharSequence message;
		private boolean indeterminate;
		
		public ProgressDialogFragment build() {
			return ProgressDialogFragment.newInstance(id, title, message, indeterminate);
		}
		
		public ProgressDialogBuilder setId(String id) {
			this.id = id;
			return this;
		}
		
		public ProgressDialogBuilder setIndeterminate(boolean indeterminate) {
			this.indeterminate = indeterminate;
			return this;
		}
		
		public ProgressDialogBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public ProgressDialogBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

	}
	
}
