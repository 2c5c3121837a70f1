package core.schoox.groups;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/**
 * Creates a group ("isCreate" true) or edits the group "groupId" through FormFragment. The group
 * the server returns goes to the open screens: a new one to the groups list ("newGroup"), an
 * edited one to its card ("refreshGroupCard") and to the list ("updateGroup").
 */
public class Activity_EditGroup extends SchooxActivity implements FormFragment.GroupFormListener {

    private boolean isCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_group_container);

        Bundle data = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        isCreate = data.getBoolean("isCreate");
        int groupId = data.getInt("groupId");
        setActivityTitle(isCreate ? AppUtils.translate("Create Group") : AppUtils.translate("Edit Group"));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.fragment_container, FormFragment.newInstance(isCreate, groupId))
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(getIntent().getExtras());
    }

    @Override
    public void onGroupSubmitted(Group group) {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        if (isCreate) {
            broadcasts.sendBroadcast(new Intent("newGroup").putExtra("newGroup", group));
        } else {
            broadcasts.sendBroadcast(new Intent("refreshGroupCard").putExtra("newGroup", group));
            broadcasts.sendBroadcast(new Intent("updateGroup").putExtra("groupData", group.getGroupData()));
        }
        finish();
    }
}
