/*
 * Shows a profile's custom fields in a list, lets the user pick new values from dropdowns, and
 * submits all fields at once. The list comes from the intent extra under customFieldsKey, or from
 * saved state after recreation, and is handed to ProfileFieldAdapter. When the adapter calls
 * showDropdown, the row's text view, list, possible values and position are stored.
 * onActionSelected then applies the chosen value and passes it through onFieldChanged into
 * customFields. Save posts the list through requestSubmit, and a successful createResult returns
 * it with result code 32 and closes the screen.
 */
package core.schoox.profile;

import app.profile.ProfileViewModel;
import app.profile.UserProfile;
import app.profile.PossibleValue;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;
import core.schoox.utils.OptionItem;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EditCustomFields extends SchooxActivity implements ActionSheetFragment.ActionCallback, ProfileFieldAdapter.FieldActionListener {
    /**
     * The same key is used for the launch extra, the saved state and the result intent.
     */
    public static String customFieldsKey = "customAttributes";
    /**
     * This field and selectedPosition, options and fields are set by showDropdown and read by
     * onActionSelected. Together they describe the row whose dropdown is open.
     */
    private TextView selectedValueText;
    private TextView subtitleText;
    private Button saveButton;
    private RecyclerView recyclerView;
    private ProfileFieldAdapter adapter;
    private ProfileViewModel viewModel;
    private int selectedPosition;
    private List options= new ArrayList();
    private List customFields;
    private List fields=new ArrayList();

    @Override
    public void onActionSelected(String optionIndex, String optionText, Serializable userObject) {
        // optionIndex is the position in the options list given to showDropdown.
        String newValue= ((PossibleValue) options.get(Integer.parseInt(optionIndex))).getValue();
        UserProfile selectedField = (UserProfile) fields.get(selectedPosition);
        // The field's bio holds its value. Picking the same value again does nothing, so the save
        // button stays as it was.
        if (!selectedField.getBio().equals(newValue)) {
            selectedValueText.setText(newValue);
            selectedField.setBio(newValue);
            onFieldChanged(selectedField);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_edit_custom_fields);
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);

        customFields = new ArrayList();
        // A fresh launch reads the extra, and a recreated activity reads the list stored by
        // onSaveInstanceState.
        customFields = (List)(savedInstanceState == null ? getIntent().getSerializableExtra(customFieldsKey) : savedInstanceState.getSerializable(customFieldsKey));

        // setupRecyclerView binds the subtitle and save views, so it must run before setupTexts
        // and bindClickListeners.
        setupRecyclerView();
        setupTexts();
        bindClickListeners();
        observeViewModel();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(customFieldsKey, (Serializable) customFields);
        super.onSaveInstanceState(outState);
    }

    private void bindClickListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_EditCustomFields.this.onSaveClicked(v);
            }
        });
    }

    private void setupTexts() {
        setToolbarTitle(AppUtils.translate("Edit fields"));
        subtitleText.setText(AppUtils.translate("You can change the following info in your profile"));
        saveButton.setText(AppUtils.translate("Save and Exit"));
    }

    private void setupRecyclerView() {
        subtitleText = findViewById(ViewIds.edit_fields_subtitle);
        saveButton = findViewById(ViewIds.save_fields_button);

        recyclerView = findViewById(ViewIds.custom_fields_list);
        adapter = new ProfileFieldAdapter(getSupportFragmentManager(), this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setItems(customFields);
        // Save starts disabled, and onFieldChanged enables it after the first change.
        saveButton.setEnabled(false);
    }

    private void observeViewModel() {
        viewModel.createResult.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                Activity_EditCustomFields.this.onSaveResult((ListItem) o);
            }
        });
    }

    private void onSaveClicked(View v) {
        // The button stays disabled while the request runs and is re-enabled in onSaveResult,
        // which blocks repeated taps.
        saveButton.setEnabled(false);
        JSONObject param = new JSONObject();
        JSONArray fieldsArray = new JSONArray();

        try {
            // Example body: {"customFields":[{"id":"5","value":"Sales","ultipro":"1"}]}, where
            // ultipro is "1" when isFeatured is true. A null or empty list sends {}.
            if (customFields != null && customFields.size() > 0 ) {
                for (int i = 0; i < customFields.size(); i++) {
                    JSONObject fieldCustom = new JSONObject();
                    fieldCustom.put("id", String.valueOf(((UserProfile) customFields.get(i)).getId()));
                    fieldCustom.put("value", ((UserProfile) customFields.get(i)).getBio());
                    fieldCustom.put("ultipro", ((UserProfile) customFields.get(i)).isFeatured()? "1": "0");

                    fieldsArray.put(fieldCustom);
                }
                param.put("customFields", fieldsArray);
            }

        } catch (JSONException e) {
            AppUtils.logError(e);
        }

        viewModel.requestSubmit(param.toString());
    }

    private void onSaveResult(ListItem result) {
        // The button is re-enabled for any outcome. Only position 0 counts as success, and any
        // other result shows an error and keeps the screen open.
        saveButton.setEnabled(true);
        if (result != null && result.getPosition() == 0) {
            Intent intent = new Intent();
            intent.putExtra(customFieldsKey, (Serializable) customFields);
            setResult(32, intent);
            finish();
        } else {
            AppUtils.showRequestError(this);
        }
    }

    @Override
    public void onFieldChanged(UserProfile updatedField) {
        // The button is enabled even when nothing is copied. The loop matches by id and copies the
        // value only when it differs ignoring case, stopping at the first match.
        saveButton.setEnabled(true);
        for (UserProfile field : (List<UserProfile>) customFields) {
            if (field.getId() == updatedField.getId() && !field.getBio().equalsIgnoreCase(updatedField.getBio())) {
                field.setBio(updatedField.getBio());
                break;
            }
        }
    }

    @Override
    public void showDropdown(TextView valueText, List selectedFields, List possibleValues, int position) {
        selectedValueText = valueText;
        options = possibleValues;
        fields = selectedFields;
        selectedPosition = position;

        List optionItems = new ArrayList();
        // Each option is labelled by its value and keyed by its index as a string, which
        // onActionSelected parses back into options.
        for (int i = 0; i < options.size(); i++) {
            optionItems.add(new OptionItem(((PossibleValue) options.get(i)).getValue(), String.valueOf(i)));
        }
        showActionSheet(ActionSheetFragment.newInstance(new ArrayList(optionItems)));
    }
}
