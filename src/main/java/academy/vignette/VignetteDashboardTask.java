/*
 * Posts a dashboard request on a background thread and delivers the parsed PageResult of course
 * items to a TaskCallback. onPreExecute copies the constructor values into the request parameters
 * on the calling thread, doInBackground posts them and parses the reply, and onPostExecute reports
 * success with the original offset, or failure. When the task is cancelled, AsyncTask calls
 * onCancelled instead of onPostExecute, so the callback hears only of the cancellation.
 */
package academy.vignette;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class VignetteDashboardTask extends AsyncTask {

        private int academyId;
        private int membersType;
        private int offset;
        private int firstCall;
        /**
         * Filled in onPreExecute and only sent by fetch, so the map is complete only when the task
         * runs through execute.
         */
        private HashMap params = new HashMap();

        public final TaskCallback listener;
        private String key;
        private String sortBy;
        private String action;
        private String courseType;


        public VignetteDashboardTask(
                int academyId,
                int membersType,
                String sortBy,
                String course,
                int offset,
                String key,
                String action,
                int firstCall,

                TaskCallback listener
        ) {

            this.listener = listener;

            this.academyId = academyId;
            this.membersType = membersType;
            this.sortBy = sortBy;
            this.courseType = course;
            this.offset = offset;
            this.action = action;
            this.firstCall = firstCall;
            this.key = key;
        }

        // ================= BACKGROUND =================

        protected PageResult fetch(String... args) {
            String url =
                    AppUtils.baseUrl
                            + "academies/vignette/actions/dashboards.php";

            String response = ApiService.INSTANCE.doPostRequest(
                    url,
                    1,
                    params,
                    null,
                    true
            );

            return PageResult.fromJson(response);
        }

        // ================= POST EXECUTE =================

        protected void deliver(PageResult result) {
            super.onPostExecute(result);

            try {
                if (result != null) {
                    listener.onSuccess(this, result, offset);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] strings) {
            // Copies the arguments into a String array, which throws ArrayStoreException if any
            // argument is not a String.
            return fetch(java.util.Arrays.copyOf(strings, strings.length, String[].class));
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((PageResult) result);
        }

        // ================= PRE EXECUTE =================

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Numbers are sent as decimal strings; for example, offset 20 becomes "20". firstCall
            // goes out as first_call and course as course_type.
            params.put("academyId", Integer.toString(academyId));
            params.put("membersType", Integer.toString(membersType));
            params.put("offset", Integer.toString(offset));

            params.put("action", action);
            params.put("first_call", Integer.toString(firstCall));
            params.put("sort_by", sortBy);
            params.put("course_type", courseType);
            params.put("key", key);
        }
    }
