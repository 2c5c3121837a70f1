/*
 * Shows the participants list of one training by hosting a TrainingParticipantsFragment. On first
 * creation the training id, title, evaluation flag and action bar title come from the launching
 * intent's extras. On recreation they come from the saved state bundle, which onSaveInstanceState
 * fills under the same keys. They are then handed to the fragment as arguments.
 */
package core.schoox.job_training;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import training.TrainingParticipantsFragment;

public class Activity_SelectMember extends SchooxActivity{
	
	private String actionBarTitle;
	private int trainingId;
	private String trainingTitle;
	private boolean trainingEvaluation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_select_member_training);
	
		// A null bundle means a fresh launch, so the launching intent must carry extras with these
		// keys; otherwise the values come back from what onSaveInstanceState stored.
		if (savedInstanceState == null) {
			trainingTitle = getIntent().getExtras().getString("training_title");
			trainingId = getIntent().getExtras().getInt("training_id");
			actionBarTitle = getIntent().getExtras().getString("action_bar_title");	
			trainingEvaluation = getIntent().getExtras().getBoolean("training_evaluation");
		}  else  { 
			trainingTitle = savedInstanceState.getString("training_title");
			trainingId = savedInstanceState.getInt("training_id");
			actionBarTitle = savedInstanceState.getString("action_bar_title");
			trainingEvaluation = savedInstanceState.getBoolean("training_evaluation");
		} 
		
		setActionBarTitle(actionBarTitle);
		
		// A new fragment is built on every onCreate, including recreation, so the replace below
		// discards any fragment the manager restored in the container.
		Fragment fragment = new TrainingParticipantsFragment();
		
		// The fragment reads the training through these argument keys, so renaming one here means
		// renaming it where the fragment reads it.
		Bundle arguments = new Bundle();
		arguments.putInt("training_id", trainingId);
		arguments.putString("training_title", trainingTitle);
		arguments.putBoolean("training_evaluation", trainingEvaluation);
		fragment.setArguments(arguments);
		    	
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(ViewIds.fragment_container, fragment);
		transaction.commit();	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int itemId = item.getItemId();
		
			// The action bar's up arrow goes through the back dispatcher, so it behaves exactly
			// like the system back button.
			if (itemId == android.R.id.home) {
			getOnBackPressedDispatcher().onBackPressed();
			return true;

		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    
	    // These keys must match the ones read in onCreate's saved-state branch, or a recreated
	    // screen gets empty or default values.
	    savedInstanceState.putString("action_bar_title", actionBarTitle);
	    savedInstanceState.putString("training_title", trainingTitle);
		savedInstanceState.putInt("training_id", trainingId);
		savedInstanceState.putBoolean("training_evaluation", trainingEvaluation);
	}
	
	
}
