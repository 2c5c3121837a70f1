/*
 * Shows job or unit options for a training in a filterable list, and a tap opens a trainee filter
 * screen for that option. Options come from the arguments, the saved state or the parent fragment,
 * or later through setItems, which also keeps backupItems as the full copy. search narrows the
 * list through the FilterableItemAdapter, and resetSearch goes back to the backup. items tracks
 * the rows currently shown, so a tap maps to the right option.
 */
package training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.AppUtils;
import core.schoox.utils.LoadMoreListView;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SearchResultsFragment extends Fragment {

	/**
	 * Options currently shown, which click positions index; search results replace it, and
	 * resetSearch restores it from backupItems.
	 */
	ArrayList items = new ArrayList();
	ArrayList backupItems = new ArrayList();
	private LoadMoreListView listView;
	private ProgressBar progressBar;
	private Button emptyButton;
	private String type;
	private int trainingId;
	private boolean canSeeEvaluation;
	private String training;
	private View rootView;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// Taps at or past the end of items, such as on an extra row below the options, are
			// ignored.
			if (position >= items.size())
				return;
			Fragment participantsFragment = new TraineeFilterFragment();
			Bundle data = new Bundle();
			data.putString("type", type);
			data.putString("value", ((NamedOption) items.get(position)).getName());
			data.putInt("id", ((NamedOption) items.get(position)).getId());
			data.putInt("trainingid", trainingId);
			data.putString("training", training);
			data.putBoolean("canseeevaluation", canSeeEvaluation);
			participantsFragment.setArguments(data);
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(ViewIds.fragmentContainer, participantsFragment);
			// Added to the back stack so Back returns to this list.
			ft.addToBackStack("search");
			ft.commit();
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		super.onCreateView(inflater, container, savedState);

		rootView = inflater.inflate(LayoutIds2.loadMoreList, null);
		listView = rootView.findViewById(android.R.id.list);
		listView.setOnItemClickListener(itemClickListener);

		progressBar = rootView.findViewById(ViewIds.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		
		if (savedState == null) {
			// May be null here; in that case it is taken from the parent fragment below.
			items = (ArrayList) getArguments().getSerializable("items");
			type = getArguments().getString("type");
			trainingId = getArguments().getInt("trainingid");
			training = getArguments().getString("training");
			canSeeEvaluation = getArguments().getBoolean("canseeevaluation");
		} else {
			type = savedState.getString("type");
			items = (ArrayList) savedState.getSerializable("items");
			trainingId = savedState.getInt("trainingid");
			training = savedState.getString("training");
			canSeeEvaluation = savedState.getBoolean("canseeevaluation");
			backupItems = (ArrayList) savedState.getSerializable("backup");
		
		}
		
		// type must not be null; only "job" and "unit" choose an empty-state button and its text.
		if(type.equals("job")){
			emptyButton = rootView.findViewById(ViewIds.noJobsButton);
			emptyButton.setVisibility(View.GONE);
			emptyButton.setText(AppUtils.localize("No jobs found"));
		}
		else if(type.equals("unit")){
			emptyButton = rootView.findViewById(ViewIds.noUnitsButton);
			emptyButton.setVisibility(View.GONE);
			emptyButton.setText(AppUtils.localize("No units found"));
		}
		// The parent must be a TrainingParticipantsFragment; if it also returns null, the progress
		// bar stays up until setItems is called.
		if(items == null)
			items = ((TrainingParticipantsFragment)getParentFragment()).getItemsByType(type);
		if(items != null){
			listView.setAdapter(new FilterableItemAdapter(getActivity(), LayoutIds2.optionListItem, items));
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if(items.isEmpty()){
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				emptyButton.setVisibility(View.VISIBLE);
			}
		}
		
		return rootView;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("items", items);
		outState.putSerializable("backup", backupItems);
		outState.putString("type", type);
		outState.putInt("trainingid", trainingId);
		outState.putString("training", training);
		outState.putBoolean("canseeevaluation", canSeeEvaluation);
	}

	

	public void resetSearch() {
		if(listView == null)
			listView = rootView.findViewById(android.R.id.list);
		
		// Restores the full option list from the copy made in setItems; an empty backup leaves
		// items empty.
		items = (ArrayList) backupItems.clone();
		
		if(listView.getAdapter() != null){
			((FilterableItemAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).resetFilter();
		}
		emptyButton.setVisibility(View.GONE);
	}

	public void search(String text) {
		if(rootView == null)
			return;
		
		if(listView == null)
			listView = rootView.findViewById(android.R.id.list);
		
		if(listView != null && listView.getAdapter() != null){
			ArrayList result = ((FilterableItemAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).filter(text);
			// An empty result shows the empty-state button and leaves items at its last value; a
			// non-empty result becomes the list that taps index.
			if(result.isEmpty()){
				progressBar.setVisibility(View.GONE);
				emptyButton.setVisibility(View.VISIBLE);
			}
			else
				items = result;
		}
	}
	
	public void setItems(ArrayList items){
		// Does nothing until onCreateView has found the list.
		if(listView == null)
			return;
		
		// drop the placeholder option with id 0
		NamedOption empty = null;
		// If several options have id 0, only the last one found is removed, and the removal
		// changes the caller's list itself.
		for(NamedOption option: (ArrayList<NamedOption>) items){
			if(option.getId() == 0)
				empty = option;
		}
		if(empty != null)
			items.remove(empty);
		this.items = items;
		// Shallow copy kept for resetSearch so that later filtering does not change it.
		backupItems = (ArrayList) items.clone();
		
		if(listView.getAdapter()!= null){
			((FilterableItemAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).clear();
			((FilterableItemAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).addAll(items);
			((FilterableItemAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}
		else{
			listView.setAdapter(new FilterableItemAdapter(getActivity(), LayoutIds2.optionListItem, items));
			listView.onLoadMoreComplete();
		}
		
		
		// The list is shown only when it has entries.
		if(items.size() > 0){
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		else{
			// An empty list shows the empty-state button instead of the list.
			progressBar.setVisibility(View.GONE);
			emptyButton.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

}
