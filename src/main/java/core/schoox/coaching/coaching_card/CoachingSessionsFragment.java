/*
 * Lists entries from the activity-scoped CoachingCardViewModel's itemsData in a PersonCardAdapter,
 * switching between a loading overlay, an empty view and the list as each ApiResponse arrives. A
 * person action reported by the adapter opens Activity_CoachingCard for the session id it passes.
 */
package core.schoox.coaching.coaching_card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import app.model.ApiResponse;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CoachingSessionsFragment extends BaseFragment implements PersonCardAdapter.PersonActionListener {

    private CoachingCardViewModel viewModel;
    private long sessionId;

    private RelativeLayout containerLayout, emptyLayout;
    private RecyclerView sessionsList;
    private PersonCardAdapter adapter;

    public static CoachingSessionsFragment newInstance(long sessionId) {
        CoachingSessionsFragment f = new CoachingSessionsFragment();
        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        viewModel = new ViewModelProvider(requireActivity()).get(CoachingCardViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.coaching_sessions, null);
        // Saved state wins over the arguments; both use the "sessionId" key.
        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getLong("sessionId");
        } else if (getArguments() != null) {
            sessionId = getArguments().getLong("sessionId");
        }
        // connect the views
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so a recreated view gets the current itemsData value again.
        viewModel.itemsData.observe(getViewLifecycleOwner(), data -> onSessionsLoaded(data));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong("sessionId", sessionId);
        super.onSaveInstanceState(outState);
    }

    private void bindViews(View view) {
        containerLayout = view.findViewById(ViewIds.loading_layout);
        emptyLayout = view.findViewById(ViewIds.empty_layout);
        TextView emptyTitle = view.findViewById(ViewIds.empty_text);
        emptyTitle.setText(AppUtils.localize("No data to show"));
        // connect the list
        sessionsList = view.findViewById(ViewIds.sessions_list);
        adapter = new PersonCardAdapter(sessionId);
        adapter.setListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        sessionsList.setAdapter(adapter);
        sessionsList.setLayoutManager(manager);
    }

    /**
     * A null response goes straight to the empty state; otherwise the overlay follows isLoading
     * and only a finished response reaches showSessions.
     */
    private void onSessionsLoaded(ApiResponse result) {
        if (result == null) {
            showSessions(null);
            return;
        }
        containerLayout.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
        if (!result.isLoading()) {
            showSessions(result);
        }
    }

    /**
     * A null response and an empty result list both show the empty view and also hide the overlay,
     * so a failed load does not leave the spinner up.
     */
    private void showSessions(ApiResponse response) {
        if (response == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            sessionsList.setVisibility(View.GONE);
            containerLayout.setVisibility(View.GONE);
            return;
        }
        if (response.getResults().isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            sessionsList.setVisibility(View.GONE);
            containerLayout.setVisibility(View.GONE);
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        sessionsList.setVisibility(View.VISIBLE);
        // Each delivery hands the full result list to the adapter; nothing is appended here.
        adapter.setItems(response.getResults());
    }

    @Override
    public void onPersonAction(long sessionId) {
        Intent launch = new Intent(Application_Schoox.getAppContext(), Activity_CoachingCard.class);
        launch.putExtra("sessionId",sessionId);
        // Started without a result launcher, so returning from the card does not reload this list.
        startActivity(launch);
    }
}
