/*
 * Sends a decline with an optional reason through CoachingCardViewModel.submitComment and waits
 * for the answer on jsonData. The button is disabled while the request runs. An error result
 * re-enables it and shows a toast, and any other non-ignored result returns RESULT_OK and closes
 * the screen.
 */
package core.schoox.coaching.coaching_card;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Declines (cancels the attendance of) a coaching session: the optional reason is posted as
 * "comment" to the session's "cancelAttendanceURL", and the screen closes once the server accepts.
 */
public class Activity_DeclineSession extends SchooxActivity {
    private CoachingCardViewModel viewModel;
    private String cancelAttendanceURL;
    private EditText commentInput;
    private Button declineButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_decline_session);
        setActionBarTitle(AppUtils.translate("Decline Session"));

        cancelAttendanceURL = getIntent().getStringExtra("cancelAttendanceURL");

        TextView label = findViewById(ViewIds.comment_label);
        label.setText(AppUtils.translate("Reason (optional)"));
        commentInput = findViewById(ViewIds.comment_input);
        declineButton = findViewById(ViewIds.saveButton);
        declineButton.setText(AppUtils.translate("Decline"));
        // The listener reads viewModel only when tapped, after onCreate has assigned it below. An
        // empty reason is still sent, as an empty comment.
        declineButton.setOnClickListener(v -> {
            declineButton.setEnabled(false);
            viewModel.submitComment(commentInput.getText().toString().trim(), cancelAttendanceURL);
        });

        viewModel = new ViewModelProvider(this).get(CoachingCardViewModel.class);
        viewModel.jsonData.observe(this, this::onDeclineResult);
    }

    private void onDeclineResult(ListItem result) {
        // Null results and results flagged selected are skipped; a position of -1000 is treated as
        // a failure and its label is shown.
        if (result == null || result.isSelected())
            return;
        if (result.getPosition() == -1000) {
            declineButton.setEnabled(true);
            Toast.makeText(this, AppUtils.translate(result.getLabel()), Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }
}
