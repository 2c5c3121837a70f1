/*
 * Shows the current academy's help menu as a vertical list and sends a tapped item either to a
 * browser or to one of two in-app forms. onCreate takes the origin from the launching intent or
 * from saved state. It then reads the menu items, both form configs and the title from the academy
 * and gives the items to HelpAdapter with this activity as listener. The adapter calls
 * onItemClick, which opens the item's href through openUrl or starts
 * Activity_AccessibilityFeedback or Activity_ContactSupport with the stored form config in the
 * extras.
 */
package core.schoox.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.Academy;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import java.util.List;

import melnovik.AccessibilityFormConfig;
import melnovik.ContactFormConfig;
import melnovik.MenuItem2;

public class Activity_Help extends SchooxActivity implements HelpAdapter.HelpItemListener {

	private RecyclerView helpList;
	private HelpAdapter helpAdapter;

	private Activity activity;
	/**
	 * Raw list of MenuItem2 entries read from the academy; HelpAdapter casts each element back to
	 * MenuItem2.
	 */
	private List items;
	private Academy userContext;
	private ContactFormConfig contactSupportForm;
	private AccessibilityFormConfig accessibilityForm;
	private String helpTitle;
	/**
	 * Caller-supplied value passed on to the contact support screen and kept across recreation by
	 * onSaveInstanceState.
	 */
	private String origin;


	// Links without a host are treated as paths relative to the base URL
	private void openUrl(String link) {
		// Only a host that nonEmptyOrNull maps to null marks the link as relative; for example
		// both "/faq" and "faq" become baseUrl followed by "faq/".
		String host = AppUtils.nonEmptyOrNull(Uri.parse(link).getHost());
		if (host == null) {
			if (link.startsWith("/")) {
				link = AppUtils.baseUrl + link.substring(1) + "/";
			} else {
				link = AppUtils.baseUrl + link + "/";
			}
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// Starting the view intent can throw when nothing handles it, so the failure is shown to
		// the user and logged instead of escaping.
		try {
			startActivity(i);
		} catch (Exception e) {
			AppUtils.showErrorMessage(activity);
			AppUtils.logException(e);
		}
	}


	@Override
	public void onItemClick(MenuItem2 item, int position) {
		String link = item.getHref();
		// For the two form ids a non-empty href wins and opens in a browser, and only an empty
		// href falls back to the in-app form; any other id with no href does nothing.
		if (item.getId().equals("accessibility_feedback") || item.getId().equals("contact_support")) {
			if (AppUtils.nonEmptyOrNull(item.getHref()) != null) {
				openUrl(link);
			} else if (item.getId().equals("accessibility_feedback")) {
				Intent intent = new Intent(activity, Activity_AccessibilityFeedback.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("accessibilityForm", accessibilityForm);
				bundle.putString("accessibilityFormTitle", item.getText());
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent(activity, Activity_ContactSupport.class);
				Bundle bundle = new Bundle();
				bundle.putString("origin", origin);
				bundle.putLong("academy_id", Application_Schoox.getInstance().getAcademy().getId());
				bundle.putSerializable("contactSupportForm", contactSupportForm);
				bundle.putString("contactSupportFormTitle", item.getText());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			if (AppUtils.nonEmptyOrNull(item.getHref()) != null) {
				openUrl(link);
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(LayoutIds2.activity_help);
		// On a fresh start the origin comes from the intent; missing extras throw inside the try,
		// are logged, and leave origin null.
		if (savedInstanceState == null) {
			try {
				Intent i = getIntent();
				origin = i.getExtras().getString("origin");
			} catch (Exception e) {
				AppUtils.logException(e);
			}
		} else {
			origin = savedInstanceState.getString("origin");
		}
		// The menu, both form configs and the title all come from the academy's MelnoVik data held
		// by the application.
		userContext = Application_Schoox.getInstance().getAcademy();
		items = userContext.getMelnoVik().getDefaultMenu().getMenuItems();
		contactSupportForm = userContext.getMelnoVik().getDefaultContactForm();
		accessibilityForm = userContext.getMelnoVik().getAccessibilityForm();
		helpTitle = userContext.getMelnoVik().getDefaultMenu().getButtonText();
		// An empty button text falls back to the translated "Help" title.
		if (AppUtils.nonEmptyOrNull(helpTitle) != null) {
			setToolbarTitle(helpTitle);
		} else {
			setToolbarTitle(AppUtils.translate("Help"));
		}
		helpList = findViewById(ViewIds.help_list);
		helpAdapter = new HelpAdapter(getSupportFragmentManager(), this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		helpList.setLayoutManager(layoutManager);
		helpList.setAdapter(helpAdapter);
		helpAdapter.setItems(items);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.finish();
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same key that onCreate reads back with getString, which works because
		// the value is a String.
		outState.putSerializable("origin", origin);
		super.onSaveInstanceState(outState);
	}
}
