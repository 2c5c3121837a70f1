/*
 * Form that creates a new task on a goal, or edits an existing one when a GoalTask comes in the
 * intent extras. setupViews fills the fields, connects two date fields to a date picker and to
 * clear icons, and passes the values to GoalCardViewModel.saveTask on save. The view model's
 * saved-task LiveData then closes the screen with the saved task and the edit flag as its result,
 * or shows an error when it delivers null. The goal id and the task survive recreation through the
 * saved-state bundle.
 */
package core.schoox.goalCard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.binding.TaskFormBinding;
import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.SchooxActivity;
import resources.LayoutIds;
import goal.tasks.GoalTask;

import java.util.Date;

public class Activity_CreateTask extends SchooxActivity implements DatePickerFragment.OnDateChosenListener {

    /**
     * True in edit mode. It decides whether the second date field is shown and sent, and it is
     * returned to the caller with the saved task.
     */
    private boolean editable;

    @Override
    public void onDateChosen(long dateMilliseconds, long requestCode) {
        updateDateText(dateMilliseconds * 1000, requestCode);
    }

    private TaskFormBinding binding;
    private long goalId;
    private GoalTask task;
    private GoalCardViewModel viewModel;

    private void updateDateText(long dateMillis, long requestCode) {
        // Request code 1 belongs to completionDateText and code 2 to titleText; any other code
        // changes nothing.
        if (requestCode == 1) {
            binding.completionDateText.setText(DateTimeUtils.formatDefaultDateMillis(dateMillis));

        } else if (requestCode == 2) {
            binding.titleText.setText(DateTimeUtils.formatDefaultDateMillis(dateMillis));
        }
    }

    private void setupViews() {
        binding.descriptionInput.setHint(AppUtils.getLocalizedString("Write here…"));
        binding.nameInput.setHint(AppUtils.getLocalizedString("Write here…"));

        // Both hints show today's date in the default format as an example.
        binding.completionDateText.setHint(
                String.format(
                        AppUtils.getLocalizedString("e.g. %s"),
                        DateTimeUtils.formatDefaultDate(new Date(System.currentTimeMillis()))
                )
        );
        binding.titleText.setHint(
                String.format(
                        AppUtils.getLocalizedString("e.g. %s"),
                        DateTimeUtils.formatDefaultDate(new Date(System.currentTimeMillis()))
                )
        );

        // In edit mode, a missing or empty task field leaves its input blank. completionDateText
        // is filled from the task's due date and titleText from its completed date.
        if (task != null) {
            setActivityTitle(AppUtils.getLocalizedString("Edit Task"));
            // Save starts enabled in edit mode, and typing into the name field still switches it
            // on and off.
            binding.saveButton.setEnabled(true);
            binding.descriptionInput.setText(AppUtils.nonEmptyOrNull(task.getDescription()) != null ? task.getDescription() : "");
            binding.nameInput.setText(AppUtils.nonEmptyOrNull(task.getTitle()) != null ? task.getTitle() : "");
            binding.completionDateText.setText(AppUtils.nonEmptyOrNull(task.getDueDateUTC()) != null ? DateTimeUtils.formatStoredDate(task.getDueDateUTC()) : "");
            binding.titleText.setText(AppUtils.nonEmptyOrNull(task.getCompletedUTC()) != null ? DateTimeUtils.formatStoredDate(task.getCompletedUTC()) : "");
            binding.detailsContainer2.setVisibility(View.VISIBLE);
            binding.subtitleText.setVisibility(View.VISIBLE);
            editable = true;
        } else {
            // Create mode hides the second date field and its subtitle, and save stays off until a
            // name is typed.
            binding.saveButton.setEnabled(false);
            setActivityTitle(AppUtils.getLocalizedString("Create Task"));
            binding.detailsContainer2.setVisibility(View.GONE);
            binding.subtitleText.setVisibility(View.GONE);
            editable = false;
        }

        setupToolbar();

        binding.completionDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(binding.completionDateText.getText().toString(),1L);
            }
        });

        binding.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(binding.titleText.getText().toString(),2L);
            }
        });

        binding.iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.completionDateText.setText("");
            }
        });

        binding.iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.titleText.setText("");
            }
        });

        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays disabled until the view model answers, which prevents duplicate saves.
                binding.saveButton.setEnabled(false);

                // The shown date is parsed back and formatted again as yyyy-MM-dd for saving, and
                // an empty field is sent as an empty string.
                String completionDateString = binding.completionDateText.getText().toString().isEmpty()
                        ? ""
                        : DateTimeUtils.formatDateWithPattern(DateTimeUtils.parseDate(binding.completionDateText.getText().toString()), "yyyy-MM-dd");

                String dueDateString = binding.titleText.getText().toString().isEmpty()
                        ? ""
                        : DateTimeUtils.formatDateWithPattern(DateTimeUtils.parseDate(binding.titleText.getText().toString()), "yyyy-MM-dd");

                // Arguments in order: goal id, name, description, the date from
                // completionDateText, the task id (empty when creating), and the date from
                // titleText, which is sent only in edit mode.
                viewModel.saveTask(
                        goalId,
                        binding.nameInput.getText().toString(),
                        binding.descriptionInput.getText().toString(),
                        completionDateString,
                        task != null && AppUtils.nonEmptyOrNull(task.getId()) != null ? task.getId() : "",
                        editable ? dueDateString : ""
                );
            }
        });

        binding.nameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save depends on the title only; clearing it disables saving even when
                // editing.
                if (s.length() > 0) {
                    binding.saveButton.setEnabled(true);
                } else {
                    binding.saveButton.setEnabled(false);
                }
            }
        });
    }

    private void showDatePicker(String dateString, long requestCode) {
        // Chooses the picker's starting time: now when the field is empty or its text can't be
        // parsed, otherwise the parsed date.
        long date = dateString.isEmpty() ? new Date(System.currentTimeMillis()).getTime() : DateTimeUtils.parseDate(dateString) != null ? DateTimeUtils.parseDate(dateString).getTime() : new Date(System.currentTimeMillis()).getTime();

        // The start time is passed in seconds, and the request code is the 1 or 2 that
        // updateDateText checks to tell the two fields apart.
        DateTimeUtils.showDatePicker(date / 1000,0, -1L, (int) requestCode, this, getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, LayoutIds.activity_create_task);
        viewModel = new ViewModelProvider(this).get(GoalCardViewModel.class);

        task = new GoalTask();

        if(savedInstanceState == null) {
            goalId = getIntent().getExtras().getLong("goal_id", 0);
            task = (GoalTask) getIntent().getExtras().getSerializable("task");
        } else {
            goalId = savedInstanceState.getLong("goal_id", 0);
            task = (GoalTask) savedInstanceState.getSerializable("task");
        }

        viewModel.getSavedTaskData().observe(this, new Observer<GoalTask>() {
            @Override
            public void onChanged(GoalTask goalTask) {
                // Re-enabled for both outcomes, so a failed save can be retried.
                binding.saveButton.setEnabled(true);
                if(goalTask != null){
                    returnEditedTask(goalTask);
                } else {
                    AppUtils.showError(Activity_CreateTask.this);
                }
            }
        });

        setupViews();

    }

    private void returnEditedTask(GoalTask task) {
        Intent returnIntent = new Intent();
        Bundle extras = new Bundle();
        // The caller receives the task delivered by the view model rather than the local copy,
        // plus whether this was an edit.
        extras.putSerializable("editable_task", task);
        extras.putBoolean("editable", editable);
        returnIntent.putExtras(extras);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("goal_id", goalId);
        outState.putSerializable("task", task);
    }
}
