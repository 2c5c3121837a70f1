/*
 * Fetches the ranking level definitions and shows them in a list. onCreate sets up the screen and
 * stores the progress bar before starting the request, because the task listener's onStart and
 * onFinish use that field. A parsed LevelList is passed to populateLevels, which builds the
 * adapter and reveals the list.
 */
package core.schoox.skillsManualAssessment.metricsAssessments;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.performance.CurrentJobsAdapter;
import app.performance.LevelList;
import app.performance.SkillLevelInfoTask;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import org.json.JSONObject;

public class Activity_RankingLevelsInfo extends SchooxActivity {

    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityRankingLevelsInfo);
        setActivityTitle(AppUtils.translate("Ranking Level Info"));
        initToolbar();

        // Must be assigned before loadRankingLevels, since the listener toggles this bar as soon
        // as the task starts.
        progressBar = findViewById(ViewIds.loading);
        loadRankingLevels();
    }

    private void loadRankingLevels() {
        new SkillLevelInfoTask(new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                AppUtils.showError(Activity_RankingLevelsInfo.this);
            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject result) {
                LevelList levelList = LevelList.fromJson(result);
                populateLevels(levelList);
            }
        }).execute();
    }

    /**
     * A new adapter and layout manager are attached on each call, replacing any set before; the
     * list is made visible only here.
     */
    private void populateLevels(LevelList levelList) {
        CurrentJobsAdapter adapter = new CurrentJobsAdapter();
        adapter.setItems(levelList.getLevels());
        LinearLayoutManager llm = new LinearLayoutManager(this);

        RecyclerView recyclerView = findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(llm);

        recyclerView.setVisibility(View.VISIBLE);
    }

}
