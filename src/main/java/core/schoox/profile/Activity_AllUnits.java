/*
 * Shows the list of units or jobs passed in under "units" through a JobsAdapter in a vertical
 * list. The list is saved under the same key, so after recreation it comes from the bundle instead
 * of the intent.
 */
package core.schoox.profile;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

public class Activity_AllUnits extends SchooxActivity {
    private ArrayList units;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_all_units);

        // Both sources use the "units" key, so one lookup serves first launch and recreation
        // alike.
        Bundle savedData = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        units = (ArrayList) savedData.getSerializable("units");

        recyclerView = findViewById(ViewIds.units_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        JobsAdapter adapter = new JobsAdapter(units);
        recyclerView.setAdapter(adapter);

        setActionBarTitle(AppUtils.localize("All units/jobs"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Going through the back dispatcher lets any registered back callbacks run before the
            // activity closes.
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("units", units);
    }
}
