/*
 * Shows a notice before a step with interactive content starts, with "Go back", "Start step" and a
 * "Don't show this again" box. newInstance stores the ContentItem in the arguments. onAttach reads
 * it back, keeps the context and resolves a ScormNoticeListener from the parent fragment or the
 * activity. onCreateDialog then inflates the layout, binds the views and fills them, in that
 * order, because setupContent uses the bound fields. With the box checked, either button writes
 * false under "showScormNotice" in the app's preferences before dismissing; only Start calls the
 * listener.
 */
package core.schoox.course_card;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import core.schoox.utils.AppUtils;

import app.discussion2.ContentItem;

import java.util.Objects;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

public class ScormNoticeDialog extends AppCompatDialogFragment {
    /**
     * Used by setupContent to read the organization id, and by both button handlers to reach the
     * preferences.
     */
    private Context context;
    private ConstraintLayout contentLayout;
    private TextView titleText;
    private TextView messageText;
    private CheckBox showAgainCheckBox;
    private TextView showAgainLabel;
    private Button startButton;
    private Button backButton;
    private ContentItem step;
    private ScormNoticeListener actionListener;

    /** Listener for actions within the ScormNoticeDialog */
    public interface ScormNoticeListener {
        void onStartStep(ContentItem step);
    }

    /**
     * Looks views up in the inflated dialog layout. Every field set here is used by setupContent,
     * so this must run first.
     */
    private void bindViews(View v) {
        contentLayout = v.findViewById(ViewIds.CONTENT_LAYOUT);
        titleText = v.findViewById(ViewIds.TITLE_TEXT);
        messageText = v.findViewById(ViewIds.MESSAGE_TEXT);
        showAgainCheckBox = v.findViewById(ViewIds.SHOW_AGAIN_CHECKBOX);
        showAgainCheckBox.setEnabled(true);
        showAgainLabel = v.findViewById(ViewIds.SHOW_AGAIN_LABEL);
        startButton = v.findViewById(ViewIds.START_BUTTON);
        backButton = v.findViewById(ViewIds.BACK_BUTTON);
    }

    private void setupContent() {
        // Clips children to the outline of the layout's background, so the content follows that
        // background's shape.
        contentLayout.setClipToOutline(true);
        titleText.setText(AppUtils.localize("Before you start"));
        String messageTextString;
        // Some organizations get the message without the link to the best practices guide
        if (!(AppUtils.getOrganizationId(context) == 26
                || AppUtils.getOrganizationId(context) == 22
                || AppUtils.getOrganizationId(context) == 5)) {
            // getOrganizationId is called up to three times. Any id other than the three listed
            // gets the version that ends with the guide link.
            messageTextString = "You’re about to start a step that uses interactive content. For the best experience:<br><br>" +
                    "1. Make sure you have a stable internet connection.<br><br>" +
                    "2. Avoid multitasking or using other apps during the step.<br><br>" +
                    "For more tips, review our <a href=\"https://support.example/hc/en-us/articles/26589351320855-SCORM-Best-Practices\">best practices guide</a>.";
        } else {
            messageTextString = "You’re about to start a step that uses interactive content. For the best experience:<br><br>" +
                    "1. Make sure you have a stable internet connection.<br><br>" +
                    "2. Avoid multitasking or using other apps during the step.";
        }
        // The message holds <br> and anchor tags, so it goes through the HTML setter. The whole
        // tagged string is what gets localized.
        AppUtils.setHtmlText(messageText, AppUtils.localize(messageTextString), true);
        // The drawable is swapped by hand rather than through a state list, and the box starts
        // with the unchecked image.
        showAgainCheckBox.setButtonDrawable(DrawableRes.CHECKBOX_UNCHECKED);
        showAgainCheckBox.setOnClickListener(this::onShowAgainClicked);
        showAgainLabel.setText(AppUtils.localize("Don’t show this again"));
        backButton.setText(AppUtils.localize("Go back"));
        backButton.setOnClickListener(this::onBackClicked);
        startButton.setText(AppUtils.localize("Start step"));
        startButton.setOnClickListener(this::onStartClicked);
    }

    private void onShowAgainClicked(View v) {
        showAgainCheckBox.setChecked(showAgainCheckBox.isChecked());
        // CompoundButton toggles its checked state before the click listener runs. isChecked()
        // here is already the new state, and the image follows it.
        showAgainCheckBox.setButtonDrawable(showAgainCheckBox.isChecked()
                ? DrawableRes.CHECKBOX_CHECKED
                : DrawableRes.CHECKBOX_UNCHECKED);
    }

    private void onBackClicked(View v) {
        // Disabling the button stops a repeated tap from running the handler again while the
        // dialog closes.
        backButton.setEnabled(false);
        if (showAgainCheckBox.isChecked()) {
            SharedPreferences.Editor edit = AppUtils.getPreferences(context).edit();
            // The stored value is the negation of the box, so a checked box writes false. An
            // unchecked box writes nothing and leaves any earlier value in place.
            edit.putBoolean("showScormNotice", !showAgainCheckBox.isChecked());
            edit.apply();
            edit.commit();
        }
        dismiss();
    }

    private void onStartClicked(View v) {
        // Same single-tap guard as the back button.
        startButton.setEnabled(false);
        if (showAgainCheckBox.isChecked()) {
            SharedPreferences.Editor edit = AppUtils.getPreferences(context).edit();
            edit.putBoolean("showScormNotice", !showAgainCheckBox.isChecked());
            edit.apply();
            edit.commit();
        }
        // The listener runs before dismiss(), so it still sees the dialog attached; actionListener
        // and step are set in onAttach, step from the arguments, so a dialog recreated by the
        // system keeps its step.
        actionListener.onStartStep(step);
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // requireArguments() throws when there are no arguments, so the dialog must come from
        // newInstance. step is read before the listener guard, so it is refreshed on every attach.
        step = (ContentItem) requireArguments().getSerializable("step");
        if (actionListener != null) return;

        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            try {
                actionListener = (ScormNoticeListener) parentFragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(parentFragment + " must implement Dialog_ScormNotice.ActionListener");
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                actionListener = (ScormNoticeListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement Dialog_ScormNotice.ActionListener");
            }
        }
    }

    /** Creates a new instance of ScormNoticeDialog */
    public static ScormNoticeDialog newInstance(Context context, ContentItem step) {
        // The ContentItem must be Serializable to go into the bundle under "step".
        ScormNoticeDialog dialog = new ScormNoticeDialog();
        Bundle args = new Bundle();
        args.putSerializable("step", step);
        dialog.setArguments(args);
        // context and step are set again in onAttach, from the host and the arguments, so a
        // fragment recreated by the system has both; setupContent and the click handlers rely on
        // context.
        dialog.context = context;
        dialog.step = step;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This local context shadows the field and is used only for inflation; setupContent still
        // reads the field set in onAttach.
        Context context = getContext();
        View dialogView = LayoutInflater.from(context)
                .inflate(LayoutIds2.SCORM_NOTICE_LAYOUT, null);
        bindViews(dialogView);
        setupContent();
        // The builder only supplies the theme and the custom view. The title, message and buttons
        // all come from the inflated layout.
        Dialog dialog = new AlertDialog.Builder(context, StyleIds2.DIALOG_THEME)
                .setView(dialogView)
                .create();
        // The window feature is requested before the dialog is shown, which the framework
        // requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the layout's own clipped background is
        // visible. requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow())
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved here, because step is restored from the arguments in onAttach.
        super.onSaveInstanceState(outState);
    }
}
