/*
 * Shows a goal's tasks in a paged list backed by the activity-scoped GoalCardViewModel, with a
 * sort dialog, a create and edit screen and a removal that can be undone. Observers registered in
 * onViewCreated react to task pages, delete results and saved tasks, replacing the list when a
 * refresh is flagged and appending otherwise. Local changes mutate the shared tasks list, then
 * updateEmptyState redraws the adapter and switches between the list and the empty container. The
 * view model must be fetched in onAttach before onCreateView binds it, and count changes go out as
 * a local broadcast.
 */
package goal.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.binding.GoalTasksBinding;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.goalCard.Activity_CreateTask;
import core.schoox.goalCard.GoalCardViewModel;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

import app.decoration.SpacingItemDecoration;

public class GoalTasksFragment extends BaseFragment implements GoalItemAdapter.ActionListener, SortFilterDialog.ActionListener {

    private View rootView;
    private GoalTasksBinding binding;
    private GoalCardViewModel viewModel;
    private GoalItemAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Copied from each response's isMore flag; once false, scrolling no longer requests further
     * pages.
     */
    private boolean hasMore;
    /**
     * Raw list shared with the adapter via setItems; showTasks replaces the reference with the
     * response's list, while appends, edits and removals mutate it in place.
     */
    private ArrayList tasks;
    /**
     * Task whose delete request is in flight, kept so it can be reinserted if deletion fails; null
     * when nothing is pending.
     */
    private GoalTask pendingTask;
    /**
     * Position the pending task had before removal; clamped to the current size when the task is
     * put back.
     */
    private int removedIndex;
    /**
     * Current sort selection; its values map is sent with every page request and used to build the
     * selected-options row.
     */
    private FilterSelection sortFilter;
    private ArrayList sortOptions = new ArrayList();
    /**
     * Sort options currently selected, rebuilt by loadLinks and shown in the horizontal taskList.
     */
    private ArrayList links = new ArrayList();
    private SortIconAdapter linksAdapter;

    /**
     * Registered as a field initialiser because registerForActivityResult must be called before
     * the fragment is created; both create and edit results go to onTaskResult.
     */
    ActivityResultLauncher<Intent> attachLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onTaskResult(result));


    public GoalTasksFragment() {

    }


    //Instantiate a new Fragment.
    public static GoalTasksFragment newInstance() {

        GoalTasksFragment fragment = new GoalTasksFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view model is already available here because onAttach runs before onCreateView.
        binding = DataBindingUtil.inflate(inflater, res.LayoutIds.fragment_tasks_goal_card, container, false);

        rootView = binding.getRoot();

        binding.setGoalCard(viewModel);

        setupViews();

        return rootView;

    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Scoped to the host activity, so every fragment of that activity shares the same view
        // model and its data.
        viewModel = new ViewModelProvider(requireActivity()).get(GoalCardViewModel.class);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Lets the binding observe LiveData only while this view exists.
        binding.setLifecycleOwner(getViewLifecycleOwner());


        viewModel.getTasksData().observe(getViewLifecycleOwner(), new Observer<GoalTasksResponse>() {
            @Override
            public void onChanged(GoalTasksResponse response) {

                // With no refresh state set, the response is not rendered at all; only the empty
                // container is shown, with the create button and spinner hidden.
                if (viewModel.getRefreshState().getValue() != null) {

                    //When refreshing, replace the list instead of appending to it
                    if (viewModel.getRefreshState().getValue()) {

                        // Reset before rendering so the next page delivered is appended instead of
                        // replacing the list.
                        viewModel.getRefreshState().postValue(false);

                        showTasks(response);

                    } else {

                        // For example, a page of 10 tasks after 20 already loaded grows the list
                        // to 30.
                        appendTasks(response);

                    }

                } else {

                    binding.fab.setVisibility(View.GONE);
                    binding.tasksContainer.setVisibility(View.VISIBLE);
                    binding.progressBar.setVisibility(View.GONE);

                }


            }
        });


        //Result of deleting a task; restore it if the deletion failed
        viewModel.getDeletedTaskData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {

                // Ignores results with no pending delete, such as the latest value LiveData
                // replays when the observer is registered again for a new view.
                if (pendingTask == null) {
                    return;
                }

                // True leaves the task removed; false quietly restores it; null means the request
                // failed, so an error is shown as well.
                if (success != null) {

                    if (!success) {

                        // Clamped so that, for example, removedIndex 5 with only 3 tasks left
                        // inserts at index 3 instead of throwing.
                        tasks.add(Math.min(removedIndex, tasks.size()), pendingTask);
                        updateEmptyState();

                    }

                    // Sent for both true and false results, carrying whatever size the list now
                    // has.
                    broadcastTaskCount(tasks.size());

                } else {

                    AppUtils.showErrorMessage(getActivity());

                    tasks.add(Math.min(removedIndex, tasks.size()), pendingTask);
                    updateEmptyState();

                }

                // Cleared so a repeated delivery of the same result does nothing.
                pendingTask = null;

            }
        });


        //Edit Task
        viewModel.getSavedTaskData().observe(getViewLifecycleOwner(), new Observer<GoalTask>() {
            @Override
            public void onChanged(GoalTask updatedTask) {

                if (updatedTask != null) {

                    // Matches by id ignoring case; only the first match is updated, and only its
                    // title, description, due date and completion date.
                    for (GoalTask task : (ArrayList<GoalTask>) tasks) {
                        if (task.getId().equalsIgnoreCase(updatedTask.getId())) {
                            task.setTitle(updatedTask.getTitle());
                            task.setDescription(updatedTask.getDescription());
                            task.setDueDateUTC(updatedTask.getDueDateUTC());
                            task.setCompletedUTC(updatedTask.getCompletedUTC());

                            updateEmptyState();

                            break;
                        }
                    }

                } else {
                    // A null saved task means the save failed.
                    AppUtils.showErrorMessage(getActivity());
                }

            }
        });

    }


    @Override
    public void onItemOpened(GoalTask task) {

        // Opens the same screen as openCreateTask but also passes the task itself; the result
        // comes back to onTaskResult.
        Intent intent = new Intent(getActivity(), Activity_CreateTask.class);

        Bundle extras = new Bundle();

        extras.putSerializable("task", task);

        extras.putLong("goal_id", task.getGoalId());

        intent.putExtras(extras);

        attachLauncher.launch(intent);

    }


    @Override
    public void onItemRemoved(GoalTask task) {

        // Asks the view model to complete the task; the list is not touched here and any change
        // arrives through the observers.
        viewModel.completeTask(task.getGoalId(), task.getId());

    }


    @Override
    public void onItemEdited(GoalTask task, int position) {

        // One-element array so the undo click and the delayed runnable can share a mutable flag
        // from inside anonymous classes.
        final boolean[] undone = {false};

        // Shows the removal message with an undo action; undo puts the task back at the position
        // it was removed from.
        Snackbar.make(getActivity().findViewById(ViewIds.mainContainer), AppUtils.getTranslation("Element deleted"), Snackbar.LENGTH_SHORT).setAction(AppUtils.getTranslation("Undo"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                undone[0] = true;
                tasks.add(position, task);
                updateEmptyState();

            }
        }).show();

        removedIndex = position;

        // Removed by equals so the view updates at once, while the server call waits for the delay
        // below.
        tasks.remove(task);
        updateEmptyState();

        //Check if undo pending
        final Handler handler = new Handler();
        // After 3600 ms, unless this removal was undone, it is submitted; this outlasts the
        // short snackbar so undo stays possible while it is shown. Each submission sets
        // removedIndex and pendingTask, overwriting any earlier one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!undone[0]) {
                    //Save task to recycle view in case of error
                    pendingTask = task;
                    removedIndex = position;

                    // The outcome arrives through getDeletedTaskData and is handled in
                    // onViewCreated.
                    viewModel.deleteTask(task.getGoalId(), task.getId());

                }

            }
        }, 3600);

    }


    @Override
    public void onFiltersApplied(FilterSelection values, ArrayList filters) {

        // Stores the applied selection, empties the list, refreshes the selected-options row and
        // reloads from offset 0.
        sortFilter = values;

        if (tasks != null && adapter != null) {
            tasks.clear();
            adapter.setItems(tasks);
        }

        loadLinks();
        binding.tasksContainer.setVisibility(View.GONE);
        // The first page with the new sort values arrives through getTasksData.
        viewModel.loadTeamGoalsWithProgress(0, sortFilter.getValues());

    }


    private void setupViews() {

        // A fresh list each time the view is built; the adapter receives it through setItems when
        // data arrives.
        tasks = new ArrayList();

        adapter = new GoalItemAdapter(this);
        binding.secondaryList.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        binding.secondaryList.setLayoutManager(layoutManager);

        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(1, AppUtils.dpToPx(getContext(), 10), true);
        binding.secondaryList.addItemDecoration(itemDecoration);

        binding.secondaryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Holds the total item count, used both in the threshold test and as the offset of
                // the next page.
                int lastVisibleItem = layoutManager.getItemCount();

                // Load the next page when close to the end of the list
                if (lastVisibleItem <= (layoutManager.findLastVisibleItemPosition() + 5) && !adapter.isLoading() && hasMore) {

                    // The loading flag blocks repeat requests until appendTasks clears it; e.g. 20
                    // items with item 15 last visible gives 20 <= 15 + 5, so the next page is
                    // requested from offset 20.
                    adapter.setLoading(true);
                    adapter.notifyDataSetChanged();

                    viewModel.loadTeamGoals(lastVisibleItem, sortFilter.getValues());

                }

            }
        });


        binding.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateTask();
            }
        });


        AppUtils.setIconTint(binding.searchIcon,Application_Schoox.getInstance().getUser().getThemeColor());

        binding.searchIcon.setVisibility(View.VISIBLE);


        // Fills sortFilter and sortOptions, which the icon's click handler below needs before it
        // will open the dialog.
        setupSortOptions();


        if (binding.searchIcon != null) {
            binding.searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens only when both a selection and an option list exist.
                    if (sortFilter != null && sortOptions != null) {

                        SortFilterDialog sortFilterDialog = SortFilterDialog.newInstance(sortFilter.copy(), new ArrayList<>(sortOptions), "", "", "");

                        showDialog(sortFilterDialog);

                    }
                }
            });
        }


    }


    /**
     * Builds one sorting group with four options, title and due date each in ascending and
     * descending order, and an initial selection in which nothing is chosen.
     */
    private void setupSortOptions() {

        FilterState filterState = new FilterState();

        ArrayList items = new ArrayList();
        FilterGroup sortingGroup = new FilterGroup();
        sortingGroup.setName("Sorting");
        sortingGroup.setId("sort");
        sortingGroup.setType("sorting");

        ArrayList options = new ArrayList();
        FilterOption titleAsc = new FilterOption();
        titleAsc.setId("title");
        titleAsc.setName("Title");
        titleAsc.setOrder("ASC");
        titleAsc.setType("title");
        titleAsc.setSubTypeId("");
        options.add(titleAsc);

        FilterOption titleDesc = new FilterOption();
        titleDesc.setId("title");
        titleDesc.setName("Title");
        titleDesc.setOrder("DESC");
        titleDesc.setType("title");
        titleDesc.setSubTypeId("");
        options.add(titleDesc);

        FilterOption dueAsc = new FilterOption();
        dueAsc.setId("dueDate");
        dueAsc.setName("Due Date");
        dueAsc.setOrder("ASC");
        dueAsc.setType("dueDate");
        dueAsc.setSubTypeId("");
        options.add(dueAsc);

        FilterOption dueDesc = new FilterOption();
        dueDesc.setId("dueDate");
        dueDesc.setName("Due Date");
        dueDesc.setOrder("DESC");
        dueDesc.setType("dueDate");
        dueDesc.setSubTypeId("");
        options.add(dueDesc);

        sortingGroup.setOptions(options);

        items.add(sortingGroup);

        filterState.setItems(items);

        FilterSelection filterSelection = new FilterSelection();
        // sortBy and sort both start empty, so no option is selected at first.
        HashMap map = new HashMap();
        map.put("sortBy", "");
        map.put("sort", "");
        filterSelection.setValues(map);

        filterState.setValues(filterSelection);

        sortOptions = filterState.getItems();
        sortFilter = filterState.getValues();

        // Refreshes the selected-options row from the new state.
        loadLinks();

    }


    /**
     * Shows the selected sort options in a horizontal list, or hides the list and its container
     * when none are selected; a new adapter and layout manager are built on each call.
     */
    private void updateLinksView() {

        if (links != null && !links.isEmpty()) {

            binding.taskList.setVisibility(View.VISIBLE);
            binding.filtersContainer.setVisibility(View.VISIBLE);


            linksAdapter = new SortIconAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

            // Nested scrolling is off so the horizontal row does not take part in the surrounding
            // layout's scrolling.
            binding.taskList.setNestedScrollingEnabled(false);
            binding.taskList.setLayoutManager(layoutManager);

            binding.taskList.setAdapter(linksAdapter);


            linksAdapter.setItems(links);


        } else {

            binding.taskList.setVisibility(View.GONE);
            binding.filtersContainer.setVisibility(View.GONE);

        }

    }


    /**
     * Handles the create and edit screen result; only RESULT_OK with extras is used, and a missing
     * task is ignored.
     */
    private void onTaskResult(ActivityResult activityResult) {

        if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null && activityResult.getData().getExtras() != null) {

            Bundle args = activityResult.getData().getExtras();

            GoalTask task = (GoalTask) args.getSerializable("editable_task");

            boolean isEditing = args.getBoolean("editable", false);

            if (task != null) {

                // An edited task updates the matching row in place; a new one goes to the top and
                // the count is broadcast.
                if (isEditing) {

                    for (GoalTask goalTask : (ArrayList<GoalTask>) tasks) {
                        if (goalTask.getId().equalsIgnoreCase(task.getId())) {
                            goalTask.setTitle(task.getTitle());
                            goalTask.setDescription(task.getDescription());
                            goalTask.setDueDateUTC(task.getDueDateUTC());
                            goalTask.setCompletedUTC(task.getCompletedUTC());

                            updateEmptyState();

                            break;
                        }
                    }

                } else {

                    // Inserted at index 0 so a new task appears first, whatever sort is active.
                    tasks.add(0, task);
                    adapter.setItems(tasks);


                    // Always true right after the insert; it reveals the list and hides the empty
                    // container.
                    if (tasks.size() > 0) {

                        binding.tasksContainer.setVisibility(View.GONE);
                        binding.secondaryList.setVisibility(View.VISIBLE);

                        binding.root.setVisibility(View.VISIBLE);

                    }

                    broadcastTaskCount(tasks.size());

                }

            }


        }

    }


    /**
     * Replaces the whole list with the first page; the create button follows the response's edit
     * permission, and a null response shows an error and the empty state.
     */
    private void showTasks(GoalTasksResponse response) {

        if (response != null) {

            binding.fab.setVisibility(response.isCanEdit() ? View.VISIBLE : View.GONE);

            hasMore = response.isMore();

            if (response.getTasks() != null && !response.getTasks().isEmpty()) {

                binding.secondaryList.setVisibility(View.VISIBLE);
                binding.tasksContainer.setVisibility(View.GONE);

                binding.root.setVisibility(View.VISIBLE);

                // Adopts the response's list object as the shared list, so later appends, edits
                // and removals change it directly.
                tasks = response.getTasks();
                adapter.setItems(tasks);

            } else {

                binding.tasksContainer.setVisibility(View.VISIBLE);
                binding.secondaryList.setVisibility(View.GONE);

            }

        } else {
            AppUtils.showErrorMessage(getActivity());

            binding.fab.setVisibility(View.GONE);
            binding.secondaryList.setVisibility(View.GONE);
            binding.tasksContainer.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Appends a further page and clears the loading flag set by the scroll listener; with no new
     * tasks the adapter is only redrawn so the loading state disappears.
     */
    private void appendTasks(GoalTasksResponse response) {

        adapter.setLoading(false);

        if (response != null) {

            hasMore = response.isMore();

            if (response.getTasks() != null && !response.getTasks().isEmpty()) {

                tasks.addAll(response.getTasks());
                adapter.setItems(tasks);


            } else {

                adapter.notifyDataSetChanged();

            }

        } else {

            adapter.notifyDataSetChanged();

        }


    }


    private void loadLinks() {

        // Collects the options in sortOptions that the current values select; sortFilter must
        // already be set, as setupSortOptions ensures.
        links = FilterGroup.collectSelected(sortFilter.getValues(), sortOptions);

        updateLinksView();

    }


    private void openCreateTask() {

        Intent intent = new Intent(getActivity(), Activity_CreateTask.class);

        Bundle args = new Bundle();

        args.putLong("goal_id", viewModel.getGoalId());
        intent.putExtras(args);

        attachLauncher.launch(intent);

    }


    /**
     * Local broadcast with action updateNumberOfTasks carrying the new count and the goal id, for
     * receivers elsewhere in the app.
     */
    private void broadcastTaskCount(int numberTasks) {

        Intent intent = new Intent("updateNumberOfTasks");

        intent.putExtra("numberTasks", numberTasks);
        intent.putExtra("goalId", viewModel.getGoalId());

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

    }


    /**
     * Redraws the list and switches between the empty container and the list root according to the
     * size of tasks; any exception is logged, not thrown.
     */
    public void updateEmptyState() {

        try {

            if (binding.secondaryList.getAdapter() != null) {
                GoalItemAdapter adapter = (GoalItemAdapter) binding.secondaryList.getAdapter();
                adapter.notifyDataSetChanged();
            }

            if (tasks.size() == 0) {

                binding.tasksContainer.setVisibility(View.VISIBLE);
                binding.root.setVisibility(View.GONE);

            } else {

                binding.tasksContainer.setVisibility(View.GONE);
                binding.root.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }

    }


}
