/*
 * Lets the user edit their name, preferred name, country and bio, sends the changes, and hands the
 * edited values back to the caller. onCreate reads the values and permission flags from the
 * launching intent, or from saved state after recreation. It then binds views, sets translated
 * texts, fills and shows or hides the inputs, and hooks up clicks and view-model observers. Saving
 * copies the inputs into basicInfo and validates them. It posts the bio through requestUpdate when
 * it changed and the basic info through requestSave. A successful basic info save returns
 * basicInfo, country and bio with result code 34 and closes the screen.
 */
package core.schoox.profile;

import app.profile.BasicInfo;
import app.profile.ProfileViewModel;
import app.profile.Country;

import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;
import core.schoox.utils.OptionItem;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EditBasicInfo extends SchooxActivity implements ActionSheetFragment.ActionCallback {

    /**
     * Back presses close the screen without calling setResult, so the caller receives none of the
     * edited data. The callback is registered in onCreate with this activity as its lifecycle
     * owner.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Activity_EditBasicInfo.this.finish();
        }
    };

    private ProfileViewModel viewModel;
    private CardView contentCard;
    private LinearLayout preferredLayout;
    private RelativeLayout emptyStateLayout;
    private TextView preferredLabel;
    private TextView preferredNote;
    private TextView firstnameLabel;
    private TextView surnameLabel;
    private TextView countryLabel;
    private TextView bioLabel;
    private TextView noFieldText;
    private TextView countryValue;
    private EditText preferredNameInput;
    private EditText firstnameInput;
    private EditText surnameInput;
    private EditText bioInput;
    private Switch preferredSwitch;
    private Button saveButton;
    private String bio;
    /**
     * Edited in place by onSaveClicked and returned as it is by returnResult. Every save and
     * display path reads it, so it must be non-null after onCreate.
     */
    private BasicInfo basicInfo;
    /**
     * The selected country, where an id of 0 means none is chosen. onActionSelected overwrites its
     * id and name instead of replacing the object, so saveBasicInfo and returnResult both see the
     * picked country.
     */
    private Country country;
    private boolean canEditName;
    private boolean canEditCountry;
    private boolean canEditBio;
    private boolean canEditPreferred;
    private boolean canChooseDisplayName;
    /**
     * Filled by updateViews from Country.loadCountries. onCountryClicked and indexOfCountry both
     * read it, so updateViews must have run before either is used.
     */
    private List countries;
    /**
     * Set only when the basic info request succeeds. onBioSaved returns the result only once this
     * flag is true.
     */
    private boolean basicInfoSaved;

    /**
     * Linear search by id that returns the position in countries, or -1 when no entry matches.
     * Example: with ids [3, 7, 9] and countryId 7 it returns 1.
     */
    private int indexOfCountry(int countryId) {
        for (int i = 0; i < countries.size(); i++) {
            if (countryId == ((Country) countries.get(i)).getId().intValue()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onActionSelected(String optionIndex, String optionText, Serializable userObject) {
        // userObject is the Country attached to the chosen OptionItem in onCountryClicked. Only
        // its id and name are copied into the held country.
        Country selectedCountry = (Country) userObject;
        country.setId(selectedCountry.getId());
        country.setName(selectedCountry.getName());
        countryValue.setText(country.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_edit_basic_info);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);
        // A fresh launch reads the intent extras. Any missing boolean defaults to false, which
        // hides that section in updateViews.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            bio = intent.getStringExtra("bio");
            basicInfo = (BasicInfo) intent.getSerializableExtra("basic_info");
            country = (Country) intent.getSerializableExtra("country");
            canEditName = intent.getBooleanExtra("canEditName", false);
            canEditCountry = intent.getBooleanExtra("canEditCountry", false);
            canEditBio = intent.getBooleanExtra("canEditBio", false);
            canEditPreferred = intent.getBooleanExtra("canEditPreferred", false);
            canChooseDisplayName = intent.getBooleanExtra("canChooseDisplayName", false);
        } else {
            // After recreation, the keys written by onSaveInstanceState are read back. Here bio
            // falls back to an empty string, while a fresh intent without the extra leaves it
            // null.
            bio = savedInstanceState.getString("bio", "");
            basicInfo = (BasicInfo) savedInstanceState.getSerializable("basic_info");
            country = (Country) savedInstanceState.getSerializable("country");
            canEditName = savedInstanceState.getBoolean("canEditName", false);
            canEditCountry = savedInstanceState.getBoolean("canEditCountry", false);
            canEditBio = savedInstanceState.getBoolean("canEditBio", false);
            canEditPreferred = savedInstanceState.getBoolean("canEditPreferred", false);
            canChooseDisplayName = savedInstanceState.getBoolean("canChooseDisplayName", false);
        }
        // The order matters. Views must be bound before texts and values are set, and updateViews
        // loads the countries that the country click handler needs.
        bindViews();
        setupTexts();
        updateViews();
        bindClickListeners();
        observeViewModel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up button closes the screen without a result, as back does, but the item is
        // still passed to the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("bio", bio);
        bundle.putSerializable("basic_info", basicInfo);
        bundle.putSerializable("country", country);
        bundle.putBoolean("canEditName", canEditName);
        bundle.putBoolean("canEditCountry", canEditCountry);
        bundle.putBoolean("canEditBio", canEditBio);
        bundle.putBoolean("canEditPreferred", canEditPreferred);
        bundle.putBoolean("canChooseDisplayName", canChooseDisplayName);
    }

    private void bindClickListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity_EditBasicInfo.this.onSaveClicked(view);
            }
        });
        countryValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity_EditBasicInfo.this.onCountryClicked(view);
            }
        });
    }

    private void bindViews() {
        this.saveButton = findViewById(ViewIds.save_button);
        this.contentCard = findViewById(ViewIds.content_card);
        this.preferredLayout = findViewById(ViewIds.preferred_layout);
        this.emptyStateLayout = findViewById(ViewIds.empty_state_layout);
        this.preferredLabel = findViewById(ViewIds.preferred_label);
        this.preferredNote = findViewById(ViewIds.preferred_note);
        this.firstnameLabel = findViewById(ViewIds.firstname_label);
        this.surnameLabel = findViewById(ViewIds.surname_label);
        this.countryLabel = findViewById(ViewIds.country_label);
        this.bioLabel = findViewById(ViewIds.bio_label);
        this.noFieldText = findViewById(ViewIds.no_field_text);
        this.countryValue = findViewById(ViewIds.country_value);
        this.preferredNameInput = findViewById(ViewIds.preferred_name_input);
        this.firstnameInput = findViewById(ViewIds.firstname_input);
        this.surnameInput = findViewById(ViewIds.surname_input);
        this.bioInput = findViewById(ViewIds.bio_input);
        this.preferredSwitch = findViewById(ViewIds.preferred_switch);
    }

    private void observeViewModel() {
        // updateResult carries the outcome of the basic info save and statsResult the outcome of
        // the bio update. Both values are cast to ListItem.
        this.viewModel.updateResult.observe(this, new Observer() {
            @Override
            public void onChanged(Object item) {
                Activity_EditBasicInfo.this.onBasicInfoSaved((ListItem) item);
            }
        });
        this.viewModel.statsResult.observe(this, new Observer() {
            @Override
            public void onChanged(Object item) {
                Activity_EditBasicInfo.this.onBioSaved((ListItem) item);
            }
        });
    }

    private void onBasicInfoSaved(ListItem listItem) {
        // A ListItem with position 0 counts as success. Null or any other position shows a request
        // error and keeps the screen open. On success the result is returned at once, whether or
        // not a bio request is still pending.
        if (listItem != null && listItem.getPosition() == 0) {
            this.basicInfoSaved = true;
            returnResult();
        } else {
            AppUtils.showRequestError(this);
        }
    }

    /**
     * After a bio save succeeds, the result is returned only if the basic info save has already
     * succeeded and the stored bio matches the current input; a differing input is sent again.
     */
    private void onBioSaved(ListItem listItem) {
        if (listItem != null && listItem.getPosition() == 0) {
            // The bio is sent separately only when it still differs from the input
            if (this.bio.equals(this.bioInput.getText().toString())) {
                if (this.basicInfoSaved) {
                    returnResult();
                }
            } else {
                saveBio();
            }
        } else {
            AppUtils.showRequestError(this);
        }
    }

    /**
     * Builds {"basicInfo": {firstname, lastname, countryId, preferred, usePreferred}} from the
     * already updated basicInfo and country. If a JSONException occurs, the stack trace is printed
     * and the body is still sent.
     */
    private void saveBasicInfo() {
        JSONObject body = new JSONObject();
        try {
            JSONObject basicInfoJson = new JSONObject();
            basicInfoJson.put("firstname", this.basicInfo.getFirstname());
            basicInfoJson.put("lastname", this.basicInfo.getLastname());
            basicInfoJson.put("countryId", this.country.getId());
            basicInfoJson.put("preferred", this.basicInfo.getPreferred());
            basicInfoJson.put("usePreferred", this.basicInfo.isUsePreferred());
            body.put("basicInfo", basicInfoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.viewModel.requestSave(body.toString());
    }

    private void saveBio() {
        // Re-reads the input so that the stored bio matches what is posted. onBioSaved compares
        // the input against this value.
        this.bio = this.bioInput.getText().toString();
        JSONObject body = new JSONObject();
        try {
            body.put("bio", this.bio);
        } catch (JSONException e) {
            AppUtils.logError(e);
        }
        this.viewModel.requestUpdate(body.toString());
    }

    /**
     * Builds one option per loaded country, labelled by its name and keyed by its id as a string.
     * The Country itself is the payload that comes back to onActionSelected.
     */
    private void onCountryClicked(View view) {
        List options = new ArrayList();
        for (int i = 0; i < this.countries.size(); i++) {
            options.add(new OptionItem(((Country) this.countries.get(i)).getName(), String.valueOf(((Country) this.countries.get(i)).getId()), (Serializable) this.countries.get(i)));
        }
        showActionSheet(ActionSheetFragment.newInstance(new ArrayList(options)));
    }

    private void onSaveClicked(View view) {
        // The input values are copied into basicInfo before validation, so they stay there even
        // when a check fails.
        this.basicInfo.setFirstname(this.firstnameInput.getText().toString());
        this.basicInfo.setLastname(this.surnameInput.getText().toString());
        this.basicInfo.setPreferred(this.preferredNameInput.getText().toString());
        this.basicInfo.setUsePreferred(this.preferredSwitch.isChecked());
        // The checks run in order and only the first failing one shows a message. Example: both
        // names empty gives the combined message, while an empty surname alone reaches the third
        // branch.
        if (this.basicInfo.getFirstname().isEmpty() && this.basicInfo.getLastname().equals("")) {
            AppUtils.showMessage(this, AppUtils.translate("Firstname and surname are required"));
        } else if (this.basicInfo.getFirstname().isEmpty()) {
            AppUtils.showMessage(this, AppUtils.translate("Firstname is required"));
        } else if (this.basicInfo.getLastname().isEmpty()) {
            AppUtils.showMessage(this, AppUtils.translate("Surname is required"));
        } else if (this.canChooseDisplayName && this.basicInfo.isUsePreferred() && this.basicInfo.getPreferred().isEmpty()) {
            AppUtils.showMessage(this, AppUtils.translate("Preferred name cannot be empty"));
        } else if (this.canEditCountry && this.country.getId().intValue() == 0) {
            AppUtils.showMessage(this, AppUtils.translate("Country is required"));
        } else {
            // The bio request is sent only when the input differs from the stored bio, and it is
            // sent before the basic info request. Both requests then run, and their results arrive
            // on separate observers.
            if (!this.bio.equals(this.bioInput.getText().toString())) {
                this.bio = this.bioInput.getText().toString();
                saveBio();
            }
            saveBasicInfo();
        }
    }

    private void returnResult() {
        // Passes back the edited objects and the stored bio field, not the bio input text, then
        // closes the screen.
        Intent intent = new Intent();
        intent.putExtra("basic_info", this.basicInfo);
        intent.putExtra("country", this.country);
        intent.putExtra("bio", this.bio);
        setResult(34, intent);
        finish();
    }

    private void setupTexts() {
        // Every visible string goes through AppUtils.translate, so bindViews must have run first.
        setToolbarTitle(AppUtils.translate("Edit Basic Info"));
        this.saveButton.setText(AppUtils.translate("Save and Exit"));
        this.firstnameLabel.setText(AppUtils.translate("Firstname"));
        this.surnameLabel.setText(AppUtils.translate("Surname"));
        this.countryLabel.setText(AppUtils.translate("Country"));
        this.bioLabel.setText(AppUtils.translate("Short Bio"));
        this.noFieldText.setText(AppUtils.translate("No field is available to edit"));
        this.preferredLabel.setText(AppUtils.translate("Preferred Name"));
        this.preferredSwitch.setText(AppUtils.translate("Use preferred name"));
        this.preferredNote.setText(AppUtils.translate("Your preferred name will be used in your dashboard, modules, and reports. Your legal name may be used on certificates"));
        this.firstnameInput.setHint(AppUtils.translate("Type a Name"));
        this.preferredNameInput.setHint(AppUtils.translate("Type a Name"));
        this.surnameInput.setHint(AppUtils.translate("Type a Surname"));
        this.bioInput.setHint(AppUtils.translate("Type your bio"));
    }

    private void updateViews() {
        // Populates the list used by the country picker and by indexOfCountry below.
        this.countries = Country.loadCountries();
        // A non-zero id shows the matching country name in the selected colour. That id is
        // expected in the loaded list, since indexOfCountry gives -1 otherwise. An id of 0 shows a
        // translated prompt in the hint colour instead.
        if (this.country.getId().intValue() != 0) {
            this.countryValue.setTextColor(getResources().getColor(ColorRes.selected_text));
            this.countryValue.setText(((Country) this.countries.get(indexOfCountry(this.country.getId().intValue()))).getName());
        } else {
            this.countryValue.setTextColor(getResources().getColor(ColorRes.hint_text));
            this.countryValue.setText(AppUtils.translate("Choose a Country"));
        }
        this.firstnameInput.setText(this.basicInfo.getFirstname());
        this.surnameInput.setText(this.basicInfo.getLastname());
        this.preferredNameInput.setText(this.basicInfo.getPreferred());
        this.preferredSwitch.setChecked(this.basicInfo.isUsePreferred());
        // When nullIfEmpty yields null, the input is set to an empty string instead of the raw
        // bio.
        this.bioInput.setText(AppUtils.nullIfEmpty(this.bio) == null ? "" : this.bio);
        // Inputs that are not editable are disabled here and also hidden below.
        this.firstnameInput.setEnabled(this.canEditName);
        this.surnameInput.setEnabled(this.canEditName);
        this.bioInput.setEnabled(this.canEditBio);
        if (this.canEditName) {
            this.firstnameLabel.setVisibility(View.VISIBLE);
            this.firstnameInput.setVisibility(View.VISIBLE);
            this.surnameLabel.setVisibility(View.VISIBLE);
            this.surnameInput.setVisibility(View.VISIBLE);
        } else {
            this.firstnameLabel.setVisibility(View.GONE);
            this.firstnameInput.setVisibility(View.GONE);
            this.surnameLabel.setVisibility(View.GONE);
            this.surnameInput.setVisibility(View.GONE);
        }
        if (this.canEditBio) {
            this.bioLabel.setVisibility(View.VISIBLE);
            this.bioInput.setVisibility(View.VISIBLE);
        } else {
            this.bioLabel.setVisibility(View.GONE);
            this.bioInput.setVisibility(View.GONE);
        }
        if (this.canEditCountry) {
            this.countryLabel.setVisibility(View.VISIBLE);
            this.countryValue.setVisibility(View.VISIBLE);
        } else {
            this.countryLabel.setVisibility(View.GONE);
            this.countryValue.setVisibility(View.GONE);
        }
        if (this.canEditPreferred) {
            this.preferredLayout.setVisibility(View.VISIBLE);
            // The switch also needs canChooseDisplayName. Without it, only the rest of the
            // preferred layout stays visible.
            this.preferredSwitch.setVisibility(this.canChooseDisplayName ? View.VISIBLE : View.GONE);
        } else {
            this.preferredLayout.setVisibility(View.GONE);
            this.preferredSwitch.setVisibility(View.GONE);
        }
        // The empty state replaces the card only when name, bio and country are all not editable.
        // canEditPreferred alone does not keep the card visible.
        if (this.canEditName || this.canEditBio || this.canEditCountry) {
            this.emptyStateLayout.setVisibility(View.GONE);
            this.contentCard.setVisibility(View.VISIBLE);
            return;
        }
        this.contentCard.setVisibility(View.GONE);
        this.emptyStateLayout.setVisibility(View.VISIBLE);
    }
}
