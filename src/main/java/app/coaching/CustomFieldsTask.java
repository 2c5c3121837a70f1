/*
 * Background task that GETs the coachingSession custom fields (name, fieldType, id and editable,
 * with embedded dropdowns) for the current user's academy and returns the raw reply.
 */
package app.coaching;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class CustomFieldsTask extends ApiService.ApiTask {

	private HashMap params = new HashMap();

	public CustomFieldsTask(HashMap newParams, ApiService.ApiTaskListener listener)
	{
		super(listener);
		params.putAll(newParams);
	}

	@Override
	public String doInBackground(Void... arg0)
	{

		// The academy id comes from the current user when the task runs.
		long helperId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();

		String urls = AppUtils.apiBaseUrl + "api/v2/academies/"+helperId+"/custom-fields?&section=coachingSession&fields=name,fieldType,id,editable&embed=dropdowns";
        String result = ApiService.INSTANCE.doGetRequest(urls, true);

		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
