/*
 * Two-step flow for adding a content element to other items: ContentTypeFragment first asks for a
 * destination type, then SelectDestinationsFragment lists destinations for that type. Each type
 * number is turned into an item-type name and an ids key that the destination fragment gets along
 * with the element id. The chosen type is saved, so a restored destination picker is rebuilt for
 * the same type. When the destination search finishes, a non-cancelable notice is shown, and its
 * OK button broadcasts "refresh-element-card" and closes the activity.
 */
package core.schoox.content_library.content_card;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import java.io.Serializable;

public class Activity_ElementAddTo extends SchooxActivity implements ContentTypeFragment.TypeSelectionListener, SelectDestinationsFragment.DestinationPickerListener, AlertDialogFragment.DialogClickListener {

    private FragmentManager fragmentManager = getSupportFragmentManager();
    private FragmentTransaction transaction;
    private int elementId;
    private String idsKey;
    private String itemType;
    /**
     * Starts at 0 and is written to saved state so onCreate can rebuild the destination picker for
     * the same type.
     */
    private int destinationType = 0;
    private String searchQuery = "";
    private long currentUserId = Application_Schoox.getInstance().getCurrentUser().getId();

    /**
     * Cleared when going back to the type list, so the next pick starts without old values.
     */
    private void resetIds() {
        itemType = "";
        idsKey = "";
    }

    private void showDestinations(int type) {
        SelectDestinationsFragment selectDestinationsFragment = SelectDestinationsFragment.newInstance(elementId, type, itemType, idsKey, this);
        transaction = fragmentManager.beginTransaction();
        // Replaces the type list without a back-stack entry, keeping the two screens under one
        // container.
        transaction.replace(ViewIds.fragmentContainer, selectDestinationsFragment, "add_to_listing");
        transaction.commit();
    }

    private void showOptions() {
        final ContentTypeFragment contentTypeFragment = ContentTypeFragment.newInstance(this);
        transaction = fragmentManager.beginTransaction();
        transaction.replace(ViewIds.fragmentContainer, contentTypeFragment, "add_to_options_listing");
        transaction.commit();
    }

    private void notifyElementRefresh() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh-element-card"));
    }

    /**
     * Maps the chosen type to the names the destination fragment needs; type 3 gives "groups" and
     * "groupIdsToAddTo". A number outside 0 to 5 leaves both fields as they were.
     */
    private void setIdsForType(int type) {
        switch (type) {
            case 1:
                itemType = "courses";
                idsKey = "courseIdsToAddAsMaterial";
                break;
            case 0:
                itemType = "courses";
                idsKey = "courseIdsToAddAsLecture";
                break;
            case 3:
                itemType = "groups";
                idsKey = "groupIdsToAddTo";
                break;
            case 2:
                itemType = "curricula";
                idsKey = "tpIdsToAddAsMaterial";
                break;
            case 4:
                itemType = "iltEvents";
                idsKey = "iltEventIdsToAddAsMaterial";
                break;
            case 5:
                itemType = "vcEvents";
                idsKey = "vcEventIdsToAddAsMaterial";
                break;
        }
    }

    /**
     * The request id ties the OK click back to onDialogClick; making the dialog non-cancelable
     * means the user can only leave through OK.
     */
    private void showSharingDialog() {
        final DialogFragment alertDialog = new AlertDialogFragment.Builder()
                .setTheme(StyleIds2.alertDialogTheme)
                .setRequestId("general_add_to_alert_dialog")
                .setMessage(AppUtils.translate("We're sharing your content. This may take a few minutes."))
                .setOkText(AppUtils.translate("OK"))
                .build();
        alertDialog.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
        alertDialog.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityElementAddTo);
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            // The intent must carry extras; a missing "element_id" reads as 0.
            elementId = extras.getInt("element_id");
        } else {
            elementId = savedInstanceState.getInt("element_id");
        }
        setScreenTitle(AppUtils.translate("Add to…"));
        // A restored destination picker is shown again for the type chosen before.
        if (savedInstanceState != null && fragmentManager.findFragmentByTag("add_to_listing") != null) {
            // Goes through onTypeChosen so the ids are set again and the fields are rebuilt before
            // the picker is replaced.
            onTypeChosen(savedInstanceState.getInt("destination_type"));
        } else {
            showOptions();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            final Fragment selectDestinationsFragment = fragmentManager.findFragmentByTag("add_to_listing");
            if (selectDestinationsFragment != null) {
                // Leaves the destination list, clears the ids and shows the type list again.
                fragmentManager.popBackStackImmediate();
                resetIds();
                showOptions();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("element_id", elementId);
        outState.putInt("destination_type", destinationType);
    }

    @Override
    public void onTypeChosen(int type) {
        // Kept so it can be saved and reused after re-creation.
        destinationType = type;
        setIdsForType(type);
        showDestinations(type);
    }

    @Override
    public void onSearchStarted() {
        showProgress();
    }

    @Override
    public void onSearchFinished() {
        // The search ending starts the sharing notice; closing happens only through its OK button.
        showSharingDialog();
    }

    @Override
    public void onDialogClick(String requestId, boolean positive, Serializable serializable) {
        if (positive) {
            switch (requestId) {
                // Only this dialog's positive answer refreshes element cards and closes the
                // activity; other requests and negative answers are ignored.
                case "general_add_to_alert_dialog":
                    notifyElementRefresh();
                    finish();
                    break;
            }
        }
    }
}
