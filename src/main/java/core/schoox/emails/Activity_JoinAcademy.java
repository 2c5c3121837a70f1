/*
 * Shows an invitation to join an academy and lets the user accept or decline it. The academy id
 * and linker come from the intent extras on first launch or from the saved state after
 * re-creation, and a background GET to get_academy_info fills in the academy's name, image and
 * role. The join and cancel listeners are attached only when that answer carries a usable role, so
 * until then neither button does anything. Accepting sends join_academy with the id and linker.
 * Success and declining both leave through NotificationHelper.launchAndFinishActivity, while a
 * failed join puts the buttons back.
 */
package core.schoox.emails;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.NotificationHelper;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import org.json.JSONObject;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_JoinAcademy extends SchooxActivity {
    private ImageView logo;
    private TextView description;

    private Activity_JoinAcademy activity;
    /**
     * Filled from the academy-info answer; bindButtons reuses it to rebuild the "Join as %s" label
     * after a failed join.
     */
    private String role;

    private Button Join;
    private Button joinNot;

    /**
     * acadId and linker survive re-creation through onSaveInstanceState; acadId goes into both
     * request URLs, linker only into the join request.
     */
    private String acadId;
    private String linker;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        activity = Activity_JoinAcademy.this;
        setContentView(LayoutIds2.activityJoinAcademy);

        // On first launch the intent extras must hold "acad_id" and "linker"; on re-creation the
        // saved bundle is read instead, using the same keys that onSaveInstanceState writes.
        if (savedInstanceState == null){
            acadId = getIntent().getExtras().getString("acad_id");
            linker = getIntent().getExtras().getString("linker");
        }else{
            acadId =  savedInstanceState.getString("acad_id");
            linker = savedInstanceState.getString("linker");
        }

        Join = findViewById(ViewIds.joinButton);
        Join.setTypeface(AppUtils.defaultTypeface);
        // The label stays empty until the academy info arrives with a role, so a failed load
        // leaves a blank button with no listener.
        Join.setText("");

        joinNot = findViewById(ViewIds.cancelButton);
        joinNot.setTypeface(AppUtils.defaultTypeface);
        joinNot.setText(AppUtils.translate("Cancel"));

        logo =findViewById(ViewIds.academyImage);

        description = findViewById(ViewIds.invitationText);
        description.setTypeface(AppUtils.defaultTypeface);

        // acadId is appended to the query string exactly as received.
        new LoadAcademyInfoTask().execute(AppUtils.baseUrl + "mobile.php?action=get_academy_info&acadId=" + acadId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("acad_id", acadId);
        outState.putString("linker", linker);
    }

    //Asynctask that loads academy info based on the id that is passed as a data parameter in the intent.
    private class LoadAcademyInfoTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                return new JSONObject(ApiService.INSTANCE.doGetRequest(params[0], true));
            } catch (Exception e) {
                AppUtils.showMessage(activity, AppUtils.translate("Something unexpected happened"));
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
                // null returned below is never delivered; this task has no onCancelled override,
                // so the screen stays as laid out.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                if(result != null){
                    // A name that is empty or a single space leaves the invitation text as the
                    // layout set it; for example, a name of " " skips the update.
                    if(!result.getString("name").equals(" ") && !result.getString("name").equals("")){
                        description.setText(String.format(AppUtils.translate("You are invited to join %s on Schoox"), result.getString("name")));
                    }
                    // getString throws when a key is missing, which jumps to the catch below, so
                    // an answer without "profile_image" or "role" never wires the buttons.
                    Picasso.get().load(result.getString("profile_image")).into(logo);
                    role = result.getString("role");
                    // Both listeners are attached only when nullIfEmpty returns a non-null role,
                    // so accepting and declining stay disabled otherwise.
                    if (AppUtils.nullIfEmpty(role) != null) {
                        Join.setText(String.format(AppUtils.translate("Join as %s"), role));
                        Join.setOnClickListener(activity.JoinUser);
                        joinNot.setOnClickListener(activity.CancelJoin);
                    }
                }
            } catch (Exception e) {
                AppUtils.showMessage(activity, AppUtils.translate("Something unexpected happened"));
                cancel(true);
            }

        }
    }

    //Asynctask that joins user to an academy
    private class JoinAcademyTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                return new JSONObject(ApiService.INSTANCE.doGetRequest( params[0], true));
            } catch (Exception e) {
                // doInBackground runs off the main thread, so the error message is posted to the
                // UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showMessage(activity, AppUtils.translate("Something unexpected happened"));
                    }
                });
                // This cancel routes the task to onCancelled, which rebinds the buttons so the
                // user can try again.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // onCancelled runs on the main thread, which lets bindButtons restore the listeners
            // and the label that onPreExecute removed.
            super.onCancelled();
            bindButtons();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                    // Any non-cancelled result leaves the screen the same way; the JSON content of
                    // the join answer is not read.
                    NotificationHelper.launchAndFinishActivity(activity);
            } catch (Exception e) {
                AppUtils.showMessage(activity, AppUtils.translate("Something unexpected happened"));
                cancel(true);
            }
        }

        @Override
        protected void onPreExecute() {
            // Clearing both listeners before the request starts stops a second tap from starting
            // another join, or from declining, while this one is in flight.
            joinNot.setOnClickListener(null);

            Join.setText(AppUtils.translate("Please wait"));
            Join.setOnClickListener(null);

        }
    }

    /**
     * Undoes onPreExecute: reattaches both listeners and restores the "Join as <role>" label.
     */
    private void bindButtons() {
        joinNot.setOnClickListener(CancelJoin);
        Join.setOnClickListener(JoinUser);
        Join.setText(String.format(AppUtils.translate("Join as %s"), role));
    }

    private View.OnClickListener JoinUser = new View.OnClickListener() {
        public void onClick(View v) {
            // This static flag is set before the request starts, and this class never resets it.
            AppUtils.pendingAcademyJoin = true;
            new JoinAcademyTask().execute(AppUtils.baseUrl + "mobile.php?action=join_academy&acadId=" + acadId + "&linker=" + linker);
        }
    };

    private View.OnClickListener CancelJoin = new View.OnClickListener() {
        public void onClick(View v) {
                // Declining sends no request; it takes the same exit as a successful join.
                NotificationHelper.launchAndFinishActivity(activity);
        }
    };
}
