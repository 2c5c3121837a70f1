/*
 * Displays the history entries of the current library item, or an empty-state message, from the
 * ContentViewModel shared with the host activity. onAttach fetches the view model. onCreateView
 * inflates the layout, and initViews binds the views and sets the empty-state icon and text.
 * onViewCreated then subscribes to optionData so that each emission is passed to renderState.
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

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class HistoryFragment extends BaseFragment
{
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Adapter_History adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Items from the last non-empty response, which are handed to the adapter.
     */
    private ArrayList history;

    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * αντικείμενο μοντελου το οποίο είναι μοιραζόμενο με το host activity
     */
    private ContentViewModel viewModel;

    public HistoryFragment()
    {
    }

    private void initViews(View view)
    {

        adapter = new Adapter_History();
        recyclerView = view.findViewById(ViewIds.historyRecyclerView);
        progressBar = view.findViewById(ViewIds.progressBar);

        emptyLayout = view.findViewById(ViewIds.historyEmptyLayout);
        emptyImage = view.findViewById(ViewIds.historyEmptyImage);
        // getContext() is called during onCreateView, while the fragment is attached.
        emptyImage.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.historyEmptyIcon));

        emptyText = view.findViewById(ViewIds.historyEmptyText);
        emptyText.setText(AppUtils.translate("No History to show"));
    }

    public static HistoryFragment newInstance()
    {
        return new HistoryFragment();
    }

    /**
     * Checks in this order: null shows the empty layout and hides the loader; isSelected() means
     * loading; position -1000 shows the empty layout plus an alert with the label; null or empty
     * items show the empty layout; otherwise the list is shown.
     */
    private void renderState(ItemListResponse data)
    {

        if (data == null)
        {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }

        // While loading, the empty layout and the list keep whatever visibility they already had.
        progressBar.setVisibility(data.isSelected() ? View.VISIBLE : View.GONE);

        if (data.isSelected())
        {
            return;
        }

        if (data.getPosition() == -1000)
        {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            AppUtils.showAlert(getActivity(), data.getLabel());
            return;
        }

        if (data.getItems() == null || data.getItems().isEmpty())
        {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }

        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        history = data.getItems();

        // The layout manager and adapter are set again on every render that has items.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter.setItems(history);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Scoped to the activity, as in ContentActionsFragment, so both fragments read the same
        // view model.
        viewModel = new ViewModelProvider(requireActivity()).get(ContentViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, the same way as in ContentActionsFragment.
        View root = inflater.inflate(LayoutIds2.fragmentHistory, null);
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Tied to the view lifecycle, so the observer is removed together with the view.
        viewModel.optionData.observe(getViewLifecycleOwner(), new Observer<ItemListResponse>()
        {
            @Override
            public void onChanged(ItemListResponse history)
            {
                renderState(history);
            }
        });
    }
}
