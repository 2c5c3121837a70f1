/*
 * Two-step picker that adds a content element, identified by the "element_id" extra, to an academy
 * category: an academy list is shown first, and picking one pushes a category list for it on the
 * back stack. The element id is read from the intent on first start and from saved state after
 * re-creation. A local broadcast named "successful-academy-share" marks the end of the flow: the
 * activity then broadcasts "refresh-element-card" and closes.
 */
package core.schoox.content_library.content_card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_AddToAcademy extends SchooxActivity implements AcademyListingFragment.Callback {

    private FragmentManager fragmentManager = getSupportFragmentManager();
    private FragmentTransaction transaction;
    /**
     * Passed to each CategoryListingFragment; it is written to saved state and read back so it
     * survives re-creation.
     */
    private int elementId;

    /**
     * Replaces the container without a back-stack entry, so this list is the root of the flow.
     */
    private void showAcademyListing() {
        setScreenTitle(AppUtils.translate("Add to Academy"));
        final AcademyListingFragment academyListingFragment = AcademyListingFragment.newInstance(this);
        transaction = fragmentManager.beginTransaction();
        transaction.replace(ViewIds.fragmentContainer, academyListingFragment, "academies_listing");
        transaction.commit();
    }

    private void showCategoryListing(ContentCategory menuCategory) {
        setScreenTitle(menuCategory.getName());
        final CategoryListingFragment categoryListingFragment = CategoryListingFragment.newInstance(menuCategory.getId(), elementId);
        transaction = fragmentManager.beginTransaction();
        // Added to the back stack so that popping it brings back the academy list.
        transaction.addToBackStack("categories_listing");
        transaction.replace(ViewIds.fragmentContainer, categoryListingFragment, "categories_listing");
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityAddToAcademy);
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            // The intent must carry extras; a missing "element_id" reads as 0.
            elementId = extras.getInt("element_id");
        } else {
            elementId = savedInstanceState.getInt("element_id");
        }
        // Registered here and unregistered in onDestroy, so the share result is received for the
        // whole life of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(shareReceiver, new IntentFilter("successful-academy-share"));
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Once the stack is empty the academy list is on screen again, so its title is
                // restored.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    setScreenTitle(AppUtils.translate("Add to Academy"));
                }
            }
        });
        // After re-creation the framework restores the fragments itself; only the title needs
        // resetting when the category list is not among them.
        if (savedInstanceState == null) {
            showAcademyListing();
        } else if (fragmentManager.findFragmentByTag("categories_listing") == null) {
            setScreenTitle(AppUtils.translate("Add to Academy"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getViewModelStore() != null) {
            getViewModelStore().clear();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shareReceiver);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            final Fragment categoryListingFragment = fragmentManager.findFragmentByTag("categories_listing");
            if (categoryListingFragment != null) {
                // Pops the category entry at once, then replaces the container with a fresh
                // academy list so the title is set again.
                fragmentManager.popBackStackImmediate();
                showAcademyListing();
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
    }

    @Override
    public void onItemPicked(ContentCategory category) {
        showCategoryListing(category);
    }

    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lets element cards listening for this action reload before this screen closes.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refresh-element-card"));
            finish();
        }
    };
}
