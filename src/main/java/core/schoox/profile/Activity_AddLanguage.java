/*
 * Runs a two-step picker for adding or editing a profile language. Step 1 lists languages to
 * choose from, step 2 lists proficiency levels with a preferred-language switch, and Done returns
 * the chosen Country to the caller. Mode 2 edits a language passed in whole, so no language list
 * is built; any other mode builds the list from the "languages" extra. The chosen level is stored
 * as the Country's rank, where -1 means none, and in step 2 Done is enabled only while a level is
 * selected. step, mode, the raw lists and selectedLanguage go into the saved bundle, so recreation
 * resumes at the same step.
 */
package core.schoox.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

public class Activity_AddLanguage extends SchooxActivity {

    /**
     * Raw serializable lists from the intent; languageItems is derived from languages through
     * Country.parseCountries and is rebuilt rather than saved.
     */
    private ArrayList levels;
    private ArrayList languages;
    private ArrayList languageItems;
    private int step;
    private int mode;

    private Country selectedLanguage;
    private ChoiceAdapter languageAdapter;
    private IdSelectAdapter levelAdapter;

    private RecyclerView languagesRecycler;
    private RecyclerView levelsRecycler;

    private RelativeLayout languageListLayout;
    private RelativeLayout levelsLayout;
    private Button nextButton;

    private Switch preferredSwitch;

    private TextView levelsTitle;
    private TextView levelsHint;

    /**
     * Must run after findViews, because both listeners are set on views it looks up.
     */
    private void setListeners() {
        preferredSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPreferredChanged(buttonView, isChecked));
        nextButton.setOnClickListener(v -> onNextClicked(v));
    }

    private void findViews() {
        languagesRecycler = findViewById(ViewIds.languages_list);
        levelsRecycler= findViewById(ViewIds.levels_list);
        languageListLayout=findViewById(ViewIds.languages_layout);
        levelsLayout= findViewById(ViewIds.levels_layout);
        levelsTitle = findViewById(ViewIds.levels_title);
        levelsHint = findViewById(ViewIds.preferred_language_hint);
        preferredSwitch = findViewById(ViewIds.preferred_language_switch);
        nextButton = findViewById(ViewIds.next_button);

        levelsTitle.setText(AppUtils.localize("Language Proficiency Levels"));
        levelsHint.setText(AppUtils.localize("Preferred language will be used for your training"));
        preferredSwitch.setText(AppUtils.localize("Preferred Language"));
    }

    /**
     * In edit mode a language that is already preferred can't be switched off: the switch is
     * forced back on and a dialog explains why. Setting it checked calls this listener again with
     * true, which falls through with no action. isActive still holds the value passed in, because
     * the switch is copied into the language only on Done.
     */
    private void onPreferredChanged(CompoundButton buttonView, boolean isChecked) {
        if (mode == 2 && selectedLanguage.isActive()) {
            if (!isChecked) {
                preferredSwitch.setChecked(true);
                String message = String.format(AppUtils.localize("We can't turn this setting off because you always need a preferred language. To turn it off for %s, change your preferred language first."), selectedLanguage.getName());
                new AlertDialogFragment.Builder()
                        .setMessage(message)
                        .setOkText(AppUtils.localize("Ok"))
                        .build().show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    private void onNextClicked(View view) {
        if (step == 1) {
            selectedLanguage = languageAdapter.getSelectedItem();
            // Clearing the rank to -1 makes step 2 open with Done disabled until a level is
            // picked.
            selectedLanguage.setRank(-1);
            step = 2;
            updateStep();
        } else {
            // The selected level id becomes the rank, and the level's name is stored as the
            // region.
            selectedLanguage.setRank(levelAdapter.getSelectedId());
            selectedLanguage.setRegion(levelAdapter.getSelectedName());
            selectedLanguage.setActive(preferredSwitch.isChecked());

            Intent intent = new Intent();
            intent.putExtra("selected_language", selectedLanguage);
            // Result code 2 marks an edit and 1 an addition; the caller reads the Country under
            // "selected_language".
            if (mode == 2)
                setResult(2, intent);
            else
                setResult(1, intent);
            finish();
        }
    }

    /**
     * Swaps which of the two layouts is visible and relabels the title and button. Step 2 builds a
     * new level adapter each time it runs, preselecting the language's current rank.
     */
    private void updateStep() {
        if (step == 1) {
            setActionBarTitle(AppUtils.localize("Add Language"));
            nextButton.setText(AppUtils.localize("Next"));
            levelsLayout.setVisibility(View.GONE);
            languageListLayout.setVisibility(View.VISIBLE);
        } else if (step == 2) {
            setActionBarTitle(selectedLanguage.getName());
            nextButton.setText(AppUtils.localize("Done"));
            setNextEnabled(selectedLanguage.getRank() != -1);
            preferredSwitch.setChecked(selectedLanguage.isActive());

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            levelsRecycler.setLayoutManager(layoutManager);
            levelAdapter = new IdSelectAdapter(levels, selectedLanguage.getRank());
            levelsRecycler.setAdapter(levelAdapter);
            // Whenever the level adapter signals a data change, Done is re-enabled only if a level
            // id other than -1 is selected.
            levelAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    setNextEnabled(levelAdapter.getSelectedId() != -1);
                }
            });

            levelsLayout.setVisibility(View.VISIBLE);
            languageListLayout.setVisibility(View.GONE);
        }
    }

    protected void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_add_language);

        // Each value comes from the saved bundle when recreating, otherwise from the intent
        // extras.
        mode = savedInstanceState == null ? getIntent().getExtras().getInt("mode") : savedInstanceState.getInt("mode");
        step = savedInstanceState == null ? getIntent().getExtras().getInt("step") : savedInstanceState.getInt("step"); //step = 1 languages list | 2 proficiency level list
        levels = (savedInstanceState == null ? (ArrayList) getIntent().getExtras().getSerializable("levels") : (ArrayList) savedInstanceState.getSerializable("levels"));

        findViews();

        // In mode 2 the language to edit arrives ready; in other modes only the choice list is set
        // up, and selectedLanguage stays unset until Next in step 1.
        if (mode == 2) {
            selectedLanguage = savedInstanceState == null ? (Country) getIntent().getExtras().getSerializable("selected_language") : (Country) savedInstanceState.getSerializable("selected_language");
        } else {
            languages = savedInstanceState == null ? (ArrayList) getIntent().getExtras().getSerializable("languages") : (ArrayList) savedInstanceState.getSerializable("languages");
            languageItems = Country.parseCountries(languages);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            languagesRecycler.setLayoutManager(layoutManager);
            languageAdapter = new ChoiceAdapter(languageItems);
            languagesRecycler.setAdapter(languageAdapter);
        }

        // Listeners go on before updateStep, so its setChecked passes through onPreferredChanged;
        // it never opens the dialog, because it sets the switch to the language's own active flag.
        setListeners();

        updateStep();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow is handled as a back press.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // In add mode the languages list is saved so languageItems can be rebuilt from it; in edit
        // mode the saved selectedLanguage is what mode 2 reads back.
        savedInstanceState.putInt("step", step);
        savedInstanceState.putInt("mode", mode);
        savedInstanceState.putSerializable("languages", languages);
        savedInstanceState.putSerializable("levels", levels);
        savedInstanceState.putSerializable("selected_language", selectedLanguage);
    }
}
