/*
 * Background GET task that fetches one note's text and embedded attachments. The URL is built from
 * the current user's academy id and the sessionId and noteId entries of its copied map.
 */
package app.model;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class SessionNoteTask extends ApiService.ApiTask {
	private HashMap params = new HashMap();
	
	public SessionNoteTask(HashMap params, ApiService.ApiTaskListener listener) {
		super(listener);
		this.params.putAll(params);
	}

	@Override
	public String doInBackground(Void... voids) {
		long academyId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();
		String serviceUrl = AppUtils.apiBaseUrl+"api/v2/coaching/academies/"+academyId+"/sessions/"+params.get("sessionId")+"/notes/"+params.get("noteId")+"?fields=text&embed=attachments";
		return ApiService.INSTANCE.doGetRequest(serviceUrl,true);		
	}

}
