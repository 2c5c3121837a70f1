package core.schoox.organize_filters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import ui.FilterData;
import ui.FilterOption;

import java.util.ArrayList;

/**
 * The organisation filter: four dropdowns (type, above unit, unit, job) loaded from the server
 * for the calling page ("page_type"), opened with the caller's current ids preselected. Changing
 * the type, above unit or unit clears the picks after it and loads the dropdowns again, so the
 * lists after it narrow to the new choice. Apply returns every id with its title under
 * org_filter_*_id / org_filter_*_title, "0" being the id of "no filter"; back returns nothing.
 */
public class Activity_OrganizeFilters extends SchooxActivity {

    private static final String NO_FILTER = "0";

    // Index of each dropdown in the arrays below, in the order the server narrows them.
    private static final int TYPE = 0, ABOVE_UNIT = 1, UNIT = 2, JOB = 3;
    private static final String[] KEYS = {"org_filter_type", "org_filter_above_unit", "org_filter_unit", "org_filter_job"};

    private String pageType;
    private String onboardingId;
    private final String[] ids = new String[4];
    private final ArrayList[] options = {new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList()};
    private final Spinner[] spinners = new Spinner[4];

    private Button applyButton, clearButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_organize_filters);

        // A recreated screen keeps the choices made here, saved under the same keys.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        pageType = extras.getString("page_type", "");
        onboardingId = extras.getString("org_filter_onboarding_id", "");
        for (int i = 0; i < KEYS.length; i++) {
            // Callers that never set a filter pass null or "", which means no filter.
            String id = extras.getString(KEYS[i] + "_id");
            ids[i] = AppUtils.nullIfEmpty(id) == null ? NO_FILTER : id;
        }

        setupViews();
        loadDropdowns();
    }

    private void setupViews() {
        setActivityTitle(AppUtils.translate("Filters"));
        setupToolbar();

        ((TextView) findViewById(ViewIds.typesTitle)).setText(AppUtils.translate("Type"));
        ((TextView) findViewById(ViewIds.aboveUnitsTitle)).setText(AppUtils.translate("Above Unit"));
        ((TextView) findViewById(ViewIds.unitsTitle)).setText(AppUtils.translate("Unit"));
        ((TextView) findViewById(ViewIds.jobsTitle)).setText(AppUtils.translate("Job"));

        spinners[TYPE] = findViewById(ViewIds.typeSpinner);
        spinners[ABOVE_UNIT] = findViewById(ViewIds.aboveUnitSpinner);
        spinners[UNIT] = findViewById(ViewIds.unitSpinner);
        spinners[JOB] = findViewById(ViewIds.jobSpinner);
        progressBar = findViewById(ViewIds.progressBar);
        applyButton = findViewById(ViewIds.applyButton);
        clearButton = findViewById(ViewIds.clearButton);

        applyButton.setText(AppUtils.translate("Apply"));
        clearButton.setText(AppUtils.translate("Clear"));

        for (int i = 0; i < spinners.length; i++) {
            spinners[i].setOnItemSelectedListener(new DropdownListener(i));
        }
        applyButton.setOnClickListener(this::apply);
        clearButton.setOnClickListener(this::clear);
    }

    /**
     * Sends the four ids in force; the answer replaces all four lists.
     */
    private void loadDropdowns() {
        setLoading(true);
        runTask(new OrganizeFilterDropdownsTask(this::onDropdownsLoaded, ids[TYPE], ids[ABOVE_UNIT], ids[UNIT], ids[JOB],
                pageType, onboardingId).execute(new String[0]));
    }

    private void onDropdownsLoaded(String response) {
        setLoading(false);
        FilterData data = AppUtils.nullIfEmpty(response) == null ? null : FilterData.parse(response);
        // Without "dropdowns" the parse leaves every list null.
        if (data == null || data.getTypes() == null) {
            AppUtils.showErrorMessage(this);
            return;
        }
        options[TYPE] = data.getTypes();
        options[ABOVE_UNIT] = data.getAboveUnits();
        options[UNIT] = data.getUnits();
        options[JOB] = data.getJobs();
        for (int i = 0; i < spinners.length; i++) {
            bind(i);
        }
    }

    /**
     * Shows the options' names and selects the one with the id in force. An id the list does not
     * hold (a caller's unit that is gone, or outside the caller's type) gives way to the first option.
     */
    private void bind(int which) {
        ArrayList<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < options[which].size(); i++) {
            FilterOption option = (FilterOption) options[which].get(i);
            names.add(option.getItemName());
            if (option.getItemId().equals(ids[which])) {
                selected = i;
            }
        }
        ids[which] = names.isEmpty() ? NO_FILTER : ((FilterOption) options[which].get(selected)).getItemId();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinners[which].setAdapter(adapter);
        spinners[which].setSelection(selected, false);
        spinners[which].setEnabled(!names.isEmpty());
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        applyButton.setEnabled(!loading);
        clearButton.setEnabled(!loading);
        for (int i = 0; i < spinners.length; i++) {
            spinners[i].setEnabled(!loading && !options[i].isEmpty());
        }
    }

    /**
     * Back to no filter on all four, with the full lists loaded again.
     */
    private void clear(View view) {
        for (int i = 0; i < ids.length; i++) {
            ids[i] = NO_FILTER;
        }
        loadDropdowns();
    }

    private void apply(View view) {
        Bundle result = new Bundle();
        for (int i = 0; i < KEYS.length; i++) {
            result.putString(KEYS[i] + "_id", ids[i]);
            result.putString(KEYS[i] + "_title", titleOf(i));
        }
        Intent data = new Intent();
        data.putExtras(result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private String titleOf(int which) {
        for (Object item : options[which]) {
            FilterOption option = (FilterOption) item;
            if (option.getItemId().equals(ids[which])) {
                return option.getItemName();
            }
        }
        return "";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("page_type", pageType);
        outState.putString("org_filter_onboarding_id", onboardingId);
        for (int i = 0; i < KEYS.length; i++) {
            outState.putString(KEYS[i] + "_id", ids[i]);
        }
    }

    /**
     * A dropdown's pick, acted on only when it differs from the id in force: binding a list after
     * a load selects that id again and so loads nothing. No list depends on the job.
     */
    private class DropdownListener implements AdapterView.OnItemSelectedListener {
        private final int which;

        DropdownListener(int which) {
            this.which = which;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
            if (position < 0 || position >= options[which].size()) {
                return;
            }
            String id = ((FilterOption) options[which].get(position)).getItemId();
            if (!id.equals(ids[which])) {
                ids[which] = id;
                if (which != JOB) {
                    // The lists after this one narrow by it, so their picks start over.
                    for (int i = which + 1; i < ids.length; i++) {
                        ids[i] = NO_FILTER;
                    }
                    loadDropdowns();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
