/*
 * Shows the employees and skills picked on the previous screen as two read-only lists. It sends
 * one request that assigns or unassigns all those skills for all those employees, depending on the
 * action string. onCreate loads the two lists and the action from the intent, or from the bundle
 * onSaveInstanceState wrote, and setupViews then fills the lists and wires the single button to
 * the matching request. A successful reply shows its "alert" text in a dialog, and pressing OK
 * there reaches onDialogClick, which returns RESULT_OK and closes the screen; the selection screen
 * then closes as well.
 */
package core.schoox.assignments.metrics;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import model.AssignSkillsTask;
import model.SkillsAdapter;
import model.UnassignSkillsTask;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_ReviewAssignment extends SchooxActivity implements AlertDialogFragment.DialogClickListener{
    /**
     * Both lists start empty, but onCreate replaces them with the lists from the intent or saved
     * state, and those same objects then back the adapters and the request tasks.
     */
    private ArrayList selectedEmployees = new ArrayList();
    private ArrayList selectedMetrics = new ArrayList();
    /**
     * Compared case-insensitively with "unassign"; any other value leads to the assign path.
     */
    private String action;

    private void assignEmployees() {
        // The request covers every selected metric and every selected employee together. Failures
        // reach onError, which shows a short message and leaves the screen open.
        AssignSkillsTask task = new AssignSkillsTask(Application_Schoox.getInstance().getSession().getUserId(), selectedMetrics, selectedEmployees, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                AppUtils.showErrorMessage(Activity_ReviewAssignment.this);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // optString yields an empty string when "alert" is missing, so the dialog still
                // opens and the user can still close the screen from it.
                String message = result.optString("alert");
                showMessageDialog(message);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });

        task.execute();
    }

    /**
     * Field initializers run at construction, before onCreate, so this listener and
     * unassignListener already exist when setupViews attaches one of them.
     */
    private View.OnClickListener assignListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            assignEmployees();
        }
    };

    private void setupViews() {
        TextView tv = findViewById(ViewIds.employeesHeader);
        tv.setText(AppUtils.translate("Employees Selected"));

        SkillsAdapter adapter = new SkillsAdapter();
        adapter.setItems(selectedEmployees);

        // Each RecyclerView needs its own LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView at a time; this is why a second one is created below.
        LinearLayoutManager llm = new LinearLayoutManager(this);

        RecyclerView rv = findViewById(ViewIds.employeesList);
        rv.setAdapter(adapter);
        rv.setLayoutManager(llm);

        tv = findViewById(ViewIds.skillsHeader);
        tv.setText(AppUtils.translate("Skills"));

        MetricAdapter metricsAdapter = new MetricAdapter();
        metricsAdapter.setItems(selectedMetrics);

        llm = new LinearLayoutManager(this);

        rv = findViewById(ViewIds.skillsList);
        rv.setAdapter(metricsAdapter);
        rv.setLayoutManager(llm);

        Button button = findViewById(ViewIds.actionButton);
        // For example "unassign" or "Unassign" picks the unassign title, label and listener, while
        // "assign" or any other text picks the assign ones.
        if (action.equalsIgnoreCase("unassign")) {
            setToolbarTitle(AppUtils.translate("Skills to Unassign"));
            button.setText(AppUtils.translate("Unassign"));
            button.setOnClickListener(unassignListener);
        } else {
            setToolbarTitle(AppUtils.translate("Skills to Assign"));
            button.setText(AppUtils.translate("Assign"));
            button.setOnClickListener(assignListener);
        }
    }

    /**
     * Request id and fragment tag are both "dialogResponseMessage", which is the id onDialogClick
     * checks before closing the screen.
     */
    private void showMessageDialog(String message) {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder()
                .setMessage(message)
                .setRequestId("dialogResponseMessage")
                .setOkText(AppUtils.translate("OK"))
                .build();

        dialog.show(getSupportFragmentManager(), "dialogResponseMessage");
    }

    /**
     * Same flow as assignEmployees but with UnassignSkillsTask: one request for all selected
     * skills and employees, the reply text in the dialog, and a short error message on failure.
     */
    private void unassignEmployees() {
        UnassignSkillsTask task = new UnassignSkillsTask(Application_Schoox.getInstance().getSession().getUserId(), selectedMetrics, selectedEmployees, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                AppUtils.showErrorMessage(Activity_ReviewAssignment.this);
            }

            @Override
            public void onSuccess(JSONObject result) {
                String message = result.optString("alert");
                showMessageDialog(message);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });

        task.execute();
    }

    private View.OnClickListener unassignListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            unassignEmployees();
        }
    };

    @Override
    public void onDialogClick(String requestId, boolean result, Serializable serializable) {
        // Only a positive answer to the response dialog closes the screen; other request ids or a
        // false result leave it open.
        if ("dialogResponseMessage".equals(requestId)) {
            if (result) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activityReviewAssignment);

        // A fresh start reads the intent extras, and a recreation reads the same key names that
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            selectedEmployees = (ArrayList) getIntent().getSerializableExtra("selectedEmployees");
            selectedMetrics = (ArrayList) getIntent().getSerializableExtra("selectedMetrics");
            action = getIntent().getStringExtra("action");
        } else {
            selectedEmployees = (ArrayList) savedInstanceState.getSerializable("selectedEmployees");
            selectedMetrics = (ArrayList) savedInstanceState.getSerializable("selectedMetrics");
            action = savedInstanceState.getString("action");
        }

        // setupViews reads action and both lists, so it must run after they are loaded.
        setupViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putSerializable("selectedMetrics", selectedMetrics);
        outState.putString("action", action);
    }
}
