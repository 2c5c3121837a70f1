/*
 * Shows a friendship request dialog with a message box, a send button and a notice, all with
 * localized text. newInstance stores academyId and userId in the fragment arguments, and onAttach
 * takes the parent fragment as the receiver of the result. When the user taps send, sendRequest
 * builds a JSON body from the message and academyId and passes it to that receiver along with the
 * userId, then closes the dialog.
 */
package core.schoox.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import core.schoox.utils.AppUtils;
import resources.LayoutIds;
import app.resources2.ViewIds;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRequestDialog extends AppCompatDialogFragment {


    public static final String TAG = "v";

    private EditText messageInput;
    private Button sendButton;
    private TextView noticeText;
    private OnRequestSentListener listener;


    public static SendRequestDialog newInstance(long academyId, long userId) {
        SendRequestDialog fragment = new SendRequestDialog();
        Bundle args = new Bundle();
        args.putLong("academyId", academyId);
        args.putLong("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the parent fragment, which gets the target user and the request body as a
     * JSON string.
     */
    interface OnRequestSentListener {
        void onRequestSent(long userId, String message);
    }

    /**
     * The dialog must be shown through a parent fragment's child fragment manager, because the
     * parent is the listener. A parent that does not implement the interface makes the cast throw
     * here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();

        try {
            listener = (OnRequestSentListener) parent;
        } catch (ClassCastException e) {
            throw new ClassCastException(parent.toString() + " must implement Dialog_Sorting.OnClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dialog_send_request, container);

        Bundle args = getArguments();

        sendButton = view.findViewById(ViewIds.send_request_button);
        messageInput = view.findViewById(ViewIds.request_message_input);
        noticeText = view.findViewById(ViewIds.request_notice_text);

        sendButton.setText(AppUtils.localize("Send request"));
        messageInput.setHint(AppUtils.localize("Send a message"));
        noticeText.setText(AppUtils.localize("Important: Send a friendship request only to people you know well and who know you."));

        // The arguments read at view creation are captured by the lambda and used when the button
        // is tapped.
        sendButton.setOnClickListener(v -> sendRequest(args, v));


        return view;
    }

    private void sendRequest(Bundle args, View v) {
        // With no arguments the tap does nothing and the dialog stays open.
        if (args != null) {

            JSONObject requestBody = new JSONObject();
            try {
                // Gives a body such as {"message":"Hi","academyId":7}. The userId is not in the
                // body; it is passed on its own below.
                requestBody.put("message", messageInput.getText().toString());
                requestBody.put("academyId", args.getLong("academyId"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Any JSONException is only logged, so the listener is still called with whatever was
            // put before the failure.
            listener.onRequestSent(args.getLong("userId"), requestBody.toString());
            dismiss();
        }

    }


}
