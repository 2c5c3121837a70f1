/*
 * Shows one library element as a header (thumbnail, title, play button) above a tab pager whose
 * tabs depend on the element's flags, using ContentViewModel for loading and actions. onCreate
 * reads the arguments into the view model and requests details, and setupViews observes itemData
 * and destinationData. onElementChanged then computes the show flags, rebuilds the tabs and binds
 * the header. Delete requests from the tab fragments go through selectTab, a confirmation dialog,
 * onDialogClick and viewModel.addLink; applyDeleteState then either finishes the activity after a
 * delay or resets and reloads the card. On tablet layouts the first tab is placed in a side
 * container instead of the pager, and a "refresh-element-card" local broadcast also resets and
 * reloads.
 */
package core.schoox.content_library.content_card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import app.catalog.LibraryItem;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AnalyticsHelper;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;

public class Activity_ElementCard extends SchooxActivity implements ContentDetailFragment.ContentActions, CategoriesFragment.CategoryListener, AlertDialogFragment.DialogClickListener {


    /**
     * Tab keys stored in each TabItem; indexOfTab, createTabFragment, onPageSelected and
     * PagerAdapter.createFragment all match on these strings, so a new section needs a case in
     * each.
     */
    private static final String SECTION_DETAILS = "details";
    private static final String SECTION_CATEGORIES = "categories";
    private static final String SECTION_COMMENTS = "comments";
    private static final String SECTION_MANAGE = "manage";
    private static final String SECTION_HISTORY = "history";

    /**
     * Main-looper handler that applyDeleteState uses to post finishRunnable 2500 ms after a
     * successful delete while refreshing.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the value given to selectTab until the category delete dialog is answered, where it
     * becomes "&category_id=" + categoryId; onDialogClick sets it back to 0.
     */
    private int categoryId = 0;
    /**
     * Set true by onDelete and to the removed flag by onCategoryToggled; in applyDeleteState it
     * keeps the progress bar visible and makes a successful delete finish the activity instead of
     * reloading the card.
     */
    private boolean refreshing = false;
    /**
     * True by default; a delete dialog sets it false when the element is downloadable or visible,
     * so that both dialog buttons send a delete request; onDialogClick sets it back to true.
     */
    private boolean libraryOnly = true;
    /**
     * One-shot tab choices consumed by restoreTab after the next tab rebuild; categories wins if
     * both are set.
     */
    private boolean pendingCategoriesTab = false;
    private boolean pendingManageTab = false;
    /**
     * Tab visibility flags: updateTabFlags only sets them to true, and resetState clears them, so
     * buildTabs and PagerAdapter see only flags for the current load.
     */
    private boolean showComments = false;
    private boolean showCategories = false;
    private boolean showManage = false;
    private boolean showHistory = false;

    private ContentViewModel viewModel;

    private PagerAdapter pagerAdapter;

    // Tablet split layout
    private boolean hasTabletLayout = false;

    /**
     * These panels exist only in the tablet layout and stay null otherwise, so every use is
     * guarded by hasTabletLayout.
     */
    private LinearLayout sidePanel, contentPanel;

    // Data
    private LibraryItem currentElement, pendingElement;
    /**
     * Raw list of TabItem shared by reference with PagerAdapter and the TabLayoutMediator title
     * callback; on tablets its first entry is removed after being shown in the side container.
     */
    private ArrayList tabs;

    // Views
    private FrameLayout tabletFragmentContainer;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private ViewPager2 viewPager;
    private ImageView thumbnailImage, playButton;
    private TextView titleText;

    private TabLayoutMediator tabLayoutMediator;
    /**
     * Per-tab flags recording that the tab's one-time view-model request already ran since the
     * last resetState.
     */
    private boolean detailsLoaded = false;
    private boolean categoriesLoaded = false;
    private boolean commentsLoaded = false;
    private boolean manageLoaded = false;
    private boolean historyLoaded = false;
    /**
     * The layout decides the mode: hasTabletLayout is true only when the inflated layout contains
     * the tablet container. The header is bound with a null image, empty title and disabled flag
     * so the placeholder shows and the play button stays hidden until an element arrives.
     * Observers are registered last so their callbacks find every view already assigned.
     */
    private void setupViews() {
        setActionBarTitle(AppUtils.translate("Library"));

        progressBar = findViewById(ViewIds.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        hasTabletLayout = findViewById(ViewIds.tablet_fragment_container) != null;
        if (hasTabletLayout) {
            contentPanel = findViewById(ViewIds.content_panel);
            sidePanel    = findViewById(ViewIds.side_panel);
            tabletFragmentContainer = findViewById(ViewIds.tablet_fragment_container);
        }

        // Header
        thumbnailImage = findViewById(ViewIds.thumbnail_image);
        playButton = findViewById(ViewIds.play_button);
        playButton.setOnClickListener(downloadClickListener);
        titleText = findViewById(ViewIds.title_text);

        // Tabs
        viewPager = findViewById(ViewIds.view_pager);
        tabLayout = findViewById(ViewIds.tab_layout);
        bindHeader(null, "", false);

        viewModel.itemData.observe(this, this::onElementChanged);
        viewModel.destinationData.observe(this, this::applyDeleteState);
    }

    /**
     * Result of the permission request; when granted it downloads the element that requestDownload
     * stored, since the launcher callback has no other way to know which element was asked for.
     */
    private void onDownloadPermission(Boolean granted) {
        if (!granted) return;
        downloadElement(pendingElement);
    }

    // ── Side panel visibility ────────────────────────────────────────────────
    private void setSidePanelVisible(boolean visible) {
        if (visible) {
            sidePanel.setVisibility(View.GONE);
            contentPanel.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            sidePanel.setVisibility(View.VISIBLE);
            contentPanel.setLayoutParams(new LinearLayout.LayoutParams(
                    AppUtils.dpToPx(384),
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
    /**
     * Maps bundle keys to view-model setters; the same keys are written in onSaveInstanceState, so
     * both must change together. The bundle must be non-null; missing keys give 0, false or null.
     */
    private void readArguments(Bundle state)  {
        viewModel.setElementId(state.getInt("element_id", 0));
        viewModel.setCanComment(state.getBoolean("group_content", false));
        viewModel.setFavorite(state.getBoolean("auto_play", false));
        viewModel.setCompleted(state.getBoolean("requires_update", false));
        viewModel.setSearchText(state.getString("current_category"));
    }

    /**
     * Returns the screen to its loading state and asks for the element again, so that
     * onElementChanged rebuilds flags, tabs and header from scratch; used by the refresh broadcast
     * and after a delete that does not finish the activity.
     */
    private void resetState() {
        // reset UI + state
        progressBar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        if (hasTabletLayout) {
            tabletFragmentContainer.setVisibility(View.GONE);
        }

        // reset tabs + flags
        tabs = new ArrayList();
        showComments = false;
        showCategories = false;
        showManage = false;
        showHistory = false;

        // reset load flags
        detailsLoaded = false;
        categoriesLoaded = false;
        commentsLoaded = false;
        manageLoaded = false;
        historyLoaded = false;

        // clear adapter & mediator
        viewPager.setAdapter(null);
        viewPager.clearDisappearingChildren();

        // Detaching stops the mediator from syncing the tab layout with the old adapter; setupTabs
        // attaches a new mediator.
        if (tabLayoutMediator != null) {
            tabLayoutMediator.detach();
        }

        if (pagerAdapter != null) {
            // Drops the cached fragment references held by the old adapter before the reference
            // itself is released; setupTabs creates a new adapter.
            pagerAdapter.clearFragments();
            pagerAdapter.notifyDataSetChanged();
            pagerAdapter = null;
        }

        // Load data
        viewModel.requestDetails();
    }

    /**
     * Click handler of the play button. It relies on currentElement being set, which holds because
     * bindHeader shows the button only for a loaded, enabled element and onElementChanged clicks
     * it only after assigning currentElement. Enabled elements log a view event and open the
     * element URL in WebsiteViewLollipop; others get a toast.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentElement.isEnabledFlag())
            {
                // Analytics source label: the search text when non-empty, otherwise "Group" when
                // isCanComment is true, otherwise "All Content"; for example an empty search text
                // with isCanComment true logs "Group".
                if (AppUtils.emptyToNull(viewModel.getSearchText()) != null)
                {
                    AnalyticsHelper.logAssetEvent("resource_view", currentElement, viewModel.getSearchText());
                }
                else if (viewModel.isCanComment())
                {
                    AnalyticsHelper.logAssetEvent("resource_view", currentElement, "Group");
                }
                else
                {   // Allcontent
                    AnalyticsHelper.logAssetEvent("resource_view", currentElement, "All Content");
                }

                String url = currentElement.getUrl();
                Bundle bundle = new Bundle();
                // Matching is case-insensitive: a view class containing "photo", or a caption
                // containing both "procedure" and "image" such as "Procedure Image Guide", sets
                // fullBrightness to true.
                boolean fullBrightness = currentElement.getViewClass() != null && currentElement.getViewClass().toLowerCase().contains("photo");
                if (fullBrightness || (currentElement.getCaption() != null && currentElement.getCaption().toLowerCase().contains("procedure") && currentElement.getCaption().toLowerCase().contains("image"))) {
                    fullBrightness = true;
                }

                bundle.putBoolean("fullBrightness", fullBrightness);
                bundle.putBoolean("wall", true);
                bundle.putString("nolecture", AppUtils.translate("Content"));
                bundle.putString("sendGA", "content");
                // Only URLs starting with the https embed.ted.com talks prefix are rewritten to
                // http; any other URL passes through unchanged.
                bundle.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));

                Intent intent = new Intent(Activity_ElementCard.this, WebsiteViewLollipop.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else
            {
                AppUtils.showToast(Activity_ElementCard.this, AppUtils.translate("Cannot view this item"));
            }

        }
    };

    /**
     * The element is stored before asking because a permission granted later arrives through
     * permissionLauncher and onDownloadPermission, which read pendingElement; a true return from
     * requestPermission downloads at once.
     */
    private void requestDownload(LibraryItem element) {
        pendingElement = element;
        if (PermissionHelper.requestPermission(this, permissionLauncher, 1) ) {
            downloadElement(pendingElement);
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. It marks the Manage tab to be
     * reselected, sets rated so onDestroy can broadcast "update-content-list", and reloads the
     * card.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent)
        {
            pendingManageTab = true;
            viewModel.setRated(true);
            resetState();
        }
    };


    /**
     * Picks the page after a rebuild: a pending categories tab first, then a pending manage tab,
     * otherwise page 0; each pending flag is cleared when used. indexOfTab returns 0 when the key
     * is not among the tabs, so a missing tab falls back to the first page.
     */
    private void restoreTab() {

        if (pendingCategoriesTab) {
            pendingCategoriesTab = false;
            viewPager.setCurrentItem(indexOfTab(SECTION_CATEGORIES), false);
        } else if (pendingManageTab) {
            pendingManageTab = false;
            viewPager.setCurrentItem(indexOfTab(SECTION_MANAGE), false);
        } else {
            viewPager.setCurrentItem(0, false);
        }
    }
    // ── Element loaded ────────────────────────────────────────────────────────
    private void onElementChanged(LibraryItem state) {
        if (state == null) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
        if (state.isLoading()) return;

        // Handled error
        if (state.getErrorCode() == -1000) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            AppUtils.showToast(Activity_ElementCard.this, state.getErrorMessage());
            return;
        }

        if (state.getResourceId() == 0) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
        else {
            currentElement = state;
            // Update tab showing logic.
            updateTabFlags();

            setupTabs(currentElement);
            bindHeader(currentElement.getImage(), currentElement.getTitle(), currentElement.isEnabledFlag());

            // The flag restored from the "auto_play" key opens the element straight away by
            // clicking the play button once the element is bound.
            if (viewModel.isFavorite()) {
                playButton.performClick();
            }
        }
    }

    /**
     * True only when the element is neither highlighted nor previewable and at least one of
     * editable, rated, licensed, featured, pinned or recent is set; for example an editable,
     * non-highlighted, non-previewable element gives true. It decides whether the Manage tab is
     * shown.
     */
    private boolean hasCategoryActions()
    {
        return !currentElement.isHighlighted() && !currentElement.isPreviewable() && (currentElement.isEditableFlag() || currentElement.isRated() || currentElement.isLicensed() || currentElement.isFeatured() || currentElement.isPinned() || currentElement.isRecent());
    }

    /**
     * Categories shows when the preview URL is non-empty. Comments needs a non-highlighted,
     * non-previewable, bookmarked element, plus either a user type other than 0 or isCanComment;
     * for example user type 0 without isCanComment gives no Comments tab. Manage follows
     * hasCategoryActions, and History needs a non-highlighted, non-previewable, editable element.
     */
    private void updateTabFlags()
    {
        if (AppUtils.emptyToNull(currentElement.getPreviewUrl()) != null) {
            showCategories = true;
        }

        if (!currentElement.isHighlighted() && !currentElement.isPreviewable() && (currentElement.isBookmarked() && (AppUtils.getUserType(Application_Schoox.getInstance()) != 0 ||
                (AppUtils.getUserType(Application_Schoox.getInstance()) == 0 && viewModel.isCanComment())))) {
            showComments = true;
        }

        if (hasCategoryActions()) {
            showManage = true;
        }

        if (!currentElement.isHighlighted() && !currentElement.isPreviewable() && (currentElement.isEditableFlag())) {
            showHistory = true;
        }
    }

    // ── Delete result ─────────────────────────────────────────────────────────
    private void applyDeleteState(StatusResponse state) {
        if (state == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        if (state.isLoading()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            if (refreshing) {
                progressBar.setVisibility(View.VISIBLE);
            }
            else {
                progressBar.setVisibility(View.GONE);
            }

        }

        if (state.isLoading()) return;

        // Error code -1000 shows its message as a toast, while an error message equal to "error"
        // in any case shows the generic error dialog; both stop before the success steps.
        if (state.getErrorCode() == -1000) {
            AppUtils.showToast(Activity_ElementCard.this, state.getErrorMessage());
            return;
        }

        if (state.getErrorMessage().equalsIgnoreCase("error")) {
            AppUtils.showErrorDialog(Activity_ElementCard.this);
            return;
        }

        // Success sets rated, so onDestroy broadcasts "update-content-list" if completed is also
        // set.
        viewModel.setRated(true);
        AppUtils.showToast(Activity_ElementCard.this, AppUtils.translate("The deletion process has started"));

        // While refreshing the activity closes 2500 ms later through finishRunnable; otherwise the
        // card reloads and restoreTab reopens the Categories tab.
        if (refreshing) {
            mainHandler.postDelayed(finishRunnable, 2500);
        } else {
            refreshing = false;
            pendingCategoriesTab = true;
            resetState();
        }
    }

    /**
     * Posted by applyDeleteState; hides the spinner and closes the activity.
     */
    final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.GONE);
            finish();
        }
    };


    // ── Dialogs ───────────────────────────────────────────────────────────────
    private void showDeleteDialog(LibraryItem element) {

        String alertBtnOkStr     = AppUtils.translate("OK");
        String alertBtnCancelStr = AppUtils.translate("Cancel");
        String alertStr;
        if (viewModel.isCanComment())
        {
            alertStr =  AppUtils.translate("This action cannot be undone, continue?");
        }
        else if (element.isDownloadable() || element.isVisible()) {
            alertStr =  AppUtils.translate("Are you sure you want to delete all copies of this item from every category and from all courses that it's part of?");
            alertBtnOkStr = AppUtils.translate("Library & Course");
            alertBtnCancelStr = AppUtils.translate("Only library");
            libraryOnly = false;
        } else {
            alertStr =   AppUtils.translate("Are you sure you want to delete all copies of this item from every category?");
        }

        DialogFragment fragment = new AlertDialogFragment.Builder()
                .setTheme(StyleIds2.alert_dialog_theme)
                .setRequestId("delete_element")
                .setMessage(alertStr)
                .setOkText(alertBtnOkStr)
                .setCancelText(alertBtnCancelStr)
                .setData(element)
                .build();
        fragment.show(getSupportFragmentManager(), "delete_element");
        fragment.setCancelable(true);
    }

    /**
     * Same pattern as showDeleteDialog for one category, answered under the
     * "delete_element_from_category" request id; categoryId must already be set by selectTab
     * because onDialogClick reads it.
     */
    private void showDeleteFromCategoryDialog(LibraryItem element) {

        String alertBtnOkStr     = AppUtils.translate("OK");
        String alertBtnCancelStr = AppUtils.translate("Cancel");
        String alertStr;
        if (element.isDownloadable() || element.isVisible()) {
            alertStr =  AppUtils.translate("Are you sure you want to delete this item from this category and from all courses that it's part of?");
            alertBtnOkStr = AppUtils.translate("Library & Course");
            alertBtnCancelStr = AppUtils.translate("Only library");
            libraryOnly = false;
        } else {
            alertStr =   AppUtils.translate("Are you sure you want to delete this item from this category?");
        }

        DialogFragment fragment = new AlertDialogFragment.Builder()
                .setTheme(StyleIds2.alert_dialog_theme)
                .setMessage(alertStr)
                .setOkText(alertBtnOkStr)
                .setCancelText(alertBtnCancelStr)
                .setRequestId("delete_element_from_category")
                .setData(element)
                .build();
        fragment.show(getSupportFragmentManager(), "delete_element_from_category");
        fragment.setCancelable(true);
    }

    // ── UI helpers ────────────────────────────────────────────────────────────
    private void bindHeader(String imageUrl, String title, boolean enabledFlag) {
        Picasso.get().load(imageUrl)
                .fit()
                .placeholder(DrawableRes.thumbnail_placeholder)
                .error(DrawableRes.thumbnail_placeholder)
                .into(thumbnailImage);
        titleText.setText(title);

        if (currentElement != null && currentElement.getViewClass() != null && enabledFlag) {
            playButton.setVisibility(View.VISIBLE);
            if (currentElement.getViewClass().toLowerCase().contains("video") && AppUtils.getApiLevel(this) != 19) {
                playButton.setBackground(ContextCompat.getDrawable(this, DrawableRes.play_video_icon));
            } else {
                playButton.setBackground(ContextCompat.getDrawable(this, ColorRes.play_button_background));
            }
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Scans the whole list without stopping, so the last match wins, and returns 0 when nothing
     * matches. For example, with tabs [details, categories, manage] "manage" gives 2; after the
     * tablet mode removes details it gives 1.
     */
    private int indexOfTab(String key) {
        int value = 0;
        for (int i = 0; i < tabs.size(); i++) {
            if (((TabItem) tabs.get(i)).getKey().equalsIgnoreCase(key)) {
                value = i;
            }
        }
        return value;
    }

    /**
     * Appends to the tabs field in a fixed order: details always first, then categories, comments,
     * manage and history as their flags allow. It returns that same list object, so the caller
     * must have emptied it first, as onCreate and resetState do.
     */
    private ArrayList buildTabs() {

        // Details
        TabItem detailsTab    = new TabItem();
        detailsTab.setKey(SECTION_DETAILS);
        detailsTab.setTitle("Details");
        tabs.add(detailsTab);

        // Category option
        if (showCategories) {
            TabItem categoryTab = new TabItem();
            categoryTab.setKey(SECTION_CATEGORIES);
            categoryTab.setTitle("Categories");
            tabs.add(categoryTab);
        }

        // Comments option
        if (showComments) {
            TabItem commentsTab = new TabItem();
            commentsTab.setKey(SECTION_COMMENTS);
            commentsTab.setTitle("Comments");
            tabs.add(commentsTab);
        }

        // Manage
        if (showManage) {
            TabItem manageTab    = new TabItem();
            manageTab.setKey(SECTION_MANAGE);
            manageTab.setTitle("Manage");
            tabs.add(manageTab);
        }

        // History option
        if (showHistory) {
            TabItem historyTab    = new TabItem();
            historyTab.setKey(SECTION_HISTORY);
            historyTab.setTitle("History");
            tabs.add(historyTab);
        }

        return tabs;
    }

    /**
     * Used only for the tablet side container, which always receives the first tab; an unknown key
     * falls back to the detail fragment.
     */
    private Fragment createTabFragment(String key) {
        switch (key) {

            case SECTION_CATEGORIES: return CategoriesFragment.newInstance(this);

            case SECTION_COMMENTS:   return CommentsFragment.newInstance();

            case SECTION_MANAGE: return ContentActionsFragment.newInstance();

            case SECTION_DETAILS: return ContentDetailFragment.newInstance(this);

            case SECTION_HISTORY: return HistoryFragment.newInstance();

            default:         return ContentDetailFragment.newInstance(this);
        }
    }

    /**
     * Rebuilds the pager for a loaded element.
     */
    private void setupTabs(LibraryItem element) {
        tabs = buildTabs();
        if (tabs.isEmpty()) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            if (hasTabletLayout) {
                tabletFragmentContainer.setVisibility(View.GONE);
            }
            return;
        }
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        if (hasTabletLayout) {
            tabletFragmentContainer.setVisibility(View.VISIBLE);
        }

        // On tablets the first tab is shown beside the pager instead of inside it
        if (hasTabletLayout) {
            TabItem detailTabItem  = (TabItem) tabs.get(0);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment detailFragment = createTabFragment(detailTabItem.getKey());
            ft.replace(ViewIds.tablet_fragment_container, detailFragment);
            ft.commit();
            tabs.remove(0);
            // True when the details tab was the only tab, in which case the pager is not set up at
            // all.
            Boolean layoutVisibility            = tabs.size() == 0;
            setSidePanelVisible(layoutVisibility);
            if (layoutVisibility) return;
        }

        // The list is non-empty here, and a limit equal to the tab count keeps every page alive;
        // ViewPager2 rejects limits below 1 other than its default constant.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Activity_ElementCard.this.onPageSelected(position);
            }
        });
        pagerAdapter = new PagerAdapter(this, tabs, viewModel.getElementId(), element);
        viewPager.setAdapter(pagerAdapter);
        // The title callback reads the tabs field, so it must match the list given to the adapter.
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    tab.setText(((TabItem) tabs.get(position)).getTitle());
                });
        tabLayoutMediator.attach();

        // Called after the adapter is attached so setCurrentItem has pages to select.
        restoreTab();
    }

    /**
     * Runs the one-time work for the first selection of a tab since the last reset: Categories
     * calls refreshCard, Comments calls updateCount(0) and History calls requestElementStatus,
     * each only when that tab's show flag is set. Details and Manage only record that they were
     * seen.
     */
    public void onPageSelected(int position)
    {
        String key = ((TabItem) tabs.get(position)).getKey();
        switch (key) {
            case SECTION_DETAILS:
                if (!detailsLoaded) {
                    detailsLoaded = true;
                }
                break;

            case SECTION_CATEGORIES:
                if (!categoriesLoaded && showCategories) {
                    categoriesLoaded = true;
                    viewModel.refreshCard();
                }
                break;

            case SECTION_COMMENTS:
                if (!commentsLoaded && showComments) {
                    commentsLoaded = true;
                    viewModel.updateCount(0);
                }
                break;

            case SECTION_MANAGE:
                if (!manageLoaded && showManage) {
                    manageLoaded = true;
                }
                break;

            case SECTION_HISTORY:
                if (!historyLoaded && showHistory) {
                    historyLoaded = true;
                    viewModel.requestElementStatus();
                }
                break;
        }
    }
    /**
     * Logs a download event, passes the element's thumbnail URL, title and file extension to
     * AppUtils.downloadFile, and shows an informational dialog whose request id matches no case in
     * onDialogClick.
     */
    private void downloadElement(LibraryItem element) {

          AnalyticsHelper.logAssetEvent("resource_download", element, "Singe Item");

        AppUtils.downloadFile(this, element.getThumbnailUrl(), element.getTitle(), element.getFileExtension(),true);

        String alertStr =  AppUtils.translate("Your file is being downloaded. Please check your downloads folder");
        DialogFragment fr = new AlertDialogFragment.Builder()
                .setMessage(alertStr)
                .setOkText(AppUtils.translate("OK"))
                .setRequestId("SchooxAlertDialogFragment")
                .build();

        showDialogFragment(fr);
    }

    /**
     * Position 0 asks to delete the whole item; any other value is taken as a category id. For
     * example onCategoryToggled(42, true) stores 42 and later produces "&category_id=42".
     */
    private void selectTab(int position) {
        categoryId = position;
        if (position != 0) {
            showDeleteFromCategoryDialog(currentElement);
        } else {
            showDeleteDialog(currentElement);
        }
    }

    // ── DialogClickListener ───────────────────────────────────────────────────
    @Override
    public void onDialogClick(String requestId, boolean ok, Serializable data) {
        LibraryItem element = (LibraryItem) data;
        switch (requestId) {
            case "delete_element":
                if (!libraryOnly) {
                    String link = "";
                    if (element.isDownloadable() || element.isVisible()) {
                        link = "&deleteCourseFiles=" + ok;
                    }
                    viewModel.addLink(link);
                } else if (ok) {
                    viewModel.addLink("");
                }
                libraryOnly = true;
                break;

            case "delete_element_from_category":
                if (!libraryOnly) {
                    String link = "&category_id=" + categoryId;
                    if (element.isDownloadable() || element.isVisible()) {
                        link = link + "&deleteCourseFiles=" + ok;
                    }
                    viewModel.addLink(link);
                } else if (ok) {
                    String link = "&category_id=" + categoryId;
                    viewModel.addLink(link);
                }
                libraryOnly = true;
                categoryId  = 0;
                break;
        }
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> onPermissionResult(this, isGranted)
    );

    /**
     * Forwards the permission result to the instance handler.
     */
    public static void onPermissionResult(Activity_ElementCard activity, Boolean isGranted) {
        activity.onDownloadPermission(isGranted);
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_element_card);

        viewModel   = new ViewModelProvider(this).get(ContentViewModel.class);
        // After a recreation the saved state replaces the intent extras, so values changed during
        // the session survive.
        readArguments(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        // Starting with rated false means onDestroy broadcasts only when a delete or refresh
        // during this screen sets it.
        viewModel.setRated(false);

        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh-element-card"));
        tabs = new ArrayList();
        viewModel.requestDetails();
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("element_id", viewModel.getElementId());
        outState.putBoolean("group_content", viewModel.isCanComment());
        outState.putBoolean("auto_play", viewModel.isFavorite());
        outState.putBoolean("requires_update", viewModel.isCompleted());
        outState.putString("current_category", viewModel.getSearchText());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //We need to clear our ViewModel when we destroy our activity
        if (getViewModelStore() != null) {
            if (viewModel.isCompleted() && viewModel.isRated()) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update-content-list"));
            }
            getViewModelStore().clear();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    // ── Category Actions implementation ──────────────────────────────────────

    @Override
    public void onCategoryToggled(int categoryId, boolean removed) {
        refreshing = removed;

        selectTab(categoryId);
    }

    // ── Content actions ───────────────────────────────────────────────────────
    @Override
    public void onDelete() { refreshing = true; selectTab(0); }

    @Override
    public void onDownload() { requestDownload(currentElement); }

    // ── PagerAdapter ──────────────────────────────────────────────────────────
    class PagerAdapter extends FragmentStateAdapter {

        private int elementId;
        private LibraryItem element;
        private ArrayList tabs;
        // Cache — one instance per tab
        private ContentDetailFragment detailsFragment;
        private CategoriesFragment categoriesFragment;

        private CommentsFragment commentsFragment;
        private ContentActionsFragment manageFragment;
        private HistoryFragment historyFragment;

        // Public method to reset references
        public void clearFragments() {
            detailsFragment = null;
            categoriesFragment = null;
            commentsFragment = null;
            manageFragment = null;
            historyFragment = null;

        }

        /**
         * The tabs argument is the activity's own list, so getItemCount follows any change made to
         * that list.
         */
        PagerAdapter(FragmentActivity activity, ArrayList tabs, int id, LibraryItem element) {
            super(activity);
            elementId      = id;
            this.element = element;
            this.tabs      = tabs;
        }

        @Override
        public int getItemCount() { return tabs.size(); }

        @Override
        public Fragment createFragment(int position) {
            String key = ((TabItem) tabs.get(position)).getKey();
            switch (key) {

                case SECTION_DETAILS:
                    if (detailsFragment == null) {
                        detailsFragment = ContentDetailFragment.newInstance(Activity_ElementCard.this);
                    }
                    return detailsFragment;

                case SECTION_CATEGORIES:
                    if (categoriesFragment == null && showCategories) {
                        categoriesFragment = CategoriesFragment.newInstance(Activity_ElementCard.this);
                    }
                    return categoriesFragment;

                case SECTION_COMMENTS:
                    if (commentsFragment == null && showComments) {
                        commentsFragment = CommentsFragment.newInstance();
                    }
                    return commentsFragment;

                case SECTION_MANAGE:
                    if (manageFragment == null && showManage) {
                        manageFragment = ContentActionsFragment.newInstance();
                    }
                    return manageFragment;

                case SECTION_HISTORY:
                    if (historyFragment == null && showHistory) {
                        historyFragment = HistoryFragment.newInstance();
                    }
                    return historyFragment;

                default: return null;
            }
        }

    }
}
