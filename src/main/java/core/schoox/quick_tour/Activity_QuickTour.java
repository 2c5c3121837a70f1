/*
 * Hosts a swipeable quick tour in a ViewPager fed by QuickTourPagerAdapter and decides where the
 * user goes when the tour is left. The fromLogin flag comes from the launch intent on first
 * creation and from the saved state after recreation, and onSaveInstanceState writes it back so it
 * survives rotation. Pressing back marks the tour as seen in shared preferences and then calls
 * finishTour, which routes either through NotificationHelper.launchAndFinish or to Activity_Home
 * depending on that flag. A page-change listener sends a single analytics event when the page at
 * index 4 is selected.
 */
package core.schoox.quick_tour;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import core.schoox.Activity_Home;
import core.schoox.NotificationHelper;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * This activity is responsible for quick tour view pager.
 */
@Deprecated
public class Activity_QuickTour extends FragmentActivity {

	/**
	 * Set in onCreate after the layout is inflated; any use before setContentView would find it
	 * null.
	 */
	ViewPager pager;
	//When this view is opened from login activity, this flag is true, otherwise false.
	private boolean cameFromLogin = false;
	/**
	 * Guards the finish analytics event so that swiping away from the last page and back does not
	 * send it again; it lives only as long as this instance.
	 */
	private boolean finishTracked = false;

	/**
	 * Registered in onCreate with the activity as lifecycle owner, so it is active only while the
	 * activity is at least started and takes over the system back action.
	 */
	private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			// The "HasSeenTour" flag is written with apply(), which queues the disk write, before
			// the activity is finished.
			SharedPreferences.Editor editor = getSharedPreferences(
					"schooxAuth", Context.MODE_PRIVATE).edit();
			editor.putBoolean("HasSeenTour", true);
			editor.apply();
			finishTour();
			finish();
		}
	};

	/**
	 * The destination depends on cameFromLogin: the login path hands off to
	 * NotificationHelper.launchAndFinish, while any other path opens Activity_Home and closes this
	 * screen.
	 */
	public void finishTour() {
		if (cameFromLogin) {
			NotificationHelper.launchAndFinish(this);
		} else {
			startActivity(new Intent(getApplicationContext(), Activity_Home.class));
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//requestFeature must be called before adding content
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// A null bundle means a fresh launch, so the flag is read from the intent extras; after
		// recreation it comes from the value stored in onSaveInstanceState.
		if (savedInstanceState == null) {
			cameFromLogin = getIntent().getExtras().getBoolean("fromLogin");
		} else {
			cameFromLogin = savedInstanceState.getBoolean("fromLogin");
		}
		setContentView(LayoutIds2.activity_quick_tour);

		getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
		pager = findViewById(ViewIds.quick_tour_pager);

		pager.setAdapter(new QuickTourPagerAdapter(getSupportFragmentManager()));

		// Only onPageSelected does any work; the scroll callbacks are left empty because the
		// interface requires them.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// the last page marks the tour as finished, tracked only once
				if (position == 4 && !finishTracked) {
					finishTracked = true;
					AppUtils.trackEvent(Application_Schoox.getInstance(), "app", "quick tour", "finish");
				}
			}
		});

	}

	/**
	 * Stores the origin flag so onCreate can restore it from the bundle instead of from the intent
	 * after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("fromLogin", cameFromLogin);
	}

}
