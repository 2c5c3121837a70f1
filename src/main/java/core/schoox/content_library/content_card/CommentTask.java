package core.schoox.content_library.content_card;

import android.net.Uri;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class CommentTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public CommentTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(params);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The comment text is encoded for the query string, so characters like "&" or "#"
        // do not change the request.
        String url = AppUtils.baseUrl + "library/ajax/v2/add_comment.php?id=" + params.get("element_id") + "&comment=" + Uri.encode(String.valueOf(params.get("comment")));
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}
