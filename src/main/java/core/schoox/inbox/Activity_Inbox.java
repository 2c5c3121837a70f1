/*
 * Lists the message folders for one academy and swaps in an InboxFragment when a folder is chosen.
 * onCreate reads academyId and action, binds the views, and runs a PermissionsTask. On success the
 * parsed permissions decide which rows show, and the requested folder opens, if any. On error,
 * default ResponsePermissions are used and the folder list is shown. viewMode 0 is the folder list
 * and 1 the open folder. Back and home go from 1 to 0 unless the intent carries isHomePrevious.
 * Compose opens Activity_NewMessage, and a result code of 100 refreshes the open folder.
 */
package core.schoox.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.activity.result.contract.ActivityResultContracts;

import app.autoresponse.ResponsePermissions;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import org.json.JSONObject;

public class Activity_Inbox extends SchooxActivity implements View.OnClickListener {
  private long academyId;
  /**
   * 0 means the folder list and 1 means a folder's messages in contentFrame; setViewMode is the
   * only place it changes.
   */
  private int viewMode;
  private String action;

  private InboxFragment messagesFragment;
  private ProgressBar progressBar;
  /**
   * Stays null until the permissions task ends. updateFolderVisibility dereferences it without a
   * check, so mode 0 must only be entered after onSuccess or onError has set it.
   */
  private ResponsePermissions permissions = null;

  private LinearLayout linearContainer;
  private FloatingActionButton composeButton;
  private FrameLayout contentFrame;
  private RelativeLayout outOfOfficeLayout, inboxItem, sentItem, archivedItem, trashItem, autoResponseItem;
  private TextView inboxLabel, badgeCount, sentLabel, archivedTextView, trashTextView;
  private TextView automatedResponseTextView, outOfOfficeTextView, foldersTextView;

  /**
   * Registered in a field initializer so that it exists before the activity is started, which the
   * Activity Result API requires.
   */
  androidx.activity.result.ActivityResultLauncher newMessageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback() {
    @Override
    public void onActivityResult(Object r) {
      handleResult((ActivityResult) r);
    }

    public void handleResult(ActivityResult result) {
      // Refreshes only while a folder is open; on the folder list there is nothing to refresh.
      if (result.getResultCode() == 100
              && messagesFragment != null
              && viewMode == 1) {
        messagesFragment.refresh();
      }
    }
  });

  /**
   * With a folder open and no isHomePrevious flag, back returns to the folder list. Otherwise the
   * callback disables itself and re-dispatches, so the next handler, by default finishing the
   * activity, runs.
   */
  private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
    @Override public void handleOnBackPressed() {
      if (messagesFragment != null && viewMode != 0 && !getIntent().getExtras().getBoolean("isHomePrevious", false)) {
        setViewMode(0);
      } else {
        setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getOnBackPressedDispatcher().addCallback(this, backCallback);

    setContentView(LayoutIds2.activityInbox);
    initToolbar(AppUtils.translate("Inbox"));

    // After recreation academyId and action come from the saved bundle, filled in
    // onSaveInstanceState.
    Bundle args = (savedInstanceState == null)
        ? getIntent().getExtras()
        : savedInstanceState;
    readArguments(args);

    bindViews();
    setFolderLabels();
    setupListeners();

    // The folder list and compose button depend on the result, so the UI stays hidden behind the
    // progress bar until one of the callbacks picks a view mode.
    new PermissionsTask("get_inbox_permissions", academyId, new ApiService.ApiTaskListener() {
      @Override public void onError(String errorKey) {
        AppUtils.showErrorMessage(Activity_Inbox.this);
        permissions = new ResponsePermissions();
        setViewMode(0);
      }

      @Override public void onStart() {
            progressBar.setVisibility(View.VISIBLE);
      }

      @Override public void onFinish() {
        progressBar.setVisibility(View.GONE);
      }

      @Override public void onSuccess(JSONObject response) {
        permissions = ResponsePermissions.parse(response.toString());
        linearContainer.setVisibility(View.VISIBLE);
		// An empty action counts as none. selectFolder normally sets mode 1. For
		// "get_auto_response" it only starts Activity_OutOfOffice and returns, leaving viewMode at
		// 0, so the folder list is set up underneath.
		if(AppUtils.emptyToNull(action)!=null){
		  selectFolder(action);
		  if (viewMode != 1) setViewMode(0);
		}else{
          setViewMode(0);
		}
      }
    }).execute();
  }

  /**
   * A missing academyId reads as 0, and a missing action reads as null.
   */
  private void readArguments(Bundle args) {
    academyId = args.getLong("academyId");
    action = args.getString("action");
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong("academyId", academyId);
    outState.putString("action", action);
  }

  private void bindViews() {
    composeButton = findViewById(ViewIds.composeButton);
    // Hidden until the permissions result arrives, so no folder can be clicked before permissions
    // is set.
    linearContainer = findViewById(ViewIds.folderList); linearContainer.setVisibility(View.GONE);
    contentFrame = findViewById(ViewIds.contentFrame);

    outOfOfficeLayout = findViewById(ViewIds.outOfOfficeSection);
    inboxItem = findViewById(ViewIds.inboxItem);
    sentItem = findViewById(ViewIds.sentItem);
    archivedItem = findViewById(ViewIds.archivedItem);
    trashItem = findViewById(ViewIds.trashItem);
    autoResponseItem = findViewById(ViewIds.autoResponseItem);

    inboxLabel = findViewById(ViewIds.inboxLabel);
    badgeCount = findViewById(ViewIds.inboxBadge);
    sentLabel = findViewById(ViewIds.sentLabel);
    archivedTextView = findViewById(ViewIds.archivedLabel);
    trashTextView = findViewById(ViewIds.trashLabel);
    automatedResponseTextView = findViewById(ViewIds.automatedResponseLabel);
    outOfOfficeTextView = findViewById(ViewIds.outOfOfficeLabel);
    foldersTextView = findViewById(ViewIds.foldersLabel);

    progressBar = findViewById(ViewIds.progressBar);
  }

  private void setupListeners() {
    inboxItem.setOnClickListener(this);
    sentItem.setOnClickListener(this);
    archivedItem.setOnClickListener(this);
    trashItem.setOnClickListener(this);
    autoResponseItem.setOnClickListener(this);

    composeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent intent = new Intent(Activity_Inbox.this, Activity_NewMessage.class);
        newMessageLauncher.launch(intent);
      }
    });
  }

  @Override
  public void onClick(View view) {
    // Each folder row's tag holds the server action string, such as "get_sent_messages", which
    // selectFolder uses both to choose a title and to build the fragment.
    String actionTag = (String) view.getTag();
    selectFolder(actionTag);
  }

  /**
   * The compose button is updated only once permissions exist, and it is updated before the mode
   * switch in either direction.
   */
  private void setViewMode(int mode) {
    if (permissions != null) {
      composeButton.setVisibility(permissions.isNewMessage() ? View.VISIBLE : View.GONE);
    }
    viewMode = mode;

    if (mode == 0) {
      setActionBarTitle(AppUtils.translate("Inbox"));
      updateBadge();
      contentFrame.setVisibility(View.GONE);
      updateFolderVisibility();
    } else if (mode == 1) {
      linearContainer.setVisibility(View.GONE);
      contentFrame.setVisibility(View.VISIBLE);
    } else {
      // An unknown mode is still stored in viewMode and only logged; no views change.
      AppUtils.logError("Unknown view mode: " + mode);
    }
  }

  private void updateFolderVisibility() {
    inboxItem.setVisibility(permissions.isInbox() ? View.VISIBLE : View.GONE);
    sentItem.setVisibility(permissions.isSent() ? View.VISIBLE : View.GONE);
    archivedItem.setVisibility(permissions.isArchived() ? View.VISIBLE : View.GONE);
    trashItem.setVisibility(permissions.isTrash() ? View.VISIBLE : View.GONE);
    // Both auto-response rows need the out-of-office permission and a logged-in user with a
    // non-zero id.
    if (permissions.isOutOfOffice()&&Application_Schoox.getInstance().getUser().getId()!=0) {
      autoResponseItem.setVisibility(View.VISIBLE);
      outOfOfficeLayout.setVisibility(View.VISIBLE);
    } else {
      autoResponseItem.setVisibility(View.GONE);
      outOfOfficeLayout.setVisibility(View.GONE);
    }
    linearContainer.setVisibility(View.VISIBLE);
  }

  /**
   * Each call builds a new InboxFragment and replaces the old one, so messagesFragment always
   * points at the folder now showing.
   */
  private void selectFolder(String actionTag) {
    if (actionTag.equalsIgnoreCase("get_auto_response")) {
      Intent intent = new Intent(this, Activity_OutOfOffice.class);
      Bundle bundle = new Bundle();
      bundle.putLong("academyId", academyId);
      intent.putExtras(bundle);
      startActivity(intent);
      return;
    }

    // An unrecognised tag yields an empty title, but the fragment still opens with that tag.
    String title = getTitleForFolder(actionTag);
    setActionBarTitle(title);
    setViewMode(1);

    messagesFragment = InboxFragment.newInstance(academyId, actionTag);
    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
    // The transaction is not added to the back stack, so returning to the folder list is handled
    // by backCallback and onOptionsItemSelected.
    trans.replace(ViewIds.contentFrame, messagesFragment);
    trans.commit();
  }

  private String getTitleForFolder(String actionTag) {
    switch (actionTag) {
      case "get_archived_messages":
        return AppUtils.translate("Archived");
      case "get_sent_messages":
        return AppUtils.translate("Sent");
      case "get_trash_messages":
        return AppUtils.translate("Trash");
      case "get_inbox":
        return AppUtils.translate("Inbox");
      default:
        return "";
    }
  }

  public void setActionBarTitle(String title) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(title);
    }
  }

  private void updateBadge() {
    // The count is read from the current user each time the list is shown. Zero or a negative
    // count hides the badge with INVISIBLE, which keeps its space in the row.
    int count = Application_Schoox.getInstance().getUser().getUnreadCount();
    if (count > 0) {
      badgeCount.setText(String.valueOf(count));
      badgeCount.setVisibility(View.VISIBLE);
    } else {
      badgeCount.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Uses the same rule as backCallback. When a folder is not handled here, home falls through to
    // the superclass.
    if (item.getItemId() == android.R.id.home) {
      if (messagesFragment != null
              && viewMode != 0
              && !getIntent().getExtras().getBoolean("isHomePrevious", false)) {
        setViewMode(0);
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  void setFolderLabels() {
    inboxLabel.setText(AppUtils.translate("Inbox"));
    sentLabel.setText(AppUtils.translate("Sent"));
    archivedTextView.setText(AppUtils.translate("Archived"));
    trashTextView.setText(AppUtils.translate("Trash"));
    automatedResponseTextView.setText(AppUtils.translate("Automated Response"));
    outOfOfficeTextView.setText(AppUtils.translate("Out Of Office"));
    foldersTextView.setText(AppUtils.translate("Folders"));
  }
}
