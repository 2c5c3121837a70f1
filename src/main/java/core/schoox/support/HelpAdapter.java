/*
 * Binds a list of MenuItem2 entries into rows that show an icon-font glyph and a text, and reports
 * taps to a HelpItemListener. setItems replaces the whole list and redraws every row. Each bind
 * stores the row position as the container's tag, and the click handler reads that tag to look up
 * the item in the current list.
 */
package core.schoox.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import melnovik.MenuItem2;

public class HelpAdapter extends RecyclerView.Adapter {

	/**
	 * Starts empty so getItemCount returns 0 until setItems is called.
	 */
	private List items = new ArrayList();
	private FragmentManager fragmentManager;
	private HelpItemListener listener;
	/**
	 * Both fields are overwritten on every bind, so they only ever hold the most recently bound
	 * row and item.
	 */
	private HelpViewHolder holder;
	private MenuItem2 selectedItem;


	public HelpAdapter(FragmentManager fragmentManager, HelpItemListener listener) {
		this.fragmentManager = fragmentManager;
		this.listener = listener;
	}


	@Override
	public int getItemCount() {
		return items.size();
	}


	/**
	 * Keeps the given list by reference rather than copying it, and redraws all rows.
	 */
	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		this.holder = (HelpViewHolder) holder;
		selectedItem = (MenuItem2) items.get(position);
		AppUtils.setIconFont(this.holder.iconView, selectedItem.getIcon());
		this.holder.descriptionView.setText(selectedItem.getText());
		// The tag is rewritten on each bind, so a recycled container reports its new position
		// rather than an old one.
		this.holder.container.setTag(Integer.valueOf(position));
		this.holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = ((Integer) v.getTag()).intValue();
				// The item is taken from the adapter's current list at click time, using the
				// position from the tag.
				HelpAdapter.this.listener.onItemClick((MenuItem2) HelpAdapter.this.items.get(position), ((Integer) v.getTag()).intValue());
			}
		});
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_help, null);
		return new HelpViewHolder(view);
	}


	public interface HelpItemListener {
		void onItemClick(MenuItem2 item, int position);
	}


	public class HelpViewHolder extends RecyclerView.ViewHolder {
		private TextView iconView;
		private TextView descriptionView;
		private RelativeLayout container;


		public HelpViewHolder(View view) {
			super(view);
			this.iconView = view.findViewById(ViewIds.help_item_icon);
			this.descriptionView = view.findViewById(ViewIds.help_item_text);
			this.container = view.findViewById(ViewIds.help_item_container);
		}
	}
}
