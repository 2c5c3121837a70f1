/*
 * Shows a support screen for branded builds: the app name with the installed version name, and a
 * support-site text chosen by brand id. The version comes from the package manager, and the site
 * string is picked from two resources by comparing the brand id with 12 and 24. The toolbar's home
 * button is routed to the back dispatcher.
 */
package core.schoox.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import app.resources2.LayoutIds2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class Activity_BrandedAppSupport extends SchooxActivity {

	private String versionName;
	

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_branded_app_support);
		setToolbarTitle(getString(StringIds.support_title));
		TextView supportNumber = findViewById(ViewIds.version_text);
		TextView supportSite=findViewById(ViewIds.support_site_text);
		
		try {
			// The version name is read from this app's own package info; the catch below covers
			// the checked exception that the lookup declares.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "";
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure the label still shows, ending in "version: " with nothing after
			// it.
			versionName = "";
		}
		
		supportNumber.setText(AppUtils.getAppName(this)+ " version: " + versionName);
		String supportSitez="";
		// Only brand ids 12 and 24 have a support-site string; any other brand leaves supportSitez
		// empty, so the site text is cleared.
		if(AppUtils.getBrandId(getApplication())==12) {
			supportSitez=getString(StringIds.support_site_12);
		}else if(AppUtils.getBrandId(getApplication())==24)
		{
			supportSitez=getString(StringIds.support_site_24);
		}
		supportSite.setText(supportSitez);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toolbar home is handled as a back press, and the call still falls through to the
		// superclass result.
		if (item.getItemId() == android.R.id.home)
			getOnBackPressedDispatcher().onBackPressed();
		return super.onOptionsItemSelected(item);
	}
	
}
