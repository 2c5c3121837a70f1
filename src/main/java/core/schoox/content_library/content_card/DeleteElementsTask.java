/*
 * Background API task that deletes library elements with a GET request built from the element_id
 * entry followed by the url entry from params.
 */
package core.schoox.content_library.content_card;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class DeleteElementsTask extends ApiService.ApiTask
{
    private HashMap params = new HashMap();

    public DeleteElementsTask(HashMap params, ApiService.ApiTaskListener listener)
    {
        super(listener);
        // The caller's map is kept by reference, so changes made to it before doInBackground runs
        // are included in the request.
        this.params=params;
    }

    @Override
    protected String doInBackground(Void... nulls)
    {
        String url = AppUtils.baseUrl;
        // The url entry is appended right after the first element id, so any further query text
        // goes there. Both casts throw if a value is not a String.
        url += "library/ajax/v2/delete_elements.php?element_ids[]=" + (String) params.get("element_id") + (String) params.get("url");

        ApiService api = ApiService.INSTANCE;
        String response = api.doGetRequest(url, true);

        return response;
    }
}
