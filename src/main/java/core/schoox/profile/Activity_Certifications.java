/*
 * Shows one category of a user's certifications, chosen by an integer type from 0 to 4, and pages
 * more in from the profile API as the list scrolls. type selects the title, the API action and the
 * parser key, so those three switches must stay in step. CertificationsLoadTask fetches pages in
 * the background and appends them to the shared certifications list. Once the server reports no
 * more pages, pendingRefresh turns later load-more calls into no-ops. Tapping a certificate
 * downloads its file after the permission check, and a download-complete receiver offers to open
 * it.
 */
package core.schoox.profile;

import app.profile.CertificationList;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import core.schoox.credits.add.Activity_AddExternalCreditsCertificates;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseRecyclerAdapter;
import core.schoox.utils.HttpClient;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Certifications extends SchooxActivity implements LoadMoreListView.OnLoadMoreListener, CertificateListAdapter.CertificateActionListener {

    /**
     * 0 course, 1 learning path, 2 event, 3 external, 4 external course; any other value leaves
     * the title and API action empty.
     */
    private int type;
    private long userId;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;
    private int academyId;
    private List certifications;
    private CertificateListAdapter certificationsAdapter;
    /**
     * Held between a certificate tap and the permission result, and read again by the
     * download-complete receiver to open the file.
     */
    private String downloadFileName, downloadUrl, downloadType;
    /**
     * Registered when the field is initialised, as the Activity Result API needs registration
     * before the activity starts; the answer goes to onPermissionGranted.
     */
    private ActivityResultLauncher permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), this::onPermissionGranted);
    /**
     * Set once the last page has arrived; after that onLoadMore stops issuing requests.
     */
    private boolean pendingRefresh = false;
    private List types;
    /**
     * Only matters for type 4, where it decides whether the add button is shown.
     */
    private boolean canAddCertificates;

    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            finish();
        }
    };


    /**
     * Marks the list as complete and tells the adapter to stop offering load-more.
     */
    private void requestRefresh() {
        pendingRefresh = true;
        ((BaseRecyclerAdapter) certificationsRecycler.getAdapter()).disableLoadMore();
    }

    private void setTitleForType() {
        String title = "";
        switch (type) {
            case 0:
                title = AppUtils.localize("Course Certifications");
                break;
            case 1:
                title = AppUtils.localize("Learning paths Certifications");
                break;
            case 2:
                title = AppUtils.localize("Event Certifications");
                break;
            case 3:
                title = AppUtils.localize("External Certifications");
                break;
            case 4:
                title = AppUtils.localize("External Course Certifications");
                break;
        }
        setActionBarTitle(title);
    }

    /**
     * On a grant it downloads the file stored by onCertificateClick; on a denial nothing happens.
     */
    private void onPermissionGranted(Boolean permitted) {
        if (permitted) {
            showDownloadStarted();
            AppUtils.downloadFile(this, downloadFileName, downloadUrl, downloadType, true);
        }
    }

    /**
     * Opens the external credit form prefilled with the academy id as request id, today's date and
     * the providers from the "types" extra.
     */
    private void onAddCertificateClicked(View view) {
        Intent intent = new Intent(this, Activity_AddExternalCreditsCertificates.class);
        Activity_AddExternalCreditsCertificates.CreditFormState state = new Activity_AddExternalCreditsCertificates.CreditFormState();
        state.setRequestId(academyId);
        state.setIssueDate(AppUtils.getCurrentDate());
        state.setProviders(types);

        intent.putExtra("state", state);
        startActivity(intent);
    }

    /**
     * The offset is the number of items already held, so with 20 loaded the next request asks for
     * offset=20&limit=20.
     */
    private void loadCertifications() {
        String action = "";
        switch (type) {
            case 0:
                action = "get_course_certifications";
                break;
            case 1:
                action = "get_curriculum_certifications";
                break;
            case 2:
                action = "get_event_certifications";
                break;
            case 3:
                action = "get_external_certifications";
                break;
            case 4:
                action = "get_external_course_certifications";
                break;
        }
        CertificationsLoadTask loadTask = new CertificationsLoadTask();
        loadTask.execute(AppUtils.baseUrl + "mobile/profile.php?offset=" + certifications.size() + "&limit=20&acadId=" + academyId + "&action=" + action + "&userId=" + userId);
    }

    @Override
    public void onCertificateClick(String fileName, String url, String type) {
        // Certificates without a file name are ignored. If requestPermission returns true the
        // download starts at once; otherwise the launcher's answer decides through
        // onPermissionGranted.
        if (fileName != null && !fileName.isEmpty()) {
            downloadFileName = fileName;
            downloadUrl = url;
            downloadType = type;

            if (PermissionHelper.requestPermission(this, permissionLauncher, 1)) {
                showDownloadStarted();
                AppUtils.downloadFile(this, fileName, url, type, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_certifications);

        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        if (savedInstanceState == null) {
            // Without a userId extra, the id stored under "userid" in preferences is parsed as a
            // long, with "0" when that is missing too.
            userId = getIntent().getLongExtra("userId", Long.parseLong(AppUtils.getPreferences(this).getString("userid", "0")));
            type = getIntent().getIntExtra("type", -1);
            // certifications must be non-null, since pages are appended to it and its size is the
            // paging offset.
            certifications = (ArrayList) getIntent().getSerializableExtra("certifications");
            types = (ArrayList) getIntent().getSerializableExtra("types");
            canAddCertificates = getIntent().getBooleanExtra("canAddCertificates", false);
        } else {
            userId = savedInstanceState.getLong("userId", Long.parseLong(AppUtils.getPreferences(this).getString("userid", "0")));
            type = savedInstanceState.getInt("type");
            certifications = (ArrayList) savedInstanceState.getSerializable("certifications");
            types = (ArrayList) savedInstanceState.getSerializable("types");
            canAddCertificates = savedInstanceState.getBoolean("canAddCertificates", false);
        }

        // The academy comes from the session, not from the intent or saved state.
        academyId = ((Application_Schoox) getApplication()).getSession().getAcademyId();

        setTitleForType();

        coordinatorLayout = findViewById(ViewIds.coordinator_layout);

        certificationsRecycler = findViewById(ViewIds.certifications_list);
        certificationsRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        certificationsRecycler.setLayoutManager(layoutManager);
        // Only an empty list triggers a first fetch; a list passed in or restored is shown as it
        // is, and later pages come through onLoadMore.
        if (certifications.isEmpty()) {
            loadCertifications();
        }
        certificationsAdapter = new CertificateListAdapter(certificationsRecycler, certifications, this, this, type, this);
        certificationsRecycler.setAdapter(certificationsAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, DrawableRes.list_divider));
        certificationsRecycler.addItemDecoration(itemDecoration);

        FloatingActionButton addCertificateButton = findViewById(ViewIds.add_certificate_button);
        // The add button appears for external certifications, or for external course
        // certifications when adding is allowed.
        addCertificateButton.setVisibility(type == 3 || (type == 4 && canAddCertificates) ? View.VISIBLE : View.GONE);
        addCertificateButton.setOnClickListener(this::onAddCertificateClicked);

        // Exported, because the download manager sends its completion broadcast from another app;
        // paired with unregisterReceiver in onDestroy.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
    }

    /**
     * Reacts to every download-complete broadcast without checking which download finished; VIEW
     * opens the URL and type last stored by onCertificateClick. Duration 0 is
     * Snackbar.LENGTH_LONG.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            snackbar = Snackbar.make(coordinatorLayout, AppUtils.localize("Download finished"), 0).setAction("VIEW", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openFile(Activity_Certifications.this, downloadUrl, downloadType);
                }
            });
            snackbar.show();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("userId", userId);
        savedInstanceState.putInt("type", type);
        savedInstanceState.putSerializable("certifications", (Serializable) certifications);
        savedInstanceState.putSerializable("types", (Serializable) types);
        savedInstanceState.putBoolean("canAddCertificates", canAddCertificates);
    }

    @Override
    public void onLoadMore() {
        if (pendingRefresh == false) {
            loadCertifications();
        } else if (pendingRefresh == true) {
            ((BaseRecyclerAdapter) certificationsRecycler.getAdapter()).setLoaded();
        }
    }

    public void showDownloadStarted() {
        snackbar = Snackbar.make(coordinatorLayout, AppUtils.localize("Download started…"), 0);
        snackbar.show();
    }

    /**
     * Assigned in onCreate and read by requestRefresh and onLoadMore through the adapter it holds.
     */
    RecyclerView certificationsRecycler;


    /**
     * Fetches one page off the main thread and returns null when the response is missing or can't
     * be parsed.
     */
    private class CertificationsLoadTask extends AsyncTask<String, String, CertificationList> {

        @Override
        protected CertificationList doInBackground(String... params) {
            String result = HttpClient.INSTANCE.doGetRequest(params[0], true);
            AppUtils.checkResponse(result);
            CertificationList certificationList = null;
            try {

                // This local shadows the outer type field and maps it to the key the parser
                // expects.
                String type = "";
                switch (Activity_Certifications.this.type) {
                    case 0:
                        type = "course";
                        break;
                    case 1:
                        type = "curriculum";
                        break;
                    case 2:
                        type = "event";
                        break;
                    case 3:
                        type = "external";
                        break;
                    case 4:
                        type = "externalCourse";
                        break;
                }

                if (result != null) {
                    certificationList = ApiJsonParser.parseCertifications(new JSONObject(result), type);
                    return certificationList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(CertificationList certificationList) {
            // A null result shows a generic error and leaves the list untouched. Otherwise the
            // items are appended before setLoaded, and on the last page load-more is switched off
            // through requestRefresh instead of calling notifyDataSetChanged.
            if (certificationList == null) {
                AppUtils.showErrorMessage(Activity_Certifications.this);
            } else {
                certifications.addAll(certificationList.getItems());
                certificationsAdapter.setLoaded();
                if (!certificationList.hasMore())
                    requestRefresh();
                else
                    certificationsAdapter.notifyDataSetChanged();
            }
        }
    }

}
