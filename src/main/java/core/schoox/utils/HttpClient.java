package core.schoox.utils;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for the request tasks of the screens: the requests themselves go through
 * {@link ApiService} (OkHttp, auth headers, token refresh), so both names share one client.
 */
public enum HttpClient
{
    INSTANCE;

    /**
     * Listener of a task; onError receives the raw response (null when the request failed).
     */
    public interface ApiTaskListener<T>
    {
        void onStart();

        void onFinish();

        void onSuccess(JSONObject result);

        void onError(T result);
    }

    /**
     * Callback of the screens' tasks; it is also an {@link ApiService.ApiTaskListener}, so the same
     * callback can be handed to tasks built on either class.
     */
    public interface ApiCallback extends ApiTaskListener<String>, ApiService.ApiTaskListener
    {
        @Override
        void onError(String result);
    }

    /**
     * Base class for the request tasks: the subclass returns the response text from
     * doInBackground and the listener gets it parsed as JSON, or onError with the text when it is
     * null or not JSON. The type parameters only name the task's shape; the task runs without
     * arguments and yields the response text. Subclasses declared with or without the type
     * parameters both run: execute() on a raw one hands in an Object[], so the task takes Object
     * arguments and ignores them.
     */
    public static abstract class ApiTask<Params, Progress, Result> extends AsyncTask<Object, Void, String>
    {
        private final ApiTaskListener<String> listener;

        public ApiTask(ApiTaskListener<String> listener)
        {
            this.listener = listener;
        }

        @Override
        protected final String doInBackground(Object... params)
        {
            return doInBackground(new Void[0]);
        }

        protected String doInBackground(Void... params)
        {
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            listener.onStart();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            listener.onFinish();

            if (result != null)
            {
                try
                {
                    JSONObject resultObject = result.isEmpty() ? new JSONObject() : new JSONObject(result);
                    listener.onSuccess(resultObject);
                }
                catch (JSONException e)
                {
                    AppUtils.logError(e);
                    listener.onError(result);
                }
            }
            else
            {
                listener.onError(null);
            }
        }
    }

    public String doGetRequest(String pUrl, boolean addAuthHeader)
    {
        return ApiService.INSTANCE.doGetRequest(pUrl, addAuthHeader);
    }

    @SuppressWarnings("unchecked")
    public String doPostRequest(String pUrl, int requestType, HashMap<String, ?> formData, String jsonData, boolean addAuthHeader)
    {
        return ApiService.INSTANCE.doPostRequest(pUrl, requestType, (HashMap<String, Object>) formData, jsonData, addAuthHeader);
    }
}
