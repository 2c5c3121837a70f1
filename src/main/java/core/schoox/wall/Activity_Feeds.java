/*
 * Hosts the wall screen by placing a WallFragment, built from a group id and that group's
 * approval, pending, scheduled and create settings, into the fragment container. The values come
 * from intent extras on first creation and from saved state afterwards. onSaveInstanceState writes
 * them back under the same keys so they survive recreation. A groupId above zero selects the
 * "Group Wall" title, otherwise "Wall", and the toolbar home item is routed to the back-press
 * dispatcher.
 */
package core.schoox.wall;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;

public class Activity_Feeds extends SchooxActivity implements AlertDialogFragment.DialogClickListener {

  private int groupId;

  private boolean postsShouldBeApproved;
  private int pendingApprovalCount;
  private int scheduledPostCount;
  private boolean canCreate;

  @Override
  public void onDialogClick(String dialogTag, boolean okClick, Serializable data) {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(LayoutIds2.activityFeeds);

    if (savedInstanceState == null) {

      // Defaults on first start: groupId 0, approval required true, pending and scheduled counts
      // 0, create permission false.
      groupId = getIntent().getExtras().getInt("groupId", 0);
      postsShouldBeApproved = getIntent().getExtras().getBoolean("groupPostsShouldBeApproved", true);
      pendingApprovalCount = getIntent().getExtras().getInt("groupPostsPendingApproval");
      scheduledPostCount = getIntent().getExtras().getInt("groupScheduledPosts");
      canCreate = getIntent().getExtras().getBoolean("groupCanCreate", false);
    }

    else {
      groupId = savedInstanceState.getInt("groupId");
      postsShouldBeApproved = savedInstanceState.getBoolean("groupPostsShouldBeApproved", true);
      pendingApprovalCount = savedInstanceState.getInt("groupPostsPendingApproval");

      scheduledPostCount = savedInstanceState.getInt("groupScheduledPosts");
      canCreate = savedInstanceState.getBoolean("groupCanCreate", false);
    }

    setToolbarTitle(
        groupId > 0 ? AppUtils.translate("Group Wall") : AppUtils.translate("Wall"));

    // This runs on every creation, including after restore, so a new WallFragment replaces
    // whatever the container held under the tag "FragmentFeeds".
    WallFragment fragment = WallFragment.newInstance(groupId, postsShouldBeApproved,
        pendingApprovalCount, scheduledPostCount, canCreate);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(ViewIds.fragmentContainer, fragment, "FragmentFeeds");
    fragmentTransaction.commit();

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        getOnBackPressedDispatcher().onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("groupId", groupId);
    outState.putBoolean("groupPostsShouldBeApproved", postsShouldBeApproved);
    outState.putInt("groupPostsPendingApproval", pendingApprovalCount);
    outState.putInt("groupScheduledPosts", scheduledPostCount);
    outState.putBoolean("groupCanCreate", canCreate);
  }



}
