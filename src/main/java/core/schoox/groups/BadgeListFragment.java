/*
 * Shows a list of badges as cards in a RecyclerView, or an empty-state message when there are
 * none, and passes each tapped card to the hosting activity. The host must implement
 * ActionListener, which onAttach checks and onDetach clears. The current list is kept in a field,
 * written to the saved-state bundle under "badges" and read back in onCreate. onCreateView then
 * finds the views and calls setupList, which wires the adapter and divider and reapplies the list
 * through setBadges. The views must be found before setupList runs, because setBadges touches the
 * empty layout, the RecyclerView and the adapter.
 */
package core.schoox.groups;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.groups.GroupItem;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

public class BadgeListFragment extends Fragment implements GroupCardAdapter.ItemClickListener {

    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private TextView emptyText;
    private GroupCardAdapter adapter;
    /**
     * The list last given to setBadges or restored from saved state. It is kept so it can be saved
     * and shown again when the view is rebuilt.
     */
    private ArrayList badges;

    /**
     * Set in onAttach and cleared to null in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private ActionListener listener;
    public interface ActionListener {
        void onBadgeSelected(GroupItem item);
    }

    /**
     * Creates a fresh adapter and a vertical layout manager, and adds a divider tinted with the
     * divider colour. It ends by calling setBadges, so the new view shows either the rows or the
     * empty state.
     */
    private void setupList() {
        FragmentActivity activity = getActivity();
        emptyText.setText(AppUtils.translate("No badges to show"));

        adapter = new GroupCardAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reports card taps back to this fragment through onItemClick.
        adapter.setListener(this);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity , layoutManager.getOrientation());
        Drawable verticalDivider = ContextCompat.getDrawable(activity , DrawableRes.list_divider);
        DrawableCompat.setTint(verticalDivider , ContextCompat.getColor(activity , ColorRes.divider));
        dividerItemDecoration.setDrawable(verticalDivider);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Reapplies the held list to the new views. On a first creation with no list set yet,
        // badges is null and the empty state is shown.
        setBadges(badges);
    }

    public static BadgeListFragment newInstance() {
        return new BadgeListFragment();
    }

    @Override
    public void onItemClick(GroupItem groupItem) {
        // Forwards the tapped item to the host activity chosen in onAttach.
        listener.onBadgeSelected(groupItem);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement ActionListener, instead of failing
        // later when a card is tapped.
        if (context instanceof ActionListener) {
            listener = (ActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement Fragment_BadgeList.ActionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first creation the bundle is null and badges keeps whatever it already holds.
        if (savedInstanceState != null) {
            badges = (ArrayList) savedInstanceState.getSerializable("badges");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.fragment_badge_list, container, false);
        recyclerView = root.findViewById(ViewIds.recycler_view);
        emptyView = root.findViewById(ViewIds.empty_layout);
        emptyText = root.findViewById(ViewIds.empty_text);
        setupList();
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the list through Java serialization, so its elements must be Serializable for the
        // save to succeed.
        outState.putSerializable("badges", badges);
        super.onSaveInstanceState(outState);
    }

    /**
     * For a null or empty list, the empty layout is shown and the RecyclerView is made INVISIBLE,
     * which keeps its layout space. In that case the adapter's earlier items are not cleared, only
     * hidden. Otherwise the adapter's items are replaced and fully refreshed with
     * notifyDataSetChanged.
     */
    public void setBadges(ArrayList badges) {
        this.badges = badges;
        if (badges == null || badges.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(badges);
            adapter.notifyDataSetChanged();
        }
    }
}
