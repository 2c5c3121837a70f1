/*
 * Shows a member's past completions of one course as a vertical list in which each row lets the
 * user enter and save an external ID. newInstance packs the member, course and member type into
 * the arguments, and onCreateView reads them back, binds the views and gets a DashboardViewModel
 * scoped to this fragment. onViewCreated then observes the view model's error, loading, list and
 * count streams and, unless memberId is -1, asks it to load the data. Each list emission builds a
 * new ExternalIdAdapter with this fragment as its save listener. A save goes back to the view
 * model through loadCount, and a count result of zero shows a confirmation snackbar.
 */
package app.course;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.dashboard3.Completion;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.List;

public class CompletionsFragment extends Fragment implements ExternalIdAdapter.ExternalIdSaveListener {

    private View view;
    private long memberId;
    private long courseId;
    private int memberType;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private RelativeLayout emptyLayout;
    private Button emptyButton;
    private Context context;
    private Application_Schoox application;
    private DashboardViewModel viewModel;
    private ExternalIdAdapter adapter;
    /**
     * Set in onCreateView so that setupAdapter can pass this fragment to the adapter as its save
     * listener.
     */
    private CompletionsFragment self;

    /**
     * memberId and memberType are unboxed when stored, so both must be non-null; the keys written
     * here are the ones onCreateView reads back.
     */
    public static CompletionsFragment newInstance(Long memberId, long courseId, Integer memberType) {
        CompletionsFragment fragment = new CompletionsFragment();
        Bundle args = new Bundle();
        args.putLong("member", memberId);
        args.putLong("courseId", courseId);
        args.putInt("memberType", memberType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onExternalIdSaved(Completion item, int index, String externalId) {
        AppUtils.log(externalId);
        // Sends the text typed into the row, not the item's stored external ID, together with the
        // current user, member, course and completion IDs; the result arrives through
        // countLiveData.
        viewModel.loadCount(application.getCurrentUser().getId(), memberId, 3, courseId, item.getId(), externalId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.log("onAttach");
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(LayoutIds2.pastCompletionsFragment, container, false);

        // Without arguments the IDs keep their default of 0, so onViewCreated still loads with
        // memberId 0 instead of taking the -1 empty path.
        if (getArguments() != null) {
            memberId = getArguments().getLong("member");
            courseId = getArguments().getLong("courseId");
            memberType = getArguments().getInt("memberType");
        }

        recyclerView = view.findViewById(ViewIds.completionsRecycler);
        progressBar = view.findViewById(ViewIds.loadingProgress);
        contentLayout = view.findViewById(ViewIds.contentLayout);
        emptyLayout = view.findViewById(ViewIds.emptyLayout);
        emptyButton = view.findViewById(ViewIds.emptyMessage);
        emptyButton.setText(AppUtils.localize("No past completions to show"));

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        // The cast requires the host application to be Application_Schoox; it supplies the current
        // user ID for both loads and saves.
        application = (Application_Schoox) getActivity().getApplication();

        viewModel = new ViewModelProvider(this)
                .get(DashboardViewModel.class);

        self = this;

        return view;
    }

    private void setupAdapter(List list) {
        adapter = new ExternalIdAdapter(getContext(), list, self);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each observer uses the view lifecycle owner, so it is removed when the view is destroyed
        // and never touches views from an earlier onCreateView; the error code itself is ignored
        // and every error shows the same message.
        viewModel.errorLiveData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                showError(value);
            }

            private void showError(Integer code) {
                AppUtils.showErrorMessage(getActivity());
            }
        });
        viewModel.loadingLiveData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                updateLoading(show);
            }

            private void updateLoading(Boolean show) {
                // The spinner and the content are shown alternately: true hides the content and
                // false hides the spinner.
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
        viewModel.courseListLiveData.observe(getViewLifecycleOwner(), new Observer<List>() {
            @Override
            public void onChanged(List list) {
                onListLoaded(list);
            }

            private void onListLoaded(List list) {
                // The empty view is hidden first so that a non-empty result after an empty one
                // clears it; each emission replaces the adapter, which drops any text typed into
                // the old one.
                emptyLayout.setVisibility(View.GONE);
                if (!list.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    setupAdapter(list);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        viewModel.countLiveData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                onSaveResult(value);
            }

            private void onSaveResult(Integer value) {
                // Only a count of exactly 0 counts as success; null or any other value shows
                // nothing.
                if (value != null && value.intValue() == 0) {
                    // The snackbar is anchored to a view in the host activity, so the activity
                    // layout must contain rootLayout.
                    Snackbar.make(CompletionsFragment.this.getActivity().findViewById(ViewIds.rootLayout), AppUtils.localize("External ID saved"), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // A memberId of -1 means there is no member to load: the spinner is hidden and the empty
        // message is shown without calling the view model.
        if (memberId != -1) {
            viewModel.loadDashboard(application.getCurrentUser().getId(), memberId, courseId, memberType);
        } else {
            progressBar.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

}
