/*
 * Edits the text of an existing wall post. onCreate takes the post id, group id, original message
 * and wall type from saved state, or else from the intent extras, and bindViews then fills the
 * input and wires the save button. Saving passes the current mention-aware text, the academy, the
 * user and those ids to SavePostStatusTask. Its listener disables the button while the request
 * runs, re-enables it at the end, and on success shows a short confirmation and sets the result to
 * OK.
 */
package core.schoox.wall;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.wall.SavePostStatusTask;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxMentionableEditText;

import org.json.JSONObject;

public class Activity_EditPost extends SchooxActivity {

    private SchooxMentionableEditText messageInput;
    private Button saveButton;
    private int postId;
    private int groupId;
    private String wallType;
    /**
     * The text the screen opened with; onSaveInstanceState stores this field, not the current
     * input.
     */
    private String message;

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new task starts on each tap; the listener disables the button in onStart and
            // re-enables it in onFinish.
            new SavePostStatusTask(Application_Schoox.getInstance().getCurrentAcademy().getId(), AppUtils.getMentionableText(messageInput), postId, groupId, Application_Schoox.getInstance().getUserId(), wallType, new ApiService.ApiTaskListener() {
                @Override
                public void onError(String err) {
                    AppUtils.showGenericError(Activity_EditPost.this);
                }

                @Override
                public void onFinish() {
                    saveButton.setEnabled(true);
                }

                @Override
                public void onSuccess(JSONObject object) {
                    // -1 is Snackbar.LENGTH_SHORT.
                    Snackbar.make(findViewById(ViewIds.edit_post_root), AppUtils.translate("Successfully saved"), -1).show();
                    // RESULT_OK tells the caller the post changed; the screen stays open for
                    // further edits.
                    setResult(RESULT_OK);
                }

                @Override
                public void onStart() {
                    saveButton.setEnabled(false);
                }
            }).execute(new Void[0]);

        }
    };

    private void bindViews() {

        ((TextView) findViewById(ViewIds.message_label)).setText(AppUtils.translate("Message"));

        messageInput = findViewById(ViewIds.message_input);
        messageInput.setText(message);
        // Mentions are scoped to the group, or to the current academy when groupId is 0.
        messageInput.initialize(this, wallType, groupId == 0 ? Application_Schoox.getInstance().getCurrentAcademy().getId() : groupId, messageInput, false);

        saveButton = findViewById(ViewIds.save_button);
        saveButton.setText(AppUtils.translate("Save Changes"));
        saveButton.setOnClickListener(saveListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_edit_post);
        Bundle extras = getIntent().getExtras();
        // Saved state takes precedence over extras; with neither, the ids stay 0 and the strings
        // stay null.
        if (savedInstanceState != null) {
            postId = savedInstanceState.getInt("postId");
            groupId = savedInstanceState.getInt("groupId");
            message = savedInstanceState.getString("message");
            wallType = savedInstanceState.getString("wall_type");
        } else if (extras != null) {
            postId = extras.getInt("postId");
            groupId = extras.getInt("groupId");
            message = extras.getString("message");
            wallType = extras.getString("wall_type");
        }

        setActivityTitle(AppUtils.translate("Edit Post"));

        showBackButton();
        // Runs after the fields are restored because it reads message, wallType and groupId.
        bindViews();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("postId", postId);
        savedInstanceState.putInt("groupId", groupId);
        savedInstanceState.putString("message", message);
        savedInstanceState.putString("wall_type", wallType);
    }

}
