/*
 * Opens the notifications screen: it clears the app's unread-notifications flag as soon as the
 * screen is created, sets a translated toolbar title, and places a new NotificationsFragment into
 * the layout's fragment container.
 */
package core.schoox.push_notifications;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.NotificationHelper;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import notifications.NotificationsFragment;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_Notifications extends SchooxActivity {
	
	@Override
	public void onCreate(Bundle state) {
		
		super.onCreate(state);
		setContentView(LayoutIds2.activity_notifications);
		// The unread flag is cleared before the list is shown, so merely opening this screen
		// counts as having seen the notifications.
		NotificationHelper.setUnreadNotifications(this, false);
		setToolbarTitle(AppUtils.translate("Notifications"));
		NotificationsFragment f = new NotificationsFragment();

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace() drops whatever fragment already sits in the container, so only one
		// NotificationsFragment is hosted at a time.
		transaction.replace(ViewIds.fragment_container, f);

// Commit the transaction
		transaction.commit();
	}
	
	
	
	
}
