/*
 * Shows a full-screen dialog where the user picks a sort order and filter options. The selection
 * is kept in a FilterSelection whose values map holds group-id keys plus "sortBy", "sort" and
 * "sub_type_id". State, groups and request inputs come from the fragment arguments, or from the
 * saved instance state after recreation. A SectionAdapter renders the groups and reports choices
 * through onOptionSelected and onSortOrderChanged. A choice in a refresh-flagged group either
 * starts a FetchFiltersTask, whose reply replaces the groups in onFiltersLoaded, or in
 * announcement mode adds or removes a local priority group. Apply hands state and groups to the
 * ActionListener.
 */
package app.filter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SortFilterDialog extends AppCompatDialogFragment implements SectionAdapter.SectionListener,
        FiltersLoadListener {

    /**
     * Disabled while a FetchFiltersTask is running and re-enabled in onFiltersLoaded.
     */
    private Button applyButton;
    private RelativeLayout dismissLayout, outerLayout;
    private TextView cancelButton;

    /**
     * The same object is handed to SectionAdapter and to the ActionListener on apply; it is
     * replaced on restore in onCreateDialog.
     */
    private FilterSelection state;
    private SectionAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Raw list of FilterGroup whose order is enforced by moveSortingToFront: the sorting group
     * first, then type_id, with city last.
     */
    private ArrayList filters = new ArrayList<>();

    private ActionListener actionListener;

    private String type;
    private String categoryId = "";
    private String mine;
    /**
     * In announcement mode, refreshFilters never touches the network; it toggles a local priority
     * group instead.
     */
    private boolean announcements = false;

    /**
     * Sent as the fetch query unless it contains "tag:", in which case an empty query is sent.
     */
    private String search = "";

    public interface ActionListener {

        void onFiltersApplied(FilterSelection state, ArrayList filters);
    }

    /**
     * Uses a swap, not a shift, so the group that was last takes city's old slot. For example, [A,
     * city, B, C] becomes [A, C, B, city].
     */
    private void moveCityToEnd() {
        for (FilterGroup filter : (ArrayList<FilterGroup>) filters) {
            if ("city".equalsIgnoreCase(filter.getId())) {
                Collections.swap(filters, filters.indexOf(filter), filters.size() - 1);
                break;
            }
        }
    }

    /**
     * Puts type_id right after the sorting group when there is one (index 1), otherwise at index
     * 0. It then moves city to the end in either case.
     */
    private void placeTypeFilter(boolean isSort) {
        for (FilterGroup filter : (ArrayList<FilterGroup>) filters) {
            if ("type_id".equalsIgnoreCase(filter.getId())) {
                Collections.swap(filters, filters.indexOf(filter), isSort ? 1 : 0);
                moveCityToEnd();
                return;
            }
        }
        moveCityToEnd();
    }

    /**
     * Finds the sorting group by type, not by id. For example, [type_id, city, X, sort] → [sort,
     * city, X, type_id] → [sort, type_id, X, city]; city is already last.
     */
    private void moveSortingToFront() {
        for (Object filter1 : filters) {
            FilterGroup filter = (FilterGroup) filter1;
            if ("sorting".equalsIgnoreCase(filter.getType())) {
                Collections.swap(filters, filters.indexOf(filter), 0);
                placeTypeFilter(true);
                return;
            }
        }
        placeTypeFilter(false);
    }

    /**
     * Reconciles the selection with a freshly loaded group list. A group keeps its previous value
     * if that option still exists, otherwise it takes its first option; every group other than one
     * with id "sort" needs at least one option. Keys that match no group are dropped. For example,
     * {status:"7", sortBy:"date"} with status options [1,2] becomes {status:"1", sortBy:"date"}.
     */
    private void applySelectedFilters(ArrayList state) {
        HashMap newValues = new HashMap();

        for (FilterGroup sectionState : (ArrayList<FilterGroup>) state) {
            if (!"sort".equalsIgnoreCase(sectionState.getId())) {
                if (this.state.getValues().containsKey(sectionState.getId())) {
                    boolean alreadySelected = false;

                    for (FilterOption item : sectionState.getOptions()) {

                        if (item.getId().equalsIgnoreCase(this.state.getValues().get(sectionState.getId()))) {
                            newValues.put(sectionState.getId(), this.state.getValues().get(sectionState.getId()));
                            // sub_type_id survives only when the matched option's own sub-type
                            // equals the previous one.
                            if (AppUtils.emptyToNull(item.getSubTypeId()) != null && item.getSubTypeId().equalsIgnoreCase(this.state.getValues().get("sub_type_id"))) {

                                newValues.put("sub_type_id", this.state.getValues().get("sub_type_id"));
                            }
                            alreadySelected = true;
                        }
                    }

                    if (!alreadySelected) {
                        FilterOption firstOption = sectionState.getOptions().get(0);
                        newValues.put(sectionState.getId(), firstOption.getId());

                        if (AppUtils.emptyToNull(firstOption.getSubTypeId()) != null && firstOption.getSubTypeId().equalsIgnoreCase(this.state.getValues().get("sub_type_id"))) {

                            newValues.put("sub_type_id", firstOption.getSubTypeId());
                        }
                    }
                } else {
                    FilterOption firstOption = sectionState.getOptions().get(0);
                    newValues.put(sectionState.getId(), firstOption.getId());

                    if (AppUtils.emptyToNull(firstOption.getSubTypeId()) != null && firstOption.getSubTypeId().equalsIgnoreCase(this.state.getValues().get("sub_type_id"))) {

                        newValues.put("sub_type_id", firstOption.getSubTypeId());
                    }
                }
            }
        }
        // The sort keys are carried over unconditionally, even when null, because the server
        // groups do not carry the sort choice.
        newValues.put("sortBy", this.state.getValues().get("sortBy"));
        newValues.put("sort", this.state.getValues().get("sort"));
        this.state.setValues(newValues);
    }

    public SortFilterDialog() {
        // A default state exists so the field is not null before onCreateDialog replaces it.
        state = new FilterSelection();
    }

    public static SortFilterDialog newInstance(FilterSelection state, ArrayList filters,
                                               String type, String categoryId, String mine) {
        return newInstanceWithSearch(state, filters, type, categoryId, mine, "");
    }


    public static SortFilterDialog newInstanceWithSearch(FilterSelection state, ArrayList filters,
                                                         String type, String categoryId, String mine, String search) {
        SortFilterDialog fragment = new SortFilterDialog();

        Bundle args = new Bundle();
        args.putSerializable("state", state);
        args.putSerializable("filters", filters);
        args.putString("type", type);
        args.putString("category_id", categoryId);
        args.putString("mine", mine);
        args.putString("search", search);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This variant stores no search key, so onCreateDialog reads search as "".
     */
    public static SortFilterDialog newInstanceWithAnnouncements(FilterSelection state, ArrayList filters,
                                                                String type, String categoryId, String mine, boolean announcements) {
        SortFilterDialog fragment = new SortFilterDialog();

        Bundle args = new Bundle();
        args.putSerializable("state", state);
        args.putSerializable("filters", filters);
        args.putString("type", type);
        args.putString("category_id", categoryId);
        args.putString("mine", mine);
        args.putBoolean("announcements", announcements);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * sectionId is the group id whose value just changed, or "sort" for sort changes, so a sort
     * change fetches only if a group with id "sort" has refresh set.
     */
    private void refreshFilters(String sectionId) {

        if (!announcements) {
            for (FilterGroup filter : (ArrayList<FilterGroup>) filters) {
                if (sectionId.equalsIgnoreCase(filter.getId()) && filter.isRefresh()) {
                    //set disabled the apply button
                    applyButton.setEnabled(false);
                    // Each matching refresh group starts its own task. The category id is sent
                    // only for the "library" type, and the current values go along so the server
                    // can return the dependent options.
                    new FetchFiltersTask(type, this, this.mine,
                            type.equalsIgnoreCase("library") ? categoryId : "", state != null ? state.getValues() : null, search.contains("tag:") ? "" : search).execute(new String[0]);
                }
            }
        } else {
            // Announcement mode toggles a "priority" group locally, depending on whether the first
            // group's value is "1".
            boolean shouldRefresh = false;
            for (FilterGroup filter : (ArrayList<FilterGroup>) filters) {
                if (sectionId.equalsIgnoreCase(filter.getId()) && filter.isRefresh()) {
                    shouldRefresh = true;
                    break;
                }
            }
            if (shouldRefresh) {
                if (filters != null && !filters.isEmpty()) {
                    // For example, with one group whose value is "1", a priority group with
                    // options false/All and true/High Priority is appended, and the state gets
                    // priority "false" to match the first option.
                    if (filters.size() == 1 && (state.getValues().get(((FilterGroup) filters.get(0)).getId())).equalsIgnoreCase("1")) {
                        //ADD THE FILTER TO THE ADAPTER
                        FilterGroup priorityFilter = new FilterGroup();
                        priorityFilter.setName("High Priority");
                        priorityFilter.setId("priority");
                        priorityFilter.setType("dropdown");
                        priorityFilter.setRefresh(false);
                        ArrayList firstFilterOptions = new ArrayList();
                        FilterOption firstFilterOption = new FilterOption();
                        firstFilterOption.setId("false");
                        firstFilterOption.setName("All");
                        firstFilterOption.setSubTypeId("");
                        firstFilterOptions.add(firstFilterOption);
                        FilterOption secondFilterOption = new FilterOption();
                        secondFilterOption.setId("true");
                        secondFilterOption.setName("High Priority");
                        secondFilterOption.setSubTypeId("");
                        firstFilterOptions.add(secondFilterOption);
                        priorityFilter.setOptions(firstFilterOptions);
                        filters.add(priorityFilter);
                        state.getValues().put("priority", "false");
                        adapter.notifyDataSetChanged();
                    } else {
                        // With two groups and the first no longer "1", the priority group at index
                        // 1 and its state key are removed.
                        if (filters.size() == 2 && !(state.getValues().get(((FilterGroup) filters.get(0)).getId())).equalsIgnoreCase("1")) {
                            //DELETE THE FILTER FROM THE ADAPTER
                            filters.remove(1);
                            state.getValues().remove("priority");
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Called on the main thread by FetchFiltersTask. Apply is re-enabled even when parsing fails,
     * and a null parse keeps the previous groups.
     */
    @Override
    public void onFiltersLoaded(String result) {
        //set enabled the apply button
        applyButton.setEnabled(true);

        FilterState filtersState = FilterState.parseForSelection(result);

        if (filtersState != null) {
            this.filters = filtersState.getItems();
            // For "skills", the server's own selection replaces the local one; if the server sends
            // none, an error is shown and the dialog closes.
            if (type.equalsIgnoreCase("skills")) {
                if (filtersState.getValues() != null)
                    state.setValues(filtersState.getValues().getValues());
                else {
                    AppUtils.showErrorMessage(getActivity());
                    dismiss();
                }
            }
            // The selection is reconciled and the groups reordered before the adapter gets them,
            // so it shows valid choices in the expected order.
            this.applySelectedFilters(this.filters);
            this.moveSortingToFront();
            if (this.adapter != null) {
                adapter.setSortState(state);
                adapter.setSections(filters);
            }
        }
    }


    @Override
    public void onSortOrderChanged(FilterOption sortOption) {
        // Get the id and the order of the sort option
        String id = sortOption.getId();
        // Position 1 maps to ASC and every other position maps to DESC.
        String order = sortOption.getPosition() == 1 ? "ASC" : "DESC";

        // A new map is created when there are no values yet, so the puts below never run on a null
        // map.
        if (state.getValues() == null || state.getValues().isEmpty()) {
            HashMap values = new HashMap();
            values.put("sortBy", id);
            values.put("sort", order);
            state.setValues(values);
        } else {
            if (state.getValues().containsKey("sortBy"))
                state.getValues().remove("sortBy");
            state.getValues().put("sortBy", id);
            if (state.getValues().containsKey("sort"))
                state.getValues().remove("sort");
            state.getValues().put("sort", order);
        }
        refreshFilters("sort");
    }


    /**
     * The listener is taken from the parent fragment if there is one, otherwise from the activity.
     * If it does not implement ActionListener, a ClassCastException is thrown. An already set
     * listener is kept on reattach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (actionListener != null)
            return;

        Fragment targetFragment = getParentFragment();
        if (targetFragment != null) {
            try {
                this.actionListener = (ActionListener) targetFragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(targetFragment.toString() + " must implement Dialog_SortingFiltering.ActionListener");
            }
        } else {

            FragmentActivity activity = getActivity();
            try {
                this.actionListener = (ActionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement Dialog_SortingFiltering.ActionListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        View convertView = LayoutInflater.from(context).inflate(LayoutIds2.sortFilterDialog, null);

        // On first creation the arguments must come from a newInstance factory; after recreation
        // the saved instance state is read instead.
        state = (FilterSelection) (savedInstanceState == null
                ? getArguments().getSerializable("state") : savedInstanceState.getSerializable("state"));
        filters = (ArrayList) (savedInstanceState == null
                ? getArguments().getSerializable("filters") : savedInstanceState.getSerializable("filters"));
        type = savedInstanceState == null ? getArguments().getString("type", "") : savedInstanceState.getString("type", "");
        categoryId = savedInstanceState == null ? getArguments().getString("category_id", "") : savedInstanceState.getString("category_id", "");
        mine = savedInstanceState == null ? getArguments().getString("mine", "") : savedInstanceState.getString("mine", "");
        search = savedInstanceState == null ? getArguments().getString("search", "") : savedInstanceState.getString("search", "");
        announcements = savedInstanceState == null ? getArguments().getBoolean("announcements", false) : savedInstanceState.getBoolean("announcements", false);

        outerLayout = convertView.findViewById(ViewIds.outerLayout);
        this.recyclerView = convertView.findViewById(ViewIds.recyclerView);
        dismissLayout = convertView.findViewById(ViewIds.dismissLayout);
        cancelButton = convertView.findViewById(ViewIds.cancelButton);
        cancelButton.setText(AppUtils.translate("Cancel"));
        applyButton = convertView.findViewById(ViewIds.applyButton);
        applyButton.setText(AppUtils.translate("Apply"));

        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passes the live state and group list, then closes the dialog.
                actionListener.onFiltersApplied(state, filters);
                dismiss();
            }
        });

        // Tapping the outer area, the root view or the dismiss layout closes the dialog without
        // applying.
        outerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        dismissLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        Dialog dialog = new AlertDialog.Builder(context, StyleIds2.dialogTheme).setView(convertView)
                .create();

        // Drops the title bar and the default window background.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The adapter is built only after state is restored, so it receives the restored object.
        // Groups are reordered before setSections.
        this.adapter = new SectionAdapter(this, state);
        this.recyclerView.setAdapter(this.adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        this.moveSortingToFront();
        this.adapter.setSections(this.filters);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows on resume so they reflect the current state.
        if (recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the keys onCreateDialog reads back. The strings stored with putSerializable are
        // still read by getString because the stored values are Strings.
        savedInstanceState.putSerializable("state", state);
        savedInstanceState.putSerializable("filters", filters);
        savedInstanceState.putSerializable("type", type);
        savedInstanceState.putSerializable("category_id", categoryId);
        savedInstanceState.putSerializable("mine", mine);
        savedInstanceState.putSerializable("search", search);
        savedInstanceState.putBoolean("announcements", announcements);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (null != dialog) {
            // Set in onStart, when the dialog window exists, to make the dialog fill the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onOptionSelected(FilterOption option, String sectionId) {
        // The group's value is replaced. sub_type_id is set only when the option has one, so an
        // option without a sub-type leaves the previous sub_type_id in place.
        if (state.getValues() == null || state.getValues().isEmpty()) {
            HashMap values = new HashMap();
            values.put(sectionId, option.getId());
            state.setValues(values);
            if (AppUtils.emptyToNull(option.getSubTypeId()) != null)
                state.getValues().put("sub_type_id", option.getSubTypeId());
        } else {
            if (state.getValues().containsKey(sectionId))
                state.getValues().remove(sectionId);
            state.getValues().put(sectionId, option.getId());
            if (AppUtils.emptyToNull(option.getSubTypeId()) != null) {
                if (state.getValues().containsKey("sub_type_id"))
                    state.getValues().remove("sub_type_id");
                state.getValues().put("sub_type_id", option.getSubTypeId());
            }

        }
        // May start a fetch or toggle the priority group, depending on the group's refresh flag.
        refreshFilters(sectionId);
    }
}
