/*
 * Shows a curriculum's skills in a RecyclerView, loaded in pages of 20 from the shared
 * CurriculumViewModel, starting at page 1. A scroll listener requests the next page when the list
 * nears its end, and itemResults delivers each response. showSkills replaces the list for page 1
 * and appends for later pages. lastResult remembers the last delivered response so the same object
 * is not appended twice, and a failed later page steps page back so the next scroll retries it.
 */
package core.schoox.curricula;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.courses.LoadMoreAdapter;
import app.courses.PagedItemsResponse;

import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CurriculumSkillsFragment extends BaseFragment {

    private CurriculumViewModel viewModel;

    /**
     * Raw list owned by this fragment: replaced by page 1 items, grown by later pages and handed
     * to the adapter after each change; it survives view recreation because initViews only creates
     * it when null.
     */
    private ArrayList skills;
    /**
     * Sent as the page size with every request; being static, it is shared by all instances.
     */
    private static int pageSize = 20;

    private int page = 1;
    private boolean hasMore = false;

    private LinearLayoutManager layoutManager;
    private LoadMoreAdapter adapter;
    /**
     * LiveData hands its current value again to each new observer, for example after the view is
     * recreated, and comparing against this keeps that page from being appended a second time.
     */
    private PagedItemsResponse lastResult;

    private void setPage(int p) {
        page = p;
    }

    private int getPageSize() {
        return pageSize;
    }

    private ProgressBar progressBar;
    private TextView skillsTitle;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    private void initViews(View v) {

        if (skills == null) {
            skills = new ArrayList();
        }

        progressBar = v.findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        skillsTitle = v.findViewById(ViewIds.title);
        skillsTitle.setText(AppUtils.translate("Skills"));

        recyclerView = v.findViewById(ViewIds.recyclerView);
        emptyLayout = v.findViewById(ViewIds.emptyLayout);
        emptyText = v.findViewById(ViewIds.emptyText);
        emptyText.setText(AppUtils.translate("No skills to show"));

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LoadMoreAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItems(skills);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // Requests more when the last visible position is within 5 of the item count: with
                // 20 items and position 15 visible, 20 <= 20 triggers a request.
                boolean endHasBeenReached = layoutManager.getItemCount() <= layoutManager.findLastVisibleItemPosition() + 5;
                if (endHasBeenReached) {

                    // The adapter footer marks a request in flight and hasMore reflects the last
                    // page's isLoadMore, so scrolling during a load or after the final page sends
                    // nothing. The page is raised before the call so the observer treats the
                    // result as a later page.
                    if (!adapter.isShowFooter() && hasMore) {
                        setPage(page + 1);
                        viewModel.loadItems(getPageSize(), page);
                    }

                }

            }
        });
    }

    public static CurriculumSkillsFragment newInstance() {
        CurriculumSkillsFragment fragment = new CurriculumSkillsFragment();

        // Set arguments (if any)
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @SuppressWarnings("unchecked")
    private void showSkills(PagedItemsResponse result) {

        // A null or empty result changes views only on page 1; on later pages the list already
        // shown stays as it is.
        if (result == null || result.getItems().isEmpty()) {

            if (page == 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                skillsTitle.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {

            emptyLayout.setVisibility(View.GONE);
            skillsTitle.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            hasMore = result.isLoadMore();

            ArrayList listSkills = result.getItems();
            if (page == 1) {
                skills = listSkills;
            } else if (result != lastResult) {
                skills.addAll(listSkills);
            }

            adapter.setItems(skills);

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Obtain the shared ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(LayoutIds2.curriculumSkills, null);

        initViews(v);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel.itemResults.observe(getViewLifecycleOwner(), new Observer<PagedItemsResponse>() {
            @Override
            public void onChanged(PagedItemsResponse result) {
                if (result == null) {
                    showSkills(null);
                    return;
                }
                // Page 1 drives the full-screen spinner, while later pages show or hide the
                // adapter footer, which also gates new scroll requests.
                if (page == 1) {
                    progressBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
                } else {
                    if (adapter != null) {
                        adapter.setShowFooter(result.isLoading());
                        adapter.notifyDataSetChanged();
                    }
                }

                if (!result.isLoading()) {
                    if (AppUtils.parseError(result.getErrorMessage()) != null) {
                        AppUtils.handleError(getActivity());
                        showSkills(null);
                        // A failed later page steps back one page so the next scroll asks for it
                        // again; for example, page 3 failing sets page to 2, and the next request
                        // is for page 3.
                        if (page > 1 && result != lastResult) {
                            setPage(page - 1);
                        }
                    } else {

                        showSkills(result);
                    }

                }
                // Stored after every delivery, loading states included, so the identity check in
                // showSkills compares against the previous delivery.
                lastResult = result;
            }
        });
    }
}
