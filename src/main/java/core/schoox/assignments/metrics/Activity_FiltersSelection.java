/*
 * Holds the current category and type filters, lets the user change each one through
 * Activity_Filters, reset both, and return them. onCreate builds the two FilterOption values from
 * the id and name extras or from saved state. It prefers the saved FilterOption objects when both
 * are present. Tapping a value launches the picker through filterLauncher. onFilterResult stores
 * the returned option in whichever field the echoed filterType names. Apply sends the selected ids
 * and names back with RESULT_OK under the same keys onCreate reads.
 */
package core.schoox.assignments.metrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import model.FilterOption;

import java.util.ArrayList;

public class Activity_FiltersSelection extends SchooxActivity {
    private TextView categoryValue;
    private TextView typeValue;
    private TextView categoryLabel;
    private TextView typeLabel;
    private Button applyButton;
    private FilterOption selectedCategory,selectedType;
    private ArrayList categories,types;
    /**
     * The values received at launch. Later picks change only selectedCategory and selectedType,
     * not these fields.
     */
    private long categoryId,typeId;
    private String categoryName,typeName;
    /**
     * Registered as a field initializer, so it exists before the activity starts, as the Activity
     * Result API requires. Every picker result is routed to onFilterResult.
     */
    androidx.activity.result.ActivityResultLauncher filterLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            result -> onFilterResult(result));


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_filters_selection);
        categories = new ArrayList<>();
        types = new ArrayList<>();

        if (savedInstanceState == null) {
            // The type id uses the key "type" and defaults to 0 when missing. Apply and
            // onSaveInstanceState use the same keys.
            categoryId = getIntent().getLongExtra("categoryId", 0);
            categoryName = getIntent().getStringExtra("categoryName");
            typeId = getIntent().getLongExtra("type", 0);
            typeName = getIntent().getStringExtra("typeName");

        } else {
            categoryId = savedInstanceState.getLong("categoryId", 0);
            categoryName = savedInstanceState.getString("categoryName");
            typeId = savedInstanceState.getLong("type", 0);
            typeName = savedInstanceState.getString("typeName");
        }

        selectedCategory = new FilterOption();
        selectedCategory.setId(categoryId);
        selectedCategory.setName(categoryName);
        selectedType = new FilterOption();
        selectedType.setId(typeId);
        selectedType.setName(typeName);
        // The saved picks replace the launch values only when both are present. If just one was
        // saved, both fall back to the id and name values.
        if (savedInstanceState != null && savedInstanceState.getSerializable("selectedCategory") != null
                && savedInstanceState.getSerializable("selectedType") != null) {
            selectedCategory = (FilterOption) savedInstanceState.getSerializable("selectedCategory");
            selectedType = (FilterOption) savedInstanceState.getSerializable("selectedType");
        }

        setToolbarTitle(AppUtils.translate("Filters"));
        setupToolbar();

        initViews();
        applyButton.setEnabled(true);

        categoryLabel.setVisibility(View.VISIBLE);
        categoryValue.setVisibility(View.VISIBLE);
        // Overwrites the "Choose Category" placeholder that initViews set, so the label shows the
        // current choice.
        categoryValue.setText(selectedCategory.getName());
        typeLabel.setVisibility(View.VISIBLE);
        typeValue.setVisibility(View.VISIBLE);
        typeValue.setText(selectedType.getName());
    }

    private void initViews(){
        TextView resetText = findViewById(ViewIds.reset_text);
        resetText.setText(AppUtils.translate("Reset to Defaults"));
        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelection();
            }
        });

        categoryLabel = findViewById(ViewIds.category_label);
        categoryLabel.setText(AppUtils.translate("Choose Category"));
        categoryValue = findViewById(ViewIds.category_value);
        categoryValue.setText(AppUtils.translate("Choose Category"));
        categoryValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current selection so the picker can mark it and skip a tap on the
                // same option.
                launchFilters("filterCategory", categories, selectedCategory);
            }
        });

        typeLabel = findViewById(ViewIds.type_label);
        typeLabel.setText(AppUtils.translate("Choose Type"));
        typeValue = findViewById(ViewIds.type_value);
        typeValue.setText(AppUtils.translate("Choose Type"));
        typeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchFilters("filterType", types, selectedType);
            }

        });

        applyButton = findViewById(ViewIds.apply_button);
        applyButton.setText(AppUtils.translate("Apply"));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The result mirrors the launch extras ("categoryId", "categoryName", "type",
                // "typeName"), so the caller can relaunch this screen with what it got back.
                bundle.putLong("categoryId", selectedCategory.getId());
                bundle.putString("categoryName", selectedCategory.getName());
                bundle.putLong("type", selectedType.getId());
                bundle.putString("typeName", selectedType.getName());
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void onFilterResult(ActivityResult result){
        // A cancelled picker, missing extras or a null option leaves the current selection
        // unchanged.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null && result.getData().getExtras() != null) {
                String filterType = result.getData().getExtras().getString("filterType","");
                FilterOption selectedOption = (FilterOption) result.getData().getExtras().getSerializable("selectedFilter");
                if (selectedOption != null) {
                    // The filterType echoed by the picker decides which selection to update. A
                    // value other than the two handled changes nothing.
                    switch (filterType) {
                        case "filterType":
                            selectedType = selectedOption;
                            typeValue.setText(selectedOption.getName());
                            break;
                        case "filterCategory":
                            selectedCategory = selectedOption;
                            categoryValue.setText(selectedOption.getName());
                            break;
                    }
                }
            }
        }
    }

    private void launchFilters(String filterType, ArrayList filterOptions, FilterOption selectedOption) {
        Intent filterIntent = new Intent(this, Activity_Filters.class);
        Bundle bundle = new Bundle();
        bundle.putString("filterType", filterType);
        bundle.putLong("categoryId", categoryId);
        bundle.putLong("type",typeId);
        // Activity_Filters reads "filterType" and "selectedFilter" from these extras.
        bundle.putSerializable("selectedFilter", selectedOption);
        bundle.putSerializable("filtersList", filterOptions);
        filterIntent.putExtras(bundle);
        filterLauncher.launch(filterIntent);
    }

    private void resetSelection(){
        // Does nothing when both ids are already 0. Otherwise both are replaced with id-0 options
        // named with the placeholders, so Apply then returns ids of 0 with those placeholder
        // names.
        if (selectedCategory.getId() == 0 && selectedType.getId() == 0) {
            return;
        }

        selectedCategory = new FilterOption(0);
        selectedCategory.setName(AppUtils.translate("Choose Category"));
        categoryValue.setText(selectedCategory.getName());

        selectedType = new FilterOption(0);
        selectedType.setName(AppUtils.translate("Choose Type"));
        typeValue.setText(selectedType.getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the values first received along with the current picks, so a restored screen keeps
        // the user's selection.
        outState.putLong("categoryId", categoryId);
        outState.putString("categoryName", categoryName);
        outState.putLong("type", typeId);
        outState.putString("typeName",typeName);
        outState.putSerializable("selectedCategory", selectedCategory);
        outState.putSerializable("selectedType", selectedType);
    }
}
