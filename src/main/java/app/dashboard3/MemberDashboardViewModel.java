/*
 * Loads members for a dashboard list through DashboardTasks.MainDashboardTask and delivers results
 * via LiveData. Each started task is kept in tasks until its callback reports success, error or
 * cancel; success posts the MemberEntry to detailLive, error posts 0 to progressLive, and
 * onLoading posts the given member to errorLive. When the ViewModel is cleared, every task still
 * tracked is cancelled.
 */
package app.dashboard3;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.stats.MemberEntry;
import core.schoox.dashboard.employees.member.MembersListFragment;

import java.util.ArrayList;
import java.util.List;

public class MemberDashboardViewModel extends AndroidViewModel {
	private List tasks;
	public MutableLiveData detailLive;
	public MutableLiveData progressLive;
	public MutableLiveData statusLive;
	public MutableLiveData errorLive;
	private DashboardTasks.MemberCallback taskCallback = new DashboardTasks.MemberCallback() {
		@Override
		public void onError(AsyncTask task, Object result) {
			MemberDashboardViewModel.this.removeTask(task);
			MemberDashboardViewModel.this.progressLive.postValue(0);
		}

		@Override
		public void onCancelled(AsyncTask task) {
			MemberDashboardViewModel.this.removeTask(task);
		}

		@Override
		public void onSuccess(AsyncTask task, Object result) {
			// The result is cast to MemberEntry; any other type throws ClassCastException here.
			this.handleMemberResult(task, (MemberEntry) result);
		}

		@Override
		public void onLoading(MemberEntry member) {
			MemberDashboardViewModel.this.errorLive.postValue(member);
		}

		public void handleMemberResult(final AsyncTask task, final MemberEntry member) {
			MemberDashboardViewModel.this.removeTask(task);
			MemberDashboardViewModel.this.detailLive.postValue(member);
		}
	};

	public MemberDashboardViewModel(Application app) {
		super(app);
		this.tasks = new ArrayList();
		this.detailLive = new MutableLiveData();
		this.progressLive = new MutableLiveData();
		this.statusLive = new MutableLiveData();
		this.errorLive = new MutableLiveData();
	}

	private void addTask(AsyncTask task) {
		this.tasks.add(task);
	}

	private void removeTask(AsyncTask task) {
		this.tasks.remove(task);
	}

	@Override
	protected void onCleared() {
		// Cancels from a copy of the list, then clears the original; cancel(true) also interrupts
		// a task that is running.
		for (Object task : new ArrayList(this.tasks)) {
			((AsyncTask) task).cancel(true);
		}
		this.tasks.clear();
		super.onCleared();
	}

	public void loadMembers(MembersListFragment context, int academyId, String orderBy, String orderDir, int status, String type, boolean active, int page, int dashboardType, String search, int pageSize, String appOutboundLinks, String myPeople, int progressFilterType) {
		// All filter, paging and search arguments pass unchanged to the task, which runs with an
		// empty parameter array.
		this.addTask(new DashboardTasks.MainDashboardTask(context, academyId, orderBy, orderDir, status, type, active, page, dashboardType, search, pageSize, appOutboundLinks, myPeople, progressFilterType, this.taskCallback).execute(new String[0]));
	}
}
