/*
 * Shows a list of performance rows, each with a name and a score, and forwards taps on a row to a
 * listener. setItems replaces the whole list and lets DiffUtil work out which rows changed, so
 * RecyclerView updates only those. onBindViewHolder fills each holder through bindItem, and the
 * holder keeps its bound item so the click handler can report it.
 */
package core.schoox.skillsUserPerformance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import reports.ListItemBase;
import reports.PerformanceDiffCallback;

import java.util.ArrayList;
import java.util.List;

public class PerformanceAdapter extends RecyclerView.Adapter<PerformanceAdapter.PerformanceViewHolder> {
	private List	items = new ArrayList();
	private PerformanceClickListener listener;

	interface PerformanceClickListener {
		void onPerformanceClick(ListItemBase i);
	}

	public PerformanceAdapter(PerformanceClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void bindItem(PerformanceViewHolder holder, int position) {
		holder.bind((ListItemBase) items.get(position));
	}

	@Override
	public PerformanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		PerformanceViewHolder holder = new PerformanceViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.itemUserPerformance, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A score of -1 marks a row with no score; it shows "-" and taps on it are
				// ignored.
				if (holder.performance.score != -1) {
					listener.onPerformanceClick(holder.performance);
				}
			}
		});

		return holder;
	}

	public void setItems(List newItems) {
		// The diff has to be computed against the old list before items is replaced, or it would
		// compare the new list with itself.
		DiffUtil.DiffResult result = DiffUtil.calculateDiff(new PerformanceDiffCallback(items, newItems));
		items = newItems;
		result.dispatchUpdatesTo(this);
	}

	@Override
	public void onBindViewHolder(PerformanceViewHolder holder, int position) {
		bindItem(holder, position);
	}

	public static class PerformanceViewHolder extends RecyclerView.ViewHolder {
		ListItemBase performance;
		TextView titleText;
		TextView scoreText;

		public PerformanceViewHolder(View itemView) {
			super(itemView);
			titleText = itemView.findViewById(ViewIds.itemTitle);
			scoreText = itemView.findViewById(ViewIds.itemScore);
		}

		void bind(ListItemBase item) {
			performance = item;
			titleText.setText(item.name);
			// A score of -1 is shown as "-"; any other score is printed as is, so 75 shows as
			// "75".
			scoreText.setText(item.score == -1 ? "-" : String.valueOf(item.score));
		}
	}
}
