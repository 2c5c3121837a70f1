/*
 * Shows the event-type legend as rows of a tinted circle and a title. Each entry is an EventColor,
 * and setItems supplies both the list and the context used for drawables.
 */
package calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class LegendAdapter extends RecyclerView.Adapter {

	/**
	 * Starts empty, so no row is bound before setItems provides the context that binding needs.
	 */
	private List items = new ArrayList<EventColor>();
	private Context context;
	public void setItems(Context context, List items) {
        this.context = context;
        this.items = items;
		// Redraws every row, because the whole list is replaced.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class LegendViewHolder extends RecyclerView.ViewHolder {
		private View colorView;
		private TextView labelView;
		public LegendViewHolder(View v) {
			super(v);
			colorView = v.findViewById(ViewIds.legendColor);
			labelView = v.findViewById(ViewIds.legendLabel) ;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof LegendViewHolder) {
			LegendViewHolder legendViewHolder = (LegendViewHolder) holder ;
			EventColor eventColor = (EventColor) items.get(position);
			legendViewHolder.labelView.setText(eventColor.getTitle());
			// The circle is tinted with the entry's background color. If the drawable cannot be
			// loaded, the view gets a null background.
			Drawable circle = ContextCompat.getDrawable(context, DrawableRes.legendCircle);
			if (circle != null) {
				circle.setTint(Color.parseColor(eventColor.getColorBg()));
			}
			legendViewHolder.colorView.setBackground(circle);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.legendItem, null);
		return new LegendViewHolder(view);
	}
}
