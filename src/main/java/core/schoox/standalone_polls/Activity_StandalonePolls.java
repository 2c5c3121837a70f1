/*
 * Reads groupId and acadId from the launching intent on first creation, or from the state
 * onSaveInstanceState wrote after recreation. It then hands both to a new PollsFragment as
 * arguments and shows it in the container. The action bar's home button is routed through the back
 * dispatcher.
 */
package core.schoox.standalone_polls;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import polls.ui.PollsFragment;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class Activity_StandalonePolls extends SchooxActivity {
    private int groupId;
    private int acadId;
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_standalone_polls);
        setupActionBar(AppUtils.localize("Group Polls"));
        // Missing extras default to 0; after recreation both values come from the keys
        // onSaveInstanceState writes.
        groupId = savedInstanceState == null ? getIntent().getExtras().getInt("groupId", 0) : savedInstanceState.getInt("groupId");
        acadId = savedInstanceState == null ? getIntent().getExtras().getInt("acadId", 0) : savedInstanceState.getInt("acadId");
        Fragment fragment = new PollsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("acadId", acadId);
        bundle.putInt("groupId", groupId);
        fragment.setArguments(bundle);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // This runs on every onCreate, so after recreation the fragment the system restored is
        // replaced by a new one built from the saved ids.
        fragmentTransaction.replace(ViewIds.fragment_container, fragment, "polls");
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through the back dispatcher so it behaves like the back button.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("groupId", groupId);
        outState.putInt("acadId", acadId);
    }


}
