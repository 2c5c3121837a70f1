/*
 * Starts a background request for a path preview and returns LiveData that receives the result
 * once it arrives. fetchPreview creates the holder, launches a PreviewTask and returns at once, so
 * the value is unset until the task finishes.
 */
package career.path;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public abstract class EvleDorLoader {

    public static LiveData fetchPreview(long userId, long acadId, long jobId,
                                        int level) {
        MutableLiveData res = new MutableLiveData();
        new PreviewTask(userId, acadId, jobId, level, res)
                .execute();
        return res;
    }

    private static class PreviewTask extends AsyncTask<String, Void, EvleDorResult> {
        private long userId;
        private long acadId;
        private long jobId;
        private int level;
        /**
         * The query string starts with ?& and doInBackground appends the ids after it.
         */
        String endpoint = AppUtils.baseUrl + "academies/career/actions.php?&action=previewPath";
        private MutableLiveData result;

        public PreviewTask(long userId, long acadId, long jobId, int level, MutableLiveData result) {
            this.userId = userId;
            this.acadId = acadId;
            this.jobId = jobId;
            this.level = level;
            this.result = result;
        }

        @Override
        protected EvleDorResult doInBackground(String... strings) {
            // The level is not sent in the request; it is only carried through into the
            // EvleDorResult.
            String url = endpoint + "&acadId=" + acadId + "&userId="
                    + userId + "&jobId=" + jobId;
            // Blocking call made off the main thread; a null or unparseable response still yields
            // an EvleDorResult, with a null path.
            String data = ApiService.INSTANCE.doGetRequest(url, true);
            EvleDor cp = EvleDor.fromJson(data);
            return new EvleDorResult(level, cp);
        }

        @Override
        protected void onPostExecute(EvleDorResult res) {
            // postValue hands the value to LiveData observers on the main thread.
            result.postValue(res);
        }
    }
}
