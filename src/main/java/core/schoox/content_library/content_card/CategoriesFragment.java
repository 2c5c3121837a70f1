/*
 * Shows the content categories an item belongs to. The data comes from a ContentViewModel shared
 * with the host activity. Once the view exists, the fragment observes that model's attachment data
 * and redraws on each CategoryListResponse. A pending response shows only the spinner, a status of
 * -1000 shows the empty state with the response label as an error, and any other response fills a
 * list through FilterAdapter. Toggles from the adapter go to a CategoryListener, which comes from
 * newInstance or, failing that, from the parent fragment or host context in onAttach.
 */
package core.schoox.content_library.content_card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.FilterAdapter;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.util.ArrayList;

public class CategoriesFragment extends BaseFragment implements FilterAdapter.FilterListener {

    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ContentViewModel viewModel;
    private TextView titleText, emptyText;
    private ImageView headerIcon, emptyIcon;
    /**
     * Last non-empty category list received; each response replaces it rather than adding to it.
     */
    private ArrayList categories;
    private CategoryListener listener;
    private ProgressBar progressBar;
    private RelativeLayout emptyLayout, contentLayout;

    /**
     * Binds the views that showCategories touches, so it has to run before the first observed
     * response; onCreateView calls it, and observing only starts later in onViewCreated.
     */
    private void initViews(View v) {
        contentLayout = v.findViewById(ViewIds.categories_content);
        headerIcon = v.findViewById(ViewIds.categories_header_icon);
        headerIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.ic_info_notice));
        titleText = v.findViewById(ViewIds.categories_title);
        recyclerView = v.findViewById(ViewIds.categories_list);
        progressBar = v.findViewById(ViewIds.categories_progress);
        emptyLayout = v.findViewById(ViewIds.categories_empty);
        emptyIcon = v.findViewById(ViewIds.categories_empty_icon);
        emptyIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.ic_empty_categories));
        emptyText = v.findViewById(ViewIds.categories_empty_text);
        emptyText.setText(AppUtils.translate("No Categories to show"));
    }

    /**
     * The listener goes straight into a field rather than into arguments, so a fragment rebuilt by
     * the system starts with a null listener and onAttach has to look one up.
     */
    public static CategoriesFragment newInstance(CategoryListener listener) {
        CategoriesFragment fragment = new CategoriesFragment();
        fragment.listener = listener;
        return fragment;
    }

    private void showCategories(CategoryListResponse response) {
        // No response at all is shown as the empty state with the spinner hidden and no message.
        if (response == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        // A response whose selected flag is set is treated as still loading: the spinner shows and
        // the early return below leaves the rest of the screen as it was.
        progressBar.setVisibility(response.isSelected() ? View.VISIBLE : View.GONE);

        if (response.isSelected()) {
            return;
        }

        // Status -1000 is handled as an error: the list hides and the response label is shown as
        // the message, while contentLayout keeps its current visibility.
        if (response.getPosition() == -1000) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            AppUtils.showErrorMessage(getActivity(), response.getLabel());
        } else {
            if (response.getCategories() != null && !response.getCategories().isEmpty()) {
                categories = response.getCategories();
                // Picks the wording by count, e.g. two categories give the "following content
                // categories" title and one gives "following content category".
                if (categories.size() > 1) {
                    titleText.setText(AppUtils.translate("This item can be found in the following content categories"));
                } else {
                    titleText.setText(AppUtils.translate("This item can be found in the following content category"));
                }
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                // A new layout manager and adapter are built for every non-empty response, so the
                // list is rebuilt from scratch each time rather than updated.
                layoutManager = new LinearLayoutManager(getContext());
                adapter = new FilterAdapter(this, getActivity(), categories);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            } else {
                // An empty or missing list hides the whole content block, title included, not just
                // the list.
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFilterChanged(int position, boolean selected) {
        if (listener != null) {
            listener.onCategoryToggled(position, selected);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lookup order is the listener from newInstance, then the parent fragment, then the host
        // context; if none implements CategoryListener the field stays null.
        if (listener == null) {
            if (getParentFragment() instanceof CategoryListener) {
                listener = (CategoryListener) getParentFragment();
            } else if (context instanceof CategoryListener) {
                listener = (CategoryListener) context;
            }
        }
        // Scoped to the activity, so this fragment gets the same ContentViewModel instance, and
        // the same attachmentData, as any other fragment of that activity that asks for it the
        // same way.
        viewModel = new ViewModelProvider(requireActivity()).get(ContentViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(LayoutIds2.fragment_categories, null);
        initViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so updates stop when the view is destroyed, and a recreated
        // view receives the latest value again when it re-observes.
        viewModel.attachmentData.observe(getViewLifecycleOwner(), new Observer<CategoryListResponse>() {
            @Override
            public void onChanged(CategoryListResponse response) {
                showCategories(response);
            }
        });
    }

    /**
     * Receives category toggles; onAttach shows how the implementer is found when newInstance gave
     * none.
     */
    public interface CategoryListener {
        void onCategoryToggled(int categoryId, boolean isChecked);
    }
}
