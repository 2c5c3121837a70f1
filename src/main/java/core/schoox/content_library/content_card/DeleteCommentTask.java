/*
 * Background API task that deletes one comment by sending a GET request with the comment id and
 * element id as query parameters.
 */
package core.schoox.content_library.content_card;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class DeleteCommentTask extends ApiService.ApiTask
{
    private HashMap params = new HashMap();

    public DeleteCommentTask(HashMap params, ApiService.ApiTaskListener listener)
    {
        super(listener);
        // Entries are copied into the task's own map, so later changes to the caller's map do not
        // reach the request.
        this.params.putAll(params);
    }

    @Override
    protected String doInBackground(Void... nulls)
    {
        // Both values are joined into the URL as text, so a missing key is sent as the text null.
        String url = AppUtils.baseUrl + "library/ajax/v2/delete_comment.php?comment_id=" + params.get("comment_id") + "&id=" + params.get("element_id");
        ApiService api = ApiService.INSTANCE;
        String response = api.doGetRequest(url, true);

        return response;
    }
}
