/*
 * Hosts the search screen: logs a screen analytics event, then reads SearchParams from the saved
 * state or, on first launch, from the intent extras under "state". It titles the toolbar by
 * whether a group id is set and installs a fresh SearchFragment built from those params. The same
 * params are saved back under "state", so recreation rebuilds the same search.
 */
package core.schoox.globalSearch;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.Analytics;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_GlobalSearch extends SchooxActivity {

	private SearchFragment.SearchParams mParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle analyticsBundle = new Bundle();
		analyticsBundle.putString("selected_screen", "search_page");
		Analytics.logEvent("pathway_screen", analyticsBundle);

		setContentView(LayoutIds2.activity_global_search);

		if (savedInstanceState != null) {
			mParams = (SearchFragment.SearchParams) savedInstanceState.getSerializable("state");
		}else{
			Bundle extras=getIntent().getExtras();
			// The launching intent must carry the params under "state"; mParams is dereferenced
			// right below.
			mParams = (SearchFragment.SearchParams) extras.getSerializable("state");
		}

		// A positive groupId means searching within one group's library.
		if(mParams.groupId>0){
			setToolbarTitle("Group Library");
		}else{
			setToolbarTitle("Search");
		}
		initToolbar();

		FragmentManager fragmentManager = getSupportFragmentManager();
		SearchFragment fragment = SearchFragment.newInstance(mParams);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(ViewIds.fragment_container, fragment, "globalSearch");
		// commitNow runs the replace synchronously, so the fragment is attached before onCreate
		// returns; on recreation it replaces any restored fragment with a new instance.
		fragmentTransaction.commitNow();
	}

	/**
	 * Saves the search state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("state", mParams);
	}
}
