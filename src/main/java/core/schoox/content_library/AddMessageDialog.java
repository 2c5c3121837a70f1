/*
 * Lets the user enter or edit a message, prefilled from the "message" argument, and returns the
 * text to a MessageListener when OK is pressed. The listener is looked up in onAttach from the
 * parent fragment or, if there is none, the hosting activity. onCreate falls back to the target
 * fragment only when onAttach left it null. onCreateDialog builds an AlertDialog around a custom
 * layout, and the OK handler passes on the current text and then dismisses.
 */
package core.schoox.content_library;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import core.schoox.utils.AppUtils;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class AddMessageDialog extends AppCompatDialogFragment {

    public static final String TAG = "g";
    private EditText messageInput;
    private Button submitButton;
    private MessageListener listener;

    /**
     * The message goes into the arguments bundle so it survives recreation of the dialog; creating
     * the dialog without this factory leaves getArguments() null, which onCreateDialog does not
     * handle.
     */
    public static AddMessageDialog newInstance(String message) {
        AddMessageDialog dialog = new AddMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);

        dialog.setArguments(bundle);

        return dialog;
    }

    public AddMessageDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host implements the callback interface
        Fragment parent = getParentFragment();
        // A parent fragment takes precedence over the activity, even when the activity also
        // implements MessageListener.
        if (parent != null) {
            try {
                listener = (MessageListener) parent;
            } catch (ClassCastException e) {
                // The parent doesn't implement the interface, throw exception
                throw new ClassCastException(parent.toString() + " must implement Dialog_Share_AddMessage.OnMessageAddedListener");
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                // A host lacking the interface raises a ClassCastException that is rethrown with a
                // clearer message; a null activity casts to null without error and leaves listener
                // unset.
                listener = (MessageListener) activity;
            } catch (ClassCastException e) {
                // The activity doesn't implement the interface, throw exception
                throw new ClassCastException(activity.toString() + " must implement Dialog_Share_AddMessage.OnMessageAddedListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // onAttach always runs before onCreate, so this branch is reached only when the parent or
        // activity lookup gave null; a null target fragment also casts cleanly and leaves listener
        // null.
        if (listener == null) {
            Fragment targetFragment = getTargetFragment();

            try {
                listener = (MessageListener) targetFragment;
            } catch (ClassCastException cce) {
                throw new ClassCastException(targetFragment.toString() + " must implement SchooxAlertDialogFragment.OnClickListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        final Bundle arguments = getArguments();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the AlertDialog supplies its own container through
        // setView.
        View view = inflater.inflate(LayoutIds2.dialog_add_message, null);

        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();

        submitButton = view.findViewById(ViewIds.ok_button);
        submitButton.setText(AppUtils.localize("OK"));
        submitButton.setTypeface(AppUtils.typeface);

        messageInput = view.findViewById(ViewIds.message_input);
        messageInput.setHint(AppUtils.localize("Add message"));
        messageInput.setTypeface(AppUtils.typeface);
        messageInput.setText(arguments.getString("message"));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current text, possibly empty, goes to the listener before the dialog is
                // dismissed; listener must be set by then.
                listener.onMessageAdded(messageInput.getText().toString());
                AddMessageDialog.this.dismiss();
            }
        });


        return dialog;
    }

    public interface MessageListener {
        void onMessageAdded(String message);
    }
}
