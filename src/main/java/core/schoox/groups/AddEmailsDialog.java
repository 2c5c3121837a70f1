/*
 * Collects a list of email addresses in a dialog and hands it to the hosting context when Done is
 * pressed. On every change, the field's text watcher checks the text against
 * Patterns.EMAIL_ADDRESS and turns the add button on or off through setAddEnabled. A tap on add
 * appends the text to emails, clears the field and pushes the list to the StringListAdapter.
 * onAttach must run before Done is tapped so that listener holds the host. onCreateDialog builds
 * the views and the emails list that the click handlers use.
 */
package core.schoox.groups;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class AddEmailsDialog extends AppCompatDialogFragment {

    private OnEmailsAddedListener listener;

    private EditText emailField;
    private Button doneButton;
    private ImageButton addButton;
    private RecyclerView recyclerView;
    private StringListAdapter adapter;
    /**
     * Created in onCreateDialog and shared by the adapter, the add handler and the Done handler;
     * the Done handler passes this same list instance to the listener.
     */
    private ArrayList emails;

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, so the add button follows whether the whole current text is an
            // email address; for example, it turns off again while the user deletes the "@".
            setAddEnabled(Patterns.EMAIL_ADDRESS.matcher(s).matches());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Appends without checking for duplicates. Clearing the field afterwards fires the
            // watcher with empty text, which does not match, so add is disabled again.
            emails.add(emailField.getText().toString());
            emailField.setText("");
            if (adapter != null) {
                adapter.setItems(emails);
            }
        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onEmailsAdded(emails);
        }
    };

    private void setAddEnabled(boolean enabled) {
        addButton.setBackgroundResource(enabled ? DrawableRes.add_button_enabled : DrawableRes.add_button_disabled);
        // Removing the click listener, not just swapping the drawable, is what stops text that
        // fails the check from being added.
        addButton.setOnClickListener(enabled ? addClickListener : null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only the hosting context is checked. When it does not implement the interface, the
        // failure is logged, an error is shown and listener stays null.
        if (context instanceof OnEmailsAddedListener) {
            listener = (OnEmailsAddedListener) context;
        } else {
            AppUtils.log(context.toString() + " must implement OnEmailsAddedListener");
            AppUtils.showError(getActivity());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(LayoutIds2.dialog_add_emails, null);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(rootView).create();

        emailField = rootView.findViewById(ViewIds.email_input);
        emailField.setTypeface(AppUtils.defaultTypeface);
        emailField.setHint(AppUtils.translate("Enter an email address"));
        emailField.addTextChangedListener(emailWatcher);

        addButton = rootView.findViewById(ViewIds.add_email_button);
        // Starts disabled, since the field is empty when the dialog is built and the watcher has
        // not fired yet.
        setAddEnabled(false);

        recyclerView = rootView.findViewById(ViewIds.emails_list);

        doneButton = rootView.findViewById(ViewIds.done_button);
        doneButton.setTypeface(AppUtils.defaultTypeface);
        doneButton.setText(AppUtils.translate("Done"));
        doneButton.setOnClickListener(doneClickListener);

        emails = new ArrayList();
        adapter = new StringListAdapter(getContext(), emails);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        return dialog;
    }

    /* Public interface */

    interface OnEmailsAddedListener {
        void onEmailsAdded(ArrayList emails);
    }
}
