/*
 * Background API task that sends an element's favorite state for an academy through a GET request
 * to the library actions endpoint.
 */
package core.schoox.content_library.content_card;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class ToggleFavoriteTask extends ApiService.ApiTask
{
    private HashMap params = new HashMap();

    public ToggleFavoriteTask(HashMap params, ApiService.ApiTaskListener listener)
    {
        super(listener);
        // Entries are copied into the task's own map.
        this.params.putAll(params);
    }

    @Override
    protected String doInBackground(Void... nulls)
    {

        String url = AppUtils.baseUrl;
        // academy_id, element_id and favorite must be Strings or the casts throw; favorite is sent
        // unchanged as isFavorite.
        url += "library/ajax/v2/actions.php?action=toggleFavorite&acad_id=" + (String) params.get("academy_id") + "&id=" + (String) params.get("element_id") + "&isFavorite=" + (String) params.get("favorite");

        ApiService api = ApiService.INSTANCE;
        String response = api.doGetRequest(url, true);

        return response;
    }
}
