/*
 * Shows a selectable list of Academy items in a RecyclerView. A progress bar and an "empty" button
 * swap visibility with it as the screen moves between loading, results and no results. The host
 * activity must implement FragmentListener. It is captured in onAttach and handed this fragment
 * through registerFragment once the activity exists. After that it gets the selection count and
 * list each time UserSelectAdapter reports a selection or deselection. setItems and filterItems
 * bind a new UserSelectAdapter around the shared displayedItems and selectedItems lists, and both
 * touch the views, so onCreateView must have run first.
 */
package core.schoox.content_library;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.Academy;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link AcademyListFragment.FragmentListener}
 * interface.
 */
public class AcademyListFragment extends Fragment implements UserSelectAdapter.UserSelectionListener {

    /**
     * The list currently bound to the adapter; filterItems clears and refills this same object in
     * place rather than replacing it.
     */
    private ArrayList displayedItems;
    /**
     * The caller's own list from setItems, shared with the adapter and changed in place by the
     * selection callbacks, so the caller sees every add and remove.
     */
    private ArrayList selectedItems;
    /**
     * Handed to every UserSelectAdapter built here; it is set only by newInstance and not stored
     * in arguments, so an instance created through the empty constructor has false.
     */
    private boolean readOnly;
    private FragmentListener listener;
    private ProgressBar progressBar;
    private Button emptyButton;
    private RecyclerView recyclerView;
    private View rootView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AcademyListFragment() {
    }

    public static AcademyListFragment newInstance(boolean readOnly) {
        AcademyListFragment fragment = new AcademyListFragment();

        fragment.readOnly = readOnly;

        return fragment;
    }

    @Override
    public void onUserDeselected(Academy item) {

        // Matches by id rather than by object identity, so a different Academy object with the
        // same id is removed; only the first match goes, and the listener hears nothing when no id
        // matches.
        for (int i = 0; i < selectedItems.size(); i++) {
            if (((Academy)selectedItems.get(i)).getId() == item.getId()) {
                selectedItems.remove(i);
                if (listener != null) {
                    listener.onSelectionChanged(selectedItems.size(), selectedItems);
                }
                break;
            }
        }
    }

    @Override
    public void onUserSelected(Academy item, int position) {

        // Appends without checking for an existing entry with the same id; the position argument
        // is not used here.
        selectedItems.add(item);

        if (listener != null) {
            listener.onSelectionChanged(selectedItems.size(), selectedItems);
        }
    }

    /**
     * Replaces the adapter on every call and picks the visible view by size, e.g. an empty list
     * hides the RecyclerView and shows the empty button.
     */
    public void setItems(ArrayList items, ArrayList selected) {

        displayedItems = items;
        selectedItems = selected;
        recyclerView.setAdapter(new UserSelectAdapter(getContext(), displayedItems, this, selectedItems, readOnly));

        progressBar.setVisibility(View.GONE);

        if (displayedItems.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // listener is non-null here because onAttach, which sets it or throws, runs before
        // onActivityCreated.
        listener.registerFragment(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FragmentListener fails fast with a RuntimeException
        // during attach.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds2.fragment_academy_list, container, false);

        progressBar = rootView.findViewById(ViewIds.progress_bar);
        emptyButton = rootView.findViewById(ViewIds.empty_button);
        emptyButton.setText(AppUtils.localize("No academies found"));
        emptyButton.setTypeface(AppUtils.typeface);

        // Both start hidden; the progress bar only appears through showLoading.
        progressBar.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(ViewIds.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // When the view is recreated after items were already set, the kept lists are rebound;
        // while displayedItems is still null none of the branches runs and the views stay as set
        // above.
        if (displayedItems != null && displayedItems.size() > 0) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(new UserSelectAdapter(getContext(), displayedItems, this, selectedItems, readOnly));
        } else if (displayedItems != null && displayedItems.size() == 0) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the selection callbacks, which check for null, stop notifying a detached
        // host.
        listener = null;
    }

    /**
     * Clears displayedItems before scanning, so items must be a separate full list; were it
     * displayedItems itself, the loop would see it already empty. A query that is empty after
     * trimming matches every name, because contains("") is true.
     */
    public void filterItems(ArrayList items, String query) {

        displayedItems.clear();
        query = query.toLowerCase().trim();

        for (Academy item: (ArrayList<Academy>) items) {
            // The query and the name are both lowercased, so names are matched case-insensitively. For
            // example, query "Sales" becomes "sales" and matches the name "Sales Academy".
            if (item.getName().toLowerCase().contains(query)) {
                displayedItems.add(item);
            }
        }

        progressBar.setVisibility(View.GONE);

        // The adapter is rebuilt only when something matched; with no matches the old adapter
        // stays but the list is hidden behind the empty button.
        if (displayedItems.size() > 0) {
            recyclerView.setAdapter(new UserSelectAdapter(getContext(), displayedItems, this, selectedItems, readOnly));
            recyclerView.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exceptions are swallowed, e.g. the NullPointerException from calling this before
     * onCreateView has found the views.
     */
    public void showLoading() {

        try {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
        } catch (Exception ex) {

        }
    }

    /**
     * Implemented by the host activity; onSelectionChanged receives the selectedItems list itself,
     * not a copy.
     */
    public interface FragmentListener {
        void registerFragment(AcademyListFragment self);
        void onSelectionChanged(int count, ArrayList items);
    }
}
