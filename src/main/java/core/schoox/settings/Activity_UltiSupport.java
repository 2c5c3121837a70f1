/*
 * Shows a support screen whose only changing content is a label with the app name and the
 * installed version name, read from the package manager in onCreate; the toolbar Home button acts
 * as Back.
 */
package core.schoox.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class Activity_UltiSupport extends SchooxActivity
{

    private String versionName;
    private String versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_ulti_support);
        setScreenTitle(getString(StringIds.support_title));
        TextView version = findViewById(ViewIds.version_text);

        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = "" + packageInfo.versionName;
            versionCode = Integer.toString(packageInfo.versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package lookup fails, both fields fall back to empty strings and the label
            // ends right after "version:".
            versionName = "";
            versionCode = "";
        }

        version.setText(AppUtils.getAppName(this) + " version:\n" + versionName);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Home goes through the back dispatcher, and the item is still passed to super
                // afterwards.
                getOnBackPressedDispatcher().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
