/*
 * Shows a paged list of library items for a category or group, and handles the per-item actions
 * that the row adapter reports: play, open card, favorite toggle, approve, delete and tag filter.
 * A parent fragment implementing Host owns loading. It pushes data in through setElements,
 * appendElements and onStatusCounts, and receives deletions, load-more requests and reload
 * requests back. Local broadcasts from other screens patch or remove entries in the elements list
 * and redraw through refreshList. A terms panel can cover the list; accepting it runs
 * AcceptTermsTask, whose reply in onTextReceived hides the panel and asks the host to reload.
 */
package app.catalog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.library2.FavoriteResponse;
import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.content_library.Activity_EditExpirationDate;
import core.schoox.content_library.content_card.Activity_ElementCard;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AnalyticsHelper;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.LoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LibraryContentFragment extends BaseFragment implements LibraryItemAdapter.ItemActions, ContentActionHandler.ActionCallback, TextCallback, FavoriteListener, AlertDialogFragment.DialogClickListener, ItemsCallback {

    /**
     * Raw list of LibraryItem objects. The adapter is built over this same list, so in-place
     * changes show after refreshList, while setElements swaps the reference and builds a new
     * adapter.
     */
    private ArrayList elements = new ArrayList();
    /**
     * Position the item held just before removal, passed to the host; indexOf gives -1 if the item
     * was not in the list.
     */
    private int removedIndex;
    private LoadMoreListView listView;
    private Button emptyButton;
    /**
     * Resource id of the item whose favorite toggle is in flight; 0 means none, and a matching
     * reply resets it to 0.
     */
    private int favoriteId = 0;
    private String filterText;
    private ProgressBar progressBar;
    /**
     * A value above 0 means group content. It changes the delete message, the analytics label and
     * the group_content extra for the card screen.
     */
    private int groupId;
    /**
     * Pending plus processing count from onStatusCounts. getFilesInProcess reports it, and the
     * empty state needs it at 0.
     */
    private int totalCount;
    /**
     * The total count from onStatusCounts, reported by getNewFilesCount and checked by the
     * empty-state rule.
     */
    private int localCount;
    /**
     * Position of the last item opened for play, kept across recreation; -1 means none, and any
     * other value makes onResume scroll back to it.
     */
    private int viewedIndex;
    private Application_Schoox app;
    /**
     * Category from the newInstance arguments. It is used for analytics and as the fallback name
     * for the card screen.
     */
    private Category argCategory;
    /**
     * Category set by the host through setCategory. It chooses the delete wording, the favorite
     * analytics name and the first choice of card category name.
     */
    private Category category;
    /**
     * Set to this in onCreateView so adapters and anonymous listeners can pass the fragment along.
     */
    private LibraryContentFragment fragment;
    /**
     * Set by editReceiver so the redraw waits for onResume, which clears it after one refresh.
     */
    private boolean needsRefresh;
    private AsyncTask acceptTask;
    /**
     * While true the empty-state button stays hidden, so it never shows over the terms panel.
     */
    private boolean termsShown;
    private RelativeLayout termsLayout;
    private TextView termsTitle;
    private TextView termsLink;
    private LibraryContentFragment.Host host;
    private ContentActionHandler actionHelper;
    private Context context;

    /**
     * List size at the last load-more request; a second request at the same size is skipped.
     */
    private int pageOffset = 0;

    /**
     * Set by openReadyFiles; every later onStart then asks the host to reload.
     */
    private boolean refreshPending = false;
    boolean reloadNeeded = false;


    /**
     * Any of the three pick or capture actions makes the host reload the whole list.
     */
    private BroadcastReceiver pickFileReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent i) {
            host.reloadElements();
        }
    };

    /**
     * Finds the first item whose resource id equals the edited element id, copies the
     * expiration-date string and the delete-files flag onto it through setLanguage and
     * setFavorite, and redraws at once.
     */
    private BroadcastReceiver expirationReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent i) {
            Bundle b = i.getExtras();
            if (b != null) {
                for (LibraryItem item : (ArrayList<LibraryItem>) elements) {
                    if (item.getResourceId() == b.getInt(Activity_EditExpirationDate.elementIdExtra)) {
                        item.setLanguage(b.getString(Activity_EditExpirationDate.expirationDateExtra));
                        item.setFavorite(b.getBoolean(Activity_EditExpirationDate.deleteFilesExtra));
                        refreshList();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Copies the edited title, description, language and tags onto the first matching item, but
     * only flags needsRefresh, so the list redraws in onResume instead of now.
     */
    private BroadcastReceiver editReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent i) {
            Bundle b = i.getExtras();
            if (b != null) {

                for (LibraryItem item : (ArrayList<LibraryItem>) elements) {
                    if (item.getResourceId() == b.getInt("id")) {
                        item.setTitle(b.getString("title"));
                        item.setDescription(b.getString("description"));
                        item.setMetadata((Language) b.getSerializable("language"));
                        item.setAttachments(b.getStringArrayList("tags"));
                        needsRefresh = true;
                        break;
                    }
                }

            }
        }
    };

    private BroadcastReceiver addUrlReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent i) {
            host.reloadElements();
        }
    };

    private BroadcastReceiver moveReceiver = new BroadcastReceiver() {
        public void onReceive(Context c, Intent i) {

            // Removes the item moved to another category. A missing element_id extra reads as 0
            // and so matches only an item with id 0; the break ends the scan right after removal.
            for (int x = 0; x < elements.size(); x = x + 1) {
                if (((LibraryItem) elements.get(x)).getResourceId() == i.getIntExtra("element_id", 0)) {
                    elements.remove(x);
                    refreshList();
                    break;
                }
            }

        }
    };

    private BroadcastReceiver commentsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent i) {

            // The two extras are handled independently. A deleted comment replaces the item's list
            // through setTags, and a commentsNum other than -1 stores the new count through
            // setPosition3, so one intent can trigger both.
            if (i.getBooleanExtra("hasDeletedComment", false)) {

                for (int x = 0; x < elements.size(); x = x + 1) {
                    if (((LibraryItem) elements.get(x)).getResourceId() == i.getIntExtra("elementId", 0)) {
                        ((LibraryItem) elements.get(x)).setTags((ArrayList) i.getSerializableExtra("comments"));
                        refreshList();
                        break;
                    }
                }

            }

            if (i.getIntExtra("commentsNum", -1) != -1) {

                for (int x = 0; x < elements.size(); x = x + 1) {
                    if (((LibraryItem) elements.get(x)).getResourceId() == i.getIntExtra("elementId", 0)) {
                        ((LibraryItem) elements.get(x)).setPosition3(i.getIntExtra("commentsNum", 0));
                        refreshList();
                        break;
                    }
                }

            }

        }

    };

    /**
     * Contract the parent fragment must meet. onAttach takes it only from getParentFragment, and
     * onStart, onResume and the load-more listener call it without a null check, so the fragment
     * expects such a parent.
     */
    public interface Host {

        void onElementRemoved(LibraryItem itemView, int removedIndex, boolean dontAsk);

        void reloadElements();
        ArrayList getElementList();
        void showTermsPrompt();
        void loadMore(int count);

        void createCategory(LibraryFile file, Category category, String tag);

        void restoreScroll(int pos);

        void setLoading(boolean b);

        void registerFragment(LibraryContentFragment libraryContentFragment);
    }

    public static LibraryContentFragment newInstance(Category category) {
        // The category travels in the arguments bundle so it survives recreation. onCreate reads
        // it back and needs arguments present, so the fragment should be built here.
        LibraryContentFragment fragment = new LibraryContentFragment();
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    //Delete
    private void removeElement(LibraryItem favorite, boolean deleteCourseFiles) {

        AppUtils.trackEvent(app, "content", "option", "delete");

        // The index is taken before removal so the host gets the position the item had. The local
        // list is updated and redrawn first; the host is then told, with deleteCourseFiles passed
        // as dontAsk.
        removedIndex = elements.indexOf(favorite);

        elements.remove(favorite);
        refreshList();

        if (host != null) {
            host.onElementRemoved(favorite, removedIndex, deleteCourseFiles);
        }
    }

    private void removeElementById(long elementId) {
        // Removes only the first item with the id and breaks at once, so the for-each never
        // continues over a changed list. It redraws even when nothing matched.
        for (LibraryItem element : (ArrayList<LibraryItem>) elements) {
            if (element.getResourceId() == elementId) {
                elements.remove(element);
                break;
            }
        }
        refreshList();
    }

    private void confirmDelete(LibraryItem itemView) {

        String msg = null;
        // The wording is chosen in order: group content first, then a specific category with a
        // non-zero id, else the All categories warning. The item rides in the dialog data and
        // returns to onDialogClick under request id delete_element.
        if (groupId > 0) {
            msg = AppUtils.localize("This action cannot be undone. Continue?");
        } else if (category != null && category.getId() != 0) {
            msg = AppUtils.localize("This will delete this item from this category. Continue?");
        } else {
            msg = AppUtils.localize("In \"All categories\" you can find the entire content of your library. This will delete all copies of this item from every category. Continue?");
        }

        DialogFragment dialog = new AlertDialogFragment.Builder()
            .setTheme(StyleIds2.dialogTheme)
            .setRequestId("delete_element")
            .setMessage(msg)
            .setOkText(AppUtils.localize("OK"))
            .setCancelText(AppUtils.localize("Cancel"))
            .setData(itemView)
            .build();
        dialog.show(getChildFragmentManager(), "delete_element");
        dialog.setCancelable(true);
    }

    private void confirmDeleteWithCourses(LibraryItem itemView) {

        String msg = null;
        // OK means delete from library and courses, Cancel means library only. onDialogClick
        // passes okClicked on as the course-files flag.
        if (category != null && category.getId() != 0) {
            msg = AppUtils.localize("This will delete this item from this category and from all courses that it's part of. Continue?");
        } else {
            msg = AppUtils.localize("In \"All categories\" you can find the entire content of your library. This will delete all copies of this item from every category and from all courses that it's part of. Continue?");
        }

        DialogFragment dialog = new AlertDialogFragment.Builder()
            .setTheme(StyleIds2.dialogTheme)
            .setRequestId("delete_element_and_course_files")
            .setMessage(msg)
            .setOkText(AppUtils.localize("Library & Course"))
            .setCancelText(AppUtils.localize("Only library"))
            .setData(itemView)
            .build();
        dialog.show(getChildFragmentManager(), "delete_element_and_course_files");
        dialog.setCancelable(true);
    }

    //End Delete
    private void setFavorite(long acadId, long elementId, boolean like) {

        // Asks the server for the opposite of the item's current shared state. On a 200 reply, the
        // matching item's shared flag is set from the server's isFavorite value, not from the
        // requested one.
        FavoriteToggleTask task = new FavoriteToggleTask(acadId, elementId, like, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                // intentionally empty
            }

            @Override
            public void onSuccess(JSONObject response) {
                FavoriteResponse parsedResponse = FavoriteResponse.fromJson(response);

                // Only status 200 applies the change. favoriteId was set in showDetails before the
                // request started. It is cleared once matched.
                if (parsedResponse != null && parsedResponse.getStatus() == 200) {
                    for (LibraryItem element : (ArrayList<LibraryItem>) elements) {
                        // The match uses the elementId of this request, so overlapping toggles
                        // each update their own item.
                        if (element.getResourceId() == elementId) {
                            element.setShared(parsedResponse.getData().isFavorite());
                            favoriteId = 0;
                        }
                    }
                    refreshList();
                } else {
                    // Any other status, or a reply that FavoriteResponse does not parse to
                    // non-null, shows a generic error and leaves the list as it was.
                    AppUtils.showError(getActivity());
                }
            }

            @Override
            public void onError(String error) {
                AppUtils.showError(getActivity());
            }

            @Override
            public void onFinish() {
                // intentionally empty
            }
        });
        task.execute();
    }


    @Override
    public void approveOrReject(LibraryItem itemView, boolean shouldApprove) {
        // The task reports back through onFavoriteAdded or onFavoriteRemoved. Both remove the item
        // by id here, so the item leaves this list after either outcome.
        new ApproveItemTask(Application_Schoox.getInstance().getAcademy().getId(), itemView.getResourceId(), shouldApprove, this).execute();
    }

    @Override
    public void deleteItem(LibraryItem itemView) {
        // Items that are visible or downloadable get the two-choice dialog about courses; all
        // others get the plain confirmation.
        if (itemView.isVisible() || itemView.isDownloadable()) {
            confirmDeleteWithCourses(itemView);
        } else {
            confirmDelete(itemView);
        }
    }

    @Override
    public int getFilesInProcess() {
        return totalCount;
    }






    @Override
    public void onFavoriteAdded(long element_id) {
        removeElementById(element_id);
    }

    @Override
    public void openPlayable(int viewPosition) {

        Activity activity = getActivity();
        LibraryItem itemView = (LibraryItem) elements.get(viewPosition);

        boolean canPlay = itemView.isEnabledFlag();

        // Disabled items stop here with a message, and viewedIndex stays as it was.
        if (!canPlay) {
            AppUtils.showMessage(activity, AppUtils.localize("Cannot view this item"));
            return;
        }

        // The analytics label is the argument category name if present, else Group for group
        // content, else All Content.
        if (argCategory != null) {
            AnalyticsHelper.logAssetEvent("resource_view", itemView, argCategory.getName());
        } else if (groupId > 0) {
            AnalyticsHelper.logAssetEvent("resource_view", itemView, "Group");
        } else {
            AnalyticsHelper.logAssetEvent("resource_view", itemView, "All Content");
        }

        String element_url = itemView.getUrl();

        Bundle b = new Bundle();

        boolean fullBrightness = false;

        // Brightness goes full when the file name contains photo, or the caption contains both
        // procedure and image, ignoring case. For example, a caption of Procedure Image sets it.
        if (itemView.getFileName() != null && itemView.getFileName().toLowerCase().contains("photo")) {
            fullBrightness = true;
        }

        if (itemView.getCaption() != null && itemView.getCaption().toLowerCase().contains("procedure") && itemView.getCaption().toLowerCase().contains("image")) {
            fullBrightness = true;
        }

        b.putBoolean("fullBrightness", fullBrightness);

        b.putBoolean("wall", true);
        b.putString("nolecture", AppUtils.localize("Library"));
        b.putString("sendGA", "content");

        // TED embed links are switched from https to http before loading; other URLs pass
        // unchanged. getUrl must return a value, since replace is called on it.
        b.putString("url", element_url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));

        Intent intent = new Intent(activity, WebsiteViewLollipop.class);
        intent.putExtras(b);
        activity.startActivity(intent);

        // Remembered so replaceElement can swap in an updated copy and onResume can scroll back to
        // it.
        viewedIndex = viewPosition;
    }

    @Override
    public void filterByTag(String name) {
        host.createCategory(getCategoryBlock(), category, name);
    }

    @Override
    public void onDialogClick(String requestId, boolean okClicked, Serializable data) {
        // For the plain dialog only OK deletes. Any other request id is the courses dialog, where
        // both buttons delete and okClicked decides whether course files go too.
        if (requestId.equalsIgnoreCase("delete_element")) {
            LibraryItem itemView = (LibraryItem) data;
            if (okClicked) {
                removeElement(itemView, false);
            }
        } else {
            LibraryItem itemView = (LibraryItem) data;
            removeElement(itemView, okClicked);
        }
    }

    @Override
    public void openFirstTarget(int pos) {

        LibraryItem itemView = (LibraryItem) elements.get(pos);

        Intent intent = new Intent(getActivity(), Activity_ElementCard.class);
        intent.putExtra("element_id", itemView.getResourceId());
        intent.putExtra("group_content", groupId > 0);
        intent.putExtra("requires_update", true);

        // The card gets the host-set category name first, then the argument category name, else
        // null.
        String currentCategory = category != null ? category.getName() : (argCategory != null) ? argCategory.getName() : null;
        intent.putExtra("current_category", currentCategory);

        startActivity(intent);

    }

    @Override
    public void showDetails(LibraryItem itemView) {
        // Analytics is logged only when the item is about to be favorited, under the category name
        // or All Content. favoriteId marks the toggle in flight for the reply handler in
        // setFavorite.
        if (!itemView.isShared()) {
            String name = ((category != null) ? category.getName() : "All Content");
            AnalyticsHelper.logAssetEvent("resource_favorite", itemView, name);
        }
        favoriteId = itemView.getResourceId();
        setFavorite(Application_Schoox.getInstance().getAcademy().getId(), itemView.getResourceId(), !itemView.isShared());
    }


    @Override
    public void onFavoriteRemoved(long element_id) {
        removeElementById(element_id);
    }

    public void refreshList() {
        try {
            // The first path expects the list adapter to be wrapped in a HeaderViewListAdapter. If
            // that cast or anything after it fails, the catch notifies the adapter as a plain
            // LibraryItemAdapter instead.
            HeaderViewListAdapter hadapter = (HeaderViewListAdapter) listView.getAdapter();
            ((LibraryItemAdapter) hadapter.getWrappedAdapter()).notifyDataSetChanged();

            // The empty state needs no items and both counts at 0, and even then the button stays
            // hidden while the terms panel is shown.
            if (totalCount == 0 && localCount == 0 && elements.size() == 0) {
                emptyButton.setText(AppUtils.localize("No content to show"));
                if (!termsShown) {
                    emptyButton.setVisibility(View.VISIBLE);
                }
            } else {
                emptyButton.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            if (listView.getAdapter() != null) {
                ((LibraryItemAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStatusCounts(int total, int totalPending, int processingClasses) {
        // Stores total as localCount and pending plus processing as totalCount; for example, 5, 2,
        // 1 gives localCount 5 and totalCount 3. The first call, with no adapter yet, builds one
        // over elements; later calls only redraw.
        this.localCount = total;
        this.totalCount = totalPending + processingClasses;

        if (listView.getAdapter() != null) {
            refreshList();
        } else {
            LibraryItemAdapter libAdapter = new LibraryItemAdapter(getActivity(), 0, elements, false, fragment);
            libAdapter.setFilter(filterText);

            listView.setAdapter(libAdapter);
        }

        // With an empty list, any count above 0 hides the spinner and keeps the list and empty
        // button visible. All zeros hide both the spinner and the list.
        if (elements.size() == 0) {
            if (total > 0 || totalCount > 0) {
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                if (!termsShown) {
                    emptyButton.setVisibility(View.VISIBLE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    public void setGroupId(int id) {
        this.groupId = id;
    }

    public void appendElements(ArrayList elements) {

        // Adds the next page to the same list the adapter holds, then ends the load-more state so
        // the list can ask for another page.
        this.elements.addAll(elements);
        refreshList();

        listView.onLoadMoreComplete();

    }


    public void setElements(ArrayList elements, boolean moodle) {

        // Replaces the list reference and resets pageOffset, so paging starts over. An adapter
        // over the new list is built only when there is something to show.
        this.elements = elements;
        pageOffset = 0;

        if (totalCount == 0 && localCount == 0 && elements.size() <= 0) {
            // moodle only changes the empty-state wording.
            if (moodle) {
                emptyButton.setText(AppUtils.localize("Results will be shown here"));
            } else {
                emptyButton.setText(AppUtils.localize("No content to show"));
            }
            emptyButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            LibraryItemAdapter libAdapter = new LibraryItemAdapter(getActivity(), 0, this.elements, false, fragment);
            libAdapter.setFilter(filterText);

            listView.setAdapter(libAdapter);
        }
    }

    public void setFilterText(String query) {
        filterText = query;
    }

    public void setCategory(LibraryFile mainScreen, Category category) {
        this.category = category;
    }

    public void replaceElement(int viewPosition, LibraryItem studentElement) {

        // Uses viewedIndex, not viewPosition, and swaps only if the item there still has the same
        // id; it then resets viewedIndex to -1. This expects openPlayable to have set viewedIndex
        // to a valid position first.
        if (((LibraryItem) elements.get(viewedIndex)).getResourceId() == studentElement.getResourceId()) {
            elements.set(viewedIndex, studentElement);
            refreshList();
            viewedIndex = -1;
        }

    }

    @Override
    public void onItemsLoaded(List items) {
    }

    public void showLoading() {
        // The spinner replaces the list, the empty button and the terms panel, and
        // showTerms(false) also clears termsShown.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        showTerms(false, null, null);
    }

    public void showTerms(boolean visible, String title, String url) {
        // Showing the panel stores the URL as the link view's tag, which the link's click listener
        // reads. It also ends the host's loading state and hides the empty button.
        termsShown = visible;
        if (visible) {
            termsTitle.setText(title);
            termsLink.setTag(url);
            termsLayout.setVisibility(View.VISIBLE);
            host.setLoading(false);
            emptyButton.setVisibility(View.GONE);
        } else {
            termsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Saved so onDetach unregisters the receivers through the same context.
        this.context = activity;

        IntentFilter pickFileFilter = new IntentFilter();
        pickFileFilter.addAction("content-pick-file");
        pickFileFilter.addAction("content-pick-video");
        pickFileFilter.addAction("content-video-capture");

        // Local broadcasts are delivered in the scope of the process that sent the broadcast
        LocalBroadcastManager.getInstance(activity).registerReceiver(pickFileReceiver, pickFileFilter);
        // Each receiver registered here is removed again in onDetach.
        LocalBroadcastManager.getInstance(activity).registerReceiver(expirationReceiver, new IntentFilter("edit-expiration-date"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(commentsReceiver, new IntentFilter("content-move-to-comments"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(editReceiver, new IntentFilter("content-edit"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(addUrlReceiver, new IntentFilter("content-add-url"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(moveReceiver, new IntentFilter("content-move-to-category"));

        // Load the host if the listener is implemented
        if (getParentFragment() instanceof LibraryContentFragment.Host) {
            host = (LibraryContentFragment.Host) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null. A bundle without the category key leaves argCategory
        // null, which every use checks.
        argCategory = (Category) getArguments().getSerializable("category");
        actionHelper = new ContentActionHandler(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(LayoutIds2.libraryContent, null);
        fragment = this;
        app = (Application_Schoox) getActivity().getApplication();

        // viewedIndex survives recreation through the viewedElementIndex key written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            viewedIndex = -1;
        } else {
            viewedIndex = savedInstanceState.getInt("viewedElementIndex");
        }

        // Requests the next page only when the list holds at least one full page and has grown since the last request
        LoadMoreListView.OnLoadMoreListener loadListener = new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, with 9 items 9/10 is 0, so no request is made. With 20 items and
                // pageOffset 20 nothing is requested either. With 20 items and pageOffset 10,
                // pageOffset becomes 20 and the host loads from offset 20.
                if (elements.size() / 10 == 0 || elements.size() == pageOffset) {
                    listView.onLoadMoreComplete();
                } else {
                    pageOffset = elements.size();
                    host.loadMore(elements.size());
                }
            }
        };

        listView = view.findViewById(android.R.id.list);

        emptyButton = view.findViewById(ViewIds.emptyButton);
        emptyButton.setText(AppUtils.localize("No items to show"));
        emptyButton.setTypeface(AppUtils.typeface);
        progressBar = view.findViewById(ViewIds.progressBar);

        listView.setOnLoadMoreListener(loadListener);

        //Terms
        termsLayout = (RelativeLayout) view.findViewById(ViewIds.termsLayout);
        termsTitle = view.findViewById(ViewIds.termsTitle);
        termsTitle.setTypeface(AppUtils.typeface);
        termsLink = view.findViewById(ViewIds.termsLink);
        termsLink.setTypeface(AppUtils.typeface, Typeface.BOLD);
        termsLink.setText(AppUtils.localize("Read Terms"));
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from the tag set in showTerms; a null or empty tag does nothing.
                String url = (String) v.getTag();
                if (url != null && url.length() != 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        Button btnAccept = view.findViewById(ViewIds.acceptButton);
        btnAccept.setTypeface(AppUtils.typeface);
        btnAccept.setText(AppUtils.localize("Accept"));
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // fragment is this, so the reply lands in onTextReceived. The task is kept so
                // onDetach can cancel it.
                acceptTask = new AcceptTermsTask(fragment).execute();
            }
        });

        showTerms(false, null, null);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Uses the context saved in onAttach to undo each registration made there.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pickFileReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(expirationReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(commentsReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(editReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(addUrlReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(moveReceiver);

        try {
            // host is cleared and any accept task is cancelled. Once cancelled, AsyncTask calls
            // onCancelled instead of onPostExecute, so no reply reaches this fragment.
            host = null;

            if (acceptTask != null) {
                acceptTask.cancel(true);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Any open UrlFetchDialog is dismissed before pausing; a failure in the lookup is only
            // logged.
            UrlFetchDialog d = (UrlFetchDialog) getChildFragmentManager().findFragmentByTag(UrlFetchDialog.TAG);
            if (d != null) {
                d.dismiss();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies edits deferred by editReceiver, then clears the flag so they redraw only once.
        if (needsRefresh) {
            refreshList();
        }
        needsRefresh = false;

        // Asks the host to scroll back to the item opened last; host must be set by now.
        if (viewedIndex > -1) {
            host.restoreScroll(viewedIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("viewedElementIndex", viewedIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers with the host on every start, so host must already be set from onAttach.
        host.registerFragment(this);
        //Pre-load the files if required
        if (refreshPending) {
            host.reloadElements();
        }
    }

    @Override
    public int getNewFilesCount() {
        return localCount;
    }

    @Override
    public void onActionDone(String action, LibraryItem element) {
        // Delete picks its dialog with the same rule as deleteItem. Visibility changes only need a
        // redraw, and any other action is ignored.
        switch (action) {
            case "delete":
                if (element.isVisible() || element.isDownloadable()) {
                    confirmDeleteWithCourses(element);
                } else {
                    confirmDelete(element);
                }
                break;

            case "make_private":
            case "make_public":
                refreshList();
                break;
        }
    }

    @Override
    public void deletePermanently(LibraryItem element) {

        // Passes the host's list, not this fragment's, to the action handler, which was built with
        // this fragment as its callback.
        ArrayList elements = host.getElementList();

        actionHelper.handleAction("delete", element, elements, category, null);
    }

    @Override
    public void openReadyFiles() {
        // Flags a reload for the next onStart and asks the host to show the terms prompt.
        refreshPending = true;
        host.showTermsPrompt();
    }

    @Override
    public void onTextReceived(String text) {
        try {
            // Any non-null reply counts as accepted: the panel is hidden and the host reloads. A
            // null reply, or any exception on the way, shows a generic error.
            if (text != null) {
                showTerms(false, null, null);
                //Pre-load the files
                host.reloadElements();
            } else {
                AppUtils.showError(getActivity());
            }
        } catch (Exception e) {
            AppUtils.showError(getActivity());
        }
    }
}
