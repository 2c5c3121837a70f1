/*
 * Lists suggestion strings as tappable rows and passes the tapped string to an
 * OnStringClickListener. setItems swaps the whole list and redraws it. Each holder keeps the
 * string it last bound, so its click listener, attached once at creation, reports the current
 * row's text after recycling.
 */
package core.schoox.globalSearch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SuggestionAdapter extends RecyclerView.Adapter {

	private OnStringClickListener	listener;
	private List							items	= new ArrayList<>();

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Items are cast to String, so the list must hold only strings.
	 */
	public void bindItem(TextViewHolder holder, int position) {
		String item = (String) items.get(position);
		holder.bindText(item);
	}

	@Override
	public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_search_suggestion, parent, false);
		return new TextViewHolder(v);
	}

	public void setItems(List newItems) {
		items = newItems;
		notifyDataSetChanged();
	}

	public void setListener(OnStringClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((TextViewHolder) holder, position);
	}

	public interface OnStringClickListener {

		void onItemClick(String item);
	}

	class TextViewHolder extends RecyclerView.ViewHolder {

		TextView	textView;
		String		text;

		TextViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is read at click time, so setListener may be called after
					// holders exist, but it must be set before any tap.
					listener.onItemClick(text);
				}

			});
			textView = itemView.findViewById(ViewIds.suggestion_text);
		}

		public void bindText(String text) {
			this.text = text;
			textView.setText(text);
		}
	}
}
