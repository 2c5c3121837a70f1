/*
 * Sends one assignment-related POST to the academy organize endpoint on a background thread and
 * hands the raw reply to a MutableLiveData. The constructor only stores the caller's choices.
 * doInBackground turns the action into an action key plus member ids, adds keys chosen by type and
 * by paired flag/value booleans, and posts the map through ApiService. The reply reaches the
 * listener through postValue. The listener gets null instead when the reply is empty, a
 * NullPointerException is caught, or the task is cancelled.
 */
package app.academy.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;
import app.catalog.ResourceDetails;
import training.TrainingRecord;

import java.util.ArrayList;
import java.util.HashMap;

class AssignmentTask extends AsyncTask<String, Void, String> {


    private MutableLiveData listener;
    private String type, action, id, message, dueValue, coupon, futureDate, days;
    private ArrayList members, files;
    /**
     * Most options come in pairs: the ...Flag boolean decides whether the key is sent at all, and
     * the plain boolean gives its true/false value. includePrerequisites gates
     * includePrerequisitesValue the same way, and announcementsFlag gates both highPriority and
     * days.
     */
    private boolean includePrerequisites, includePrerequisitesValue, excludeCompletedFlag, excludeCompleted, excludeFromRulesFlag, excludeFromRules, unassignDueFlag, unassignDue, announcementsFlag, highPriority, asMessageFlag, asMessage;
    private int dueType;

    AssignmentTask(MutableLiveData listener, String type, String id, String action, String coupon, ArrayList members, String message, int dueType, String dueValue, String futureDate, ArrayList files
            , boolean includePrerequisites, boolean includePrerequisitesValue, boolean excludeCompletedFlag, boolean excludeCompleted, boolean excludeFromRulesFlag
            , boolean excludeFromRules, boolean unassignDueFlag, boolean unassignDue, boolean announcementsFlag, boolean highPriority, String days, boolean asMessageFlag, boolean asMessage) {
        this.listener = listener;
        this.type = type;
        this.id = id;
        this.action = action;
        this.coupon = coupon;
        this.members = members;
        this.message = message;
        this.dueType = dueType;
        this.dueValue = dueValue;
        this.futureDate = futureDate;
        this.files = files;
        this.includePrerequisitesValue = includePrerequisitesValue;
        this.includePrerequisites = includePrerequisites;
        this.excludeCompletedFlag = excludeCompletedFlag;
        this.excludeCompleted = excludeCompleted;
        this.excludeFromRulesFlag = excludeFromRulesFlag;
        this.excludeFromRules = excludeFromRules;
        this.unassignDueFlag = unassignDueFlag;
        this.unassignDue = unassignDue;
        this.announcementsFlag = announcementsFlag;
        this.highPriority = highPriority;
        this.days = days;
        this.asMessageFlag = asMessageFlag;
        this.asMessage = asMessage;
    }

    @Override
    protected String doInBackground(String... params) {
        String response = null;
        try {
            String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?";

            // Because this runs inside the try, a missing user ends as a caught
            // NullPointerException, and the task returns null.
            int academyId = Application_Schoox.getInstance().getUser().getAcademyId();

            HashMap postParams = new HashMap();

            // unassign and obligeToRetake send all member ids as one String[] under members[]. The
            // assign-like actions instead send one indexed key per member, for example members[0]
            // and members[1] for two records. Any other action sends no action key.
            if ("unassign".equalsIgnoreCase(action)) {
                postParams.put("action", "postUnAssign");

                // Every element of members is cast to TrainingRecord, and a ClassCastException is
                // not caught here.
                String[] array = new String[members.size()];
                for (int i = 0; i < members.size(); i++)
                    array[i] = ((TrainingRecord) members.get(i)).getId() + "";
                postParams.put("members[]", array);
            } else if ("assing".equalsIgnoreCase(action) || "notify".equalsIgnoreCase(action) || "invite".equalsIgnoreCase(action)
                    || "announcement".equalsIgnoreCase(action) || "register".equalsIgnoreCase(action) || "share_advanced".equalsIgnoreCase(action)) {
                postParams.put("action", "postAssign");
                for (int i = 0; i < members.size(); i++)
                    postParams.put("members[" + i + "]", ((TrainingRecord) members.get(i)).getId() + "");
            } else if ("obligeToRetake".equalsIgnoreCase(action)) {
                postParams.put("action", "obligeToRetake");

                String[] array = new String[members.size()];
                for (int i = 0; i < members.size(); i++)
                    array[i] = ((TrainingRecord) members.get(i)).getId() + "";
                postParams.put("members[]", array);
            }
            // These four keys are sent whatever the action is.
            postParams.put("page", "individual");
            postParams.put("academyId", academyId + "");
            postParams.put("id", id);
            postParams.put("type", type);

            // type is dereferenced directly, so a null type throws a NullPointerException that the
            // catch below logs.
            if (type.equalsIgnoreCase("course")) {
                postParams.put("coupon", coupon);
                // unassignDue is sent only when a course is assigned ("assing") and its flag is
                // set.
                if ("assing".equalsIgnoreCase(action) && unassignDueFlag)
                    postParams.put("unassignDue", unassignDue ? "true" : "false");
            }
            if (type.equalsIgnoreCase("course") || type.equalsIgnoreCase("curriculum")) {
                // Both exclude options apply only when unassigning a course or curriculum.
                if ("unassign".equalsIgnoreCase(action) && excludeCompletedFlag)
                    postParams.put("excludeCompleted", excludeCompleted ? "true" : "false");
                if ("unassign".equalsIgnoreCase(action) && excludeFromRulesFlag)
                    postParams.put("excludeFromAssignmentRules", excludeFromRules ? "true" : "false");
            }

            if (!TextUtils.isEmpty(message))
                postParams.put("message", message);

            // dueType 1 sends dueValue as days, and dueType 2 sends it as dateValue. Any other
            // dueType, or an empty dueValue, sends no due keys.
            if (!TextUtils.isEmpty(dueValue)) {
                if (dueType == 1) {
                    postParams.put("dueType", dueType + "");
                    postParams.put("days", dueValue);
                } else if (dueType == 2) {
                    postParams.put("dueType", dueType + "");
                    postParams.put("dateValue", dueValue);
                }
            }

            if (!TextUtils.isEmpty(futureDate))
                postParams.put("future_date", futureDate);


            // Version-3 entries are skipped but still use up their index. For example, with three
            // files where the second is version 3, only files[0][...] and files[2][...] are sent.
            if (files != null && !files.isEmpty()) {
                for (int k = 0; k < files.size(); k++) {
                    if (((ResourceDetails) files.get(k)).getVersion() != 3) {
                        postParams.put("files[" + k + "][filename]", ((ResourceDetails) files.get(k)).getAuthorName());
                        postParams.put("files[" + k + "][filepath]", ((ResourceDetails) files.get(k)).getPreviewPath());
                        postParams.put("files[" + k + "][original]", ((ResourceDetails) files.get(k)).getSourcePath());
                        postParams.put("files[" + k + "][size]", ((ResourceDetails) files.get(k)).getScore() + "");
                    }
                }
            }

            if (includePrerequisites) {
                postParams.put("includePrerequisites", includePrerequisitesValue ? "true" : "false");
            }

            // These keys are added only when type is announcements. An empty days string is not
            // sent.
            if ("announcements".equalsIgnoreCase(type)) {
                if (announcementsFlag) {
                    postParams.put("highPriority", highPriority ? "true" : "false");
                    if (!"".equalsIgnoreCase(days)) {
                        postParams.put("days", days);
                    }
                }
                if (asMessageFlag)
                    postParams.put("asMessage", asMessage ? "true" : "false");
            }

            response = ApiService.INSTANCE.doPostRequest(url, 1, postParams, null, true);

            // An empty reply is treated the same as no reply.
            if (response == null || response.equalsIgnoreCase("")) {
                return null;
            }

        } catch (NullPointerException e) {
            // Only NullPointerException is caught. It is logged, and response is returned, which
            // is still null if the throw came before the request.
            AppUtils.logException(e);
        }

        return response;
    }

    @Override
    protected void onCancelled() {
        // Posting null gives observers the same value as a failed request.
        super.onCancelled();
        listener.postValue(null);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * Called by onPostExecute. It runs the base AsyncTask hook, then publishes the result with
     * postValue, which delivers it to observers on the main thread.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        listener.postValue(result);
    }

}
