/*
 * Runs goal progress updates as background tasks and reports their outcome through LiveData.
 * resultLiveData receives each successful page, completedLiveData receives 0 on an error, and
 * busyLiveData tells whether any task is still pending. startUpdate starts a task and records it,
 * and the shared callback removes it again when the task ends.
 */
package app.goals.progress;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.dashboard3.DashboardTasks;

public class GoalProgressViewModel extends AndroidViewModel
{
	public MutableLiveData completedLiveData = new MutableLiveData();
	public MutableLiveData busyLiveData = new MutableLiveData();
	public MutableLiveData resultLiveData = new MutableLiveData();
	/**
	 * Set by each startUpdate call. When false, starting a task or finishing one successfully does
	 * not refresh the busy flag, while errors and cancellations always do.
	 */
	private boolean running;
	private List tasks = new ArrayList<Object>();
	private int lastProgress;
	private DashboardTasks.PagedCallback callback = new DashboardTasks.PagedCallback()
	{
		@Override
		public void onError(AsyncTask task, Object  completedResult)
		{
			removeTask(task);
			completedLiveData.postValue(0);
		}

		@Override
		public void onCancelled(AsyncTask task)
		{
			removeTask(task);
		}

		@Override
		public void onSuccess(AsyncTask task, Object result, int pageIdx)
		{
			handleUpdate(task, (VignettePage) result, pageIdx);
		}

		public void handleUpdate(AsyncTask task, VignettePage resultObject, int pageIdx)
		{
			tasks.remove(task);
			if (running)
			{
				updateBusyState();
			}

			// The page index of the latest success is kept for getLastProgress.
			setLastProgress(pageIdx);

			resultLiveData.postValue(resultObject);
		}
	};
	public GoalProgressViewModel(Application application)
	{
		super(application);
	}

	private void addTask(AsyncTask task)
	{
		tasks.add(task);
		if (running)
		{
			updateBusyState();
		}
	}

	private void updateBusyState()
	{
		// Posts only when no value is set yet or the flag differs from the current one; for
		// example, a second pending task does not post true again.
		boolean b = !tasks.isEmpty();
		Boolean busy = (Boolean) busyLiveData.getValue();
		if (busy == null)
			busyLiveData.postValue(b);
		else if (busy != b)
			busyLiveData.postValue(b);
	}

	private void removeTask(AsyncTask task)
	{
		this.tasks.remove(task);
		updateBusyState();
	}

	public void startUpdate(int updateWhat, long itemId, int rate, String title, String comment, String fileUrl, int fileError, int updateProgressValue, boolean newGoal, boolean progressUpdate, boolean running)
	{
		this.running = running;
		// execute returns the task itself, and that task is what gets stored for tracking.
		addTask(new DashboardTasks.VignettesTask(updateWhat, updateProgressValue, itemId, rate, newGoal, callback, progressUpdate, fileError, fileUrl, title, comment).execute(new String[0]));
	}

	public int getLastProgress()
	{
		return lastProgress;
	}

	public void setLastProgress(int lastProgress)
	{
		this.lastProgress = lastProgress;
	}
}
