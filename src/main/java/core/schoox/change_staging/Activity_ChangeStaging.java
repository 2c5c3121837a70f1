/*
 * Lets the user choose which server environment the app talks to, from every ServerEnvironment
 * constant shown in a list. The current choice comes from the stagingParams preference, falling
 * back to the environment matching the app's current domain. Choosing a predefined environment
 * applies it at once. The screen then closes, or for a logged-in user it first shows a reminder to
 * log in again. Choosing the custom entry opens a text dialog whose validated value is written
 * into that shared enum constant and marked as selected.
 */
package core.schoox.change_staging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.Objects;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import java.util.Arrays;
import app.server.ServerEnvironment;

public class Activity_ChangeStaging extends SchooxActivity implements AlertDialogFragment.DialogClickListener {

    private RecyclerView domainList;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AppUtils.isTablet()) {
            // Keep portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(LayoutIds2.activityChangeStaging);

        // Last custom domain or IP entered, used to prefill the custom-domain dialog; it is empty
        // when none was saved.
        final String customDomainIp = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).getString("customDomainIp", "");

        // The stored value is an enum constant name, converted back with valueOf below.
        String selectedDomainName = getSharedPreferences("schooxAuth", Activity.MODE_PRIVATE).getString("stagingParams",
                /* Otherwise default */
                ServerEnvironment.findBySchooxDomain(AppUtils.schooxDomain).name());

        setToolbarTitle("Change Staging");

        domainList = findViewById(ViewIds.recyclerView);
        final StagingAdapter adapter = new StagingAdapter();
        adapter.setDomains(Arrays.asList(ServerEnvironment.values()));
        // The listener and selection are set before setAdapter, so the first bind already sees
        // both.
        adapter.setListener(envir -> onDomainSelected(customDomainIp, adapter, envir));
        adapter.setSelected(ServerEnvironment.valueOf(selectedDomainName));
        domainList.setAdapter(adapter);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        domainList.setLayoutManager(mLinearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, mLinearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, DrawableRes.listDivider));
        domainList.addItemDecoration(dividerItemDecoration);

    }

    private void onDomainSelected(String customDomainIp, StagingAdapter adapter, ServerEnvironment environment) {
        // The environment is looked up again by name, and requireNonNull turns a failed lookup
        // into an immediate exception.
        ServerEnvironment option = ServerEnvironment.findByName(environment.name());
        Objects.requireNonNull(option);
        if (option == ServerEnvironment.CUSTOM_DOMAIN) {
            EditText editText = new EditText(this);
            editText.setHint(AppUtils.localize("Enter custom domain or IP here"));
            // Prefills only when a value was saved, so the hint shows otherwise.
            if (!customDomainIp.isEmpty()) {
                editText.setText(customDomainIp);
            }
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setView(editText)
                    .setPositiveButton("OK", (dialog, which) -> {
                        saveCustomDomain(editText, adapter, dialog, which);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dismissDialog(dialog, which);
                    })
                    .create();
            alertDialog.show();
            alertDialog.setCancelable(true);
        } else {
            applyDomain(environment);
        }
    }

    private void saveCustomDomain(EditText editText, StagingAdapter adapter, DialogInterface dialog, int which) {
        String domain = editText.getText().toString();
        // Only text matching Android's web URL pattern is accepted; anything else shows a message
        // and changes nothing.
        if (Patterns.WEB_URL.matcher(domain).matches()) {
            ServerEnvironment option = ServerEnvironment.CUSTOM_DOMAIN;
            // These assignments modify the single CUSTOM_DOMAIN enum constant, so every later
            // reader sees the new host. A domain D gives loginURL D/api/v1/token/ and proxyDomain
            // D/.
            option.schooxDomain = domain;
            option.loginURL = domain + "/api/v1/token/";
            option.proxyDomain = domain + "/";
            adapter.setSelected(option);
            // Setting the same adapter again makes the RecyclerView rebind every row. That
            // refreshes the highlight and the custom label, because setSelected itself notifies
            // nothing.
            domainList.setAdapter(adapter);
            AppUtils.setCustomDomain(domain);
        } else {
            AppUtils.showMessage(this, "Invalid domain");
        }
    }

    private void applyDomain(ServerEnvironment environment) {
        AppUtils.applyEnvironment(environment);
        // A logged-in user sees the log-in-again notice, and the screen closes once it is
        // acknowledged; otherwise the screen closes immediately.
        if (AppUtils.isLoggedIn(this)) {
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment.Builder()
                    .setRequestId("SchooxAlertDialogFragment")
                    .setOkText(AppUtils.localize("OK"))
                    .setMessage(AppUtils.localize("Remember to log in again"))
                    .build();
            alertDialogFragment.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
            alertDialogFragment.setCancelable(false);
        } else {
            finish();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onDialogClick(String requestId, boolean ok, Serializable data) {
        // Every dialog answer closes the screen; the log-in-again notice is the only fragment
        // dialog shown here.
        finish();
    }
}
