/*
 * Background GET task that fetches a session's progress, sign-off ids and times, signers and
 * signature images. The URL is built from the current user's academy id and the sessionId entry.
 * Its embeds include the coachSigner and signature-image keys that SessionSignOff.fromJson reads.
 */
package app.model;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class SessionProgressTask extends ApiService.ApiTask {
	private HashMap params = new HashMap();
	
	public SessionProgressTask(HashMap params, ApiService.ApiTaskListener listener) {
		super(listener);
		this.params.putAll(params);
	}

	@Override
	public String doInBackground(Void... voids) {
		long academyId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();
		String serviceUrl = AppUtils.apiBaseUrl+"api/v2/coaching/academies/"+academyId+"/sessions/"+params.get("sessionId")+"/progress?fields=id,items,outcomes,signOffCoachId,signOffCoacheeId,coachSignOffAt,coacheeSignOffAt&embed=coachSigner,coacheeSigner,coacheeSignatureImage,coachSignatureImage";
		return ApiService.INSTANCE.doGetRequest(serviceUrl,true);		
	}

}
