/*
 * Wraps one shared OkHttp client for the app's REST calls. The GET, POST, PUT and DELETE helpers
 * build a request with JSON Accept headers, device headers and, if asked, a bearer token read from
 * preferences. They run it synchronously and return the body text, or null on failure, so callers
 * need a background thread such as ApiTask. On a 401 the helpers that read the stored token call
 * sendRefreshTokenRequest, which saves a new token pair in preferences, and then repeat the
 * request once; if the refresh fails, clearPrefs marks the session logged out and reopens the main
 * screen. The *WithToken variants use a caller-supplied TokenResult and never refresh, while the
 * download and login helpers reuse the same client and header builders.
 */
package core.schoox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import core.schoox.NotificationHelper;

/**
 * A single-value enum gives one process-wide instance, so the client and start fields below are
 * shared by every caller and every thread that uses INSTANCE.
 */
public enum ApiService
{
    INSTANCE;

    /**
     * Selects how the five-argument request helpers build their body: TYPE_JSON sends jsonData
     * as-is, and any other value, not only TYPE_FORM, takes the form-encoding path over formData.
     */
    public static final int TYPE_JSON = 0;
    public static final int TYPE_FORM = 1;
    /**
     * Media type attached to every jsonData body and to the token-revocation body; form and empty
     * bodies carry their own type or none.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * These strings are matched by the switch in buildRequest and buildRequestWithToken; any other
     * string falls to the default case, which posts when a body exists and otherwise sends a GET.
     */
    public static final String REQUEST_METHOD_GET = "GET";
    public static final String REQUEST_METHOD_POST = "POST";
    public static final String REQUEST_METHOD_PUT = "PUT";
    public static final String REQUEST_METHOD_DELETE = "DELETE";
    public static final int ERROR_JSON_FORMAT = -1000;
    /**
     * Set at the start of each timed call and read when the ServiceTIME line is logged; it is one
     * field on the shared instance, so calls running at the same moment write the same value.
     */
    private long start;
    /**
     * Created on first use by getClient and then reused by every request in this class.
     */
    private OkHttpClient client = null;

    /**
     * interface to be implemented in AsyncTask class
     */
    public interface ApiTaskListener
    {
        /**
         * Called from onPreExecute, before the background work starts.
         */
        void onStart();

        /**
         * Called first in deliverResult, before onSuccess or onError, so it runs for every
         * delivered result whatever its content.
         */
        void onFinish();

        /**
         * Receives the parsed body; an empty response body arrives here as an empty JSONObject,
         * not as an error.
         */
        void onSuccess(JSONObject result);

        /**
         * Receives the raw text that could not be parsed as a JSON object, or null when the
         * request produced no result at all.
         */
        void onError(String result);
    }

    /**
     * Base class for asynchronous tasks
     */
    public static abstract class ApiTask extends AsyncTask<Object, Void, String>
    {
        /**
         * Listener for task results
         */
        private ApiTaskListener listener;

        /**
         * The listener must be non-null, because onPreExecute and deliverResult call it without a
         * check.
         */
        public ApiTask(final ApiTaskListener listener)
        {
            this.listener = listener;
        }

        /**
         * Default hook returning null, which deliverResult reports as onError(null); a subclass
         * overrides this, performRequest or doInBackground(Void...) to make the real call,
         * typically one of the blocking helpers of ApiService.INSTANCE.
         */
        protected String fetchResult(Void... params)
        {
            return null;
        }

        /** The request a task makes, run in the background; its answer goes to the listener. */
        protected String performRequest(Void... params)
        {
            // Delegates to fetchResult, so a subclass can override either level and still reach
            // the listener through onPostExecute.
            return fetchResult(params);
        }

        /**
         * Made final so the AsyncTask entry point cannot be replaced; the Object arguments given
         * to execute() are dropped, and the request must take its inputs from fields of the
         * subclass.
         */
        @Override
        protected final String doInBackground(Object... params)
        {
            // An empty Void array routes the call into the overridable Void overload below, not
            // back into this method.
            return doInBackground(new Void[0]);
        }

        /**
         * Runs on the AsyncTask worker thread; the string it returns becomes the argument of
         * onPostExecute.
         */
        protected String doInBackground(Void... params)
        {
            return performRequest(params);
        }

        @Override
        protected void onPreExecute()
        {
            // AsyncTask runs onPreExecute on the main thread, so onStart can touch the UI, for
            // example to show a progress view.
            super.onPreExecute();

            //call onStart in listener
            listener.onStart();
        }

        /**
         * Turns the raw response into exactly one listener outcome after onFinish. A null result
         * calls onError(null). An empty string calls onSuccess with an empty object. Text that
         * parses, such as {"id":5}, calls onSuccess with that object. Text that fails, such as an
         * HTML error page or a top-level array like [1], logs the JSONException and calls onError
         * with the original text.
         */
        protected void deliverResult(final String result)
        {
            super.onPostExecute(result);

            //call onFinish in listener
            listener.onFinish();

            if (result != null)
            {
                try
                {
                    // The empty-string case is handled apart because new JSONObject("") throws,
                    // and an empty 200 body counts as success here.
                    JSONObject resultObject = result.isEmpty()?new JSONObject():new JSONObject(result);

                    //call onSuccess in listener
                    listener.onSuccess(resultObject);
                }
                catch (JSONException e)
                {
                    AppUtils.logError(e);

                    //call onError in listener
                    listener.onError(result);
                }
            }
            else
            {
                //call onError in listener
                listener.onError(result);
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the main thread after doInBackground; routing through deliverResult lets a
            // subclass hand in a result through the same path.
            deliverResult(result);
        }

    }

    /**
     * Sends a blocking GET and returns the body text whatever the status code. It returns null
     * when auth was requested after logout, when the refresh that follows a 401 fails, or on any
     * exception. A 401 triggers one token refresh and one repeat of the request, and the body of
     * that second response is what is returned.
     */
    public String doGetRequest(String pUrl, boolean addAuthHeader)
    {
        Application_Schoox context = Application_Schoox.getInstance();
        AppUtils.log("ServiceURL:" + pUrl);
        AppUtils.log("Request Method:" + REQUEST_METHOD_GET);
        // AppUtils.loggedOut is set by clearPrefs and reset by sendLoginRequest; the guard only
        // stops calls that would send the stored token, so unauthenticated GETs still go out after
        // logout.
        if(AppUtils.loggedOut && addAuthHeader){
            AppUtils.log("User is already logged out.. aborting request");
            return null;
        }
        start = System.currentTimeMillis();

        try
        {
            Request request = buildRequest(context, pUrl.replace("http:", "https:"), addAuthHeader, null, REQUEST_METHOD_GET);
            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));
            int code = response.code();
            // Only a 401 triggers a refresh; a 403 or any other code goes straight on to body
            // reading.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                boolean success = sendRefreshTokenRequest(context);
                if (!success){
                    // Unlike the POST, PUT and DELETE helpers, this path skips clearPrefs if an
                    // earlier call has already logged out, so parallel GETs that all fail do not
                    // clear the session and reopen the main screen again.
                    if(!AppUtils.loggedOut){
                        clearPrefs(context);
                    }
                    return null;
                }

                // The request is rebuilt, not reused, because buildRequest reads the JWT from
                // preferences through getAuthHeaders; the new request therefore carries the token
                // the refresh just stored.
                request = buildRequest(context, pUrl.replace("http:", "https:"), addAuthHeader, null, REQUEST_METHOD_GET);
                response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));
                AppUtils.log("REFRESH Reponse " + response +  " request: " + request.toString());

            }
            // Non-200 codes are only logged; the body is still returned, so callers must tell an
            // error payload apart from data by its content.
            if (code != HttpURLConnection.HTTP_OK)
            {
                AppUtils.log("ServicePROBLEM: " + code + " - " + response.message());
            }


            AppUtils.log("ServiceTIME:" + ((System.currentTimeMillis() - start) / 1000.0) + "s");

            // string() reads the whole body into memory and consumes it, so the body can be read
            // only once per response.
            String myResponse = response.body().string();
            AppUtils.log("ServiceRESPONSE:" + myResponse);


            return myResponse;
        }
        catch (IOException e)
        {
            // IOException covers connection failures and the 60-second timeouts set in getClient;
            // like every other exception here, it is logged and becomes null.
            AppUtils.logError(e);
            return null;
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
            return null;
        }
    }

    /**
     * Shortcut for a DELETE with an empty JSON-type body: jsonData null gives a zero-byte body
     * with no media type.
     */
    public String doDeleteRequest(String pUrl, boolean addAuthHeader)
    {
        return doDeleteRequest(pUrl, TYPE_JSON, null, null, addAuthHeader);
    }


    /**
     * Sends a blocking DELETE with a body built from requestType, then follows the same 401
     * refresh-and-repeat flow as doGetRequest. Form values may be a String or a String[]; each
     * array element is added under the same key, so {"ids":["1","2"]} encodes as ids=1&ids=2. The
     * order of keys follows HashMap iteration. For the form path formData must be non-null; a null
     * map throws inside the try and yields null.
     */
    public String doDeleteRequest(String pUrl, int requestType, HashMap<String, Object> formData, String jsonData, boolean addAuthHeader)
    {
        Application_Schoox context = Application_Schoox.getInstance();
        AppUtils.log("ServiceURL:" + pUrl);
        AppUtils.log("Request Method:" + REQUEST_METHOD_DELETE);
        if(AppUtils.loggedOut && addAuthHeader){
            AppUtils.log("User is already logged out.. abording request");
            return null;
        }

        start = System.currentTimeMillis();

        try
        {
            RequestBody data;
            if (requestType == TYPE_JSON)
            {
                if (jsonData != null)
                {
                    data = RequestBody.create(JSON, jsonData);
                }
                else
                {
                    // A zero-length body instead of null keeps the request shape the same for
                    // every method, since buildRequest passes the body to post, put or
                    // delete(body).
                    data = RequestBody.create(null, new byte[0]);
                }
            }
            else
            {
                FormBody.Builder builder = new FormBody.Builder();
                for (Map.Entry<String, Object> entry : formData.entrySet())
                {
                    if (entry.getValue() instanceof String)
                    {
                        builder.add(entry.getKey(), (String) entry.getValue());
                    }
                    else if (entry.getValue() instanceof String[])
                    {
                        for (String item : (String[]) entry.getValue())
                        {
                            builder.add(entry.getKey(), item);
                        }
                    }
                    else
                    {
                        // Any other value type, such as an Integer, stops the call with null
                        // before anything is sent.
                        AppUtils.logError(new Exception("Illegal type of form data in HashMap"));
                        return null;
                    }
                }

                data = builder.build();
            }

            Request request = buildRequest(context, pUrl.replace("http:", "https:"), addAuthHeader, data, ApiService.REQUEST_METHOD_DELETE);
            // Renders the body as text only for the ServiceREQUEST log line; the request itself is
            // sent unchanged.
            String s = bodyToString(request);
            AppUtils.log("ServiceREQUEST:" + s);

            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));
            int code = response.code();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                boolean success = sendRefreshTokenRequest(context);
                if (!success ){
                    // Here a failed refresh always clears the session, even if an earlier call
                    // already did, which resets the loggedOut flag to true and reopens the main
                    // screen again.
                    clearPrefs(context);

                    return null;
                }

                // The body is built again from the same jsonData or formData, so the repeated
                // request sends the same content with the new auth header.
                if (requestType == TYPE_JSON)
                {
                    if (jsonData != null)
                    {
                        data = RequestBody.create(JSON, jsonData);
                    }
                    else
                    {
                        data = RequestBody.create(null, new byte[0]);
                    }
                }
                else
                {
                    FormBody.Builder builder = new FormBody.Builder();
                    for (Map.Entry<String, Object> entry : formData.entrySet())
                    {
                        if (entry.getValue() instanceof String)
                        {
                            builder.add(entry.getKey(), (String) entry.getValue());
                        }
                        else if (entry.getValue() instanceof String[])
                        {
                            for (String item : (String[]) entry.getValue())
                            {
                                builder.add(entry.getKey(), item);
                            }
                        }
                        else
                        {
                            AppUtils.logError(new Exception("Illegal type of form data in HashMap"));
                            return null;
                        }
                    }

                    data = builder.build();
                }
                request = buildRequest(context, pUrl.replace("http:", "https:"), addAuthHeader, data, ApiService.REQUEST_METHOD_DELETE);
                s = bodyToString(request);
                AppUtils.log("ServiceREQUEST:" + s);
                response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));

            }
            // The status code compared here is the one from the first response; non-200 codes are
            // only logged and the body text is returned regardless.
            if (code != HttpURLConnection.HTTP_OK)
            {
                AppUtils.log("ServicePROBLEM:" + code + " - " + response.message());
            }

            AppUtils.log("ServiceTIME:" + ((System.currentTimeMillis() - start) / 1000.0) + "s");

            String myResponse = response.body().string();
            AppUtils.log("ServiceRESPONSE:" + myResponse);

            return myResponse;
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
            return null;
        }
    }

    /**
     * Shortcut for a POST with an empty JSON-type body, which buildRequest needs because post()
     * requires a body.
     */
    public String doPostRequest(String pUrl, boolean addAuthHeader)
    {
        return doPostRequest(pUrl, TYPE_JSON, null, null, addAuthHeader);
    }

    /**
     * Sends a blocking POST with the same body rules as doDeleteRequest: jsonData raw for
     * TYPE_JSON, an empty body when jsonData is null, and otherwise form encoding where String[]
     * values repeat their key. On a 401 it refreshes the token once, clears the session if that
     * fails, and otherwise rebuilds and resends the request. It returns the body text for any
     * status and null on logout, refresh failure, a bad form value type or any exception.
     */
    public String doPostRequest(String pUrl, int requestType, HashMap<String, Object> formData, String jsonData, boolean addAuthHeader)
    {
        Application_Schoox context = Application_Schoox.getInstance();
        AppUtils.log("ServiceURL:" + pUrl);
        AppUtils.log("Request Method:" + REQUEST_METHOD_POST);
        if(AppUtils.loggedOut && addAuthHeader){
            AppUtils.log("User is already logged out.. abording request");
            return null;
        }

        start = System.currentTimeMillis();

        try
        {
            RequestBody data;
            if (requestType == TYPE_JSON)
            {
                if (jsonData != null)
                {
                    data = RequestBody.create(JSON, jsonData);
                }
                else
                {
                    data = RequestBody.create(null, new byte[0]);
                }
            }
            else
            {
                FormBody.Builder builder = new FormBody.Builder();
                for (Map.Entry<String, Object> entry : formData.entrySet())
                {
                    if (entry.getValue() instanceof String)
                    {
                        builder.add(entry.getKey(), (String) entry.getValue());
                    }
                    else if (entry.getValue() instanceof String[])
                    {
                        for (String item : (String[]) entry.getValue())
                        {
                            builder.add(entry.getKey(), item);
                        }
                    }
                    else
                    {
                        AppUtils.logError(new Exception("Illegal type of form data in HashMap"));
                        return null;
                    }
                }

                data = builder.build();
            }

            Request request = buildRequest(context, pUrl.replace("http:", "https:"), addAuthHeader, data, ApiService.REQUEST_METHOD_POST);
            String s = bodyToString(request);
            AppUtils.log("ServiceREQUEST:" + s);

            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));
            int code = response.code();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                boolean success = sendRefreshTokenRequest(context);
                if (!success ){
                    // A refresh failure always runs clearPrefs here, so the user is sent back to
                    // the main screen with the login-failed flag.
                    clearPrefs(context);

                    return null;
                }

                if (requestType == TYPE_JSON)
                {
                    if (jsonData != null)
                    {
                        data = RequestBody.create(JSON, jsonData);
                    }
                    else
                    {
                        data = RequestBody.create(null, new byte[0]);
                    }
                }
                else
                {
                    FormBody.Builder builder = new FormBody.Builder();
                    for (Map.Entry<String, Object> entry : formData.entrySet())
                    {
                        if (entry.getValue() instanceof String)
                        {
                            builder.add(entry.getKey(), (String) entry.getValue());
                        }
                        else if (entry.getValue() instanceof String[])
                        {
                            for (String item : (String[]) entry.getValue())
                            {
                                builder.add(entry.getKey(), item);
                            }
                        }
                        else
                        {
                            AppUtils.logError(new Exception("Illegal type of form data in HashMap"));
                            return null;
                        }
                    }

                    data = builder.build();
                }
                // The rebuilt request picks up the JWT saved by the refresh, because buildRequest
                // reads the token from preferences each time it runs.
                request = buildRequest(context, pUrl.replace("http:", "https:"), addAuthHeader, data, ApiService.REQUEST_METHOD_POST);
                s = bodyToString(request);
                AppUtils.log("ServiceREQUEST:" + s);

                response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));

            }
            if (code != HttpURLConnection.HTTP_OK)
            {
                AppUtils.log("ServicePROBLEM:" + code + " - " + response.message());
            }

            AppUtils.log("ServiceTIME:" + ((System.currentTimeMillis() - start) / 1000.0) + "s");

            String myResponse = response.body().string();
            AppUtils.log("ServiceRESPONSE:" + myResponse);
            return myResponse;
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
            return null;
        }
    }

    /**
     * Shortcut for a PUT with an empty JSON-type body; as with POST, put() needs a non-null body.
     */
    public String doPutRequest(String pUrl, boolean addAuthHeader)
    {
        return doPutRequest(pUrl, TYPE_JSON, null, null, addAuthHeader);
    }

    /**
     * Sends a blocking PUT with the same body building, logout guard, single refresh-and-repeat on
     * 401 and return rules as doPostRequest; only the method string passed to buildRequest
     * differs.
     */
    public String doPutRequest(String pUrl, int requestType, HashMap<String, Object> formData, String jsonData, boolean addAuthHeader)
    {
        Application_Schoox context = Application_Schoox.getInstance();
        AppUtils.log("ServiceURL:" + pUrl);
        AppUtils.log("Request Method:" + REQUEST_METHOD_PUT);

        if(AppUtils.loggedOut && addAuthHeader){
            AppUtils.log("User is already logged out.. abording request");
            return null;
        }
        start = System.currentTimeMillis();

        try
        {
            RequestBody data;
            if (requestType == TYPE_JSON)
            {
                if (jsonData != null)
                {
                    data = RequestBody.create(JSON, jsonData);
                }
                else
                {
                    data = RequestBody.create(null, new byte[0]);
                }
            }
            else
            {
                FormBody.Builder builder = new FormBody.Builder();
                for (Map.Entry<String, Object> entry : formData.entrySet())
                {
                    if (entry.getValue() instanceof String)
                    {
                        builder.add(entry.getKey(), (String) entry.getValue());
                    }
                    else if (entry.getValue() instanceof String[])
                    {
                        for (String item : (String[]) entry.getValue())
                        {
                            builder.add(entry.getKey(), item);
                        }
                    }
                    else
                    {
                        AppUtils.logError(new Exception("Illegal type of form data in HashMap"));
                        return null;
                    }
                }

                data = builder.build();
            }

            Request request = buildRequest(context, pUrl.replace("http:", "https:"), addAuthHeader, data, ApiService.REQUEST_METHOD_PUT);
            String s = bodyToString(request);
            AppUtils.log("ServiceREQUEST:" + s);

            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));
            int code = response.code();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                boolean success = sendRefreshTokenRequest(context);
                if (!success ){
                    // A failed refresh clears the session unconditionally, as in the POST and
                    // DELETE helpers.
                    clearPrefs(context);

                    return null;
                }

                if (requestType == TYPE_JSON)
                {
                    if (jsonData != null)
                    {
                        data = RequestBody.create(JSON, jsonData);
                    }
                    else
                    {
                        data = RequestBody.create(null, new byte[0]);
                    }
                }
                else
                {
                    FormBody.Builder builder = new FormBody.Builder();
                    for (Map.Entry<String, Object> entry : formData.entrySet())
                    {
                        if (entry.getValue() instanceof String)
                        {
                            builder.add(entry.getKey(), (String) entry.getValue());
                        }
                        else if (entry.getValue() instanceof String[])
                        {
                            for (String item : (String[]) entry.getValue())
                            {
                                builder.add(entry.getKey(), item);
                            }
                        }
                        else
                        {
                            AppUtils.logError(new Exception("Illegal type of form data in HashMap"));
                            return null;
                        }
                    }

                    data = builder.build();
                }
                request = buildRequest(context, pUrl.replace("http:", "https:"), addAuthHeader, data, ApiService.REQUEST_METHOD_PUT);
                s = bodyToString(request);
                AppUtils.log("ServiceREQUEST:" + s);

                response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));

            }
            // Non-200 codes are logged only; any body text, including an error payload, goes back
            // to the caller.
            if (code != HttpURLConnection.HTTP_OK)
            {
                AppUtils.log("ServicePROBLEM:" + code + " - " + response.message());
            }

            AppUtils.log("ServiceTIME:" + ((System.currentTimeMillis() - start) / 1000.0) + "s");

            String myResponse = response.body().string();
            AppUtils.log("ServiceRESPONSE:" + myResponse);
            return myResponse;
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
            return null;
        }
    }

    /**
     * Uses addHeader, which appends rather than replaces, so a name supplied twice would be sent
     * twice; a null map throws.
     */
    public static void addHeadersToRequest(Request.Builder builder, HashMap<String, String> headers)
    {
        for (String key : headers.keySet())
        {
            builder.addHeader(key, headers.get(key));
        }
    }

    /**
     * Writes the body of a copy of the request into an okio Buffer and decodes it as UTF-8, which
     * works because every body built here is held in memory. Only IOException is caught; a request
     * without a body makes copy.body() null and throws, so callers use it only after attaching a
     * body. A multipart body renders with its boundary lines included.
     */
    private static String bodyToString(final Request request)
    {

        try
        {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);

            return buffer.readUtf8();
        }
        catch (final IOException e)
        {
            // The placeholder only ends up in a log line; the request itself is not affected.
            return "did not work";
        }
    }


    /**
     * Assembles a request in a fixed order: the optional bearer header, the device headers from
     * getExtraHeaders, then Accept and Content-type. The method switch ignores the body for GET,
     * so a body passed with GET is dropped. POST and PUT need a non-null body. DELETE uses
     * delete(body) when one is given and the no-argument delete() otherwise. An unknown method
     * string posts when there is a body and sends a GET when there is none.
     */
    private Request buildRequest(Context context, String pUrl, boolean addAuthHeader, RequestBody body, String requestMethod)
    {
        Request.Builder requestBuilder = new Request.Builder()
                .url(pUrl);
        // getAuthHeaders reads the JWT on each call, so every build, including the rebuild after a
        // refresh, carries the token stored at that moment.
        if (addAuthHeader)
        {
            addHeadersToRequest(requestBuilder, getAuthHeaders(context));
        }
        addHeadersToRequest(requestBuilder, getExtraHeaders());
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-type", "application/json");

        switch (requestMethod)
        {
            case REQUEST_METHOD_GET:
                requestBuilder.get();
                break;
            case REQUEST_METHOD_POST:
                requestBuilder.post(body);
                break;
            case REQUEST_METHOD_PUT:
                requestBuilder.put(body);
                break;
            case REQUEST_METHOD_DELETE:
                if (body != null)
                {
                    requestBuilder.delete(body);
                }
                else
                {
                    requestBuilder.delete();
                }
                break;
            default:
                if (body != null)
                {
                    requestBuilder.post(body);
                }
                else
                {
                    requestBuilder.get();
                }
                break;
        }

        return requestBuilder.build();
    }

    /**
     * Same header order and method switch as buildRequest, but the Authorization value comes from
     * the caller's TokenResult instead of preferences, so stored credentials are neither read nor
     * changed; a null tedResult throws.
     */
    private Request buildRequestWithToken(String pUrl, TokenResult tedResult, RequestBody body, String requestMethod)
    {
        Request.Builder requestBuilder = new Request.Builder()
                .url(pUrl);

        requestBuilder.addHeader("Authorization", "Bearer " + tedResult.getAccessToken());

        addHeadersToRequest(requestBuilder, getExtraHeaders());
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-type", "application/json");

        switch (requestMethod)
        {
            case REQUEST_METHOD_GET:
                requestBuilder.get();
                break;
            case REQUEST_METHOD_POST:
                requestBuilder.post(body);
                break;
            case REQUEST_METHOD_PUT:
                requestBuilder.put(body);
                break;
            case REQUEST_METHOD_DELETE:
                if (body != null)
                {
                    requestBuilder.delete(body);
                }
                else
                {
                    requestBuilder.delete();
                }
                break;
            default:
                if (body != null)
                {
                    requestBuilder.post(body);
                }
                else
                {
                    requestBuilder.get();
                }
                break;
        }

        return requestBuilder.build();
    }


    private String checkForNoAuth(Context context, boolean addAuthHeader, Response response)
    {
        try
        {
            AppUtils.log("ServiceTIME:" + ((System.currentTimeMillis() - start) / 1000.0) + "s");
            if(!AppUtils.loggedOut){
                if (addAuthHeader && response.code() == 401)
                {
                    sendRefreshTokenRequest(context);
                }
            }

            return response.body().string();
        }
        catch (IOException e)
        {
            AppUtils.logError(e);
            return null;
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
            return null;
        }
    }

    /**
     * Sets the loggedOut flag first, so any auth request that checks it from now on aborts before
     * the session is wiped and the main screen is started with showloginfailed set to true.
     */
    private void clearPrefs(Context context){
        AppUtils.loggedOut = true;

        AppUtils.clearSession(context);

        Bundle additionalData = new Bundle();
        additionalData.putBoolean("showloginfailed", true);
        NotificationHelper.startMainWithExtras(Application_Schoox.getInstance(), additionalData);
    }

    /**
     * Returns a new single-entry map on each call, so a caller may change it freely; the token is
     * read from preferences at call time.
     */
    public static HashMap<String, String> getAuthHeaders(Context context)
    {
        HashMap<String, String> headers;

        headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + AppUtils.getJwtToken(context));

        return headers;
    }

    /**
     * Includes the auth header; it is the same as calling the two-argument form with noAuth false.
     */
    public static HashMap<String, String> getWebViewHeaders(Context context)
    {
        return getWebViewHeaders(context, false);
    }

    /**
     * Device headers go in first and auth second; putAll would let a later key win, but the two
     * maps share no key names.
     */
    public static HashMap<String, String> getWebViewHeaders(Context context, boolean noAuth)
    {
        HashMap<String, String> headers;

        headers = new HashMap<>();
        headers.putAll(getExtraHeaders());
        if (!noAuth)
        {
            headers.putAll(getAuthHeaders(context));
        }

        return headers;
    }

    /**
     * Builds the device and session headers sent with nearly every request. When the package
     * lookup fails, User-Agent is left out and Mobile-Version is sent as an empty string. User-ID
     * falls back to "0" when no userid is stored, and Mobile-Login-Way comes from
     * getLoginWayString.
     */
    public static HashMap<String, String> getExtraHeaders()
    {
        HashMap<String, String> headers;

        headers = new HashMap<>();
        headers.put("Mobile-OS", "Android");

        String mobileVersion = "";
        try
        {
            PackageInfo info = Application_Schoox.getInstance().getPackageManager().getPackageInfo(Application_Schoox.getInstance().getPackageName(), 0);
            mobileVersion = info.versionName;
            // The value has the form prefix(brand; versionName; versionCode) device(MANUFACTURER;
            // MODEL; Android; RELEASE/SDK_INT), built from package info and android.os.Build
            // fields.
            headers.put("User-Agent", "Schoox-Mobile(" + AppUtils.getMobileBrand(Application_Schoox.getInstance()) + "; " + info.versionName + "; " + info.versionCode + ") device(" + android.os.Build.MANUFACTURER + "; " + android.os.Build.MODEL + "; Android; " + android.os.Build.VERSION.RELEASE + "/" + android.os.Build.VERSION.SDK_INT + ")");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            AppUtils.logError(e);
        }
        headers.put("Mobile-Version", mobileVersion);

        String s = "Android " + Build.VERSION.RELEASE + "/" + Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL + "/App Version " + mobileVersion + "/Brand " + AppUtils.getDeviceBrand(Application_Schoox.getInstance());
        String encoded = "Unsupported";
        try
        {
            // URL-encoding keeps spaces and slashes in a header-safe form: "Android 13/App Version
            // 2.1" becomes "Android+13%2FApp+Version+2.1". UTF-8 is always available on Android,
            // so the Unsupported fallback value does not apply there.
            encoded = URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException ignored)
        {
        }

        headers.put("Mobile-Info", encoded);
        headers.put("Mobile-Brand", AppUtils.getMobileBrand(Application_Schoox.getInstance()));

        headers.put("User-ID", AppUtils.getPrefs(Application_Schoox.getInstance()).getString("userid", "0"));
        headers.put("Mobile-Login-Way", getLoginWayString());

        return headers;
    }

    /**
     * Maps the stored login way to the form fields of the token request and records the grant type
     * as a Crashlytics custom key. Ways 0 and 10 send the same password grant with email, password
     * and deviceId from preferences. Ways 4 and 5 both add academyId from the same preference. Way
     * 5 sends grant_type sso but records autosaml as the key. An unlisted way returns an empty
     * map, so the login post carries no grant.
     */
    public static HashMap<String, String> getLoginParams(Context context)
    {
        HashMap<String, String> login_headers;

        login_headers = new HashMap<>();

        int loginWay = AppUtils.getLoginWay(context);
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();

        switch (loginWay)
        {
            case 0:
                login_headers.put("grant_type", "password");
                instance.setCustomKey("grant_type", "password");
                login_headers.put("username", AppUtils.getPrefs(context).getString("email", ""));
                login_headers.put("password", AppUtils.getPrefs(context).getString("password", ""));
                login_headers.put("deviceId", AppUtils.getDeviceId());
                break;
            case 1:
                login_headers.put("grant_type", "sso");
                instance.setCustomKey("grant_type", "sso");

                login_headers.put("token", AppUtils.getPrefs(context).getString("ssotoken", ""));
                break;
            case 2:
                login_headers.put("grant_type", "hotschedules");
                instance.setCustomKey("grant_type", "hotschedules");

                login_headers.put("hs_code", AppUtils.getPrefs(context).getString("hs_code", ""));
                break;
            case 3:
                login_headers.put("grant_type", "facebook");
                instance.setCustomKey("grant_type", "facebook");

                login_headers.put("facebook_token", AppUtils.getPrefs(context).getString("facebooktoken", ""));
                break;
            case 6:
                login_headers.put("grant_type", "google");
                instance.setCustomKey("grant_type", "google");

                login_headers.put("google_token", AppUtils.getPrefs(context).getString("googletoken", ""));
                break;
            case 4:
                login_headers.put("grant_type", "autosso");
                instance.setCustomKey("grant_type", "autosso");

                login_headers.put("token", AppUtils.getPrefs(context).getString("autossotoken", ""));
                login_headers.put("academyId", AppUtils.getPrefs(context).getString("autossoacademyid", ""));
                break;
            case 10:
                login_headers.put("grant_type", "password");
                instance.setCustomKey("grant_type", "password");

                login_headers.put("username", AppUtils.getPrefs(context).getString("email", ""));
                login_headers.put("password", AppUtils.getPrefs(context).getString("password", ""));
                login_headers.put("deviceId", AppUtils.getDeviceId());
                break;

            case 5:
                login_headers.put("grant_type", "sso");
                instance.setCustomKey("grant_type", "autosaml");

                login_headers.put("token", AppUtils.getPrefs(context).getString("autosamltoken", ""));
                login_headers.put("academyId", AppUtils.getPrefs(context).getString("autossoacademyid", ""));
                break;
            default:
                break;
        }

        return login_headers;
    }

    /**
     * Gives the value of the Mobile-Login-Way header. Way 10 is reported as loginForTesting
     * although getLoginParams sends a password grant for it, and way 5, which getLoginParams
     * handles, is not listed here and so falls to other.
     */
    public static String getLoginWayString()
    {
        int loginWay = AppUtils.getLoginWay(Application_Schoox.getInstance());

        switch (loginWay)
        {
            case 4:
                return "autosso";
            case 3:
                return "facebook";
            case 6:
                return "google";
            case 1:
                return "sso";
            case 2:
                return "hotschedules";
            case 0:
                return "password";
            case 10:
                return "loginForTesting";
            default:
                return "other";
        }
    }

    /**
     * Form fields for the refresh grant; the refresh token is read from preferences at call time.
     */
    public static HashMap<String, String> getRefreshHeaders(Context context)
    {
        HashMap<String, String> refresh_headers;

        refresh_headers = new HashMap<>();

        refresh_headers.put("grant_type", "refresh_token");
        refresh_headers.put("refresh_token", AppUtils.getRefreshToken(context));

        return refresh_headers;
    }

    /**
     * Posts the stored refresh token to AppUtils.authUrl as a form, with device headers but no
     * Authorization header, and saves the returned pair. The status code is not checked; the body
     * decides. It succeeds only when the JSON has both token and refresh_token. A body missing
     * either key gives FAILED(1). Network errors give FAILED(3), and a non-JSON body throws
     * JSONException, giving FAILED(4). In biometric mode the request is sent by
     * hasRefreshedTokenBiometrics instead.
     */
    private boolean sendRefreshTokenRequest(Context context)
    {
        if (AppUtils.isBiometricLogin())
        {
            return hasRefreshedTokenBiometrics(context);
        }

        AppUtils.log("ServiceREFRESHINGTOKEN:START");

        String pUrl = AppUtils.authUrl;
        try
        {
            FormBody.Builder formBuilder = new FormBody.Builder();
            HashMap<String, String> params = getRefreshHeaders(context);
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                formBuilder.add(entry.getKey(), entry.getValue());
            }

            FormBody refreshData = formBuilder.build();
            Request.Builder requestBuilder = new Request.Builder().url(pUrl);
            addHeadersToRequest(requestBuilder, getExtraHeaders());
            requestBuilder.addHeader("Accept", "application/json");
            requestBuilder.addHeader("Content-type", "application/json");

            requestBuilder.post(refreshData);

            Request request = requestBuilder.build();

            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));
            String responseString = response.body().string();
            if (responseString != null)
            {
                JSONObject json = new JSONObject(responseString);
                if (json.has("token") && json.has("refresh_token"))
                {
                    // SharedPreferences.apply updates the in-memory values at once and writes to
                    // disk later, so the request rebuilt right after this returns already reads
                    // the new token.
                    AppUtils.getPrefs(context).edit().putString("jwttoken", json.getString("token")).apply();
                    AppUtils.getPrefs(context).edit().putString("jwtrefresh", json.getString("refresh_token")).apply();
                    AppUtils.log("ServiceREFRESHINGTOKEN:REFRESHED");
                    return true;
                }
                else
                {
                    AppUtils.log("ServiceREFRESHINGTOKEN:FAILED(1)");
                    return false;
                }
            }
            else
            {
                AppUtils.log("ServiceREFRESHINGTOKEN:FAILED(2)");
                return false;
            }
        }
        catch (IOException e)
        {
            AppUtils.logError(e);
            AppUtils.log("ServiceREFRESHINGTOKEN:FAILED(3)");
            return false;
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
            AppUtils.log("ServiceREFRESHINGTOKEN:FAILED(4)");
            return false;
        }
    }

    /**
     * Sends a DELETE with no body using the caller's TokenResult. It skips the loggedOut guard,
     * returns null on a 401 without refreshing, and otherwise returns the body text for any
     * status, or null on an exception.
     */
    public String doDeleteRequestWithToken(String pUrl, TokenResult tedResult)
    {
        start = System.currentTimeMillis();
        AppUtils.log("ServiceURL:" + pUrl);
        try
        {
            Request request = buildRequestWithToken(pUrl.replace("http:", "https:"), tedResult, null, REQUEST_METHOD_DELETE);
            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));

            int code = response.code();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                AppUtils.log("REFRESHING TOKEN ISNT SUPPORTED FOR TESTS");
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK)
            {
                AppUtils.log("ServicePROBLEM: " + code + " - " + response.message());
            }

            AppUtils.log("ServiceTIME:" + ((System.currentTimeMillis() - start) / 1000.0) + "s");

            String myResponse = response.body().string();
            AppUtils.log("ServiceRESPONSE:" + myResponse);
            return myResponse;
        }
        catch (IOException e)
        {
            AppUtils.logError(e);
            return null;
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
            return null;
        }
    }

    /**
     * GET counterpart of doDeleteRequestWithToken, with the same 401-to-null rule and no refresh;
     * the URL gets the same http: to https: rewrite.
     */
    public String doGetRequestWithToken(String pUrl, TokenResult tedResult)
    {
        start = System.currentTimeMillis();
        AppUtils.log("ServiceURL:" + pUrl);
        try
        {
            Request request = buildRequestWithToken(pUrl.replace("http:", "https:"), tedResult, null, REQUEST_METHOD_GET);
            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));

            int code = response.code();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                AppUtils.log("REFRESHING TOKEN ISNT SUPPORTED FOR TESTS");
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK)
            {
                AppUtils.log("ServicePROBLEM: " + code + " - " + response.message());
            }

            AppUtils.log("ServiceTIME:" + ((System.currentTimeMillis() - start) / 1000.0) + "s");

            String myResponse = response.body().string();
            AppUtils.log("ServiceRESPONSE:" + myResponse);
            return myResponse;
        }
        catch (IOException e)
        {
            AppUtils.logError(e);
            return null;
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
            return null;
        }
    }

    /**
     * Posts with the caller's token; formData here is typed String to String, so there is no
     * String[] expansion or type check, and a null key or value throws inside the try and yields
     * null. A 401 returns null at once, while other non-200 codes still return their body.
     */
    public String doPostRequestWithToken(String pUrl, int requestType, HashMap<String, String> formData, String jsonData, TokenResult tedResult)
    {
        start = System.currentTimeMillis();
        AppUtils.log("ServiceURL:" + pUrl);
        try
        {
            RequestBody data;
            if (requestType == TYPE_JSON)
            {
                if (jsonData != null)
                {
                    data = RequestBody.create(JSON, jsonData);
                }
                else
                {
                    data = RequestBody.create(null, new byte[0]);
                }
            }
            else
            {
                FormBody.Builder builder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : formData.entrySet())
                {
                    builder.add(entry.getKey(), entry.getValue());
                }

                data = builder.build();
            }

            Request request = buildRequestWithToken(pUrl.replace("http:", "https:"), tedResult, data, ApiService.REQUEST_METHOD_POST);
            String s = bodyToString(request);
            AppUtils.log("ServiceREQUEST:" + s);

            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));

            int code = response.code();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                AppUtils.log("REFRESHING TOKEN ISNT SUPPORTED FOR TESTS");
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK)
            {
                AppUtils.log("ServicePROBLEM:" + code + " - " + response.message());
            }

            AppUtils.log("ServiceTIME:" + ((System.currentTimeMillis() - start) / 1000.0) + "s");

            String myResponse = response.body().string();
            AppUtils.log("ServiceRESPONSE:" + myResponse);
            return myResponse;
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
            return null;
        }
    }

    /**
     * PUT counterpart of doPostRequestWithToken: the same body building and the same 401-to-null
     * rule, with no refresh.
     */
    public String doPutRequestWithToken(String pUrl, int requestType, HashMap<String, String> formData, String jsonData, TokenResult tedResult)
    {
        start = System.currentTimeMillis();
        AppUtils.log("ServiceURL:" + pUrl);
        try
        {
            RequestBody data;
            if (requestType == TYPE_JSON)
            {
                if (jsonData != null)
                {
                    data = RequestBody.create(JSON, jsonData);
                }
                else
                {
                    data = RequestBody.create(null, new byte[0]);
                }
            }
            else
            {
                FormBody.Builder builder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : formData.entrySet())
                {
                    builder.add(entry.getKey(), entry.getValue());
                }

                data = builder.build();
            }

            Request request = buildRequestWithToken(pUrl.replace("http:", "https:"), tedResult, data, ApiService.REQUEST_METHOD_PUT);
            String s = bodyToString(request);
            AppUtils.log("ServiceREQUEST:" + s);

            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));

            int code = response.code();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                AppUtils.log("REFRESHING TOKEN ISNT SUPPORTED FOR TESTS");
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK)
            {
                AppUtils.log("ServicePROBLEM:" + code + " - " + response.message());
            }

            AppUtils.log("ServiceTIME:" + ((System.currentTimeMillis() - start) / 1000.0) + "s");

            String myResponse = response.body().string();
            AppUtils.log("ServiceRESPONSE:" + myResponse);
            return myResponse;
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
            return null;
        }
    }


    /**
     * Recreates the target file, fetches fileUrl with no auth or device headers, and copies the
     * body in 5 KiB chunks; it returns filePath on completion or null on any exception. The status
     * code is not checked, so whatever body the server sends, such as an error page, is written to
     * the file. The parent directory must exist, or createNewFile throws and the result is null.
     */
    public String downloadBinary(final Application_Schoox context, String fileUrl, String filePath)
    {
        try
        {
            File toDelete = new File(filePath);
            if (toDelete.exists())
            {
                toDelete.delete();
            }
            toDelete.createNewFile();

            Request request = new Request.Builder().url(fileUrl).build();
            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));

            InputStream is = response.body().byteStream();
            BufferedInputStream bis = new BufferedInputStream(is, 5 * 1024);

            FileOutputStream fos = new FileOutputStream(toDelete);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            byte[] buffer = new byte[5 * 1024];
            int bytesRead = 0;
            while ((bytesRead = bis.read(buffer)) != -1)
            {
                bos.write(buffer, 0, bytesRead);
            }
            bos.flush();
            bos.close();
            bis.close();
            response.body().close();

            return filePath;
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
            return null;
        }
    }

    /**
     * Fetches the player configuration JSON with the bearer token only, without the device
     * headers, takes its legacyData string, rewrites path placeholders and writes the result to
     * workingDir + configFileName. The paths are plain concatenation, so workingDir needs a
     * trailing separator: "/data/c/" plus "cfg.js" gives /data/c/cfg.js. It returns a small JSON
     * string naming workingDir, or null when the body is missing or any step throws.
     */
    public String downloadBinaryPlayerConfiguration(String pUrl, String workingDir, String configFileName)
    {
        FileOutputStream legacyStream = null;
        OutputStreamWriter legacyWriter = null;
        AppUtils.log("ServiceURL:" + pUrl);

        try
        {
            File configFile = new File(workingDir + configFileName);
            if (configFile.exists())
            {
                // If the delete fails, no new file is created and the append-mode stream used
                // below adds the new text after the old content.
                if (configFile.delete())
                {
                    configFile.createNewFile();
                }
            }
            else
            {
                configFile.createNewFile();
            }

            Request.Builder builder = new Request.Builder()
                    .url(pUrl)
                    .method("GET", null)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json");

            HashMap<String, String> headers = getAuthHeaders(Application_Schoox.getInstance());
            for (String key : headers.keySet())
            {
                builder.addHeader(key, headers.get(key));
            }

            Request request = builder.build();
            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));

            if (response.body() != null)
            {
                String responseData = response.body().string();
                // optString yields an empty string when legacyData is absent, in which case an
                // empty file is written and the call still reports success.
                JSONObject headerObject = new JSONObject(responseData);
                AppUtils.log("ServiceRESPONSE:" + headerObject.toString());
                String legacyData = headerObject.optString("legacyData");
                // drop the course customization script and resolve the course path to the working directory
                legacyData = legacyData.replace("RSCP_CFG.clientCustomizationScript = '{rscpRelativePathToCourseFromPlayer}/courseCustomization.js';", "RSCP_CFG.clientCustomizationScript = '';");
                // Replaces every remaining placeholder with workingDir; the script line above is
                // rewritten first, so its placeholder is gone before this general substitution
                // runs.
                legacyData = legacyData.replace("{rscpRelativePathToCourseFromPlayer}", workingDir);

                legacyStream = new FileOutputStream(configFile, true);
                legacyWriter = new OutputStreamWriter(legacyStream);
                legacyWriter.write(legacyData);
                legacyWriter.close();
                response.body().close();

                AppUtils.log(workingDir);
                // workingDir is inserted without JSON escaping, so a path containing a quote or
                // backslash would produce invalid JSON here.
                return "{\"filePath\":\"" + workingDir + "\"}";
            }
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
        }
        return null;
    }

    /**
     * Downloads the player archive through an instrumented HttpURLConnection with the bearer
     * token, then writes it to workingDir + playerZipName in 1 KiB chunks, overwriting any earlier
     * content. A non-200 code is only logged, but for codes of 400 and above getInputStream
     * throws, so such downloads end as null. It returns the concatenated path on success.
     */
    public String downloadBinaryScormPlayer(String fileUrl, final String workingDir, final String playerZipName)
    {
        AppUtils.log("ServiceURL:" + fileUrl);
        int BUFFER_SIZE = 1024;
        try
        {
            URL url = new URL(fileUrl);
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestMethod(REQUEST_METHOD_GET);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-type", "application/json");
            HashMap<String, String> headers = getAuthHeaders(Application_Schoox.getInstance());
            for (String key : headers.keySet())
            {
                connection.setRequestProperty(key, headers.get(key));
            }

            connection.connect();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                AppUtils.log("Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }


            File playerZip = new File(workingDir + playerZipName);
            if (!playerZip.exists())
            {
                playerZip.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(playerZip);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int bufferLength = 0;

            while ((bufferLength = in.read(buffer)) != -1)
            {
                fos.write(buffer, 0, bufferLength);
            }
            //close the output stream when complete //
            fos.close();
            // The input stream is closed before disconnect, so the connection is released only
            // after the body has been fully copied.
            in.close();
            connection.disconnect();
            AppUtils.log("Download scorm player");
            return workingDir + playerZipName;

        }
        catch (Exception e)
        {
            AppUtils.logError(e);
        }
        return null;
    }

    /**
     * Copies fileURL to outputFile through an instrumented URLConnection with no extra headers,
     * using an 8 KiB input buffer and 1 KiB writes; it returns outputFile, or null on any
     * exception, including a status of 400 or more on an HTTP URL.
     */
    public String downloadFile(String fileURL, final String outputFile)
    {
        int BUFFER_SIZE = 1024;


        {
            try
            {
                URL url = new URL(fileURL);
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                InputStream in = new BufferedInputStream(connection.getInputStream(), 8192);

                FileOutputStream fos = new FileOutputStream(outputFile);
                OutputStream out = fos;

                byte data[] = new byte[BUFFER_SIZE];
                int count;

                while ((count = in.read(data)) != -1)
                {
                    out.write(data, 0, count);
                }

                out.flush();
                out.close();
                in.close();

                return outputFile;
            }
            catch (Exception e)
            {
                AppUtils.logError(e);
            }
        }

        return null;

    }

    /**
     * Builds the shared client on first call and reuses it afterwards. OkHttp runs application
     * interceptors in the order they are added, so GzipDecompressInterceptor sees the call before
     * HttpRecordInterceptor. Connect, write and read each time out after 60 seconds.
     */
    OkHttpClient getClient()
    {

        if (client == null)
        {
            client = new OkHttpClient.Builder().addInterceptor(new GzipDecompressInterceptor()).connectTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).addInterceptor(new HttpRecordInterceptor()).build();
        }
        return client;
    }

    /**
     * Same exchange as sendRefreshTokenRequest, with the fields written out and scope=biometrics
     * added. It returns true and stores the new pair only when the JSON body has both token and
     * refresh_token, and false on a missing key, a non-JSON body or a network failure.
     */
    public boolean hasRefreshedTokenBiometrics(Context context)
    {
        AppUtils.log("ServiceREFRESHINGTOKEN:START");
        String pUrl = AppUtils.authUrl;
        try
        {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("grant_type", "refresh_token");
            formBuilder.add("refresh_token", AppUtils.getRefreshToken(context));
            formBuilder.add("scope", "biometrics");
            FormBody refreshData = formBuilder.build();

            Request.Builder requestBuilder = new Request.Builder().url(pUrl);
            addHeadersToRequest(requestBuilder, getExtraHeaders());
            requestBuilder.addHeader("Accept", "application/json");
            requestBuilder.addHeader("Content-type", "application/json");

            requestBuilder.post(refreshData);

            Request request = requestBuilder.build();

            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));
            String responseString = response.body().string();
            if (responseString != null)
            {
                JSONObject json = new JSONObject(responseString);
                if (json.has("token") && json.has("refresh_token"))
                {
                    AppUtils.getPrefs(context).edit().putString("jwttoken", json.getString("token")).apply();
                    AppUtils.getPrefs(context).edit().putString("jwtrefresh", json.getString("refresh_token")).apply();
                    AppUtils.log("ServiceREFRESHINGTOKEN:REFRESHED");
                    return true;
                }
                else
                {
                    AppUtils.log("ServiceREFRESHINGTOKEN:FAILED(1)");
                    return false;
                }
            }
            else
            {
                AppUtils.log("ServiceREFRESHINGTOKEN:FAILED(2)");
                return false;
            }
        }
        catch (IOException e)
        {
            AppUtils.logError(e);
            AppUtils.log("ServiceREFRESHINGTOKEN:FAILED(3)");
            return false;
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
            AppUtils.log("ServiceREFRESHINGTOKEN:FAILED(4)");
            return false;
        }
    }

    public String postScormResults(String pUrl, String jsonData)
    {
        AppUtils.log("ServiceURL:" + pUrl);
        try
        {
            // escapeJson turns quotes, backslashes and control characters into JSON escape
            // sequences, so the result can sit inside a form field as one string; an empty
            // jsonData makes the following substring throw, and the call then returns null.
            String jsonString = org.apache.commons.lang3.StringEscapeUtils.escapeJson(jsonData);
            // strip the first and last character
            jsonString = jsonString.substring(1, jsonString.length() - 1);

            // A multipart form with the single field legacyData carries the escaped text; only the
            // bearer header is added, without device headers.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("legacyData", jsonString)
                    .build();

            Request.Builder builder = new Request.Builder().url(pUrl).post(requestBody);

            HashMap<String, String> headers = getAuthHeaders(Application_Schoox.getInstance());
            for (String key : headers.keySet())
            {
                builder.addHeader(key, headers.get(key));
            }


            Request request = builder.build();
            String s = bodyToString(request);
            AppUtils.log("ServiceREQUEST:" + s);

            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));

            // The status code is not checked; any body the server sends is returned, and null is
            // returned only when there is no body or a step throws.
            if (response.body() != null)
            {
                String responseData = response.body().string();
                AppUtils.log("ServiceRESPONSE:" + responseData);
                return responseData;
            }
        }
        catch (Exception e)
        {
            AppUtils.logError(e);
        }
        return null;
    }

    /**
     * Sends both tokens as a JSON body in a DELETE to AppUtils.authUrl, with device headers but no
     * Authorization header. It returns true only for HTTP 200; a failure to build the JSON or to
     * reach the server returns false. It neither reads nor clears the stored preferences.
     */
    public boolean revokeTokens(String jwt, String refresh){
        Request.Builder requestBuilder = new Request.Builder().url(AppUtils.authUrl);
        addHeadersToRequest(requestBuilder, getExtraHeaders());
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-type", "application/json");

        JSONObject object = new JSONObject();

        try
        {
            object.put("token", jwt);
            object.put("refresh_token", refresh);
        }
        catch (JSONException e)
        {
            AppUtils.logError(e);
            return false;
        }

        String body = object.toString();

        RequestBody requestBody = RequestBody.create(JSON, body);

        requestBuilder.delete(requestBody);

        Request tokenRequest = requestBuilder.build();

        Response response;
        try
        {
            response = FirebasePerfOkHttpClient.execute(getClient().newCall(tokenRequest));

        }
        catch (Exception e)
        {
            AppUtils.logError(e);
            return false;
        }

        boolean revoked = false;
        int code = response.code();

        if (code == HttpURLConnection.HTTP_OK)
        {
           revoked = true;
        }

        AppUtils.log("ServiceREVOKETOKENS:" + revoked);

        return revoked;
    }

    /**
     * Posts the form from getLoginParams to AppUtils.authUrl and, when the JSON holds both token
     * and refresh_token, stores the pair and clears the loggedOut flag so that auth requests run
     * again. Only IOException and JSONException become false. The RuntimeExceptions thrown for a
     * "please wait" body or for a server message propagate, so callers must catch them to show the
     * cause.
     */
    public boolean sendLoginRequest(Context context)
    {
        String pUrl = AppUtils.authUrl;
        AppUtils.log("ServiceURL:" + pUrl);

        FormBody.Builder formBuilder = new FormBody.Builder();
        HashMap<String, String> params = getLoginParams(context);
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            formBuilder.add(entry.getKey(), entry.getValue());
        }

        FormBody data = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder().url(pUrl);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-type", "application/json");
        addHeadersToRequest(requestBuilder, getExtraHeaders());

        requestBuilder.post(data);

        Request request = requestBuilder.build();

        try
        {
            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));
            String responseString = response.body().string();
            if (responseString != null)
            {
                // The check is case-insensitive, so "Please Wait" also matches; it runs before
                // JSON parsing, so a non-JSON maintenance page still gives the deploying exception
                // instead of a JSONException.
                if (responseString.toLowerCase().contains("please wait"))
                {
                    throw new RuntimeException("deploying");
                }
                JSONObject json = new JSONObject(responseString);
                if (json.has("token") && json.has("refresh_token"))
                {
                    AppUtils.getPrefs(context).edit().putString("jwttoken", json.getString("token")).apply();
                    AppUtils.getPrefs(context).edit().putString("jwtrefresh", json.getString("refresh_token")).apply();
                    AppUtils.log("ServiceLOGIN:SUCCESS");
                    AppUtils.loggedOut = false;
                    return true;
                }
                else if(json.has("message")){
                    // The server's message becomes the exception text, letting the caller show it;
                    // a body with neither tokens nor message returns false.
                    throw new RuntimeException(json.optString("message"));
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        catch (IOException e)
        {
            AppUtils.logError(e);
            return false;
        }
        catch (JSONException e)
        {
            AppUtils.logError(e);
            return false;
        }
    }

    /**
     * Logs in with explicit credentials using a password grant and returns the tokens in a new
     * TokenResult without saving them or changing loggedOut, which suits the *WithToken helpers.
     * It returns null when a token key is missing or on IO and JSON failures, while a "please
     * wait" body still throws the deploying RuntimeException to the caller.
     */
    public TokenResult sendLoginRequestWithCredentials(String userName, String password)
    {
        TokenResult tedResult = new TokenResult();

        String pUrl = AppUtils.authUrl;
        AppUtils.log("ServiceURL:" + pUrl);

        FormBody.Builder formBuilder = new FormBody.Builder();

        formBuilder.add("grant_type", "password");
        formBuilder.add("username", userName);
        formBuilder.add("password", password);

        FormBody data = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder().url(pUrl);
        requestBuilder.addHeader("Accept", "application/json");
        requestBuilder.addHeader("Content-type", "application/json");
        addHeadersToRequest(requestBuilder, getExtraHeaders());

        requestBuilder.post(data);

        Request request = requestBuilder.build();

        try
        {
            Response response = FirebasePerfOkHttpClient.execute(getClient().newCall(request));
            String responseString = response.body().string();
            if (responseString != null)
            {
                if (responseString.toLowerCase().contains("please wait"))
                {
                    throw new RuntimeException("deploying");
                }
                JSONObject json = new JSONObject(responseString);
                if (json.has("token") && json.has("refresh_token"))
                {
                    tedResult.setAccessToken(json.getString("token"));
                    tedResult.setRefreshToken(json.getString("refresh_token"));
                    AppUtils.log("ServiceLOGIN:SUCCESS");
                    return tedResult;
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        catch (IOException e)
        {
            AppUtils.logError(e);
            return null;
        }
        catch (JSONException e)
        {
            AppUtils.logError(e);
            return null;
        }
    }

}
