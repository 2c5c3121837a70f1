/*
 * Shows the trainees of one training narrowed to a single job or unit. It reads the filter and
 * training details from its arguments on first creation, or from its saved state afterwards. It
 * then builds a trainee-list URL, shows the filter as read-only text in the search bar, and embeds
 * a MembersFragment with that URL in its child container. onSaveInstanceState writes back the six
 * keys that onCreateView reads.
 */
package training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.AppUtils;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class TraineeFilterFragment extends Fragment {

	EditText searchField;
	ImageView backButton;
	private int trainingId;
	private String trainingTitle;
	private String filterType;
	private String filterValue;
	private int filterId;
	private boolean canSeeEvaluation;
	
	/**
	 * Goes through the activity's back dispatcher, so leaving behaves like a system back press.
	 */
	private void goBack(View v){
        getActivity().getOnBackPressedDispatcher().onBackPressed();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(LayoutIds2.traineeFilterFragment, container, false);
		// A null bundle means first creation, so values come from the arguments; after re-creation
		// they come from what onSaveInstanceState stored under the same keys.
		if(savedInstanceState==null){
			filterType = getArguments().getString("type");
			filterValue = getArguments().getString("value");
			filterId = getArguments().getInt("id");
			trainingId = getArguments().getInt("trainingid");
			trainingTitle = getArguments().getString("training");
			canSeeEvaluation = getArguments().getBoolean("canseeevaluation");
		} else{
			filterType = savedInstanceState.getString("type");
			filterValue = savedInstanceState.getString("value");
			trainingId = savedInstanceState.getInt("trainingid");
			filterId = savedInstanceState.getInt("id");
			trainingTitle = savedInstanceState.getString("training");
			canSeeEvaluation = savedInstanceState.getBoolean("canseeevaluation");
		}
		// Only "job" and "unit" produce a URL; any other type leaves it null. Job puts filterId in
		// sJob with sUnit at 0, and unit does the reverse, e.g. unit with filterId 7 gives sUnit=7
		// and sJob=0.
		String url = null;
		if(filterType.equals("job")){
			url = AppUtils.baseUrl + "course/training/actions.php?action=list_trainees&all=0&page=course_card&training_id="+trainingId+"&sDropDowns%5BsType%5D=0&sDropDowns%5BsAboveUnit%5D=0&sDropDowns%5BsUnit%5D=0&sDropDowns%5BsJob%5D="+filterId;
		}else if(filterType.equals("unit")){
			url = AppUtils.baseUrl + "course/training/actions.php?action=list_trainees&all=0&page=course_card&training_id="+trainingId+"&sDropDowns%5BsType%5D=0&sDropDowns%5BsAboveUnit%5D=0&sDropDowns%5BsUnit%5D="+filterId+"&sDropDowns%5BsJob%5D=0";
		}
		// The search icon view is reused here as the back control.
		backButton = view.findViewById(ViewIds.searchIcon);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goBack(v);
			}			
	    });
		searchField = view.findViewById(ViewIds.searchInput);
		// Disabled because the field only labels the active filter; any type other than "job" is
		// labelled as a unit.
		searchField.setEnabled(false);
		searchField.setTypeface(AppUtils.defaultTypeface);
		searchField.setHint(AppUtils.localize("Search"));
		if(filterType.equals("job")){
			searchField.setText(String.format(AppUtils.localize("Job: %s"),filterValue));
		}else{
			searchField.setText(String.format(AppUtils.localize("Unit: %s"),filterValue));
		}
		
        Fragment fragment = new MembersFragment();
        Bundle bundle = new Bundle();
	    bundle.putString("url",url);
	    bundle.putInt("trainingid", trainingId);
	    bundle.putString("training", trainingTitle);
	    bundle.putBoolean("canseeevaluation", canSeeEvaluation);
	    fragment.setArguments(bundle);

        // The child manager ties the members list to this fragment, and replace swaps out any list
        // already in the container.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int id = ViewIds.fragmentContainer;
        transaction.replace(id, fragment);
        transaction.commit();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("type",filterType);
		outState.putString("value",filterValue);
		outState.putInt("id", filterId);
		outState.putInt("trainingid",trainingId);
		outState.putString("training", trainingTitle);
		outState.putBoolean("canseeevaluation", canSeeEvaluation);
	}

}
