/*
 * Posts a vignette members request on a background thread and hands the raw response text to a
 * DashboardTaskListener, together with the requesting page, offset and first-call flag.
 * onPreExecute announces the start with an ItemResult carrying an empty response, doInBackground
 * builds the parameters and posts them, and onPostExecute reports success or failure. The
 * parameters carry the four organization filters under sDropDowns keys, plus the search key and
 * the sort field and direction. On cancellation, AsyncTask skips onPostExecute and only
 * onCancelled reaches the listener.
 */
package academy.vignette;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class VignetteMembersTask extends AsyncTask {

        /* ============================
           FIELDS
           ============================ */

        private final TeamMembersFragment fragment;
        private final DashboardTaskListener listener;

        private final int academyId;
        private final String typeFilter;
        private final String aboveUnitFilter;
        private final String unitFilter;
        private final String jobFilter;

        private final int offset;
        /**
         * Copied into each ItemResult; it is not among the posted parameters.
         */
        private final boolean firstCall;
        /**
         * Filled inside fetch on the background thread, with the same keys on every run.
         */
        HashMap params = new HashMap();
        private final String key;
        private final String sortBy;
        private final String sortByType;
        private final int vignetteId;
        private final int membersType;
        private final String action;

        /* ============================
           CONSTRUCTOR
           ============================ */

        public VignetteMembersTask(
                TeamMembersFragment fragment,
                int academyId,
                String typeFilter,
                String aboveUnitFilter,
                String unitFilter,
                String jobFilter,
                int offset,
                String key,
                String sortBy,
                String sortByType,
                int vignetteId,
                int membersType,
                String action,
                boolean firstCall,
                DashboardTaskListener listener
        ) {
            this.fragment = fragment;

            this.academyId = academyId;

            this.typeFilter = typeFilter;
            this.aboveUnitFilter = aboveUnitFilter;
            this.unitFilter = unitFilter;
            this.jobFilter = jobFilter;

            this.offset = offset;
            this.firstCall = firstCall;
            this.listener = listener;

            this.key = key;
            this.sortBy = sortBy;
            this.sortByType = sortByType;
            this.vignetteId = vignetteId;
            this.membersType = membersType;
            this.action = action;
        }

        /* ============================
           BACKGROUND WORK
           ============================ */

        protected String fetch(String... args) {

            String url =
                    AppUtils.baseUrl
                            + "academies/vignette/actions/dashboards.php";

            // Numbers go out as decimal strings; for example, academy 7 becomes "7".
            params.put("academyId", String.valueOf(academyId));
            params.put("membersType", String.valueOf(membersType));
            params.put("vignetteId", String.valueOf(vignetteId));
            params.put("action", this.action);
            params.put("offset", String.valueOf(offset));

            // Filters
            params.put("sDropDowns[sType]", typeFilter);
            // The bracketed keys group the four organization ids under sDropDowns.
            params.put("sDropDowns[sAboveUnit]", aboveUnitFilter);
            params.put("sDropDowns[sUnit]", unitFilter);
            params.put("sDropDowns[sJob]", jobFilter);

            params.put("key", key);

            // Sorting
            params.put("sortBy", sortBy);   // sort field
            params.put("sortByType", sortByType); // asc / desc

            return ApiService.INSTANCE.doPostRequest(
                    url,
                    1,
                    params,
                    null,
                    true
            );
        }

        /* ============================
           LIFECYCLE
           ============================ */

        @Override
        protected void onPreExecute() {
            // Runs on the calling thread before fetch, so the listener hears of the request before
            // it is sent; the response in this ItemResult is empty.
            super.onPreExecute();

            listener.onStarted(
                    new ItemResult(
                            fragment,
                            offset,
                            firstCall,
                            ""
                    )
            );
        }

        /**
         * A null response goes to onFailure. Otherwise the response is wrapped with the same
         * fragment, offset and flag as the start notice, and an exception thrown by the listener's
         * onSuccess is turned into onFailure.
         */
        protected void deliver(String response) {
            super.onPostExecute(response);

            try {
                if (response != null) {
                    listener.onSuccess(
                            this,
                            new ItemResult(
                                    fragment,
                                    offset,
                                    firstCall,
                                    response
                            )
                    );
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
        protected void onPostExecute(Object result) {
            deliver((String) result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }
    }
