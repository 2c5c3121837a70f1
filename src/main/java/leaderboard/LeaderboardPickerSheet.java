/*
 * Bottom sheet that lists leaderboard entries in a single-column grid through LeaderboardAdapter.
 * A tap flows from the adapter to this sheet's onItemClick, which forwards the entry to the
 * SheetItemListener and closes the sheet.
 */
package leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class LeaderboardPickerSheet extends BottomSheetDialogFragment implements LeaderboardAdapter.ItemClickListener {

    /**
     * Starts empty, so a sheet built through the no-argument constructor shows no rows. Items and
     * listener are held only in fields, not in arguments.
     */
    private ArrayList<LeaderboardEntry> items = new ArrayList<>();
    private SheetItemListener listener;

    public interface SheetItemListener {
        void onItemClick(LeaderboardEntry item);
    }

    /**
     * The public no-argument constructor lets the system recreate this sheet after process death.
     */
    public LeaderboardPickerSheet() {
    }

    LeaderboardPickerSheet(ArrayList<LeaderboardEntry> items, SheetItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onItemClick(LeaderboardEntry item) {
        listener.onItemClick(item);
        // The listener runs before dismiss, while the sheet is still attached.
        dismiss();
    }

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.leaderboardPickerSheet, container, false);
        LeaderboardAdapter adapter = new LeaderboardAdapter(this);

        recyclerView = view.findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
        // A span count of 1 gives a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the same list object that the constructor received.
        adapter.setItems(this.items);

        return view;

    }

}
