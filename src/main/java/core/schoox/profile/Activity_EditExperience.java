/*
 * Edits a profile's work experience list in memory and saves the whole list through
 * ProfileViewModel. onCreate reads the list, mode, index and delete flag from the intent extras
 * or, after recreation, from the saved state. Save and delete change the shared items list first,
 * then send() turns every entry into one "experiences" JSON array for requestEdit. The view
 * model's submitResult drives onSaved, which shows the progress bar while loading and closes the
 * screen only on code 0. After a failure the changed list stays in memory for another try.
 */
package core.schoox.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProvider;

import app.profile.CertificateItem;
import app.profile.ProfileViewModel;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a work experience ("add" true) or edits or deletes the one at "position" of "list". The
 * whole list is saved, and sent back under "list" with result code 31 once the server took it.
 * An experience is a CertificateItem: name is the company, url the job title, description the
 * notes, done "present", maxAttempts/passed/attempts the start year, month and day and
 * credits/rating/score the end year, month and day.
 */
public class Activity_EditExperience extends SchooxActivity {
    /**
     * The list being edited, shared by the inputs, send() and the result intent; every element is
     * read back as a CertificateItem.
     */
    private ArrayList items;
    private boolean add;
    private int position;
    /**
     * Set after the first delete so that a repeated tap resends the list without removing a second
     * entry; it is kept in the saved state, so this still holds after recreation.
     */
    private boolean deleted;
    private EditText companyInput;
    private EditText titleInput;
    private EditText startYearInput;
    private EditText endYearInput;
    private CheckBox presentCheck;
    private EditText notesInput;
    private ProgressBar progressBar;
    private ProfileViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_edit_experience);
        // The saved state uses the same keys as the intent extras, so after recreation it fully
        // replaces them.
        Bundle data = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        items = data.getSerializable("list") == null ? new ArrayList() : (ArrayList) data.getSerializable("list");
        add = data.getBoolean("add", true);
        // -1 marks no entry; it is only read when add is false, so a launch for editing must carry
        // a valid index.
        position = data.getInt("position", -1);
        deleted = data.getBoolean("deleted", false);
        setActivityTitle(AppUtils.translate(add ? "Add Experience" : "Edit Experience"));

        companyInput = findViewById(ViewIds.nameInput);
        titleInput = findViewById(ViewIds.titleInput);
        startYearInput = findViewById(ViewIds.start_year_input);
        endYearInput = findViewById(ViewIds.end_year_input);
        presentCheck = findViewById(ViewIds.present_check);
        notesInput = findViewById(ViewIds.descriptionInput);
        progressBar = findViewById(ViewIds.progressBar);
        Button saveButton = findViewById(ViewIds.saveButton);
        Button deleteButton = findViewById(ViewIds.deleteButton);
        companyInput.setHint(AppUtils.translate("Company"));
        titleInput.setHint(AppUtils.translate("Title"));
        startYearInput.setHint(AppUtils.translate("Start year"));
        endYearInput.setHint(AppUtils.translate("End year"));
        presentCheck.setText(AppUtils.translate("I currently work here"));
        notesInput.setHint(AppUtils.translate("Notes"));
        saveButton.setText(AppUtils.translate("Save"));
        deleteButton.setText(AppUtils.translate("Delete"));
        deleteButton.setVisibility(add ? View.GONE : View.VISIBLE);

        if (!add) {
            CertificateItem item = (CertificateItem) items.get(position);
            companyInput.setText(item.getName());
            titleInput.setText(item.getUrl());
            // Years of 0 or less, including the -1 stored for none, show as empty fields.
            startYearInput.setText(item.getMaxAttempts() > 0 ? String.valueOf(item.getMaxAttempts()) : "");
            endYearInput.setText(item.getCredits() > 0 ? String.valueOf(item.getCredits()) : "");
            presentCheck.setChecked(item.isDone());
            notesInput.setText(item.getDescription());
        }
        saveButton.setOnClickListener(this::onSaveClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);

        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        // Each save or delete ends up here: loading updates come first, then the final code.
        viewModel.submitResult.observe(this, result -> onSaved((ListItem) result));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("list", items);
        outState.putBoolean("add", add);
        outState.putInt("position", position);
        outState.putBoolean("deleted", deleted);
    }

    private void onSaveClicked(View view) {
        // The company is the only required field; a company of only spaces counts as empty.
        if (AppUtils.nullIfEmpty(companyInput.getText().toString().trim()) == null) {
            AppUtils.showToast(this, AppUtils.translate("Please fill in the company"));
            return;
        }
        CertificateItem item = add ? new CertificateItem() : (CertificateItem) items.get(position);
        // New entries get id -1 and start day and month 1, so only the start year comes from the
        // form.
        if (add) {
            item.setId(-1);
            item.setAttempts(1);
            item.setPassed(1);
        }
        item.setName(companyInput.getText().toString().trim());
        item.setUrl(titleInput.getText().toString().trim());
        item.setDescription(notesInput.getText().toString().trim());
        String startYear = startYearInput.getText().toString().trim();
        // An empty start year is stored as -1, which onCreate shows again as an empty field.
        item.setMaxAttempts(startYear.isEmpty() ? -1 : Integer.parseInt(startYear));
        item.setDone(presentCheck.isChecked());
        // "Present" clears the end year, month and day to 0. Otherwise the end month and day
        // become 1, replacing any stored values, and an empty end year becomes -1. Example: end
        // year "2019" with the box unchecked sends endYear 2019, endMonth 1, endDay 1.
        if (item.isDone()) {
            item.setCredits(0);
            item.setRating(0);
            item.setScore(0);
        } else {
            String endYear = endYearInput.getText().toString().trim();
            item.setCredits(endYear.isEmpty() ? -1 : Integer.parseInt(endYear));
            item.setRating(1);
            item.setScore(1);
        }
        // After the first save the new entry becomes the edited one, so a retry after a failed
        // save updates it instead of appending it again. Example: with 3 entries already in the
        // list, position becomes 3.
        if (add) {
            items.add(item);
            add = false;
            position = items.size() - 1;
        }
        send();
    }

    private void onDeleteClicked(View view) {
        // The entry leaves the list before the server answers; if the save fails it stays removed,
        // and the next tap only resends.
        if (!deleted) {
            items.remove(position);
            deleted = true;
        }
        send();
    }

    private void send() {
        // Every entry is sent each time, so the server gets the full list rather than a change; a
        // deleted entry is simply absent from it.
        JSONArray experiences = new JSONArray();
        try {
            for (Object o : items) {
                CertificateItem item = (CertificateItem) o;
                JSONObject experience = new JSONObject();
                experience.put("id", item.getId());
                experience.put("company", item.getName());
                experience.put("title", item.getUrl());
                experience.put("notes", item.getDescription());
                experience.put("present", item.isDone());
                experience.put("startDay", item.getAttempts());
                experience.put("startMonth", item.getPassed());
                experience.put("startYear", item.getMaxAttempts());
                experience.put("endDay", item.getScore());
                experience.put("endMonth", item.getRating());
                experience.put("endYear", item.getCredits());
                experiences.put(experience);
            }
            // On a JSONException no request is made and the exception is only logged.
            viewModel.requestEdit(new JSONObject().put("experiences", experiences).toString());
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
    }

    private void onSaved(ListItem result) {
        progressBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
        if (result.isLoading()) {
            return;
        }
        // Code 0 is success: the edited list goes back to the caller with result code 31. Any
        // other code shows an error and keeps the screen open.
        if (result.getCode() == 0) {
            Intent intent = new Intent();
            intent.putExtra("list", items);
            setResult(31, intent);
            finish();
        } else {
            AppUtils.showGenericError(this);
        }
    }
}
