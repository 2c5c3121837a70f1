/*
 * Keeps a per-user queue of requests to resend later. The queue is a JSON array of strings under
 * "urls" in a SharedPreferences file named after the user id. A GET entry is its URL-encoded URL,
 * and a POST entry is the encoded URL and encoded body joined by seven '+'. resendPendingRequests
 * reads the queue and removes each entry before dispatching it: GETs go through RequestTask, and
 * POSTs run on a new thread that queues the post again when no response comes back. removeUrl and
 * saveUrl are synchronized on the class, so their read-modify-write of the stored array does not
 * interleave.
 */
package core.schoox.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.discussion2.RequestTask;

public abstract class OfflineRequestQueue {

    /**
     * Returns how many entries were dispatched, not how many succeeded, since the requests finish
     * later. A POST entry whose decoding fails is skipped: it stays in the queue and is not
     * counted.
     */
    public static int resendPendingRequests() {
        final Application_Schoox app = Application_Schoox.getInstance();

        AppUtils.logDebug("EXECUTE");
        //start executing
        ArrayList<String> items = getSavedUrls();
        int total = 0;
        // getSavedUrls returns null when nothing was ever stored and an empty list once every
        // entry has been removed; both mean nothing to send.
        if(items == null || items.size()==0)
            return 0;

        AppUtils.logDebug("EXECUTE PENDING REQUESTS: size="+items.size());



        for(String item : items){
            String urlString = null;
            // The separator cannot occur inside either part, because saveFailedPost encodes a
            // literal '+' as %2B and spaces as %20. For example, URL "a b" with data "x=1" is
            // stored as a%20b+++++++x%3D1.
            if(item.contains("+++++++")){
                // this is a post: encoded url and encoded data joined by seven '+'
                String[] urlInfo = new String(item).split("[+]{7}", 2);
                String encodedUrl = urlInfo[0];
                String postData = urlInfo[1];
                try {
                    urlString = URLDecoder.decode(encodedUrl, "UTF-8");
                    postData = URLDecoder.decode(postData, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    AppUtils.logException(e);
                    continue;
                }
                AppUtils.logDebug("I'm sending again POST:"+urlString);
                // Removing before sending means a failed POST comes back as a new entry at the end
                // of the queue.
                removeUrl(item,true);

                final String finalUrlString = urlString;
                final String finalPostData = postData;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The call runs on its own thread so the loop does not wait for it, and a
                        // null response counts as failure.
                        String jsonResponse = ApiService.INSTANCE.doPostRequest(finalUrlString, ApiService.TYPE_JSON, null, finalPostData, true);
                        //save url if error!
                        if(jsonResponse==null){
                            OfflineRequestQueue.saveFailedPost(finalUrlString, finalPostData);
                        }
                    }
                }).start();

            }
            else{
                urlString = new String(item);
                try {
                    // If decoding fails, the still-encoded text is sent as it is.
                    urlString = URLDecoder.decode(urlString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    AppUtils.logException(e);
                }

                AppUtils.logDebug("I'm sending again GET:"+urlString);
                removeUrl(item,true);

                // Nothing here queues a failed GET again; that is left to RequestTask.
                new RequestTask(app).execute(urlString);
            }

            total++;
        }

        return total;
    }

    /**
     * Gives each user id its own preference file, so queues of different accounts on one device
     * stay apart.
     */
    private static String getQueuePrefsName(){
        return "lostinternetV2_" + String.valueOf(AppUtils.getUserId());
    }

    /**
     * Returns null when the key is missing or empty. On malformed JSON the error is logged and an
     * empty list is returned.
     */
    public static ArrayList getSavedUrls(){
        final Context context = Application_Schoox.getInstance();
        ArrayList<String> urls = new ArrayList<String>();

        SharedPreferences settings = context.getSharedPreferences(getQueuePrefsName(), 0);
        String urlsJson = settings.getString("urls", "");
        if(urlsJson.equals(""))
            return null;
        try {
            JSONArray urlsArray = new JSONArray(urlsJson);
            for(int i=0;i<urlsArray.length();i++)
                urls.add(urlsArray.optString(i));
        } catch (JSONException e) {
            AppUtils.logException(e);
        }

        return urls;
    }

    /**
     * Deletes the first entry equal to the given one ignoring case, encoding it first unless it is
     * already encoded, and rewrites the whole array. Nothing changes when no queue is stored.
     */
    private static synchronized void removeUrl(String url, boolean encoded){
        AppUtils.logDebug("REMOVE FROM URLS");

        Context context = Application_Schoox.getInstance();
        url = new String(url);
        if(!encoded) {
            try {
                url = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppUtils.logException(e);
            }
        }

        ArrayList<String> savedUrls = getSavedUrls();
        if(savedUrls==null)
            return;
        for(int i=0;i<savedUrls.size();i++) {
            String item = savedUrls.get(i);
            if (item.equalsIgnoreCase(url)) {
                savedUrls.remove(i);
                break;
            }
        }

        SharedPreferences.Editor editpref = context.getSharedPreferences(getQueuePrefsName(), 0).edit();
        JSONArray urlsArray = new JSONArray();
        for(String item : savedUrls)
            urlsArray.put(item);
        String savedString = urlsArray.toString();
        editpref.putString("urls",null).apply();
        editpref.putString("urls", savedString).apply();
    }

    /**
     * Appends the entry unless an identical string, compared case-sensitively here, is already
     * queued, so saving the same URL twice stores it once. Insertion order is kept.
     */
    public static synchronized void saveUrl(String url, boolean encoded) {
        Context context = Application_Schoox.getInstance();

        AppUtils.logDebug("saved:" + url);

        if(!encoded) {
            try {
                url = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppUtils.logException(e);
            }
        }

        SharedPreferences settings = context.getSharedPreferences(getQueuePrefsName(), 0);
        SharedPreferences.Editor edits = settings.edit();
        boolean containsUrl = false;
        String urlsJson = settings.getString("urls", null);
        ArrayList<String> urls = new ArrayList<String>();
        if (urlsJson != null) {
            try {
                JSONArray urlsArray = new JSONArray(urlsJson);
                for(int i=0;i<urlsArray.length();i++)
                    urls.add(urlsArray.optString(i));
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
        }

        for(String item : urls){
            if(item.equals(url)) {
                containsUrl = true;
                break;
            }
        }

        if(!containsUrl) {
            urls.add(url);
            JSONArray urlsArray = new JSONArray();
            for(int j=0;j<urls.size();j++)
                urlsArray.put(urls.get(j));
            String arrayJsonString = urlsArray.toString();
            edits.putString("urls",arrayJsonString);
            edits.apply();
        }
        // apply updates the in-memory preferences at once, so this read already sees the new
        // array.
        AppUtils.logDebug("SAVED NOW" + settings.getString("urls", ""));
    }

    /**
     * Both parts are encoded and '+' is replaced with %20 so the seven-'+' separator stays unique.
     * The joined string is then saved as already encoded.
     */
    public static void saveFailedPost(String url, String data){
        String savedString = new String(url);
        try {
            savedString = URLEncoder.encode(savedString, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            AppUtils.logException(e);
        }
        try {
            data = URLEncoder.encode(data, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            AppUtils.logException(e);
        }
        savedString = savedString + "+++++++" + data;
        saveUrl(savedString, true);
    }

}
