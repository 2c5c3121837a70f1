/*
 * Shows one group of privacy settings as a list, one header row followed by a row per setting, and
 * lets the user pick a new value for a row from an action sheet. The screen's data lives in a
 * serializable PermissionListState that arrives as an intent extra and is saved to and restored
 * from the instance bundle. Picking an option asks PermissionViewModel to save it. Row labels
 * change only when a local "settingUpdated" broadcast arrives; the receiver patches the matching
 * setting in the state and rebuilds every row.
 */
package core.schoox.settings.permission_list;

import app.binding.ListScreenBinding;
import app.resources2.Academy;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.settings.SettingsAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import core.schoox.settings.HeaderSettingItem;
import core.schoox.settings.MapSettingItem;
import core.schoox.settings.SettingItem;
import core.schoox.settings.SettingItem.OnSettingClickListener;
import core.schoox.settings.my_settings.PrivacySettingGroup;
import core.schoox.settings.my_settings.PrivacySettingGroup.PrivacySettingItem;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.OptionItem;
import core.schoox.utils.SchooxActivity;

import viewmodels.PermissionViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_PermissionList extends SchooxActivity implements OnSettingClickListener,
        ActionSheetFragment.ActionCallback {

    private PermissionViewModel viewModel;
    private ListScreenBinding binding;
    private PermissionListState state;
    private SettingsAdapter adapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only fires while this activity
     * exists; it relies on state and adapter already being set.
     */
    private BroadcastReceiver settingUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without "settingId" gives 0, which then matches only a setting whose id
            // is 0.
            long id = intent.getLongExtra("settingId", 0);
            String label = intent.getStringExtra("value");

            // Changes the setting object inside the state itself, so the new label also survives
            // onSaveInstanceState; the loop stops at the first setting with a matching id.
            List<PrivacySettingItem> settings = state.getSettings().getSettings();
            for (int i = 0; i < settings.size(); i++) {
                if (settings.get(i).getId() == id) {
                    settings.get(i).setLabel(label);
                    break;
                }
            }

            // Rebuilds every row even when no id matched.
            adapter.setItems(buildItems(state.getSettings()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first launch reads the state from the intent; a recreation reads the copy saved in
        // onSaveInstanceState, so any label changes from broadcasts are kept.
        state = (PermissionListState) (savedInstanceState == null ?
                getIntent().getSerializableExtra("state") : savedInstanceState.getSerializable("state"));
        viewModel = new ViewModelProvider(this).get(PermissionViewModel.class);
        binding = DataBindingUtil.setContentView(this, LayoutIds2.activity_permission_list);
        binding.setLifecycleOwner(this);
        setActionBarTitle(state.getTitle());

        // Must run before the setItems call below, because it is what creates the adapter.
        setupRecyclerView();
        observeViewModel();
        adapter.setItems(buildItems(state.getSettings()));
        LocalBroadcastManager.getInstance(this).registerReceiver(settingUpdateReceiver,
                new IntentFilter("settingUpdated"));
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

    /**
     * Yields one header row with id "-2" and then one map row per setting, in the group's order.
     * Each setting's label is used as a key into the options map to find the text shown for that
     * row. A label with no matching key, such as "3" when friends are disabled, gives a null
     * display text.
     */
    private List<SettingItem> buildItems(PrivacySettingGroup mainChildGroup) {
        List<SettingItem> items = new ArrayList<>();
        Map<String, String> options = buildPrivacyOptions();
        items.add(new HeaderSettingItem("-2", mainChildGroup.getLabel(),
                state.getHeader(), this));
        for (PrivacySettingItem setting : (List<PrivacySettingItem>) mainChildGroup.getSettings()) {
            items.add(new MapSettingItem(String.valueOf(setting.getId()), setting.getValue(),
                    null, options.get(setting.getLabel()), options, this));
        }
        return items;
    }

    /**
     * Builds a map from option key to translated option text: two entries when friends are
     * disabled and three when they are enabled.
     */
    private Map<String, String> buildPrivacyOptions() {
        Map<String, String> options = new HashMap<>();
        options.put("1", AppUtils.translate("Everyone"));
        if (state.getFriendsEnabled()) {
            options.put("3", AppUtils.translate("Friends"));
        }
        options.put("4", AppUtils.translate("Only me"));
        return options;
    }

    private void setupRecyclerView() {
        adapter = new SettingsAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        decoration.setDrawable(AppUtils.tintDrawable(this, DrawableRes.list_divider,
                Color.parseColor("#cbced0")));
        binding.recyclerView.addItemDecoration(decoration);
        binding.recyclerView.setAdapter(adapter);
    }

    private void observeViewModel() {
        viewModel.getSaveResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The save result needs no handling on this screen
            }
        });
    }

    /**
     * Offers every current option in a new action sheet, tagged with the clicked row's id. The
     * options come out in HashMap iteration order, not the order in which buildPrivacyOptions
     * added them.
     */
    @Override
    public void onSettingClicked(SettingItem settingItem) {
        Map<String, String> options = buildPrivacyOptions();
        ArrayList<OptionItem> optionList = new ArrayList<>();
        for (String key : options.keySet()) {
            OptionItem item = new OptionItem(options.get(key), key);
            optionList.add(item);
        }

        showActionSheet(ActionSheetFragment.newInstance(optionList, settingItem.id));
    }

    @Override
    public void onActionSelected(String value, String id, Serializable object) {
        // Expects id to be the row id handed to the sheet, which for setting rows is a setting id
        // turned into a string, so parseLong turns it back into that id; value is the option key
        // that was picked.
        viewModel.saveSetting(state.academy.getId(), Long.parseLong(id), value);
    }

    /**
     * Serializable, so it can be passed as an intent extra and kept in the saved-instance bundle;
     * its fields must stay serializable for that to keep working.
     */
    public static class PermissionListState implements Serializable {

        private PrivacySettingGroup settings;
        private String header;
        private String academyRef;
        /**
         * The enclosing activity reads this field directly in onActionSelected, and no getter
         * exists for it.
         */
        private Academy academy;
        private boolean friendsEnabled;


        public PrivacySettingGroup getSettings() {
            return settings;
        }

        public String getHeader() {
            return header;
        }

        /**
         * The title is stored in the academyRef field; setTitle writes to the same field.
         */
        public String getTitle() {
            return academyRef;
        }

        public void setAcademy(Academy academy) {
            this.academy = academy;
        }

        public void setFriendsEnabled(boolean friendsEnabled) {
            this.friendsEnabled = friendsEnabled;
        }

        public void setSettings(PrivacySettingGroup settings) {
            this.settings = settings;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public void setTitle(String title) {
            this.academyRef = title;
        }

        public boolean getFriendsEnabled() {
            return friendsEnabled;
        }
    }
}
