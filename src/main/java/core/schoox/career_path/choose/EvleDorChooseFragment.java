/*
 * Shows the jobs a user can choose a career path for and carries out the action behind each row.
 * The data arrives as a serialized EvleDorData argument, and its job list is handed to the adapter
 * by reference. Each removal or update made here therefore changes that list first and is then
 * redrawn. Row taps ask the view model to load or follow a path, and LiveData observers apply the
 * results; preview opens a separate activity. A local broadcast carrying a position also removes a
 * job, and following a path broadcasts an "updateView" notice.
 */
package core.schoox.career_path.choose;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.career_path.preview_path.Activity_PreviewPath;
import core.schoox.career_path.preview_path.PathPreviewFragment;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;

import career.path.EvleDorViewModel;
import career.path.EvleDorResult;
import career.FollowResult;

import app.evledor.Job;

import java.io.Serializable;
import java.util.List;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class EvleDorChooseFragment extends BaseFragment implements EvleDorAdapter.EvleDorListener {
    private View rootView;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private TextView titleView;
    private TextView descriptionView;
    private EvleDorAdapter adapter;
    private EvleDorChooseFragment listener;
    private EvleDorData pathData;
    private List<Job> jobs;
    private EvleDorViewModel viewModel;

    /**
     * Action of the local broadcast that removes a job; the receiver listens for it from onAttach
     * until onDetach.
     */
    public static String UPDATE_ACTION = "updatePathList";

    LinearLayoutManager layoutManager;

    public EvleDorChooseFragment() {}

    public static EvleDorChooseFragment newInstance(EvleDorData allJobs) {
        EvleDorChooseFragment fragment = new EvleDorChooseFragment();
        Bundle args = new Bundle();
        args.putSerializable("allJobs",allJobs);
        fragment.setArguments(args);
        return fragment;
    }

    // Removes the job at the broadcast position from the list
    private BroadcastReceiver removeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the intent carries no "position" extra, and in that case
            // nothing is removed.
            int deletedPosition = intent.getIntExtra("position",-1);
            if(deletedPosition != -1){
                pathData.jobs.remove(deletedPosition);
                adapter.refresh(deletedPosition);
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(UPDATE_ACTION));

        // Paired with the unregister in onDetach, so the receiver is active for exactly the
        // attached lifetime.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(removeReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listener = this;
        rootView = inflater.inflate(LayoutIds2.x4,container,false);

        viewModel = new ViewModelProvider(this).get(EvleDorViewModel.class);
        // Requires the fragment to have been built through newInstance, which is the only place
        // the "allJobs" argument is set.
        pathData = (EvleDorData) getArguments().getSerializable("allJobs");

        // jobs and pathData.jobs are the same list object, and the adapter receives that same
        // list.
        jobs = pathData.jobs;
        titleView = rootView.findViewById(ViewIds.ym);
        titleView.setText(AppUtils.localize("Choose a new career path"));
        descriptionView = rootView.findViewById(ViewIds.vm);
        descriptionView.setText(AppUtils.localize("The system can suggest a personalized career path to help improve skills for a new job. Just choose the job you're interested in and follow the suggested path"));
        recyclerView = rootView.findViewById(ViewIds.rA);
        adapter = new EvleDorAdapter(getActivity(),jobs,listener);
        recyclerView.setAdapter(adapter);
        scrollView = rootView.findViewById(ViewIds.Yt);
        layoutManager = new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);

        // Six dp converted to pixels; ItemSpacingDecoration decides where that spacing goes.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(AppUtils.dpToPx(getActivity(), 6)));
        recyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(removeReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel.getPath().observe(getViewLifecycleOwner(), new Observer<EvleDorResult>() {
            @Override
            public void onChanged(EvleDorResult result) {
                // The result's level is the row position that requested the path. On success the
                // job gets its record and is marked enrolled, and the adapter redraws. On failure
                // the row is unselected so its panel collapses on redraw, and an error is shown.
                if(result.getPath() != null){
                    if(adapter != null){
                        pathData.jobs.get(result.getLevel()).setRecord(result.getPath());
                        pathData.jobs.get(result.getLevel()).setEnrolled(true);
                        adapter.updateItemResult(result.getPath(), result.getLevel());
                    }
                }else{
                    if(adapter != null){
                        pathData.jobs.get(result.getLevel()).setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                    AppUtils.showError(getActivity());
                }
            }
        });

        viewModel.getStores().observe(getViewLifecycleOwner(), new Observer<FollowResult>() {
            @Override
            public void onChanged(FollowResult result) {
                // A non-null result means the follow succeeded. The job leaves this list, and the
                // "updateView" broadcast with update=true tells other listeners to refresh.
                if(result != null){
                    if(adapter != null){
                        pathData.jobs.remove(result.getPosition());
                        adapter.refresh(result.getPosition());
                        Intent intent = new Intent("updateView");
                        intent.putExtra("update", true);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }else{
                    AppUtils.showError(getActivity());
                }
            }
        });
    }

    @Override
    public void onItemToggled(int position) {

    }

    @Override
    public void onPreviewPath(int position) {
        Intent go2 = new Intent(requireContext(), Activity_PreviewPath.class);
        Bundle b = new Bundle();

        // The preview screen takes a career.Job rather than the list's Job, so only the id and
        // name are copied over, with myJob set to false.
        career.Job job = new career.Job();
        job.setId(pathData.jobs.get(position).getId());
        job.setName(pathData.jobs.get(position).getName());
        job.setMyJob(false);

        // The ids, the job and the row position travel to the preview activity as one serializable
        // "state" extra.
        PathPreviewFragment.PreviewState state = new PathPreviewFragment.PreviewState(true,pathData.userId,pathData.evleDorId,job,position);
        b.putSerializable("state",state);
        go2.putExtras(b);
        startActivity(go2);
    }

    @Override
    public void onFollowPath(int position) {
        // Both loads pass the row position, so the observers in onViewCreated know which job to
        // change when the result arrives.
        viewModel.loadStores(pathData.userId,pathData.evleDorId, pathData.jobs.get(position).getId(), position);
    }

    @Override
    public void onStartPath(int position) {
        viewModel.loadPath(pathData.userId, pathData.evleDorId, pathData.jobs.get(position).getId(), position);
    }


    /**
     * Serializable so it can travel in a Bundle; userId and evleDorId are fixed, and the job
     * list is edited in place.
     */
    public static class EvleDorData implements Serializable {
        final long userId;
        final long evleDorId;
        List<Job> jobs;

        public EvleDorData(long userId, long evleDorId, List<Job> jobs) {
            this.userId = userId;
            this.evleDorId = evleDorId;
            this.jobs = jobs;
        }
    }

    /**
     * Every row gets bottom spacing and the first row also gets double spacing on top. With a
     * spacing of 6, the first row gets 12 above and 6 below, and every other row gets 6 below
     * only.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            }else{
                outRect.bottom = spacing;
            }
        }
    }
}
