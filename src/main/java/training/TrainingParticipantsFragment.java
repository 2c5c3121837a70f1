/*
 * Hosts a search bar over three tabs for one training: team members, units and jobs. onCreateView
 * builds a pager adapter that lazily creates and caches the three tab fragments. onStart attaches
 * a watcher that sends typed search text to all three tabs, and onStop detaches it. loadFromJson
 * fills the unit and job tabs from one JSON response. The helper methods reach each tab through
 * the adapter's getItem at fixed positions 0, 1 and 2.
 */
package training;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiJsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class TrainingParticipantsFragment extends Fragment {

	private ImageView clearButton;
	private EditText searchField;
	/**
	 * The unit and job lists stay null until loadFromJson runs; getItemsByType returns them as
	 * held.
	 */
	private ArrayList unitList;
	private ArrayList jobList;
	private TrainingPagerAdapter pagerAdapter;
	private TextWatcher searchWatcher;
	int trainingId;
	String trainingTitle;
	boolean canSeeEvaluation;
    View rootView;
	ViewPager viewPager;
	TabLayout tabLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(LayoutIds2.trainingParticipantsFragment, container, false);
        clearButton = rootView.findViewById(ViewIds.searchIcon);
		// The clear button starts hidden and the watcher shows it only while the field has text; a
		// click hides the button and empties the field.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				view.setVisibility(View.GONE);
				searchField.setText("");
			}});
        searchField = rootView.findViewById(ViewIds.searchInput);
		searchField.setTypeface(AppUtils.defaultTypeface);
		searchField.setHint(AppUtils.localize("Search"));
		super.onActivityCreated(savedInstanceState);
		// First creation reads the training title, id and evaluation flag from the arguments;
		// re-creation reads the same keys from the saved bundle.
		if (savedInstanceState == null) {
			Bundle extras = getArguments();
			trainingTitle = extras.getString("training_title");
			trainingId = extras.getInt("training_id");
			canSeeEvaluation = extras.getBoolean("training_evaluation");
		} else {
			canSeeEvaluation = savedInstanceState.getBoolean("training_evaluation");
			trainingTitle = savedInstanceState.getString("training_title");
			trainingId = savedInstanceState.getInt("training_id");
		}
		pagerAdapter = new TrainingPagerAdapter(getActivity(), getChildFragmentManager(), trainingId, trainingTitle, canSeeEvaluation);
		// Restoring the adapter's saved page states before it is attached lets it reuse them
		// instead of starting fresh.
		if (savedInstanceState != null) {
			pagerAdapter.restoreState(savedInstanceState.getParcelable("pager"), getActivity().getClassLoader());
		}

		viewPager = rootView.findViewById(ViewIds.viewPager);
		tabLayout = rootView.findViewById(ViewIds.tabLayout);
		// Without a positive training id no adapter is set, so the tabs stay empty. With three
		// pages, an offscreen limit of 3 covers every other page, so all tabs stay instantiated
		// and their cached fragments stay live.
		if (trainingId > 0) {
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOffscreenPageLimit(3);
			tabLayout.setupWithViewPager(viewPager);
		}
		return rootView;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("pager", pagerAdapter.saveState());
	}

	@Override
	public void onStart() {
		super.onStart();

		// The watcher is kept in searchWatcher so onStop removes this same instance and the next
		// start does not add a second one.
		searchField.addTextChangedListener(searchWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String searchText;
				try {
					// The length checks below run on the encoded text, so a character that encodes
					// to several characters counts as several. If encoding fails, the raw text is
					// used.
					searchText=URLEncoder.encode(s.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					searchText = s.toString();
				}
				// Empty text restores the full member list and clears the unit and job searches.
				if(searchText.length()==0){
					clearButton.setVisibility(View.GONE);
					MembersFragment m = (MembersFragment)pagerAdapter.getItem(0);
					m.refreshList();
					resetFilters();
					return;
				}
				clearButton.setVisibility(View.VISIBLE);
				// One or two characters only show the clear button; from three on, all three tabs
				// search. For example, "ab" does nothing more, while "abc" filters members, units
				// and jobs.
				if(searchText.length()>=3){
					MembersFragment m = (MembersFragment)pagerAdapter.getItem(0);
					m.applySearch(searchText);
					filterTrainees(searchText);

				}
			}


		});
		// Clears any leftover text each time the fragment starts.
		searchField.setText("");

	}

	@Override
	public void onStop() {
		searchField.removeTextChangedListener(searchWatcher);
		super.onStop();
	}

	public void filterTrainees(String searchText){
		SearchResultsFragment u = (SearchResultsFragment)pagerAdapter.getItem(1);
		u.search(searchText);
		SearchResultsFragment j = (SearchResultsFragment)pagerAdapter.getItem(2);
		j.search(searchText);
	}



	/**
	 * Any type other than "job" yields the unit list.
	 */
	public ArrayList getItemsByType(String type){
		ArrayList list;
		if(type.equals("job")){
			list = jobList;
		}else{
			list = unitList;
		}
		return list;
	}

	protected void resetFilters() {
		// Failures while resetting the tabs are logged and caught, so the text watcher carries on.
		try{
			SearchResultsFragment u = (SearchResultsFragment)pagerAdapter.getItem(1);
			u.resetSearch();
			SearchResultsFragment j = (SearchResultsFragment)pagerAdapter.getItem(2);
			j.resetSearch();
		}catch(Exception e){
			AppUtils.logException(e);
		}
	}

	public void loadFromJson(JSONObject json) {
		// The second argument picks the list: 1 gives the units for tab 1 and 0 gives the jobs for
		// tab 2.
		unitList = ApiJsonParser.parseJobDropdown(json, 1);
		jobList = ApiJsonParser.parseJobDropdown(json, 0);
		SearchResultsFragment u = (SearchResultsFragment)pagerAdapter.getItem(1);
		u.setItems(unitList);
		SearchResultsFragment j = (SearchResultsFragment)pagerAdapter.getItem(2);
		j.setItems(jobList);

	}

	/**
	 * Keeps its own array of the three tab fragments so callers can reach the live instances by
	 * position.
	 */
	private static class TrainingPagerAdapter extends FragmentStatePagerAdapter {
		private boolean canSeeEvaluation;
		private final Context context;
		Fragment[] fragments = new Fragment[3];
		private String trainingTitle;
		private int trainingId;

		TrainingPagerAdapter(Context context, FragmentManager mgr, int trainingId, String trainingTitle, boolean canSeeEvaluation) {
			super(mgr);
			this.trainingTitle = trainingTitle;
			this.trainingId = trainingId;
			this.context = context;
			this.canSeeEvaluation = canSeeEvaluation;
		}

		@Override
		public int getCount() {
			// The tab count is fixed at three and must match the positions handled in getItem and
			// getPageTitle.
			return 3;
		}

		@Override
		public java.lang.Object instantiateItem(ViewGroup container, int position) {
			// The manager may return a restored fragment rather than one from getItem; storing it
			// keeps fragments[position] pointing at the instance actually shown.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments[position] = fragment;
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			if (position == 0) {
				fragment = fragments[0];
				if (fragment == null) {
					fragment = new MembersFragment();
					Bundle args = new Bundle();
					args.putString("url", AppUtils.baseUrl + "course/training/actions.php?action=list_trainees&page=course_card&training_id=" + trainingId + "&sDropDowns%5BsType%5D=0&sDropDowns%5BsAboveUnit%5D=0&sDropDowns%5BsUnit%5D=0&sDropDowns%5BsJob%5D=0&all=0");
					args.putString("training", trainingTitle);
					args.putInt("trainingid", trainingId);
					args.putBoolean("canseeevaluation", canSeeEvaluation);
					fragment.setArguments(args);
					// The retained instance keeps its state, together with the arguments set
					// above, across activity re-creation.
					fragment.setRetainInstance(true);
					fragments[0] = fragment;
				}
			} else if (position == 1) {
				fragment = fragments[1];
				if (fragment == null) {
					fragment = new SearchResultsFragment();
					Bundle args = new Bundle();
					args.putSerializable("items", null);
					args.putString("type", "unit");
					args.putInt("trainingid", trainingId);
					args.putString("training", trainingTitle);
					args.putBoolean("canseeevaluation", canSeeEvaluation);
					fragment.setArguments(args);
					fragments[1] = fragment;
					fragment.setRetainInstance(true);
				}
			} else {
				fragment = fragments[2];
				if (fragment == null) {
					fragment = new SearchResultsFragment();
					Bundle args = new Bundle();
					args.putString("type", "job");
					args.putSerializable("items", null);
					args.putString("training", trainingTitle);
					args.putInt("trainingid", trainingId);
					args.putBoolean("canseeevaluation", canSeeEvaluation);
					fragment.setArguments(args);
					fragments[2] = fragment;
					fragment.setRetainInstance(true);
				}
			}
			return fragment;
		}

		@Override
		public String getPageTitle(int position) {
			if (position == 0) {
				return AppUtils.localize("Team Members");
			} else if (position == 1) {
				return AppUtils.localize("Units");
			} else {
				return AppUtils.localize("Jobs");
			}
		}
	}

}
