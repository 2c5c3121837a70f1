/*
 * Shows a career path: the selected job's strength, ranks, scores and two skill lists, all loaded
 * through a CareerViewModel. onCreate restores an EvleDorState from saved state or arguments.
 * onCreateView wires the views and starts the first loadPaths, and onViewCreated observes the view
 * model's loading flags, overview, single-job and unfollow results. Binding writes the loaded
 * overview and selected job back into that state, and later clicks and onSaveInstanceState read
 * it. A local "updateView" broadcast, registered from onAttach to onDetach, reloads the paths. A
 * path with no jobs hides this screen behind a chooser fragment.
 */
package app.evledor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.career_path.choose.Activity_ChooseEvleDor;
import core.schoox.career_path.choose.EvleDorChooseFragment;
import core.schoox.career_path.preview_path.Activity_PreviewPath;
import core.schoox.career_path.preview_path.PathPreviewFragment;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.CircleProgress;
import core.schoox.utils.TextFormatter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import app.resources2.Academy;
import app.resources2.DrawableRes;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

import java.io.Serializable;
import java.util.List;

public class EvleDorFragment extends BaseFragment {
    /**
     * Scoped to this fragment in onCreate; its observed values drive every bind, and clicks and
     * the broadcast call its load methods.
     */
    private CareerViewModel viewModel;

    /**
     * Restored in onCreate and saved in onSaveInstanceState; evleDor and selectedJob stay null
     * until bindEvleDorData and bindSelectedJob first run.
     */
    private EvleDorState state;

    private TextView titleView;
    private CircleProgress progressView;
    private TextView progressText;

    private Button viewPathButton;
    private Button unfollowButton;
    private TextView scoreLabel;
    private TextView pathTitleView;
    private RelativeLayout topScoreLayout;
    private RelativeLayout secondScoreLayout;
    private LinearLayout scoreContainer;
    private TextView firstScoreView;
    private TextView secondScoreView;
    private TextView averageScoreLabel;
    private TextView averageScoreView;
    private TextView managersLabel;
    private TextView managersScoreView;
    private TextView onlineLabel;
    private TextView onlineScoreView;
    private TextView chooseNewPathLabel;
    private FloatingActionButton chooseButton;
    /**
     * Shown by the two loading observers and hidden again only when an overview or job binds.
     */
    private FrameLayout progressLayout;
    /**
     * Kept INVISIBLE from initViews until an overview with jobs binds.
     */
    private RelativeLayout contentLayout;
    private ImageView backgroundView;
    private FrameLayout jobListContainer;
    private TextView jobTitleView;
    private TextView primaryJobView;
    private RecyclerView jobRecycler;
    private FrameLayout overlayLayout;

    private RecyclerView skillsRecycler;
    private RecyclerView onlineRecycler;

    /**
     * Fed the path's job list; a tap on a row selects that job.
     */
    private JobRoleAdapter jobAdapter;

    /**
     * Both skill adapters get the same skill list; this one has primary set and shows manual
     * scores, onlineAdapter shows automated ones.
     */
    private SkillAdapter skillAdapter;
    private SkillAdapter onlineAdapter;

    /**
     * Stores the state under "state", the same key restoreState and onSaveInstanceState use.
     */
    public static EvleDorFragment newInstance(EvleDorState state) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        EvleDorFragment fragment = new EvleDorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * saved must be non-null; onCreate passes the arguments when there is no saved state.
     */
    private void restoreState(Bundle saved) {
        state = (EvleDorState) saved.getSerializable("state");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so an overview and selection loaded before
        // recreation are kept.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        viewModel = new ViewModelProvider(this).get(CareerViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragmentEvleDor, null);
        initViews(v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The receiver lives with the activity's LocalBroadcastManager from attach to detach, so a
        // broadcast can arrive while there is no view; it only calls loadPaths.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateView");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the same receiver instance that onAttach registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only shows the spinner; on false both visibilities are left as they are, and the
        // overview observer hides the spinner when data binds.
        viewModel.getPathsLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading == null) {
                    return;
                }

                contentLayout.setVisibility(isLoading ? View.INVISIBLE : contentLayout.getVisibility());
                progressLayout.setVisibility(isLoading ? View.VISIBLE : progressLayout.getVisibility());
            }
        });

        viewModel.getJobLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading == null) {
                    return;
                }

                // Shows the spinner over the current content while one job reloads; the job
                // observer hides it again.
                progressLayout.setVisibility(isLoading ? View.VISIBLE : progressLayout.getVisibility());
            }
        });

        viewModel.getPaths().observe(getViewLifecycleOwner(), new Observer<CareerOverview>() {
            @Override
            public void onChanged(CareerOverview data) {
                // A null overview counts as a failed load and leaves the views as they are.
                if (data == null) {
                    AppUtils.showError(getHostActivity());
                    return;
                }

                // With no jobs on the path, this screen is hidden and the path chooser is added on
                // the back stack under "myCareer". Popping a later section's entry makes this view
                // again (the paths come again) while the next section replaces it in the same pass,
                // so the chooser is added only if this screen is still there after that pass and no
                // chooser hides it yet (a view made again gets the kept paths, then the reload's).
                if (data.getPaths().getJobs().isEmpty()) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The chooser gets every job of the overview (data.getJobs), not the path's
                    // empty job list.
                    EvleDorChooseFragment fragment = EvleDorChooseFragment.newInstance(new EvleDorChooseFragment.EvleDorData(state.profile.getId(), state.pathId, data.getJobs()));
                    transaction.addToBackStack("myCareer");
                    transaction.hide(EvleDorFragment.this);
                    transaction.add(ViewIds.fragmentContainer, fragment);
                    view.post(() -> {
                        if (isAdded()) getFragmentManager().executePendingTransactions();
                        if (isAdded() && !isRemoving() && !isHidden()) transaction.commit();
                    });
                } else {
                    // Each overview load selects the path's first job, so a reload after a tap or
                    // an unfollow replaces the earlier selection.
                    bindEvleDorData(data);
                    bindSelectedJob(data.getPaths().getJobs().get(0));

                    contentLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        viewModel.getJob().observe(getViewLifecycleOwner(), new Observer<Job>() {
            @Override
            public void onChanged(Job data) {
                if (data == null) {
                    AppUtils.showError(getHostActivity());
                    return;
                }

                // Swaps the refreshed job into the stored overview by id so the job list shows it;
                // if no id matches, the list is unchanged but the job is still shown as selected.
                List<Job> jobs = state.evleDor.getPaths().getJobs();

                for (int i = 0; i < jobs.size(); i++) {
                    if (jobs.get(i).getId() == data.getId()) {
                        jobs.set(i, data);
                        break;
                    }
                }

                // Rebinding the whole overview refreshes the job adapter and list height with the
                // swapped-in job.
                bindEvleDorData(state.evleDor);
                bindSelectedJob(data);

                // Only the spinner is hidden; contentLayout keeps the visibility it had.
                progressLayout.setVisibility(View.INVISIBLE);
            }
        });

        viewModel.getUnfollowResult().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean unfollow) {
                // A null result counts as a failed unfollow.
                if (unfollow == null) {
                    AppUtils.showError(getHostActivity());
                    return;
                }

                // Every job whose id matches the selected job gets the returned flag as its myJob
                // value.
                for (Job job : state.evleDor.getPaths().getJobs()) {
                    if (job.getId() == state.selectedJob.getId()) {
                        job.setMyJob(unfollow);
                    }
                }

                // The button stays hidden when the result is true and comes back when it is false;
                // the click handler had hidden it already.
                unfollowButton.setVisibility(unfollow ? View.GONE : View.VISIBLE);
                // Reloads the overview so the ranks and lists reflect the change; the overview
                // observer then selects the first job again.
                viewModel.loadPaths(state.profile.getId(), state.pathId);
            }
        });
    }

    /**
     * Stores the overview in state, fills the job list, sizes it and binds the rank area.
     */
    private void bindEvleDorData(CareerOverview data) {
        this.state.evleDor = data;

        List<Job> jobs = data.getPaths().getJobs();
        jobAdapter.setItems(jobs);

        // The arrow is shown only with two or more jobs, matching the guard in the job list click
        // handler.
        backgroundView.setVisibility(jobs.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        // List height in dp is rows times 56, capped at five and a half rows: 3 jobs give 168dp, 7
        // jobs give 5.5 × 56 = 308dp, so half a row shows below the fifth.
        double jobListSize = jobs.size() > 5 ? 5.5 : jobs.size();
        int height = AppUtils.dpToPx(getContext(), (int) (jobListSize * 56));

        ViewGroup.LayoutParams layoutParams = jobRecycler.getLayoutParams();
        layoutParams.height = height;
        jobRecycler.setLayoutParams(layoutParams);

        // The current academy's name is shown in pathTitleView, and its rank in scoreLabel when
        // the profile has a leaderboard.
        app.evledor.Academy currentAcademy = data.getPaths().getAcademy();

        pathTitleView.setText(currentAcademy.getName());

        // The rank area is shown only when the profile has a leaderboard; otherwise both rank
        // layouts are GONE.
        if (state.profile.getHasLeaderboard()) {
            topScoreLayout.setVisibility(View.VISIBLE);
            scoreLabel.setText(TextFormatter.ordinal(currentAcademy.getRank()));

            if (data.getPaths().getStores() != null && !data.getPaths().getStores().isEmpty()) {
                secondScoreLayout.setVisibility(View.VISIBLE);

                // Only the first store's name and rank are shown.
                app.evledor.Academy academy = data.getPaths().getStores().get(0);

                secondScoreView.setText(academy.getName());
                firstScoreView.setText(TextFormatter.ordinal(academy.getRank()));

                // When both ranks are 0, the whole rank container is hidden.
                if (currentAcademy.getRank() == 0 && academy.getRank() == 0) {
                    scoreContainer.setVisibility(View.GONE);
                } else {
                    scoreContainer.setVisibility(View.VISIBLE);
                }
            } else {
                secondScoreLayout.setVisibility(View.GONE);
            }
        } else {
            secondScoreLayout.setVisibility(View.GONE);
            topScoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets state.selectedJob, which the unfollow, view path and job observer handlers read, then
     * fills the job details.
     */
    private void bindSelectedJob(Job job) {
        this.state.selectedJob = job;
        jobTitleView.setText(job.getName());

        primaryJobView.setText(AppUtils.localize("Primary Job"));
        // The primary label and the unfollow button are opposites: the label shows when isMyJob is
        // true, the button when it is false.
        primaryJobView.setVisibility(job.isMyJob() ? View.VISIBLE : View.GONE);

        progressView.setProgress(job.getYourSkill());
        progressText.setText(job.getYourSkill() + "%");

        unfollowButton.setVisibility(!job.isMyJob() ? View.VISIBLE : View.GONE);

        int averageScore = job.getScores().getAverage();
        int onlineScore = job.getScores().getAutomated();
        int managersScore = job.getScores().getManual();

        // A score of 0 shows "-", any other value shows as a percentage: 0 gives "-", 72 gives
        // "72%".
        averageScoreView.setText(averageScore == 0 ? "-" : averageScore + "%");
        onlineScoreView.setText(onlineScore == 0 ? "-" : onlineScore + "%");
        managersScoreView.setText(managersScore == 0 ? "-" : managersScore + "%");

        skillAdapter.setItems(job.getSkills());
        onlineAdapter.setItems(job.getSkills());
    }

    /**
     * Finds the views, sets localized labels, builds adapters and click handlers, then starts the
     * first overview load.
     */
    private void initViews(View v) {
        Context context = getContext();

        titleView = v.findViewById(ViewIds.jobStrengthTitle);
        titleView.setText(AppUtils.localize("Your Job Strength"));

        progressView = v.findViewById(ViewIds.jobStrengthProgress);
        progressText = v.findViewById(ViewIds.jobStrengthPercent);

        viewPathButton = v.findViewById(ViewIds.viewPathButton);
        viewPathButton.setText(AppUtils.localize("View Path"));

        unfollowButton = v.findViewById(ViewIds.unfollowPathButton);
        unfollowButton.setText(AppUtils.localize("Unfollow Path"));

        scoreLabel = v.findViewById(ViewIds.rankText);


        pathTitleView = v.findViewById(ViewIds.rankName);
        topScoreLayout = v.findViewById(ViewIds.rankLayout);
        secondScoreLayout = v.findViewById(ViewIds.secondRankLayout);
        scoreContainer = v.findViewById(ViewIds.rankContainer);
        firstScoreView = v.findViewById(ViewIds.secondRankText);
        secondScoreView = v.findViewById(ViewIds.secondRankName);

        averageScoreLabel = v.findViewById(ViewIds.averageScoreLabel);
        averageScoreLabel.setText(AppUtils.localize("Average Score"));

        averageScoreView = v.findViewById(ViewIds.averageScoreValue);

        managersLabel = v.findViewById(ViewIds.managersScoreLabel);
        managersLabel.setText(AppUtils.localize("From My Managers"));

        managersScoreView = v.findViewById(ViewIds.managersScoreValue);

        onlineLabel = v.findViewById(ViewIds.onlineScoreLabel);
        onlineLabel.setText(AppUtils.localize("From Online Training"));

        onlineScoreView = v.findViewById(ViewIds.onlineScoreValue);

        chooseNewPathLabel = v.findViewById(ViewIds.chooseNewPathLabel);
        chooseNewPathLabel.setText(AppUtils.localize("Choose a new career path"));

        chooseButton = v.findViewById(ViewIds.choosePathButton);
        progressLayout = v.findViewById(ViewIds.progressLayout);
        contentLayout = v.findViewById(ViewIds.contentLayout);
        backgroundView = v.findViewById(ViewIds.jobListArrow);
        jobTitleView = v.findViewById(ViewIds.selectedJobTitle);
        primaryJobView = v.findViewById(ViewIds.selectedJobPrimaryLabel);
        jobListContainer = v.findViewById(ViewIds.jobSelector);
        jobRecycler = v.findViewById(ViewIds.jobList);
        overlayLayout = v.findViewById(ViewIds.jobListOverlay);
        skillsRecycler = v.findViewById(ViewIds.skillList);
        onlineRecycler = v.findViewById(ViewIds.onlineSkillList);

        jobAdapter = new JobRoleAdapter();
        skillAdapter = new SkillAdapter();
        // primary true makes this adapter show each skill's manual score; onlineAdapter shows the
        // automated score.
        skillAdapter.setPrimary(true);
        onlineAdapter = new SkillAdapter();
        onlineAdapter.setPrimary(false);

        skillsRecycler.setNestedScrollingEnabled(false);
        onlineRecycler.setNestedScrollingEnabled(false);

        
        // Content stays hidden until an overview with jobs binds; the overlay starts GONE, which
        // is the collapsed job list.
        contentLayout.setVisibility(View.INVISIBLE);
        backgroundView.setBackgroundResource(DrawableRes.jobListCollapsed);
        overlayLayout.setVisibility(View.GONE);

        jobRecycler.setAdapter(jobAdapter);
        jobRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        skillsRecycler.setAdapter(skillAdapter);
        skillsRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        onlineRecycler.setAdapter(onlineAdapter);
        onlineRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        jobAdapter.setListener(new JobRoleAdapter.OnJobClickListener() {
            @Override
            public void onJobClick(Job job) {
                // The tapped job is bound right away from the row's data; loadJob's result then
                // rebinds it with fresh data through the job observer.
                state.selectedJob = job;
                viewModel.loadJob(state.profile.getId(), state.pathId, state.selectedJob.getId());

                // Animates the overlay collapse and the arrow change.
                TransitionManager.beginDelayedTransition(jobListContainer);
                overlayLayout.setVisibility(View.GONE);
                backgroundView.setBackgroundResource(DrawableRes.jobListCollapsed);

                bindSelectedJob(job);
            }
        });

        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransitionManager.beginDelayedTransition(jobListContainer);
                overlayLayout.setVisibility(View.GONE);
                backgroundView.setBackgroundResource(DrawableRes.jobListCollapsed);
            }
        });

        jobListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With zero or one job there is nothing to pick, so the list does not open; this
                // reads state.evleDor, which is set only once an overview has bound.
                if (state.evleDor.getPaths().getJobs().size() <= 1) {
                    return;
                }

                TransitionManager.beginDelayedTransition(jobListContainer);
                // Toggles between VISIBLE and INVISIBLE, while other handlers use GONE, so both
                // hidden states count as collapsed; the arrow follows the new visibility.
                overlayLayout.setVisibility(overlayLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                backgroundView.setBackgroundResource(overlayLayout.getVisibility() == View.VISIBLE ? DrawableRes.jobListExpanded : DrawableRes.jobListCollapsed);
            }
        });

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chooser activity with the profile id, path id and all of the
                // overview's jobs under "allJobs".
                Intent intent = new Intent(getActivity(), Activity_ChooseEvleDor.class);
                Bundle bundle = new Bundle();

                // The local named state shadows the field, so the field is reached through
                // EvleDorFragment.this.
                EvleDorChooseFragment.EvleDorData state = new EvleDorChooseFragment.EvleDorData(EvleDorFragment.this.state.profile.getId(), EvleDorFragment.this.state.pathId, EvleDorFragment.this.state.evleDor.getJobs());
                bundle.putSerializable("allJobs", state);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button and closes the overlay at once; the unfollow observer sets the
                // button's final visibility when the result arrives.
                viewModel.unfollow(state.profile.getId(), state.pathId, state.selectedJob.getId());

                unfollowButton.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
            }
        });

        viewPathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), Activity_PreviewPath.class);
                Bundle bundle = new Bundle();

                // Copies only id, name and myJob of the selected job into a career.Job for the
                // preview state, passed under "state".
                career.Job job = new career.Job();
                job.setId(state.selectedJob.getId());
                job.setName(state.selectedJob.getName());
                job.setMyJob(state.selectedJob.isMyJob());

                PathPreviewFragment.PreviewState state = new PathPreviewFragment.PreviewState(false, EvleDorFragment.this.state.profile.getId(), EvleDorFragment.this.state.pathId, job, -1);
                bundle.putSerializable("state", state);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Starts the first load; its result is shown by the observers that onViewCreated
        // registers.
        viewModel.loadPaths(state.profile.getId(), state.pathId);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the state with the loaded overview and selection under the key restoreState reads.
        outState.putSerializable("state", state);
    }

    /**
     * Any "updateView" broadcast reloads the overview for the same profile and path.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewModel.loadPaths(state.profile.getId(), state.pathId);
        }
    };

    /**
     * Passed in the fragment arguments and saved state, so its fields must stay Serializable;
     * evleDor and selectedJob are filled after loading.
     */
    public static class EvleDorState implements Serializable {
        /**
         * The profile's id goes into every request, and its getHasLeaderboard decides whether
         * ranks are shown.
         */
        final Academy profile;
        final long pathId;

        CareerOverview evleDor;
        Job selectedJob;

        public EvleDorState(Academy profile, long pathId) {
            this.profile = profile;
            this.pathId = pathId;
        }
    }
}
