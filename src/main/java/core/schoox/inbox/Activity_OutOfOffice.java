/*
 * Hosts an AutoResponseFragment for one academy, whose id is read from the launching intent or
 * from saved state and written back on save.
 */
package core.schoox.inbox;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import app.autoresponse.AutoResponseFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_OutOfOffice extends SchooxActivity {
	private long academyId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activityFragmentContainer);

		// The academy id comes from the intent on a first start and from saved state after
		// recreation. It is written to saved state in onSaveInstanceState.
		setActivityTitle(AppUtils.translate("Automated Response"));
		Bundle bundleVar = null;
		if (savedInstanceState == null)
			bundleVar = getIntent().getExtras();
		else
			bundleVar = savedInstanceState;
		readAcademyId(bundleVar);

		// After recreation the fragment manager restores the earlier fragment, so a new one is
		// created only on first start.
		if (savedInstanceState == null) {
			AutoResponseFragment fragment = AutoResponseFragment.newInstance(academyId);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(ViewIds.fragmentContainer, fragment);
			ft.commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("academyId", academyId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity and still passes the item on to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A missing key yields 0.
	 */
	private void readAcademyId(Bundle bundle) {
		academyId = bundle.getLong("academyId");
	}
}
