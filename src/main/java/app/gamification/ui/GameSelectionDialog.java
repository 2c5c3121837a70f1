/*
 * Bottom sheet that lists games in a single column through GameAdapter and registers itself as the
 * adapter's click listener. A tapped entry is passed on to its GameSelectionListener, and then the
 * sheet closes.
 */
package app.gamification.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import leaderboard.LeaderboardEntry;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class GameSelectionDialog extends BottomSheetDialogFragment implements GameAdapter.OnGameClickListener
{
	private RecyclerView recyclerView;
	private ArrayList games = new ArrayList();
	private GameSelectionListener listener;

	public interface GameSelectionListener
	{
		void onGameSelected(LeaderboardEntry game);
	}

	/**
	 * This no-argument constructor lets the framework recreate the fragment; such an instance has
	 * an empty list and no listener.
	 */
	public GameSelectionDialog()
	{
	}

	GameSelectionDialog(ArrayList data, GameSelectionListener listener)
	{
		games = data;
		this.listener = listener;
	}

	@Override
	public void onGameClick(LeaderboardEntry game)
	{
		listener.onGameSelected(game);
		this.dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutIds2.dialog_game_selection, container, false);

		GameAdapter adapter = new GameAdapter(this);
		recyclerView = view.findViewById(ViewIds.recycler_view);
		recyclerView.setAdapter(adapter);
		// A span count of 1 lays the grid out as one column, one game per row.
		final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
		recyclerView.setLayoutManager(layoutManager);
		adapter.setGames(games);

		return view;
	}
}
