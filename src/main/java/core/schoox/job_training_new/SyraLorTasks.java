/*
 * Wraps each on-the-job-training server action in its own Android AsyncTask. Each constructor
 * stores ids and values. These become form fields in onPreExecute (in doInBackground for
 * SyraLorUsersTask) or a JSON body in a builder method. doInBackground posts them with
 * ApiService.INSTANCE.doPostRequest, and the reply is parsed into an app.task model or kept as raw
 * text. onPostExecute then runs on the UI thread and reports to a TaskListener, a TaskCallback,
 * or, for SaveSignatureTask, the ApiTaskListener given to ApiService.ApiTask. Most requests share
 * acadId, jid, userId, tid and jtType, and the static helpers getStatusCode, getCompletedTime and
 * getTimestamp pull single fields out of raw replies.
 */
package core.schoox.job_training_new;

import android.os.AsyncTask;

import app.task.StatusResponse;
import app.task.StringHolder;
import app.task.TaskAttachment;
import app.task.TaskCompletionStatus;
import app.task.TaskList;
import app.task.TaskUpdate;
import app.task.UploadedFile;
import app.task.UserTask;
import app.task.UsersResponse;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.UploadManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so it serves only as a holder for the static nested task classes, the listener
 * interfaces and the JSON helpers; it keeps no instance state of its own.
 */
public abstract class SyraLorTasks {

    /**
     * Sends the trainer-side mark (postMarkTaskAsTrainer) for one user's task and reports a
     * TaskUpdate whose code tells the listener whether a score went with the mark.
     */
    public static class MarkAsTrainerTask extends AsyncTask<String, Void, TaskUpdate> {

        private final TaskListener listener;
        private long academyId;
        private long syraLorId;
        private long userId, taskId;
        /**
         * score uses -1 as "no score"; resultType is only handed to TaskUpdate.parse and is never
         * sent, while trainingType travels as jtType.
         */
        private int score, resultType, trainingType;
        /**
         * Raw form-field map, filled in onPreExecute on the UI thread and read in doInBackground
         * on the worker thread, so nothing else should touch it while the task runs.
         */
        private HashMap params = new HashMap();
        private boolean value;

        /**
         * Package-private, unlike MarkAsStudentTask, so only this package can build it. The int
         * syraLorId and taskId widen into long fields, and gradeType is stored as resultType.
         */
        MarkAsTrainerTask(long academyId, int syraLorId, long userId, int taskId, boolean value, int score, int gradeType, int trainingType, TaskListener listener) {
            super();

            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.userId = userId;
            this.taskId = taskId;
            this.score = score;
            this.listener = listener;
            this.value = value;
            this.resultType = gradeType;
            this.trainingType = trainingType;
        }

        @Override
        protected TaskUpdate doInBackground(String... strings) {
            // The action and page are query parameters; the ids travel in the form body built from
            // params.
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=postMarkTaskAsTrainer&page=jobTrainings";

            // params is already complete here because AsyncTask always runs onPreExecute before
            // doInBackground.
            String response = ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);

            // resultType is passed through so TaskUpdate.parse can use it; this class does nothing
            // else with it.
            return TaskUpdate.parse(response, resultType);
        }

        @Override
        protected void onCancelled() {
            // The listener is told first, then the base handler runs; AsyncTask calls this instead
            // of onPostExecute, so a cancelled task never reaches onTaskSucceeded or onTaskFailed.
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(TaskUpdate update) {
            super.onPostExecute(update);

            // Any exception inside, including one thrown by the listener's own onTaskSucceeded,
            // lands in the catch and becomes onTaskFailed with a null result.
            try {
                if (update != null) {
                    // Code 1 means the mark went without a score. For example, score = -1 gives
                    // code 1 and leaves the update's user id as parsed, while score = 7 gives code
                    // 2 and stores 7 through setUserId.
                    if (score == -1)
                        update.setCode(1);
                    else {
                        update.setCode(2);
                        update.setUserId(score);
                    }

                    listener.onTaskSucceeded(this, update);
                } else {
                    // A null parse result is reported exactly like a thrown exception, so the
                    // listener cannot tell the two apart.
                    listener.onTaskFailed(this, null);
                }
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each id is sent as decimal text, so academyId 42 becomes "42", and value becomes
            // "true" or "false".
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(syraLorId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            params.put("value", String.valueOf(value));

            // -1 means no score was given
            if (score != -1)
                params.put("score", String.valueOf(score));

            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Callback contract for the AsyncTask classes here. All three methods are invoked on the UI
     * thread from AsyncTask callbacks, and the task itself is passed so one listener can serve
     * several tasks.
     */
    public interface TaskListener {
        /**
         * result depends on the task. It is a TaskUpdate, TaskAttachment, UsersResponse,
         * StatusResponse, UploadedFile, StringHolder, a status-code string or a raw reply.
         */
        void onTaskSucceeded(AsyncTask task, Object result);

        /**
         * Every call in this file passes null as the result, so a failure carries no detail.
         */
        void onTaskFailed(AsyncTask task, Object result);

        /**
         * Receives only the task; no partial result is delivered on cancellation.
         */
        void onTaskCancelled(AsyncTask task);
    }

    /**
     * Same three methods as TaskListener but a distinct type; in this file only
     * PastHomeAssignmentsTask takes a TaskCallback.
     */
    public interface TaskCallback {

        void onTaskSucceeded(AsyncTask task, Object result);

        void onTaskFailed(AsyncTask task, Object result);

        void onTaskCancelled(AsyncTask task);
    }

    /**
     * Student-side counterpart of MarkAsTrainerTask, with the same fields and form, posted to
     * postMarkTaskAsStudent; its constructor is public.
     */
    public static class MarkAsStudentTask extends AsyncTask<String, Void, TaskUpdate> {

        private final TaskListener listener;
        private long academyId, userId, taskId;
        private long syraLorId;
        /**
         * resultType goes only to TaskUpdate.parse; a score of -1 means none was given.
         */
        private int resultType, score, trainingType;
        private HashMap params = new HashMap();
        private boolean value;

        public MarkAsStudentTask(long academyId, int syraLorId, long userId, int taskId, boolean value, int score, int resultType, int trainingType, TaskListener listener) {
            super();

            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.userId = userId;
            this.taskId = taskId;
            this.score = score;
            this.listener = listener;
            this.value = value;
            this.resultType = resultType;
            this.trainingType = trainingType;
        }

        @Override
        protected TaskUpdate doInBackground(String... strings) {
            // Only the action name differs from the trainer URL.
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=postMarkTaskAsStudent&page=jobTrainings";

            String response = ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);

            // Parsing matches the trainer variant; the two differ only in how onPostExecute fills
            // the update.
            return TaskUpdate.parse(response, resultType);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(TaskUpdate update) {
            super.onPostExecute(update);

            try {
                if (update != null) {
                    // Code selection matches the trainer task, but setUserId(score) below runs in
                    // both branches. With score = -1 the update's user id becomes -1, and with
                    // score = 5 it becomes 5.
                    if (score == -1)
                        update.setCode(1);
                    else
                        update.setCode(2);

                    update.setUserId(score);

                    listener.onTaskSucceeded(this, update);
                } else {
                    listener.onTaskFailed(this, null);
                }
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Field names and encoding match MarkAsTrainerTask, so both actions receive identical
            // form bodies.
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(syraLorId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            params.put("value", String.valueOf(value));

            // -1 means no score was given
            if (score != -1)
                params.put("score", String.valueOf(score));

            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Registers an already uploaded file as a task's support document (createSupportDocument). The
     * listener gets a TaskAttachment that is either parsed from the reply or carries only a
     * rejection message.
     */
    public static class CreateSupportDocumentTask extends AsyncTask<String, Void, String> {

        private final TaskListener listener;
        /**
         * The UploadedFile also carries the ids: its start time, level, attempts and end time
         * supply the academy, job, task and user ids sent with the file.
         */
        private UploadedFile supportDocument;
        private int trainingType;

        /**
         * Package-private; the listener must be non-null because every callback calls it without a
         * check.
         */
        CreateSupportDocumentTask(UploadedFile supportDocument, int trainingType, TaskListener listener) {
            super();

            this.listener = listener;
            this.supportDocument = supportDocument;
            this.trainingType = trainingType;
        }

        /**
         * Builds the JSON body with acadId from getStartTime, jid from getLevel, tid from
         * getAttempts and userId from getEndTime, plus filename, original, size and jtType. Values
         * keep their Java types, so numbers go out as JSON numbers.
         */
        private JSONObject buildCreateSupportDocumentParams () {
            JSONObject params = new JSONObject();

            try {
                params.put("acadId", supportDocument.getStartTime());
                params.put("filename", supportDocument.getFileName());
                params.put("jid", supportDocument.getLevel());
                params.put("original", supportDocument.getOriginalName());
                params.put("size", supportDocument.getFileSize());
                params.put("tid", supportDocument.getAttempts());
                params.put("userId", supportDocument.getEndTime());
                params.put("jtType", trainingType);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }

            return params;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=createSupportDocument&page=jobTrainings";

            // Unlike the form-based tasks, the body here is JSON text and null is passed for the
            // form map.
            return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_JSON, null, buildCreateSupportDocumentParams().toString(), true);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Malformed JSON, a missing "data" object, or a missing "supportDocument" when no
            // message applies all end in onTaskFailed with null.
            try {
                if (response != null) {
                    JSONObject json = new JSONObject(response);

                    // getJSONObject throws when "data" is absent or not an object, which sends
                    // control to the catch.
                    JSONObject data = json.getJSONObject("data");

                    // Starts as an empty attachment so the rejection branch only has to set its
                    // label. The flag is read from "data" and the message from the top level.
                    // {"data":{"status":false},"message":"Quota reached"} yields a label-only
                    // attachment, while an empty message falls through to parsing
                    // data.supportDocument.
                    TaskAttachment supportDocument = new TaskAttachment();

                    // A rejected request with a message only carries that message
                    if (data.has("status") && !data.optBoolean("status") && json.has("message")
                            && !json.optString("message").isEmpty())
                        supportDocument.setLabel(json.optString("message"));
                    else
                        supportDocument = TaskAttachment.parse(data.getJSONObject("supportDocument"));

                    // Both outcomes count as success; the listener must inspect the attachment to
                    // tell a message-only result from a parsed one.
                    listener.onTaskSucceeded(this, supportDocument);
                } else
                    listener.onTaskFailed(this, null);
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        /**
         * Nothing to prepare here because the body is built later, on the worker thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Same flow as CreateSupportDocumentTask but posted to updateSupportDocument, with the id of
     * the document being replaced added to the body.
     */
    public static class UpdateSupportDocumentTask extends AsyncTask<String, Void, String> {

        private final TaskListener listener;
        private UploadedFile supportDocument;
        private long supportDocumentId;
        private int trainingType;

        UpdateSupportDocumentTask(UploadedFile supportDocument, long supportDocumentId, int trainingType, TaskListener listener) {
            super();

            this.listener = listener;
            this.supportDocument = supportDocument;
            this.supportDocumentId = supportDocumentId;
            this.trainingType = trainingType;
        }

        /**
         * Uses the same field mapping as buildCreateSupportDocumentParams, plus supportDocumentId
         * as a JSON number.
         */
        private JSONObject buildUpdateSupportDocumentParams () {
            JSONObject params = new JSONObject();

            try {
                params.put("acadId", supportDocument.getStartTime());
                params.put("filename", supportDocument.getFileName());
                params.put("jid", supportDocument.getLevel());
                params.put("jtType", trainingType);
                params.put("original", supportDocument.getOriginalName());
                params.put("size", supportDocument.getFileSize());
                params.put("tid", supportDocument.getAttempts());
                params.put("userId", supportDocument.getEndTime());

                params.put("supportDocumentId", supportDocumentId);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }

            return params;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=updateSupportDocument&page=jobTrainings";

            // The JSON text is built here on the worker thread, so the UploadedFile should not be
            // changed elsewhere while the task runs.
            return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_JSON, null, buildUpdateSupportDocumentParams().toString(), true);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                if (response != null) {
                    // Reply handling matches CreateSupportDocumentTask. A false data.status with a
                    // non-empty top-level message gives a label-only attachment; otherwise
                    // data.supportDocument must exist or the catch reports failure.
                    JSONObject json = new JSONObject(response);

                    JSONObject data = json.getJSONObject("data");

                    TaskAttachment supportDocument = new TaskAttachment();

                    // A rejected request with a message only carries that message
                    if (data.has("status") && !data.optBoolean("status") && json.has("message")
                            && !json.optString("message").isEmpty())
                        supportDocument.setLabel(json.optString("message"));
                    else
                        supportDocument = TaskAttachment.parse(data.getJSONObject("supportDocument"));

                    // A label-only attachment is still delivered through onTaskSucceeded.
                    listener.onTaskSucceeded(this, supportDocument);
                } else
                    listener.onTaskFailed(this, null);
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads one page of users for a SyraLor job through getSyraLorUsers. It decorates the parsed
     * UsersResponse with the calling fragment, the offset and the showAll flag before passing it
     * on.
     */
    public static class SyraLorUsersTask extends AsyncTask<String, Void, UsersResponse> {

        private final TaskListener listener;
        /**
         * Used only to attach to the result through setTrainer, and the task holds this reference
         * until it completes.
         */
        private EmployeeListFragment syraLorInfo;
        /**
         * offset is both sent to the server and written back into the response as its count.
         */
        private int academyId, syraLorId, offset, trainingType;
        /**
         * These filter strings go into the form unchanged; a null value is put into the map as
         * null.
         */
        private String unit, job, searchType, aboveUnit, key;
        /**
         * Never sent to the server; it only sets canEdit on the result.
         */
        private boolean showAll;
        private HashMap params = new HashMap();

        public SyraLorUsersTask(EmployeeListFragment syraLorInfo, int academyId, int syraLorId, String unit, String job, String searchType, String aboveUnit, int offset, String key, boolean showAll, int trainingType, TaskListener listener) {
            super();

            this.syraLorInfo = syraLorInfo;
            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.unit = unit;
            this.job = job;
            this.searchType = searchType;
            this.aboveUnit = aboveUnit;
            this.offset = offset;
            this.key = key;
            this.showAll = showAll;
            this.listener = listener;
            this.trainingType = trainingType;
        }

        @Override
        protected UsersResponse doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=getSyraLorUsers&page=jobTrainings";

            // Unlike most tasks here, the form is filled on the worker thread inside
            // doInBackground rather than in onPreExecute.
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(syraLorId));
            params.put("offset", String.valueOf(offset));
            params.put("sType", searchType);
            params.put("sAboveUnit", aboveUnit);
            params.put("sUnit", unit);
            params.put("sJob", job);
            params.put("key", key);
            params.put("jtType", String.valueOf(trainingType));

            String response = ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);

            // UsersResponse.parse decides what an unusable reply yields; only a null result is
            // treated as failure below.
            return UsersResponse.parse(response);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(UsersResponse users) {
            super.onPostExecute(users);

            try {
                if (users != null) {
                    // The three setters run before the listener is called, so the listener always
                    // sees a decorated response. For example, offset 20 and showAll false give
                    // count 20 and canEdit false.
                    users.setTrainer(syraLorInfo);
                    users.setCount(offset);
                    users.setCanEdit(showAll);

                    listener.onTaskSucceeded(this, users);
                } else {
                    listener.onTaskFailed(this, null);
                }
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Deletes a task's support document (deleteSupportDocument) and passes on the StatusResponse
     * built from the reply.
     */
    public static class DeleteSupportDocumentTask extends AsyncTask<String, Void, StatusResponse> {

        private long academyId, syraLorId, userId, taskId, supportDocumentId;
        /**
         * deleteFlag is never sent; it only goes to StatusResponse.parse alongside the reply.
         */
        private int deleteFlag, trainingType;
        private HashMap params = new HashMap();
        /**
         * Not final here, unlike the other tasks, but it is only assigned in the constructor.
         */
        private TaskListener listener;


        public DeleteSupportDocumentTask(long academyId, int syraLorId, long userId, int taskId, int deleteFlag, long supportDocumentId, int trainingType, TaskListener listener) {
            super();

            this.listener = listener;
            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.taskId = taskId;
            this.supportDocumentId = supportDocumentId;
            this.userId = userId;
            this.deleteFlag = deleteFlag;
            this.trainingType = trainingType;
        }

        @Override
        protected StatusResponse doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=deleteSupportDocument&page=jobTrainings";

            String response = ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);

            // Same call shape as the other delete tasks; they differ only in action name and,
            // here, the extra supportDocumentId field.
            return StatusResponse.parse(response, deleteFlag);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(StatusResponse status) {
            super.onPostExecute(status);

            try {
                if (status != null) {
                    listener.onTaskSucceeded(this, status);

                } else
                    listener.onTaskFailed(this, null);
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // supportDocumentId is the only field beyond the shared acadId, jid, userId, tid and
            // jtType.
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(syraLorId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            params.put("supportDocumentId", String.valueOf(supportDocumentId));
            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Deletes a task's evaluation document (deleteEvaluationDocument); the form holds the shared
     * five ids, and deleteFlag stays local to the parser call.
     */
    public static class DeleteEvaluationDocumentTask extends AsyncTask<String, Void, StatusResponse> {

        private long academyId, syraLorId, userId, taskId;
        private int deleteFlag, trainingType;
        private HashMap params = new HashMap();
        private final TaskListener listener;


        public DeleteEvaluationDocumentTask(long academyId, int syraLorId, long userId, int taskId, int deleteFlag, int trainingType, TaskListener listener) {
            super();

            this.listener = listener;
            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.taskId = taskId;
            this.deleteFlag = deleteFlag;
            this.userId = userId;
            this.trainingType = trainingType;
        }

        @Override
        protected StatusResponse doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=deleteEvaluationDocument&page=jobTrainings";

            String response = ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);

            // Same flow as DeleteSupportDocumentTask, without a document id.
            return StatusResponse.parse(response, deleteFlag);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(StatusResponse status) {
            super.onPostExecute(status);

            try {
                if (status != null)
                    listener.onTaskSucceeded(this, status);
                else
                    listener.onTaskFailed(this, null);
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(syraLorId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Deletes a revised home assignment (deleteRevisedHomeAssignment) with the same fields and
     * flow as DeleteEvaluationDocumentTask.
     */
    public static class DeleteRevisedHomeAssignmentTask extends AsyncTask<String, Void, StatusResponse> {

        private long academyId, syraLorId, userId, taskId;
        private int deleteFlag, trainingType;
        private final TaskListener listener;
        private HashMap params = new HashMap();


        /**
         * Argument order matches the other delete tasks: academy, SyraLor id, user, task.
         */
        public DeleteRevisedHomeAssignmentTask(long academyId, int syraLorId, long userId, int taskId, int deleteFlag, int trainingType , TaskListener listener) {
            super();

            this.listener = listener;
            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.taskId = taskId;
            this.deleteFlag = deleteFlag;
            this.userId = userId;
            this.trainingType = trainingType;
        }

        @Override
        protected StatusResponse doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=deleteRevisedHomeAssignment&page=jobTrainings";

            String response = ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);

            return StatusResponse.parse(response, deleteFlag);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(StatusResponse status) {
            super.onPostExecute(status);

            try {
                if (status != null)
                    listener.onTaskSucceeded(this, status);
                else
                    listener.onTaskFailed(this, null);
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(syraLorId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Deletes the first-submission home assignment (deleteHomeAssignment) with the shared five
     * ids.
     */
    public static class DeleteHomeAssignmentTask extends AsyncTask<String, Void, StatusResponse> {

        private long academyId, syraLorId, userId, taskId;
        private int deleteFlag, trainingType;
        private final TaskListener listener;
        private HashMap params = new HashMap();

        /**
         * Unlike the other delete tasks, userId comes before syraLorId in this constructor.
         */
        public DeleteHomeAssignmentTask(long academyId, long userId, int syraLorId, int taskId, int deleteFlag, int trainingType, TaskListener listener) {
            super();

            this.listener = listener;
            this.academyId = academyId;
            // Fields are stored by name, so the changed argument order does not change what is
            // sent: jid still carries syraLorId and userId still carries userId.
            this.syraLorId = syraLorId;
            this.taskId = taskId;
            this.deleteFlag = deleteFlag;
            this.userId = userId;
            this.trainingType = trainingType;
        }

        @Override
        protected StatusResponse doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=deleteHomeAssignment&page=jobTrainings";

            String response = ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);

            return StatusResponse.parse(response, deleteFlag);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(StatusResponse status) {
            super.onPostExecute(status);

            try {
                if (status != null) {
                    listener.onTaskSucceeded(this, status);
                } else {
                    listener.onTaskFailed(this, null);
                }
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(syraLorId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Fetches a user's past home assignments as a TaskList. It is the only task here reporting to
     * a TaskCallback and the only one posting with page=dashboard.
     */
    public static class PastHomeAssignmentsTask extends AsyncTask<String, Void, TaskList> {

        /**
         * academyId and syraLorId are ints here, so they enter the JSON body as int numbers;
         * userId stays a long.
         */
        private int academyId, syraLorId, trainingType;
        private final TaskCallback listener;
        private long userId;

        public PastHomeAssignmentsTask(TaskCallback listener, int academyId, int syraLorId, long userId, int trainingType) {
            super();

            this.listener = listener;
            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.userId = userId;
            this.trainingType = trainingType;
        }

        /**
         * Values go in as JSON numbers, unlike the form tasks, which send decimal text.
         */
        private JSONObject buildPastAssignmentsParams () {
            JSONObject params = new JSONObject();

            try {
                params.put("acadId", academyId);
                params.put("jid", syraLorId);
                params.put("userId", userId);
                params.put("jtType", trainingType);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }

            return params;
        }

        @Override
        protected TaskList doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=getUserPastHomeAssignments&page=dashboard";

            String response = ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_JSON, null, buildPastAssignmentsParams().toString(), true);

            // TaskList.parse gets the raw reply; only a null result counts as failure below.
            return TaskList.parse(response);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(TaskList pastAssignments) {
            super.onPostExecute(pastAssignments);

            try {
                // An exception from the callback's own onTaskSucceeded is caught too and reported
                // through onTaskFailed.
                if (pastAssignments != null)
                    listener.onTaskSucceeded(this, pastAssignments);
                else
                    listener.onTaskFailed(this, null);
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Posts a performance value for a task (setPerformance) and reports only the reply's status
     * code, as text.
     */
    public static class SetPerformanceTask extends AsyncTask<String, Void, String> {

        private final TaskListener listener;
        private long academyId, syraLorId, userId, taskId;
        /**
         * performance is sent under the form key "value".
         */
        private int performance, trainingType;
        private HashMap params = new HashMap();

        public SetPerformanceTask(long academyId, int syraLorId, long userId, int taskId, int performance, int trainingType, TaskListener listener) {
            super();

            this.listener = listener;
            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.taskId = taskId;
            this.performance = performance;
            this.userId = userId;
            this.trainingType = trainingType;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=setPerformance&page=jobTrainings";

            // The raw reply is returned as is; decoding waits until onPostExecute on the UI
            // thread.
            return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);

            try {
                // getStatusCode can still return "" when the reply has no status, or null when it
                // is not JSON, and both arrive through onTaskSucceeded.
                if (status != null)
                    listener.onTaskSucceeded(this, getStatusCode(status));
                else
                    listener.onTaskFailed(this, null);
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(syraLorId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            params.put("value", String.valueOf(performance));
            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Sends a score for a task (setScore); the score travels as text so that "-1" can become an
     * empty value.
     */
    public static class SetScoreTask extends AsyncTask<String, Void, String> {

        private final TaskListener listener;
        private long academyId, syraLorId, userId, taskId;
        /**
         * Must be non-null, since onPreExecute calls equalsIgnoreCase on it. For example, "85" is
         * sent as "85" and "-1" as "".
         */
        private String score;
        private int trainingType;
        private HashMap params = new HashMap();

        public SetScoreTask(long academyId, int syraLorId, long userId, int taskId, String score, int trainingType, TaskListener listener) {
            super();

            this.listener = listener;
            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.taskId = taskId;
            this.score = score;
            this.userId = userId;
            this.trainingType = trainingType;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=setScore&page=jobTrainings";

            return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            try {
                // As in SetPerformanceTask, success carries getStatusCode's result, which may be
                // "" or null.
                if (status != null)
                    listener.onTaskSucceeded(this, getStatusCode(status));
                else
                    listener.onTaskFailed(this, null);
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(syraLorId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            // "-1" clears the score
            params.put("value", score.equalsIgnoreCase("-1") ? "" : score);
            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Saves a free-text comment on a task (saveComment) and reports the status code.
     */
    public static class SaveCommentTask extends AsyncTask<String, Void, String> {

        private final TaskListener listener;
        private long academyId, userId, taskId;
        private long syraLorId;
        private String comment;
        private int trainingType;
        private HashMap params = new HashMap();

        /**
         * Argument order differs from the mark and delete tasks: taskId and comment come before
         * userId.
         */
        public SaveCommentTask(long academyId, int syraLorId, int taskId, String comment, long userId, int trainingType, TaskListener listener) {
            super();

            this.listener = listener;
            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.taskId = taskId;
            this.comment = comment;
            this.userId = userId;
            this.trainingType = trainingType;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=saveComment&page=jobTrainings";

            return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);

            try {
                if (status != null)
                    listener.onTaskSucceeded(this, getStatusCode(status));
                else
                    listener.onTaskFailed(this, null);
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(syraLorId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            // The comment text is sent unchanged; an empty string is sent as empty.
            params.put("comment", comment);
            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Loads one user's tasks for a SyraLor job (getSyraLorUserTasks) as a UserTask.
     */
    public static class UserTasksTask extends AsyncTask<String, Void, UserTask> {

        private long academyId, syraLorId, userId;
        private int trainingType;
        private final TaskListener listener;
        private HashMap params = new HashMap();

        /**
         * userId comes before syraLorId here, as in DeleteHomeAssignmentTask.
         */
        public UserTasksTask(long academyId, long userId, int syraLorId, int trainingType, TaskListener listener) {
            super();

            this.listener = listener;
            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.userId = userId;
            this.trainingType = trainingType;
        }

        @Override
        protected UserTask doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=getSyraLorUserTasks&page=jobTrainings";

            String response = ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);

            // Only a null UserTask is reported as failure.
            return UserTask.parse(response);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(UserTask userTask) {
            super.onPostExecute(userTask);

            try {
                if (userTask != null) {
                    listener.onTaskSucceeded(this, userTask);
                } else {
                    listener.onTaskFailed(this, null);
                }
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(syraLorId));
            params.put("userId", String.valueOf(userId));
            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Records an uploaded file as the student's home assignment (saveHomeAssignment). It returns
     * that same UploadedFile with its update time taken from the reply.
     */
    public static class SaveHomeAssignmentTask extends AsyncTask<String, Void, String> {

        private final TaskListener listener;
        /**
         * Changed on success: setUpdatedAt overwrites its update time, and this same instance is
         * handed to the listener.
         */
        private UploadedFile assignment;
        private int trainingType;
        private HashMap params = new HashMap();

        public SaveHomeAssignmentTask(UploadedFile assignment, int trainingType, TaskListener listener) {
            super();

            this.listener = listener;
            this.trainingType = trainingType;
            this.assignment = assignment;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Form-encoded, unlike the support-document tasks, which send the same UploadedFile
            // data as JSON.
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=saveHomeAssignment&page=jobTrainings";

            return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    // The time comes from data.task.completed via getCompletedTime. A reply
                    // without that path sets the update time to 0 instead of failing.
                    assignment.setUpdatedAt(getCompletedTime(response));
                    listener.onTaskSucceeded(this, assignment);
                } else {
                    listener.onTaskFailed(this, null);
                }
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the same mapping as the support-document tasks: start time to acadId, level to
            // jid, end time to userId, attempts to tid. File size is not sent here.
            params.put("acadId", String.valueOf(assignment.getStartTime()));
            params.put("jid", String.valueOf(assignment.getLevel()));
            params.put("userId", String.valueOf(assignment.getEndTime()));
            params.put("tid", String.valueOf(assignment.getAttempts()));
            params.put("filename", assignment.getFileName());
            params.put("original", assignment.getOriginalName());
            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Package-visible entry point used by SaveHomeAssignmentTask; it delegates to the private
     * parser.
     */
    static long getCompletedTime(String input) {
        return parseCompletedTime(input);
    }

    // Reads data.task.completed from the response; 0 when missing or unparsable
    private static long parseCompletedTime(String input) {
        // A null reply short-circuits to 0 without reaching the JSON parser.
        if (input == null)
            return 0;

        long completedTime = 0;

        try {
            JSONObject json = new JSONObject(input);
            // Each level is kept only when present and an object, so {"data":"x"} stops here with
            // data null. {"data":{"task":{}}} leaves completed null and returns 0.
            JSONObject data = json.has("data") && json.optJSONObject("data") != null ? json.optJSONObject("data") : null;
            JSONObject task = data != null && data.has("task") && data.optJSONObject("task") != null ? data.optJSONObject("task") : null;
            JSONObject completed = task != null && task.has("completed") && task.optJSONObject("completed") != null ? task.optJSONObject("completed") : null;

            if (completed != null) {
                // The nested object is turned back into text for TaskCompletionStatus.fromJson,
                // and its student-side timestamp becomes the result.
                TaskCompletionStatus status = TaskCompletionStatus.fromJson(completed.toString());

                completedTime = status.getByStudentTimestamp();
            }

        } catch (Exception e) {
            // Any exception, including one from fromJson or getByStudentTimestamp, collapses to 0,
            // so a 0 result cannot be told apart from a missing field.
            completedTime = 0;
        }

        return completedTime;
    }

    /**
     * Used by the revised home assignment and evaluation document tasks.
     */
    static long getTimestamp(String input) {
        return parseTimestamp(input);
    }

    // Reads data.timestamp from the response; 0 when missing or unparsable
    private static long parseTimestamp(String input) {
        if (input == null)
            return 0;

        long timestamp = 0;

        try {
            JSONObject json = new JSONObject(input);
            JSONObject data = json.has("data") && json.optJSONObject("data") != null ? json.optJSONObject("data") : null;
            // optLong falls back to 0 when the value cannot be read as a number.
            // {"data":{"timestamp":12345}} gives 12345, while {"data":{"timestamp":"abc"}} gives
            // 0.
            timestamp = data != null && data.has("timestamp") ? data.optLong("timestamp") : 0;
        } catch (Exception e) {
            timestamp = 0;
        }

        return timestamp;
    }

    /**
     * Saves a revised home assignment (saveRevisedHomeAssignment) with the same form as
     * SaveHomeAssignmentTask, but takes the update time from data.timestamp.
     */
    public static class SaveRevisedHomeAssignmentTask extends AsyncTask<String, Void, String> {

        private final TaskListener listener;
        private UploadedFile assignment;
        private int trainingType;
        private HashMap params = new HashMap();

        SaveRevisedHomeAssignmentTask(UploadedFile assignment, int trainingType, TaskListener listener) {
            super();

            this.listener = listener;
            this.trainingType = trainingType;
            this.assignment = assignment;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=saveRevisedHomeAssignment&page=jobTrainings";

            return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    // getTimestamp reads data.timestamp, not data.task.completed as the
                    // first-submission task does, and a missing value sets 0.
                    assignment.setUpdatedAt(getTimestamp(response));
                    listener.onTaskSucceeded(this, assignment);
                } else {
                    listener.onTaskFailed(this, null);
                }
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(assignment.getStartTime()));
            params.put("jid", String.valueOf(assignment.getLevel()));
            params.put("userId", String.valueOf(assignment.getEndTime()));
            params.put("tid", String.valueOf(assignment.getAttempts()));
            params.put("filename", assignment.getFileName());
            params.put("original", assignment.getOriginalName());
            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Saves an evaluation document for a task (saveEvaluationDocument), using the same
     * UploadedFile mapping and timestamp handling as SaveRevisedHomeAssignmentTask.
     */
    public static class SaveEvaluationDocumentTask extends AsyncTask<String, Void, String> {

        private final TaskListener listener;
        private UploadedFile evaluationDocument;
        private int trainingType;
        private HashMap params = new HashMap();

        SaveEvaluationDocumentTask(UploadedFile evaluationDocument, int trainingType, TaskListener listener) {
            super();

            this.listener = listener;
            this.evaluationDocument = evaluationDocument;
            this.trainingType = trainingType;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=saveEvaluationDocument&page=jobTrainings";

            return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    // The document object itself is updated and returned, so any other holder of
                    // this reference sees the new time.
                    evaluationDocument.setUpdatedAt(getTimestamp(response));
                    listener.onTaskSucceeded(this, evaluationDocument);
                } else {
                    listener.onTaskFailed(this, null);
                }
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(evaluationDocument.getStartTime()));
            params.put("jid", String.valueOf(evaluationDocument.getLevel()));
            params.put("userId", String.valueOf(evaluationDocument.getEndTime()));
            params.put("tid", String.valueOf(evaluationDocument.getAttempts()));
            params.put("filename", evaluationDocument.getFileName());
            params.put("original", evaluationDocument.getOriginalName());
            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Saves free text for a task (saveFree) and reports the status code wrapped in a StringHolder.
     */
    public static class SaveFreeTask extends AsyncTask<String, Void, String> {

        private final TaskListener listener;
        private long taskId, academyId, userId, syraLorId;
        private String text;
        private int trainingType;
        private HashMap params = new HashMap();

        public SaveFreeTask(long academyId, int syraLorId, int taskId, String text, long userId, int trainingType, TaskListener listener) {
            super();

            this.listener = listener;
            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.taskId = taskId;
            this.text = text;
            this.userId = userId;
            this.trainingType = trainingType;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=saveFree&page=jobTrainings";

            return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            try {
                // The status code, possibly "" or null, is wrapped before delivery, so this
                // listener receives a StringHolder rather than the plain String that
                // SaveCommentTask delivers.
                if (status != null)
                    listener.onTaskSucceeded(this, new StringHolder(getStatusCode(status)));
                else
                    listener.onTaskFailed(this, null);
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(academyId));
            params.put("jid", String.valueOf(syraLorId));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(taskId));
            // Sent under "text"; a null text goes into the map as null.
            params.put("text", text);
            params.put("jtType", String.valueOf(trainingType));
        }
    }

    /**
     * Registers a file stored in the container named by UploadManager.getBucketName with
     * common/upload/savefiles.php, then turns the reply into an UploadedFile.
     */
    public static class UploadFilesTask extends AsyncTask<String, Void, UploadedFile> {

        private final TaskListener listener;
        private long academyId, userId;
        /**
         * fileSize is an int, so it is sent as the decimal text of that int.
         */
        private int secondarySourceId, sourceId, fileSize;
        private HashMap params = new HashMap();
        private String fileName, fileKey, mimeType, originalPath;
        /**
         * Built when the task is constructed, from the baseUrl current at that moment, whereas the
         * other tasks read baseUrl inside doInBackground.
         */
        private String uploadUrl = AppUtils.baseUrl + "common/upload/savefiles.php";
        /**
         * Public and read in onPreExecute, so a caller can still change it until execute is
         * called.
         */
        public String source;

        public UploadFilesTask(long academyId, int secondarySourceId, long userId, int sourceId, String fileName, String fileKey, int fileSize, String mimeType, String originalPath, String source, TaskListener listener) {
            super();

            this.listener = listener;
            this.academyId = academyId;
            this.secondarySourceId = secondarySourceId;
            this.sourceId = sourceId;
            this.fileName = fileName;
            this.fileKey = fileKey;
            this.fileSize = fileSize;
            this.mimeType = mimeType;
            this.userId = userId;
            this.originalPath = originalPath;
            this.source = source;
        }

        @Override
        protected UploadedFile doInBackground(String... strings) {
            String response = ApiService.INSTANCE.doPostRequest(uploadUrl, ApiService.TYPE_FORM, params, null, true);

            // academyId and userId are not in the form; they only reach UploadedFile.parse,
            // together with originalPath and the two source ids.
            return UploadedFile.parse(response, originalPath, academyId, userId, secondarySourceId, sourceId);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(UploadedFile file) {
            super.onPostExecute(file);
            try {
                if (file != null)
                    listener.onTaskSucceeded(this, file);
                else
                    listener.onTaskFailed(this, null);
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Describes a single file entry, using bracketed keys for index 0 only.
            params.put("sourceId", String.valueOf(sourceId));
            params.put("sourceId2", String.valueOf(secondarySourceId));
            params.put("source", source);
            params.put("files[0][key]", fileKey);
            params.put("files[0][filename]", fileName);
            params.put("files[0][size]", String.valueOf(fileSize));
            params.put("files[0][mimetype]", mimeType);
            // This key carries fileName; the originalPath field is never sent and only goes to
            // UploadedFile.parse.
            params.put("files[0][originalPath]", String.valueOf(fileName));
            params.put("files[0][source]", "local_file_system");
            params.put(" files[0][status]", "Stored");
            // The container name is read from UploadManager each time a task starts.
            params.put("files[0][container]", UploadManager.getBucketName());
        }
    }

    /**
     * Sends the actual training time spent on a task (setActualTimeSpent) as JSON and hands the
     * raw reply string to the listener.
     */
    public static class SetTimeSpentTask extends AsyncTask<String, Void, String> {

        private final TaskListener listener;
        private long academyId, userId;
        private int syraLorId, trainingType, taskId;
        /**
         * Sent as given under trackingTrainingHours; nothing here parses or checks it.
         */
        private String trackingHours;

        public SetTimeSpentTask(TaskListener listener,  long academyId, int syraLorId, int taskId, String trackingHours, long userId,int trainingType) {
            super();

            this.listener = listener;
            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.taskId = taskId;
            this.trackingHours = trackingHours;
            this.userId = userId;
            this.trainingType = trainingType;
        }

        /**
         * Mixes JSON types: acadId, jid and tid are numbers, trackingTrainingHours is the given
         * string, and userId and jtType are text, for example
         * {"acadId":3,"jid":8,"tid":2,"trackingTrainingHours":"1.5","userId":"11","jtType":"1"}.
         */
        private JSONObject buildTimeSpentParams () {
            JSONObject params = new JSONObject();

            try {
                params.put("acadId", academyId);
                params.put("jid", syraLorId);
                params.put("tid", taskId);
                params.put("trackingTrainingHours", trackingHours);
                params.put("userId", String.valueOf(userId));
                params.put("jtType", String.valueOf(trainingType));
            } catch (JSONException e) {
                AppUtils.logException(e);
            }

            return params;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=setActualTimeSpent&page=jobTrainings";

            // Null form map and a JSON text body, as in the support-document and past-assignment
            // tasks.
            return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_JSON, null, buildTimeSpentParams().toString(), true);
        }

        @Override
        protected void onCancelled() {
            listener.onTaskCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            try {
                // Unlike the other setters, success delivers the whole raw reply rather than
                // getStatusCode's result.
                if (status != null)
                    listener.onTaskSucceeded(this, status);
                else
                    listener.onTaskFailed(this, null);
            } catch (Exception e) {
                listener.onTaskFailed(this, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Turns a raw reply into the status-code text the setter tasks report. Null input and non-JSON
     * input give null, JSON without "status" gives "", and {"status":1} gives "1"; optInt yields 0
     * for a value it cannot read as a number.
     */
    public static String getStatusCode(String response) {
        if (response == null)
            return null;

        try {
            JSONObject json = new JSONObject(response);

            return json.has("status") ? String.valueOf(json.optInt("status")) : "";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends a signature file for a task through ApiService.ApiTask, which delivers the result
     * to the ApiTaskListener.
     */
    public static class SaveSignatureTask extends ApiService.ApiTask {

        private long academyId, syraLorId, userId, taskId;
        private int trainingType;
        /**
         * The signature content sent as the "file" form field, in whatever form the caller
         * supplies.
         */
        private String file;

        /**
         * The listener goes straight to ApiService.ApiTask's constructor; this class never calls
         * it itself.
         */
        public SaveSignatureTask(long academyId, int syraLorId, int taskId, long userId, int trainingType, String file, final ApiService.ApiTaskListener listener) {
            super(listener);
            this.academyId = academyId;
            this.syraLorId = syraLorId;
            this.taskId = taskId;
            this.userId = userId;
            this.trainingType = trainingType;
            this.file = file;
        }

        @Override
        public String doInBackground(Void... p) {
            // The form is built and sent entirely on the worker thread, with no onPreExecute step.
            try {
                String kijiiji_url = AppUtils.baseUrl + "/ajax/ojt/actions.php?action=saveSignature&page=jobTrainings";

                // A typed HashMap<String, Object>, unlike the raw maps in the AsyncTask classes,
                // though every value put here is a String.
                HashMap<String, Object> data = new HashMap<>();
                data.put("acadId", String.valueOf(academyId));
                data.put("file", file);
                data.put("jid", String.valueOf(syraLorId));
                data.put("jtType", String.valueOf(trainingType));
                data.put("tid", String.valueOf(taskId));
                data.put("userId", String.valueOf(userId));

                return ApiService.INSTANCE.doPostRequest(kijiiji_url, ApiService.TYPE_FORM, data, null, true);
            } catch (NullPointerException e) {
                // Only a NullPointerException is caught; it is logged and null is returned as the
                // result, while any other exception propagates.
                AppUtils.logException(e);
                return null;
            }
        }
    }
}
