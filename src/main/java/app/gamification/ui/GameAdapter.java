/*
 * Shows leaderboard entries as rows with an icon and a title and reports a tapped row to the
 * OnGameClickListener given at construction. The owner fills the rows through setGames.
 * onCreateViewHolder inflates a row, and GameViewHolder looks up its views once. onBindViewHolder
 * then fills those views for each position and attaches the click handler.
 */
package app.gamification.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import leaderboard.LeaderboardEntry;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class GameAdapter extends RecyclerView.Adapter
{
	/**
	 * Raw list whose elements onBindViewHolder casts to LeaderboardEntry, so any other element
	 * type fails with a ClassCastException when its row is bound.
	 */
	private ArrayList games = new ArrayList();
	private OnGameClickListener listener;

	GameAdapter(OnGameClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getItemCount()
	{
		return games.size();
	}

	/**
	 * Keeps the given list itself, not a copy, then redraws every row; later changes to that list
	 * appear only after another notify call.
	 */
	public void setGames(ArrayList games)
	{
		this.games = games;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if (holder instanceof GameViewHolder)
		{
			LeaderboardEntry gameItem = (LeaderboardEntry) games.get(position);
			Context context = holder.itemView.getContext();
			((GameViewHolder) holder).icon.setImageDrawable(ContextCompat.getDrawable(context, gameItem.getIconResId(false)));
			((GameViewHolder) holder).titleView.setText(gameItem.getTitle());

			((GameViewHolder) holder).container.setTag(gameItem);

			((GameViewHolder) holder).container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reads the entry from the clicked view's tag, which holds the entry the row
					// currently shows rather than a position captured when the handler was made.
					listener.onGameClick((LeaderboardEntry) v.getTag());
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater li = LayoutInflater.from(parent.getContext());
		// Inflated without a parent; the RecyclerView attaches the row itself later.
		View iv = li.inflate(LayoutIds2.item_game, null);
		return new GameViewHolder(iv);
	}

	public interface OnGameClickListener
	{
		void onGameClick(LeaderboardEntry game);
	}

	public class GameViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView icon;
		private TextView titleView;
		private RelativeLayout container;

		public GameViewHolder(View view)
		{
			super(view);
			container = view.findViewById(ViewIds.container);
			icon = view.findViewById(ViewIds.game_icon);
			this.titleView = view.findViewById(ViewIds.game_title);
			this.titleView.setTypeface(AppUtils.defaultTypeface);
		}
	}
}
