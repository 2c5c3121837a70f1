/*
 * Exposes a compliance report as LiveData that is fetched again whenever new filters are set.
 * setFilter feeds filterTrigger, and switchMap turns each filter map into a fresh request through
 * fetchReport. The request's callbacks push placeholder, error or parsed ComplianceReport values
 * into that request's own LiveData.
 */
package compliance2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.utils.ApiService;
import core.schoox.utils.ListItem;

import java.util.HashMap;

import org.json.JSONObject;

public class ComplianceViewModel extends AndroidViewModel {

	protected final LiveData report;
	private final MutableLiveData filterTrigger = new MutableLiveData();

	public ComplianceViewModel(Application application) {
		super(application);

		// Every new filter set triggers a fresh request
		report = Transformations.switchMap(filterTrigger, filters -> reportFor((HashMap) filters));
	}

	private LiveData reportFor(HashMap filters) {
		LiveData source = fetchReport(filters);

		return Transformations.map(
			source,
			dashboard -> (ComplianceReport) dashboard
		);
	}

	private LiveData fetchReport(HashMap filters) {
		final MutableLiveData result = new MutableLiveData();

		// Each request can yield two values: first the empty report marked selected from onStart,
		// then either the parsed report or an unselected one with position -1000 and a label. The
		// parsed report is null when parsing fails.
		new ComplianceDashboardTask(filters, new ApiService.ApiTaskListener() {
			@Override
			public void onStart() {
				ListItem item = new ComplianceReport();
				item.setSelected(true);

				result.setValue(item);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onError(String message) {
				ListItem dashboard = new ComplianceReport();
				dashboard.setSelected(false);
				dashboard.setPosition(-1000);
				dashboard.setLabel("Communication with server failed");

				result.setValue(dashboard);
			}

			@Override
			public void onSuccess(JSONObject body) {
				ComplianceReport dashboard = ComplianceReport.fromJson(body);
				result.setValue(dashboard);
			}
		}).execute();

		return result;
	}

	public void setFilter(HashMap filters) {
		// postValue may be called off the main thread, and if several calls land before delivery
		// only the last filters reach switchMap. switchMap then stops listening to the earlier
		// request.
		filterTrigger.postValue(filters);
	}
}
