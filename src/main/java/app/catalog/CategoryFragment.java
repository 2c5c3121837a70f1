/*
 * Drives a side drawer where the user picks categories, goal pillars or coaching topics to filter
 * a list, and reports each choice to up to two CategorySelectionListener callbacks. Block lists
 * are fetched in the background: category and goal URLs go through FetchCategoriesTask, topics
 * through TopicsRequest. Each result is bound into two RecyclerViews: a collapsible list of blocks
 * and the category list of the block being browsed. Further pages load on scroll, and typed
 * searches wait for a pause before refetching. The blocks, selectedBlock (committed) and
 * currentBlock (browsed) are shared across these paths, as are selectedCategories (pending) and
 * preselectedCategories (committed). loadCategoryPage or loadLibrary must run after onCreateView,
 * because they set the listener, and their results touch the views.
 */
package app.catalog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.coaching.PagedResult;
import app.coaching.TitledItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources2.AnimationRes;
import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Acts as the listener for both adapters. BlockAdapter reports single picks through
 * onSelectionApplied and multi-select toggles through onItemToggled. CatalogAdapter reports a
 * switch of block through onBlockSelected.
 */
public class CategoryFragment extends Fragment
        implements BlockAdapter.BlockListener, CatalogAdapter.SelectionListener {

    /**
     * onCategorySelected receives the committed block, category and academy id.
     * onCategoriesUpdated receives the whole block list each time onCategoriesLoaded runs, before
     * the views are rebound.
     */
    public interface CategorySelectionListener {
        void onCategorySelected(LibraryFile selectedFolder, Category category, int acadId);
        void onCategoriesUpdated(List<LibraryFile> items);
    }

    /**
     * Fetches one page of coaching topics on a background thread and returns the raw response
     * string. It works in two modes: an empty query builds the first-page URL, while a non-empty
     * query is a next-page path appended to the host URL.
     */
    public static class TopicsRequest extends ApiService.ApiTask {

        private String query;
        /**
         * loadTopics passes the block position here, so in the calls shown it is 1 for academy
         * topics or 2 for my topics; it is sent as the type parameter.
         */
        private int topicType;
        private String search;

        public TopicsRequest(String query, String search, int type, ApiService.ApiTaskListener listener) {
            super(listener);
            this.query = query;
            this.search = search;
            this.topicType = type;
        }

        @Override
        public String doInBackground(Void... params) {
            String url;
            // With academy id 42, type 1 and search "ab c", this gives baseUrl +
            // "api/v2/coaching/academies/42/topics?fields=id,title&type=1&search=ab%20c". With no
            // search text, the search parameter is left off.
            if (AppUtils.emptyToNull(query) == null) {
                long acadId = Application_Schoox.getInstance().getAcademy().getId();
                url = AppUtils.baseUrl
                        + "api/v2/coaching/academies/"
                        + acadId
                        + "/topics?fields=id,title&type="
                        + String.valueOf(topicType)
                        + (AppUtils.emptyToNull(search) == null
                        ? ""
                        : "&search=" + Uri.encode(search));
            } else {
                // Next page URL from PagedResult
                url = AppUtils.hostUrl + query;
            }

            return ApiService.INSTANCE.doGetRequest(url, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Lists the categories of the block being browsed. Its layout manager is read by the paging
     * scroll listener.
     */
    private RecyclerView categoriesList;
    private RecyclerView blocksList;
    private DrawerLayout drawerLayout;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    private TextView headerTitle;
    private TextView blockTitle;
    private View divider;
    private RelativeLayout blockHeader;
    /**
     * Holds the LibraryFile blocks shown in blocksList. onCategoriesLoaded refills it in place
     * once it exists, so blocksAdapter keeps pointing at the same list.
     */
    private ArrayList blocks;
    private EditText searchField;
    /**
     * Tells the scroll listener whether the browsed block has another page to fetch. It is copied
     * from a block's isRequired flag, or from the "more" fields in a load-more response.
     */
    private boolean hasMore = false;
    /**
     * Holds the last topic search text that actually ran after the one-second wait.
     */
    private String searchText = "";
    private Category selectedCategory;
    /**
     * The block whose selection was last committed through onSelectionApplied or the OK button, or
     * restored from saved state. Adapters take its position to mark the committed selection.
     */
    private LibraryFile selectedBlock;
    /**
     * Chooses the behaviour for the whole fragment: goal pillars, coaching topics or ordinary
     * categories. buildRequestUrl sets it whenever it gets a type, and loadCategoryPage sets it
     * directly for topics.
     */
    private String blockType;
    /**
     * The block the user is browsing now, which may differ from selectedBlock until OK commits it.
     * Searches and paging act on this block, and its thumbnail URL field stores that block's
     * search text.
     */
    private LibraryFile currentBlock;
    /**
     * The deadline of the newest pending topic search. It is moved one second ahead on each
     * qualifying edit.
     */
    private long nextTopicSearchTime;
    private boolean mine;
    private LinearLayout bottomBar;
    private TextView okButton;
    private TextView clearButton;
    /**
     * Holds the pending multi-select choices in the browsed block. They are not reported until OK
     * is pressed.
     */
    private ArrayList selectedCategories = new ArrayList();
    /**
     * Holds the choices last committed through OK. They are restored into selectedCategories when
     * the user returns to the committed block, and they keep OK enabled after a Clear.
     */
    private ArrayList preselectedCategories = new ArrayList();
    /**
     * The time of the last search edit for non-topic blocks. The two-second wait compares against
     * it.
     */
    private long lastSearchTime;
    private Handler handler;
    /**
     * Toggles the blocks list under the header. Collapsing turns the arrow from 180 to 360 degrees
     * and slides the list up; expanding turns it from 0 to 180 and slides it down. setFillAfter
     * keeps the arrow in its end position. The visibility is set straight after the animation
     * starts. onBlockSelected triggers this through performClick to fold the list after a pick,
     * but only when bindBlocks attached it, which needs more than one block.
     */
    private View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (blocksList.getVisibility() == View.VISIBLE) {
                RotateAnimation rotate = new RotateAnimation(180, 360,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(200L);
                rotate.setFillAfter(true);
                Animation slideUp = AnimationUtils.loadAnimation(getContext(), AnimationRes.slide_up);
                arrowView.startAnimation(rotate);
                blocksList.startAnimation(slideUp);
                blocksList.setVisibility(View.GONE);

            } else {
                RotateAnimation rotate = new RotateAnimation(0, 180,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(200L);
                rotate.setFillAfter(true);
                Animation slideDown = AnimationUtils.loadAnimation(getContext(), AnimationRes.slide_down);
                arrowView.startAnimation(rotate);
                blocksList.startAnimation(slideDown);
                blocksList.setVisibility(View.VISIBLE);
            }
        }
    };
    private CategorySelectionListener secondaryListener;
    private CategorySelectionListener listener;
    public static final String TAG = "l";
    private ImageView arrowView;
    /**
     * Collects the academy (position 1) and my (position 2) topic blocks as their first pages
     * arrive, kept in arrival order. loadCategoryPage creates a new list for each topics load.
     */
    private ArrayList topicBlocks;
    private BlockAdapter categoriesAdapter;
    private CatalogAdapter blocksAdapter;
    /**
     * Kept so bindBlocks can remove the old listener before adding a new one. Without this, each
     * rebind would stack another listener and fire duplicate page requests.
     */
    private RecyclerView.OnScrollListener categoriesScrollListener;

    /**
     * An enabled button is tinted with the academy primary color. Color.parseColor throws
     * IllegalArgumentException if that string is not a color it recognises. Clickability follows
     * the same flag, so a disabled button ignores taps.
     */
    private void setOkButtonEnabled(boolean enabled) {
        if (enabled) {
            String primaryColor = Application_Schoox.getInstance().getAcademy().getPrimaryColor();
            okButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(primaryColor)));
        } else {
            okButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.button_disabled)));
        }
        okButton.setClickable(enabled);
    }

    /**
     * For coaching topics, this only acts when the browsed block is academy_topics or my_topics.
     * It stores the key on that block and reloads its first page with offset 0. For other types,
     * it falls back to selectedBlock when nothing is being browsed, stores the key, and refetches
     * with refreshBlocks true. Only the browsed block's categories are then replaced, through
     * refreshCategories.
     */
    private void searchBlocks(String key) {
        String url;
        if ("coaching_topics".equalsIgnoreCase(blockType)) {
            if (currentBlock != null && (currentBlock.getFileName().equalsIgnoreCase("academy_topics") || currentBlock.getFileName().equalsIgnoreCase("my_topics"))) {
                currentBlock.setThumbnailUrl(key);
                loadTopics("", key, 0, currentBlock.getPosition(), false);
                return;
            } else return;
        }
        if (currentBlock == null)
            currentBlock = selectedBlock;
        currentBlock.setThumbnailUrl(key);

        url = buildRequestUrl(null, key);
        new FetchCategoriesTask(true).execute(url);
    }

    /**
     * A null type reuses blockType; a non-null type is also stored in blockType. Example: academy
     * 7, type "courses", no key, mine false gives baseUrl +
     * "categorization/ajax/get_categories.php?acad_id=7&type=courses&page=courses". Goal types
     * return the pillars URL and ignore key and mine. An academy id of 1 or less sends the stored
     * user id instead, defaulting to "0".
     */
    private String buildRequestUrl(String type, String key) {
        String url = null;
        int acadId = Application_Schoox.getInstance().getAcademy().getId();
        if (type != null) blockType = type;
        else type = blockType;

        if (isGoalsType(type))
            url = AppUtils.baseUrl + "mobile/goals.php?action=getPillars&acadId=" + acadId;
        else {
            url = AppUtils.baseUrl + "categorization/ajax/get_categories.php";
            if (acadId > 1)
                url += "?acad_id=" + acadId;
            else
                url += "?user_id=" + AppUtils.getPreferences(getActivity()).getString("userid", "0");

            // A key is sent only when it has three or more characters, so shorter search text
            // fetches the block unfiltered. In that case currentBlock must be set, because its
            // position is sent as block_id.
            if (key != null && key.length() > 2) {
                url += "&key=" + Uri.encode(key);
                url += "&block_id=" + currentBlock.getPosition();
            }

            if (mine) url += "&mine=1";

            url += "&type=" + type;
            url += "&page=" + type;
        }
        return url;
    }

    /**
     * Does nothing while blocks is null or empty, for example when onResume runs before the first
     * response. Otherwise it rebuilds both adapters, the paging listener, the header texts and the
     * filter icon from blocks, selectedBlock and selectedCategory.
     */
    private void bindBlocks() {
        if (!(blocks == null || blocks.size() == 0)) {

            // With no committed block, it defaults to the first block and that block's first
            // attachment. An existing selection is swapped for the matching object in the new
            // list, so later edits reach the list that is shown.
            if (selectedBlock == null)
                selectedBlock = (LibraryFile) blocks.get(0);
            else {
                // A block matches only when both position and file name agree. If none matches,
                // the old selectedBlock object is kept.
                for (LibraryFile block : (ArrayList<LibraryFile>) blocks)
                    if (selectedBlock.getPosition() == block.getPosition() && block.getFileName().equalsIgnoreCase(selectedBlock.getFileName()))
                        selectedBlock = block;
            }

            if (selectedCategory == null)
                selectedCategory = (Category) selectedBlock.getAttachments().get(0);

            blockTitle.setText(selectedBlock.getTitle());
            layoutManager = new LinearLayoutManager(getContext());
            categoriesList.setLayoutManager(layoutManager);
            categoriesAdapter = new BlockAdapter(getContext(), selectedBlock, this, selectedCategory, selectedBlock.getPosition(), preselectedCategories);
            categoriesList.setAdapter(categoriesAdapter);
            categoriesAdapter.notifyDataSetChanged();

            if (categoriesScrollListener != null)
                categoriesList.removeOnScrollListener(categoriesScrollListener);
            // Paging starts once the last visible row is within five of the item count. For
            // example, 40 items with row 35 visible gives 40 <= 40. The footer flag blocks further
            // requests until the response clears it. Skill blocks page by offset through
            // LoadMoreCategoriesTask, while topic blocks follow the next-page href stored in the
            // block's description. Other block kinds never page here.
            categoriesScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int itemCount = layoutManager.getItemCount();
                    int last = layoutManager.findLastVisibleItemPosition();
                    if (hasMore && (itemCount <= last + 5)) {
                        if (!categoriesAdapter.isFooterShown()) {
                            if (currentBlock != null && ("skills".equalsIgnoreCase(currentBlock.getFileName()) || "grouped_skills".equalsIgnoreCase(currentBlock.getFileName()))) {
                                //footer is going to show now
                                categoriesAdapter.setFooterShown(true);
                                categoriesAdapter.notifyDataSetChanged();

                                // The constructor stores its second argument as page and its third
                                // as type. So blockType is sent as page and "skillsMore" as type,
                                // with offset equal to the current item count.
                                new LoadMoreCategoriesTask(itemCount, blockType, "skillsMore", currentBlock.getThumbnailUrl()).execute();
                            } else if ((currentBlock != null && currentBlock.getFileName().equalsIgnoreCase("academy_topics"))
                                    || (currentBlock != null && currentBlock.getFileName().equalsIgnoreCase("my_topics"))) {
                                categoriesAdapter.setFooterShown(true);
                                categoriesAdapter.notifyDataSetChanged();
                                loadTopics(currentBlock.getDescription(), "", itemCount, currentBlock.getPosition(), false);
                            }
                        }
                    }

                }
            };
            categoriesList.addOnScrollListener(categoriesScrollListener);

            blocksList.setLayoutManager(new LinearLayoutManager(getContext()));
            blocksAdapter = new CatalogAdapter(getContext(), blocks, selectedBlock, this);
            blocksList.setAdapter(blocksAdapter);
            blocksAdapter.notifyDataSetChanged();

            categoriesList.setVisibility(View.VISIBLE);
            blocksList.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            // The filter button belongs to the host activity, not this fragment's view. For goals
            // it shows the plain icon only when the selected category id is -2. For categories it
            // shows the plain icon only when the id is 0 and the block's note is empty. Every
            // other state shows the active icon.
            ImageButton filterButton = getActivity().findViewById(ViewIds.filterButton);
            if (blockType != null && isGoalsType(blockType)) {
                headerTitle.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                filterButton.setImageDrawable(selectedCategory.getId() == -2 ?
                        AppUtils.getFilterIcon() : AppUtils.getActiveFilterIcon());
            } else if ("coaching_topics".equalsIgnoreCase(blockType)) {
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(AppUtils.translate("Topics"));

            } else {
                headerTitle.setText(AppUtils.translate("Categories"));
                headerTitle.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                filterButton.setImageDrawable(selectedCategory.getId() == 0 && selectedBlock.getNote().equalsIgnoreCase("") ?
                        AppUtils.getFilterIcon() : AppUtils.getActiveFilterIcon());
            }

            // With a single block there is nothing to switch to, so the header click is removed
            // and the arrow is hidden through alpha 0.
            if (blocks.size() == 1) {
                blockHeader.setOnClickListener(null);
                arrowView.setImageAlpha(0);
            } else {
                arrowView.setImageAlpha(255);
                blockHeader.setOnClickListener(arrowClickListener);
            }

            // Three flags of the committed block drive the UI: isRequired sets whether paging is
            // possible, isLocked shows the OK/Clear bar, and isCompleted shows the search field.
            hasMore = selectedBlock.isRequired();
            bottomBar.setVisibility(selectedBlock.isLocked() ? View.VISIBLE : View.GONE);
            searchField.setVisibility(selectedBlock.isCompleted() ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Compares case-insensitively against the three goal types; callers must pass a non-null type.
     */
    private boolean isGoalsType(String type) {
        return type.equalsIgnoreCase("my-goals")
                || type.equalsIgnoreCase("teams-goals")
                || type.equalsIgnoreCase("organizational-goals");
    }

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    /**
     * Takes the fetched block with the same position as currentBlock; if several match, the last
     * one wins. If none matches, it returns and the shown list stays as it was. Otherwise its
     * attachments replace those of the matching entry in blocks, and a new adapter is built with
     * the pending selections. Which branch runs depends on currentBlock's attachments, not the
     * fetched block's.
     */
    private void refreshCategories(ArrayList categories) {
        int pos = currentBlock.getPosition();
        LibraryFile cat = null;
        for (int i = 0; i < categories.size(); i++)
            if (((LibraryFile) categories.get(i)).getPosition() == pos)
                cat = (LibraryFile) categories.get(i);
        if (cat == null) return;
        hasMore = cat.isRequired();
        for (int i = 0; i < blocks.size(); i++) {
            if (((LibraryFile) blocks.get(i)).getPosition() == pos) {
                if (currentBlock.getAttachments() != null) {
                    ((LibraryFile) blocks.get(i)).setAttachments(cat.getAttachments());
                    categoriesAdapter = new BlockAdapter(getActivity(), (LibraryFile) blocks.get(i), this, selectedCategory,
                            selectedBlock.getPosition(), selectedCategories);
                    categoriesList.setAdapter(categoriesAdapter);
                } else {
                    ((LibraryFile) blocks.get(i)).setAttachments(new ArrayList());
                    categoriesAdapter = new BlockAdapter(getActivity(), (LibraryFile) blocks.get(i), this, selectedCategory,
                            selectedBlock.getPosition(), selectedCategories);
                    categoriesList.setAdapter(categoriesAdapter);
                }
            }
        }
    }

    /**
     * The single-select path commits the category and block at once, then clears both multi-select
     * lists. Both listeners are called only when the primary one is set, and the drawer is closed
     * when one was provided.
     */
    @Override
    public void onSelectionApplied(Category category, int acadId, LibraryFile selectedFolder) {
        selectedCategory = category;
        selectedBlock = selectedFolder;
        selectedCategories.clear();
        preselectedCategories.clear();
        if (listener != null) {
            listener.onCategorySelected(selectedBlock, selectedCategory, acadId);
            secondaryListener.onCategorySelected(selectedBlock, selectedCategory, acadId);
        }

        if (drawerLayout != null)
            drawerLayout.closeDrawer(8388613);

    }

    /**
     * Adds or removes the toggled category in the pending list, and records its block as the one
     * being browsed. OK stays enabled while either the pending or the committed list has entries,
     * so deselecting everything after a commit still allows re-applying.
     */
    @Override
    public void onItemToggled(Category category, int acadId, LibraryFile selectedFolder, boolean isSelected) {
        currentBlock = selectedFolder;
        if (selectedCategories == null)
            selectedCategories = new ArrayList();

        if (isSelected) {
            selectedCategories.add(category);
        } else {
            selectedCategories.remove(category);
        }

        if (selectedCategories.isEmpty() && preselectedCategories.isEmpty()) {
            setOkButtonEnabled(false);
        } else {
            setOkButtonEnabled(true);
        }
    }

    /**
     * Switches browsing to the picked block and updates the title and paging flag from it.
     * Selections are restored from the committed list only when returning to the committed block
     * by file name; any other block starts empty. The header click then folds the block list away.
     */
    @Override
    public void onBlockSelected(LibraryFile block) {
        if ("coaching_topics".equalsIgnoreCase(blockType))
            searchField.clearFocus();
        currentBlock = block;
        blockTitle.setText(block.getTitle());
        hasMore = block.isRequired();
        if (currentBlock.getFileName().equalsIgnoreCase(selectedBlock.getFileName()))
            selectedCategories = new ArrayList(preselectedCategories);
        else
            selectedCategories = new ArrayList();

        setOkButtonEnabled(!selectedCategories.isEmpty());

        categoriesAdapter = new BlockAdapter(getContext(), block, this, selectedCategory,
                selectedBlock.getPosition(), selectedCategories);
        categoriesList.setAdapter(categoriesAdapter);
        blockHeader.performClick();
        // The search field shows the text previously searched in this block, which is stored in
        // its thumbnail URL field.
        if (block.isCompleted()) {
            searchField.setVisibility(View.VISIBLE);
            searchField.setText(block.getThumbnailUrl());
        } else
            searchField.setVisibility(View.GONE);
        bottomBar.setVisibility(currentBlock.isLocked() ? View.VISIBLE : View.GONE);
        // A pageable block with no categories yet is loaded on first visit. Skills load through a
        // POST at offset 0 with the spinner shown, while topic blocks load their first page
        // filtered by the stored text.
        if (hasMore && block.getAttachments().isEmpty()) {

            if (currentBlock.getFileName().equalsIgnoreCase("skills") || currentBlock.getFileName().equalsIgnoreCase("grouped_skills")) {
                progressBar.setVisibility(View.VISIBLE);
                new LoadMoreCategoriesTask(0, blockType, "skillsMore", currentBlock.getThumbnailUrl()).execute();
            } else if (currentBlock.getFileName().equalsIgnoreCase("my_topics")) {
                loadTopics("", currentBlock.getThumbnailUrl(), 0, block.getPosition(), false);
            } else if (currentBlock.getFileName().equalsIgnoreCase("academy_topics")) {
                loadTopics("", currentBlock.getThumbnailUrl(), 0, block.getPosition(), false);
            }

        }

    }

    /**
     * Loads one topics page for block position pos: 1 for academy topics, 2 for my topics. An
     * empty nextHref asks for the first page; otherwise it follows the href. Offset 0 means a
     * first page, which uses the spinner and replaces the block; a larger offset uses the footer
     * and appends. isStart marks the initial load, which browses the first block in topicBlocks.
     */
    public void loadTopics(final String nextHref, final String search, final int offset, final int pos, final boolean isStart) {
        new TopicsRequest(nextHref, search, pos, new ApiService.ApiTaskListener() {
            // A failed first page hides the spinner, while a failed later page removes the footer
            // so scrolling can retry. An error is shown either way.
            @Override
            public void onError(String error) {
                if (offset == 0)
                    progressBar.setVisibility(View.GONE);
                else {
                    categoriesAdapter.setFooterShown(false);
                    categoriesAdapter.notifyDataSetChanged();
                }

                AppUtils.showError(getActivity());
            }

            @Override
            public void onStart() {
                if (offset == 0)
                    progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFinish() {
                if (offset == 0)
                    progressBar.setVisibility(View.VISIBLE);
            }

            // Converts each topic into a Category with parent -1 and wraps them in a LibraryFile
            // for the given position. Its description holds the next href, and its required flag
            // says whether one exists. If the response has no _embedded object, nothing beyond the
            // spinner and footer changes.
            @Override
            public void onSuccess(JSONObject result) {
                progressBar.setVisibility(View.GONE);
                if (categoriesAdapter != null) {
                    categoriesAdapter.setFooterShown(false);
                }
                PagedResult pagedResult = PagedResult.fromJson(result);
                JSONObject embedded = result.optJSONObject("_embedded");
                if (embedded != null) {
                    try {
                        pagedResult.setItems(TitledItem.fromJsonList(embedded.getString("topics")));
                    } catch (JSONException e) {
                        AppUtils.logException(e);
                    }
                    pagedResult.setOffset(offset);
                    pagedResult.setMore(AppUtils.emptyToNull(pagedResult.getNextHref()) != null);

                    if (pagedResult.getItems() != null && !pagedResult.getItems().isEmpty()) {
                        LibraryFile lF = new LibraryFile();
                        lF.setPosition(pos);
                        lF.setCompleted(true);
                        lF.setFileName(pos == 1 ? "academy_topics" : "my_topics");
                        if (pos == 1)
                            lF.setTitle(AppUtils.translate("Academy Topics"));
                        else
                            lF.setTitle(AppUtils.translate("My Topics"));
                        // isMore() is true when a next-page href exists, so such topic blocks are
                        // built with required true, and hasMore comes from that flag.
                        lF.setRequired(pagedResult.isMore());
                        lF.setDescription(pagedResult.getNextHref());

                        ArrayList<Category> categories = new ArrayList<>();
                        if (pagedResult.getItems() != null && !pagedResult.getItems().isEmpty()) {
                            for (TitledItem t : (List<TitledItem>) pagedResult.getItems()) {
                                Category category = new Category();
                                // The cast keeps only the low 32 bits of the long topic id.
                                category.setId((int) t.getId());
                                category.setName(t.getTitle());
                                category.setParentId(-1);
                                categories.add(category);
                            }
                        }
                        // Only the first unfiltered academy page gets the two fixed entries.
                        // all_topics keeps the default id, and without_topic gets id -1001. They
                        // are inserted at indexes 0 and 1, ahead of the fetched topics.
                        if (offset == 0 && AppUtils.emptyToNull(search) == null && pos == 1) {
                            Category category = new Category();
                            category.setDescription("all_topics");
                            category.setName(AppUtils.translate("All Topics"));
                            category.setParentId(-1);
                            categories.add(0, category);
                            category = new Category();
                            category.setDescription("without_topic");
                            category.setName(AppUtils.translate("Without Topic"));
                            category.setParentId(-1);
                            category.setId(-1001);
                            categories.add(1, category);
                        }
                        lF.setAttachments(categories);
                        // Replaces the block with the same position in place and makes it the
                        // committed block, or appends it when no position matches. Example:
                        // topicBlocks [pos 1] with a new pos 2 has no match at i=0, and since i is
                        // the last index it appends, giving [pos 1, pos 2].
                        if (offset == 0) {
                            if (topicBlocks.size() > 0) {
                                for (int i = 0; i < topicBlocks.size(); i++) {
                                    if (((LibraryFile) topicBlocks.get(i)).getPosition() == lF.getPosition()) {
                                        topicBlocks.remove(i);
                                        topicBlocks.add(i, lF);
                                        selectedBlock = lF;
                                        break;
                                    }
                                    if (i == topicBlocks.size() - 1) {
                                        topicBlocks.add(lF);
                                        break;
                                    }
                                }
                            } else topicBlocks.add(lF);
                            // Passing a copy keeps blocks from becoming the same list object as
                            // topicBlocks. A later blocks.clear() in onCategoriesLoaded would
                            // otherwise empty topicBlocks too.
                            if (AppUtils.emptyToNull(search) == null) {

                                if (isStart)
                                    currentBlock = (LibraryFile) topicBlocks.get(0);
                                else
                                    currentBlock = lF;
                                onCategoriesLoaded(new ArrayList(topicBlocks));

                            } else {

                                if (isStart)
                                    currentBlock = (LibraryFile) topicBlocks.get(0);
                                else
                                    currentBlock = lF;
                                refreshCategories(topicBlocks);
                            }
                        } else {
                            // A later page is appended only when it belongs to the block being
                            // browsed, checked by position. Its next href and more flag then carry
                            // over, so the next scroll continues from there.
                            LibraryFile block = currentBlock != null ? currentBlock : selectedBlock;
                            if (block.getPosition() == lF.getPosition()) {
                                block.getAttachments().addAll(lF.getAttachments());
                                block.setDescription(lF.getDescription());
                                block.setRequired(lF.isRequired());
                                hasMore = lF.isRequired();
                                categoriesAdapter.onBlockChanged(block);
                                categoriesAdapter.setFooterShown(false);
                                categoriesAdapter.notifyDataSetChanged();

                            }
                        }
                    } else if (AppUtils.emptyToNull(search) != null && !topicBlocks.isEmpty() && offset == 0) {
                        for (LibraryFile lFile : (ArrayList<LibraryFile>) topicBlocks)
                            if (lFile.getPosition() == pos) {
                                lFile.setAttachments(new ArrayList());
                                currentBlock = lFile;
                                refreshCategories(topicBlocks);
                                return;
                            }
                    } else if (offset == 0 && AppUtils.emptyToNull(search) == null && pos == 1) {
                        LibraryFile lF = new LibraryFile();
                        lF.setPosition(pos);
                        lF.setCompleted(true);
                        lF.setFileName("academy_topics");
                        lF.setTitle(AppUtils.translate("Academy Topics"));
                        lF.setRequired(pagedResult.isMore());
                        lF.setDescription(pagedResult.getNextHref());
                        ArrayList<Category> categories = new ArrayList<>();
                        Category category = new Category();
                        category.setDescription("all_topics");
                        category.setName(AppUtils.translate("All Topics"));
                        category.setParentId(-1);
                        categories.add(0, category);
                        category = new Category();
                        category.setDescription("without_topic");
                        category.setName(AppUtils.translate("Without Topic"));
                        category.setParentId(-1);
                        category.setId(-1001);
                        categories.add(1, category);
                        lF.setAttachments(categories);
                        if (topicBlocks.size() > 0) {
                            for (int i = 0; i < topicBlocks.size(); i++) {
                                if (((LibraryFile) topicBlocks.get(i)).getPosition() == lF.getPosition()) {
                                    topicBlocks.remove(i);
                                    topicBlocks.add(i, lF);
                                    selectedBlock = lF;
                                    break;
                                }
                                if (i == topicBlocks.size() - 1) {
                                    topicBlocks.add(lF);
                                    break;
                                }
                            }
                        } else topicBlocks.add(lF);
                        if (AppUtils.emptyToNull(search) == null) {

                            if (isStart)
                                currentBlock = (LibraryFile) topicBlocks.get(0);
                            else
                                currentBlock = lF;
                            onCategoriesLoaded(new ArrayList(topicBlocks));

                        } else {

                            if (isStart)
                                currentBlock = (LibraryFile) topicBlocks.get(0);
                            else
                                currentBlock = lF;
                            refreshCategories(topicBlocks);
                        }
                    }
                }
            }
        }).execute();
    }

    /**
     * Returns the categories of the first block, or null before anything has loaded.
     */
    public ArrayList getCategories() {
        if (blocks != null)
            return ((LibraryFile) blocks.get(0)).getAttachments();
        else
            return null;
    }

    /**
     * Stores mine and the listener before any fetch, so onCategoriesLoaded can report to it. Each
     * type builds its URL through buildRequestUrl, which also records blockType; "groups" is sent
     * as "groupsList". Types not listed start no request. The type must be non-null, since a
     * switch on a null String throws.
     */
    public void loadCategoryPage(String type, boolean mine, CategorySelectionListener l) {
        this.mine = mine;
        this.listener = l;
        switch (type) {
            case "my-goals":
                String url = buildRequestUrl("my-goals", null);

                new FetchCategoriesTask(false).execute(url);
                break;
            case "teams-goals":
                url = buildRequestUrl("teams-goals", null);

                new FetchCategoriesTask(false).execute(url);
                break;
            case "organizational-goals":
                url = buildRequestUrl("organizational-goals", null);

                new FetchCategoriesTask(false).execute(url);
                break;
            case "courses":
                url = buildRequestUrl("courses", null);

                new FetchCategoriesTask(false).execute(url);
                break;
            case "curricula":
                url = buildRequestUrl("curricula", null);

                new FetchCategoriesTask(false).execute(url);
                break;
            case "library":
                url = buildRequestUrl("library", null);

                new FetchCategoriesTask(false).execute(url);
                break;
            case "ojt":
                url = buildRequestUrl("ojt", null);

                new FetchCategoriesTask(false).execute(url);
                break;
            case "external_courses":
                url = buildRequestUrl("external_courses", null);

                new FetchCategoriesTask(false).execute(url);
                break;
            case "groups":
                url = buildRequestUrl("groupsList", null);

                new FetchCategoriesTask(false).execute(url);
                break;
            case "events":
                url = buildRequestUrl("events", null);

                new FetchCategoriesTask(false).execute(url);
                break;
            // Resets the topic state, then starts the academy request and, when my topics are
            // enabled, a second request. Both run at the same time, so their order in topicBlocks
            // follows which one answers first.
            case "coaching_topics":
                topicBlocks = new ArrayList();
                selectedBlock = null;
                currentBlock = null;
                blockType = "coaching_topics";
                loadTopics("", "", 0, 1, true); //academy topics and all_topics
                if (Application_Schoox.getInstance().getAcademy().isMyTopicsEnabled()) loadTopics("", "", 0, 2, true); //my topics
                break;
        }

    }

    /**
     * Starts with the spinner visible and both lists hidden until bindBlocks runs. The Handler
     * created here runs the delayed searches on the main thread.
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.fragment_categories, null);

        headerTitle = rootView.findViewById(ViewIds.header_title);
        headerTitle.setTypeface(AppUtils.titleTypeface);
        headerTitle.setText(AppUtils.translate("Categories"));
        divider = rootView.findViewById(ViewIds.header_divider);
        blockTitle = rootView.findViewById(ViewIds.block_title);
        blockTitle.setTypeface(AppUtils.titleTypeface);
        arrowView = rootView.findViewById(ViewIds.block_arrow);
        blockHeader = rootView.findViewById(ViewIds.block_header);
        blockHeader.setBackgroundColor(Color.parseColor(Application_Schoox.getInstance().getAcademy().getPrimaryColor()));
        blockHeader.setOnClickListener(null);
        categoriesList = rootView.findViewById(ViewIds.categories_list);
        blocksList = rootView.findViewById(ViewIds.blocks_list);
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        categoriesList.setVisibility(View.GONE);
        blocksList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        handler = new Handler();

        searchField = rootView.findViewById(ViewIds.search_field);
        // blockType is only set here if a load happened before the view was created.
        if ("coaching_topics".equalsIgnoreCase(blockType)) {
            searchField.setFocusable(false);
            searchField.setFocusableInTouchMode(true);
        }
        searchField.setVisibility(View.GONE);
        searchField.setHint(AppUtils.translate("Search"));
        searchField.addTextChangedListener(new TextWatcher() {

            // Handles search for non-topic blocks; topic blocks are searched from onTextChanged
            // instead. Each edit of two or more characters records its time and posts a check two
            // seconds later, and only a check with no newer edit runs searchBlocks. Example: edits
            // at 0 ms and 1500 ms; the check at 2000 ms sees 2000 < 3500 and skips, while the one
            // at 3500 ms searches.
            @Override
            public void afterTextChanged(Editable s) {

                if ("coaching_topics".equalsIgnoreCase(blockType))
                    return;

                if (s.length() < 2)
                    return;
                else if (s.length() == 0) {
                    String url = buildRequestUrl(blockType, null);
                    new FetchCategoriesTask(false).execute(url);
                    lastSearchTime = System.currentTimeMillis();
                } else {
                    lastSearchTime = System.currentTimeMillis();
                    final String text = s.toString();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() >= (lastSearchTime + 2000)) {
                                searchBlocks(text);
                            }
                        }
                    }, 2000);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                // Topic search reacts only while the field has focus, and only to text longer than
                // two characters or to cleared text. Each qualifying edit pushes the deadline one
                // second ahead and posts a check.
                if ("coaching_topics".equalsIgnoreCase(blockType) && searchField.isFocused() && (s.length() > 2 || s.length() == 0)) {
                    nextTopicSearchTime = System.currentTimeMillis() + 1000;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only the runnable posted after the last edit finds its deadline
                            // reached.
                            if (System.currentTimeMillis() >= nextTopicSearchTime) {
                                searchText = s.toString();
                                // Clearing the text wipes the stored search on the browsed topic
                                // block and reloads its unfiltered first page; other text goes
                                // through searchBlocks.
                                if (s.length() == 0) {
                                    if (currentBlock != null && (currentBlock.getFileName().equalsIgnoreCase("academy_topics") || currentBlock.getFileName().equalsIgnoreCase("my_topics"))) {
                                        currentBlock.setThumbnailUrl("");
                                        loadTopics("", "", 0, currentBlock.getPosition(), false);
                                    }
                                } else searchBlocks(searchText);
                            }
                        }
                    }, 1000);
                } else return;
            }
        });

        // Restores the lists and selections saved in onSaveInstanceState. bindBlocks in onResume
        // then shows them without a new request.
        if (savedInstanceState != null) {
            blocks = (ArrayList) savedInstanceState.getSerializable("blocks");
            selectedBlock = (LibraryFile) savedInstanceState.getSerializable("selectedBlock");
            selectedCategory = (Category) savedInstanceState.getSerializable("selectedCategory");
            selectedCategories = (ArrayList) savedInstanceState.getSerializable("selectedCategories");
            preselectedCategories = (ArrayList) savedInstanceState.getSerializable("preselectedCategories");

        }

        bottomBar = rootView.findViewById(ViewIds.bottom_bar);
        bottomBar.setVisibility(View.GONE);
        okButton = rootView.findViewById(ViewIds.ok_button);
        okButton.setText(AppUtils.translate("OK"));
        // Commits the browsed block and copies the pending choices into the committed list. The
        // block's note is set to position-id pairs joined by "_": block position 3 with ids 12 and
        // 15 gives "3-12_3-15". One choice is reported as itself, and several as a new category
        // with id -100 named after the block kind. currentBlock must be set before this runs.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String folderName = "";
                selectedBlock = currentBlock;
                preselectedCategories.clear();
                preselectedCategories.addAll(selectedCategories);
                if (drawerLayout != null)
                    drawerLayout.closeDrawer(8388613);

                for (Category category : (ArrayList<Category>) selectedCategories) {
                    if (folderName.equalsIgnoreCase(""))
                        folderName = selectedBlock.getPosition() + "-" + category.getId();
                    else folderName += "_" + selectedBlock.getPosition() + "-" + category.getId();
                }
                selectedBlock.setNote(folderName);
                if (listener != null) {
                    String fileName = AppUtils.translate("Multiple Categories");
                    if (selectedBlock.getFileName().equalsIgnoreCase("skills"))
                        fileName = AppUtils.translate("Multiple Skills");
                    else if (selectedBlock.getFileName().equalsIgnoreCase("grouped_skills"))
                        fileName = AppUtils.translate("Multiple Group Skills");
                    Category category = new Category();
                    category.setId(-100);
                    category.setName(fileName);
                    selectedCategory = selectedCategories.size() == 1 ? (Category) selectedCategories.get(0) :
                            category;
                    listener.onCategorySelected(selectedBlock, selectedCategory, Application_Schoox.getInstance().getAcademy().getId());
                    secondaryListener.onCategorySelected(selectedBlock, selectedCategory, Application_Schoox.getInstance().getAcademy().getId());
                    setOkButtonEnabled(!selectedCategories.isEmpty());
                }
            }
        });
        // after the listener, which makes the button clickable again
        setOkButtonEnabled(false);
        // Clear empties only the pending choices and redraws the browsed block. OK stays enabled
        // when a committed selection still exists to re-apply.
        clearButton = rootView.findViewById(ViewIds.clear_button);
        clearButton.setText(AppUtils.translate("Clear"));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCategories.clear();
                categoriesAdapter = new BlockAdapter(getContext(), currentBlock, CategoryFragment.this, selectedCategory,
                        selectedBlock.getPosition(), selectedCategories);
                categoriesList.setAdapter(categoriesAdapter);
                setOkButtonEnabled(!preselectedCategories.isEmpty());
            }
        });

        return rootView;
    }

    /**
     * Binds whatever blocks are already loaded or restored; with none, bindBlocks does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindBlocks();
    }

    /**
     * Saves the block list, the committed block and category, and both selection lists. These are
     * read back in onCreateView.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("blocks", blocks);
        outState.putSerializable("selectedBlock", selectedBlock);
        outState.putSerializable("selectedCategory", selectedCategory);
        outState.putSerializable("selectedCategories", selectedCategories);
        outState.putSerializable("preselectedCategories", preselectedCategories);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetches and parses a block list off the main thread. With refreshBlocks true, only the
     * browsed block's categories are replaced through refreshCategories, which is used for
     * searches. With false, the whole block list is replaced through onCategoriesLoaded.
     */
    private class FetchCategoriesTask extends AsyncTask<String, Void, ArrayList<LibraryFile>> {
        private final boolean refreshBlocks;

        FetchCategoriesTask(boolean refreshBlocks) {
            this.refreshBlocks = refreshBlocks;
        }

        @Override
        protected ArrayList<LibraryFile> doInBackground(String... urls) {
            return fetchCategories(urls);
        }

        @Override
        protected void onPostExecute(ArrayList<LibraryFile> categories) {
            handleCategories(categories);
        }

        /**
         * A null or empty response, or a NullPointerException during the request or parsing,
         * yields null. handleCategories then shows a generic error.
         */
        protected ArrayList<LibraryFile> fetchCategories(String[] urls) {
            try {
                String url = urls[0];
                String result = ApiService.INSTANCE.doGetRequest(url, true);
                if (result == null || AppUtils.emptyToNull(result) == null)
                    return null;
                return BlockParser.parseBlocks(result);
            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }

        /**
         * Any exception while applying the result to the views is logged and shown as an error
         * rather than thrown on the main thread.
         */
        protected void handleCategories(ArrayList<LibraryFile> categories) {
            try {
                if (categories != null) {
                    if (refreshBlocks)
                        refreshCategories(categories);
                    else onCategoriesLoaded(categories);
                } else AppUtils.showError(getActivity());
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showError(getActivity());
            }
        }
    }

    /**
     * Builds the library URL with the language appended. Unlike loadCategoryPage, it leaves the
     * mine flag as it was.
     */
    public void loadLibrary(String lang, CategorySelectionListener l) {
        String url = buildRequestUrl("library", null) + "&lang=" + lang;
        this.listener = l;
        new FetchCategoriesTask(false).execute(url);
    }

    /**
     * The listener must already be set, which loadCategoryPage and loadLibrary ensure. The first
     * load adopts the given list as blocks; later loads refill it in place before rebinding.
     */
    public void onCategoriesLoaded(ArrayList categories) {
        listener.onCategoriesUpdated(categories);
        if (blocks != null) {
            blocks.clear();
            blocks.addAll(categories);
        } else
            blocks = categories;
        bindBlocks();
    }

    /**
     * Fetches the next page of a skills block by POST at the given offset and appends it to
     * currentBlock. The footer is cleared once the response is handled.
     */
    private class LoadMoreCategoriesTask extends AsyncTask<String, Void, String> {
        private int offset;
        private String type;
        private String key;
        private String page;

        LoadMoreCategoriesTask(int offset, String page, String type, String key) {

            this.offset = offset;
            this.type = type;
            this.key = key;
            this.page = page;
        }

        @Override
        protected String doInBackground(String... urls) {
            return fetchMoreCategories(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            handleMoreCategories(result);
        }

        /**
         * Sends the key only when it has three or more characters. The browsed block's position
         * goes as block_id, and the mine flag as "1" or an empty string.
         */
        protected String fetchMoreCategories(String[] urls) {
            try {
                String url = AppUtils.baseUrl + "categorization/ajax/get_categories.php";
                int acadId = Application_Schoox.getInstance().getAcademy().getId();
                HashMap<String, Object> map = new HashMap<String, Object>();
                if (acadId > 1)
                    map.put("acad_id", String.valueOf(acadId));
                else
                    map.put("user_id", AppUtils.getPreferences(getActivity()).getString("userid", "0"));

                if (key != null && key.length() > 2)
                    map.put("key", key);

                map.put("block_id", String.valueOf(currentBlock.getPosition()));
                map.put("mine", mine ? "1" : "");
                map.put("type", type);
                map.put("page", page);
                map.put("offset", String.valueOf(offset));
                String result = ApiService.INSTANCE.doPostRequest(url, 1, map, null, true);
                if (result == null || AppUtils.emptyToNull(result) == null)
                    return null;
                return result;
            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }

        /**
         * Reads data.categories.data and the "more" flags. When both the categories object and the
         * data object carry "more", the data object's value wins, and it is stored on the block
         * for later visits. Each parent is followed by its subcategories, which get the parent's
         * name and id. A first page builds a new adapter and hides the spinner; later pages tell
         * the existing adapter the block changed.
         */
        protected void handleMoreCategories(String response) {
            try {

                if (response == null || AppUtils.emptyToNull(response) == null)
                    AppUtils.showError(getActivity());
                else {
                    ArrayList<Category> categories = new ArrayList();
                    JSONObject categoriesObject = new JSONObject(response);
                    JSONObject dataObject = categoriesObject.getJSONObject("data");
                    JSONObject categoryObject = dataObject.getJSONObject("categories");
                    if (categoryObject.has("more"))
                        hasMore = categoryObject.optBoolean("more", false);
                    if (dataObject.has("more"))
                        hasMore = dataObject.optBoolean("more", false);

                    currentBlock.setRequired(hasMore);
                    JSONArray categoriesArray = categoryObject.getJSONArray("data");

                    for (int i = 0; i < categoriesArray.length(); i++) {

                        JSONObject item = categoriesArray.getJSONObject(i);
                        Category parent = BlockParser.parseCategory(item, "", -1);
                        categories.add(parent);
                        if (item.has("subCategories")) {
                            JSONArray subCats = categoriesArray.getJSONObject(i).getJSONArray("subCategories");
                            for (int j = 0; j < subCats.length(); j++) {
                                Category sub = BlockParser.parseCategory(subCats.getJSONObject(j), parent.getName(), parent.getId());
                                categories.add(sub);
                            }
                        }
                    }
                    currentBlock.getAttachments().addAll(categories);
                    if (offset == 0) {
                        progressBar.setVisibility(View.GONE);
                        categoriesAdapter = new BlockAdapter(getContext(), currentBlock, CategoryFragment.this, selectedCategory, currentBlock.getPosition(), preselectedCategories);
                        categoriesList.setAdapter(categoriesAdapter);
                    } else categoriesAdapter.onBlockChanged(currentBlock);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showError(getActivity());
            }
            // Runs on success and on failure, so the footer never stays up and paging can retry.
            categoriesAdapter.setFooterShown(false);
            categoriesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The drawer set here is closed after a single pick or an OK. Without it, selections still
     * reach the listeners.
     */
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;

    }

    /**
     * Notified alongside the primary listener, and only when the primary listener is set.
     */
    public void setSecondaryListener(CategorySelectionListener l) {
        this.secondaryListener = l;

    }

    /**
     * Presets the committed block. bindBlocks then swaps it for the matching block in the loaded
     * list.
     */
    public void setSelectedBlock(LibraryFile selectedBlock) {
        this.selectedBlock = selectedBlock;
    }

    /**
     * Presets the committed category. bindBlocks keeps it instead of defaulting to the block's
     * first attachment.
     */
    public void setSelectedCategory(Category selectedCategory) {
        this.selectedCategory = selectedCategory;
    }
}
