/*
 * Posts the filter, sort and offset values for one page of on-the-job users as request parameters,
 * and wraps the reply in a MemberPage for the given fragment. onPreExecute fills the shared params
 * map on the UI thread before doInBackground posts it through fetchUsers, so the map is complete
 * before the request is sent. A non-null reply goes to the ResultListener's onResult as a
 * MemberPage. A null reply, or an exception while building the page or in onResult, goes to
 * onFailure. Cancellation is passed to onCancelled.
 */
package app.dashboard2;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class OnTheJobUsersTask extends AsyncTask {

        /**
         * Filled in onPreExecute and read in fetchUsers on the background thread; an AsyncTask
         * executes only once, so it is filled once per task.
         */
        HashMap params = new HashMap();
        private final MemberListFragment fragment;

        private final long academyId;
        private final int jid;
        private final String sType;
        private final String sAboveUnit;
        private final String sUnit;
        private final String sJob;
        /**
         * Sent as the "offset" parameter and also given to MemberPage, so the page knows where its
         * rows start.
         */
        private final int offset;
        private final String key;
        private final String sortBy;
        private final String sort;
        private final String filterBy;
        private final String dueDate;
        /**
         * Only passed on to MemberPage, never sent to the server.
         */
        private final boolean singleSelection;
        private final ResultListener listener;
        /**
         * Not part of the request; only MemberPage receives it.
         */
        private final int pageSize;
        private int jtType;

        public OnTheJobUsersTask(MemberListFragment fragment, long academyId, int jid, String sType,
                                 String sAboveUnit, String sUnit, String sJob, int offset, String key, String sortBy, String sort, String filterBy, String dueDate,
                                 boolean singleSelection,
                                 ResultListener listener, int pageSize, int jtType) {
            this.fragment = fragment;
            this.academyId = academyId;
            this.jid = jid;
            this.sType = sType;
            this.sAboveUnit = sAboveUnit;
            this.sUnit = sUnit;
            this.sJob = sJob;
            this.offset = offset;
            this.key = key;
            this.sortBy = sortBy;
            this.sort = sort;
            this.filterBy = filterBy;
            this.dueDate = dueDate;
            this.singleSelection = singleSelection;
            this.listener = listener;
            this.pageSize = pageSize;
            this.jtType = jtType;
        }

        /**
         * Ignores args and posts the prepared params map rather than a body.
         */
        protected String fetchUsers(String... args) {

            String url = AppUtils.baseUrl;
            url += "ajax/ojt/actions.php?action=getOnTheSyraLorUsers&page=dashboard";
            return ApiService.INSTANCE.doPostRequest(url, 1, params,  null,true);
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // The String[] copy only matches fetchUsers' signature.
            return fetchUsers(java.util.Arrays.copyOf(args, args.length, String[].class));
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((String) result);
        }

        protected void deliverResult(String response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    // The MemberPage is built inside the try, so a reply it cannot handle becomes
                    // onFailure.
                    listener.onResult(this, new MemberPage(fragment, offset, singleSelection, response, pageSize));
                } else {
                    listener.onFailure(this, null);
                }
            }//end of "try"
            catch (Exception e) {
                listener.onFailure(this, null);
            }//end of "catch"
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // String.valueOf turns a null in these four fields into the text "null". dueDate, key,
            // sortBy, sort and filterBy are stored as given and may be null.
            params.put("sType", String.valueOf(sType));
            params.put("sAboveUnit", String.valueOf(sAboveUnit));
            params.put("sUnit", String.valueOf(sUnit));
            params.put("sJob", String.valueOf(sJob));
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(jid));
            params.put("dueDate", dueDate);
            params.put("key", key);
            params.put("sortBy", sortBy);
            params.put("sort", sort);
            params.put("filterBy", filterBy);
            // Numeric values are sent as decimal text, for example offset 40 as "40".
            params.put("offset", String.valueOf(offset));
            params.put("jtType", String.valueOf(jtType));
        }

    }
