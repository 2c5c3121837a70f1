/*
 * Builds the settings list, runs an action for each tapped row according to its string id, and
 * keeps the list current. buildItems assembles the rows from the app variant, the academy help
 * menu, the "auto_logout" preference, biometric support, the offline content size and the pending
 * sync counts. The adapter is refilled with a fresh list from onStart, from a local
 * "refresh_settings" broadcast, from the view model's syncDone signal, from sync manager item
 * changes and after the auto-logout toggle. Permission results return through the two launchers,
 * and dialog confirmations return through onDialogClick. The receiver and the sync listener are
 * registered in onCreate and released in onDestroy.
 */
package core.schoox.settings;

import app.binding.ListScreenBinding;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.data.local.OfflineSyncManager;

import core.schoox.NotificationHelper;
import core.schoox.change_staging.Activity_ChangeStaging;
import core.schoox.login.biometrics.Activity_SetupQuickLogin;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.quick_tour.Activity_QuickTour;
import core.schoox.support.Activity_Help;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.FileUtils;
import core.schoox.utils.OfflineDownloadManager;
import core.schoox.utils.OfflineRequestQueue;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import app.settings.CourseIdDialog;
import app.settings.SettingsAdapter;
import app.settings.SyncViewModel;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnovik.HelpMenu;

public class Activity_NewSettings extends SchooxActivity implements SettingItem.OnSettingClickListener, AlertDialogFragment.DialogClickListener
{
    /**
     * Created in setupRecycler; every refresh path calls setItems on it, so those paths rely on
     * onCreate having run setupRecycler first.
     */
    private SettingsAdapter adapter;
    private SyncViewModel viewModel;
    /**
     * Read from the user's academy settings in onCreate. It stays null when there is no user or
     * there are no settings, and buildItems then leaves out help row "0".
     */
    private HelpMenu supportInfo;
    /** Added to the shared sync manager in onCreate and removed from it in onDestroy. */
    private OfflineSyncManager.ItemCallback itemListener;
    private ListScreenBinding binding;
    /**
     * The launchers are registered as field initializers, which means before onCreate, because the
     * Activity Result API requires registration before the activity is started.
     */
    private ActivityResultLauncher logSessionPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onLogSessionPermission);
    private ActivityResultLauncher downloadsPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onDownloadsPermission);

    /**
     * LocalBroadcastManager delivers on the main looper after posting, so by the time this runs
     * onCreate has finished and the adapter exists.
     */
    private BroadcastReceiver settingsRefreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            adapter.setItems(buildItems());
        }
    };

    /**
     * Every call creates new row objects and re-reads the preferences and counts, which is how
     * each refresh picks up changed state. The string ids are the keys that onSettingClicked
     * switches on. Header rows use the negative ids "-1" and "-2" and carry no listener.
     */
    private List buildItems()
    {
        List items = new java.util.ArrayList<>();
        String versionName = "";
        SharedPreferences prefs = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        try
        {
            // The "" + concatenation turns a null versionName into the text "null". If the package
            // lookup throws, the empty default remains and the header reads "Version: ".
            versionName = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored)
        {
        }
        // Variants 5, 22 and 26 get their own support screen and a rating entry instead of the help menu
        boolean support = AppUtils.getAppVariant(this) == 5 || AppUtils.getAppVariant(this) == 22 || AppUtils.getAppVariant(this) == 26;
        // Variant 6 hides the Terms and Privacy rows but keeps the help-menu row. For example,
        // variant 6 gives the version header, the help row if visible, Third-Party licenses, Quick
        // Tour and Change Server. Variant 5 gives the version header, support row "10", the same
        // three rows and then Rate Us "11".
        boolean helpPathway = AppUtils.getAppVariant(this) == 6;
        items.add(new HeaderSettingItem("-1", java.lang.String.format(AppUtils.translate("Version: %s"), versionName), "", null));
        if (!support)
        {
            if ((supportInfo != null) && supportInfo.isVisible())
                items.add(new ActionSettingItem("0", supportInfo.getButtonText(), null, this));
        }
        else
        {
            items.add(new ActionSettingItem("10", AppUtils.getAppName(this) + " Support", null, this));
        }
        if (!helpPathway && !support)
        {
            items.add(new ActionSettingItem("2", AppUtils.translate("Terms of Use"), null, this));
            items.add(new ActionSettingItem("4", AppUtils.translate("Privacy Policy"), null, this));
        }
        items.add(new ActionSettingItem("3", AppUtils.translate("Third-Party licenses"), null, this));
        items.add(new ActionSettingItem("5", AppUtils.translate("Quick Tour"), null, this));
        items.add(new ActionSettingItem("15", AppUtils.translate("Change Server"), null, this));
        if (support)
            items.add(new ActionSettingItem("11", AppUtils.translate("Rate Us"), null, this));
        items.add(new HeaderSettingItem("-1", AppUtils.translate("Session Settings"), null, null));
        boolean autoLogoutEnabled = prefs.getBoolean("auto_logout", false);
        // The label flips with the stored flag, but both labels map to id "12", which opens the
        // toggle dialog.
        items.add(new ActionSettingItem(
            "12",
            autoLogoutEnabled ? AppUtils.translate("Disable Auto Logout") : AppUtils.translate("Enable Auto Logout"),
            AppUtils.translate("Automatically log out after you leave the app"),
            this
        ));
        // Offered only when auto-logout is off, Quick Login is not already enabled and biometrics
        // are supported. This matches the auto-logout dialog's warning that Quick Login is
        // unavailable while auto-logout is on.
        if (!autoLogoutEnabled && !AppUtils.isQuickLoginEnabled() && AppUtils.isBiometricSupported())
            items.add(new ActionSettingItem("21", AppUtils.translate("Enable Quick Login"), AppUtils.translate("Log in with your fingerprint or Face ID"), this));
        items.add(new HeaderSettingItem("-2", AppUtils.translate("Offline Settings"), null, null));
        items.add(
            new StringSettingItem(
                "8",
                AppUtils.translate("Remove Offline Content"),
                null,
                FileUtils.formatFileSize(
                    OfflineDownloadManager.getOfflineContentSize((Application) getApplicationContext())
                ),
                this
            )
        );

        // A null list counts as 0. The total adds locally queued URLs to the sync manager's
        // pending count as read at this moment; for example, 3 saved URLs and 2 pending items show
        // "5".
        ArrayList<String> urls = OfflineRequestQueue.getSavedUrls();
        int localCount = (urls != null) ? urls.size() : 0;
        int serverCount = OfflineSyncManager.getInstance().getPendingCount();
        int total = localCount + serverCount;

        items.add(new StringSettingItem("9",
            AppUtils.translate("Sync unsubmitted progress"),
            AppUtils.translate("Pending requests"),
            String.valueOf(total), this));
        return items;
    }

    private void setupRecycler()
    {
        adapter = new SettingsAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.recyclerView.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Tints the divider drawable gray before it is attached, so every row separator uses that
        // color.
        dividerItemDecoration.setDrawable(AppUtils.getTintedDrawable(this, DrawableRes.divider, Color.parseColor("#cbced0")));
        binding.recyclerView.addItemDecoration(dividerItemDecoration);
        binding.recyclerView.setAdapter(adapter);
        adapter.setItems(buildItems());
    }

    private void observeViewModel()
    {
        // The Boolean value is not inspected, so any syncDone emission schedules a rebuild 100 ms
        // later.
        viewModel.syncDone.observe(this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean done)
            {
                refreshSettingsDelayed(100);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A provider scoped to this activity returns the same SyncViewModel across configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(SyncViewModel.class);
        binding = DataBindingUtil.setContentView(this, LayoutIds2.activity_new_settings);
        binding.setLifecycleOwner(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(
            settingsRefreshReceiver,
            new IntentFilter("refresh_settings")
        );
        // Both the user and the academy settings are checked for null before the help menu is
        // read.
        if (Application_Schoox.getInstance().getUser() != null && Application_Schoox.getInstance().getUser().getAcademySettings() != null)
            supportInfo = Application_Schoox.getInstance().getUser().getAcademySettings().getHelpMenu();

        // Asks the sync manager to count pending items; buildItems later reads whatever count is
        // present when it runs.
        OfflineSyncManager.getInstance().countPendingItems();

        setScreenTitle(AppUtils.translate("Settings"));
        setupRecycler();
        observeViewModel();
        // The listener is kept in a field so that the identical instance can be passed to
        // removeItemListener in onDestroy; the singleton manager would otherwise keep holding this
        // activity.
        OfflineSyncManager.getInstance()
            .addItemListener(itemListener = new OfflineSyncManager.ItemCallback()
            {
                @Override
                public void onItemChanged(boolean hasItems)
                {
                    refreshSettingsDelayed(100);
                }
            });

    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // Even with a delay of 0 the rebuild is posted, so it runs after onStart returns. Each
        // return to the screen therefore shows fresh sizes and counts.
        refreshSettingsDelayed(0);
    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsRefreshReceiver);
        OfflineSyncManager.getInstance().removeItemListener(itemListener);
        super.onDestroy();
    }

    @Override
    public void onSettingClicked(SettingItem item)
    {
        final SharedPreferences prefs = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        // Ids with no matching case fall through and do nothing.
        switch (item.id)
        {
            case "0":
                AppUtils.trackEvent(Application_Schoox.getInstance(), "app", "ticket send", "");
                // The first match among five branches decides where the help row goes: a specific
                // academy id with variant 0, then partner type 2 with variant 0, then variant 6,
                // then variant 1, and finally the in-app help screen.
                if (Application_Schoox.getInstance().getUser().getAcademyId() == 570859353
                    && AppUtils.getAppVariant(Application_Schoox.getInstance()) == 0)
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(
                            "https://helpdesk.client-one.example/hc/en-us/requests/new?ticket_form_id=360000232572"));
                    startActivity(browserIntent);
                }
                else if (AppUtils.getPartnerType(Application_Schoox.getInstance()) == 2
                    && AppUtils.getAppVariant(Application_Schoox.getInstance()) == 0)
                {
                    Bundle parameters = new Bundle();
                    parameters.putBoolean("wall", true);
                    parameters.putString("nolecture", AppUtils.translate("Help and Support"));
                    parameters.putString("url",
                        "https://help.client-two.example/hc/en-us/categories/360000485591-Contact-Us");
                    parameters.putBoolean("noAuth", true);
                    Intent wallWS = new Intent(this, WebsiteViewLollipop.class);
                    wallWS.putExtras(parameters);
                    startActivity(wallWS);
                }
                else if (AppUtils.getAppVariant(Application_Schoox.getInstance()) == 6)
                {
                    Intent wallWS = new Intent(this, Activity_HelpPathway.class);
                    startActivity(wallWS);
                }
                else if
                (AppUtils.getAppVariant(Application_Schoox.getInstance()) == 1)
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.client-three.example/"));
                    startActivity(browserIntent);

                }
                else
                {
                    Intent wallWS = new Intent(this, Activity_Help.class);
                    Bundle parameters = new Bundle();
                    parameters.putString("origin", "Mobile");
                    wallWS.putExtras(parameters);
                    startActivity(wallWS);
                }
                break;
            case "2":
                Intent browserIntent;
                if (AppUtils.getAppVariant(Application_Schoox.getInstance()) == 5)
                {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.partner.example/terms.php"));
                }
                else
                {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.lms.example/terms.php"));
                }
                startActivity(browserIntent);
                break;
            case "3":
                Intent wallWS = new Intent(this, Activity_Terms.class);
                Bundle parameters = new Bundle();
                parameters.putString("type", "open");
                wallWS.putExtras(parameters);
                startActivity(wallWS);
                break;
            case "4":
                if (AppUtils.getAppVariant(Application_Schoox.getInstance()) == 5)
                {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.partner.example/privacy.php"));

                }
                else
                {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.lms.example/privacy.php"));
                }
                startActivity(browserIntent);
                break;
            case "5":
                SharedPreferences.Editor prefUserEntry = AppUtils.getUserPreferences(Application_Schoox.getInstance()).edit();
                // Clearing "HasSeenTour" resets the stored tour flag. Variant 0 then opens the
                // tour screen and variant 1 launches through NotificationHelper; other variants
                // only clear the flag.
                prefUserEntry.remove("HasSeenTour");
                prefUserEntry.apply();
                if (AppUtils.getAppVariant(Application_Schoox.getInstance()) == 0)
                {
                    Intent introA = new Intent(this, Activity_QuickTour.class);
                    Bundle b = new Bundle();
                    b.putBoolean("fromLogin", false);
                    introA.putExtras(b);
                    startActivity(introA);
                }
                else if (AppUtils.getAppVariant(Application_Schoox.getInstance()) == 1)
                {
                    Bundle b = new Bundle();
                    b.putBoolean("fromLogin", false);
                    NotificationHelper.launchWithExtras(this, b);
                }
                break;
            case "7":
                startActivity(new Intent(this, Activity_ChangeLanguage.class));
                break;
            case "8":
                getBaseContext();
                // The request id "OFFLINE_DIALOG_TAG" is also the fragment tag, and the
                // confirmation comes back through onDialogClick, which matches on this same
                // string.
                new AlertDialogFragment.Builder().
                    setRequestId("OFFLINE_DIALOG_TAG").
                    setMessage(AppUtils.translate("This will delete offline files of you and previously logged in team members. Continue?")).
                    setOkText(AppUtils.translate("OK")).
                    setCancelText(AppUtils.translate("Cancel")).
                    build().
                    show(getSupportFragmentManager(), "OFFLINE_DIALOG_TAG");
                break;
            case "9":
                OfflineSyncManager.getInstance()
                    .syncWithPrompt(true);
                break;

            case "10":
                startActivity(new Intent(this,
                    Activity_UltiSupport.class));
                break;
            case "11":
                // The market URI is tried first. If no app handles it, ActivityNotFoundException
                // leads to the web store address. The flags open the store in its own task or
                // document and keep it out of history.
                Uri uri = Uri.parse("market://details?id=" + Application_Schoox.getInstance().getPackageName());
                Intent intentA = new Intent(Intent.ACTION_VIEW, uri);
                intentA.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try
                {
                    startActivity(intentA);
                }
                catch (ActivityNotFoundException e)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + Application_Schoox.getInstance().getPackageName())));
                }

                break;

            case "12":
                // The flag is read at click time, so the dialog wording and the value written on
                // OK both follow the current state. setCancelable(false) stops Back or an outside
                // tap from closing the dialog, so the user must pick OK or Cancel.
                boolean autoEnabled = prefs.getBoolean("auto_logout", false);

                new AlertDialog.Builder(this)
                    .setMessage(
                         autoEnabled
                                ? AppUtils.translate("You will stay connected after each session. Someone who has access to this device can use your account. This mode is enabled, possibly due to your work policy. Continue disabling?")
                                : AppUtils.translate("By turning this on, you’ll be logged out 5 minutes after you leave the app. Quick Login won’t be available")
                    )
                    .setPositiveButton(AppUtils.translate("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Writes the inverse of the value captured at click time (true becomes
                            // false) and applies the session settings. The refresh then flips the
                            // row label and shows or hides the Quick Login row.
                            prefs.edit().putBoolean("auto_logout", !autoEnabled).apply();
                            AppUtils.applySessionSettings();

                            refreshSettingsDelayed(0);
                        }
                    })
                    .setNegativeButton(AppUtils.translate("Cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();

                break;
            case "15":
                startActivity(new Intent(this, Activity_ChangeStaging.class));
                break;
            case "16":
                // When requestPermission returns true the action runs at once. Otherwise the
                // action waits for the launcher callback, which repeats the action only if the
                // permission is granted.
                if (PermissionHelper.requestPermission(this, logSessionPermissionLauncher, 1))
                {
                    startLogSession();
                }
                break;

            case "17":
                if (PermissionHelper.requestPermission(this, downloadsPermissionLauncher, 1))
                {
                    openDownloads();
                }
                break;
            case "18":
                AppUtils.triggerDebugAction();
                break;
            case "19":
                DialogFragment f = CourseIdDialog.newInstance();
                f.setCancelable(true);
                f.show(getSupportFragmentManager(), "course");
                break;
            case "20":
                Bundle bundle = new Bundle();

                bundle.putBoolean("wall", true);
                bundle.putString("nolecture", AppUtils.translate("Test"));
                // Builds the test page address from AppUtils.baseUrl and opens it in the in-app
                // web view.
                bundle.putString("url", AppUtils.baseUrl+"/mobile/test.php");
                Intent intent = new Intent(this, WebsiteViewLollipop.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case "21":
                Intent quickLogin = new Intent(this, Activity_SetupQuickLogin.class);
                Bundle bundle1 = new Bundle();
                // Starts the Quick Login setup screen with an empty extras bundle.
                quickLogin.putExtras(bundle1);
                startActivity(quickLogin);
                break;


        }
    }

    private void onLogSessionPermission(Boolean granted)
    {
        // On denial only a toast is shown and nothing is retried; the user has to tap the row
        // again.
        if (!granted)
        {
            AppUtils.showToast(this, "Please press again after you granted the permission");
            return;
        }
        startLogSession();
    }

    private void startLogSession()
    {
        // The toast depends only on the boolean that beginLogCapture returns.
        if (AppUtils.beginLogCapture())
        {
            AppUtils.showToast(this, "Log session started");
        }
        else
        {
            AppUtils.showToast(this, "Log session failed");
        }
    }

    private void onDownloadsPermission(Boolean granted)
    {
        if (!granted)
        {
            AppUtils.showToast(this, "Please press again after you granted the permission");
            return;
        }
        openDownloads();
    }

    private void refreshSettingsDelayed(int delayMs)
    {
        // new Handler() binds to the calling thread's looper. runOnUiThread then makes sure that
        // buildItems and setItems run on the main thread, which adapter updates require.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(buildItems());
                    }
                });
            }
        }, delayMs);
    }

    private void openDownloads()
    {
        startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
    }

    @Override
    public void onDialogClick(String requestId, boolean confirmed, Serializable listener)
    {
        // Cancelled dialogs are ignored. Confirming the offline dialog calls viewModel.sync(),
        // whose syncDone emission then refreshes the list through observeViewModel.
        if (!confirmed) return;

        if ("OFFLINE_DIALOG_TAG".equals(requestId)) {
            viewModel.sync();
        }
    }

}
