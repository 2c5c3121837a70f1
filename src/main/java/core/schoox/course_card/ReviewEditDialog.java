/*
 * Shows a dialog with one text field for posting a review, replying to one or editing a reply,
 * chosen by the action string passed to newInstance. The action, the prefilled message and the
 * review id go in through the fragment arguments, are saved in onSaveInstanceState and are read
 * back from the saved state when there is one. onCreateDialog binds the views, then setupViews
 * sets the titles and the submit handler. That handler sends the typed text to a
 * ReviewEditListener, which onAttach finds on the parent fragment or the host activity.
 */
package core.schoox.course_card;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import core.schoox.utils.AppUtils;

public class ReviewEditDialog extends AppCompatDialogFragment {

    /**
     * One of "post_review", "reply" or "edit_reply"; any other value keeps the layout's own title
     * and button text, and submitting then only disables the button.
     */
    private String action;
    private String message;
    private ReviewEditListener listener;
    /**
     * Sent with reply and edit_reply submissions; 0 when the argument is absent.
     */
    private long reviewId;

    private TextView titleView;
    private EditText input;
    private Button submitButton;
    private LinearLayout cancelContainer;
    private TextView cancelLabel;

    public static final String TAG = "f";

    /**
     * Must run before setupViews and before the cancel click is wired, since both use these
     * fields.
     */
    private void bindViews(final View view) {
        titleView = view.findViewById(app.resources2.ViewIds.dialogTitle);
        input = view.findViewById(app.resources2.ViewIds.dialogInput);
        submitButton = view.findViewById(app.resources2.ViewIds.dialogSubmitButton);
        cancelContainer = view.findViewById(app.resources2.ViewIds.dialogCancelContainer);
        cancelLabel = view.findViewById(app.resources2.ViewIds.dialogCancelLabel);
    }

    public static ReviewEditDialog newInstance(final String action, final String msg, final long reviewId) {
        final ReviewEditDialog dialog = new ReviewEditDialog();
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("message", msg);
        bundle.putLong("reviewId", reviewId);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void setupViews() {
        final Context context = getContext();
        // A null action makes this switch throw NullPointerException, so newInstance must be given
        // an action.
        switch (action) {
            case "post_review":
                titleView.setText(AppUtils.translate("Post Review"));
                submitButton.setText(AppUtils.translate("Post Review"));
                break;

            case "reply":
                titleView.setText(AppUtils.translate("Reply"));
                submitButton.setText(AppUtils.translate("Save Comment"));
                break;

            case "edit_reply":
                titleView.setText(AppUtils.translate("Edit Reply"));
                submitButton.setText(AppUtils.translate("Save Comment"));
                break;
        }

        input.setHint(AppUtils.translate("Write here\u2026"));
        // The message is set before the text watcher is added, so prefilled text does not enable
        // submit; the button stays disabled until the user edits the field. After that, submit is
        // enabled only while the field is not empty.
        input.setText(message);
        submitButton.setEnabled(false);

        cancelLabel.setText(AppUtils.translate("Cancel"));

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                submitButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabled on click so a second tap cannot send the text again; this handler does
                // not dismiss the dialog, and typing enables the button again.
                submitButton.setEnabled(false);

                switch (action) {
                    case "post_review":
                        listener.onPostReview(input.getText().toString());
                        break;

                    case "edit_reply":
                    // Reply and edit reply share one callback, and both pass reviewId as the
                    // replyId argument.
                    case "reply":
                        listener.onUpdateReply(input.getText().toString(), reviewId);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A listener that is already set is kept. Otherwise the parent fragment is tried before
        // the activity, and whichever is chosen must implement ReviewEditListener, or the cast
        // failure is rethrown with a message.
        if (listener != null)
            return;

        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            try {
                listener = (ReviewEditListener) parentFragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(parentFragment.toString() + " must implement Dialog_CourseReview.ActionListener");
            }

        } else {
            FragmentActivity activity = getActivity();
            try {
                listener = (ReviewEditListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement Dialog_CourseReview.ActionListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context ctx = getContext();

        final View view = LayoutInflater.from(ctx).inflate(app.resources2.LayoutIds2.dialogCourseReview, null);

        action = savedInstanceState == null ? getArguments().getString("action") : savedInstanceState.getString("action");
        // getString with a default gives an empty message when the key is missing or holds null.
        message = savedInstanceState == null ? getArguments().getString("message", "") : savedInstanceState.getString("message", "");
        reviewId = (savedInstanceState == null ? getArguments() : savedInstanceState).getLong("reviewId", 0);

        bindViews(view);
        setupViews();

        final AlertDialog.Builder b = new AlertDialog.Builder(ctx, app.resources2.StyleIds2.dialogTheme)
                .setView(view);

        cancelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final Dialog dialog = b.create();
        // The window has no title and a fully transparent background, so only the inflated layout
        // is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("action", action);
        // Saves the message that was passed in, not the current text of the field.
        outState.putString("message", message);
        outState.putLong("reviewId", reviewId);
    }

    /**
     * Only valid after onCreateDialog has bound the views; before that, input is null.
     */
    public String getInputText() {
        return input.getText().toString();
    }

    public interface ReviewEditListener {
        void onPostReview(final String msg);

        void onUpdateReply(final String msg, final long replyId);
    }
}
