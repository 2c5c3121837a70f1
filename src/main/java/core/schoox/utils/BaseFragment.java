/*
 * Base for screens that track a chosen library block and category and push them into a
 * CategoryFragment, found by tag in this fragment's manager. The first onResume calls
 * reloadCategories, which runs refreshLibraryView. That method passes the selection on, shows or
 * hides the home screen's search button, and asks for a page only when getSearchTerm is non-empty.
 * onCreate restores the selection and the one-time flag from the bundle that onSaveInstanceState
 * fills. Subclasses override the hooks (search term, search enabled, screen name, back) and set
 * the header through applyTitle and applySubtitle.
 */
package core.schoox.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import java.util.List;

import app.catalog.Category;
import app.catalog.CategoryFragment;
import app.catalog.LibraryFile;
import core.schoox.Activity_Home;

public class BaseFragment extends Fragment implements CategoryFragment.CategorySelectionListener {

    private Category libraryCategory;
    private LibraryFile categoryBlock;
    /**
     * Set after the first reload in onResume and saved with the state, so a recreated fragment
     * does not reload again.
     */
    private boolean categoriesInitialized;

    public void showDialogWithTag(AppCompatDialogFragment dialog, String tag) {
        // Uses the child fragment manager, so the dialog is managed by this fragment rather than
        // by the activity.
        dialog.show(getChildFragmentManager(), tag);
    }

    /** The screen this fragment sits in; every host is a SchooxActivity. */
    public SchooxActivity getHostActivity() {
        return (SchooxActivity) getActivity();
    }

    public void showDialog(AppCompatDialogFragment dialog) {
        // The tag is the current time in milliseconds, so dialogs shown in different milliseconds
        // get different tags.
        showDialogWithTag(dialog, String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void onCategorySelected(LibraryFile block, Category category, int type) {
        // Only records the selection and ignores type; nothing is redrawn until refreshLibraryView
        // runs.
        this.categoryBlock = block;
        this.libraryCategory = category;
    }

    @Override
    public void onCategoriesUpdated(List items) {
    }

    public String getSearchTerm() {
        // With this empty default, refreshLibraryView hides the search button and never loads a
        // page.
        return "";
    }

    public LibraryFile getCategoryBlock() {
        return categoryBlock;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is null on first creation; otherwise the values come from onSaveInstanceState
        // under the same keys.
        if (savedInstanceState != null) {
            categoryBlock = (LibraryFile) savedInstanceState.getSerializable("categoryBlock");
            libraryCategory = (Category) savedInstanceState.getSerializable("libraryCategory");
            categoriesInitialized = savedInstanceState.getBoolean("categoriesInitialized");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once per fragment state rather than on every resume.
        if (!categoriesInitialized) {
            reloadCategories();
            categoriesInitialized = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("categoryBlock", categoryBlock);
        outState.putSerializable("libraryCategory", libraryCategory);
        outState.putBoolean("categoriesInitialized", categoriesInitialized);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public int getLibraryCategoryCount() {
        // Returns 0 while no category is selected, because the null category throws a
        // NullPointerException that is caught here.
        try {
            return getLibraryCategory().getCount();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    public boolean isSearchEnabled() {
        // Passed to loadCategoryPage as its second argument.
        return false;
    }

    public Category getLibraryCategory() {
        return this.libraryCategory;
    }

    public SchooxActivity getSchooxActivity() {
        return (SchooxActivity) getActivity();
    }

    protected void reloadCategories() {
        // Passing true lets refreshLibraryView call loadCategoryPage when there is a search term.
        refreshLibraryView(true);
    }

    protected void refreshLibraryView(boolean reload) {
        // Nested fragments return here, so only a top-level fragment updates the category panel.
        if (getParentFragment() != null)
            return;

        ImageButton ib_search = null;
        // On the home screen the search button is shown first and hidden later when there is no
        // search term or a lookup fails.
        if (getActivity() instanceof Activity_Home) {
            ib_search = getActivity().findViewById(app.resources2.ViewIds.searchButton);
            ib_search.setVisibility(View.VISIBLE);
            ib_search.setImageDrawable(AppUtils.getSearchIcon());
        }
        try {
            // A fragment under this tag that is not a CategoryFragment throws ClassCastException,
            // and a null fragment manager throws NullPointerException; both are caught below.
            CategoryFragment cf = (CategoryFragment) getFragmentManager().findFragmentByTag(CategoryFragment.TAG);
            if (cf == null)
                return;
            // The selection is passed on even when no page is loaded below.
            cf.setSelectedBlock(categoryBlock);
            cf.setSelectedCategory(libraryCategory);
            if (TextUtils.isEmpty(getSearchTerm())) {
                if (ib_search != null)
                    ib_search.setVisibility(View.GONE);
                return;
            }

            // With reload false, only the selection and the search button are updated.
            if (reload) {
                cf.loadCategoryPage(getSearchTerm(), isSearchEnabled(), this);
            }

            if (ib_search != null) {
                ib_search.setVisibility(View.VISIBLE);
                ib_search.setImageDrawable(AppUtils.getSearchIcon());
            }

        } catch (ClassCastException | NullPointerException e) {
            // After a failed lookup the search button is hidden so it is not left showing.
            AppUtils.handleException(e);
            if (ib_search != null) {
                ib_search.setVisibility(View.GONE);
            }
        }
    }

    public void setCategoryBlock(LibraryFile categoryBlock) {
        this.categoryBlock = categoryBlock;
    }

    public void setLibraryCategory(Category libraryCategory) {
        this.libraryCategory = libraryCategory;
    }

    // The screen's header: kept by applyTitle/applySubtitle, shown by refreshHeader on the home
    // screen that hosts it.
    private String title;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    protected void applyTitle(String title) {
        this.title = title;
    }

    protected void applySubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    protected void refreshHeader() {
        // On any other host the title and subtitle are stored but not shown.
        if (getActivity() instanceof Activity_Home) ((Activity_Home) getActivity()).setTitle(title, subtitle);
    }

    /** The screen's name for analytics; null when the screen names none. */
    public String getScreenName() {
        return null;
    }

    /** Lets the screen handle back itself; true when it did. */
    public boolean onBackPressed() {
        return false;
    }
}
