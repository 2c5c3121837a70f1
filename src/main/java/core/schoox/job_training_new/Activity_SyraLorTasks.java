/*
 * Shows one member's task list for a training item by hosting a TaskListFragment. The item id,
 * title, member name, photo and id, past completion count, type and evaluation flag come from the
 * intent on first launch and from the saved state afterwards. onSaveInstanceState writes the same
 * keys back, so the two paths stay in step.
 */
package core.schoox.job_training_new;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.task.TaskListFragment;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_SyraLorTasks extends SchooxActivity {

	private String memberName,syraLorTitle, memberPhoto, actionBarTitle;
	private long memberId;
	private Application_Schoox app;
	private int syraLorId, pastCompletionCount, syraLorType;
	private boolean canSeeEvaluation;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activitySyraLorTasks);

		// Each key read here must match the one written in onSaveInstanceState. jtType falls back
		// to 0 when it is absent.
		if(savedInstanceState != null) {
			syraLorId = savedInstanceState.getInt("jtId");
            syraLorTitle = savedInstanceState.getString("jtTitle");
            actionBarTitle = savedInstanceState.getString("actionBarTitle");
            canSeeEvaluation = savedInstanceState.getBoolean("canSeeEvaluation");
			memberName = savedInstanceState.getString("memberName");
			memberPhoto = savedInstanceState.getString("memberPhoto");
			pastCompletionCount = savedInstanceState.getInt("pastCompletionCount");
			memberId = savedInstanceState.getLong("memberId");
			syraLorType = savedInstanceState.getInt("jtType", 0);
		} else {
			syraLorId = getIntent().getExtras().getInt("jtId");
            syraLorTitle = getIntent().getExtras().getString("jtTitle");
            actionBarTitle = getIntent().getExtras().getString("actionBarTitle");
            canSeeEvaluation = getIntent().getExtras().getBoolean("canSeeEvaluation");
			memberName = getIntent().getExtras().getString("memberName");
			memberPhoto = getIntent().getExtras().getString("memberPhoto");
			pastCompletionCount = getIntent().getExtras().getInt("pastCompletionCount");
			memberId = getIntent().getExtras().getLong("memberId");
			syraLorType = getIntent().getExtras().getInt("jtType", 0);
		}


		app = (Application_Schoox) getApplication();

		setActionBarTitle(actionBarTitle);
		FragmentManager fm = getSupportFragmentManager();
		// Only some of the held values reach the fragment. The title and evaluation flag are kept
		// in state but not passed, and the literal false is passed as is.
		TaskListFragment fragment = TaskListFragment.newInstance(app.getSession().getUserId(), memberId,syraLorId,
				memberName, memberPhoto, pastCompletionCount, actionBarTitle, false, syraLorType);
		FragmentTransaction transaction = fm.beginTransaction();

		// Uses replace rather than add because, after recreation, the fragment manager has already
		// restored a "tasks" fragment. Replace swaps it for a new one built from the restored
		// values instead of stacking a second one, and commitNow applies this before onCreate
		// returns.
		transaction.replace(ViewIds.fragmentContainer, fragment, "tasks");
		transaction.commitNow();


	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("jtId", syraLorId);
        outState.putString("jtTitle", syraLorTitle);
        outState.putString("actionBarTitle", actionBarTitle);
        outState.putBoolean("canSeeEvaluation", canSeeEvaluation);
		outState.putString("memberName", memberName);
		outState.putString("memberPhoto", memberPhoto);
		outState.putInt("pastCompletionCount", pastCompletionCount);
		outState.putLong("memberId", memberId);
		outState.putInt("jtType", syraLorType);
	}

}
