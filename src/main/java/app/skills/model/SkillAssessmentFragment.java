/*
 * Shows one member's assessment as a list of rating rows and saves the result to the server. The
 * AssessmentReport given to newInstance is saved and restored across recreation. The rating and
 * comment callbacks edit it, then the adapter is refreshed from it and Save's enabled state is
 * recomputed. Tapping Save starts one of two AsyncTasks, chosen by the report's attempts value,
 * which builds a request from the report. A response whose status is true closes the host activity
 * with RESULT_OK; any other response shows an error and leaves Save enabled for a retry.
 */
package app.skills.model;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.squareup.picasso.Picasso;

import core.schoox.skillsManualAssessment.metricsAssessments.Activity_RankingLevelsInfo;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.OptionItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import resources.R;

/**
 * Acts as its own RatingAdapter listener for score, comment, dropdown and info taps, and as the
 * ActionSheetFragment callback that receives the option picked from a dropdown.
 */
public class SkillAssessmentFragment extends BaseFragment implements RatingAdapter.RatingListener, ActionSheetFragment.ActionCallback {

    private TextView titleView;
    private ImageView avatarImage;
    private RelativeLayout contentLayout;
    private LinearLayout loadingLayout;
    private Button saveButton;
    private LinearLayout footerLayout;

    private RecyclerView skillsList;
    private RatingAdapter adapter;

    private AssessmentReport viewModel;
    /**
     * Raw list of OptionItem built from the report's non-null details, with each entry's title as
     * the label and its id as the value; it is the option list every dropdown sheet shows.
     */
    private ArrayList skillItems=new ArrayList<>();
    /**
     * Remembers which row opened the last dropdown and whether it was the self row, because
     * onActionSelected receives only the chosen value.
     */
    private int selectedPosition;
    private boolean selfAssessment;

    /**
     * Stores the report under the same "viewModel" key that onCreateView reads back from the
     * arguments or from saved state.
     */
    public static SkillAssessmentFragment newInstance(AssessmentReport viewModel) {
        SkillAssessmentFragment f = new SkillAssessmentFragment();
        Bundle args = new Bundle();
        args.putSerializable("viewModel", viewModel);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_skill_assessment, container, false);

        // Keeps the soft keyboard closed when the screen opens, even though rows may contain a
        // comment field.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Restore ViewModel from savedInstanceState or arguments
        if (savedInstanceState != null) {
            viewModel = (AssessmentReport) savedInstanceState.getSerializable("viewModel");
        } else {
            viewModel = (AssessmentReport) getArguments().getSerializable("viewModel");
        }

        // Initialize views from rootView
        contentLayout = rootView.findViewById(R.id.content_layout);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        titleView = rootView.findViewById(R.id.title);
        titleView.setText(viewModel.getMember().getName());

        avatarImage = rootView.findViewById(R.id.avatar);
        // The member's code is loaded as the image source; the placeholder shows while loading and
        // also replaces an image that fails to load.
        Picasso.get().load(viewModel.getMember().getCode())
                .placeholder(R.drawable.avatar_placeholder)
                .error(R.drawable.avatar_placeholder)
                .into(avatarImage);

        saveButton = rootView.findViewById(R.id.save_button);
        saveButton.setText(AppUtils.getLocalizedString("Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(contentLayout);
                // Save is disabled before the request starts so a second tap cannot send the save
                // twice. It is re-enabled when the response arrives, so a failed save can be retried.
                saveButton.setEnabled(false);
                loadingLayout.setVisibility(View.VISIBLE);
                // The academy id comes from the user session held by the Application object and is
                // sent with either save request.
                int acadId = ((Application_Schoox)getHostActivity().getApplication()).getUserSession().getAcademyId();

                // An attempts value of 2 saves every item in one job request; any other value
                // sends a single skill request that carries only the first item's id.
                if(viewModel.getAttempts()==2) {

                    new JobAssessmentSaveTask(acadId, viewModel.getMember().getId(),
                            viewModel.getProgress(), viewModel.getCompanyId(), viewModel.getFeedback(),
                            viewModel.getItems(), viewModel.isCurrentMember()).execute(new String[0]);
                }else{
                    new SkillAssessmentSaveTask(acadId, viewModel.getMember().getId(),
                            (viewModel.getItems().get(0)).getId(), viewModel.getCompanyId(), viewModel.getSelectedIndex(), viewModel.getPercent(), viewModel.isCompleted(), viewModel.getFeedback(), viewModel.isCurrentMember()).execute(new String[0]);

                }

            }
        });
        // In modes 2 and 3 Save also needs a non-zero percent, so an unrated report cannot be
        // saved; every mode disables Save for archived reports.
        if (viewModel.getId() == 2 || viewModel.getId() == 3) {
            saveButton.setEnabled(!viewModel.isArchived() && viewModel.getPercent()!=0);
        }else{
            saveButton.setEnabled(!viewModel.isArchived());
        }
        footerLayout = rootView.findViewById(R.id.footer_layout);
        // Archived reports are read-only, so the footer holding Save is removed from the layout
        // instead of only being disabled.
        footerLayout.setVisibility(viewModel.isArchived() ? View.GONE : View.VISIBLE);

        skillsList = rootView.findViewById(R.id.skills_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        skillsList.setLayoutManager(linearLayoutManager);
        // With no item animator, rows change in place when refresh is called after every score
        // change.
        skillsList.setItemAnimator(null);
        adapter = new RatingAdapter();
        adapter.setListener(this);
        skillsList.setAdapter(adapter);
        adapter.setMode(viewModel.getId());
        adapter.setMaxValue(viewModel.getRank());
        adapter.setOptions(viewModel.getDetails());
        adapter.setTitle(viewModel.getTitle());
        adapter.refresh(viewModel);

        skillItems.clear();
        // Null detail entries are skipped, so the sheet can hold fewer options than the report has
        // details.
        for(int i=0; i<viewModel.getDetails().size(); i++){
            if(viewModel.getDetails().get(i)!=null)
                skillItems.add(new OptionItem(((NamedEntry) viewModel.getDetails().get(i)).getTitle(), String.valueOf(((NamedEntry) viewModel.getDetails().get(i)).getId())));
        }

        // Rows stack from the bottom, above Save, in their order: the assessed item's own row on top.
        linearLayoutManager.setStackFromEnd(true);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps scores and feedback entered so far; onCreateView reads this copy in place of the
        // original arguments when the fragment is recreated.
        outState.putSerializable("viewModel", viewModel);
    }

    /**
     * Any throwable while setting the result or finishing is discarded, for example when no host
     * activity is available after a late response.
     */
    private void finishWithResult() {
        try {
            Intent i = new Intent();
            getHostActivity().setResult(getHostActivity().RESULT_OK, i);
            getHostActivity().finish();
        } catch (Throwable ignore) { }
    }

    /**
     * Updates the report's scores, recomputes its percent, then redraws every row from the report
     * and re-checks Save in modes 2 and 3.
     */
    @Override
    public void onScoreChanged(int absolutePosition, int value, boolean self) {
        List<AssessmentReport.AssessmentItem> items = viewModel.getItems();

        // A self rating applies one value to every item and uses it directly as the percent.
        if (self) {
            viewModel.setPercent(value);
            for (AssessmentReport.AssessmentItem item : items) {
                item.setScore(value);
            }
        } else {
            viewModel.findItem(absolutePosition)
                    .setScore(value);

            // Otherwise percent is the attempts-weighted mean of all item scores: scores 4 and 1
            // with attempts 2 and 1 give (8 + 1) / 3 = 3.0.
            double total = 0;
            double sum = 0;
            for (int i = 0; i < items.size(); i++) {
                sum += items.get(i).getScore() * items.get(i).getAttempts();
                total += items.get(i).getAttempts();
            }
            // Math.round rounds halves up, so scores 3 and 4 with one attempt each give 3.5 and
            // then 4; if every item has zero attempts, percent becomes 0 instead of dividing by
            // zero.
            viewModel.setPercent((total == 0.0) ? 0.0 : Math.round(sum / total));
        }

        adapter.refresh(viewModel);
        if (viewModel.getId() == 2 || viewModel.getId() == 3) {
            saveButton.setEnabled(viewModel.getPercent() != 0.0);
        }
    }

    @Override
    public void onCommentChanged(String comment) {
        viewModel.setFeedback(comment);
    }

    @Override
    public void onDropdownSelected(int absolutePosition, boolean self) {
        this.selectedPosition = absolutePosition;
        this.selfAssessment = self;
        // The sheet reports its choice through onActionSelected, which uses the position and self
        // flag stored just above.
        ActionSheetFragment asf = ActionSheetFragment.newInstance(skillItems);
                showDialog(asf);
    }

    /**
     * Opens the ranking levels info screen for the given skill and the assessed member; nothing is
     * removed from the report here.
     */
    @Override
    public void onDeleteClicked(int skillId) {
        Intent intent = new Intent(getActivity(), Activity_RankingLevelsInfo.class);
        Bundle extras = new Bundle();
        extras.putInt("skillId", skillId);
        extras.putLong("userId", viewModel.getMember().getId());
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void onActionSelected(String value, String label, Serializable obj) {
        // Option values are the detail ids written with String.valueOf, so they parse as integers
        // and become the row's new score.
        onScoreChanged(selectedPosition, Integer.parseInt(value), selfAssessment);
    }

    /**
     * Helper to hide loading overlay and restore layout
     */
    private void hideLoadingOverlay() {
        // Called from both save tasks once a response arrives, whatever its outcome, so Save is
        // usable again if the activity stays open.
        TransitionManager.beginDelayedTransition(contentLayout);
        loadingLayout.setVisibility(View.GONE);
        saveButton.setEnabled(true);
    }

    /**
     * Sends a single-skill assessment as a GET request; the work runs off the main thread and the
     * response is handled on it, as AsyncTask does.
     */
    private class SkillAssessmentSaveTask extends AsyncTask {
        private final int academyId;
        private final long userId;
        private final long skillId;
        private final long assessmentId;
        private final long datesId;
        private final double score;
        private final boolean assigned;
        private final String notes;
        private final boolean self;
        private final String action;


        public SkillAssessmentSaveTask(int academyId, long userId, long skillId, long assessmentId,
                                       long datesId, double score, boolean assigned,
                                       String notes, boolean self) {
            this.academyId = academyId;
            this.userId = userId;
            this.skillId = skillId;
            this.assessmentId = assessmentId;
            this.datesId = datesId;
            this.score = score;
            this.assigned = assigned;
            this.notes = notes;
            // An assessment id of 0 selects the create action; any other id edits the existing
            // assessment.
            this.action = (assessmentId == 0) ? "newSkillAssessment_v2" : "editSkillAssessment_v2";
            this.self = self;
        }

        /**
         * The params are not used; every value comes from the constructor fields, and only the
         * free-text notes are URL-encoded.
         */
        protected String requestSave(String... params) {
            String url = AppUtils.baseUrl
                    + "talentManagement/ajax/manual.php?action=" + action
                    + "&acadId=" + academyId
                    + "&userId=" + userId
                    + "&skillId=" + skillId
                    + "&notes=" + Uri.encode(notes)
                    + "&score=" + score
                    + "&assesmentId=" + assessmentId
                    + "&assigned=" + (assigned ? 1 : 0);

            // A datesId of -1 leaves the parameter out of the query.
            if (datesId != -1) {
                url += "&datesId=" + datesId;
            }
            // Self is always sent, as 1 or 0.
            if (self) {
                url += "&self=1";
            } else {
                url += "&self=0";
            }
            // The returned body goes straight to handleResponse on the main thread.
            String result = ApiService.INSTANCE.doGetRequest(url,true);
            AppUtils.logResponse(result);
            return result;
        }

        protected void handleResponse(String response) {
            hideLoadingOverlay();
            try {
                JSONObject json = new JSONObject(response);
                // Success depends only on the boolean "status" field; a missing field or a body
                // that is not JSON ends in the catch and shows the same error as a false status.
                if (json.getBoolean("status")) {
                    finishWithResult();
                } else {
                    AppUtils.showErrorMessage(getHostActivity());
                }
            } catch (JSONException e) {
                AppUtils.showErrorMessage(getHostActivity());
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Copies the Object[] params into a String[] for requestSave; execute is called with
            // an empty String array, so the copy is empty.
            return requestSave(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }
    }

    /**
     * Saves every item of a job assessment in one POST; the request, the response handling and the
     * threading follow the skill task.
     */
    private class JobAssessmentSaveTask extends AsyncTask {

        private final int academyId;
        private final long userId;
        private final long jobId;
        private final long assessmentId;
        private final String comments;
        private final List skills;
        private final boolean self;
        private final String action;

        public JobAssessmentSaveTask(int academyId, long userId, long jobId, long assessmentId,
                                     String comments, List skills, boolean self) {
            this.academyId = academyId;
            this.userId = userId;
            this.jobId = jobId;
            this.assessmentId = assessmentId;
            this.comments = comments;
            this.skills = skills;
            // As for skills, an assessment id of 0 selects the create action and any other id
            // selects edit.
            this.action = (assessmentId == 0) ? "newJobAssessment_v2" : "editJobAssessment_v2";
            this.self = self;
        }

        protected String requestSave(String... params) {
            String url = AppUtils.baseUrl
                    + "talentManagement/ajax/manual.php?action=" + action
                    + "&acadId=" + academyId
                    + "&userId=" + userId
                    + "&jobId=" + jobId
                    + "&comments=" + Uri.encode(comments)
                    + "&assesmentId=" + assessmentId;

            // Unlike the skill request, self is only sent when true and is left out otherwise.
            if (self) {
               url += "&self=1";
            }

            HashMap<String,Object> formFields=new HashMap<>();

            // Each item becomes an indexed pair of form fields: two items give
            // skillScores[0][skillId], skillScores[0][value], skillScores[1][skillId] and
            // skillScores[1][value].
            for (int i = 0; i < skills.size(); i++) {
                AssessmentReport.AssessmentItem it = (AssessmentReport.AssessmentItem) skills.get(i);
                formFields.put("skillScores["+i+"][skillId]", String.valueOf(it.getId()));
                formFields.put("skillScores["+i+"][value]", String.valueOf(it.getScore()));
            }
            // The scores travel as form fields in the POST body, while the ids and the encoded
            // comments stay in the query string.
            String result = ApiService.INSTANCE.doPostRequest(url,1,formFields,null,true);
            AppUtils.logResponse(result);
            return result;
        }

        protected void handleResponse(String response) {
            hideLoadingOverlay();
            try {
                JSONObject json = new JSONObject(response);
                if (json.getBoolean("status")) {
                    finishWithResult();
                } else {
                    AppUtils.showErrorMessage(getHostActivity());
                }
            } catch (JSONException e) {
                AppUtils.showErrorMessage(getHostActivity());
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestSave(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }
    }

}
