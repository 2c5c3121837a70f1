/*
 * Lists blocks as cards with an optional image and a title, marking the currently selected block.
 * One shared click listener reads the row position from the row's tag, stores that block as
 * selected, tells the listener and redraws every card so the mark moves.
 */
package app.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;

public class CatalogAdapter extends RecyclerView.Adapter
{
	private ArrayList items;
	private Context context;
	private LibraryFile selectedBlock;
	private SelectionListener listener;

	/**
	 * selectedBlock must be non-null, since binding compares every item with it.
	 */
	CatalogAdapter(Context context, ArrayList items, LibraryFile selectedBlock, SelectionListener listener)
	{
		this.items = items;
		this.selectedBlock = selectedBlock;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindItem((CardHolder) holder, position);
	}
	
	public void bindItem(CardHolder holder, int position)
	{
		LibraryFile block = (LibraryFile) items.get(position);

		// A null or empty URL hides the image area; otherwise the placeholder shows in the
		// recycled view while Picasso loads the image.
		if (block.getUrl() != null && !block.getUrl().isEmpty())
		{
			holder.imageContainer.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setImageResource(DrawableRes.imagePlaceholder);
			Picasso.get().load(block.getUrl()).into(holder.imageView);
		} else
		{
			holder.imageContainer.setVisibility(View.GONE);
		}

		holder.titleView.setText(block.getTitle());

		holder.rowContainer.setTag(position);
		holder.rowContainer.setOnClickListener(clickListener);

		// A block counts as selected when its position matches and its file name matches ignoring
		// case.
		if (block.getPosition() == selectedBlock.getPosition() && block.getFileName().equalsIgnoreCase(selectedBlock.getFileName()))
		{
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.selectedMarker.setVisibility(View.VISIBLE);
		} else
		{
			// INVISIBLE rather than GONE keeps each card's layout the same whether or not it is
			// selected.
			holder.checkIcon.setVisibility(View.INVISIBLE);
			holder.selectedMarker.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public CardHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		View itemView = LayoutInflater.from(context).inflate(LayoutIds2.blockItem, null, false);
		return new CardHolder(itemView);
	}
	
	static class CardHolder extends RecyclerView.ViewHolder
	{
		View selectedMarker;
		ImageView imageView;

		FrameLayout imageContainer;
		TextView titleView;
		ImageView checkIcon;
		RelativeLayout rowContainer;

		public CardHolder(View rowView)
		{
			super(rowView);

			imageView = rowView.findViewById(ViewIds.blockImage);
			imageContainer = rowView.findViewById(ViewIds.imageContainer);
			titleView = rowView.findViewById(ViewIds.titleText);
			selectedMarker = rowView.findViewById(ViewIds.selectedMarker);
			checkIcon = rowView.findViewById(ViewIds.checkIcon);
			rowContainer = rowView.findViewById(ViewIds.rowContainer);

			titleView.setTypeface(AppUtils.defaultTypeface);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists before any card
	 * is bound.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			
			selectedBlock = (LibraryFile) items.get(index);
			listener.onBlockSelected((LibraryFile) items.get(index));
			notifyDataSetChanged();
		}
	};
	
	interface SelectionListener{
		void onBlockSelected(LibraryFile block);
	}
}
