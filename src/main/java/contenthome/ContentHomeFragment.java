/*
 * Drives the library home screen. It restores a serializable state from the arguments or saved
 * instance state, asks a view model for content blocks on each resume, and passes the returned
 * sections and the stored category group to LibraryAdapter. Observers registered once the view
 * exists switch the loading, progress and terms views, show errors, reload blocks after a favorite
 * result, and show a terms panel when a response carries an active restriction. Accepting terms
 * runs a task whose text result hides the panel and reloads. Clicks coming back from the adapters
 * become Category objects forwarded to the parent fragment, cast to LibraryFragment.
 */
package contenthome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.AcceptTermsTask;
import app.library2.AnnouncementsAdapter;
import app.library2.BlocksResponse;
import app.library2.BlocksViewModel;
import app.library2.FavoriteResponse;
import app.library2.LibraryAdapter;
import app.library2.Section;
import app.catalog.Category;
import app.catalog.ItemsCallback;
import app.catalog.LibraryContentFragment;
import app.catalog.LibraryFile;
import app.catalog.LibraryItem;
import app.catalog.LibraryItemAdapter;
import app.catalog.TextCallback;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.content_library.content_card.Activity_ElementCard;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.AnalyticsHelper;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.LoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Library home screen showing content blocks, browse categories and the terms prompt.
 */
public class ContentHomeFragment extends BaseFragment implements AnnouncementsAdapter.ItemListener,
        TextCallback, LibraryItemAdapter.ItemActions, ItemsCallback {

    /**
     * Obtained through ViewModelProvider(this), so it is scoped to this fragment and kept across
     * configuration changes.
     */
    private BlocksViewModel viewModel;
    private LoadMoreListView listView;
    private RecyclerView recyclerView;
    private LibraryAdapter libraryAdapter;
    private Button actionButton;
    private EditText searchField;
    private RelativeLayout emptyLayout;
    private TextView termsView, termsLink;
    private ProgressBar progressBar;

    /**
     * Store the counts from onStatusCounts: firstVisible holds the new-files count and totalItems
     * holds in-progress plus ready. They are returned by getNewFilesCount and getFilesInProcess.
     */
    private int firstVisible, totalItems;
    /**
     * Mirrors the show argument of the last updateTerms call, so it is true while the terms panel
     * is visible.
     */
    private boolean termsAccepted;

    private Handler handler;
    /**
     * Holds the running accept-terms task so onDetach can cancel it.
     */
    private AsyncTask searchTask;

    /** Listens for load state changes in the fragment container. */
    private LibraryContentFragment.Host loadListener;

    /**
     * Holds the sections, category group and timestamp. It is read in onCreate and written back in
     * onSaveInstanceState, so the adapter can be refilled before any new response arrives.
     */
    private LibraryState state;


    /**
     * Must run after setupViews, because every observer touches views set up there. Tying the
     * observers to the view lifecycle removes them when the view is destroyed.
     */
    private void observeViewModel() {
        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading == null) {
                    return;
                }
                // While loading, the empty button is shown and the block list is hidden. When
                // loading ends, the list keeps whatever visibility it had.
                actionButton.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
                recyclerView.setVisibility(!loading ? recyclerView.getVisibility() : View.INVISIBLE);
            }
        });

        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String err) {
                if (TextUtils.isEmpty(err)) {
                    return;
                }
                AppUtils.showToast(getHostActivity(), err);
            }
        });

        viewModel.getUnfavoriteToast().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                if (show == null) {
                    return;
                }
                progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                // Passes true to the host only when this value turns false and the terms panel is
                // hidden.
                loadListener.setLoading(!show && emptyLayout.getVisibility() == View.GONE);
                recyclerView.setVisibility(!show ? recyclerView.getVisibility() : View.INVISIBLE);
            }
        });

        viewModel.getFavoriteResult().observe(getViewLifecycleOwner(), new Observer<FavoriteResponse>() {
            @Override
            public void onChanged(FavoriteResponse res) {
                if (res == null) {
                    return;
                }
                // Any non-null favorite result triggers a block reload with true as the second
                // argument; onResume passes false.
                viewModel.requestBlocks(state.timestamp, true);
            }
        });

        viewModel.getBlocks().observe(getViewLifecycleOwner(), new Observer<BlocksResponse>() {
            @Override
            public void onChanged(BlocksResponse blocksResponse) {
                if (blocksResponse == null) {
                    return;
                }
                BlocksResponse.Restriction restriction = blocksResponse.getData().getRestriction();
                // A restricted response shows the terms panel and leaves the sections unchanged.
                // Otherwise the sections replace state.items, and updateData then modifies that
                // same list to add the trailing category section.
                if (restriction != null && restriction.isRestricted()) {
                    updateTerms(restriction.isRestricted(), restriction.getMessage(), restriction.getLink());
                    loadListener.setLoading(false);
                } else {
                    loadListener.setLoading(true);
                    state.items = blocksResponse.getData().getSections();
                    libraryAdapter.updateData(state.items, state.group);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void setupViews(View view) {
        listView = view.findViewById(ViewIds.load_more_list);
        // Starts with an empty list; onStatusCounts later reaches this adapter by unwrapping the
        // HeaderViewListAdapter returned by listView.
        listView.setAdapter(new LibraryItemAdapter(getActivity(), 0, new ArrayList(), false, this));
        recyclerView = view.findViewById(ViewIds.blocks_list);
        progressBar = view.findViewById(ViewIds.progress_bar);
        searchField = view.findViewById(ViewIds.search_field);
        actionButton = view.findViewById(ViewIds.empty_button);
        actionButton.setText(AppUtils.translate("No items to show"));
        libraryAdapter = new LibraryAdapter(this);
        recyclerView.setAdapter(libraryAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Shows the sections from the restored state at once, before the first response arrives.
        libraryAdapter.updateData(state.items, state.group);

        // Handler() binds to the looper of the thread running setupViews, so the delayed search
        // runs on that thread.
        handler = new Handler();
        searchField.setVisibility(View.GONE);
        searchField.setHint(AppUtils.translate("Search all content"));
        searchField.setTypeface(AppUtils.defaultTypeface);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Each change cancels the pending search, which debounces typing. Typing "abcd"
                // quickly posts a single search for "abcd" 1000 ms after the last key. Shortening
                // the text to "ab" cancels the pending search and posts nothing.
                handler.removeCallbacksAndMessages(null);
                if (text.length() < 3) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Builds a category with id 0 and parent -1, which the parent fragment
                        // receives as the scope of the search.
                        Category cat = new Category();
                        cat.setId(0);
                        cat.setParentId(-1);
                        cat.setName(AppUtils.translate("All Content"));
                        ((app.catalog.LibraryFragment) getParentFragment()).showElementsFragment(null, cat, text.toString(), false);
                    }
                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        emptyLayout = view.findViewById(ViewIds.terms_layout);
        termsView = view.findViewById(ViewIds.terms_text);
        termsView.setTypeface(AppUtils.defaultTypeface);
        termsLink = view.findViewById(ViewIds.terms_link);
        termsLink.setText(AppUtils.translate("Read Terms"));
        termsLink.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is the tag set by updateTerms; a null or empty tag does nothing. If no
                // activity can open the link, startActivity throws, and that exception is logged
                // instead of crashing.
                String url = (String) v.getTag();
                if (url != null && !url.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            }
        });
        Button acceptButton = view.findViewById(ViewIds.accept_button);
        acceptButton.setTypeface(AppUtils.defaultTypeface);
        acceptButton.setText(AppUtils.translate("Accept"));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is given this fragment, and onTextReceived handles its result.
                searchTask = new AcceptTermsTask(ContentHomeFragment.this).execute();
            }
        });

        // Starts with the terms panel hidden. Passing nulls only works because show is false,
        // which skips the string checks.
        updateTerms(false, null, null);
    }


    /**
     * Uses the "state" key, the same key read by readState and written in onSaveInstanceState.
     */
    public static ContentHomeFragment newInstance(LibraryState state) {
        ContentHomeFragment fragment = new ContentHomeFragment();
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        fragment.setArguments(args);
        return fragment;
    }


    private void readState(Bundle args) {
        state = (LibraryState) args.getSerializable("state");
    }


    @Override
    public void deleteItem(LibraryItem item) {

    }


    @Override
    public void deletePermanently(LibraryItem item) {

    }


    @Override
    public void approveOrReject(LibraryItem item, boolean approved) {

    }


    /**
     * Converts the section into a category that has the section's id and title and parent -1, then
     * opens its elements with an empty query.
     */
    @Override
    public void onSectionClicked(Section section) {
        Category cat = new Category();
        cat.setId(section.getId());
        cat.setParentId(-1);
        cat.setName(section.getTitle());
        ((app.catalog.LibraryFragment) getParentFragment()).showElementsFragment(null, cat, "", false);
    }


    @Override
    public void onBlockCategorySelected(LibraryFile libFile, Category category, int position) {
        // An entry with id -1000 opens the category screen at the clicked position. Every other
        // category opens its elements within libFile.
        if (category.getId() == -1000) {
            ((app.catalog.LibraryFragment) getParentFragment()).showCategoryFragment(position, null);
        } else {
            ((app.catalog.LibraryFragment) getParentFragment()).showElementsFragment(libFile, category, "", false);
        }
    }


    @Override
    public int getNewFilesCount() {
        return firstVisible;
    }


    @Override
    public int getFilesInProcess() {
        return totalItems;
    }


    @Override
    public void onCategoryClicked(Category category) {
        ((app.catalog.LibraryFragment) getParentFragment()).showElementsFragment(null, category, "", false);
    }


    @Override
    public void openElementCard(int elementId) {
        Intent view = new Intent(getActivity(), Activity_ElementCard.class);
        view.putExtra("element_id", elementId);
        view.putExtra("current_category", "Library Home");
        startActivity(view);
    }


    @Override
    public void openPlayable(int position) {
        // not used here
    }


    @Override
    public void filterByTag(String tag) {
        // not used here
    }


    @Override
    public void openFirstTarget(int position) {
        // not used here
    }


    @Override
    public void showDetails(LibraryItem item) {
        // not used here
    }


    /**
     * Delegates to the host's terms prompt.
     */
    @Override
    public void openReadyFiles() {
        loadListener.showTermsPrompt();
    }


    /**
     * Example: newFiles 2, inProgress 1 and ready 0 give firstVisible 2 and totalItems 1. The sum
     * is 3, so the list is refreshed and shown. If all three are 0, the list is hidden.
     */
    @Override
    public void onStatusCounts(int newFiles, int inProgress, int ready) {
        firstVisible = newFiles;
        totalItems = inProgress + ready;
        if (totalItems + newFiles > 0) {
            LibraryItemAdapter adapter = (LibraryItemAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            adapter.notifyDataSetChanged();
            listView.onLoadMoreComplete();
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }


    /**
     * When show is true, message and url must be non-null because isEmpty is called on them. An
     * empty message hides the text and an empty url hides the link. Showing the panel also hides
     * the empty button and passes false to the host's setLoading.
     */
    public void updateTerms(boolean show, String message, String url) {
        termsAccepted = show;
        if (show) {
            if (message.isEmpty()) {
                termsView.setVisibility(View.GONE);
            } else {
                termsView.setVisibility(View.VISIBLE);
                termsView.setText(message);
            }
            if (url.isEmpty()) {
                termsLink.setVisibility(View.GONE);
            } else {
                termsLink.setVisibility(View.VISIBLE);
                termsLink.setTag(url);
            }
            emptyLayout.setVisibility(View.VISIBLE);
            loadListener.setLoading(false);
            actionButton.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void openItem(LibraryItem item) {
        Activity activity = getActivity();
        if (item.isEnabledFlag()) {
            AnalyticsHelper.logAssetEvent("resource_view", item, "Starting Page");
            String url = item.getUrl();
            Bundle bn = new Bundle();
            // Brightness is raised when the file name contains "photo", or when the caption
            // contains both "procedure" and "image"; both checks ignore case.
            boolean isPhoto = (item.getFileName() != null) && (item.getFileName().toLowerCase().contains("photo"));
            boolean isProcedure = (item.getCaption() != null) && (item.getCaption().toLowerCase().contains("procedure")) && (item.getCaption().toLowerCase().contains("image"));
            bn.putBoolean("fullBrightness", isProcedure || isPhoto);

            bn.putBoolean("wall", true);
            bn.putString("nolecture", AppUtils.translate("Library"));
            bn.putString("sendGA", "content");
            // Rewrites one specific https embed prefix to http; every other URL passes through
            // unchanged.
            bn.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));

            Intent i = new Intent(activity, WebsiteViewLollipop.class);
            i.putExtras(bn);
            activity.startActivity(i);
        } else {
            AppUtils.showToast(activity, AppUtils.translate("Cannot view this item"));
        }
    }


    @Override
    public String getLibraryType() {
        return "library";
    }


    @Override
    public void onItemsLoaded(List items) {
        // Reads only the first element, so the list must not be empty. Its attachments are copied
        // into a new list, and the first category with id -1000 is removed before the copy is
        // stored in the group.
        state.group = (LibraryFile) ((LibraryFile) items.get(0)).clone();
        ArrayList files = state.group.getAttachments();
        ArrayList<Category> cats = new ArrayList<Category>(files.subList(0, files.size()));
        for (Category c : cats) {
            if (c.getId() == -1000) {
                cats.remove(c);
                break;
            }
        }
        state.group.setAttachments(cats);
        libraryAdapter.updateData(state.items, state.group);
    }


    @Override
    public void onCategoriesLoaded(List categories) {
    }


    /**
     * Sends the change to the view model, then updates every loaded item with that resource id in
     * every section at once, so the screen reflects the change before blocks reload. Only adding a
     * favorite is logged to analytics.
     */
    @Override
    public void onFavoriteChanged(boolean favored, long fileId) {
        viewModel.toggleFavorite(state.timestamp, fileId, favored);
        for (Section section : (List<Section>) state.items) {
            for (LibraryItem item : (List<LibraryItem>) section.getItems()) {
                if (item.getResourceId() == fileId) {
                    item.setShared(favored);
                    if (favored) {
                        AnalyticsHelper.logAssetEvent("resource_favorite", item, "Library Home");
                    }
                }
            }
        }
        // Passing state.items back in is safe, because updateData removes the existing trailing
        // category section before appending a new one.
        libraryAdapter.updateData(state.items, state.group);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // loadListener is set only when the parent implements Host; otherwise it stays null.
        if (getParentFragment() instanceof LibraryContentFragment.Host) {
            loadListener = (LibraryContentFragment.Host) getParentFragment();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments; both store the state under the same
        // key.
        readState(savedInstanceState == null ? getArguments() : savedInstanceState);
        viewModel = new ViewModelProvider(this).get(BlocksViewModel.class);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragment_library_home, null);
        setupViews(view);
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels any accept-terms task still running; exceptions are logged instead of being
        // propagated.
        try {
            if (searchTask != null) {
                searchTask.cancel(true);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Blocks are requested on every resume, so returning to the screen refreshes them.
        viewModel.requestBlocks(state.timestamp, false);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The status list stays hidden until onStatusCounts reports a non-zero total.
        listView.setVisibility(View.GONE);
    }


    @Override
    public void onTextReceived(String content) {
        try {
            // Any non-null text counts as accepted terms: the panel is hidden and the blocks are
            // reloaded. Null text or any exception shows a generic error instead.
            if (content != null) {
                updateTerms(false, null, null);
                viewModel.requestBlocks(state.timestamp, true);
            } else {
                AppUtils.showErrorMessage(getActivity());
            }
        } catch (Exception e) {
            AppUtils.showErrorMessage(getActivity());
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are attached here because setupViews has already run inside onCreateView.
        observeViewModel();
    }


    /**
     * Carries the screen's data through the arguments and the saved instance state. The fragment
     * reads and replaces items and group directly.
     */
    public static class LibraryState implements Serializable {
        private List items = new ArrayList();
        private long timestamp;
        private LibraryFile group = new LibraryFile();
        private int sortOrder;

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setGroup(LibraryFile group) {
            this.group = group;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }
    }
}
