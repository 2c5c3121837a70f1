/*
 * Hosts the prerequisites or equivalents screen. It reads eight parameters from the saved state
 * or, on first launch, from the intent extras, sets the action bar title from them, and passes
 * them all to a PrerequisitesFragment placed in the container. onSaveInstanceState writes the same
 * eight keys that onCreate reads back, so a key renamed in one place must be renamed in the other.
 */
package core.schoox.prerequisites;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.catalog3.PrerequisitesFragment;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

public class Activity_Prerequisites extends SchooxActivity {

    private int courseId;
    private int academyId;
    private int tpId;
    private int mode;
    private boolean isEquivalent = false;
    private boolean isManaged;
    private int eventId;
    private String eventType;

    /**
     * Equivalent with an empty event type gives "Equivalent", equivalent with any other event type
     * gives "Equivalent Events", and anything not equivalent gives "Prerequisites". eventType must
     * be non-null here, which holds because onCreate reads it with a "" default.
     */
    private void updateTitle() {
        setActionBarTitle(isEquivalent && eventType.equals("") ? AppUtils.localize("Equivalent") : isEquivalent ? AppUtils.localize("Equivalent Events") : AppUtils.localize("Prerequisites"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_prerequisites);

        // Saved state wins over the intent, so values restored after recreation are used; the
        // intent branch assumes the extras bundle is present.
        if(savedInstanceState!=null){
            mode = savedInstanceState.getInt("mode");
            courseId = savedInstanceState.getInt("courseId");
            academyId = savedInstanceState.getInt("academyId");
            tpId = savedInstanceState.getInt("tpId");
            isEquivalent = savedInstanceState.getBoolean("isEquivalent", false);
            isManaged = savedInstanceState.getBoolean("isManaged", false);
            eventId = savedInstanceState.getInt("eventId");
            eventType = savedInstanceState.getString("eventType", "");
        }else{
            mode = getIntent().getExtras().getInt("mode");
            courseId = getIntent().getExtras().getInt("courseId");
            academyId = getIntent().getExtras().getInt("academyId");
            tpId = getIntent().getExtras().getInt("tpId");
            isEquivalent = getIntent().getExtras().getBoolean("isEquivalent", false);
            isManaged = getIntent().getExtras().getBoolean("isManaged", false);
            eventId = getIntent().getExtras().getInt("eventId");
            eventType = getIntent().getExtras().getString("eventType", "");
        }

        updateTitle();

        FragmentManager mgr = getSupportFragmentManager();

        // Each onCreate builds a new fragment, and replace swaps out whatever is in the container,
        // including one the fragment manager restored.
        PrerequisitesFragment fragment = PrerequisitesFragment.newInstance(academyId, courseId, tpId, eventId, eventType, mode, isEquivalent, isManaged);

        FragmentTransaction transaction = mgr.beginTransaction();

        // The "prerequisites" tag lets other code find this fragment through the fragment manager.
        transaction.replace(ViewIds.prerequisites_container, fragment, "prerequisites");

        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate returns.
        transaction.commitNow();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("mode", mode);
        savedInstanceState.putInt("courseId", courseId);
        savedInstanceState.putInt("academyId", academyId);
        savedInstanceState.putInt("tpId", tpId);
        savedInstanceState.putBoolean("isEquivalent", isEquivalent);
        savedInstanceState.putBoolean("isManaged", isManaged);
        savedInstanceState.putInt("eventId", eventId);
        savedInstanceState.putString("eventType", eventType);
    }
}
