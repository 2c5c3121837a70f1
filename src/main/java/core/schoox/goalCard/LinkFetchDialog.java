/*
 * Dialog where the user types or pastes a link and submits it with a Fetch button. The listener
 * that receives the link is resolved on attach, from the parent fragment or else the host
 * activity. onCreate falls back to the target fragment if none was found. onCreateDialog builds
 * the views and wires both buttons to this fragment's onClick. After a submit, Fetch stays off
 * until the text changes or the host calls setFetchEnabled.
 */
package core.schoox.goalCard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

public class LinkFetchDialog extends AppCompatDialogFragment implements View.OnClickListener, DialogInterface {
    public static final String TAG = "e";
    /**
     * Read from the arguments in onCreate; newInstance puts no such key, and getInt then gives 0.
     */
    private int groupId;
    private Application_Schoox app;
    private EditText linkEditText;
    private Button fetchButton;
    private Button pasteButton;
    private TextView hintView;

    private LinkFetchListener listener;

    public static LinkFetchDialog newInstance() {
        LinkFetchDialog fragment = new LinkFetchDialog();
        Bundle bdl = new Bundle();
        fragment.setArguments(bdl);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment inFragment = getParentFragment();
        FragmentActivity host = getActivity();

        // A parent fragment takes precedence over the activity. A host that does not implement
        // LinkFetchListener ends attachment with a ClassCastException.
        if (inFragment != null) {
            try {
                listener = (LinkFetchListener) inFragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(inFragment.toString() + " must implement Dialog_Share_AddMessage.OnMessageAddedListener");
            }

        } else {
            try {
                listener = (LinkFetchListener) host;
            } catch (ClassCastException e) {
                throw new ClassCastException(host + " must implement Dialog_Share_AddMessage.OnMessageAddedListener");
            }
        }

    }

    @Override
    public void cancel() {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.fetchButton) {
            // Removing the listener and disabling the button stops a second tap from submitting
            // the same link; typing or setFetchEnabled wires the button back.
            fetchButton.setOnClickListener(null);
            fetchButton.setEnabled(false);
            String link = linkEditText.getText().toString();
            listener.onLinkSubmitted(link);

        } else {
            // Any other click comes from the paste button, the only other view wired to this
            // listener; the pasted text replaces the field's content.
            linkEditText.setText(AppUtils.pasteFromClipboard(getContext(), pasteButton));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupId = getArguments().getInt("groupId");
        }

        // Runs only when onAttach left no listener.
        if (listener == null) {
            Fragment fragment = getTargetFragment();

            try {
                listener = (LinkFetchListener) fragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(fragment.toString() + " must implement SchooxAlertDialogFragment.OnClickListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Context context = getContext();


        View view = LayoutInflater.from(context).inflate(LayoutIds2.linkFetchDialog, null);
        AlertDialog d = new AlertDialog.Builder(context).setView(view).create();
        app = ((Application_Schoox) context.getApplicationContext());

        fetchButton = view.findViewById(ViewIds.fetchButton);
        fetchButton.setText(AppUtils.localize("Fetch"));
        fetchButton.setTypeface(AppUtils.defaultTypeface);

        pasteButton = view.findViewById(ViewIds.pasteButton);
        pasteButton.setText(AppUtils.localize("Paste"));
        pasteButton.setTypeface(AppUtils.defaultTypeface);

        linkEditText = view.findViewById(ViewIds.linkInput);
        linkEditText.setTypeface(AppUtils.defaultTypeface);
        linkEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fetch is enabled only for text longer than three characters: "abc" keeps it off
                // and "abcd" turns it on. Emptying the field leaves the button as it was.
                if (!TextUtils.isEmpty(s)) {
                    fetchButton.setEnabled(s.toString().length() > 3);
                    fetchButton.setOnClickListener(LinkFetchDialog.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        linkEditText.setHint("http://");
        // Starts disabled, since the field starts empty.
        fetchButton.setEnabled(false);

        fetchButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        hintView = view.findViewById(ViewIds.hintText);
        hintView.setText(AppUtils.localize("Discovered an interesting resource? Be the first to submit it!"));
        hintView.setTypeface(AppUtils.defaultTypeface);

        setCancelable(true);
        onCancel(LinkFetchDialog.this);

        return d;
    }

    public interface LinkFetchListener {
        public void onLinkSubmitted(String link);
    }

    /**
     * Uses fetchButton, which is assigned only in onCreateDialog, so calls must come after the
     * dialog has been built.
     */
    public void setFetchEnabled(boolean enabled) {
        fetchButton.setEnabled(enabled);
        fetchButton.setOnClickListener(this);
    }
}
