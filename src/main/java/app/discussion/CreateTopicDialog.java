/*
 * Shows a dialog with a title field, a first-comment field and a create button, and posts the new
 * topic to the discussion board endpoint. newInstance stores the listener and the course or group
 * id directly on the fragment. A shared TextWatcher enables the button only while both fields hold
 * text. A click disables the button, builds a JSON body whose action depends on whether groupId is
 * positive, and runs CreateTopicTask off the main thread. When the reply arrives, the task
 * re-enables the button and then does one of three things: reports a pending topic, hands a parsed
 * Topic to the listener and broadcasts "updateGroupCard", or shows an error.
 */
package app.discussion;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

/**
 * Dialog to create a topic
 */
public class CreateTopicDialog extends AppCompatDialogFragment {

    private EditText titleInput, commentInput;
    private Button createButton;
    /**
     * Assigned only in newInstance and called in onPostExecute without a null check, so the dialog
     * must be built through newInstance.
     */
    private CreateTopicListener listener;
    /**
     * A groupId above 0 selects a group topic, and courseId is then not sent. Otherwise courseId
     * is sent. Both default to 0.
     */
    private int courseId, groupId;

    /**
     * Copies the listener and both ids onto a new dialog; the ids are held in plain fields.
     */
    public static CreateTopicDialog newInstance(Context context, CreateTopicListener delegate, int courseId, int groupId) {
        CreateTopicDialog dialog = new CreateTopicDialog();
        dialog.listener = delegate;
        dialog.courseId  = courseId;
        dialog.groupId = groupId;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.dialog_create_topic, container);

        titleInput = view.findViewById(ViewIds.title);
        titleInput.setTypeface(AppUtils.defaultTypeface);
        // Both inputs share textWatcher, so editing either one re-checks the pair.
        titleInput.addTextChangedListener(textWatcher);
        titleInput.setHint(AppUtils.localize("Title"));

        commentInput = view.findViewById(ViewIds.comment);
        commentInput.setTypeface(AppUtils.defaultTypeface);
        commentInput.setHint(AppUtils.localize("Add here the first comment"));
        commentInput.addTextChangedListener(textWatcher);

        createButton = view.findViewById(ViewIds.create_button);
        createButton.setTypeface(AppUtils.defaultTypeface);
        createButton.setText(AppUtils.localize("Create"));
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the request so repeated taps cannot start a second create while
                // one is running. onPostExecute turns it back on.
                createButton.setEnabled(false);

                String request = AppUtils.baseUrl + "mobile/discussionBoard.php";
                JSONObject params = new JSONObject();

                try {
                    // Example: groupId 12 sends action create_topic_group with groupId 12, while
                    // groupId 0 sends action create_topic with courseId.
                    if (groupId > 0) {
                        params.put("action", "create_topic_group");
                        params.put("groupId", groupId);
                    } else {
                        params.put("action", "create_topic");
                        params.put("courseId", courseId);
                    }

                    // The title is URL-encoded as UTF-8, while the comment goes through
                    // AppUtils.encodeText, so the two fields reach the server encoded differently.
                    params.put("title", URLEncoder.encode(titleInput.getText().toString(), "UTF-8"));
                    params.put("comment", AppUtils.encodeText(commentInput.getText().toString()));

                } catch (Exception e) {
                    // Any failure while building params is logged, and the click ends without
                    // sending a request.
                    AppUtils.logException(e);
                    return;
                }

                new CreateTopicTask().execute(request, params.toString());
            }
        });

        // Starts disabled because both fields are empty when the view is created; the watcher
        // enables it later.
        createButton.setEnabled(false);
        return view;
    }

    /** Listener that returns the new topic as received by the server */
    public interface CreateTopicListener {
        void onTopicCreated(Topic topic);
        void onTopicPending();
    }

    protected class CreateTopicTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params){
            return ApiService.INSTANCE.doPostRequest(params[0], 0, null, params[1], true);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Re-enabled for every reply, including errors, so the user can try again.
            createButton.setEnabled(true);

            // An invalid response shows an error and returns without parsing.
            if (AppUtils.validateResponse(result) == null) {
                AppUtils.showError(getActivity());
                return;
            }

            try {
                JSONObject response = new JSONObject(result);

                // Any value other than "success", including a missing result key, counts as a
                // failure.
                if (!response.has("result") || !response.getString("result").equals("success")) {
                    AppUtils.showError(getActivity());
                } else {
                    // A true needsApproval takes priority over data: the listener learns the topic
                    // is pending and receives no Topic object.
                    if (response.has("needsApproval") && response.optBoolean("needsApproval", false)){
                        listener.onTopicPending();
                        dismiss();

                    } else if (response.has("data")) {
                        Topic topic = DiscussionParser.parseTopic(response.getJSONObject("data"));
                        listener.onTopicCreated(topic);
                        // After a successful create, a local broadcast tells the group card to
                        // refresh, and then the dialog closes.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateGroupCard"));
                        dismiss();

                    } else {
                        AppUtils.showError(getActivity());
                    }
                }
            }
            catch (JSONException e) {
                AppUtils.showError(getActivity());
            }
        }
    }

    public TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        // Example: title "Hi" with an empty comment keeps the button disabled. Typing one
        // character into the comment enables it.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (titleInput.getText().length() > 0 && commentInput.getText().length() > 0)
                createButton.setEnabled(true);
            else
                createButton.setEnabled(false);
        }
    };
}
