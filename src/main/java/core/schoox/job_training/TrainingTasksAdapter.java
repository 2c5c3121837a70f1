/*
 * Binds a list of TrainingTask objects to an ExpandableListView, one group row per task with
 * exactly one child row holding its sign-off controls, and sends the learner's or trainer's edits
 * to the server's course/training/actions.php endpoint. Whether child rows use the learner layout
 * or the trainer layout is fixed in the constructor by isLearner. Click listeners build GET URLs
 * for check_task, set_score, set_comment and set_performance and hand them to small AsyncTask
 * subclasses, which patch the matching TrainingTask in items, or ask the host activity to reload,
 * and then refresh the list. Steps that finish the assessment first show an AlertDialogFragment;
 * the pending fields carry the click's state until onDialogClick receives the answer by request
 * id. While a check request runs, the trainee or trainer date holds -1 or -2 so that getChildView
 * shows "Please wait".
 */
package core.schoox.job_training;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.CourseSpinnerAdapter;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import training.TaskPerformance;
import training.TrainingRecord;
import training.TrainingTask;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the DialogClickListener for the confirmation dialogs it opens, so their OK or
 * Cancel answers come back to onDialogClick. The context passed to either constructor must be an
 * Activity_Tasks that implements ActionListener: the adapter casts it to both, then calls its
 * loadTasks and its three request callbacks.
 */
class TrainingTasksAdapter extends BaseExpandableListAdapter implements ExpandableListAdapter, AlertDialogFragment.DialogClickListener {

    /**
     * Person whose tasks are shown; its id goes into user_id of the score, comment, performance
     * and trainer check requests. A null learner, or one whose id equals the stored "userid",
     * makes this the learner's own view.
     */
    private TrainingRecord learner;

    /**
     * Read only in the learner layout, where it decides whether status-1 tasks show their
     * performance value. The five-argument constructor never sets it, so it stays false there.
     */
    private boolean canEvaluate;
    /**
     * Raw list of TrainingTask, one per group, indexed by group position. The async tasks read
     * this field by the position they captured at click time, so if updateItems replaces it while
     * a request runs they act on the new list at that index.
     */
    private ArrayList items;
    /**
     * Built from the performance names of the first task only and shared by every trainer spinner;
     * performanceSelectedListener maps the chosen index back through the clicked task's own
     * getItems list.
     */
    private CourseSpinnerAdapter performanceAdapter;
    private Activity_Tasks activity;

    /**
     * Pending-check state: filled by trainerCheckClickListener or showSignOffDialog before a
     * confirmation dialog opens, and consumed by onDialogClick, sendPendingCheck and
     * resetPendingCheck once the user answers. There is room for one pending action; opening a
     * second dialog overwrites these fields.
     */
    private boolean pendingChecked;
    private int pendingTaskIndex;
    private String pendingUrl;
    private ImageView pendingCheckView;
    /**
     * Date label of the learner row waiting on the submit dialog; sendPendingCheck hands it to
     * CheckTaskTask, which writes the new date into it on success.
     */
    private TextView signedLabel;
    private Context context;
    /**
     * Opened on the "schooxAuth" preferences file; supplies "userid" for isLearner and for learner
     * check requests, and "name" for the trainer name stored after a successful trainer check.
     */
    private SharedPreferences prefs;
    /**
     * Lets CheckTaskTask call notifyDataSetChanged on this adapter.
     */
    private TrainingTasksAdapter self;
    /**
     * Set by scoreWatcher after each edit and while binding a status-2 trainer row. As one field
     * for all rows it holds the value from whichever score field was bound or edited last;
     * learnerCheckClickListener and the row locking in getChildView read it for status-2 tasks.
     */
    private boolean hasScoreInput;
    /**
     * The host context cast in the constructor; it receives the three button requests.
     */
    private ActionListener listener;
    /**
     * Chosen once in the constructor and never changed, so recycled child views always carry the
     * layout this value selects.
     */
    private boolean isLearner;
    /**
     * Assigned from isAllSigned in the constructors, in updateItems and after successful checks.
     * When true in the learner view, signed checkboxes show as locked and the score request button
     * is hidden.
     */
    private boolean allSigned;
    /**
     * Its descendant focusability is switched by commentFocusListener.
     */
    private ExpandableListView listView;
    /**
     * Maps task id to a percentage set by setTaskProgress; a task with an entry shows a progress
     * bar instead of its performance button in the learner layout.
     */
    private SparseIntArray progressMap;
    /**
     * Picks the comment placeholder: "Write a comment" when true, "No comments" otherwise.
     */
    private boolean showComments;

    /**
     * Attached to status-1 spinners in the trainer layout, whose tag is the group position. The
     * request is sent only when the chosen performance's id differs from the task's current one,
     * so a selection that matches the stored value, such as the setSelection made while binding,
     * causes no request.
     */
    private AdapterView.OnItemSelectedListener performanceSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int performanceIndex, long id) {
            AppUtils.trackEvent(Application_Schoox.getContext(), "course card", "job training", "performance set");
            int position = (Integer) adapterView.getTag();
            TrainingTask task = (TrainingTask) items.get(position);
            if (task.getPerformance().getId() != (task.getItems().get(performanceIndex)).getId()) {
                String url = AppUtils.baseUrl + "course/training/actions.php?action=set_performance&page=course_card&performance_id=" + (task.getItems().get(performanceIndex)).getId() + "&task_id=" + task.getId() + "&user_id=" + learner.getId();
                // The task's performance changes only when the server confirms, inside
                // PerformanceSaveTask.
                new PerformanceSaveTask(position, task.getItems().get(performanceIndex)).execute(url);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Bound to each comment save button, whose tag is the comment EditText; that EditText's own
     * tag is the group position, both set in getChildView.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.trackEvent(Application_Schoox.getContext(), "course card", "job training", "comment set");
            Button button = (Button) view;
            EditText commentInput = (EditText) view.getTag();
            String comment = commentInput.getText().toString();
            // The text is URL-encoded as UTF-8 before going into the query string, so "good job"
            // is sent as "good+job"; if encoding throws, the raw text is sent instead.
            try {
                comment = URLEncoder.encode(comment, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppUtils.logException(e);
            }
            TrainingTask task = (TrainingTask) items.get((Integer) commentInput.getTag());
            String url = AppUtils.baseUrl + "course/training/actions.php?action=set_comment&comment=" + comment + "&page=course_card&task_id=" + task.getId() + "&user_id=" + learner.getId();
            // CommentSaveTask reads the unencoded text from the field itself, so the value stored
            // in the task on success is the one the user typed.
            new CommentSaveTask(commentInput, button).execute(url);
        }
    };

    /**
     * Registered on every trainer-layout comment field; the list's focus policy follows whether
     * that field currently holds focus.
     */
    private View.OnFocusChangeListener commentFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus)
                listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            else
                listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
    };

    /**
     * Bound to the score save button of status-2 trainer rows; its tag is the PendingScore built
     * during binding. An empty field sends score -1. The URL is also kept in pending.pendingUrl
     * for the sign-off path.
     */
    private View.OnClickListener scoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PendingScore pending = (PendingScore) view.getTag();
            prefs = context.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
            String score = pending.scoreInput.getText().toString().equals("") ? "-1" : pending.scoreInput.getText().toString();
            String url = pending.pendingUrl = AppUtils.baseUrl + "course/training/actions.php?action=set_score&score=" + score + "&page=course_card&task_id=" + pending.taskId + "&user_id=" + learner.getId();
            // needsConfirmation is false when this is the last task without a trainer date, or the
            // only task, so the sign-off dialog opens first and onDialogClick sends the URL if
            // confirmed; otherwise ScoreSaveTask sends it at once.
            if (!needsConfirmation(items, pending.taskPosition))
                showSignOffDialog(pending);
            else
                new ScoreSaveTask(pending.scoreInput, (Button) view).execute(url);
        }
    };

    /**
     * Bound to the sign buttons of both layouts, which are visible only for tasks with a title;
     * passes the row's task to the host's onScoreRequested.
     */
    private View.OnClickListener signClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onScoreRequested((TrainingTask) view.getTag());
        }
    };

    /**
     * Bound to the learner layout's performance button; passes the task to the host's
     * onTrainerCheckRequested.
     */
    private View.OnClickListener performanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onTrainerCheckRequested((TrainingTask) view.getTag());
        }
    };

    /**
     * Bound to the learner layout's score request button; passes the task to the host's
     * onPerformanceRequested.
     */
    private View.OnClickListener trainerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onPerformanceRequested((TrainingTask) view.getTag());
        }
    };

    /**
     * Validates the trainer's score field after every edit. The pattern accepts one to three
     * digits where a three-digit value must start with 1, and the second test caps it at 100: "7"
     * and "100" stay, "150" passes the pattern but is cleared by the cap, "200" fails the pattern,
     * and letters are cleared.
     */
    private TextWatcher scoreWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // only scores from 0 to 100 are accepted
            if (!editable.toString().matches("1?[0-9][0-9]?") || Integer.parseInt(editable.toString()) > 100)
                editable.clear();
            // Computed after any clearing, so a rejected value leaves it false.
            hasScoreInput = !editable.toString().equals("");
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    };

    /**
     * Bound to the learner row in the learner layout; the row is the clicked view, so its tag is
     * the group position. The current state is read from the check image's tag, and the image is
     * flipped before any request is made.
     */
    private View.OnClickListener trainerCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.trackEvent(Application_Schoox.getContext(), "course card", "job training", "trainee check");
            RelativeLayout row = (RelativeLayout) view;
            int position = (Integer) view.getTag();
            ImageView checkView = row.findViewById(ViewIds.learnerCheck);
            TextView dateView = row.findViewById(ViewIds.traineeDate);
            String taskId = Integer.toString(((TrainingTask) items.get((Integer) row.getTag())).getId());
            // The user id comes from the stored login rather than learner, since this listener is
            // only bound in the learner view, where the learner is the signed-in user.
            String userId = prefs.getString("userid", "");
            int check;
            // Only "checked" and "unchecked" are acted on; "wait" (a request in flight) and
            // "locked" (everything signed) reach the early return, so those taps do nothing.
            if (checkView.getTag().equals("checked")) {
                checkView.setImageResource(DrawableRes.checkboxUnchecked);
                checkView.setTag("unchecked");
                check = 0;
            } else {
                if (!checkView.getTag().equals("unchecked"))
                    return;
                checkView.setImageResource(DrawableRes.checkboxChecked);
                checkView.setTag("checked");
                check = 1;
            }
            boolean confirm;
            if (check == 0) {
                // unchecking is only allowed while some task is still unsigned
                Iterator iterator = items.iterator();
                do {
                    if (!iterator.hasNext()) {
                        DialogFragment dialog = new AlertDialogFragment.Builder().setRequestId("SchooxAlertDialogFragment").setMessage(AppUtils.translate("Training is already signed")).setOkText(AppUtils.translate("OK")).build();
                        dialog.show(((SchooxActivity) context).getSupportFragmentManager(), "SchooxAlertDialogFragment");
                        dialog.setCancelable(true);
                        return;
                    }
                } while (((TrainingTask) iterator.next()).getTraineeDate() != 0);
                confirm = false;
            } else {
                // Counts the other tasks that are signed or being signed (date above 0, or -1).
                // Confirmation is needed when this check would complete the set: with 4 tasks and
                // 3 others signed, signedCount is 3 = 4 - 1, so the submit dialog opens; with 2
                // others signed the request is sent directly.
                int signedCount = 0;
                for (TrainingTask task : (ArrayList<TrainingTask>) items) {
                    if (task.getId() != ((TrainingTask) items.get((Integer) row.getTag())).getId() && (task.getTraineeDate() > 0 || task.getTraineeDate() == -1))
                        signedCount++;
                }
                confirm = items.size() == 1 || signedCount == items.size() - 1;
            }
            // This learner-row request carries type=1; the trainer-row request in
            // learnerCheckClickListener uses type=2.
            String url = AppUtils.baseUrl + "course/training/actions.php?action=check_task&page=course_card&check=" + check + "&user_id=" + userId + "&task_id=" + taskId + "&type=1";
            if (confirm) {
                // Stores everything sendPendingCheck or resetPendingCheck needs, because the
                // answer arrives later through onDialogClick with request id "submitDialog".
                signedLabel = dateView;
                pendingTaskIndex = position;
                pendingChecked = true;
                pendingUrl = url;
                pendingCheckView = checkView;
                new AlertDialogFragment.Builder().setRequestId("submitDialog").setMessage(AppUtils.translate("By signing all of your tasks, you won't be able to make any changes. Continue?")).setOkText(AppUtils.translate("OK")).setCancelText(AppUtils.translate("Cancel")).build().show(((SchooxActivity) context).getSupportFragmentManager(), "submitDialog");
            } else
                new CheckTaskTask(dateView, position, check != 0, true).execute(url);
        }
    };

    /**
     * Bound to the trainer check row in the trainer layout, whose tag is the group position. For
     * status-2 tasks a typed score blocks the tap.
     */
    private View.OnClickListener learnerCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RelativeLayout row = (RelativeLayout) view;
            int status = ((TrainingTask) items.get((Integer) row.getTag())).getStatus();
            // The score used throughout is the task's getPosition value: -1 for none, and for
            // pass/fail tasks 100 for pass and 0 for fail.
            int score = ((TrainingTask) items.get((Integer) row.getTag())).getPosition();
            if (status == 2 && hasScoreInput)
                return;
            AppUtils.trackEvent(Application_Schoox.getContext(), "course card", "job training", status == 3 ? "trainer pass fail" : "trainer check");
            int position = (Integer) view.getTag();
            ImageView checkView = row.findViewById(ViewIds.trainerCheck);
            TextView dateView = row.findViewById(ViewIds.trainerDate);
            String taskId = Integer.toString(((TrainingTask) items.get((Integer) row.getTag())).getId());
            // Status-3 (pass/fail) tasks open the Pass/Fail chooser instead of toggling the box;
            // the PendingScore carries what that dialog and a later sign-off need.
            if (status == 3) {
                PendingScore pending = new PendingScore();
                pending.taskId = ((TrainingTask) items.get((Integer) row.getTag())).getId();
                pending.score = score;
                pending.rowLayout = row;
                pending.checkView = checkView;
                pending.taskPosition = (Integer) row.getTag();
                showPerformanceDialog(pending);
            } else {
                // Same tag rules as the learner row: only "checked" and "unchecked" are acted on,
                // with the image flipped before the request. Unchecking is sent at once.
                String url = AppUtils.baseUrl + "course/training/actions.php?action=check_task&page=course_card&user_id=" + learner.getId() + "&task_id=" + taskId + "&type=2";
                if (checkView.getTag().equals("checked")) {
                    checkView.setImageResource(DrawableRes.checkboxUnchecked);
                    checkView.setTag("unchecked");
                    String checkUrl = url + "&check=0";
                    new CheckTaskTask(dateView, position, false, true).execute(checkUrl);
                } else if (checkView.getTag().equals("unchecked")) {
                    checkView.setImageResource(DrawableRes.checkboxChecked);
                    checkView.setTag("checked");
                    String checkUrl = url + "&check=1";
                    // If this is the last task still lacking a trainer date, the sign-off dialog
                    // ("errorDialog") must be confirmed first, and onDialogClick then sends the
                    // stored URL.
                    if (!needsConfirmation(items, (Integer) row.getTag())) {
                        PendingScore pending = new PendingScore();
                        pending.taskPosition = position;
                        pending.pendingUrl = checkUrl;
                        pending.checkView = checkView;
                        showSignOffDialog(pending);
                    } else
                        new CheckTaskTask(dateView, position, true, true).execute(checkUrl);
                }
            }
        }
    };

    /**
     * Preconditions: items is non-empty, since the first task's performance list is read; and when
     * learner is non-null the "userid" preference must parse as a long, or Long.parseLong throws.
     */
    TrainingTasksAdapter(SchooxActivity context, ArrayList items, TrainingRecord learner, boolean canEvaluate, ExpandableListView listView, boolean showComments) {
        this.context = context;
        this.listView = listView;
        activity = (Activity_Tasks) context;
        this.items = items;
        prefs = context.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        this.learner = learner;
        // isLearner must be set before isAllSigned runs, because isAllSigned returns false outside
        // the learner view.
        isLearner = learner == null || learner.getId() == Long.parseLong(prefs.getString("userid", ""));
        allSigned = isAllSigned();
        ArrayList performanceStrings = new ArrayList();
        // Only the first task's performance names fill the shared spinner adapter; if it has none
        // the adapter stays empty.
        if (((TrainingTask) items.get(0)).getItems() != null)
            for (TaskPerformance item : ((TrainingTask) items.get(0)).getItems())
                performanceStrings.add(item.getName());
        performanceAdapter = new CourseSpinnerAdapter(this.context, performanceStrings, 1, false);
        performanceAdapter.setDropDownViewResource(LayoutIds2.spinnerDropdownItem);
        prefs = context.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        self = this;
        this.canEvaluate = canEvaluate;
        // A context that does not implement ActionListener fails here with a descriptive
        // ClassCastException rather than on the first button tap.
        try {
            listener = (ActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement Adapter_Tasks.ActionListener");
        }
        // Starts with no progress bars; setTaskProgress fills it.
        progressMap = new SparseIntArray();
        this.showComments = showComments;
    }

    /**
     * Same setup as the six-argument constructor except that canEvaluate keeps its default of
     * false.
     */
    TrainingTasksAdapter(SchooxActivity context, ArrayList items, TrainingRecord learner, ExpandableListView listView, boolean showComments) {
        this.context = context;
        this.listView = listView;
        activity = (Activity_Tasks) context;
        this.items = items;
        this.learner = learner;
        prefs = context.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        isLearner = learner == null || learner.getId() == Long.parseLong(prefs.getString("userid", ""));
        allSigned = isAllSigned();
        ArrayList performanceStrings = new ArrayList();
        if (((TrainingTask) items.get(0)).getItems() != null)
            for (TaskPerformance item : ((TrainingTask) items.get(0)).getItems())
                performanceStrings.add(item.getName());
        performanceAdapter = new CourseSpinnerAdapter(this.context, performanceStrings, 1, false);
        performanceAdapter.setDropDownViewResource(LayoutIds2.spinnerDropdownItem);
        prefs = context.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        self = this;
        try {
            listener = (ActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement Adapter_Tasks.ActionListener");
        }
        progressMap = new SparseIntArray();
        this.showComments = showComments;
    }

    /**
     * Decides whether a trainer check or score for the task at index is not the last one. It
     * counts the other tasks, matched by id, whose trainer date is set or being set (above 0, or
     * -1), and returns false for a one-task list or when all others are counted. Example with 3
     * tasks: 2 others counted gives false, so callers show the sign-off dialog; 1 counted gives
     * true, so they send directly.
     */
    private boolean needsConfirmation(ArrayList record, int index) {
        boolean needsConfirmation = false;
        int updated = 0;
        for (TrainingTask task : (ArrayList<TrainingTask>) record) {
            if (task.getId() != ((TrainingTask) record.get(index)).getId()) {
                if (task.getTrainerDate() > 0 || task.getTrainerDate() == -1)
                    updated++;
            }
        }
        if (record.size() != 1) {
            if (updated != record.size() - 1)
                needsConfirmation = true;
        }
        return needsConfirmation;
    }

    /**
     * Stores the pending index, URL and check view before showing the sign-off dialog with request
     * id "errorDialog"; onDialogClick uses them to send or undo. If showing the dialog throws, the
     * exception is logged and nothing is sent.
     */
    private void showSignOffDialog(PendingScore pending) {
        try {
            pendingTaskIndex = pending.taskPosition;
            pendingUrl = pending.pendingUrl;
            pendingCheckView = pending.checkView;
            new AlertDialogFragment.Builder().setRequestId("errorDialog").setMessage(AppUtils.translate("This will sign off and complete the On-the-Job Training assessment of this team member. Continue?")).setOkText(AppUtils.translate("OK")).setCancelText(AppUtils.translate("Cancel")).build().show(((SchooxActivity) context).getSupportFragmentManager(), "errorDialog");
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Pass/Fail chooser for status-3 tasks. The preselected item follows the stored score: -1
     * selects nothing, 0 selects Fail (index 1), any other value selects Pass (index 0).
     */
    private void showPerformanceDialog(PendingScore pending) {

        int indexSelected = -1;
        if (pending.score != -1) {
            if (pending.score == 0)
                indexSelected = 1;
            else
                indexSelected = 0;
        }
        final int initialSelection = indexSelected;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds2.alertDialogTheme);
        // Not cancelable, so it closes only through OK or Cancel.
        builder.setCancelable(false);
        builder.setTitle(AppUtils.translate("Performance"));
        // The item listener is empty; the choice is read from the list when OK is pressed.
        builder.setSingleChoiceItems(new String[]{AppUtils.translate("Pass"), AppUtils.translate("Fail")}, indexSelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        }).setPositiveButton(AppUtils.translate("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                int selectedIndex = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
                // Index 1 (Fail) sends score 0, any other index sends 100.
                String url = AppUtils.baseUrl + "course/training/actions.php?action=set_score&score=" + (selectedIndex == 1 ? 0 : 100) + "&page=course_card&task_id=" + pending.taskId + "&user_id=" + TrainingTasksAdapter.this.learner.getId();
                // For the last task without a trainer date the URL goes through the sign-off
                // dialog. Otherwise it is saved only when the choice differs from the one
                // preselected, so OK on an unchanged choice sends nothing.
                if (!needsConfirmation(items, pending.taskPosition)) {
                    pending.pendingUrl = url;
                    showSignOffDialog(pending);
                } else if (initialSelection != selectedIndex) {
                    pending.score = selectedIndex == 1 ? 0 : 100;
                    new ScoreSaveTask(pending).execute(url);
                    dialogInterface.dismiss();
                }
            }
        }).setNegativeButton(AppUtils.translate("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs after OK in the submit dialog, using the fields trainerCheckClickListener stored; the
     * three-argument CheckTaskTask sends the URL unchanged.
     */
    private void sendPendingCheck() {
        new CheckTaskTask(signedLabel, pendingTaskIndex, pendingChecked).execute(pendingUrl);
    }

    /**
     * Runs after Cancel in the submit dialog and puts the unchecked image back on the learner
     * check view.
     */
    private void resetPendingCheck() {
        pendingCheckView.setImageResource(DrawableRes.checkboxUnchecked);
    }

    /**
     * Tells CheckTaskTask whether the trainer view should reload the task list after a successful
     * request. For a check it is true once every task has a positive trainer date; for an uncheck
     * it is true unless some task is still in flight. In the learner view it returns true, though
     * the caller skips the reload there.
     */
    private boolean evaluateCompletion(boolean checked) {
        if (checked) {
            if (!isLearner)
                for (TrainingTask item : (ArrayList<TrainingTask>) items) {
                    if (item.getTrainerDate() <= 0)
                        return false;
                }
        } else {
            // -1 and -2 mark requests still in progress
            if (!isLearner)
                for (TrainingTask item : (ArrayList<TrainingTask>) items) {
                    if (item.getTrainerDate() == -1 || item.getTrainerDate() == -2)
                        return false;
                }
        }
        return true;
    }

    /**
     * Used in the trainer layout: "locked" dims the row to 40% opacity and stops its clicks, any
     * other state restores both. The state is stored in the check view's tag, which
     * learnerCheckClickListener reads.
     */
    private void setRowState(RelativeLayout row, ImageView check, String newState) {
        row.setAlpha(newState.equals("locked") ? (float) 0.4 : 1f);
        row.setClickable(!newState.equals("locked"));
        check.setTag(newState);
    }

    /**
     * In the learner view, true once no task has a trainee date of 0, so in-flight values -1 and
     * -2 count as signed; in the trainer view it returns false.
     */
    boolean isAllSigned() {
        if (isLearner) {
            allSigned = true;
            for (TrainingTask item : (ArrayList<TrainingTask>) items) {
                if (item.getTraineeDate() == 0)
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * A percentage of -1 removes the task's bar; any other value stores it. Example:
     * setTaskProgress(42, 60) shows a bar at 60 for task 42, and setTaskProgress(42, -1) hides it
     * again. Each call redraws the list.
     */
    void setTaskProgress(int taskId, int percentage) {
        if (percentage == -1) {
            if (progressMap.indexOfKey(taskId) > -1)
                progressMap.delete(taskId);
        } else
            progressMap.put(taskId, percentage);
        notifyDataSetChanged();
    }

    /**
     * Swaps in a fresh task list and drops the progress entry of every task that now has a title
     * (non-empty and not the text "null", the same test getChildView uses for isCustom), then
     * recomputes allSigned and redraws.
     */
    void updateItems(ArrayList newItems) {
        items = newItems;
        for (TrainingTask item : (ArrayList<TrainingTask>) newItems) {
            if (!TextUtils.isEmpty(item.getTitle()) && !item.getTitle().equals("null") && progressMap.indexOfKey(item.getId()) > -1)
                progressMap.delete(item.getId());
        }
        allSigned = isAllSigned();
        notifyDataSetChanged();
    }

    /**
     * Receives answers from the dialogs this adapter opens. "submitDialog" comes from a learner
     * sign-off: OK sends the stored check, Cancel restores the box. "errorDialog" comes from a
     * trainer sign-off: Cancel clears pendingChecked and returns the box to unchecked, while OK
     * sends pendingUrl through ScoreSaveTask, which on success reloads the tasks through the
     * activity.
     */
    @Override
    public void onDialogClick(String requestId, boolean result, Serializable serializableData) {
        switch (requestId) {
            case "submitDialog":
                if (result) sendPendingCheck();
                else resetPendingCheck();
                break;
            case "errorDialog":
                if (!result) {
                    pendingChecked = false;
                    pendingCheckView.setImageResource(DrawableRes.checkboxUnchecked);
                    pendingCheckView.setTag("unchecked");
                } else
                    new ScoreSaveTask((PendingScore) serializableData).execute(pendingUrl);
                break;
        }
    }

    /**
     * Each group has one child, and it is the same task as its group.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition);
    }

    /**
     * The negated group position: group 3 gives -3 and group 0 gives 0.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition * -1;
    }

    /**
     * Builds the single child row of a task. The layout depends on isLearner; recycled views are
     * reused as they are, because isLearner never changes after construction and there is one
     * child view type.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean lastChild, View view, final ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final TrainingTask task = (TrainingTask) items.get(groupPosition);
        // A task counts as custom when its title is non-empty and not the text "null"; custom
        // tasks show the sign button and hide the learner check in the trainer layout and the
        // performance button in the learner layout.
        boolean isCustom = !TextUtils.isEmpty(task.getTitle()) && !task.getTitle().equals("null");
        if (isLearner) {
            // Placeholder holder; the one actually used is read back from the view's tag below,
            // whether the view was just inflated or recycled.
            LearnerChildHolder holder = new LearnerChildHolder();
            if (view == null) {
                // View lookups and fixed labels happen once per inflated view and are kept in the
                // holder.
                view = inflater.inflate(LayoutIds2.learnerTaskItem, null);
                holder.learnerLabel = view.findViewById(ViewIds.learnerLabel);
                holder.learnerLabel.setText(AppUtils.translate("Learner"));
                holder.trainerLabel = view.findViewById(ViewIds.trainerLabel);
                holder.trainerLabel.setText(AppUtils.translate("Trainer"));
                holder.learnerCheck = view.findViewById(ViewIds.learnerCheck);
                holder.trainerCheck = view.findViewById(ViewIds.trainerCheck);
                holder.trainerNameView = view.findViewById(ViewIds.trainerName);
                holder.trainerHeader = view.findViewById(ViewIds.resultLabel);
                holder.signedLabel = view.findViewById(ViewIds.traineeDate);
                holder.trainerDateView = view.findViewById(ViewIds.trainerDate);
                holder.performanceTitle = view.findViewById(ViewIds.performanceTitle);
                holder.performanceTitle.setText(AppUtils.translate("Performance:"));
                holder.performanceValue = view.findViewById(ViewIds.performanceValue);
                holder.commentsTitle = view.findViewById(ViewIds.commentsTitle);
                holder.commentsTitle.setText(AppUtils.translate("Comments:"));
                holder.commentView = view.findViewById(ViewIds.commentText);
                if (showComments)
                    holder.commentView.setText(AppUtils.translate("Write a comment"));
                else
                    holder.commentView.setText(AppUtils.translate("No comments"));
                holder.divider = view.findViewById(ViewIds.performanceDivider);
                holder.learnerRow = view.findViewById(ViewIds.learnerRow);
                holder.trainerRow = view.findViewById(ViewIds.scoreRow);
                holder.scoreValue = view.findViewById(ViewIds.scoreValue);
                holder.scoreValue.setTypeface(AppUtils.boldTypeface, Typeface.BOLD);
                holder.scoreTitle = view.findViewById(ViewIds.scoreTitle);
                holder.scoreTitle.setText(AppUtils.translate("Score:"));
                holder.scoreValue.setTypeface(AppUtils.boldTypeface, Typeface.BOLD);
                holder.trainerCheckButton = view.findViewById(ViewIds.signButton);
                holder.trainerCheckButton.setOnClickListener(signClickListener);
                holder.performanceButton = view.findViewById(ViewIds.performanceButton);
                holder.performanceButton.setOnClickListener(performanceClickListener);
                holder.scoreRequestButton = view.findViewById(ViewIds.scoreRequestButton);
                holder.scoreRequestButton.setOnClickListener(trainerClickListener);
                holder.progressBar = view.findViewById(ViewIds.progressBar);
                holder.progressContainer = view.findViewById(ViewIds.progressContainer);
                view.setTag(holder);
            }
            holder = (LearnerChildHolder) view.getTag();
            holder.learnerRow.setTag(groupPosition);
            // Set again on every bind, since a recycled row may now belong to another group.
            holder.learnerRow.setOnClickListener(trainerCheckClickListener);
            holder.trainerCheckButton.setTag(task);
            holder.trainerCheckButton.setVisibility(isCustom ? View.VISIBLE : View.GONE);
            holder.performanceButton.setTag(task);
            // The performance button appears only after the trainer has finished a non-custom
            // task, and a running progress bar hides it again below.
            holder.performanceButton.setVisibility(task.isTrainerFinished() && !isCustom ? View.VISIBLE : View.GONE);
            holder.scoreRequestButton.setTag(task);
            holder.scoreRequestButton.setVisibility(isCustom && !allSigned ? View.VISIBLE : View.GONE);
            // Once the trainer has finished, the learner's checkbox is hidden but keeps its space
            // (INVISIBLE).
            holder.learnerCheck.setVisibility(task.isTrainerFinished() ? View.INVISIBLE : View.VISIBLE);

            // A task with a progress entry shows its bar in place of the performance button.
            if (progressMap.indexOfKey(task.getId()) < 0)
                holder.progressContainer.setVisibility(View.GONE);
            else {
                holder.performanceButton.setVisibility(View.GONE);
                holder.progressContainer.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progressMap.get(task.getId()));
            }

            // Trainee date encoding: 0 not signed, -1 sign request in flight, -2 unsign request in
            // flight, otherwise Unix seconds. The "wait" tag makes trainerCheckClickListener
            // ignore taps until CheckTaskTask replaces the sentinel.
            if (task.getTraineeDate() == 0) {
                holder.signedLabel.setText(AppUtils.translate("Not signed yet"));
                holder.learnerCheck.setImageResource(DrawableRes.checkboxUnchecked);
                holder.learnerCheck.setTag("unchecked");
            } else if (task.getTraineeDate() == -1) {
                holder.signedLabel.setText(AppUtils.translate("Please wait"));
                holder.learnerCheck.setImageResource(DrawableRes.checkboxChecked);
                holder.learnerCheck.setTag("wait");
            } else if (task.getTraineeDate() == -2) {
                holder.signedLabel.setText(AppUtils.translate("Please wait"));
                holder.learnerCheck.setImageResource(DrawableRes.checkboxUnchecked);
                holder.learnerCheck.setTag("wait");
            } else {
                holder.signedLabel.setVisibility(View.VISIBLE);
                // When every task is signed the box is shown locked and tagged "locked", which
                // also blocks unchecking.
                if (allSigned) {
                    holder.learnerCheck.setImageResource(DrawableRes.checkboxLocked);
                    holder.learnerCheck.setTag("locked");
                } else {
                    holder.learnerCheck.setImageResource(DrawableRes.checkboxChecked);
                    holder.learnerCheck.setTag("checked");
                }
                Calendar calendar = Calendar.getInstance();
                // Cast to long before multiplying by 1000 to get milliseconds, so the product is
                // computed in long arithmetic.
                calendar.setTimeInMillis((long) task.getTraineeDate() * 1000);
                // Rendered as short month name, day of month, a comma and the year, in the device
                // locale; CheckTaskTask builds the same format.
                String dateString = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + calendar.get(Calendar.DAY_OF_MONTH);
                dateString += ", " + calendar.get(Calendar.YEAR);
                holder.signedLabel.setText(dateString);
            }

            // No trainer date yet: pass/fail tasks show a "Pending" label (this literal does not
            // go through translate), other tasks hide the name.
            if (task.getTrainerDate() == 0) {
                if (task.getStatus() == 3) {
                    holder.trainerNameView.setVisibility(View.VISIBLE);
                    holder.trainerNameView.setText("Pending");
                } else {
                    holder.trainerNameView.setVisibility(View.GONE);
                    holder.trainerNameView.setText("");
                }
                holder.trainerDateView.setText(AppUtils.translate("Not signed yet"));
                holder.trainerCheck.setImageResource(DrawableRes.checkboxPending);
                holder.trainerCheck.setTag("unchecked");
            } else {
                // For pass/fail tasks the stored score picks the label and icon: 100 Pass, -1
                // Pending, anything else Failed; the trainer date itself is hidden.
                if (task.getStatus() == 3) {
                    if (task.getPosition() == 100) {
                        holder.trainerNameView.setText(AppUtils.translate("Pass"));
                        holder.trainerCheck.setImageResource(DrawableRes.checkboxLocked);
                    } else if (task.getPosition() == -1) {
                        holder.trainerNameView.setText(AppUtils.translate("Pending"));
                        holder.trainerCheck.setImageResource(DrawableRes.checkboxPending);
                    } else {
                        holder.trainerNameView.setText(AppUtils.translate("Failed"));
                        holder.trainerCheck.setImageResource(DrawableRes.checkboxFailedLocked);
                    }
                    holder.trainerDateView.setVisibility(View.GONE);
                } else {
                    holder.trainerNameView.setText(task.getTrainerName());
                    holder.trainerDateView.setVisibility(View.VISIBLE);
                    holder.trainerCheck.setImageResource(DrawableRes.checkboxLocked);
                }
                // Once the trainer has signed, the learner can no longer request a score.
                holder.scoreRequestButton.setVisibility(View.GONE);
                holder.trainerNameView.setVisibility(View.VISIBLE);
                holder.trainerCheck.setTag("checked");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis((long) task.getTrainerDate() * 1000);
                String dateString = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + calendar.get(Calendar.DAY_OF_MONTH);
                dateString += ", " + calendar.get(Calendar.YEAR);
                holder.trainerDateView.setText(dateString);
            }

            // Status decides the lower section: 1 shows the performance value only when
            // canEvaluate, 2 and 3 show the score row, 0 hides both.
            if ((canEvaluate) && (task.getStatus() == 1)) {
                holder.performanceValue.setVisibility(View.VISIBLE);
                holder.performanceTitle.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.trainerRow.setVisibility(View.GONE);
                if (task.getPerformance() != null && task.getPerformance().getId() != 0) {
                    holder.performanceValue.setText(task.getPerformance().getName());
                } else {
                    holder.performanceValue.setText(AppUtils.translate("Not evaluated yet"));
                }
            } else if ((task.getStatus() == 1) && (!canEvaluate)) {
                holder.performanceValue.setVisibility(View.GONE);
                holder.performanceTitle.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.trainerRow.setVisibility(View.GONE);
            } else if ((task.getStatus() == 2) || (task.getStatus() == 3)) {
                holder.performanceValue.setVisibility(View.GONE);
                holder.performanceTitle.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.trainerRow.setVisibility(View.VISIBLE);
                // A score of -1 means none yet: pass/fail tasks say "Pending", scored tasks "Not
                // Available".
                if (task.getPosition() == -1) {
                    if (task.getStatus() == 3)
                        holder.scoreValue.setText(AppUtils.translate("Pending"));
                    else
                        holder.scoreValue.setText(AppUtils.translate("Not Available"));
                } else
                    holder.scoreValue.setText(Integer.toString(task.getPosition()));
            }

            // Status 0 hides the evaluation sections; this test sits outside the chain above,
            // which has no branch for status 0.
            if (task.getStatus() == 0) {
                holder.performanceValue.setVisibility(View.GONE);
                holder.performanceTitle.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.trainerRow.setVisibility(View.GONE);
            }

            // A stored comment takes the place of the placeholder chosen by showComments.
            if ((task.getComment() != null) && (task.getComment().length() > 0))
                holder.commentView.setText(task.getComment());
            else if (showComments)
                holder.commentView.setText(AppUtils.translate("Write a comment"));
            else
                holder.commentView.setText(AppUtils.translate("No comments"));
        } else {
            // Trainer layout: lets the trainer check tasks, pick a performance, enter a score and
            // save a comment.
            TrainerChildHolder holder = new TrainerChildHolder();
            if (view == null) {
                view = inflater.inflate(LayoutIds2.trainerTaskItem, null);
                holder.learnerLabel = view.findViewById(ViewIds.learnerLabel);
                holder.trainerLabel = view.findViewById(ViewIds.trainerLabel);
                holder.trainerStatus = view.findViewById(ViewIds.trainerName);
                holder.resultLabel = view.findViewById(ViewIds.resultLabel);
                holder.trainerDateView = view.findViewById(ViewIds.trainerDate);
                holder.traineeDateView = view.findViewById(ViewIds.traineeDate);
                holder.learnerCheck = view.findViewById(ViewIds.learnerCheck);
                holder.trainerCheck = view.findViewById(ViewIds.trainerCheck);
                holder.performanceTitle = view.findViewById(ViewIds.performanceTitle);
                holder.performanceValue = view.findViewById(ViewIds.performanceResult);
                holder.commentsTitle = view.findViewById(ViewIds.commentsTitle);
                holder.performanceSpinner = view.findViewById(ViewIds.performanceSpinner);
                holder.commentInput = view.findViewById(ViewIds.commentInput);
                holder.commentInput.setOnFocusChangeListener(commentFocusListener);
                holder.commentSaveButton = view.findViewById(ViewIds.commentSaveButton);
                holder.checkRow = view.findViewById(ViewIds.trainerCheckRow);
                holder.scoreInput = view.findViewById(ViewIds.scoreValue);
                holder.scoreTitle = view.findViewById(ViewIds.scoreTitle);
                holder.scoreRow = view.findViewById(ViewIds.scoreRow);
                holder.scoreSaveButton = view.findViewById(ViewIds.scoreSaveButton);
                holder.performanceRow = view.findViewById(ViewIds.performanceRow);
                holder.signRow = view.findViewById(ViewIds.learnerRow);
                holder.trainerSignButton = view.findViewById(ViewIds.signButton);
                holder.trainerSignButton.setOnClickListener(signClickListener);
                view.setTag(holder);
            }
            holder = (TrainerChildHolder) view.getTag();
            holder.checkRow.setTag(groupPosition);
            // The check row's tag is the group position that learnerCheckClickListener reads.
            holder.checkRow.setOnClickListener(learnerCheckClickListener);
            holder.learnerCheck.setVisibility(isCustom ? View.INVISIBLE : View.VISIBLE);
            holder.trainerSignButton.setTag(task);
            holder.trainerSignButton.setVisibility(isCustom ? View.VISIBLE : View.GONE);
            holder.resultLabel.setVisibility(task.getStatus() == 3 ? View.VISIBLE : View.GONE);

            // In the trainer layout any non-zero trainee date is shown as signed with a locked
            // box; nothing here makes the learner's box tappable.
            if (task.getTraineeDate() == 0) {
                holder.traineeDateView.setVisibility(View.VISIBLE);
                holder.traineeDateView.setText(AppUtils.translate("Not signed yet"));
                holder.learnerCheck.setImageResource(DrawableRes.checkboxPending);
            } else {
                holder.traineeDateView.setVisibility(View.VISIBLE);
                holder.learnerCheck.setImageResource(DrawableRes.checkboxLocked);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis((long) task.getTraineeDate() * 1000);
                String dateString = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + calendar.get(Calendar.DAY_OF_MONTH);
                dateString += ", " + calendar.get(Calendar.YEAR);
                holder.traineeDateView.setText(dateString);
            }


            // Trainer date encoding matches the learner's: 0 unsigned, -1 and -2 for a check or
            // uncheck in flight, otherwise Unix seconds. For tasks other than status 3,
            // setRowState at the end of this method overwrites the check tag set here.
            if (task.getTrainerDate() == 0) {
                if (task.getStatus() == 3) {
                    holder.trainerStatus.setVisibility(View.VISIBLE);
                    holder.trainerStatus.setText(AppUtils.translate("Pending"));
                    holder.trainerDateView.setVisibility(View.GONE);
                    holder.trainerCheck.setImageResource(DrawableRes.checkboxUnchecked);
                } else {
                    holder.trainerStatus.setVisibility(View.GONE);
                    holder.trainerStatus.setText(task.getTrainerName());
                    holder.trainerDateView.setVisibility(View.VISIBLE);
                    holder.trainerDateView.setText(AppUtils.translate("Not signed yet"));
                    holder.trainerCheck.setImageResource(DrawableRes.checkboxUnchecked);
                }
                holder.trainerCheck.setTag("unchecked");
            } else if (task.getTrainerDate() == -1) {
                holder.trainerStatus.setVisibility(View.GONE);
                holder.trainerDateView.setText(AppUtils.translate("Please wait"));
                holder.trainerCheck.setImageResource(DrawableRes.checkboxChecked);
                holder.trainerCheck.setTag("wait");
            } else if (task.getTrainerDate() == -2) {
                holder.trainerStatus.setVisibility(View.GONE);
                holder.trainerDateView.setText(AppUtils.translate("Please wait"));
                holder.trainerCheck.setImageResource(DrawableRes.checkboxUnchecked);
                holder.trainerCheck.setTag("wait");
            } else {
                holder.trainerStatus.setVisibility(View.VISIBLE);
                holder.trainerStatus.setText(task.getStatus() == 3 ? "" : task.getTrainerName());
                holder.trainerDateView.setVisibility(View.VISIBLE);
                holder.trainerCheck.setImageResource(DrawableRes.checkboxTrainerChecked);
                holder.trainerCheck.setTag("checked");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis((long) task.getTrainerDate() * 1000);
                String dateString = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + calendar.get(Calendar.DAY_OF_MONTH);
                dateString += ", " + calendar.get(Calendar.YEAR);
                holder.trainerDateView.setText(dateString);
            }

            if (showComments)
                holder.commentInput.setHint(AppUtils.translate("Write a comment"));
            else
                holder.commentInput.setHint(AppUtils.translate("No comments"));
            // The comment field carries its group position and the save button carries the field,
            // so commentClickListener can find both the text and the task.
            holder.commentInput.setTag(groupPosition);
            AppUtils.setTextSafely(holder.commentInput, task.getComment());

            holder.commentSaveButton.setTag(holder.commentInput);
            holder.commentSaveButton.setOnClickListener(commentClickListener);

            // Status 1: performance spinner. The shared adapter is set before selecting the task's
            // current performance by its index in the task's own list, which is -1 if it is not
            // there.
            if (task.getStatus() == 1) {
                holder.trainerCheck.setVisibility(View.VISIBLE);
                holder.performanceRow.setVisibility(View.VISIBLE);
                holder.scoreRow.setVisibility(View.GONE);
                holder.performanceSpinner.setVisibility(View.VISIBLE);
                holder.performanceTitle.setText(AppUtils.translate("Performance:"));
                holder.performanceValue.setVisibility(View.GONE);
                holder.performanceSpinner.setTag(groupPosition);
                holder.performanceSpinner.setAdapter(performanceAdapter);
                holder.performanceSpinner.setSelection(task.getItems().indexOf(task.getPerformance()));
                holder.performanceSpinner.setOnItemSelectedListener(performanceSelectedListener);
            } else if (task.getStatus() == 0) {
                holder.trainerCheck.setVisibility(View.VISIBLE);
                holder.scoreRow.setVisibility(View.GONE);
                holder.performanceSpinner.setVisibility(View.GONE);
                holder.performanceRow.setVisibility(View.GONE);
            } else if (task.getStatus() == 3) {
                holder.trainerDateView.setVisibility(View.GONE);
                holder.trainerCheck.setVisibility(View.VISIBLE);
                holder.trainerCheck.setImageResource(task.getPosition() == 100 ? DrawableRes.checkboxChecked : task.getPosition() == -1 ? DrawableRes.checkboxUnchecked : DrawableRes.checkboxFailed);
                holder.trainerStatus.setVisibility(View.VISIBLE);
                if (task.getPosition() == 100)
                    holder.trainerStatus.setText(AppUtils.translate("Passed"));
                else if (task.getPosition() == -1)
                    holder.trainerStatus.setText(AppUtils.translate("Pending"));
                else
                    holder.trainerStatus.setText(AppUtils.translate("Failed"));
                holder.performanceRow.setVisibility(View.VISIBLE);
                holder.scoreRow.setVisibility(View.GONE);
                holder.performanceSpinner.setVisibility(View.GONE);
                holder.performanceTitle.setText(AppUtils.translate("Score:"));
                holder.performanceValue.setVisibility(View.VISIBLE);
                holder.performanceValue.setText(task.getPosition() == 100 ? "100%" : task.getPosition() == 0 ? "0%" : "");
            } else {
                holder.trainerCheck.setVisibility(View.VISIBLE);
                holder.performanceRow.setVisibility(View.GONE);
                holder.scoreRow.setVisibility(View.VISIBLE);
                holder.scoreInput.setText(task.getPosition() == -1 ? "" : Integer.toString(task.getPosition()));
                // Recorded for this row before the locking code below reads it.
                hasScoreInput = !holder.scoreInput.getText().toString().equals("");
                holder.checkRow.setClickable(task.getPosition() == -1);
                holder.checkRow.setAlpha(task.getPosition() == -1 ? (float) 1 : (float) 0.4);
                // The PendingScore on the save button gives scoreClickListener and ScoreSaveTask
                // the task's position and id, its score field, row and check view.
                PendingScore pending = new PendingScore();
                pending.taskPosition = groupPosition;
                pending.taskId = task.getId();
                pending.scoreInput = holder.scoreInput;
                pending.rowLayout = holder.checkRow;
                pending.checkView = holder.trainerCheck;
                pending.score = task.getPosition();
                holder.scoreInput.addTextChangedListener(scoreWatcher);
                holder.scoreSaveButton.setTag(pending);
                holder.scoreSaveButton.setOnClickListener(scoreClickListener);
            }

            // Row locking for every status but 3: an approved task that is not done is locked; a
            // status-2 task with a typed score is locked; otherwise the row follows the trainer
            // date, where 0, -1 and -2 all count as unchecked.
            if (task.getStatus() != 3) {
                if (task.isApproved()) {
                    if (!task.isDone())
                        setRowState(holder.checkRow, holder.trainerCheck, "locked");
                    else {
                        if ((task.getStatus() == 2) && (hasScoreInput))
                            setRowState(holder.checkRow, holder.trainerCheck, "locked");
                        else
                            setRowState(holder.checkRow, holder.trainerCheck, task.getTrainerDate() <= 0 ? "unchecked" : "checked");
                    }
                } else {
                    if ((task.getStatus() == 2) && (hasScoreInput))
                        setRowState(holder.checkRow, holder.trainerCheck, "locked");
                    else
                        setRowState(holder.checkRow, holder.trainerCheck, task.getTrainerDate() <= 0 ? "unchecked" : "checked");
                }
            }
        }
        return view;
    }

    /**
     * Every task has exactly one child row.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * Returns null; getGroupView reads the task straight from items.
     */
    @Override
    public Object getGroup(int groupPosition) {
        items.get(groupPosition);
        return null;
    }

    @Override
    public int getGroupCount() {
        // One group per task.
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Two layouts, expanded and collapsed. An expanded group always inflates a fresh view; a
     * collapsed one reuses the recycled view only if its holder says it was collapsed, because the
     * single group view type lets the list pass back either layout.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupViewHolder holder = new GroupViewHolder();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (isExpanded) {
            view = layoutInflater.inflate(LayoutIds2.taskGroupExpanded, null);
            holder.indexView = view.findViewById(ViewIds.groupIndex);
            holder.titleView = view.findViewById(ViewIds.groupTitle);
            holder.statusIcon = view.findViewById(ViewIds.groupStatusIcon);
            holder.expanded = true;
            view.setTag(holder);
        } else if (view == null || ((GroupViewHolder) view.getTag()).expanded) {
            view = layoutInflater.inflate(LayoutIds2.taskGroupCollapsed, null);
            holder.indexView = view.findViewById(ViewIds.groupIndex);
            holder.titleView = view.findViewById(ViewIds.groupTitle);
            holder.statusIcon = view.findViewById(ViewIds.groupStatusIcon);
            holder.expanded = false;
            view.setTag(holder);
        }
        holder = (GroupViewHolder) view.getTag();
        // The visible number is 1-based: position 0 shows "1".
        holder.indexView.setText(String.valueOf(groupPosition + 1));
        holder.expanded = isExpanded;
        AppUtils.setTextSafely(holder.titleView, ((TrainingTask) items.get(groupPosition)).getName());
        // The status icon appears when both dates are non-zero, which includes the in-flight
        // values -1 and -2.
        if ((((TrainingTask) items.get(groupPosition)).getTraineeDate() != 0) && (((TrainingTask) items.get(groupPosition)).getTrainerDate() != 0))
            holder.statusIcon.setVisibility(View.VISIBLE);
        else
            holder.statusIcon.setVisibility(View.GONE);
        return view;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * One child view type, which is why getChildView can reuse any recycled child view while
     * isLearner stays fixed.
     */
    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return 0;
    }

    /**
     * One group view type for two layouts, hence the expanded-flag check in getGroupView.
     */
    @Override
    public int getGroupTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Children cannot be selected; their controls handle taps through their own listeners.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Implemented by the host activity; each method is called with the task taken from a tapped
     * button's tag.
     */
    public interface ActionListener {
        void onPerformanceRequested(TrainingTask task);

        void onTrainerCheckRequested(TrainingTask task);

        void onScoreRequested(TrainingTask task);
    }

    /**
     * Carries one score or check action from the tap to its dialog or save task. score follows the
     * getPosition encoding: -1 none, and for pass/fail tasks 0 fail and 100 pass.
     */
    private class PendingScore implements Serializable {
        int taskPosition;
        EditText scoreInput;
        RelativeLayout rowLayout;
        ImageView checkView;
        String pendingUrl;
        int taskId;
        int score;
    }

    /**
     * Views of the learner layout, looked up once per inflated view.
     */
    private class LearnerChildHolder {
        TextView learnerLabel;
        TextView trainerLabel;
        ImageView learnerCheck;
        ImageView trainerCheck;
        TextView trainerNameView;
        TextView trainerHeader;
        TextView signedLabel;
        TextView trainerDateView;
        TextView performanceTitle;
        TextView performanceValue;
        TextView commentsTitle;
        TextView commentView;
        View divider;
        RelativeLayout learnerRow;
        RelativeLayout trainerRow;
        TextView scoreTitle;
        TextView scoreValue;
        Button trainerCheckButton;
        Button performanceButton;
        ImageButton scoreRequestButton;
        ProgressBar progressBar;
        FrameLayout progressContainer;
    }

    /**
     * Views of the trainer layout, looked up once per inflated view.
     */
    private class TrainerChildHolder {
        TextView learnerLabel;
        TextView trainerLabel;
        TextView trainerStatus;
        TextView resultLabel;
        TextView trainerDateView;
        TextView traineeDateView;
        ImageView learnerCheck;
        ImageView trainerCheck;
        TextView performanceTitle;
        TextView performanceValue;
        TextView commentsTitle;
        Spinner performanceSpinner;
        EditText commentInput;
        Button commentSaveButton;
        RelativeLayout checkRow;
        EditText scoreInput;
        TextView scoreTitle;
        RelativeLayout scoreRow;
        RelativeLayout performanceRow;
        RelativeLayout signRow;
        Button scoreSaveButton;
        Button trainerSignButton;
    }

    /**
     * expanded records which layout the view was inflated from, so getGroupView knows whether a
     * recycled view fits.
     */
    private class GroupViewHolder {
        TextView indexView;
        TextView titleView;
        ImageView statusIcon;
        boolean expanded;
    }

    /**
     * Saves a comment. The text is captured from the field when the task is constructed, before
     * the request runs.
     */
    private class CommentSaveTask extends AsyncTask<String, Void, String> {
        String comment;
        EditText commentInput;
        Button saveButton;

        CommentSaveTask(EditText commentInput, Button button) {
            this.commentInput = commentInput;
            comment = commentInput.getText().toString();
            saveButton = button;
        }

        @Override
        protected String doInBackground(String... strings) {
            return doRequest(strings);
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }

        protected String doRequest(String... strings) {
            return ApiService.INSTANCE.doGetRequest(strings[0], true);
        }

        /**
         * On status 0 with data true the captured text is stored in the task; on any other answer,
         * or unparsable JSON, the field is reset to the task's stored comment. The field's tag
         * gives the task's position.
         */
        protected void handleResponse(String response) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.getInt("status") == 0 && jsonResponse.getBoolean("data"))
                    ((TrainingTask) items.get((int) commentInput.getTag())).setComment(comment);
                else
                    commentInput.setText(((TrainingTask) items.get((int) commentInput.getTag())).getComment());
            } catch (JSONException e) {
                commentInput.setText(((TrainingTask) items.get((int) commentInput.getTag())).getComment());
            }
        }
    }

    /**
     * Saves the chosen performance for the task at position.
     */
    private class PerformanceSaveTask extends AsyncTask<String, Void, String> {
        int position;
        TaskPerformance performance;

        PerformanceSaveTask(int position, TaskPerformance performance) {
            this.position = position;
            this.performance = performance;
        }

        @Override
        protected String doInBackground(String... strings) {
            return doRequest(strings);
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }

        protected String doRequest(String... strings) {
            return ApiService.INSTANCE.doGetRequest(strings[0], true);
        }

        /**
         * Only status 0 with data true stores the performance and redraws; otherwise the task
         * keeps its old performance, and the next bind selects that one in the spinner. Parse
         * errors are logged.
         */
        protected void handleResponse(String response) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.getInt("status") == 0) {
                    if (jsonResponse.getBoolean("data")) {
                        ((TrainingTask) items.get(position)).setPerformance(performance);
                        notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Saves a score or sends a sign-off URL. The two-argument constructor also drives the save
     * button; the PendingScore constructor, used from dialogs, leaves scoreInput and button null,
     * so the button steps below are skipped.
     */
    private class ScoreSaveTask extends AsyncTask<String, Void, String> {
        EditText scoreInput;
        Button button;
        PendingScore pendingScore;

        ScoreSaveTask(EditText scoreInput, Button button) {
            this.scoreInput = scoreInput;
            this.button = button;
            // The click handler puts the PendingScore on the save button. The failure branches
            // below read pendingScore.taskPosition from it.
            pendingScore = (PendingScore) button.getTag();
        }

        ScoreSaveTask(PendingScore pendingScore) {
            this.pendingScore = pendingScore;
        }

        @Override
        protected String doInBackground(String... strings) {
            return doRequest(strings);
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }

        /**
         * Shows the busy background and removes the click listener so the same score cannot be
         * sent twice while the request runs.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (scoreInput != null) {
                button.setBackgroundResource(DrawableRes.saveButtonBackgroundBusy);
                button.setOnClickListener(null);
            }
        }

        protected String doRequest(String... strings) {
            return ApiService.INSTANCE.doGetRequest(strings[0], true);
        }

        protected void handleResponse(String response) {
            // The listener is restored before parsing, so the button works again whatever the
            // answer.
            if (scoreInput != null)
                button.setOnClickListener(scoreClickListener);
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.getInt("status") == 0 && jsonResponse.getBoolean("data")) {
                    if (scoreInput != null)
                        button.setBackgroundResource(DrawableRes.saveButtonBackground);
                    // On success the whole task list is reloaded through the activity rather than
                    // patched here.
                    activity.loadTasks(activity.member);
                } else {
                    if (scoreInput != null) {
                        // On rejection the field goes back to the task's stored score.
                        scoreInput.setText(String.valueOf(((TrainingTask) items.get(pendingScore.taskPosition)).getPosition()));
                    }
                }
            } catch (JSONException ex) {
                AppUtils.logException(ex);
                if (scoreInput != null)
                    scoreInput.setText(String.valueOf(((TrainingTask) items.get(pendingScore.taskPosition)).getPosition()));
            }
        }
    }

    /**
     * Sends a check or uncheck. onPreExecute marks the task with -1 (check) or -2 (uncheck) in the
     * trainee or trainer date, chosen by isLearner; only a successful response replaces that mark.
     */
    private class CheckTaskTask extends AsyncTask<String, Void, String> {

        TextView statusLabel;
        int taskIndex;
        boolean checked;
        String requestUrl;
        /**
         * When true, doRequest rewrites "&check=1" to "&check=true": "...&check=1&user_id=5"
         * becomes "...&check=true&user_id=5".
         */
        boolean fromSignOff;

        /**
         * Used by sendPendingCheck; fromSignOff stays false, so the URL is sent as built.
         */
        CheckTaskTask(TextView statusLabel, int taskIndex, boolean checked) {
            this.statusLabel = statusLabel;
            this.taskIndex = taskIndex;
            this.checked = checked;
            fromSignOff = false;
        }

        CheckTaskTask(TextView statusLabel, int taskIndex, boolean checked, boolean fromSignOff) {
            this.statusLabel = statusLabel;
            this.taskIndex = taskIndex;
            this.checked = checked;
            this.fromSignOff = true;
        }

        @Override
        protected String doInBackground(String... strings) {
            return doRequest(strings);
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }

        /**
         * Runs on the main thread before the request, so any redraw during the request already
         * shows "Please wait".
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (checked) {
                if (isLearner)
                    ((TrainingTask) items.get(taskIndex)).setTraineeDate(-1);
                else
                    ((TrainingTask) items.get(taskIndex)).setTrainerDate(-1);
            } else {
                if (isLearner)
                    ((TrainingTask) items.get(taskIndex)).setTraineeDate(-2);
                else
                    ((TrainingTask) items.get(taskIndex)).setTrainerDate(-2);
            }
        }

        protected String doRequest(String... strings) {
            requestUrl = strings[0];
            if (fromSignOff)
                requestUrl = requestUrl.replace("&check=1", "&check=true");
            return ApiService.INSTANCE.doGetRequest(requestUrl, true);
        }

        protected void handleResponse(String response) {
            if (response != null) {
                try {
                    JSONObject responseData = new JSONObject(response);
                    // Success needs status 0 and data true. A checked task gets today's date on
                    // its label and the current time in Unix seconds; a trainer check also records
                    // the signed-in user's stored name. An uncheck resets the date to 0 and sets
                    // the label to "Not Available".
                    if ((responseData.getInt("status") == 0) && (responseData.getBoolean("data"))) {
                        if (checked) {
                            Calendar calendar = Calendar.getInstance();
                            String dateString = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + calendar.get(Calendar.DAY_OF_MONTH);
                            dateString += ", " + calendar.get(Calendar.YEAR);
                            statusLabel.setText(dateString);
                            if (isLearner)
                                ((TrainingTask) items.get(taskIndex)).setTraineeDate(System.currentTimeMillis() / 1000);
                            else {
                                ((TrainingTask) items.get(taskIndex)).setTrainerDate(System.currentTimeMillis() / 1000);
                                ((TrainingTask) items.get(taskIndex)).setTrainerName(prefs.getString("name", ""));
                            }
                        } else {
                            statusLabel.setText(AppUtils.translate("Not Available"));
                            if (isLearner)
                                ((TrainingTask) items.get(taskIndex)).setTraineeDate(0);
                            else
                                ((TrainingTask) items.get(taskIndex)).setTrainerDate(0);
                        }
                        // Only the trainer view reloads, and only when evaluateCompletion reports
                        // that every task is trainer-signed after a check, or that none is still
                        // in flight after an uncheck.
                        if (!isLearner && evaluateCompletion(checked))
                            activity.loadTasks(activity.member);
                        // allSigned is refreshed before the redraw so locked boxes appear at once.
                        allSigned = isAllSigned();
                        self.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    cancel(true);
                }
            }
        }
    }

}
