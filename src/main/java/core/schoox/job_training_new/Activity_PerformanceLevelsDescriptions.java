/*
 * Shows a read-only list of performance levels that the caller passes in. On first launch the list
 * comes from the "performances" serializable extra, and after recreation it comes from the saved
 * state. It is then handed to a LevelAdapter shown in a vertical RecyclerView.
 */
package core.schoox.job_training_new;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.task.LevelAdapter;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

public class Activity_PerformanceLevelsDescriptions extends SchooxActivity {

	private RecyclerView recyclerView;
	private LevelAdapter adapter;
	private ArrayList performances;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activityPerformanceLevelsDescriptions);
		// A null state means a fresh launch, so the intent must carry extras; if getExtras()
		// returned null, this line would throw.
		if(savedInstanceState == null) {
			performances = (ArrayList) getIntent().getExtras().getSerializable("performances");
		} else {
			performances = (ArrayList) savedInstanceState.getSerializable("performances");
		}

		setActionBarTitle(AppUtils.localize("Ranking Level Info"));
		initToolbar();

		recyclerView = findViewById(ViewIds.performanceLevelsList);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		adapter = new LevelAdapter();
		adapter.setLevels(performances);
		adapter.notifyDataSetChanged();
		recyclerView.setAdapter(adapter);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving under the same key lets onCreate restore the list without reading the intent
		// again.
		outState.putSerializable("performances", performances);
	}
}
