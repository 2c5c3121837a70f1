/*
 * Lists categories by name and shows a check row only for selected ones. Tapping that row passes
 * the category's id to the listener, together with whether the list holds exactly one item.
 */
package app.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class FilterAdapter extends RecyclerView.Adapter
{
	private ArrayList items;
	private Context context;
	private FilterListener listener;

	public FilterAdapter(FilterListener listener, Context context, ArrayList items)
	{
		this.listener = listener;
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * True only for exactly one item: sizes 0 and 2 give false, size 1 gives true.
	 */
	public boolean isSingle(ArrayList items)
	{
		if (items.size() <= 1)
		{
			return items.size() == 1;
		}

		return false;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Every row uses the one filter layout.
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		bindItem((FilterHolder) holder, position);
	}

	public void bindItem(FilterHolder holder, final int position)
	{
		Category c = (Category) items.get(position);
		holder.label.setText(c.getName());

		if (c.isSelected())
		{
			holder.checkRow.setVisibility(View.VISIBLE);
			// The position tag lets the click handler look up the category at tap time.
			holder.checkRow.setTag(position);
			holder.checkRow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int index = (Integer) v.getTag();
					listener.onFilterChanged(((Category) items.get(index)).getId(), isSingle(items));
				}
			});
		} else
		{
			// A hidden row cannot be tapped, so a listener left over from a recycled binding is
			// never reached.
			holder.checkRow.setVisibility(View.GONE);
		}
	}

	@Override
	public FilterHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		View itemView = LayoutInflater.from(context).inflate(LayoutIds2.filterItem, null, false);
		return new FilterHolder(itemView);
	}

	public interface FilterListener
	{
		void onFilterChanged(int id, boolean isSingle);
	}

	class FilterHolder extends RecyclerView.ViewHolder
	{
		View itemView;
		TextView label;
		RelativeLayout checkRow;

		public FilterHolder(View itemView)
		{
			super(itemView);

			this.itemView = itemView;
			label = itemView.findViewById(ViewIds.titleText);
			checkRow = itemView.findViewById(ViewIds.checkRow);
		}
	}
}
