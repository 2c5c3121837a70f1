/*
 * Lists the skills of one group with checkboxes and keeps selectedMetrics as the running
 * selection, which it returns when the user goes back. The starting selection comes from the
 * intent or saved state. loadMetrics fetches the group's skills and hands them to the adapter
 * together with that selection, then sets up the select-all checkbox. The adapter reports changes
 * through the SelectionListener callbacks, which add to or remove from selectedMetrics and keep
 * the checkbox in step. Back is intercepted so the result always carries the current selection.
 */
package core.schoox.assignments.metrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import model.SkillsResponse;
import model.ItemSummary;
import model.GroupSkillsTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class Activity_GroupedSingleMetrics extends SchooxActivity implements SkillSelectAdapter.SelectionListener {

    /**
     * metrics holds the last loaded skills. selectedMetrics holds ItemSummary entries, and an item
     * counts as selected only if an entry with its id is flagged.
     */
    private ArrayList metrics, selectedMetrics;
    private SkillSelectAdapter adapter;
    private RecyclerView metricsList;
    private RelativeLayout progressView, emptyView;
    private long groupId;
    private String groupName;
    private CheckBox selectAllCheckBox;
    /**
     * Checking or unchecking the box tells the adapter to select or clear all items.
     * onAllSelectionChanged detaches this listener while it syncs the box.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            adapter.selectAll(isChecked);
        }
    };

    /**
     * Back always returns RESULT_OK with the current selection, even when nothing changed.
     */
    private final OnBackPressedCallback backCallback =
            new OnBackPressedCallback(true /* Enabled by default */) {
                @Override
                public void handleOnBackPressed() {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedMetrics",selectedMetrics);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_grouped_single_metrics);
        metrics = new ArrayList();
        selectedMetrics = new ArrayList();
        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        OnBackPressedDispatcher onBackPressedDispatcher =
                getOnBackPressedDispatcher();
        onBackPressedDispatcher.addCallback(
                this /* lifecycleOwner */,
                backCallback);

        // A fresh launch takes the group and starting selection from the intent. A recreation
        // takes them from the saved bundle.
        if (savedInstanceState == null) {
            groupId = getIntent().getLongExtra("groupId",0);
            groupName = getIntent().getStringExtra("groupName");
            selectedMetrics = (ArrayList) getIntent().getSerializableExtra("selectedMetrics");
        } else {
            groupId = savedInstanceState.getLong("groupId", 0);
            groupName = savedInstanceState.getString("groupName");
            selectedMetrics = (ArrayList) savedInstanceState.getSerializable("selectedMetrics");
        }

        setToolbarTitle(groupName);

        initViews();
        loadMetrics();
    }

    /**
     * The list stays empty until loadMetrics succeeds and fills the adapter.
     */
    private void initViews() {
        progressView = findViewById(ViewIds.progress_layout);
        emptyView = findViewById(ViewIds.empty_layout);
        TextView emptyLabel = findViewById(ViewIds.empty_text);
        emptyLabel.setText(AppUtils.translate("No Skills have been added in this group yet"));
        adapter = new SkillSelectAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        metricsList = findViewById(ViewIds.metrics_recycler);
        metricsList.setAdapter(adapter);
        metricsList.setLayoutManager(layoutManager);
    }

    private void loadMetrics() {
        GroupSkillsTask groupedMetricsFragment = new GroupSkillsTask(Application_Schoox.getInstance().getSettings().getServerUrl(),groupId,new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                // The progress layout is shown for the whole request and hidden in onFinish.
                setLoading(true);
            }

            @Override
            public void onFinish() {
                setLoading(false);
            }

            @Override
            public void onError(String details) {
                // On error only a message is shown, and the list keeps its previous state.
                AppUtils.showErrorMessage(Activity_GroupedSingleMetrics.this);
            }

            @Override
            public void onSuccess(JSONObject _json) {
                SkillsResponse coachingCard = SkillsResponse.fromJson(_json);
                // A missing or empty skill list shows the empty view. metrics and the select-all
                // section are then left as they were.
                if (coachingCard.getSkills() == null || coachingCard.getSkills().isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                    metricsList.setVisibility(View.GONE);
                }else{
                    metrics = coachingCard.getSkills();
                    emptyView.setVisibility(View.GONE);
                    metricsList.setVisibility(View.VISIBLE);
                    // The adapter receives both lists so it can check skills that are already
                    // selected. refreshSelectAll runs only after this, since it compares the
                    // loaded skills against the selection.
                    adapter.setItems(coachingCard.getSkills(), selectedMetrics);
                    refreshSelectAll();
                }
            }
        });

        groupedMetricsFragment.execute();
    }

    /**
     * Runs after each successful load. The checkbox starts checked only when the selection is
     * non-empty and every loaded skill is selected. For example, with 3 skills and all 3 ids
     * flagged in selectedMetrics it is checked; with 2 it is not. The listener is attached after
     * setChecked, so the initial state does not call adapter.selectAll.
     */
    private void refreshSelectAll() {
        TextView selectAllTitle = findViewById(ViewIds.select_all_text);
        selectAllTitle.setText(AppUtils.translate("Select All"));
        selectAllCheckBox = findViewById(ViewIds.select_all_checkbox);
        boolean isAllSelected = !selectedMetrics.isEmpty() && allSelected(metrics);
        selectAllCheckBox.setChecked(isAllSelected);
        selectAllCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        RelativeLayout selectAllSection = findViewById(ViewIds.select_all_layout);
        selectAllSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = selectAllCheckBox.isChecked();
                // Tapping the row toggles the box, and the toggle reaches the adapter through
                // checkedChangeListener.
                selectAllCheckBox.setChecked(!isChecked);
            }
        });
    }

    /**
     * Returns true for an empty list.
     */
    private boolean allSelected(ArrayList items) {
        for (Iterator<ItemSummary> iterator = items.iterator(); iterator.hasNext(); ) {
            ItemSummary item = iterator.next();
            if (!isSelected(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A linear scan by id. An unflagged entry with a matching id does not stop the scan, so a
     * later flagged entry with the same id still counts.
     */
    private boolean isSelected(ItemSummary item) {
        for (Iterator<ItemSummary> iterator = selectedMetrics.iterator(); iterator.hasNext(); ) {
            ItemSummary mgt = iterator.next();
            if (item.getId() == mgt.getId()) {
                if (mgt.isFlagged()) return true;
            }
        }
        return false;
    }

    private void showDescription(ItemSummary item) {
        new AlertDialogFragment.Builder()
                .setStyle(StyleIds2.dialog_style)
                .setTitle(AppUtils.translate("Description"))
                .setMessage(AppUtils.translate(item.getDescription()))
                .setPositiveButtonText(AppUtils.translate("OK"))
                .build()
                .show(getSupportFragmentManager(), "description");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("groupId", groupId);
        outState.putString("groupName", groupName);
        outState.putSerializable("selectedMetrics", selectedMetrics);
    }

    @Override
    public void onItemDeselected(ItemSummary item) {
        // Removes only the first entry with a matching id and clears the flag on the item passed
        // in.
        for (int i = 0; i < selectedMetrics.size(); ++i) {
            if (((ItemSummary) selectedMetrics.get(i)).getId() == item.getId()) {
                item.setFlagged(false);
                selectedMetrics.remove(i);
                break;
            }
        }
    }

    @Override
    public void onItemSelected(ItemSummary item) {
        // isSelected prevents duplicates, but only for flagged entries. If an entry with the same
        // id exists unflagged, isSelected returns false and the item is added again.
        if (!isSelected(item)) {
            item.setFlagged(true);
            selectedMetrics.add(item);
        }
    }

    @Override
    public void onInfoClicked(ItemSummary item) {
        showDescription(item);
    }

    @Override
    public void onAllSelectionChanged(boolean allSelected) {
        // The listener is detached so setChecked does not call selectAll back on the adapter. It
        // is reattached right after.
        selectAllCheckBox.setOnCheckedChangeListener(null);
        selectAllCheckBox.setChecked(allSelected);
        selectAllCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void setLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
