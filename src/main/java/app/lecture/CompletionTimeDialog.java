package app.lecture;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import app.quiz.CourseStep;

import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompletionTimeDialog extends AppCompatDialogFragment {
	private Context context;
	private EditText timeInput;
	private TextView saveButton;
	private CompletionListener listener;
	private CourseStep lecture;
	
	public interface CompletionListener {
		void onCompletionTimeSaved(CourseStep lec);
	}

	// Accepts H:MM:SS or HH:MM:SS; an empty field resets the lecture's time to zero.
	private void validateTime() {
		// Two-digit hours at most, with minutes and seconds 00–59: "7:05:09" and "12:30:00" match,
		// while "123:00:00" and "1:60:00" do not.
		String regex = "^[0-9]{1,2}:[0-5][0-9]:[0-5][0-9]$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(timeInput.getText().toString());
		if (m.matches()) {
			timeInput.setTextColor(context.getResources().getColor(ColorRes.textDefault));
			saveButton.setEnabled(true);
		} else if (timeInput.getText().toString().isEmpty()) {
			lecture.setTime("0:00:00");
		} else {
			timeInput.setTextColor(context.getResources().getColor(ColorRes.textError));
			saveButton.setEnabled(false);
		}
	}

	/**
	 * The listener is held on the fragment instance and is not put in the arguments Bundle. Only
	 * the lecture goes through the Bundle; a recreated dialog finds its listener in onAttach.
	 */
	public static CompletionTimeDialog newInstance(final CourseStep s, CompletionListener callback) {
		CompletionTimeDialog f = new CompletionTimeDialog();
		f.listener = callback;
		Bundle args = new Bundle();
		args.putSerializable("lecture", s);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Recreated after a rotation or a restore, the dialog takes back the listening fragment
		// beside it.
		if (listener == null) {
			for (Fragment fragment : getParentFragmentManager().getFragments()) {
				if (fragment instanceof CompletionListener) listener = (CompletionListener) fragment;
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(LayoutIds2.completionTimeDialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds2.dialogTheme).setView(v);
		Dialog d = builder.create();
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A fresh dialog reads the lecture from its arguments. A recreated one reads the copy
		// saved in onSaveInstanceState, which keeps any time reset by an empty field.
		if (savedInstanceState == null) {
			lecture = (CourseStep) getArguments().getSerializable("lecture");
		} else {
			lecture = (CourseStep) savedInstanceState.getSerializable("lecture");
		}
		
		TextView headerText = v.findViewById(ViewIds.completionTimeTitle);
		headerText.setText(AppUtils.localize("Completion Time"));
		timeInput = v.findViewById(ViewIds.completionTimeInput);
		timeInput.setText(lecture.getTime());
		// The watcher is attached after the initial setText, so the starting value is not
		// validated and the save button starts in its layout-defined state.
		timeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				validateTime();
			}
		});
		saveButton = v.findViewById(ViewIds.saveButton);
		saveButton.setText(AppUtils.localize("Save"));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saves the raw field text, which validateTime has matched against the pattern
				// unless the save button was left enabled by an earlier state. An empty field
				// keeps the zero time that validateTime has already set.
				String time = timeInput.getText().toString();
				if (!time.isEmpty()) {
					lecture.setTime(time);
				}
				listener.onCompletionTimeSaved(lecture);
				dismiss();
			}
		});
		TextView cancelButton = v.findViewById(ViewIds.cancelButton);
		cancelButton.setText(AppUtils.localize("Cancel"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return d;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written under the same "lecture" key that onCreateDialog reads back on recreation.
		outState.putSerializable("lecture", lecture);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
