/*
 * Shows a list of goal summaries passed in through the launching intent, as a one-column list with
 * dividers or, when the layout holds a two-pane marker view, as a two-column grid with spacing.
 * The list and the view type survive recreation through the saved-state bundle. Two
 * local-broadcast receivers keep the shown list in step with changes made elsewhere: one updates a
 * goal's progress, and the other removes a deleted goal and announces a reload for its id. Tapping
 * a row opens the goal card for that goal and passes on the view type.
 */
package core.schoox.goalCard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import app.model2.GoalSummary;
import resources.DrawableIds;
import resources.LayoutIds;
import app.resources2.ViewIds;
import app.decoration.SpacingItemDecoration;

import java.util.ArrayList;

public class Activity_CascadedGoals extends SchooxActivity implements GoalProgressAdapter.ItemClickListener{

    private RecyclerView recyclerView;
    private GoalProgressAdapter adapter;
    /**
     * Raw list of GoalSummary items, cast when iterated in the receivers; it is null if neither
     * the intent nor the saved state carried a list, and both receivers check for that before use.
     */
    private ArrayList cascadedGoals;
    private String viewType;

    private boolean twoPane;

    /**
     * Sends a local "reloadGoal" broadcast with the id under "goal_id" so other listeners in the
     * app process can refresh that goal.
     */
    private void broadcastReloadGoal(long goalId) {
        Intent intent = new Intent("reloadGoal");
        Bundle extras = new Bundle();
        extras.putLong("goal_id", goalId);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private BroadcastReceiver updateStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id or progress falls back to 0, and only the first goal whose id matches
            // gets the new progress.
            long goalId = intent.getExtras().getLong("goal_id", 0);
            long progress = intent.getExtras().getLong("progress_value", 0);

            if (cascadedGoals != null) {
                for (GoalSummary goal : (ArrayList<GoalSummary>) cascadedGoals) {
                    if (goal.getId() == goalId) {
                        goal.setProgress(progress);
                        break;
                    }
                }
                // Redraws the whole list even when no goal matched.
                adapter.notifyDataSetChanged();
            }
        }
    };

    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long goalId = intent.getExtras().getLong("goal_id", 0);

            if (cascadedGoals != null) {
                for (GoalSummary goal : (ArrayList<GoalSummary>) cascadedGoals) {
                    if (goal.getId() == goalId) {
                        // The removal inside the for-each loop is followed at once by break, so
                        // the iterator never advances over the changed list, which would throw a
                        // ConcurrentModificationException.
                        cascadedGoals.remove(goal);
                        // The reload is announced only when a matching goal was actually removed.
                        broadcastReloadGoal(goalId);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onItemClick(GoalSummary goal) {
        Intent intent = new Intent(Activity_CascadedGoals.this, Activity_GoalCard.class);
        Bundle extras = new Bundle();
        extras.putLong("goal_id", goal.getId());
        extras.putString("view_type", viewType);
        extras.putString("goal_title", goal.getTitle());
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_cascaded_goals);

        // Both receivers stay registered until onDestroy, so the list keeps updating while this
        // screen sits behind another activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateStatusReceiver, new IntentFilter("updateGoalsListAfterUpdateStatus"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, new IntentFilter("updateGoalsListAfterDeleteGoal"));

        // A fresh launch reads the goals and view type from the intent, and a recreated activity
        // reads the copies stored by onSaveInstanceState; a missing view type becomes an empty
        // string.
        if (savedInstanceState == null) {
            cascadedGoals = (ArrayList) getIntent().getSerializableExtra("cascaded_goals");
            viewType = getIntent().getExtras().getString("view_type", "");
        } else {
            cascadedGoals = (ArrayList) savedInstanceState.getSerializable("cascaded_goals");
            viewType = savedInstanceState.getString("view_type", "");
        }
        setActivityTitle(AppUtils.getLocalizedString("Cascaded Goals"));
        setupToolbar();

        recyclerView = findViewById(ViewIds.cascaded_goals_list);
        twoPane               = findViewById(ViewIds.two_pane_marker) != null;
        adapter = new GoalProgressAdapter(this);
        recyclerView.setAdapter(adapter);
        // Example: with the marker present, spanCount is 2 and goals appear two per row; without
        // it, spanCount is 1 and the grid acts as a plain vertical list.
        final int spanCount = twoPane ? 2 : 1;

        // GridLayoutManager extends LinearLayoutManager, which supplies the orientation that the
        // divider below needs.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        if (twoPane) {
            SpacingItemDecoration decoration = new SpacingItemDecoration(
                    spanCount,
                    AppUtils.dpToPx(this, 6),
                    true);
            recyclerView.addItemDecoration(decoration);
        } else {
            DividerItemDecoration divider = new DividerItemDecoration(this, layoutManager.getOrientation());
            divider.setDrawable(
                    ContextCompat.getDrawable(this, DrawableIds.list_divider));
            recyclerView.addItemDecoration(divider);
        }

        adapter.setItems(cascadedGoals);


    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cascaded_goals", cascadedGoals);
        outState.putString("view_type", viewType);
    }
}
