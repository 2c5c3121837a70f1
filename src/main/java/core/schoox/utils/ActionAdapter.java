/*
 * Shows a list of OptionItem rows in a RecyclerView, each with a title and an optional icon, and
 * reports taps to an ItemClickListener. setItems supplies the raw list, and getItemCount and
 * bindItem read it by position. Each ItemViewHolder keeps the item it last bound, so its click
 * handler always reports the row currently on screen.
 */
package core.schoox.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ActionAdapter extends RecyclerView.Adapter {
	
	/**
	 * Given at construction and called on each title tap with the holder's current item.
	 */
	private ItemClickListener   listener;
	/**
	 * Raw list whose elements are cast to OptionItem per row. It must be set before the
	 * RecyclerView asks for the count, and replacing it does not notify the RecyclerView.
	 */
	private List                items;

	public ActionAdapter(ItemClickListener listener) {
		this.listener = listener;
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		ImageView         icon;
		TextView          title;

		public ItemViewHolder(View itemView) {
			super(itemView);
			
			title = itemView.findViewById(ViewIds.option_title);
			icon = itemView.findViewById(ViewIds.option_icon);
			
		}

		/**
		 * Replaced on every bind, so a recycled holder's click handler reports the item now shown
		 * rather than the one it was created for.
		 */
		OptionItem        item;

		void bind(OptionItem item) {
			
			this.item = item;
			title.setText(this.item.title);
			
			// A resource id wins over a Drawable. The last branch clears both the compound
			// drawables and the icon background so a recycled row does not keep an earlier icon,
			// and it centers the title because no icon sits beside it.
			if(this.item.hasIcon()) {
				icon.setBackgroundResource(this.item.iconResId);
				title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			}else if(item.drawable != null) {
				icon.setBackground(item.drawable);
				title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			} else {
				title.setCompoundDrawables(null, null, null, null);
				icon.setBackground(null);
				title.setGravity(Gravity.CENTER);
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ItemViewHolder) holder, position);
	}

	@NonNull
	@Override
	public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		
		ItemViewHolder holder =  new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.option_item, parent, false));

		
		// Attached once per holder rather than per bind, and it reads holder.item at click time.
		// Only the title view is clickable, not the icon.
		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onItemClick(holder.item);
			}
		});

		return holder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void setItems(List items) {
		this.items = items;
	}

	public void bindItem(ItemViewHolder holder, int position) {
		// The element at position is cast to OptionItem, so the list must hold only OptionItem
		// objects.
		holder.bind((OptionItem) items.get(position));
	}
	
	interface ItemClickListener {

		void onItemClick(OptionItem item);
	}
}
