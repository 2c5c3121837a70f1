/*
 * Shows a paged list of coaching-session notes that comes from the activity-scoped
 * CoachingCardViewModel. Each SessionNotesPage emitted on offsetData goes through onNotesLoaded
 * into showNotes, which updates the paging state (pageOffset, hasMore, nextPageUrl), the download
 * row, the empty view and the add button. Scrolling near the end asks the view model for the next
 * page at nextPageUrl, and the adapter footer doubles as an in-flight flag so the scroll listener
 * sends no second request while one is showing. Opening or adding a note launches
 * Activity_CoachingNote through an activity-result launcher, and a RESULT_OK result reloads the
 * first page from notesTabServiceURL.
 */
package core.schoox.coaching.coaching_card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.activity.result.contract.ActivityResultContracts;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import java.util.ArrayList;

import app.model.SessionNotesPage;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CoachingNotesFragment extends BaseFragment implements SessionListAdapter.SessionClickListener {

    /**
     * Receives the download URL that showNotes stores in the download button's tag when the user
     * taps Download.
     */
    public interface NoteOpenListener {
        void openNote(String url);
    }

    private CoachingCardViewModel viewModel;
    /**
     * Accumulated notes shown by the adapter: replaced by a page whose total is 0, appended to
     * otherwise.
     */
    private ArrayList notes = new ArrayList<>();
    private long sessionId;
    /**
     * Set to the item count when a next page is requested and overwritten with the page total when
     * it arrives; onNotesLoaded reads it to decide whether the full loading overlay is shown.
     */
    private int pageOffset;

    private RecyclerView notesList;
    private SessionListAdapter notesAdapter;
    /**
     * Becomes true only when a page reports more items; an error or an empty page forces it false,
     * which stops scroll paging.
     */
    private boolean hasMore;
    private String nextPageUrl = "";
    private String notesTabServiceURL;
    private String saveNoteServiceURL;

    private RelativeLayout contentLayout, emptyLayout, downloadContainer;
    private TextView downloadTitle;
    private Button downloadButton;
    private FloatingActionButton addNoteButton;
    private NoteOpenListener listener;

    /**
     * Reads the URL from the clicked view's tag, so it depends on showNotes having set that tag;
     * without a listener the tap does nothing.
     */
    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = (String) view.getTag();
            if (listener != null) {
                listener.openNote(url);
            }
        }
    };

    /**
     * Registered as a field initializer, that is during construction, because AndroidX requires
     * registerForActivityResult before the fragment is created.
     */
    ActivityResultLauncher<Intent> noteLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onNoteResult(result)
    );

    /**
     * The listener is kept only in a field, so a fragment recreated by the system looks it up
     * again in onAttach.
     */
    public static CoachingNotesFragment newInstance(long sessionId, String notesTabServiceURL, String saveNoteServiceURL, NoteOpenListener listener) {
        CoachingNotesFragment f = new CoachingNotesFragment();
        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);
        args.putString("notesTabServiceURL", notesTabServiceURL);
        args.putString("saveNoteServiceURL", saveNoteServiceURL);
        f.setArguments(args);
        f.listener = listener;
        return f;
    }

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        // Scoped to the host activity, so this is the same CoachingCardViewModel instance the
        // sibling fragments get from the activity.
        viewModel = new ViewModelProvider(requireActivity()).get(CoachingCardViewModel.class);
        // Fallback for a recreated fragment: the parent fragment is tried before the host
        // activity, and if neither implements NoteOpenListener download taps are ignored.
        if (listener == null) {
            if (getParentFragment() instanceof NoteOpenListener) {
                listener = (NoteOpenListener) getParentFragment();
            } else if (ctx instanceof NoteOpenListener) {
                listener = (NoteOpenListener) ctx;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.coaching_notes, null);
        // Saved state wins over the arguments; both carry the same three keys, written by
        // newInstance and onSaveInstanceState.
        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getLong("sessionId");
            notesTabServiceURL = savedInstanceState.getString("notesTabServiceURL");
            saveNoteServiceURL = savedInstanceState.getString("saveNoteServiceURL");
        } else if (getArguments() != null) {
            sessionId = getArguments().getLong("sessionId");
            notesTabServiceURL = getArguments().getString("notesTabServiceURL");
            saveNoteServiceURL = getArguments().getString("saveNoteServiceURL");
        }
        // connect the views
        contentLayout = view.findViewById(ViewIds.loading_layout);
        emptyLayout = view.findViewById(ViewIds.empty_layout);
        TextView emptyTitle = view.findViewById(ViewIds.empty_text);
        emptyTitle.setText(AppUtils.localize("No data to show"));
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so the observer is dropped with the view, and a new view
        // receives the current value again.
        viewModel.offsetData.observe(getViewLifecycleOwner(), data -> onNotesLoaded(data));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong("sessionId", sessionId);
        outState.putString("notesTabServiceURL", notesTabServiceURL);
        outState.putString("saveNoteServiceURL", saveNoteServiceURL);
        super.onSaveInstanceState(outState);
    }

    private void bindViews(View view) {
        // connect the views
        downloadContainer = view.findViewById(ViewIds.download_notes_container);
        downloadTitle = view.findViewById(ViewIds.download_notes_title);
        downloadTitle.setText(AppUtils.localize("Download all notes"));
        downloadButton = view.findViewById(ViewIds.download_notes_button);
        downloadButton.setText(AppUtils.localize("Download"));

        notesAdapter = new SessionListAdapter();
        notesAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        notesList = view.findViewById(ViewIds.notes_list);
        notesList.setLayoutManager(layoutManager);
        notesList.setAdapter(notesAdapter);
        notesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 items and the last visible at position 14, 20 > 19 returns; at
                // position 15, 20 > 20 fails, so the next page is requested with pageOffset 20.
                int itemCount = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // request the next page when the end of the list is near
                if (hasMore) {
                    if (itemCount > (lastVisible + 5)) {
                        return;
                    }
                    if (notesAdapter.isShowFooter()) {
                        return;
                    }
                    // Shown before the request so later scroll events return at the footer check
                    // until showNotes hides it again.
                    notesAdapter.setShowFooter(true);
                    pageOffset = itemCount;
                    viewModel.loadSessionPage(nextPageUrl, sessionId, pageOffset);
                }
            }
        });

        addNoteButton = view.findViewById(ViewIds.add_note_button);
        addNoteButton.setOnClickListener(v -> onAddNoteClick(v));
    }

    private void onAddNoteClick(View view) {
        // Reuses the note-opening path with a note id of 0.
        onSessionSelected(0);
    }

    private void onNoteResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Reloads from offset 0 using the tab URL rather than nextPageUrl, so the list
            // restarts after a note is saved.
            viewModel.loadSessionPage(notesTabServiceURL, sessionId, 0);
        }
    }

    /**
     * A null page goes to the error state. The full overlay follows isLoading only on a first load
     * (pageOffset 0) or when no more pages exist, so loading an appended page leaves the list
     * visible with its footer. Pages still loading are not passed on.
     */
    private void onNotesLoaded(SessionNotesPage data) {
        if (data == null) {
            showNotes(null);
            return;
        }
        if ((pageOffset == 0) || !hasMore) {
            contentLayout.setVisibility(data.isLoading() ? View.VISIBLE : View.GONE);
        }
        if (!data.isLoading()) {
            showNotes(data);
        }
    }

    /**
     * A null page shows an error and the empty view and stops paging. Otherwise the page total
     * decides replace versus append: a page with total 0 and items replaces the list, a page with
     * total 20 is added after the current notes. An empty page with total 0 shows the empty view,
     * while an empty page with a nonzero total only hides the footer and keeps the list.
     */
    private void showNotes(SessionNotesPage data) {
        if (data == null){
            AppUtils.showError(getActivity());
            hasMore = false;
            emptyLayout.setVisibility(View.VISIBLE);
            notesList.setVisibility(View.GONE);
        }else {
            pageOffset = data.getTotal();
            hasMore = data.isHasMore();
            nextPageUrl = data.getNextHref();
            // The download handler is attached only while the page allows downloads and is cleared
            // otherwise, so a stale URL tag cannot be opened.
            if (data.isCanDownloadNotes()) {
                downloadContainer.setVisibility(View.VISIBLE);
                downloadButton.setTag(data.getDownloadNotesUrl());
                downloadButton.setOnClickListener(downloadClickListener);
            }else {
                downloadContainer.setVisibility(View.GONE);
                downloadButton.setOnClickListener(null);
            }
            if ((data.getSessionNotes() == null) || (data.getSessionNotes().isEmpty())) {
                hasMore = false;
                if (data.getTotal() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    notesList.setVisibility(View.GONE);
                } else {
                    notesAdapter.setShowFooter(false);
                    notesAdapter.notifyDataSetChanged();
                }
            }else {
                emptyLayout.setVisibility(View.GONE);
                notesList.setVisibility(View.VISIBLE);
                notesAdapter.setShowFooter(false);
                if (data.getTotal() == 0) {
                    // Takes the page's own list object as the backing list, which later pages then
                    // append to.
                    notes = data.getSessionNotes();
                } else {
                    notes.addAll(data.getSessionNotes());
                }
                notesAdapter.setItems(notes);
            }
            // add a note
            if (data.isCanCreate()) {
                addNoteButton.setVisibility(View.VISIBLE);
            }else {
                addNoteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the session id, note id and save URL as extras; going through noteLauncher routes the
     * result back to onNoteResult.
     */
    @Override
    public void onSessionSelected(long noteId) {
        // goto the activity
        Intent launch = new Intent(Application_Schoox.getAppContext(), Activity_CoachingNote.class);
        launch.putExtra("sessionId",sessionId);
        launch.putExtra("noteId",noteId);
        launch.putExtra("saveNoteServiceURL",saveNoteServiceURL);
        noteLauncher.launch(launch);
    }
}
