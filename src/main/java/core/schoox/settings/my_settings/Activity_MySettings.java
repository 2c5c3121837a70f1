/*
 * Shows one academy's privacy settings as a list of setting rows and routes taps on them. The
 * academy and the loaded settings live in a serializable MySettingsState. It comes from the
 * launching intent, or from the saved instance state when the screen is recreated. A
 * PrivacySettingsViewModel loads the settings. Each delivery, name-hidden update or settingUpdated
 * broadcast changes that state and then rebuilds the whole row list after a short delay. Taps open
 * the landing page chooser, the password recovery questions, a delete-account confirmation, or a
 * permission list for one setting group; a confirmed deletion clears the session and finishes the
 * screen.
 */
package core.schoox.settings.my_settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.ListScreenBinding;
import app.settings.SettingsAdapter;

import core.schoox.NotificationHelper;
import core.schoox.settings.ActionSettingItem;
import core.schoox.settings.Activity_LandingPage;
import core.schoox.settings.HeaderSettingItem;
import core.schoox.settings.SettingItem;
import core.schoox.settings.SwitchSettingItem;
import core.schoox.settings.my_settings.password_recovery_questions.Activity_PasswordRecoveryQuestions;
import core.schoox.settings.permission_list.Activity_PermissionList;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Analytics;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dashboard.SettingsBlock;
import dashboard.DashboardSettings;
import privacy.PrivacySettingsViewModel;

import app.resources2.Academy;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Activity_MySettings extends SchooxActivity implements SettingItem.OnSettingClickListener, AlertDialogFragment.DialogClickListener {
    /**
     * Holds the academy and current settings; every list rebuild reads from it, and
     * onSaveInstanceState stores it.
     */
    private MySettingsState state;
    private ListScreenBinding binding;
    private SettingsAdapter settingsAdapter;
    /**
     * Found by id in setupRecyclerView and toggled only by the delete-account flow; loading
     * progress uses binding.progressBar instead.
     */
    private ProgressBar progressBar;

    /**
     * Returns the block holding a group whose id, written as text, equals settingId, or null. The
     * block's label supplies the permission list's title.
     */
    private SettingsBlock findBlockBySettingId(String settingId) {
        for (SettingsBlock block : (List<SettingsBlock>) state.getPrivacySettings().getBlocks()) {
            for (PrivacySettingGroup subBlock : (List<PrivacySettingGroup>) block.getSubBlocks()) {
                if(String.valueOf(subBlock.getId()).equals(settingId)){
                    return block;
                }
            }
        }
        return null;
    }

    /**
     * Walks every item of every group in every block and returns the first with this id, or null
     * when none matches.
     */
    private PrivacySettingGroup.PrivacySettingItem findSettingItemById(long id) {
        for (SettingsBlock block : (List<SettingsBlock>) state.getPrivacySettings().getBlocks()) {
            for (PrivacySettingGroup subBlock : (List<PrivacySettingGroup>) block.getSubBlocks()) {
                for (PrivacySettingGroup.PrivacySettingItem item : (List<PrivacySettingGroup.PrivacySettingItem>) subBlock.getSettings()) {
                    if (item.getId() == id) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same walk as findBlockBySettingId, but returns the matching group itself.
     */
    private PrivacySettingGroup findSettingById(String settingId) {
        for (SettingsBlock block : (List<SettingsBlock>) state.getPrivacySettings().getBlocks()) {
            for (PrivacySettingGroup subBlock : (List<PrivacySettingGroup>) block.getSubBlocks()) {
                if(String.valueOf(subBlock.getId()).equals(settingId)){
                    return subBlock;
                }
            }
        }
        return null;
    }

    /**
     * Rows come in a set order. The landing page section appears only when the user has more than
     * one academy. Then each block gets a header followed by one action row per group. The
     * dashboard visibility switch comes last, only when that flag is set.
     */
    private List buildSettingItems(DashboardSettings settings) {
        List items = new ArrayList();
        if (Application_Schoox.getInstance().getAcademies().size() > 1) {
            // The "-2" headers have a null listener, so notifyClicked on them does nothing.
            items.add(new HeaderSettingItem("-2", AppUtils.translate("Change Landing Page"), null, null));
            items.add(new ActionSettingItem("6", AppUtils.translate("Choose your default academy"), null, this));
        }
        for (SettingsBlock block : (List<SettingsBlock>) settings.getBlocks()) {
            // A label such as "Profile : Who can see this" gives the title "Profile" and the
            // subtitle "Who can see this". Without a colon the subtitle is null, and text after a
            // second colon is dropped.
            String[] blockDetails = block.getLabel().split(":");
            for (int i = 0; i < blockDetails.length; i++) {
                blockDetails[i] = blockDetails[i].trim();
            }
            // Header ids start with "block:", which the default branch of onSettingClicked never
            // matches; e.g. "block:5" stays "block:5", no group id equals it, and the tap does
            // nothing.
            items.add(new HeaderSettingItem("block:" + block.getId(), blockDetails[0], blockDetails.length > 1 ? blockDetails[1] : null, this));
            for (PrivacySettingGroup settingGroup : (List<PrivacySettingGroup>) block.getSubBlocks()) {
                items.add(new ActionSettingItem("sub_block:"+settingGroup.getId(), settingGroup.getLabel(), null, this));
            }
        }
        if (settings.isDashboardVisibility()) {
            items.add(new HeaderSettingItem("-2", AppUtils.translate("Dashboard visibility"), null, null));
            // The switch shows the current anonymous flag; onSettingClicked sends its opposite.
            items.add(new SwitchSettingItem("13", AppUtils.translate("Hide team member's name in dashboard rankings"), null, settings.isAnonymous(), this));
        }
        return items;
    }

    private void setupRecyclerView() {
        settingsAdapter = new SettingsAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.recyclerView.setLayoutManager(layoutManager);
        progressBar = findViewById(ViewIds.progressBar);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(AppUtils.getTintedDrawable(this, DrawableRes.listDivider, Color.parseColor("#cbced0")));
        binding.recyclerView.addItemDecoration(itemDecoration);
        binding.recyclerView.setAdapter(settingsAdapter);
    }

    /**
     * Wires three LiveData streams to this activity's lifecycle, then starts the load for the
     * state's academy.
     */
    private void observeViewModel() {
        PrivacySettingsViewModel viewModel = new ViewModelProvider(this).get(PrivacySettingsViewModel.class);
        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == null) {
                    return;
                }
                // Animates the progress bar showing or hiding within the list layout.
                TransitionManager.beginDelayedTransition(binding.listLayout);
                binding.progressBar.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
            }
        });
        viewModel.getPrivacySettings().observe(this, new Observer<DashboardSettings>() {
            @Override
            public void onChanged(DashboardSettings answer) {
                if (answer == null) {
                    return;
                }
                // The loaded settings replace those in state, so onSaveInstanceState keeps them
                // across recreation.
                state.setPrivacySettings(answer);
                refreshSettingsDelayed(100);
            }
        });

        viewModel.getNameHiddenUpdate().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean answer) {
                // Changes the anonymous flag in place; the rebuilt switch row then shows it.
                state.getPrivacySettings().setAnonymous(answer);
                refreshSettingsDelayed(100);
            }
        });

        viewModel.loadPrivacySettings(state.getAcademy().getId());
    }

    /**
     * Waits delay milliseconds, then swaps in a freshly built list on the main thread. Each change
     * on this screen rebuilds all rows this way rather than updating one.
     */
    private void refreshSettingsDelayed(int delay) {
        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                settingsAdapter.setItems(buildSettingItems(state.getPrivacySettings()));
                            }
                        });
                    }
                }, delay);
    }

    private BroadcastReceiver settingUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Carries the setting item's id and its new label; the id reads 0 when the extra is
            // absent.
            long settingId = intent.getLongExtra("settingId", 0L);
            String answer = intent.getStringExtra("value");
            PrivacySettingGroup.PrivacySettingItem settingItem = findSettingItemById(settingId);
            // The item is changed inside state, so the next permission list opened for its group
            // carries the new label.
            settingItem.setLabel(answer);
            refreshSettingsDelayed(100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putString("selected_screen", "my_settings");
        Analytics.logEvent("pathway_screen", bundle);
        // A fresh launch reads the "state" intent extra; a recreated activity reads the copy saved
        // in onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            state = (MySettingsState) intent.getSerializableExtra("state");
        } else {
            state = (MySettingsState) savedInstanceState.getSerializable("state");
        }
        binding = DataBindingUtil.setContentView(this, LayoutIds2.mySettingsScreen);
        binding.setLifecycleOwner(this);
        setScreenTitle(AppUtils.translate("My Privacy Settings"));
        // settingsAdapter is created here and used by every refresh the observers start.
        setupRecyclerView();
        observeViewModel();
        // Registered for the activity's whole life and removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(settingUpdateReceiver, new IntentFilter("settingUpdated"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingUpdateReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    @Override
    public void onSettingClicked(SettingItem item) {
        Intent nextScreenIntent;
        // Fixed ids select the special rows; group ids 100 and 98 are matched before the general
        // group lookup in default.
        switch (item.id) {
            case "13":
                (new ViewModelProvider(this).get(PrivacySettingsViewModel.class))
                        .saveNameHidden(state.getAcademy().getId(), ((SwitchSettingItem) item).enabled ? "false" : "true");
                break;
            case "6":
                nextScreenIntent = new Intent(this, Activity_LandingPage.class);
                startActivity(nextScreenIntent);
                break;
            case "sub_block:100":
                showDeleteAccountDialog();
                break;
            case "sub_block:98":
                nextScreenIntent = new Intent(this, Activity_PasswordRecoveryQuestions.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("open_from_login", false);
                nextScreenIntent.putExtras(bundle);
                startActivity(nextScreenIntent);
                break;
            default:
                // Example: "sub_block:42" becomes "42", which finds the block and group with id
                // 42.
                String settingId = item.id.replace("sub_block:", "");
                SettingsBlock block = findBlockBySettingId(settingId);
                if (block == null) {
                    break;
                }
                String[] blockDetails = block.getLabel().split(":");
                for (int i = 0; i < blockDetails.length; i++) {
                    blockDetails[i] = blockDetails[i].trim();
                }
                Activity_PermissionList.PermissionListState permissionListState = new Activity_PermissionList.PermissionListState();
                // The permission list receives the academy, the tapped group, the block's title
                // and subtitle split the same way as in buildSettingItems, and whether to show the
                // friends column.
                permissionListState.setAcademy(state.academy);
                permissionListState.setSettings(findSettingById(settingId));
                permissionListState.setTitle(blockDetails[0]);
                permissionListState.setHeader(blockDetails.length > 1 ? blockDetails[1] : null);
                permissionListState.setFriendsEnabled(state.privacySettings.isShowFriendColumn());
                Intent intent = new Intent(this, Activity_PermissionList.class);
                intent.putExtra("state", permissionListState);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDialogClick(String requestId, boolean success, Serializable data) {
        // Cancels return early; only a confirmed "deleteAccount" request starts the deletion.
        if (!success) {
            return;
        }
        switch (requestId) {
            case "deleteAccount":
                deleteAccount();
                break;

        }
    }

    /**
     * The request id set here is the one onDialogClick matches to run deleteAccount.
     */
    public void showDeleteAccountDialog() {
        String message = AppUtils.translate("Delete your account? You'll permanently lose access to your account and all of its content. This can't be undone");
        new AlertDialogFragment.Builder()
                .setRequestId("deleteAccount")
                .setMessage(message)
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel"))
                .build()

                .show(getSupportFragmentManager(), "deleteAccount");
    }

    /**
     * Posts the delete request, with the progress bar shown from onStart until success, error or
     * finish.
     */
    public void deleteAccount() {
        new PrivacySettingsRepository.DeleteAccountTask(new ApiService.ApiTaskListener() {
            @Override
            public void onSuccess(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                if (response == null) {
                    return;
                }
                // Only a reply with a "success" key clears the session and leaves the screen; any
                // other reply shows an error and keeps the user here.
                if (response.has("success")) {
                    AppUtils.clearSession(Activity_MySettings.this);
                    Intent intent = NotificationHelper.IntentFactory.createIntent(Activity_MySettings.this);
                    startActivity(intent);
                    Activity_MySettings.this.finish();
                } else {
                    AppUtils.showErrorMessage(Activity_MySettings.this);
                }
            }


            @Override
            public void onError(String error) {
                AppUtils.showErrorMessage(Activity_MySettings.this);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        })
                .execute();
    }

    /**
     * Serializable so it can travel as the "state" intent extra and be stored in the saved
     * instance state bundle.
     */
    public static class MySettingsState implements Serializable {
        private Academy academy;
        private DashboardSettings privacySettings;

        public Academy getAcademy() {
            return academy;
        }

        public DashboardSettings getPrivacySettings() {
            return privacySettings;
        }

        public void setAcademy(Academy academy) {
            this.academy = academy;
        }

        public void setPrivacySettings(DashboardSettings privacySettings) {
            this.privacySettings = privacySettings;
        }


    }

}
