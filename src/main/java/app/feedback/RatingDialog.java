package app.feedback;

import app.binding.RatePromptBinding;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import core.schoox.utils.AlertDialogFragment;

import app.resources2.DrawableRes;
import app.resources2.StyleIds2;

/**
 * Non-cancelable dialog asking whether the user likes the app. The like and dislike buttons only
 * change the local selection and swap the icons. Submit reports the selection to the host
 * activity's RatingListener as a boolean and dismisses, and the later button reports a reminder
 * request and dismisses. The listener is resolved from the activity in onAttach.
 */
public class RatingDialog extends AlertDialogFragment {

	public static String TAG = "b";

	private RatingListener listener;

	/**
	 * Selection codes; selection starts at LIKE, so submitting without tapping either button
	 * reports liked.
	 */
	private static int LIKE = 1, DISLIKE = 0;
	private int selection = LIKE;

	public static RatingDialog newInstance() {
		Bundle args = new Bundle();
		RatingDialog fragment = new RatingDialog();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Exactly one icon shows its selected variant. For example, DISLIKE gives the plain like icon
	 * and the selected dislike icon.
	 */
	private void updateIcons(RatePromptBinding binding, int selection) {
		binding.yesButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, selection == LIKE ? DrawableRes.ic_like_selected : DrawableRes.ic_like, 0, 0);
		binding.noButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, selection == DISLIKE ? DrawableRes.ic_dislike_selected : DrawableRes.ic_dislike, 0, 0);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host activity must implement RatingListener, or attaching fails with a
			// ClassCastException.
			this.listener = (RatingListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement AppRatingDialog.OnClickListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getContext();
		RatePromptBinding binding = RatePromptBinding.inflate(LayoutInflater.from(context));

		Dialog dialog = new AlertDialog.Builder(context, StyleIds2.dialog_theme).setCancelable(false).setView(binding.getRoot()).create();
		// Cancel is disabled on both the fragment and the dialog, and so is touching outside,
		// which leaves the later and submit buttons as the only ways out.
		setCancelable(false);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		binding.noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selection = DISLIKE;
				updateIcons(binding, selection);
			}
		});
		binding.yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selection = LIKE;
				updateIcons(binding, selection);
			}
		});
		binding.laterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onRemindLater();
				dismiss();
			}
		});
		binding.submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onRatingSubmitted(selection == LIKE);
				dismiss();
			}
		});

		// Syncs the icons with the initial selection before the dialog first shows.
		updateIcons(binding, selection);
		return dialog;
	}

	public interface RatingListener {
		void onRatingSubmitted(boolean liked);

		void onRemindLater();
	}
}
