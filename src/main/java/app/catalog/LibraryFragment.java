/*
 * Hosts the content library screen. It swaps one child fragment, tagged "fragmentTag", into a
 * shared container: either the home page or a category's element list. It builds element-list
 * request URLs from the current category, group or academy, search text and filter selection, and
 * sends the asynchronous responses back to that child. Filter definitions arrive in
 * onFiltersLoaded, which stores them, rebuilds the chip row and requests page zero; later pages
 * come through loadMore. A floating button expands into four upload actions, each gated by a
 * permission launcher. Picked media goes out as local broadcasts, and an "update-content-list"
 * broadcast, registered between onAttach and onDetach, reloads the first page.
 */
package app.catalog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.resources2.Academy;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import contenthome.ContentHomeFragment;
import core.schoox.content_library.Activity_FilesInProcess;
import core.schoox.utils.AnalyticsHelper;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.FileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.RecentSearches;
import core.schoox.utils.UploadManager;
import core.schoox.utils.UploadsDao;
import app.filter.FetchFiltersTask;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.FiltersLoadListener;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements the callback interfaces of the child fragments, the async request tasks, the filter
 * loader and the sort/filter dialog, so all of them report back to this one object, which owns the
 * shared search and filter state.
 */
public class LibraryFragment extends BaseFragment
implements LibraryContentFragment.Host, ResultCallback, FiltersLoadListener, SortFilterDialog.ActionListener {
    /**
     * Its view tag, the string "closed" or "open", records whether the upload menu is expanded;
     * the click listener reads and flips it.
     */
    private FloatingActionButton mainFab;
    private TextView uploadFileLabel;
    private TextView addUrlLabel;
    private TextView takeVideoLabel;
    private TextView uploadVideoLabel;
    /**
     * Each small action button has a show and a hide animation; their start offsets stagger the
     * buttons so they open in one order and close in the reverse order.
     */
    private ScaleAnimation uploadFileShowAnim;
    private ScaleAnimation addUrlShowAnim;
    private ScaleAnimation uploadFileHideAnim;
    private ScaleAnimation addUrlHideAnim;
    private ScaleAnimation uploadVideoShowAnim;
    private ScaleAnimation takeVideoShowAnim;
    private ScaleAnimation uploadVideoHideAnim;
    /**
     * The main button uses two shrink/grow pairs: shrink and grow when the menu opens, collapse
     * and restore when it closes.
     */
    private ScaleAnimation mainFabCollapseAnim;
    private ScaleAnimation takeVideoHideAnim;
    private ScaleAnimation mainFabShrinkAnim;
    private ScaleAnimation mainFabGrowAnim;
    private ScaleAnimation mainFabRestoreAnim;
    private FloatingActionButton fabTakeVideo;
    private FloatingActionButton fabUploadFile;
    private FloatingActionButton fabAddUrl;
    private FloatingActionButton fabUploadVideo;
    private RecyclerView elementsRecycler;
    private Application_Schoox app;
    private View overlay;
    /**
     * Result launchers are registered in field initializers, because the result API needs
     * registration before the fragment is created. Each callback reruns its gated action only when
     * the permission is granted; a denial does nothing.
     */
    private ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> onCameraPermissionResult(isGranted));

    private ActivityResultLauncher<String> filePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> onFilePermissionResult(isGranted));

    private ActivityResultLauncher<String> videoPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> onVideoPermissionResult(isGranted));

    /**
     * Gates downloadResource the same way the other launchers gate their actions.
     */
    private ActivityResultLauncher<String> downloadPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> onDownloadPermissionResult(isGranted));


    /**
     * Tint the main button gets back when the menu closes; while the menu is open it is white.
     */
    private int mainFabColor;
    /**
     * The preselected block and category come from the arguments or from saved state, and are
     * written back unchanged in onSaveInstanceState. Later selections change the current category,
     * not these fields.
     */
    private LibraryFile preselectedBlock;
    private Category preselectedCategory;
    /**
     * Holds the most recent element fetch; loadMore and loadFirstPage both assign it.
     */
    private AsyncTask currentTask;
    private LinearLayout searchBar;
    /**
     * Element whose file downloadResource enqueues; its category name is also logged there.
     */
    private LibraryItem selectedElement;
    private ImageView clearSearch;
    /**
     * Chips shown in the horizontal recycler: the optional category chip followed by the selected
     * filter options. buildItemList builds the list and showElements displays it.
     */
    private ArrayList items;
    /**
     * Read from the arguments; a value above zero switches every URL to the group form and lets
     * the upload button show without the academy upload check.
     */
    private int groupId;
    /**
     * Filter groups as last delivered by the server (onFiltersLoaded) or by the dialog
     * (onFiltersApplied). They are null until one of those runs, which blocks buildItemList and
     * the filter dialog.
     */
    private ArrayList filters;
    private RelativeLayout categoryContainer;
    private ImageView viewModeIcon;
    private TextView searchKeywordLabel;
    private TextView searchKeywordValue;
    private SortIconAdapter elementAdapter;
    /**
     * Cached name and id of the current category, so buildItemList can add the category chip after
     * filters change.
     */
    private String categoryName;
    private int categoryId;
    private boolean searchMode;
    private int academyId;
    /**
     * Decides in onCreateView whether the home page or the preselected category is shown first.
     */
    private boolean isContentHome;
    private View rootView;
    private Handler handler;
    private LibraryFragment instance;
    /**
     * Set only through registerFragment. The response handlers call into it, so the child must
     * have registered before their results arrive.
     */
    private LibraryContentFragment elementsFragment;

    /**
     * Writes the same keys that restoreState reads. groupId, search and openUpload are not put
     * here; absent keys read back as 0 or false.
     */
    public static LibraryFragment newInstance(LibraryFile preselectedBlock, Category category, String title, int academyId, boolean isContentHome) {
        Bundle args = new Bundle();
        args.putSerializable("preselectedBlock", preselectedBlock);
        args.putSerializable("preselectedCategory", category);
        args.putString("searchQuery", title);
        args.putInt("academyId", academyId);
        args.putBoolean("isContentHome", isContentHome);
        LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Downloads the file at the element's thumbnail URL, saved as title plus extension; for
     * example, title "Intro" and extension "pdf" give "Intro.pdf". It needs selectedElement and
     * getLibraryCategory() to be non-null.
     */
    private void downloadResource() {
        AnalyticsHelper.logAssetEvent("resource_download", selectedElement, getLibraryCategory().getName());
        AppUtils.enqueueDownload(getContext(), selectedElement.getThumbnailUrl(), selectedElement.getTitle(),
                selectedElement.getTitle() + "." + selectedElement.getFileExtension(), true);
    }

    /**
     * Looks up the category list fragment in this fragment's own manager, not the child manager,
     * and returns null when that fragment is not present.
     */
    @Override
    public ArrayList getElementList() {
        CategoryFragment fragment = (CategoryFragment) getFragmentManager().findFragmentByTag(CategoryFragment.TAG);
        return fragment != null ? fragment.getCategories() : null;
    }

    /**
     * Shows the home page in place of the element list and hides the category chip area and search
     * bar. The LibraryState carries academyId as its timestamp and groupId as its sort order.
     */
    public void showCategoryFragment(int academyId, LibraryFile block) {
        FragmentManager fragmentManager = getChildFragmentManager();
        categoryContainer.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
        ContentHomeFragment.LibraryState libState = new ContentHomeFragment.LibraryState();
        libState.setTimestamp(academyId);
        libState.setSortOrder(groupId);
        if (block != null) libState.setGroup(block);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ContentHomeFragment homeFragment = ContentHomeFragment.newInstance(libState);
        transaction.replace(ViewIds.fragmentContainer, homeFragment, "fragmentTag");
        // commitNow applies the replacement immediately, so later lookups by "fragmentTag" (as in
        // onRequestSucceeded) find the new child.
        transaction.commitNow();
        fetchUploadStatus();
    }

    /**
     * Reopens a category in non-new mode, keeping the current search text. As a result,
     * showElementsFragment refetches the filter definitions rather than the elements.
     */
    public void loadCategory(LibraryFile b, Category c) {
        showElementsFragment(b, c, filterText, false);
    }

    /**
     * Puts a fresh element-list child for block b and category c in the container. It then either
     * fetches page zero directly (createNew) or reloads the filters, whose callback fetches page
     * zero. For example, title "tag:x" with createNew false shows "tag:x" in the search bar, while
     * reloadElements sends an empty query.
     */
    public void showElementsFragment(LibraryFile b, Category c, String title, boolean createNew) {
        // When c is null, the cached category name and id keep their previous values and the chip
        // row is not rebuilt.
        if (c != null) {
            categoryName = c.getName();
            categoryId = c.getId();
            buildItemList(categoryName, categoryId);
        }
        setCategoryBlock(b);
        setLibraryCategory(c);
        filterText = title;
        FragmentManager fragmentManager = getChildFragmentManager();
        categoryContainer.setVisibility(View.VISIBLE);
        LibraryContentFragment elementsFragment = LibraryContentFragment.newInstance(c);
        elementsFragment.setCategory(b,c);
        elementsFragment.setFilterText(title);
        elementsFragment.setGroupId(groupId);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(ViewIds.fragmentContainer, elementsFragment, "fragmentTag");
        transaction.commitNow();
       // The search bar appears only for non-empty text in a non-new view; creating a new view
       // hides it even when text is set.
       if (AppUtils.nullIfEmpty(filterText) != null && !createNew)  {
           searchKeywordValue.setText(filterText);
           searchBar.setVisibility(View.VISIBLE);
       } else {
           searchBar.setVisibility(View.GONE);
       }
        // createNew requests page zero at once with the existing searchParams and refreshes the
        // upload counts. Otherwise reloadElements fetches the filters, and onFiltersLoaded does
        // both of those.
        if (createNew) {
            loadFirstPage();
            fetchUploadStatus();
        }
        else reloadElements();
    }

    /**
     * Any "update-content-list" broadcast reloads page zero with the current filters.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFromBroadcast();
        }
    };

    /**
     * Acts only when a block is set, the screen is not a group library, and the academy has an id.
     * The child is notified only in that case too.
     */
    @Override
    public void onCategoriesUpdated(List blocks) {
        if (getCategoryBlock() != null && groupId <= 0 && !Application_Schoox.getInstance().getAcademy().isNoId()) {
            if (Application_Schoox.getInstance().getAcademy().getHasContentHomePage()) {
                // Synthetic "home" entry placed before the block's root category
                Category category = new Category();
                // Id -1000 is the value onCategorySelected checks to route a tap to the home page
                // instead of an element list.
                category.setId(-1000);
                category.setParentId(-1);
                // The label depends on whether getLibraryMode returns 6.
                category.setName(AppUtils.getLibraryMode(Application_Schoox.getInstance())==6 ? AppUtils.translate("Resource home") : AppUtils.translate("Starting Page"));
                // For each block whose attachments contain a category with id 0, the home entry is
                // inserted at index 0.
                for (LibraryFile b : (List<LibraryFile>) blocks) {
                    for (Category category1 : (ArrayList<Category>) b.getAttachments()) {
                        if (category1.getId() == 0) {
                            b.getAttachments().add(0, category);
                            // Breaking right after the insertion stops the loop before it touches
                            // the list it just changed; iterating on would hit a concurrent
                            // modification.
                            break;
                        }
                    }
                }
            }
            // Passes the blocks to the current child only if that child accepts item callbacks.
            Fragment frag = getChildFragmentManager().findFragmentByTag("fragmentTag");
            if (frag instanceof ItemsCallback)
                ((ItemsCallback)frag).onItemsLoaded(blocks);
        }
    }


    /**
     * On a parsed state, it enables the filter icon, stores the filters and the selection (empty
     * when none), rebuilds the chips, reapplies a non-empty "lang" value to the category list, and
     * fetches page zero.
     */
    @Override
    public void onFiltersLoaded(String response) {
        FilterState state = FilterState.parseForSelection(response);
        if (state != null) {
            viewModeIcon.setClickable(true);
            filters = state.getItems();
            searchParams = state.getValues() != null ? state.getValues() : new FilterSelection();
            buildItemList(categoryName, categoryId);
            if (searchParams.getValues() != null && AppUtils.nullIfEmpty(searchParams.getValues().get("lang")) != null) {
                applyLanguageFilter(searchParams.getValues().get("lang"));
            }
            loadFirstPage();
        } else  {
            AppUtils.showError(getActivity());
            searchParams = new FilterSelection();
            viewModeIcon.setClickable(false);
            // Only a child that is still attached gets the empty list.
            if (elementsFragment.getActivity() != null)
                elementsFragment.setElements(new ArrayList<LibraryItem>(), false);
        }
        // Upload counts are refreshed whether or not parsing succeeded.
        fetchUploadStatus();
    }

    @Override
    public void onCategorySelected(LibraryFile block, Category category, int categoryId) {
        Academy academy = Application_Schoox.getInstance().getAcademy();
        // The synthetic home entry opens the home page only while the academy still has one. The
        // categoryId argument is passed where the home view expects the academy id.
        if (category.getId() == -1000 && academy.getHasContentHomePage()) {
            ContentHomeFragment.LibraryState libState = new ContentHomeFragment.LibraryState();
            libState.setTimestamp(categoryId);
            libState.setGroup(block);
            showCategoryFragment(categoryId, block);
        } else {
            setCategoryBlock(block);
            setLibraryCategory(category);
            // An empty cached name means no category view was built yet, so the filters load
            // first. Otherwise a new view fetches page zero directly with the current filters.
            if (AppUtils.nullIfEmpty(categoryName) == null)
                loadCategory(block, category);
            else showElementsFragment(block, category, filterText,true);
        }
    }

    /**
     * Reads the keys written by newInstance and onSaveInstanceState. The query replaces filterText
     * only when it is non-empty, so a keyword taken from recent searches in onCreateView survives
     * an empty saved query.
     */
    private void restoreState(Bundle savedInstanceState) {
        preselectedCategory = (Category) savedInstanceState.getSerializable("preselectedCategory");
        preselectedBlock = (LibraryFile) savedInstanceState.getSerializable("preselectedBlock");
        academyId = savedInstanceState.getInt("academyId");
        isContentHome = savedInstanceState.getBoolean("isContentHome");
        String query = savedInstanceState.getString("searchQuery");
        if (AppUtils.nullIfEmpty(query) != null)
            filterText = query;
    }

    /**
     * In a group library the button follows the loading flag alone. Otherwise it also needs upload
     * rights or an academy without an id.
     */
    @Override
    public void setLoading(boolean loading) {
        if (groupId > 0) mainFab.setVisibility(loading ? View.VISIBLE : View.GONE);
        else mainFab.setVisibility((app.getAcademy().getCanUpload() || app.getAcademy().isNoId()) && loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the URL for the page starting at offset start. For example, user "42", start 20,
     * query "cat", category 7, academy 3 and selection {sortBy: title, sort: asc, type: pdf} give
     * ...start=20&q=cat&category_id=7&acad_id=3&sorting={"title":1}&type=pdf.
     */
    @Override
    public void loadMore(int start) {
        showElements();

        String url = AppUtils.baseUrl + "library/ajax/v2/get_elements.php?user_id=" + AppUtils.getPrefs(getContext()).getString("userid", "0") + "&start=" + start + "&q=" + AppUtils.encodeText(String.valueOf(filterText));
        if (getLibraryCategory() != null)
            url += "&category_id=" + getLibraryCategory().getId();
        // A group id takes precedence over the academy. An academy without an id sends acad_id
        // with an empty value.
        url = groupId > 0? url + "&type=groups" + "&group_id=" + groupId : url + "&acad_id=" + (app.getAcademy().isNoId() ? "" : app.getAcademy().getId());

        HashMap<String, String> params = new HashMap<String, String>();
        // Copying into a new map lets the sort keys be removed without changing the stored
        // selection. searchParams.getValues() must be non-null here.
        params.putAll(searchParams.getValues());
        // Sort field and direction go out as one JSON parameter: "asc" in any case maps to 1, and
        // any other value, including a missing one, maps to 2.
        if (params.containsKey("sortBy") || params.containsKey("sort"))
            url += "&sorting={\"" + params.get("sortBy") + "\":" +
                    ("asc".equalsIgnoreCase(params.get("sort")) ? "1" : "2") + "}";
        params.remove("sortBy");
        params.remove("sort");
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for( Map.Entry<String, String> entry: entries)
            url+="&" + entry.getKey() + "=" + AppUtils.encodeText(String.valueOf(entry.getValue()));

        // The "loadmore" label makes onRequestDone append the results rather than replace them.
        currentTask = new UrlFetchTask("loadmore", this).execute(url);
    }

    /**
     * Called by the element-list child once it exists. A selected language reloads the category
     * list filtered by that language; otherwise the category list is reloaded as is.
     */
    @Override
    public void registerFragment(LibraryContentFragment fragment) {
        elementsFragment = fragment;
        if (searchParams != null && searchParams.getValues() != null &&
                AppUtils.nullIfEmpty(searchParams.getValues().get("lang")) != null)
            applyLanguageFilter(searchParams.getValues().get("lang"));
        else reloadCategories();
    }

    private void onCameraPermissionResult(Boolean granted) {
        if (granted)
            captureVideo();
    }

    private void onFilePermissionResult(Boolean granted) {
        if (granted)
            launchFileChooser();
    }

    private void onVideoPermissionResult(Boolean granted) {
        if (granted)
            pickVideo();
    }

    private void onDownloadPermissionResult(Boolean granted) {
        if (granted)
            downloadResource();
    }

    /**
     * Binds the upload menu. The four action buttons and their labels start hidden, with the tag
     * set to "closed". Show offsets are 0, 20, 20 and 60 ms (URL, file, camera, video); hide
     * offsets run 60, 40, 20 and 0 ms in the same order, so the buttons close in reverse. Each
     * animation lasts 80 ms.
     */
    private void setupViews(View rootView) {
        mainFab = rootView.findViewById(ViewIds.mainFab);
        // Same visibility rule as setLoading, without the loading flag.
        if (groupId > 0) mainFab.setVisibility(View.VISIBLE);
        else mainFab.setVisibility((app.getAcademy().getCanUpload() || app.getAcademy().isNoId()) ? View.VISIBLE : View.GONE);
        fabAddUrl = rootView.findViewById(ViewIds.addUrlFab);
        fabAddUrl.setOnClickListener(addUrlClickListener);
        fabUploadFile = rootView.findViewById(ViewIds.uploadFileFab);
        fabUploadFile.setOnClickListener(uploadFileClickListener);
        fabTakeVideo = rootView.findViewById(ViewIds.takeVideoFab);
        fabTakeVideo.setOnClickListener(takeVideoClickListener);
        fabUploadVideo = rootView.findViewById(ViewIds.uploadVideoFab);
        fabUploadVideo.setOnClickListener(uploadVideoClickListener);

        addUrlLabel = rootView.findViewById(ViewIds.addUrlLabel);
        addUrlLabel.setText(AppUtils.translate("Add URL"));
        uploadFileLabel = rootView.findViewById(ViewIds.uploadFileLabel);
        uploadFileLabel.setText(AppUtils.translate("Upload file"));
        takeVideoLabel = rootView.findViewById(ViewIds.takeVideoLabel);
        takeVideoLabel.setText(AppUtils.translate("Take video"));
        uploadVideoLabel = rootView.findViewById(ViewIds.uploadVideoLabel);
        uploadVideoLabel.setText(AppUtils.translate("Upload video"));

        fabAddUrl.setVisibility(View.GONE);
        fabUploadFile.setVisibility(View.GONE);
        fabTakeVideo.setVisibility(View.GONE);
        fabUploadVideo.setVisibility(View.GONE);
        addUrlLabel.setVisibility(View.GONE);
        uploadFileLabel.setVisibility(View.GONE);
        takeVideoLabel.setVisibility(View.GONE);
        uploadVideoLabel.setVisibility(View.GONE);

        mainFab.setTag("closed");

        overlay = rootView.findViewById(ViewIds.fabOverlay);
        // Tapping the dimmed overlay clicks the main button, which closes the open menu. The
        // action listeners use the same route to close the menu before they act.
        overlay.setOnClickListener(v -> mainFab.performClick());
        // Scales from nothing to full size, pivoting at the bottom center of the button.
        addUrlShowAnim = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1.0f);
        addUrlShowAnim.setFillAfter(false);
        // Fill-before applies the zero scale during the start offset, so a delayed button does not
        // flash at full size before it grows.
        addUrlShowAnim.setFillBefore(true);
        addUrlShowAnim.setDuration(80);

        addUrlShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fabAddUrl.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The label appears only after its button has finished growing.
                addUrlLabel.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        uploadFileShowAnim = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1.0f);
        uploadFileShowAnim.setFillAfter(false);
        uploadFileShowAnim.setFillBefore(true);
        uploadFileShowAnim.setDuration(80);
        uploadFileShowAnim.setStartOffset(20);
        uploadFileShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fabUploadFile.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                uploadFileLabel.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        takeVideoShowAnim = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1.0f);
        takeVideoShowAnim.setFillAfter(false);
        takeVideoShowAnim.setFillBefore(true);
        takeVideoShowAnim.setDuration(80);
        takeVideoShowAnim.setStartOffset(20);
        takeVideoShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fabTakeVideo.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                takeVideoLabel.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        uploadVideoShowAnim = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1.0f);
        uploadVideoShowAnim.setFillAfter(false);
        uploadVideoShowAnim.setFillBefore(true);
        uploadVideoShowAnim.setDuration(80);
        uploadVideoShowAnim.setStartOffset(60);
        uploadVideoShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fabUploadVideo.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                uploadVideoLabel.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The hide animations reverse the show: the label is hidden as the shrink starts, and the
        // button is set gone at the end. Without fill-after the button would otherwise snap back
        // to full size.
        addUrlHideAnim = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1.0f);
        addUrlHideAnim.setDuration(80);
        addUrlHideAnim.setFillAfter(false);
        addUrlHideAnim.setStartOffset(60);
        addUrlHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                addUrlLabel.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                fabAddUrl.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        uploadFileHideAnim = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1.0f);
        uploadFileHideAnim.setDuration(80);
        uploadFileHideAnim.setFillAfter(false);
        uploadFileHideAnim.setStartOffset(40);
        uploadFileHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                uploadFileLabel.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                fabUploadFile.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        takeVideoHideAnim = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1.0f);
        takeVideoHideAnim.setDuration(80);
        takeVideoHideAnim.setStartOffset(20);
        takeVideoHideAnim.setFillAfter(false);
        takeVideoHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                takeVideoLabel.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                fabTakeVideo.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        uploadVideoHideAnim = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1.0f);
        uploadVideoHideAnim.setDuration(80);
        uploadVideoHideAnim.setFillAfter(false);
        uploadVideoHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                uploadVideoLabel.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                fabUploadVideo.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Shrinks to 40% about the center in 40 ms; fill-after holds the shrunken size until the
        // grow animation replaces it.
        mainFabShrinkAnim = new ScaleAnimation(1.0f,0.4f,1.0f,0.4f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mainFabShrinkAnim.setFillAfter(true);
        mainFabShrinkAnim.setDuration(40);

        mainFabGrowAnim = new ScaleAnimation(0.4f,1.0f,0.4f,1.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mainFabGrowAnim.setFillAfter(true);
        mainFabGrowAnim.setDuration(40);

        // Unlike the shrink used on opening, this one has no fill-after; the restore animation
        // started after 40 ms takes over the scale.
        mainFabCollapseAnim = new ScaleAnimation(1.0f,0.4f,1.0f,0.4f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mainFabCollapseAnim.setDuration(40);

        mainFabRestoreAnim = new ScaleAnimation(0.4f,1.0f,0.4f,1.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mainFabRestoreAnim.setFillAfter(true);
        mainFabRestoreAnim.setDuration(40);

        mainFabColor = Color.parseColor("#169BE6");

        // Toggles on the tag. Opening starts the four show animations and shrinks the main button.
        // After the shrink duration (40 ms), the icon changes to the open one, the tint turns
        // white, the overlay appears and the button grows back. Closing mirrors this with the
        // closed icon and mainFabColor.
        mainFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag().equals("closed")) {
                    fabAddUrl.startAnimation(addUrlShowAnim);
                    fabUploadFile.startAnimation(uploadFileShowAnim);
                    fabTakeVideo.startAnimation(takeVideoShowAnim);
                    fabUploadVideo.startAnimation(uploadVideoShowAnim);
                    mainFab.startAnimation(mainFabShrinkAnim);

                    // A Handler built inside the click listener posts to the thread's looper, so
                    // the delayed swap runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainFab.setImageResource(DrawableRes.fabOpenIcon);
                            mainFab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                            overlay.setVisibility(View.VISIBLE);
                            mainFab.startAnimation(mainFabGrowAnim);
                        }
                    }, mainFabShrinkAnim.getDuration());
                    // The tag is flipped at once rather than after the delay, so a second tap
                    // within 40 ms already takes the other branch.
                    v.setTag("open");
                } else {
                    fabAddUrl.startAnimation(addUrlHideAnim);
                    fabUploadFile.startAnimation(uploadFileHideAnim);
                    fabTakeVideo.startAnimation(takeVideoHideAnim);
                    fabUploadVideo.startAnimation(uploadVideoHideAnim);
                    mainFab.startAnimation(mainFabCollapseAnim);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainFab.setImageResource(DrawableRes.fabClosedIcon);
                            mainFab.setBackgroundTintList(ColorStateList.valueOf(mainFabColor));
                            overlay.setVisibility(View.GONE);
                            mainFab.startAnimation(mainFabRestoreAnim);
                        }
                    }, mainFabCollapseAnim.getDuration());
                    v.setTag("closed");
                }
            }
        });

        // An "openUpload" argument expands the menu as soon as the views are ready. Each action
        // resets the flag to false, so a recreated view does not reopen it.
        if (getArguments().getBoolean("openUpload", false)) mainFab.performClick();
    }

    /**
     * Starts the filter-definition fetch, whose result arrives in onFiltersLoaded. The type is
     * "groups" or "library", the search flag is "1" or empty, and the category id is empty when
     * there is no category. Text containing "tag:" is sent as an empty query.
     */
    @Override
    public void reloadElements() {
        AsyncTask task = new FetchFiltersTask(groupId > 0 ? "groups" : "library", this, isSearchEnabled() ? "1" : "", getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "", searchParams != null ? searchParams.getValues() : null, filterText.contains("tag:") ? "" : filterText);
        task.execute(new String[0]);
    }

    /**
     * Asks the category list fragment, found in this fragment's own manager, to reload its library
     * for the selected value with the current category kept selected; this fragment is passed as
     * the callback. Nothing happens when that fragment or its manager is absent.
     */
    private void applyLanguageFilter(String selected) {
        CategoryFragment categoryFragment= getFragmentManager() != null ? (CategoryFragment) getFragmentManager().findFragmentByTag(CategoryFragment.TAG) : null;
        if (categoryFragment!=null) {
            categoryFragment.setSelectedCategory(getLibraryCategory());
            categoryFragment.loadLibrary(selected, this);
        }
    }

    /**
     * Skipped until both the selection and the filter groups exist. For example, category "Videos"
     * with id 12 and selected options A and B gives ["Videos", A, B]. An id of 0 or an empty name
     * adds no category chip.
     */
    private void buildItemList(String title, int id) {
        if (searchParams == null || filters == null) return;

        items = FilterGroup.collectSelected(searchParams.getValues(), filters);
        if (AppUtils.nullIfEmpty(title) != null && id != 0) {
            FilterOption option = new FilterOption();
            option.setName(title);
            items.add(0, option);
        }
    }


    /**
     * A newly created category opens in createNew mode, so page zero is fetched directly instead
     * of the filters being reloaded.
     */
    @Override
    public void createCategory(LibraryFile newBlock, Category shrinkedList, String categoryName) {
        showElementsFragment(newBlock, shrinkedList, categoryName.isEmpty() ? "" : categoryName,true);
    }

    /**
     * Opens the files-in-process screen, passing the group id (0 outside groups) so that screen
     * can scope itself.
     */
    @Override
    public void showTermsPrompt() {
        Intent intent = new Intent(getActivity(), Activity_FilesInProcess.class);
        Bundle b = new Bundle();
        b.putInt("groupId", groupId);
        intent.putExtras(b);
        getActivity().startActivity(intent);
    }

    /**
     * Sends a delete request for the element's resource id; the flag tells the server whether
     * course files are removed too. For example, id 55 and user true give
     * element_ids[]=55&deleteCourseFiles=true. The element and position travel with the task.
     */
    @Override
    public void onElementRemoved(LibraryItem element, int position, boolean user) {
        String url = AppUtils.baseUrl + "library/ajax/v2/delete_elements.php?element_ids[]=" + element.getResourceId()+"&deleteCourseFiles="+user;
        if (getLibraryCategory() != null)
            url += "&category_id=" + getLibraryCategory().getId();
        new CallbackRequestTask(element, position, this).execute(url);
    }

    @Override
    public void restoreScroll(int page) {
        // Categories -5 and -4 reload the whole first page. Any other category refetches only the
        // element at offset page, using limit=1: page 14 gives start=14&limit=1.
        if (getLibraryCategory() != null && (getLibraryCategory().getId() == -5 || getLibraryCategory().getId() == -4)) {
            loadFirstPage();
        } else {
            // Re-fetch only the single element at the given position
            String url = AppUtils.baseUrl + "library/ajax/v2/get_elements.php?user_id=" + AppUtils.getPrefs(getContext()).getString("userid", "0") + "&start=" + page + "&limit=1&q=" + AppUtils.encodeText(String.valueOf(filterText));
            url = groupId > 0 ? url + "&type=groups" + "&group_id=" + groupId : url + "&acad_id=" + (app.getAcademy().isNoId() ? "" : app.getAcademy().getId());
            if (getLibraryCategory() != null)
                url += "&category_id=" + getLibraryCategory().getId();

            String requestUrl = url;

            HashMap<String, String> params = new HashMap<String, String>();
            // Same sort and filter encoding as loadMore; the copy keeps the stored selection
            // intact.
            params.putAll(searchParams.getValues());
            if (params.containsKey("sortBy") || params.containsKey("sort"))
                requestUrl += "&sorting={\"" + params.get("sortBy") + "\":" +
                        ("asc".equalsIgnoreCase(params.get("sort")) ? "1" : "2") + "}";
            params.remove("sortBy");
            params.remove("sort");
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for( Map.Entry<String, String> entry: entries)
                requestUrl+="&" + entry.getKey() + "=" + AppUtils.encodeText(String.valueOf(entry.getValue()));
            new SimpleRequestTask(this).execute(requestUrl);
        }
    }

    /**
     * Reads "completed" and "pending" from the server response and counts cancelled uploads from
     * local storage for this academy and group. The three numbers go to the current child if it
     * accepts item callbacks. A null response, a missing key or invalid JSON shows the error
     * message.
     */
    @Override
    public void onRequestSucceeded(String urlResponse) {
        try {
            if (urlResponse != null) {
                int completed=new JSONObject(urlResponse).getInt("completed");
                int pending=new JSONObject(urlResponse).getInt("pending");
                int cancelled = UploadsDao.countUploads(getActivity(), app.getAcademy().getId(), groupId);
                FragmentManager manager = getChildFragmentManager();
                Fragment frag = manager.findFragmentByTag("fragmentTag");
                if (frag instanceof ItemsCallback) {
                    ((ItemsCallback) frag).onStatusCounts(completed, pending, cancelled);
                }
            } else AppUtils.showError(getActivity());
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showError(getActivity());
        }
    }

    /**
     * Requests upload status for the group when groupId is positive, otherwise for the academy. An
     * academy without an id sends no acadId. It then clears cancelled uploads in the upload
     * manager.
     */
    public void fetchUploadStatus() {
        String url;
        if (groupId>0)
            url = AppUtils.baseUrl + "mobile/library.php?action=getUploadStatus&groupId=" + groupId;
        else url = AppUtils.baseUrl + "mobile/library.php?action=getUploadStatus" +
                (app.getAcademy().isNoId() ? "" : "&acadId=" + app.getAcademy().getId());
        new CallbackFetchTask(this).execute(url);
        UploadManager.getInstance().cleanupCancelledUploads();
    }

    /**
     * Same URL as loadMore but fixed at start=0. The "first" label makes onRequestStarted show the
     * child's spinner and onRequestDone replace the list. showElements first refreshes the chip
     * row.
     */
    private void loadFirstPage() {
        showElements();

        String url = AppUtils.baseUrl + "library/ajax/v2/get_elements.php?user_id=" + AppUtils.getPrefs(getContext()).getString("userid", "0") + "&start=0&q=" + AppUtils.encodeText(String.valueOf(filterText));
        if (getLibraryCategory() != null)
            url += "&category_id=" + getLibraryCategory().getId();
        url = (groupId > 0) ? url + "&type=groups" + "&group_id=" + groupId : url + "&acad_id=" + (app.getAcademy().isNoId() ? "" : app.getAcademy().getId());

        // Sorting keys are sent as one JSON parameter, the remaining filters as plain parameters
        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(searchParams.getValues());
        if (params.containsKey("sortBy") || params.containsKey("sort"))
            url += "&sorting={\"" + params.get("sortBy") + "\":" +
                    ("asc".equalsIgnoreCase(params.get("sort")) ? "1" : "2") + "}";
        params.remove("sortBy");
        params.remove("sort");
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for( Map.Entry<String, String> entry: entries)
            url+="&" + entry.getKey() + "=" + AppUtils.encodeText(String.valueOf(entry.getValue()));

        currentTask = new UrlFetchTask("first", LibraryFragment.this).execute(url);
    }

    /**
     * Forwards a successful capture's result intent, wrapped as the "intent" extra, in a local
     * "content-video-capture" broadcast. Cancelled results and results without data are dropped.
     */
    private void onVideoCaptured(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent intent = new Intent("content-video-capture");
            intent.putExtra("intent", result.getData());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Registered in a field initializer like the permission launchers, so it exists before the
     * fragment is created.
     */
    ActivityResultLauncher<Intent> videoCaptureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            LibraryFragment.this::onVideoCaptured
    );

    /**
     * Launches the camera only when some activity can handle video capture; otherwise nothing
     * happens and no message is shown.
     */
    private void captureVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(requireActivity().getPackageManager()) != null)
            videoCaptureLauncher.launch(intent);
    }

    /**
     * Same forwarding as onVideoCaptured, under the "content-pick-file" action.
     */
    private void onFilePicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent intent = new Intent("content-pick-file");
            intent.putExtra("intent", result.getData());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    ActivityResultLauncher<Intent> filePickLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            LibraryFragment.this::onFilePicked
    );

    private void launchFileChooser() {
        FileUtils.launchPicker(filePickLauncher);
    }

    /**
     * Same forwarding, under the "content-pick-video" action.
     */
    private void onVideoPickedResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent intent = new Intent("content-pick-video");
            intent.putExtra("intent", result.getData());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }
    ActivityResultLauncher<Intent> videoPickLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            LibraryFragment.this::onVideoPickedResult
    );

    /**
     * Opens a picker limited to video types. Unlike captureVideo, it launches without first
     * checking that a handler exists.
     */
    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        videoPickLauncher.launch(intent);
    }

    /**
     * Resets the auto-open flag, logs the event, closes the menu and opens the URL dialog for the
     * current group. The dialog is not cancelable, so it can only be left through its own
     * controls.
     */
    private View.OnClickListener addUrlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getArguments().putBoolean("openUpload", false);
            AppUtils.trackEvent(app, "content", "upload", "add url");
            overlay.performClick();
            DialogFragment dialog = UrlFetchDialog.newInstance(groupId);
            dialog.show(getChildFragmentManager(), UrlFetchDialog.TAG);
            dialog.setCancelable(false);
        }
    };

    private View.OnClickListener uploadFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getArguments().putBoolean("openUpload", false);
            AppUtils.trackEvent(app, "content", "upload", "upload file");
            AppUtils.logDebug("upload file called");
            overlay.performClick();
            // When the helper returns true, the chooser opens at once. Otherwise the chooser opens
            // only if filePermissionLauncher's callback later reports a grant.
            if (PermissionHelper.requestPermissionForFragment(LibraryFragment.this, filePermissionLauncher, 4))
                launchFileChooser();
        }
    };

    private View.OnClickListener takeVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getArguments().putBoolean("openUpload", false);
            AppUtils.trackEvent(app, "content", "upload", "take video");
            AppUtils.logDebug("take video called");
            // The camera check comes before closing the menu. On a device without a camera, the
            // menu stays open and a translated message is shown.
            if (AppUtils.hasCamera(getActivity())) {
                overlay.performClick();
                if (PermissionHelper.requestPermissionForFragment(LibraryFragment.this, cameraPermissionLauncher, 5))
                    captureVideo();
            } else AppUtils.showMessage(getActivity(), AppUtils.translate("Device not supported. Camera is needed to continue"));
        }
    };

    private View.OnClickListener uploadVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getArguments().putBoolean("openUpload", false);
            // This action logs the same event label as the file upload action.
            AppUtils.trackEvent(app, "content", "upload", "upload file");
            AppUtils.logDebug("upload video called");
            overlay.performClick();
            if (PermissionHelper.requestPermissionForFragment(LibraryFragment.this, videoPermissionLauncher, 6))
                pickVideo();
        }
    };

    /**
     * Only first-page loads show the child's spinner; "loadmore" requests do not.
     */
    @Override
    public void onRequestStarted(String label) {
        if (label.equals("first") && elementsFragment != null)
            elementsFragment.showLoading();
    }

    /**
     * Parses the response as an element list and puts its first element at position 0 of the
     * child's list. An empty list, a null response or invalid JSON falls to the catch or else
     * branch and shows the error message.
     */
    @Override
    public void onRequestError(String urlResponse) {
        try {
            ArrayList<LibraryItem> elems = ApiJsonParser.parseMediaItems(new JSONObject(urlResponse));
            if (elems != null)
                elementsFragment.replaceElement(0, elems.get(0));
            else AppUtils.showError(getActivity());
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showError(getActivity());
        }
    }

    /**
     * The term is "group_library" in a group library and "library" otherwise.
     */
    @Override
    public String getSearchTerm() {
        return groupId>0 ? "group_library" : "library";
    }

    /**
     * A "restrict" object takes precedence: the child shows its message and link instead of
     * elements. Otherwise "first" replaces the list and any other label appends to it; either is
     * skipped when the child is detached. A null element list or invalid JSON shows the error
     * message.
     */
    @Override
    public void onRequestDone(String urlResponse, String requestType) {
        try {
            JSONObject responseJson = new JSONObject(urlResponse);
            ArrayList<LibraryItem> elems = ApiJsonParser.parseMediaItems(responseJson);
            if (responseJson.has("restrict"))
                elementsFragment.showTerms(true, responseJson.optJSONObject("restrict").optString("message"),
                        responseJson.optJSONObject("restrict").optString("link"));
            else if (elems != null) {
                if (!requestType.equals("first")) {
                    if (elementsFragment.getActivity() != null)
                        elementsFragment.appendElements(elems);
                } else {
                    if (elementsFragment.getActivity() != null)
                        elementsFragment.setElements(elems, false);
                }
            } else {
                AppUtils.showError(getActivity());
            }

        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showError(getActivity());
        }
    }

    /**
     * With no chips the row is hidden. Otherwise a new adapter and a horizontal layout manager are
     * set on each call, with nested scrolling off so the row does not take vertical scroll from
     * its parent.
     */
    private void showElements() {
        if (items == null || items.isEmpty()) {
            elementsRecycler.setVisibility(View.GONE);
            return;
        }
        elementsRecycler.setVisibility(View.VISIBLE);
        elementAdapter= new SortIconAdapter();
        LinearLayoutManager layoutMgr = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false);
        elementsRecycler.setNestedScrollingEnabled(false);
        elementsRecycler.setLayoutManager(layoutMgr);
        elementsRecycler.setAdapter(elementAdapter);
        elementAdapter.setItems(items);
    }

    private void refreshFromBroadcast() {
        loadFirstPage();
    }

    /**
     * Registered here and unregistered in onDetach, so broadcasts reach this fragment only while
     * it is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver,
                new IntentFilter("update-content-list"));
    }

    /**
     * Order matters here. Arguments and the recent-search keyword are read first, then saved state
     * overrides the arguments, then the category is set, the views are bound and the chips are
     * built. The initial content is requested last, once every field the URL builders read is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters are not applied from a
        // container.
        rootView = inflater.inflate(LayoutIds2.fragmentLibrary, null);
        instance = this;
        app = (Application_Schoox) getActivity().getApplication();
        groupId = getArguments().getInt("groupId");
        searchMode = getArguments().getBoolean("search");
        // The recent-search keyword is used once: it is read and then cleared.
        filterText = RecentSearches.getSearchKeyword();
        RecentSearches.clearSearchKeyword();

        // Saved state wins over the arguments when present; both use the same keys.
        restoreState(savedInstanceState != null ? savedInstanceState : getArguments());
        setLibraryCategory(preselectedCategory);
        setCategoryBlock(preselectedBlock);
        handler = new Handler();

        elementsRecycler = rootView.findViewById(ViewIds.filtersRecycler);
        categoryContainer = rootView.findViewById(ViewIds.contentContainer);
        searchBar = rootView.findViewById(ViewIds.searchBar);
        searchKeywordLabel = rootView.findViewById(ViewIds.searchKeywordLabel);
        searchKeywordLabel.setText(AppUtils.translate("Search Keyword:"));
        searchKeywordValue = rootView.findViewById(ViewIds.searchKeywordValue);
        searchKeywordValue.setText(filterText);
        clearSearch = rootView.findViewById(ViewIds.clearSearch);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the search empties the text, passes it to an attached child, reloads
                // the filters (and then the elements), and hides the bar.
                filterText = "";
                if (elementsFragment.getActivity() != null)
                    elementsFragment.setFilterText(filterText);
                reloadElements();
                searchBar.setVisibility(View.GONE);
            }
        });
        if (AppUtils.nullIfEmpty(filterText) != null)
            searchBar.setVisibility(View.VISIBLE);
        else searchBar.setVisibility(View.GONE);

        if (getLibraryCategory() != null) {
            categoryName = getLibraryCategory().getName();
            categoryId = getLibraryCategory().getId();
            buildItemList(categoryName, categoryId);
        }

        setupViews(rootView);

        viewModeIcon = rootView.findViewById(ViewIds.filterIcon);
        // Tints the filter icon with the academy's skin color.
        AppUtils.loadImage(viewModeIcon, Application_Schoox.getInstance().getAcademy().getOtherSkinColor());

        if (viewModeIcon != null) {
            viewModeIcon.setSelected(true);
            viewModeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens only once the filters are loaded. It gets a copy of the
                    // selection and of the group list, so edits affect this fragment only when
                    // they come back through onFiltersApplied.
                    if (searchParams != null && filters != null)
                        showDialog(SortFilterDialog.newInstanceWithSearch(searchParams.copy(), new ArrayList<>(filters),
                                "library", getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "",
                                isSearchEnabled() ? "1" : "", filterText));
                }
            });
        }

        // The home flag wins; otherwise the preselected category opens in non-new mode, which
        // starts the filter fetch.
        if (isContentHome)
            showCategoryFragment(academyId, null);
        else loadCategory(getCategoryBlock(), getLibraryCategory());
        return rootView;
    }

    /**
     * Stores the dialog's groups and selection. The first group flagged to refresh categories
     * sends its selected value to applyLanguageFilter. The chips are then rebuilt and page zero is
     * fetched.
     */
    @Override
    public void onFiltersApplied(FilterSelection params, ArrayList items) {
        filters = items;
        this.searchParams = params;
        viewModeIcon.setSelected(true);
        for (FilterGroup group : (ArrayList<FilterGroup>) filters) {
            if (group.isRefreshCategories()) {
                applyLanguageFilter(searchParams.getValues().get(group.getId()));
                break;
            }
        }
        buildItemList(categoryName, categoryId);
        loadFirstPage();
    }

    /**
     * Starts as an empty selection, and onFiltersLoaded resets it to an empty one on failure, so
     * request builders have an object to read.
     */
    private FilterSelection searchParams = new FilterSelection();

    /**
     * Starts empty and is sent URL-encoded as the q parameter of every element request.
     */
    private String filterText="";

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same keys restoreState reads, with the current search text as the query.
        super.onSaveInstanceState(outState);
        outState.putSerializable("preselectedBlock", preselectedBlock);
        outState.putSerializable("preselectedCategory", preselectedCategory);
        outState.putString("searchQuery", filterText);
        outState.putInt("academyId", academyId);
        outState.putBoolean("isContentHome", isContentHome);
    }

    /**
     * Upload counts are refreshed each time the fragment becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        fetchUploadStatus();
    }

    /**
     * A null response shows the "few minutes" message. A response without "error" shows its
     * "message" field, with that text as the fallback, and in a group library broadcasts
     * "updateGroupCard". A response containing "error" shows the error message. A parse failure is
     * logged and the "few minutes" message is shown.
     */
    @Override
    public void onOptionSelected(String urlResponse, int position, LibraryItem item) {
        try {
            if (urlResponse == null) AppUtils.showMessage(getActivity(), AppUtils.translate("The deletion will take few minutes to complete"));
            else if (!urlResponse.contains("error")) {
                JSONObject responseJson = new JSONObject(urlResponse);
                AppUtils.showMessage(getActivity(), responseJson.optString("message", AppUtils.translate("The deletion will take few minutes to complete")));
                if (groupId>0) LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateGroupCard"));
            } else AppUtils.showError(getActivity());
        } catch (Exception e) {AppUtils.logException(e); AppUtils.showMessage(getActivity(), AppUtils.translate("The deletion will take few minutes to complete")); }
    }
}
