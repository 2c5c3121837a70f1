/*
 * Background GET task for one coaching session's details. The URL is built from the current user's
 * academy id and the sessionId entry, with fixed fields, status and type filters, and embeds.
 */
package app.model;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class SessionDetailsTask extends ApiService.ApiTask {
	private HashMap params = new HashMap();
	
	public SessionDetailsTask(HashMap params, ApiService.ApiTaskListener listener) {
		super(listener);
		this.params.putAll(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	public String doInBackground(Void... voids) {
		// Read when the task runs, not when it is created, so it uses whichever user is current at
		// that moment.
		long academyId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();
		String serviceUrl = AppUtils.apiBaseUrl+"api/v2/coaching/academies/"+academyId+"/sessions/"+params.get("sessionId")+"?fields=formId,description,status,rateType&statuses=1,2&types=1,2&embed=form,topic,event,coaches,coachees,location,rates,customFields,recurrent,formOutcome";
		return ApiService.INSTANCE.doGetRequest(serviceUrl,true);
	}
}
