/*
 * Edits a profile's education list in memory and saves the whole list through ProfileViewModel.
 * onCreate reads the list, mode and index from the intent extras or, after recreation, from the
 * saved state. Save and delete change the shared items list first, then send() turns every entry
 * into one "educations" JSON array. The view model's editResult drives onSaved, which shows the
 * progress bar while loading and closes the screen only on code 0. A failed save therefore keeps
 * the changed list in memory for another try.
 */
package core.schoox.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProvider;

import app.profile.ProfileViewModel;
import app.profile.StatItem;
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
 * Adds an education entry ("add" true) or edits or deletes the one at "position" of "list". The
 * whole list is saved, and sent back under "list" with result code 30 once the server took it.
 * An education is a StatItem: label is the school, title the degree, subtitle the description,
 * count the year, level the month, rate the day, rank the id, points the institution, url the
 * institute, position the country id, total the country and completed "not listed".
 */
public class Activity_EditEducation extends SchooxActivity {
    /**
     * The list being edited, shared by the inputs, send() and the result intent; every element is
     * read back as a StatItem.
     */
    private ArrayList items;
    private boolean add;
    private int position;
    /**
     * Set after the first delete so that a repeated tap, for example after a failed save, resends
     * the list without removing a second entry.
     */
    private boolean deleted;
    private EditText schoolInput;
    private EditText degreeInput;
    private EditText yearInput;
    private EditText descriptionInput;
    private ProgressBar progressBar;
    private ProfileViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_edit_education);
        // After recreation the saved state holds the same three keys that onSaveInstanceState
        // writes, so it replaces the intent extras.
        Bundle data = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        items = data.getSerializable("list") == null ? new ArrayList() : (ArrayList) data.getSerializable("list");
        add = data.getBoolean("add", true);
        // -1 marks no entry; it is only read when add is false, so a launch for editing must carry
        // a valid index.
        position = data.getInt("position", -1);
        setActivityTitle(AppUtils.translate(add ? "Add Education" : "Edit Education"));

        schoolInput = findViewById(ViewIds.nameInput);
        degreeInput = findViewById(ViewIds.titleInput);
        yearInput = findViewById(ViewIds.year_input);
        descriptionInput = findViewById(ViewIds.descriptionInput);
        progressBar = findViewById(ViewIds.progressBar);
        Button saveButton = findViewById(ViewIds.saveButton);
        Button deleteButton = findViewById(ViewIds.deleteButton);
        schoolInput.setHint(AppUtils.translate("School"));
        degreeInput.setHint(AppUtils.translate("Degree"));
        yearInput.setHint(AppUtils.translate("Year"));
        descriptionInput.setHint(AppUtils.translate("Description"));
        saveButton.setText(AppUtils.translate("Save"));
        deleteButton.setText(AppUtils.translate("Delete"));
        deleteButton.setVisibility(add ? View.GONE : View.VISIBLE);

        if (!add) {
            StatItem item = (StatItem) items.get(position);
            schoolInput.setText(item.getLabel());
            degreeInput.setText(item.getTitle());
            // A year of 0 stands for none and shows as an empty field rather than "0".
            yearInput.setText(item.getCount() > 0 ? String.valueOf(item.getCount()) : "");
            descriptionInput.setText(item.getSubtitle());
        }
        saveButton.setOnClickListener(this::onSaveClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);

        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        // Each save or delete ends up here: loading updates come first, then the final code.
        viewModel.editResult.observe(this, result -> onSaved((ListItem) result));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("list", items);
        outState.putBoolean("add", add);
        outState.putInt("position", position);
    }

    private void onSaveClicked(View view) {
        // The school is the only required field; a school of only spaces counts as empty.
        if (AppUtils.nullIfEmpty(schoolInput.getText().toString().trim()) == null) {
            AppUtils.showToast(this, AppUtils.translate("Please fill in the school"));
            return;
        }
        StatItem item = add ? new StatItem() : (StatItem) items.get(position);
        // New entries get -1 for the id, institution, country id and country, and 1 for month and
        // day, so only school, degree, description and year come from the form.
        if (add) {
            item.setRank(-1);
            item.setPosition(-1);
            item.setTotal(-1);
            item.setPoints(-1);
            item.setLevel(1);
            item.setRate(1);
        }
        item.setLabel(schoolInput.getText().toString().trim());
        item.setTitle(degreeInput.getText().toString().trim());
        item.setSubtitle(descriptionInput.getText().toString().trim());
        String year = yearInput.getText().toString().trim();
        // An empty year is stored as 0, which onCreate shows again as an empty field.
        item.setCount(year.isEmpty() ? 0 : Integer.parseInt(year));
        // After the first save the new entry becomes the edited one: add turns false and position
        // points at it. A retry after a failed save then updates that entry instead of appending
        // it again. Example: with 2 entries already in the list, the new one sits at position 2.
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
        JSONArray educations = new JSONArray();
        try {
            for (Object o : items) {
                StatItem item = (StatItem) o;
                JSONObject education = new JSONObject();
                education.put("id", item.getRank());
                education.put("institution", item.getPoints());
                education.put("degree", item.getTitle());
                education.put("year", item.getCount());
                education.put("month", item.getLevel());
                education.put("day", item.getRate());
                education.put("description", item.getSubtitle());
                education.put("name", item.getLabel());
                education.put("country_id", item.getPosition());
                education.put("institute", item.getUrl());
                education.put("notListed", item.isCompleted());
                education.put("country", item.getTotal());
                educations.put(education);
            }
            // On a JSONException no request is made and the exception is only logged.
            viewModel.requestCreate(new JSONObject().put("educations", educations).toString());
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
    }

    private void onSaved(ListItem result) {
        progressBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
        if (result.isLoading()) {
            return;
        }
        // Code 0 is success: the edited list goes back to the caller with result code 30. Any
        // other code shows an error and keeps the screen open.
        if (result.getCode() == 0) {
            Intent intent = new Intent();
            intent.putExtra("list", items);
            setResult(30, intent);
            finish();
        } else {
            AppUtils.showGenericError(this);
        }
    }
}
