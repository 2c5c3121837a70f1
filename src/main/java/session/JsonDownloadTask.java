/*
 * Background task that fetches JSON from the URL given at construction with a GET through
 * ApiService. It returns the response text, or null when the request throws.
 */
package session;

import core.schoox.utils.ApiService;

public class JsonDownloadTask extends ApiService.ApiTask
{
    private String url;


    public JsonDownloadTask(String url,
                            ApiService.ApiTaskListener listener) {
        super(listener);
        this.url = url;
    }


    @Override
    protected String performRequest(Void... postParams)
    {
        //perform a get request
        String json = null;
        try
        {
            json = ApiService.INSTANCE.doGetRequest(url, false);

        } catch (Exception e)
        {
            // Any exception is swallowed here, so a null result is the only failure signal the
            // caller gets.
            return null;
        }

        return json;
    }

    @Override
	protected String doInBackground(Void... postParams)
	{
		return performRequest(postParams);
	}
}
