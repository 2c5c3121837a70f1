/*
 * Shows a fixed, translated error screen for an academy the app cannot open. It offers two ways
 * out: open the app's store listing to update, or clear the session and hand off to
 * NotificationHelper.launchAndFinish.
 */
package core.schoox.sigmaError;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.NotificationHelper;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

public class Activity_SigmaError extends SchooxActivity{

	private Button downloadButton;
	private Button logoutButton;
	private TextView titleView;
	private TextView messageView;
	private TextView updateView;


	/**
	 * Must run after setContentView, since every view is looked up in the inflated layout; all
	 * visible text goes through AppUtils.translate.
	 */
	private void initViews() {
		downloadButton = findViewById(ViewIds.download_button);
		downloadButton.setText(AppUtils.translate("Download now"));
		downloadButton.setOnClickListener(this::openAppStore);
		logoutButton = findViewById(ViewIds.logout_button);
		logoutButton.setText(AppUtils.translate("Logout"));
		logoutButton.setOnClickListener(this::logout);
		titleView = findViewById(ViewIds.error_title);
		titleView.setTypeface(AppUtils.typeface);
		titleView.setText(AppUtils.translate("Sorry, this academy isn't available"));
		messageView = findViewById(ViewIds.error_message);
		messageView.setTypeface(AppUtils.typeface);
		messageView.setText(AppUtils.translate("This academy switched to our new design, which isn't" +
				" available through a mobile app yet. Try using a web browser for now."));
		updateView = findViewById(ViewIds.app_update_title);
		updateView.setTypeface(AppUtils.typeface);
		updateView.setText(AppUtils.translate("App update"));
	}

	/**
	 * Tries the store app's market: scheme first, and when no activity can handle that intent,
	 * falls back to the same listing as a web page in a browser.
	 */
	private void openAppStore(View view) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.mobileapp")));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.mobileapp")));
		}
	}

	/**
	 * Clears the session before launching, so the next screen starts without it.
	 */
	private void logout(View view)
	{
		AppUtils.clearSession(this);
		NotificationHelper.launchAndFinish(this);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_sigma_error);
		initViews();
	}
}
