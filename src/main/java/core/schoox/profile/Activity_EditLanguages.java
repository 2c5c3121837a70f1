/*
 * An Android screen for editing a list of languages, marking one as primary and saving the list.
 * onCreate restores the language and level lists from saved state or the launching intent, records
 * the primary's name as preferredLanguage, and binds a RecyclerView adapter to the same list.
 * Results from the add-language activity are merged into that shared list. The save button sends
 * the list as JSON through the view model, and the listResult observer returns it to the caller.
 * When the language setting is above zero and the primary has changed, a dialog first decides the
 * changeTpLang flag.
 */
package core.schoox.profile;

import app.profile.ProfileViewModel;
import resources.LayoutIds;
import app.resources2.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EditLanguages extends SchooxActivity implements AlertDialogFragment.DialogClickListener {

    /**
     * Shared, mutable list: the result callback and onDialogClick change it in place,
     * saveLanguages serializes it, and it is handed back on success.
     */
    private ArrayList<Country> languages;
    /**
     * Only passed on to the adapter and the add-language screen; nothing here changes it.
     */
    private ArrayList levels;
    private LanguageAdapter adapter;
    private RecyclerView recyclerView;
    private Button addButton;
    private TextView headerText;
    private Button saveButton;
    /**
     * Name of the active language when the screen first opened, or "" if none was active; compared
     * ignoring case.
     */
    private String preferredLanguage;
    private ProfileViewModel viewModel;

    /**
     * Back closes the screen without setting a result, so unsaved edits are dropped.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Activity_EditLanguages.this.finish();
        }
    };

    /**
     * Registered in a field initializer because AndroidX requires registration before the activity
     * is started.
     */
    ActivityResultLauncher<Intent> addLanguageLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            int resultCode = result.getResultCode();
                            Intent data = result.getData();
                            // A result with no data is ignored entirely. A result code other than
                            // 1 or 2 skips the merge but still applies the single-primary rule and
                            // refreshes the list.
                            if (data != null) {
                                Country newLanguage = (Country) data.getSerializableExtra("selected_language");
                                // Result code 1 adds the language, 2 replaces the one with the same id
                                if (resultCode == 1) {
                                    languages.add(newLanguage);
                                } else if (resultCode == 2) {
                                    // The replacement is appended after the old entry is removed,
                                    // so an edited language moves to the end of the list. If no id
                                    // matches, nothing is added.
                                    for (int i = 0; i < languages.size(); ++i) {
                                        if (languages.get(i).getId() == newLanguage.getId()) {
                                            languages.remove(i);
                                            languages.add(newLanguage);
                                            break;
                                        }
                                    }
                                }

                                // Keeps at most one primary. Example: A is active and C comes back
                                // active, so A is cleared and C stays the only active entry.
                                if (newLanguage.isActive()) {
                                    for (int i = 0; i < languages.size(); ++i) {
                                        if (languages.get(i).getId() != newLanguage.getId() && languages.get(i).isActive()) {
                                            languages.get(i).setActive(false);
                                        }
                                    }
                                }

                                adapter.setData(languages, levels);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
            );

    /**
     * Takes the first active entry, so a list with no active entry yields "".
     */
    private String getPrimaryLanguage() {
        String primaryLanguage = "";
        if (languages != null && !languages.isEmpty()) {
            for (Country item : languages) {
                if (item.isActive()) {
                    primaryLanguage = item.getName();
                    break;
                }
            }
        }
        return primaryLanguage;
    }

    private void bindListeners() {
        addButton.setOnClickListener(v -> openAddLanguage(v));
        saveButton.setOnClickListener(v -> onSaveClicked(v));
    }

    private void bindViews() {
        recyclerView = findViewById(ViewIds.university_languages_list_rv);
        addButton = findViewById(ViewIds.add_language_button);
        headerText = findViewById(ViewIds.dot_or_active_header_tv);
        saveButton = findViewById(ViewIds.save_languages);

        addButton.setText(AppUtils.localize("Add"));
        headerText.setText(AppUtils.localize("Add a new language"));
        saveButton.setText(AppUtils.localize("Save and Exit"));
    }

    private void observeSaveResult() {
        viewModel.listResult.observe(this, listItem -> handleSaveResult((ListItem) listItem));
    }

    private void openAddLanguage(View view) {
        Intent intent = new Intent(this, Activity_AddLanguage.class);

        // The current list and levels go along so the picker works against what is already chosen.
        intent.putExtra("mode", 1);
        intent.putExtra("step", 1);
        intent.putExtra("languages", languages);
        intent.putExtra("levels", levels);
        addLanguageLauncher.launch(intent);
    }

    private void onSaveClicked(View view) {
        // Example: preferredLanguage "English", active entry now "French" and setting 1: the
        // dialog asks before saving. Otherwise the save goes out with changeTpLang false.
        if (Application_Schoox.getInstance().getUserSession().getLanguageSetting() > 0 && !this.getPrimaryLanguage().equalsIgnoreCase(this.preferredLanguage)) {
            String changeLanguageWarning = String.format(AppUtils.localize("Your preferred language is currently %1$s. Change it to %2$s instead?"), this.preferredLanguage, this.getPrimaryLanguage());
            new AlertDialogFragment.Builder()
                    .setRequestId("save_courses_curricula_language")
                    .setMessage(changeLanguageWarning)
                    .setOkText(AppUtils.localize("Yes"))
                    .setCancelText(AppUtils.localize("No"))
                    .build()
                    .show(getSupportFragmentManager(), "save_courses_curricula_language");
        } else {
            this.saveLanguages(false);
        }

    }

    private void handleSaveResult(ListItem listItem) {
        // Position 0 counts as success. Null or any other position shows an error and keeps the
        // screen open for another try.
        if (listItem != null && listItem.getPosition() == 0) {
            Intent intent = new Intent();
            intent.putExtra("languages", this.languages);
            // Result code 33 carries the edited list back to the caller.
            setResult(33, intent);
            finish();
        } else {
            AppUtils.showGenericError(this);
        }
    }

    private void saveLanguages(boolean changeTpLanguage) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            List<Country> languages = this.languages;
            // Every field is sent as a string, e.g. {"isprimary":"true","id":"5","level":"2"}. If
            // a put fails, the partly filled object is still appended.
            for (int i = 0; i < languages.size(); i++) {
                JSONObject jsonItem = new JSONObject();
                try {
                    Country country = languages.get(i);
                    jsonItem.put("isprimary", String.valueOf(country.isActive()));
                    jsonItem.put("id", String.valueOf(country.getId()));
                    jsonItem.put("level", String.valueOf(country.getRank()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonItem);
            }
            jsonObject.put("languages", jsonArray);
            // Unlike the per-language fields, this flag is a JSON boolean.
            jsonObject.put("changeTpLang", changeTpLanguage);
            this.viewModel.requestLanguages(jsonObject.toString());
        } catch (JSONException e) {
            AppUtils.showGenericError(this);
        }
    }

    @Override
    public void onDialogClick(String requestId, boolean confirmed, Serializable data) {
        if ("save_courses_curricula_language".equalsIgnoreCase(requestId)) {
            // On "No", the primary reverts to whichever entry matches preferredLanguage by name,
            // and every other entry is cleared before saving with false. On "Yes", the edited list
            // is saved with true.
            if (!confirmed && !this.preferredLanguage.equalsIgnoreCase(getPrimaryLanguage())) {
                for (int i = 0; i < this.languages.size(); i++) {
                    this.languages.get(i).setActive(this.languages.get(i).getName().equalsIgnoreCase(this.preferredLanguage));
                }
            }
            this.saveLanguages(confirmed);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.university_edit_languages);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);

        languages = new ArrayList<>();

        // Saved state wins over the intent, so unsaved edits survive recreation. The empty list
        // made just above is always replaced here.
        languages = savedInstanceState == null ? (ArrayList<Country>) this.getIntent().getSerializableExtra("languages") : (ArrayList<Country>) savedInstanceState.getSerializable("languages");

        levels = savedInstanceState == null ? (ArrayList) this.getIntent().getSerializableExtra("levels") : (ArrayList) savedInstanceState.getSerializable("levels");
        // Kept across a configuration change, so the "original" primary stays the one first
        // passed in.
        preferredLanguage = savedInstanceState == null ? this.getPrimaryLanguage() : savedInstanceState.getString("preferredLanguage", this.getPrimaryLanguage());

        setActivityTitle(AppUtils.localize("Edit Languages"));
        setupToolbar();

        bindViews();

        // The adapter receives the same list instance that the callbacks later mutate.
        adapter = new LanguageAdapter(this, languages, levels);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        bindListeners();
        // Observing is lifecycle-bound, so results arrive only while this activity is started.
        observeSaveResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button leaves without saving, like back, and the event still reaches
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the in-progress list, the levels and the original primary so recreation restores
        // them in onCreate.
        outState.putSerializable("languages", this.languages);
        outState.putSerializable("levels", this.levels);
        outState.putString("preferredLanguage", this.preferredLanguage);
    }
}
