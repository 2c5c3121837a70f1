/*
 * Shows a member's past completions for one curriculum as a list of dates, with a progress bar
 * while loading and an empty view when there is nothing to show. newInstance stores the member id,
 * curriculum id and member type as arguments. onCreateView reads them, finds the views and obtains
 * a CurriculumViewModel scoped to this fragment. onViewCreated then observes the view model's
 * error code, loading flag and item list before asking it to load, so results from that load reach
 * the observers.
 */
package app.member.dashboard;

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

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.List;

public class PastCompletionsFragment extends Fragment {

    private Context context;
    private View root;
    private PastCompletionsFragment fragment;
    private long memberId;
    private Application_Schoox app;
    private CurriculumViewModel viewModel;
    private long curriculumId;
    private int memberType;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private CompletionAdapter adapter;
    private RelativeLayout noMemberView;
    private Button emptyButton;


    /**
     * Each new item list gets a fresh adapter rather than updating the current one.
     */
    private void showCompletions(List items) {
        adapter = new CompletionAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * memberId and memberType are boxed, so passing null makes the put calls throw
     * NullPointerException when they unbox.
     */
    public static PastCompletionsFragment newInstance(Long memberId, long curriculumId, Integer memberType) {
        PastCompletionsFragment fragment = new PastCompletionsFragment();
        Bundle args = new Bundle();
        args.putLong("memberId", memberId);
        args.putLong("curriculumId", curriculumId);
        args.putInt("memberType", memberType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.log("onAttach");
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(LayoutIds2.fragmentPastCompletions, container, false);
        // Without arguments the ids keep their field default of zero, not the -1 that
        // onViewCreated treats as no member, so a load still runs.
        if (getArguments() != null) {
            memberId = getArguments().getLong("memberId");
            curriculumId = getArguments().getLong("curriculumId");
            memberType = getArguments().getInt("memberType");
        }
        recyclerView = root.findViewById(ViewIds.completionsList);
        progressBar = root.findViewById(ViewIds.progressBar);
        contentLayout = root.findViewById(ViewIds.contentLayout);
        noMemberView = root.findViewById(ViewIds.emptyLayout);
        emptyButton = root.findViewById(ViewIds.emptyButton);
        emptyButton.setText(AppUtils.translate("No past completions to show"));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        app = (Application_Schoox) getActivity().getApplication();
        // Created here, before onViewCreated, because the observers registered there read this
        // field.
        viewModel = new ViewModelProvider(this).get(CurriculumViewModel.class);
        fragment = this;

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any posted code shows the generic error; the value of the code is not inspected.
        viewModel.resultCode.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                AppUtils.showError(getActivity());
            }
        });
        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // The bar and the content layout are kept in opposite states: true shows only the
                // bar, false only the content.
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                contentLayout.setVisibility(!loading ? View.VISIBLE : View.GONE);
            }
        });
        viewModel.items.observe(getViewLifecycleOwner(), new Observer<List>() {

            @Override
            public void onChanged(List items) {
                // The empty view is hidden first and shown again only when the list has no
                // entries, so each update leaves exactly one of the list and the empty view
                // visible.
                noMemberView.setVisibility(View.GONE);
                if (!items.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    showCompletions(items);
                } else {
                    noMemberView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

        // A member id of -1 means no member is selected: nothing is loaded, the progress bar is
        // hidden and the empty view is shown directly.
        if (memberId != -1)
            viewModel.loadCurriculum(app.getSession().getId(), memberId, curriculumId,memberType);
        else {
            progressBar.setVisibility(View.GONE);
            noMemberView.setVisibility(View.VISIBLE);
        }
    }
}
