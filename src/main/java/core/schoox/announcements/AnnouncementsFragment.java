/*
 * Shows the announcements the user sent in a list that loads more pages as the user scrolls, using
 * a DashboardViewModel shared through the host activity. Every page request goes through loadPage,
 * which records its offset and calls loadGroups. The page comes back on getGroupTwoResults, and
 * showPage uses the recorded offset to decide whether to replace or extend the list. The
 * getStepTwoResults observer and a successful getTypeTwoItems response both restart at page 0. Row
 * taps open other screens or a delete dialog, whose choice is passed back to the view model.
 */
package core.schoox.announcements;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import announcements.Announcement;
import announcements.AnnouncementPage;
import announcements.DashboardViewModel;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

/**
 * The Sent tab (tab 2) of the announcements: the announcements the user sent, newest first, paged
 * on scrolling. Its first page is asked for once the tab's filter types arrive; a delete reloads
 * the list.
 */
public class AnnouncementsFragment extends BaseFragment implements AnnouncementsAdapter.AnnouncementActionListener,
        DeleteOptionsDialog.DeleteOptionListener {

    /**
     * Tab number sent with every list request, every loadTypedItems call and the read-more intent,
     * so all of them address the same tab.
     */
    private static final int TAB = 2;

    private DashboardViewModel viewModel;
    private AnnouncementsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView announcementsList;
    private LinearLayout emptyView;
    private ProgressBar progressBar;
    /**
     * Everything loaded so far across pages. Its size is the offset of the next page, and the
     * whole list is handed to the adapter after each page.
     */
    private final ArrayList<Announcement> announcements = new ArrayList<>();
    /**
     * Copied from the last page received; while it is false the scroll listener never asks for
     * more.
     */
    private boolean hasMore;
    /**
     * Offset of the most recent request, read by showPage: 0 means the arriving page replaces the
     * list, any other value appends to it.
     */
    private int offset;

    public static AnnouncementsFragment newInstance() {
        AnnouncementsFragment fragment = new AnnouncementsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Obtained from the activity, so the same DashboardViewModel and its LiveData are shared
        // with anything else in that activity that asks for it.
        viewModel = new ViewModelProvider(requireActivity()).get(DashboardViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.announcementsTabOne, null);
        emptyView = root.findViewById(ViewIds.emptyLayout);
        ((TextView) root.findViewById(ViewIds.emptyText)).setText(AppUtils.translate("No announcements to show"));
        // Filters are hidden here, and every request passes empty filter values (0, 0 and an empty
        // map).
        root.findViewById(ViewIds.filtersLayout).setVisibility(View.GONE);
        root.findViewById(ViewIds.filterButton).setVisibility(View.GONE);
        progressBar = root.findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        announcementsList = root.findViewById(ViewIds.announcementsList);
        adapter = new AnnouncementsAdapter();
        adapter.setListener(this);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        announcementsList.setLayoutManager(layoutManager);
        announcementsList.setAdapter(adapter);
        announcementsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int count = layoutManager.getItemCount();
                // Loads ahead when the last visible row is within five of the end: with 20 items
                // and row 15 visible, 20 <= 15 + 5 triggers a load. The footer flag stops later
                // scroll events from requesting the same page again until showPage clears it.
                if (hasMore && !adapter.isShowingFooter() && count <= layoutManager.findLastVisibleItemPosition() + 5) {
                    adapter.setShowFooter(true);
                    // The offset is the number of rows already held, e.g. 20 after one page of 20.
                    loadPage(announcements.size());
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getStepTwoResults().observe(getViewLifecycleOwner(), response -> loadPage(0));
        viewModel.getGroupTwoResults().observe(getViewLifecycleOwner(), this::showPage);
        // A response accepted by checkResponse reloads from page 0 with the spinner showing; a
        // rejected one stops the spinner and shows a generic error.
        viewModel.getTypeTwoItems().observe(getViewLifecycleOwner(), response -> {
            if (AppUtils.checkResponse(response) != null) {
                progressBar.setVisibility(View.VISIBLE);
                loadPage(0);
            } else {
                progressBar.setVisibility(View.GONE);
                AppUtils.showGenericError(getActivity());
            }
        });
    }

    private void loadPage(int offset) {
        this.offset = offset;
        viewModel.loadGroups(offset, TAB, 0, 0, new HashMap<>());
    }

    private void showPage(String json) {
        // The spinner and footer are cleared before parsing, so both stop whether the page
        // succeeds or fails.
        progressBar.setVisibility(View.GONE);
        adapter.setShowFooter(false);
        // A response rejected by checkResponse counts as no page: the empty view replaces the list
        // even if earlier pages were shown, and hasMore keeps its previous value.
        AnnouncementPage page = AppUtils.checkResponse(json) == null ? null : AnnouncementPage.parse(json);
        if (page == null) {
            emptyView.setVisibility(View.VISIBLE);
            announcementsList.setVisibility(View.GONE);
            return;
        }
        hasMore = page.isMore();
        // Page 0 replaces the list, so reloading from the start never duplicates rows.
        if (offset == 0)
            announcements.clear();
        announcements.addAll(page.getAnnouncements());
        emptyView.setVisibility(announcements.isEmpty() ? View.VISIBLE : View.GONE);
        announcementsList.setVisibility(announcements.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.setItems(announcements);
    }

    @Override
    public void onReadMoreClick(Announcement announcement) {
        Intent intent = new Intent(getActivity(), Activity_Announcement.class);
        intent.putExtra("announcement", announcement);
        intent.putExtra("tab", TAB);
        startActivity(intent);
    }

    @Override
    public void onReplyClick(Announcement announcement) {
        // Opens DeleteOptionsDialog with the announcement's delete flags and id; the option the
        // user picks comes back through onDeleteOption.
        new DeleteOptionsDialog(this, announcement.canDelete(), announcement.isDeleteAll(), announcement.getId()).show(getFragmentManager(), "");
    }

    @Override
    public void onDeleteOption(String deleteType, long announcementId) {
        // Both options show the spinner and call loadTypedItems with this tab and the id,
        // differing only in the last flag (false for "delete_for_me", true for "delete_for_all");
        // any other string does nothing.
        switch (deleteType) {
            case "delete_for_me":
                progressBar.setVisibility(View.VISIBLE);
                viewModel.loadTypedItems(TAB, announcementId, false);
                break;
            case "delete_for_all":
                progressBar.setVisibility(View.VISIBLE);
                viewModel.loadTypedItems(TAB, announcementId, true);
                break;
        }
    }

    @Override
    public void onDeleteClick(Announcement announcement) {
        // Opens the curriculum card for the announcement's parent id.
        Intent intent = new Intent(getActivity(), Activity_CurriculumCardNew.class);
        intent.putExtra("id", announcement.getParentId());
        startActivity(intent);
    }

    @Override
    public void onEditClick(Announcement announcement) {
        Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
        // The course card takes an int id, so the long parent id is narrowed by the cast; a value
        // outside the int range would wrap.
        intent.putExtra("courseId", (int) announcement.getParentId());
        intent.putExtra("courseTitle", announcement.getParentName());
        startActivity(intent);
    }
}
