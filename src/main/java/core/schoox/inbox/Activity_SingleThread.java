/*
 * Shows one message thread by placing a MessageDetailFragment in the container. Its fields come
 * from intent extras on first start or from saved state after recreation, are written back in
 * onSaveInstanceState, and are forwarded to the fragment as arguments. When the thread was opened
 * from an email, the home button opens the home screen before closing.
 */
package core.schoox.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.Activity_Home;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_SingleThread extends SchooxActivity {
    private int messageId;
    private boolean read;
    private String subject;
    private boolean fromEmail;
    private String senderName;
    private String action;
    /**
     * Nullable so that an absent canReply flag stays absent rather than becoming false; it is
     * saved and forwarded only when set.
     */
    private Boolean canReply = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityFragmentContainer);
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            messageId = extras.getInt("messageId");
            read = extras.getBoolean("read");
            subject = extras.getString("subject");
            fromEmail = extras.getBoolean("fromEmail");
            action = extras.getString("action");
            senderName = extras.getString("senderName");
            if (extras.containsKey("canReply")) canReply = extras.getBoolean("canReply");
        } else {
            messageId = savedInstanceState.getInt("messageId");
            read = savedInstanceState.getBoolean("read");
            subject = savedInstanceState.getString("subject");
            fromEmail = savedInstanceState.getBoolean("fromEmail");
            action = savedInstanceState.getString("action");
            senderName = savedInstanceState.getString("senderName");
            if (savedInstanceState.containsKey("canReply")) canReply = savedInstanceState.getBoolean("canReply");
        }

        // The title becomes the sender name only when that name is non-empty.
        if (AppUtils.emptyToNull(senderName) != null) setTitleText(senderName);

        // Only non-empty strings are forwarded, so the fragment sees a missing key rather than an
        // empty value. fromEmail stays with the activity and is not passed on.
        Bundle bundle = new Bundle();
        bundle.putInt("messageId", messageId);
        bundle.putBoolean("read", read);
        if (canReply != null) bundle.putBoolean("canReply", canReply);
        if (AppUtils.emptyToNull(action) != null) bundle.putString("action", action);
        if (AppUtils.emptyToNull(subject) != null) bundle.putString("subject", subject);
        if (AppUtils.emptyToNull(senderName) != null) bundle.putString("senderName", senderName);

        // Replaced on every onCreate, including after recreation, so the fragment is always
        // rebuilt from these arguments.
        Fragment fragment = new MessageDetailFragment();
        fragment.setArguments(bundle); //get fragment manager and start transaction
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(ViewIds.fragmentContainer, fragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // CLEAR_TOP with NEW_TASK starts Activity_Home and clears the activities above it in
            // its task, so leaving a thread opened from email ends on the home screen.
            if (fromEmail) {
                Intent intent = new Intent(this, Activity_Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("messageId", messageId);
        savedInstanceState.putBoolean("read", read);
        savedInstanceState.putString("subject", subject);
        savedInstanceState.putBoolean("fromEmail", fromEmail);
        savedInstanceState.putString("action", action);
        savedInstanceState.putString("senderName", senderName);
        if (canReply != null) savedInstanceState.putBoolean("canReply", canReply);
    }

    protected void setTitleText(String title) {
        setActivityTitle(title);
    }

    /**
     * Disables itself and re-dispatches, so back falls through to the default behavior instead of
     * looping into this callback.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
        }
    };
}
