/*
 * Loads a performance review's goals and rating settings in a background task, lists them, and
 * lets the reviewer rate, comment on and save each goal. The review identifiers come from the
 * launching intent, or from saved state after recreation, and the load and save tasks both receive
 * them. When loading succeeds, the rating options are turned into picker items and the list
 * adapter is built, and the adapter then calls back into this activity for each goal action.
 * pickRating keeps the goal id, comment, label and send button in fields, and onActionSelected
 * reads them back later, so a selection only makes sense after a pick.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.goals;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.OptionItem;
import core.schoox.utils.SchooxActivity;

import app.goals.model.Goal;
import app.goals.model.GoalsResponse;

import java.io.Serializable;
import java.util.ArrayList;

import app.review.RatingBlock;
import app.review.RatingOption;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import performance.review.ActionResult;
import performance.review.AreaResultListener;
import performance.review.GetReviewGoalsTask;
import performance.review.SaveGoalReviewListener;
import performance.review.SaveGoalReviewTask;

public class Activity_PerformanceReviewsGoals extends SchooxActivity implements  GoalReviewAdapter.GoalActionListener, ActionSheetFragment.ActionCallback {

    /**
     * Filled by goalsListener on a successful load, one item per rating option, each holding its
     * RatingOption so onActionSelected can cast it back.
     */
    private ArrayList<OptionItem> ratingOptions = new ArrayList<>();
    private RatingBlock ratingSettings;
    private ArrayList<Goal> goals;
    private GoalReviewAdapter adapter;
    private LinearLayout loadingLayout;
    private TextView selectedRatingText;
    /**
     * currentComment, together with sendButton and currentGoalId, carries the goal being edited
     * from pickRating through to onActionSelected and updateSaveButton.
     */
    private String currentComment, reviewerId, employeeJobId;
    private int accountId;
    private Button sendButton;
    private int reviewInstanceId, reviewProfileId, reviewId;
    private long employeeId;
    private int currentGoalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_performance_reviews_goals);
        accountId = Application_Schoox.getInstance().getAccount().getId();
        if (savedInstanceState == null) {
            // Missing extras default to 0 for numbers and null for strings, and are sent to the
            // tasks as they are.
            employeeId = getIntent().getLongExtra("employeeId", 0);
            reviewerId = getIntent().getStringExtra("reviewerId");
            reviewId = getIntent().getIntExtra("reviewId", 0);
            reviewInstanceId = getIntent().getIntExtra("reviewInstanceId", 0);
            reviewProfileId = getIntent().getIntExtra("reviewProfileId", 0);
            employeeJobId = getIntent().getStringExtra("employeeJobId");
        } else {
            employeeId = savedInstanceState.getLong("employeeId", 0);
            reviewerId = savedInstanceState.getString("reviewerId");
            reviewId = savedInstanceState.getInt("reviewId", 0);
            reviewInstanceId = savedInstanceState.getInt("reviewInstanceId", 0);
            reviewProfileId = savedInstanceState.getInt("reviewProfileId", 0);
            employeeJobId = savedInstanceState.getString("employeeJobId");
        }
        loadingLayout = findViewById(ViewIds.loading_layout);
        setActivityTitle(AppUtils.localize("Goals Performance"));
        // Loading starts at once and nothing sets the loading layout visible beforehand, so it
        // shows whatever the layout declares until a callback hides it.
        loadGoals();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putLong("employeeId", employeeId);
        outState.putString("reviewerId", reviewerId);
        outState.putInt("reviewId", reviewId);
        outState.putInt("reviewInstanceId", reviewInstanceId);
        outState.putInt("reviewProfileId", reviewProfileId);
        outState.putString("employeeJobId", employeeJobId);
    }

    private void loadGoals(){

        new GetReviewGoalsTask(goalsListener, accountId, reviewInstanceId, reviewId, employeeJobId, employeeId, reviewerId).execute();
    }

    private AreaResultListener<GoalsResponse> goalsListener = new AreaResultListener<GoalsResponse>() {
        @Override
        public void onSuccess(AsyncTask asyncTask, GoalsResponse data) {
            setLoading(false);
            ratingSettings = data.getSettings();
            goals = data.getGoals();
            // Each option's name becomes the picker label and its id, as a string, the item value,
            // so an option with id 3 appears with value "3".
            ArrayList<RatingOption> options = ratingSettings.getRating().getList();
            for (int index=0; index<options.size();index++){
                ratingOptions.add(new OptionItem(options.get(index).getName(), String.valueOf(options.get(index).getId()), options.get(index)));
            }
            // The adapter gets the same response, so the goals list here and the rows on screen
            // refer to the same Goal objects that saveRatingValue edits.
            setupGoalsList(data);
        }

        @Override
        public void onFailure(AsyncTask asyncTask, Object error) {
            setLoading(false);
            Snackbar.make(findViewById(ViewIds.snackbar_anchor), AppUtils.localize("Something went wrong"), Snackbar.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(AsyncTask asyncTask) {

        }
    };

    private void saveGoal(int goalId, String rating, String comment){

        setLoading(true);
        // Arguments are positional, so the order of goalId, reviewInstanceId, reviewProfileId,
        // rating and comment must match the task's constructor.
        new SaveGoalReviewTask(saveListener, accountId, goalId, reviewInstanceId, reviewProfileId, rating, comment, reviewId, employeeJobId, employeeId, reviewerId).execute();
    }

    private SaveGoalReviewListener<ActionResult> saveListener = new SaveGoalReviewListener<ActionResult>() {
        @Override
        public void onSuccess(AsyncTask asyncTask, ActionResult data) {
            // A save counts as done only when the status is 1; then RESULT_OK tells the caller
            // that something changed.
            if (data.getStatus() == 1){
                setResult(RESULT_OK);
                setLoading(false);
                Snackbar snack = Snackbar.make(findViewById(ViewIds.snackbar_anchor), AppUtils.localize("Successfully saved"), Snackbar.LENGTH_SHORT);
                snack.show();
            }
        }

        @Override
        public void onFailure(AsyncTask asyncTask, Object error) {
            setLoading(false);
            Snackbar.make(findViewById(ViewIds.snackbar_anchor), AppUtils.localize("Something went wrong"), Snackbar.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(AsyncTask asyncTask) {

        }
    };

    private void setupGoalsList(GoalsResponse items) {

        adapter = new GoalReviewAdapter();
        adapter.setSettings(items.getSettings());
        adapter.setGoals(items.getGoals());
        adapter.setListener(this);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        RecyclerView glv = findViewById(ViewIds.goals_list);
        glv.setAdapter(adapter);
        glv.setNestedScrollingEnabled(false);
        glv.setLayoutManager(llm);
    }

    private void setLoading(boolean isLoading) {
        loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    // The send button stays disabled while the current goal lacks a valid rating or a review.
    private void updateSaveButton(){
        // Walks every goal and blocks the button for the one matching currentGoalId; if no goal
        // matches, the button ends up enabled.
        for (int index = 0; index < goals.size(); index++) {
            if (goals.get(index).getId() == currentGoalId) {
                // With rating -1 (nothing picked), with an empty review, or with read-only
                // settings and a rating of 0, the button is disabled; a goal with rating 2 and
                // review "ok" leaves it enabled.
                if (goals.get(index).getRating() == -1 || goals.get(index).getReview().isEmpty() || (ratingSettings.isReadOnly() && goals.get(index).getRating() == 0)) {
                    sendButton.setEnabled(false);
                    return;
                }
            }
        }
        sendButton.setEnabled(true);
    }

    @Override
    public void saveRatingValue(int goalId, String selectedOption, String comment, Button send) {

        currentComment = comment;
        // The button passed in by the adapter is stored, so updateSaveButton and a later
        // onActionSelected act on that row's button.
        sendButton = send;
        currentGoalId = goalId;
        for (int index = 0; index < goals.size(); index++)
            if (goals.get(index).getId() == goalId){
                // An empty selection is stored as -1, the value updateSaveButton treats as
                // unrated; "4" is stored as 4, and text that is not a number would throw
                // NumberFormatException.
                goals.get(index).setRating(selectedOption.equalsIgnoreCase("") ? -1 : Integer.parseInt(selectedOption));
                goals.get(index).setReview(comment);
                break;
            }

        // Runs after the goal is updated, so the button reflects the new rating and comment.
        updateSaveButton();
    }

    @Override
    public void saveComment(int goalId, String rating, String comment) {

        saveGoal(goalId, rating, comment);
    }

    @Override
    public void pickRating(int goalId, TextView textSelected, String comment, Button send) {

        selectedRatingText = textSelected;
        currentComment = comment;
        sendButton = send;
        currentGoalId = goalId;
        // The chosen option comes back through onActionSelected, which depends on the fields set
        // just above.
        ActionSheetFragment fragment = ActionSheetFragment.newInstance(ratingOptions);
        showOptionPicker(fragment);
    }

    @Override
    public void saveSelectedRating(int goalId, int selectedOption, String comment) {

        saveGoal(goalId, String.valueOf(selectedOption), comment);
    }

    @Override
    public void onActionSelected(String tag, String value, Serializable item) {

        // The cast holds because every picker item was built with a RatingOption in goalsListener;
        // the tag and value arguments are not used.
        RatingOption option = (RatingOption) item;
        selectedRatingText.setText(option.getName());
        // Routes through saveRatingValue with the stored goal, comment and button, so a picked
        // option updates the model and the send button the same way as an inline rating change.
        saveRatingValue(currentGoalId, String.valueOf(option.getId()), currentComment, sendButton);
    }
}
