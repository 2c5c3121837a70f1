/*
 * Sits in the OkHttp interceptor chain. It passes each request on unchanged, reads the response
 * body fully into memory and returns a copy of the response with an equivalent body. When the
 * disableHttpRecord flag in the schooxAuth preferences is stored as false, it also writes one JSON
 * file per response. That file holds the request's headers, URL and body and the response's
 * headers and body. Files go into a folder named by the class-load time, inside acme_test_output
 * under the Documents directory of the app's internal files dir.
 */
package core.schoox.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the whole response body and, when recording is turned on, writes each request and response
 * as a JSON file under the app's private Documents folder.
 */
public class HttpRecordInterceptor implements Interceptor {

    /**
     * Set once when the class loads, so every file written during one process run lands in the
     * same timestamped folder.
     */
    private static final String startTimestamp;

    /**
     * The preference defaults to true, so recording stays off unless the flag is stored as false.
     */
    private final String disableRecordKey = "disableHttpRecord";

    static {
        startTimestamp = formatTimestamp();
    }

    /**
     * Builds one name/value object per distinct header name. OkHttp's get returns only the last
     * value, so a header sent twice is recorded once, with its second value.
     */
    private JSONArray headersToJson(Headers headers) throws JSONException {
        JSONArray array = new JSONArray();
        for (String key : headers.names()) {
            JSONObject json = new JSONObject();
            json.put("name", key);
            json.put("value", headers.get(key));
            array.put(json);
        }
        return array;
    }

    /**
     * Formats in the device's default time zone to the second. The result, with its spaces and
     * colons, is used as a folder name.
     */
    private static String formatTimestamp() {
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * Creates the folder tree when missing, replaces any file of the same name and writes the
     * data. I/O errors are printed and not rethrown, so a failed write never fails the request.
     */
    private void saveToDocuments(String data, String fileName) {
        File documentsFolder = new File(Application_Schoox.getInstance().getFilesDir(), Environment.DIRECTORY_DOCUMENTS);
        File schooxFolder = new File(documentsFolder, "acme_test_output" + File.separator + startTimestamp);

        if (!schooxFolder.exists()) {
            schooxFolder.mkdirs();
        }

        try {
            File jsonFile = new File(schooxFolder, fileName);
            if (jsonFile.exists()) {
                jsonFile.delete();
            }

            jsonFile.createNewFile();

            try (FileWriter writer = new FileWriter(jsonFile)) {
                writer.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Buffer bufferRequest = new Buffer();

        if (request.body() != null) {
            request.body().writeTo(bufferRequest);
        }

        Response response = chain.proceed(request);

        // Kept both to choose the charset and to rebuild the body with the same media type.
        MediaType resourceBody = response.body().contentType();
        // bytes() reads the entire body into memory and closes it, so it can be read only once,
        // here.
        byte[] bodyBytes = response.body().bytes();
        // A charset named in Content-Type wins, otherwise UTF-8; for example, text/html;
        // charset=ISO-8859-1 decodes as Latin-1.
        Charset bodyCharset = resourceBody != null ? resourceBody.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
        String bodyString = new String(bodyBytes, bodyCharset);

        // Read on every response, so changing the preference takes effect on the next call.
        boolean disableRecord = Application_Schoox.getInstance()
                .getSharedPreferences("schooxAuth", Context.MODE_PRIVATE)
                .getBoolean(disableRecordKey, true);

        if (!disableRecord) {
            try {
                JSONObject jsonLog = new JSONObject();

                JSONObject jsonRequestLog = new JSONObject();
                jsonRequestLog.put("headers", headersToJson(request.headers()));
                jsonRequestLog.put("url", request.url().toString());
                // The request body is written into a new buffer so it can be read as text, and it
                // is decoded as UTF-8 whatever its declared charset. A request without a body is
                // recorded as an empty JSON object.
                if (request.body() != null) {
                    RequestBody requestBody = request.body();
                    Buffer buffer = new Buffer();
                    requestBody.writeTo(buffer);

                    jsonRequestLog.put("body", buffer.readUtf8());
                } else {
                    jsonRequestLog.put("body", new JSONObject());
                }

                JSONObject jsonResponseLog = new JSONObject();
                jsonResponseLog.put("headers", headersToJson(response.headers()));
                if (bodyString != null) {
                    jsonResponseLog.put("body", bodyString);
                } else {
                    jsonResponseLog.put("body", new JSONObject());
                }

                jsonLog.put("request", jsonRequestLog);
                jsonLog.put("response", jsonResponseLog);

                // Names come from the current milliseconds, so when two responses are logged in
                // the same millisecond, the later file replaces the earlier.
                saveToDocuments(jsonLog.toString(), System.currentTimeMillis() + ".json");

            } catch (JSONException e) {
                // A JSON error is printed, and the response is still returned.
                e.printStackTrace();
            }
        }

        // the body was consumed above, so the response gets a fresh one
        ResponseBody wrappedBody = ResponseBody.create(resourceBody, bodyBytes);
        // The body is rebuilt from the same media type and bytes so callers further up the chain
        // can still read it; newBuilder carries over status and headers.
        return response.newBuilder()
                .body(wrappedBody)
                .build();
    }
}
