/*
 * Shows a dialog of radio buttons, one per RecurringOption, for choosing which sessions of a
 * recurring series a change covers, and reports the choice to a listener. Builder fills the
 * argument bundle (tag, title, positive text, first checked tag, options) and build attaches it.
 * onAttach picks the listener, and onCreateDialog builds the radio group from the arguments. The
 * checked tag lives in selectedTag and survives recreation through onSaveInstanceState. Both
 * buttons call notifyListener, which finds the option matching selectedTag and passes it on with
 * the dialog tag and which button was pressed.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import core.schoox.utils.AppUtils;

/**
 * Asks which sessions of a recurring series a change applies to: one radio button per
 * RecurringOption, the one with the selected tag checked first. The host (an activity or the
 * parent fragment implementing RecurringEditListener) gets the dialog's tag, whether the positive
 * button was pressed, and the checked option.
 */
public class RecurringEditDialog extends DialogFragment {
    private static final String ARG_TAG = "tag";
    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_SELECTED = "selectedTag";
    private static final String ARG_OPTIONS = "options";

    /**
     * Stays null when neither the parent fragment nor the context implements the interface; button
     * presses are then ignored.
     */
    private RecurringEditListener listener;
    private int selectedTag;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent fragment is checked first, so a parent that implements the listener wins over
        // the activity.
        if (getParentFragment() instanceof RecurringEditListener) {
            listener = (RecurringEditListener) getParentFragment();
        } else if (context instanceof RecurringEditListener) {
            listener = (RecurringEditListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String tag = args.getString(ARG_TAG, "");
        ArrayList options = (ArrayList) args.getSerializable(ARG_OPTIONS);
        // A saved value wins over the argument, so after recreation the user's last pick stays
        // checked instead of going back to the Builder's tag.
        selectedTag = savedInstanceState != null ? savedInstanceState.getInt(ARG_SELECTED) : args.getInt(ARG_SELECTED);

        RadioGroup group = new RadioGroup(requireContext());
        int padding = AppUtils.dpToPx(16);
        group.setPadding(padding, padding, padding, 0);
        for (Object o : options) {
            RecurringOption option = (RecurringOption) o;
            RadioButton button = new RadioButton(requireContext());
            // The button's view id is the option's tag, so group.check and the checked-change id
            // map straight to tags. Options with the same tag would share an id.
            button.setId(option.getTag());
            button.setText(option.getText());
            group.addView(button);
        }
        group.check(selectedTag);
        group.setOnCheckedChangeListener((g, checkedId) -> selectedTag = checkedId);

        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setView(group)
                .setPositiveButton(args.getString(ARG_POSITIVE), (d, which) -> notifyListener(tag, true, options))
                .setNegativeButton(AppUtils.translate("CANCEL"), (d, which) -> notifyListener(tag, false, options))
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the argument, and onCreateDialog reads it back from the
        // saved bundle.
        outState.putInt(ARG_SELECTED, selectedTag);
    }

    private void notifyListener(String tag, boolean positive, ArrayList options) {
        if (listener == null)
            return;
        RecurringOption checked = null;
        // The loop runs to the end, so with duplicate tags the last match is reported. When
        // nothing matches, the listener receives null.
        for (Object o : options) {
            if (((RecurringOption) o).getTag() == selectedTag)
                checked = (RecurringOption) o;
        }
        listener.onRecurringOptionSelected(tag, positive, checked);
    }

    public interface RecurringEditListener {
        void onRecurringOptionSelected(String tag, boolean positive, RecurringOption selectedOption);
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setTag(String tag) {
            args.putString(ARG_TAG, tag);
            return this;
        }

        public Builder setTitle(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder setPositiveText(String text) {
            args.putString(ARG_POSITIVE, text);
            return this;
        }

        public Builder setSelectedTag(int tag) {
            args.putInt(ARG_SELECTED, tag);
            return this;
        }

        public Builder setOptions(ArrayList options) {
            args.putSerializable(ARG_OPTIONS, options);
            return this;
        }

        public RecurringEditDialog build() {
            RecurringEditDialog dialog = new RecurringEditDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
