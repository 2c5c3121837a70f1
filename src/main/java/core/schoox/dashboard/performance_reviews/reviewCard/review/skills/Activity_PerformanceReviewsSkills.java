/*
 * Loads the skills of one review with a background task, lets the reviewer pick a rating for each
 * skill and write one review text, and saves everything with a second task. The loaded SkillData
 * is the shared state. The adapter reads its skills, a pick writes into the skill held in
 * selectedSkill, and saveSkills sends that same list. The save button's visibility, set when the
 * load finishes, doubles as the editable flag the rows read. A progress layout shows while either
 * task runs.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.skills;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.dashboard.performance_reviews.reviewCard.review.RatingRowHolder;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.OptionItem;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.review.RatingOption;
import app.skills2.SkillData;
import app.skills2.SkillItem;
import performance.review.ActionResult;
import performance.review.SavePerformanceSkillsReviewListener;
import performance.review.SavePerformanceSkillsReviewTask;
import performance.review.SkillAssessmentJobsListener;
import performance.review.SkillAssessmentJobsTask;

/**
 * Skills part of one review: lists the skills of the employee's job with the reviewer's rating of
 * each (picked from the review's rating scale) and one review text, and saves them together.
 * Started from the review card with the same extras as the other review parts; RESULT_OK tells the
 * card to reload.
 */
public class Activity_PerformanceReviewsSkills extends SchooxActivity implements ActionSheetFragment.ActionCallback {
    /**
     * Review identity from the extras, sent with both the load and the save, and written back when
     * the state is saved.
     */
    private long employeeId;
    private String reviewerId;
    private int reviewId;
    private int reviewInstanceId;
    private int reviewProfileId;
    private String employeeJobId;

    /**
     * Id of the signed-in user, sent with both tasks.
     */
    private int userId;
    /**
     * Null until a load succeeds; the list and saving both wait for it.
     */
    private SkillData skillData;
    /**
     * Picker entries rebuilt from the scale on each load. Each entry carries its RatingOption, so
     * a pick comes back as one.
     */
    private final ArrayList<OptionItem> ratingOptions = new ArrayList<>();
    /**
     * Skill whose rating row was tapped last; the next pick writes into it.
     */
    private SkillItem selectedSkill;
    private SkillsAdapter adapter;
    private LinearLayout progressLayout;
    private EditText reviewField;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_performance_reviews_skills);
        userId = Application_Schoox.getInstance().getCurrentUser().getId();
        // Saved state comes before the intent. With neither, an empty bundle gives 0 for the
        // numeric ids and null for the string ids.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        employeeId = extras.getLong("employeeId", 0);
        reviewerId = extras.getString("reviewerId");
        reviewId = extras.getInt("reviewId", 0);
        reviewInstanceId = extras.getInt("reviewInstanceId", 0);
        reviewProfileId = extras.getInt("reviewProfileId", 0);
        employeeJobId = extras.getString("employeeJobId");

        setScreenTitle(AppUtils.translate("Skills"));
        progressLayout = findViewById(ViewIds.progressLayout);
        reviewField = findViewById(ViewIds.comment_input);
        saveButton = findViewById(ViewIds.saveButton);
        saveButton.setText(AppUtils.translate("Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSkills();
            }
        });
        adapter = new SkillsAdapter();
        RecyclerView list = findViewById(ViewIds.areasList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        // Runs on every creation, so after re-creation the skills are fetched again.
        loadSkills();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the ids are saved; the skills come from the next load.
        outState.putLong("employeeId", employeeId);
        outState.putString("reviewerId", reviewerId);
        outState.putInt("reviewId", reviewId);
        outState.putInt("reviewInstanceId", reviewInstanceId);
        outState.putInt("reviewProfileId", reviewProfileId);
        outState.putString("employeeJobId", employeeJobId);
    }

    private void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadSkills() {
        setProgressVisible(true);
        new SkillAssessmentJobsTask(loadListener, userId, reviewInstanceId, reviewId, employeeJobId, employeeId, reviewerId).execute();
    }

    private void saveSkills() {
        // Without a successful load there is nothing to save.
        if (skillData == null) {
            return;
        }
        setProgressVisible(true);
        // The picks live in skillData's own skill items, so the list is sent as it stands,
        // together with the single review text.
        new SavePerformanceSkillsReviewTask(saveListener, userId, reviewInstanceId, reviewProfileId, reviewField.getText().toString(), reviewId, employeeJobId, employeeId, reviewerId, skillData.getSkills()).execute();
    }

    private final SkillAssessmentJobsListener loadListener = new SkillAssessmentJobsListener() {
        @Override
        public void onSuccess(AsyncTask task, Object result) {
            setProgressVisible(false);
            skillData = (SkillData) result;
            // Cleared first so that a second load does not repeat the options.
            ratingOptions.clear();
            if (skillData.getSettings() != null && skillData.getSettings().getRating() != null && skillData.getSettings().getRating().getList() != null) {
                for (Object o : skillData.getSettings().getRating().getList()) {
                    RatingOption option = (RatingOption) o;
                    ratingOptions.add(new OptionItem(option.getName(), String.valueOf(option.getId()), option));
                }
            }
            reviewField.setText(skillData.getReview());
            // A missing settings block counts as editable, while a read-only review locks the text
            // and hides Save.
            boolean editable = skillData.getSettings() == null || !skillData.getSettings().isReadOnly();
            reviewField.setEnabled(editable);
            // Must happen before notifyDataSetChanged, because each row takes its editable flag
            // from this visibility.
            saveButton.setVisibility(editable ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(AsyncTask task, Object result) {
            setProgressVisible(false);
            // On a failed load skillData keeps its last value, which is null on first load, so the
            // list stays empty.
            AppUtils.showError(Activity_PerformanceReviewsSkills.this);
        }

        @Override
        public void onCancel(AsyncTask task) {
            // A cancelled load only hides the progress.
            setProgressVisible(false);
        }
    };

    private final SavePerformanceSkillsReviewListener saveListener = new SavePerformanceSkillsReviewListener() {
        @Override
        public void onSuccess(AsyncTask task, Object result) {
            setProgressVisible(false);
            // Status 1 means the save succeeded. RESULT_OK tells the card to reload, and the
            // screen stays open for more edits.
            if (((ActionResult) result).getStatus() == 1) {
                setResult(RESULT_OK);
                Snackbar.make(findViewById(ViewIds.rootLayout), AppUtils.translate("Successfully saved"), Snackbar.LENGTH_SHORT).show();
            } else {
                AppUtils.showError(Activity_PerformanceReviewsSkills.this);
            }
        }

        @Override
        public void onFailure(AsyncTask task, Object result) {
            setProgressVisible(false);
            AppUtils.showError(Activity_PerformanceReviewsSkills.this);
        }

        @Override
        public void onCancel(AsyncTask task) {
            setProgressVisible(false);
        }
    };

    /**
     * The picked scale option becomes the value of the skill whose rating was tapped.
     */
    @Override
    public void onActionSelected(String id, String tag, Serializable item) {
        // Ignores a pick when no skill was tapped or when the item is not a scale option.
        if (selectedSkill == null || !(item instanceof RatingOption)) {
            return;
        }
        // The option id becomes the skill's value. Rebinding shows its name through the scale, and
        // the next save sends it.
        selectedSkill.setValue(((RatingOption) item).getId());
        adapter.notifyDataSetChanged();
    }

    private class SkillsAdapter extends RecyclerView.Adapter<RatingRowHolder> {

        @Override
        public RatingRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return RatingRowHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(RatingRowHolder holder, int position) {
            // The skill list holds plain objects, so each one is cast per row.
            final SkillItem skill = (SkillItem) skillData.getSkills().get(position);
            // Rows are editable exactly when the load left Save visible.
            boolean editable = saveButton.getVisibility() == View.VISIBLE;
            // No review text per skill, since the rows hide their comment.
            holder.bind(skill.getName(), skill.getValue(), "", skillData.getSettings(), editable, new RatingRowHolder.Actions() {
                @Override
                public void onPickRating(RatingRowHolder row) {
                    selectedSkill = skill;
                    // Remembers the tapped skill before opening the picker with every scale
                    // option, so the pick lands on that skill.
                    showOptionPicker(ActionSheetFragment.newInstance(ratingOptions));
                }

                @Override
                public void onCommentChanged(RatingRowHolder row, String comment) {
                }

                @Override
                public void onSave(RatingRowHolder row) {
                }
            });
            // One review text covers all skills, so the rows have no comment or save of their own.
            holder.comment.setVisibility(View.GONE);
            holder.send.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // Zero rows until a load succeeds or when the review has no skills.
            return skillData == null || skillData.getSkills() == null ? 0 : skillData.getSkills().size();
        }
    }
}
