/*
 * Shows a step configuration and lets the user rearrange steps and toggle two flags before saving.
 * onCreateView binds the views and asks ConfiguratorViewModel to fetch the configuration for the
 * courseId stored by newInstance; onViewCreated observes the view model's LiveData, so the loaded
 * CourseStepsData fills the list and switches. The switches write 1 or 2 straight into that shared
 * stepsData, and the save menu item leads through a confirmation dialog to onDialogClick, which
 * copies the adapter's items into stepsData and saves. A save status of 0 broadcasts
 * "update-course" and finishes the activity.
 */
package app.discussion2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

import app.resources2.LayoutIds2;
import app.resources2.MenuRes;
import app.resources2.ViewIds;

public class CourseStepsFragment extends Fragment implements StepAdapter.StepCompletionListener, AlertDialogFragment.DialogClickListener {

    private TextView emptyText, scheduleText, schedulerLabel, mandatoryLabel;
    /**
     * Set only by the configurator observer and then shared with the switch listeners, the adapter
     * and onDialogClick; it stays null until the first load arrives.
     */
    private CourseStepsData stepsData;
    private RelativeLayout stepsLayout, emptyLayout, listContainer;
    private RecyclerView recyclerView;
    private StepAdapter adapter;
    private Switch mandatorySwitch, schedulerSwitch;
    private int courseId;
    /**
     * Points to this fragment; it is passed to StepAdapter as its completion listener.
     */
    private CourseStepsFragment fragment;
    private ProgressBar progressBar;
    private ConfiguratorViewModel viewModel;
    private View rootView;

    public static CourseStepsFragment newInstance(int courseId) {

        Bundle bundle = new Bundle();
        CourseStepsFragment f = new CourseStepsFragment();

        bundle.putInt("courseId", courseId);
        f.setArguments(bundle);

        return f;
    }

    /**
     * Maps the switch to the sequence flag: checked stores 2, unchecked 1. It writes to stepsData
     * directly, so it relies on the configuration having loaded.
     */
    private CompoundButton.OnCheckedChangeListener mandatoryListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                stepsData.setSequence(2);
            } else stepsData.setSequence(1);
        }
    };

    /**
     * Same 2/1 mapping for the scheduler flag; it also tells an existing adapter the new mode,
     * since the adapter received the scheduler value only when it was built.
     */
    private CompoundButton.OnCheckedChangeListener schedulerListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                stepsData.setScheduler(2);
            } else stepsData.setScheduler(1);

            if (adapter != null) {
                adapter.setDisplayMode(stepsData.getScheduler());
            }
        }
    };

    /**
     * The request id set here is the one onDialogClick checks, and the menu item id travels along
     * as the dialog's data.
     */
    private void showConfirmDialog(int action) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        builder.setRequestId("SchooxAlertDialogFragment");
        builder.setMessage(AppUtils.translate("This action cannot be undone. Continue?"));
        builder.setOkText(AppUtils.translate("OK"));
        builder.setCancelText(AppUtils.translate("Cancel"));
        builder.setData(action);
        builder.build().show(getChildFragmentManager(), "SchooxAlertDialogFragment");
    }

    @Override
    public void onDialogClick(String requestId, boolean value, Serializable data) {
        // saves the current step order once the user confirms
        if (value) {
            // Only a positive answer to this fragment's own dialog saves; the adapter's current
            // items replace stepsData's list first, so the save sends the list as it now stands.
            if (requestId.equals("SchooxAlertDialogFragment")) {
                stepsData.setSteps(adapter.getItems());
                viewModel.saveConfigurator(courseId, stepsData);
            }
        }
    }


    @Override
    public void onCompletionDetected() {
        AppUtils.showMessage(getActivity(), AppUtils.translate("Review errors to submit"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked and the save item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuRes.menu_course_steps, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds2.fragment_course_steps, container, false);

        // Scoping the view model to this fragment keeps the loaded configuration across
        // configuration changes such as rotation.
        viewModel = new ViewModelProvider(this).get(ConfiguratorViewModel.class);
        // Expects the arguments bundle that newInstance sets.
        courseId = getArguments().getInt("courseId");
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        emptyLayout = rootView.findViewById(ViewIds.empty_layout);
        emptyText = rootView.findViewById(ViewIds.empty_text);
        emptyText.setTypeface(AppUtils.typeface);
        emptyText.setText(AppUtils.translate("No steps to show"));
        stepsLayout = rootView.findViewById(ViewIds.steps_layout);
        listContainer = rootView.findViewById(ViewIds.list_container);
        mandatorySwitch = rootView.findViewById(ViewIds.mandatory_switch);
        // The listeners are attached before any data loads; the configurator observer later calls
        // setChecked, which fires them only when the checked state actually changes.
        mandatorySwitch.setOnCheckedChangeListener(mandatoryListener);
        mandatoryLabel = rootView.findViewById(ViewIds.mandatory_label);
        mandatoryLabel.setTypeface(AppUtils.typeface);
        mandatoryLabel.setText(AppUtils.translate("Sequence is mandatory"));
        schedulerLabel = rootView.findViewById(ViewIds.scheduler_label);
        scheduleText = rootView.findViewById(ViewIds.schedule_text);
        schedulerSwitch = rootView.findViewById(ViewIds.scheduler_switch);
        schedulerSwitch.setOnCheckedChangeListener(schedulerListener);
        schedulerLabel.setTypeface(AppUtils.typeface);
        schedulerLabel.setText(AppUtils.translate("Scheduler"));
        scheduleText.setTypeface(AppUtils.typeface);

        scheduleText.setText(AppUtils.translate("Steps will be available after X days"));
        recyclerView = rootView.findViewById(ViewIds.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        fragment = this;
        // The fetch starts before onViewCreated registers observers; LiveData hands its latest
        // value to an observer when it starts observing, so an early result is still delivered.
        viewModel.fetchConfigurator(courseId);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Stays quiet when there are no steps, so an empty configuration is never confirmed or
        // saved. Does nothing until stepsData has loaded.
        if (itemId == ViewIds.action_save) {
            if(stepsData != null && !stepsData.getSteps().isEmpty()){
                showConfirmDialog(item.getItemId());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observers use the view lifecycle owner, so they stop with the view and a recreated view
        // registers fresh ones without duplicates.
        viewModel.saveSuccess.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer rowsAffected) {

                AppUtils.showError(getActivity());
            }
        });

        // While loading, the progress bar replaces the steps layout; the empty layout is hidden in
        // both states and only the configurator observer shows it again.
        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                progressBar.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                stepsLayout.setVisibility(aBoolean ? View.GONE : View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        });

        viewModel.configurator.observe(getViewLifecycleOwner(), new Observer<CourseStepsData>() {
            @Override
            public void onChanged(CourseStepsData stepsData) {
                // Stores the new data in the field read by the listeners and the save path, not
                // only in the parameter that shadows it.
                CourseStepsFragment.this.stepsData = stepsData;

                if (CourseStepsFragment.this.stepsData.getSteps().isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    listContainer.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.VISIBLE);
                    // Each load builds a new adapter and touch helper, giving the adapter the
                    // scheduler value and this fragment as listener; the helper is handed to the
                    // adapter and then attached to the list.
                    adapter = new StepAdapter(getActivity(), CourseStepsFragment.this.stepsData.getSteps(), CourseStepsFragment.this.stepsData.getScheduler(), fragment);
                    SwipeCallback sCallback = new SwipeCallback(adapter);
                    ItemTouchHelper touchHelper = new ItemTouchHelper(sCallback);
                    adapter.setItemTouchHelper(touchHelper);
                    recyclerView.setAdapter(adapter);
                    touchHelper.attachToRecyclerView(recyclerView);
                }

                // A sequence or scheduler value of 2 checks its switch, any other value, including
                // 0 from a missing key, leaves it unchecked, and a state change here runs the
                // listener, writing 1 or 2 back into stepsData.
                mandatorySwitch.setChecked(CourseStepsFragment.this.stepsData.getSequence() == 2);
                schedulerSwitch.setChecked(CourseStepsFragment.this.stepsData.getScheduler() == 2);

            }
        });

        viewModel.saveStatus.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                emptyLayout.setVisibility(View.GONE);

                // -1 shows an error and leaves the screen open; 0 means the save went through.
                if (status == -1) {
                    AppUtils.showError(getActivity());

                } else if (status == 0) {

                    // Sends a local "update-course" broadcast within the app before closing the
                    // host activity.
                    Intent intent = new Intent("update-course");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                    getActivity().finish();
                    // reset so the finished state is not handled again
                    viewModel.saveStatus.postValue(Integer.MAX_VALUE);
                }
            }
        });
    }
}
