/*
 * Lists the academies cached in the application object, lets the user filter them by name or id,
 * and switches the session to the tapped academy. A tap first hands off any running UXCam
 * recording, then fetches that academy with its embedded login errors. If the response flags the
 * legacy-not-enabled error, a blocking dialog is shown and the user stays here. Otherwise the
 * login screen is started for the new academy and this activity closes. The full list stays in the
 * academies field, while the adapter receives either a view of it or a filtered copy.
 */
package core.schoox.change_academy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uxcam.UXCam;

import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources2.Academy;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class Activity_ChangeAcademy extends SchooxActivity implements AlertDialogFragment.DialogClickListener {

    /**
     * Background request for one academy. The embed=loginErrors query asks for login errors under
     * _embedded, which onSuccess inspects.
     */
    private static class FetchAcademyTask extends ApiService.ApiTask {

        private long academyId;

        public FetchAcademyTask(long academyId, ApiService.ApiTaskListener listener) {
            super(listener);
            this.academyId = academyId;
        }

        @Override
        public String doInBackground(Void... params) {
            final String _URL = AppUtils.baseUrl + "api/v2/academies/" + academyId + "?fields=&embed=loginErrors";
            return ApiService.INSTANCE.doGetRequest(_URL, true);
        }

    }

    private EditText searchInput;
    private RelativeLayout searchContainer;
    private RecyclerView academyList;
    private FrameLayout loadingView;
    /**
     * Full, unfiltered academy list, which is not null after onCreate.
     */
    private List academies;
    private AcademyAdapter adapter;
    /**
     * Kept so the OK button handled in onDialogClick can dismiss the dialog that onSuccess built.
     */
    private AlertDialogFragment errorDialog;

    @Override
    public void onDialogClick(String requestId, boolean ok, Serializable data) {
        // Only the OK answer of the legacy-academy error dialog is handled; other request ids and
        // cancel answers do nothing.
        if ("sigma_error_dialog".equals(requestId)) {
            if (ok) {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityChangeAcademy);

        // Falls back to an empty list so that size and subList below work when no academies are
        // cached.
        this.academies = Application_Schoox.getInstance().getAcademies();
        if (this.academies == null)
            this.academies = new ArrayList();

        setToolbarTitle(AppUtils.localize("Change Academy"));
        setupToolbar();

        loadingView = findViewById(ViewIds.loadingLayout);
        academyList = findViewById(ViewIds.recyclerView);
        searchContainer = findViewById(ViewIds.searchLayout);
        searchInput = findViewById(ViewIds.searchEditText);

        adapter = new AcademyAdapter();
        academyList.setAdapter(adapter);
        academyList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter.setListener(new AcademyAdapter.OnAcademyClickListener() {
            @Override
            public void onAcademyClick(Academy academy) {
                switchAcademy(academy);
            }
        });
        // subList(0, size) hands the adapter a view covering every entry of the full list, backed
        // by that list, rather than the list object itself.
        adapter.setAcademies(academies.subList(0, academies.size()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, DrawableRes.listDivider));
        academyList.addItemDecoration(dividerItemDecoration);

        // The search box appears only for longer lists: 11 academies show it, while 10 or fewer
        // hide it.
        searchContainer.setVisibility(academies.size() > 10 ? View.VISIBLE : View.GONE);
        searchInput.setHint(AppUtils.localize("Search"));
        searchInput.setTypeface(AppUtils.typeface);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text restores the complete list.
                if (TextUtils.isEmpty(s)) {
                    adapter.setAcademies(academies.subList(0, academies.size()));
                } else {
                    List filtered = academies.subList(0, academies.size());
                    List filteredByName = new ArrayList();
                    Iterator iterator = filtered.iterator();

                    while (iterator.hasNext()) {
                        Academy academy = (Academy) iterator.next();
                        // Name matching ignores case; failing that, the text is checked against
                        // the decimal id. Typing 42 keeps an academy named Region 42 as well as
                        // one with id 1423. The else-if adds each academy at most once.
                        if (academy.getName().toLowerCase().contains(String.valueOf(s).toLowerCase())) {
                            filteredByName.add(academy);
                        } else if (Integer.toString(academy.getId()).contains(String.valueOf(s).toLowerCase())) {
                            filteredByName.add(academy);
                        }
                    }

                    adapter.setAcademies(filteredByName);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", null);
    }

    private void switchAcademy(final Academy academy) {
        Application_Schoox app = Application_Schoox.getInstance();
        // While recording, the current session is stopped and uploaded, and two seconds later the
        // user id and new academy id are set. The academy fetch below starts at once, without
        // waiting for that delay.
        if (UXCam.isRecording()) {
            /* Upload the running session, then identify the user for the new academy */
            AppUtils.logDebug("Uxcam is recording, stop session and upload data");
            UXCam.stopSessionAndUploadData();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.logDebug("Uxcam: Setting up user id and academy id");
                    UXCam.setUserIdentity(String.valueOf(app.getUserId()));
                    UXCam.setUserProperty("academy", academy.getId());
                }
            }, 2000);

        } else {
            AppUtils.logDebug("Uxcam not recording");
        }

        new FetchAcademyTask(academy.getId(), new ApiService.ApiTaskListener() {

            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject data) {
                boolean legacyNotEnabled = false;
                try {
                    // A missing _embedded or loginErrors key, or a malformed entry, throws and is
                    // swallowed. That leaves legacyNotEnabled false, so the switch proceeds to
                    // login.
                    JSONArray loginErrors = data.getJSONObject("_embedded").getJSONArray("loginErrors");
                    for (int i = 0; i < loginErrors.length(); i++) {
                        JSONObject loginError = (JSONObject) loginErrors.get(i);
                        // Stops at the first academy_legacy_not_enabled entry; other error codes
                        // do not block the switch.
                        if (loginError.getString("error").equals("academy_legacy_not_enabled")) {
                            legacyNotEnabled = true;
                            break;
                        }
                    }
                } catch (Throwable ignored) {
                }

                if (legacyNotEnabled) {
                    errorDialog = new AlertDialogFragment.Builder()
                            .setRequestId("sigma_error_dialog")
                            .setTitle(AppUtils.localize("Sorry, this academy isn't available"))
                            .setMessage(AppUtils.localize("This academy switched to our new design, which isn't available through a mobile app yet. Try using a web browser for now."))
                            .setOkText(AppUtils.localize(getString(StringIds.dialogOk)))
                            .build();
                    errorDialog.show(getSupportFragmentManager(), "sigma_error_dialog");
                    // The dialog cannot be closed by back or an outside tap, so only its OK
                    // button, handled in onDialogClick, dismisses it.
                    errorDialog.setCancelable(false);

                    // Returning here keeps this screen open so the user can pick another academy.
                    return;
                }

                Intent loggingInIntent = new Intent(getApplicationContext(), Activity_LoggingIn.class);
                Bundle bundle = new Bundle();
                // The login screen receives the target academy id plus the light and
                // skipQuickLogin flags. This activity then finishes, so back does not return to
                // the picker.
                bundle.putBoolean("light", true);
                bundle.putInt("academyId", academy.getId());
                bundle.putBoolean("skipQuickLogin", true);
                loggingInIntent.putExtras(bundle);
                startActivity(loggingInIntent);
                finish();
            }

            @Override
            public void onError(String error) {
                // A failed request only shows the generic error message and leaves the user on
                // this screen.
                AppUtils.showErrorMessage(Activity_ChangeAcademy.this);
            }
        }).execute();
    }

}
