/*
 * Shows the steps of one career path and lets the user follow or unfollow it. onCreate restores a
 * PreviewState and gets a fragment-scoped CareerViewModel. onCreateView finds the views and wires
 * the clicks, onViewCreated subscribes to the view model's LiveData, and onStart binds the header
 * and requests the path data. Loaded steps are kept in state.steps, the same list the adapter
 * shows, so expanding a step or receiving its skills changes those Step objects and then rebinds
 * the whole list. Follow and unfollow results send local "updateView" broadcasts, and an unfollow
 * result also closes the host activity.
 */
package core.schoox.career_path.preview_path;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.career_path.choose.EvleDorChooseFragment;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import career.EvleDor;
import career.FollowResult;
import career.Job;
import career.Step;
import career.CareerViewModel;

import app.resources2.DimenIds;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.io.Serializable;
import java.util.List;

public class PathPreviewFragment extends BaseFragment {
    private PreviewState state;
    private PreviewStepAdapter adapter;
    private CareerViewModel viewModel;
    private RecyclerView stepList;
    private TextView jobTitleView, primaryJobLabel;
    private AppCompatButton followButton, unfollowButton;
    private LinearLayout buttonBar;
    private Button emptyButton;
    private FrameLayout loadingOverlay, contentContainer;

    /**
     * onCreate reads the state back from these arguments whenever there is no saved bundle.
     */
    public static PathPreviewFragment newInstance(PreviewState state) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("state", state);
        PathPreviewFragment fragment = new PathPreviewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void openCourseCard(Step item) {
        Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle bundle = new Bundle();
        // The cast keeps only the low 32 bits of the long id, so an id above 2147483647 arrives as
        // a different number.
        bundle.putInt("courseId", (int) item.getId());
        bundle.putString("courseTitle", item.getName());
        bundle.putString("imageUrl", item.getPhoto());
        bundle.putInt("progress", item.getProgress());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is recreated, the saved bundle is preferred. It holds "state" as saved
        // in onSaveInstanceState; otherwise the arguments are used.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives
        // configuration changes together with the fragment.
        viewModel = new ViewModelProvider(this).get(CareerViewModel.class);
    }

    private void restoreState(Bundle args) {
        state = (PreviewState) args.getSerializable("state");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root attributes are not resolved against
        // the container.
        View fragmentView = inflater.inflate(LayoutIds2.fragmentPreviewPath, null);
        initViews(fragmentView);
        return fragmentView;
    }

    private void initViews(View fragmentView) {
        Context context = getContext();

        jobTitleView = fragmentView.findViewById(ViewIds.jobTitle);
        primaryJobLabel = fragmentView.findViewById(ViewIds.primaryJobLabel);
        unfollowButton = fragmentView.findViewById(ViewIds.unfollowButton);
        followButton = fragmentView.findViewById(ViewIds.followButton);
        buttonBar = fragmentView.findViewById(ViewIds.buttonsLayout);
        loadingOverlay = fragmentView.findViewById(ViewIds.elevatedFrame);
        contentContainer = fragmentView.findViewById(ViewIds.progressFrame);
        stepList = fragmentView.findViewById(ViewIds.recyclerView);
        emptyButton = fragmentView.findViewById(ViewIds.noSuggestionsButton);

        adapter = new PreviewStepAdapter();
        stepList.setAdapter(adapter);
        stepList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        followButton.setText(AppUtils.translate("Follow Path"));
        unfollowButton.setText(AppUtils.translate("Unfollow Path"));
        emptyButton.setText(AppUtils.translate("No course suggestions"));

        // This is the same frame held in loadingOverlay, raised so it draws above its siblings.
        ViewCompat.setElevation(fragmentView.findViewById(ViewIds.elevatedFrame), getResources().getDimension(DimenIds.sizeSmall));

        // A true following flag shows only the follow button. Otherwise the unfollow button shows,
        // except when the path's job is the user's own job.
        if (state.following) {
            followButton.setVisibility(View.VISIBLE);
            unfollowButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.GONE);
            unfollowButton.setVisibility(state.status.isMyJob() ? View.GONE : View.VISIBLE);
        }

        unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.unfollow(state.pathId, state.userId, state.status.getId());
                // The button stays disabled after the call, and the success observer finishes the
                // activity rather than enabling it again.
                unfollowButton.setEnabled(false);
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.follow(state.pathId, state.userId, state.status.getId());
                // The follow result observer enables this button again once a non-null result
                // arrives.
                followButton.setEnabled(false);
            }
        });

        adapter.setListener(new PreviewStepAdapter.StepListener() {
            @Override
            public void onToggleExpand(Step step) {
                // The completed flag serves as the expanded flag, since the adapter draws details
                // only for completed steps. Steps can only be tapped after the data observer has
                // filled state.steps, so the list passed here is non-null.
                step.setCompleted(!step.isCompleted());
                adapter.setItems(state.steps);

                if (step.isCompleted()) {
                    // Skills are requested on every expansion, not on collapse. The answer arrives
                    // in the getSkills observer.
                    viewModel.loadSkills(state.pathId, state.userId, state.status.getId(), step.getId());
                }
            }

            @Override
            public void onOpenCourse(Step step) {
                openCourseCard(step);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header is drawn from the saved job first so the title shows at once. The data is
        // then requested on each start, which means returning to the screen reloads the path.
        bindHeader(state.status);
        viewModel.loadEvleDor(state.pathId, state.userId, state.status.getId());
    }

    /**
     * An empty list shows the "No course suggestions" button in place of the step list.
     */
    private void showSteps(List items) {
        if (items.isEmpty()) {
            emptyButton.setVisibility(View.VISIBLE);
            stepList.setVisibility(View.GONE);
        } else {
            emptyButton.setVisibility(View.GONE);
            stepList.setVisibility(View.VISIBLE);
            adapter.setItems(items);
        }
    }

    private void bindHeader(Job job) {
        jobTitleView.setText(job.getName());
        primaryJobLabel.setText(AppUtils.translate("Primary Job"));
        primaryJobLabel.setVisibility(job.isMyJob() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);

        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // Null values are ignored and leave the views unchanged.
                if (isLoading == null) {
                    return;
                }

                // For true, the content container is shown and the overlay and list are hidden.
                // For false, the container keeps its current visibility while the overlay and list
                // are shown.
                contentContainer.setVisibility(isLoading ? View.VISIBLE : contentContainer.getVisibility());
                loadingOverlay.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
                stepList.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
            }
        });

        viewModel.getEvleDor().observe(getViewLifecycleOwner(), new Observer<EvleDor>() {
            @Override
            public void onChanged(EvleDor response) {
                // A null response is treated as a failed load: an error is shown and state.steps
                // is left as it was.
                if (response == null) {
                    AppUtils.showError(getHostActivity());
                    return;
                }

                // The same list object goes to both state.steps and the adapter, so later edits to
                // these steps show up when the list is rebound.
                state.steps = response.getSteps();
                bindHeader(response.getJob());
                showSteps(response.getSteps());

                // These run after showSteps and decide the final visibility of the container, list
                // and overlay.
                contentContainer.setVisibility(View.INVISIBLE);
                stepList.setVisibility(View.VISIBLE);
                loadingOverlay.setVisibility(View.VISIBLE);
            }
        });

        viewModel.getUnfollowResult().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean response) {
                if (response == null) {
                    AppUtils.showError(getHostActivity());
                    return;
                }

                // Receivers registered for "updateView" are told to refresh, and then this screen
                // closes.
                Intent updateIntent = new Intent("updateView");
                updateIntent.putExtra("update", true);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(updateIntent);
                getHostActivity().finish();
            }
        });

        viewModel.getFollowResult().observe(getViewLifecycleOwner(), new Observer<FollowResult>() {
            @Override
            public void onChanged(FollowResult result) {
                if (result == null) {
                    AppUtils.showError(getHostActivity());
                    return;
                }

                // Button visibility now follows the server's isFollowing answer rather than
                // state.following.
                unfollowButton.setVisibility(result.isFollowing() ? View.VISIBLE : View.GONE);
                followButton.setVisibility(result.isFollowing() ? View.GONE : View.VISIBLE);
                followButton.setEnabled(true);

                Intent updateIntent = new Intent("updateView");
                updateIntent.putExtra("update", true);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(updateIntent);

                // The path's position goes with the chooser's update action so the receiver can
                // find that row.
                Intent updateIntent2 = new Intent(EvleDorChooseFragment.UPDATE_ACTION);
                updateIntent2.putExtra("position", state.position);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(updateIntent2);
            }
        });

        // Pair of step id and the skills loaded for that step
        viewModel.getSkills().observe(getViewLifecycleOwner(), new Observer<Pair>() {
            @Override
            public void onChanged(Pair response) {
                if (response == null) {
                    return;
                }

                // Steps are matched by id against the Long in pair.first. The loop stops at the
                // first match, so if ids repeat only the first step gets the skills. When nothing
                // matches, the list is still rebound unchanged.
                for (Step step : (List<Step>) state.steps) {
                    if ((long) response.first == step.getId()) {
                        step.setSkills((List) response.second);
                        break;
                    }
                }

                adapter.setItems(state.steps);
            }
        });
    }

    /**
     * Serialized into intents, arguments and saved state, so Job and the runtime list type must
     * also be Serializable or writing fails. steps is the only field left unset by the
     * constructor; it is filled once the path data loads.
     */
    public static class PreviewState implements Serializable {
        final boolean following;
        final long pathId, userId;
        final Job status;
        List steps;
        final int position;

        public PreviewState(boolean following, long pathId, long userId, Job status, int position) {
            this.following = following;
            this.pathId = pathId;
            this.userId = userId;
            this.status = status;
            this.position = position;
        }
    }
}
