/*
 * Shows a paged, selectable list of member records for an assignment screen. The rows come from
 * raw JSON strings that the activity-scoped AssignmentViewModel publishes. A primary result
 * replaces the list and a secondary result appends a page; both pass the current selection to the
 * adapter and read the "hasMore" flag that gates paging. Scrolling near the end shows the adapter
 * footer and asks the MemberListener for the next page, and the footer stays until a secondary
 * result arrives. Selection events from the adapter update the selected list, which is reported
 * whole to the listener.
 */
package core.schoox.assignments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.academy.tasks.AssignmentViewModel;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import training.TrainingRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeesFragment extends BaseFragment implements AssigneeAdapter.SelectionListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AssigneeAdapter adapter;
    /**
     * Taken from the activity's ViewModelProvider, so the same instance is shared with whatever in
     * the activity posts the search results.
     */
    private AssignmentViewModel viewModel;
    /**
     * Set only by newInstance; it receives page requests and selection changes.
     */
    private MemberListener listener;
    /**
     * Every record loaded so far: replaced by a primary result, extended by a secondary one.
     */
    private ArrayList<TrainingRecord> members=new ArrayList<>();
    private TextView emptyMessage;
    private LinearLayout emptyLayout;
    /**
     * Records the user has chosen. The adapter gets this list with every setItems call, and it is
     * kept across recreation through the saved state.
     */
    private ArrayList<TrainingRecord> selected = new ArrayList<>();
    private String action, type;
    /**
     * Copied from the "hasMore" field of each response; while false, scrolling requests no further
     * pages.
     */
    private boolean hasMore=false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched in onAttach so the view model exists before onViewCreated registers observers on
        // it.
        viewModel = new ViewModelProvider(requireActivity()).get(AssignmentViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragmentEmployees,null);
        // On recreation the saved values, including the selection, take precedence over the
        // arguments. On a first creation the selection starts empty and getArguments must be
        // non-null, as newInstance ensures.
        if (savedInstanceState!=null){
            action=savedInstanceState.getString("action");
            type=savedInstanceState.getString("type");
            selected=(ArrayList<TrainingRecord>)savedInstanceState.getSerializable("selected");

        }else {
            action=getArguments().getString("action");
            type=getArguments().getString("type");
        }
        // Must run after action and type are set, because the adapter is built with them.
        initViews(v);
        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // The selection is stored whole and cast back to an ArrayList in onCreateView.
        outState.putSerializable("selected", selected);
        outState.putString("action",action);
        outState.putString("type",type);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are tied to the view lifecycle, and LiveData hands its latest value to a new
        // observer, so a recreated view is filled again from the last primary result.
        viewModel.getPrimaryResult().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String primary) {
                // Clears the loading flag, which the third observer turns into hiding the progress
                // bar.
                viewModel.getLoading().postValue(false);
                // A null or empty string counts as no result: the empty view is shown, and members
                // and hasMore are left as they were.
                if (primary!=null && !"".equalsIgnoreCase(primary)){
                    // Replaces members rather than appending, so a new primary result starts the
                    // list over.
                    members=filterEnrolled(ApiJsonParser.parseMemberSearch(primary));
                    if (members!=null && members.size()>0){
                        // Hiding the footer lets the scroll listener request a page again.
                        adapter.setFooterVisible(false);
                        adapter.setItems(members,selected);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }else {
                        recyclerView.setVisibility(View.INVISIBLE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        // A true "showMessage" selects the search prompt; a missing key or
                        // unparsable JSON selects the plain empty text.
                        boolean showMessage=false;
                        try {
                            JSONObject jsonObject=new JSONObject(primary);
                            showMessage=jsonObject.optBoolean("showMessage",false);

                        } catch (JSONException ex) {
                            AppUtils.logError(ex);
                        }
                        emptyMessage.setText(showMessage ? AppUtils.translate("Please use search or filters to find team members") : AppUtils.translate("No employees available"));
                    }
                    // Read on both branches; if parsing fails, hasMore keeps its previous value.
                    try {
                        JSONObject jsonObject=new JSONObject(primary);
                        hasMore=jsonObject.optBoolean("hasMore",false);
                    } catch (JSONException ex) {
                        AppUtils.logError(ex);
                    }
                }else{
                    recyclerView.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        viewModel.getSecondaryResult().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String secondary) {
                // A secondary result is always a following page, so the footer is hidden even when
                // the page is empty.
                viewModel.getLoading().postValue(false);
                adapter.setFooterVisible(false);
                if (secondary!=null && !"".equalsIgnoreCase(secondary)){
                    // Appended to the list set by the primary result, so the adapter is handed
                    // every record loaded so far.
                    members.addAll(filterEnrolled(ApiJsonParser.parseMemberSearch(secondary)));
                    adapter.setItems(members,selected);
                    try {
                        JSONObject jsonObject=new JSONObject(secondary);
                        hasMore=jsonObject.optBoolean("hasMore",false);
                    } catch (JSONException ex) {
                        AppUtils.logError(ex);
                    }
                }else{
                    // Only redraws to drop the footer row; hasMore is unchanged, so the next
                    // scroll can ask again.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initViews(View v){
        Context ctx = getContext();
        progressBar = v.findViewById(ViewIds.progressBar);
        emptyLayout = v.findViewById(ViewIds.employeesEmptyLayout);

        emptyMessage = v.findViewById(ViewIds.employeesEmptyText);
        // Default text until a primary result picks one.
        emptyMessage.setText(AppUtils.translate("No employees available"));
        recyclerView = v.findViewById(ViewIds.recyclerView);
        // This fragment receives the adapter's selection events.
        adapter = new AssigneeAdapter(this,action, type);
        recyclerView.setAdapter(adapter);
        // One-column grid; the span lookup returns 1 for every position, footer included.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean isFooter = adapter.isFooterVisible() && position == adapter.getItemCount() - 1;
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemCount, lastVisiblePosition;
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Five positions of lookahead. With 20 items, a last visible position of 15 gives
                // 20 <= 20 and triggers a request; 14 gives 19 and does not.
                lastVisiblePosition+=5;
                // Asks the listener for the next page when close to the end and no page is loading
                if (hasMore && itemCount <= lastVisiblePosition) {
                    if (!adapter.isFooterVisible()) {
                        adapter.setFooterVisible(true);
                        // itemCount was read before the footer was shown, so it is the count at
                        // the moment of the scroll.
                        listener.loadMore(itemCount);
                    }
                }
            }
        });
    }


    /**
     * The listener is stored on the instance, while action and type travel in the arguments
     * bundle.
     */
    public static EmployeesFragment newInstance(String action, String type, MemberListener listener ) {
        EmployeesFragment employeesFragment =new EmployeesFragment();
        employeesFragment.listener=listener;

        Bundle bundle = new Bundle();
        bundle.putString("action",action);
        bundle.putString("type",type);

        employeesFragment.setArguments(bundle);
        return employeesFragment;
    }


    @Override
    public void onItemSelected(TrainingRecord training) {
        // Added without a duplicate check, and the listener always gets this same list instance.
        selected.add(training);
        listener.onSelectionChanged2(selected);
    }

    @Override
    public void onItemDeselected(TrainingRecord training) {
        // Removes only the first record with a matching id and reports it; if no record matches,
        // nothing is reported.
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getId() == training.getId()) {
                selected.remove(i);
                listener.onSelectionChanged2(selected);
                return;
            }
        }
    }


    // Labels each record with the status text that fits the content type
    private ArrayList<TrainingRecord> filterEnrolled(ArrayList<TrainingRecord> allEmployees){
        // A null parse result becomes an empty list, so callers can call size and addAll on it.
        if(allEmployees==null){
            return new ArrayList<>();
        }
        // For the actions unassign, announcement and share_advanced, records are returned
        // untouched.
        if((!"unassign".equalsIgnoreCase(action)) && (!"announcement".equalsIgnoreCase(action)) && (!"share_advanced".equalsIgnoreCase(action))) {
            // Types not listed below keep this default; type must be non-null here because methods
            // are called on it.
            String message = AppUtils.translate("Already Enrolled");
            if (type.equalsIgnoreCase("course") || type.equalsIgnoreCase("curriculum")) {
                message = AppUtils.translate("Already Enrolled");
            } else if (type.equalsIgnoreCase("ojt_assign")){
                message = AppUtils.translate("Already Assigned");
            } else if (type.equalsIgnoreCase("badge")){
                message = AppUtils.translate("Already Awarded");
            } else if (type.equalsIgnoreCase("event_assign") || type.equalsIgnoreCase("event_unassign") || type.equalsIgnoreCase("virtual_assign") || type.equalsIgnoreCase("virtual_unassign")){
                message = AppUtils.translate("Already Registered");
            } else if (type.equalsIgnoreCase("event_notify") || type.equalsIgnoreCase("virtual_notify")){
                message = AppUtils.translate("Registered");
            } else if (type.equalsIgnoreCase("event") || type.equalsIgnoreCase("virtual")){
                message = AppUtils.translate("Already Invited");
            } else if (type.equalsIgnoreCase("group") || type.equalsIgnoreCase("group_register")){
                message = AppUtils.translate("Already Team Member");
            }

            // Every record gets the same text, whatever its state, and its enabled flag mirrors
            // isCompleted: a completed record is enabled.
            for (TrainingRecord t : allEmployees) {
                t.setEnabled(t.isCompleted());
                t.setDescription(message);
            }
        }
        return allEmployees;
    }

    /**
     * Implemented by the host. loadMore gets the item count as offset, and onSelectionChanged2
     * gets the full current selection.
     */
    public interface MemberListener{
        void loadMore(int lastPosition);

        void onSelectionChanged2(ArrayList<TrainingRecord>  selected);
    }
}
