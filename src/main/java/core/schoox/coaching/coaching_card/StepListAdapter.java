/*
 * Shows a row of step indicators backed by FlagHolder objects and treats selection as a prefix.
 * Tapping a step marks it and every step before it, clears the rest, redraws all rows, and tells
 * StepSelectionListener how many steps are now selected. Each bind picks the selected or
 * unselected background from the step's flag.
 */
package core.schoox.coaching.coaching_card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.skills.model.FlagHolder;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;

public class StepListAdapter extends RecyclerView.Adapter {
	private ArrayList steps = new ArrayList<FlagHolder>();
	private StepSelectionListener listener;

	@Override
	public int getItemCount() {
		return steps.size();
	}

	public void setSteps(ArrayList steps) {
		this.steps = steps;
		notifyDataSetChanged();
	}

	public void setListener(StepSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears every flag, then sets the flags of the first index steps. An index of 0 clears all,
	 * and an index above the list size throws once get runs past the end. For example,
	 * selectUpTo(3) on five steps flags steps 0, 1 and 2.
	 */
	public void selectUpTo(int index) {
		for (Iterator i = steps.iterator(); i.hasNext(); ) {
			FlagHolder flagHolder = (FlagHolder) i.next();
			flagHolder.setFlag(false);
		}

		for (int i = 0; i < index; i++) {
			((FlagHolder) steps.get(i)).setFlag(true);
		}
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder,
								 int position) {
		if (holder instanceof StepViewHolder) {
			StepViewHolder view = (StepViewHolder) holder;
			FlagHolder checkList = (FlagHolder) steps.get(position);

			if (checkList.isFlag()) {
				view.checkView.setBackgroundResource(DrawableRes.stepSelected);
			} else {
				view.checkView.setBackgroundResource(DrawableRes.stepUnselected);
			}

			// The position is captured at bind time; the full rebind in selectUpTo refreshes it.
			view.itemView.setOnClickListener(v -> onStepClick(position, v));
		}
	}

	/**
	 * Converts the zero-based position into a count: tapping position 2 selects three steps and
	 * reports 3. The listener must be set before any tap.
	 */
	private void onStepClick(int position, View v) {
		selectUpTo(position + 1);
		listener.onStepSelected(position + 1);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				LayoutIds2.stepItem, parent, false);
		return new StepViewHolder(view);
	}

	public interface StepSelectionListener {
		void onStepSelected(int selectedSteps);
	}

	public class StepViewHolder extends RecyclerView.ViewHolder {
		private ImageView checkView;

		public StepViewHolder(View view) {
			super(view);
			checkView = view.findViewById(ViewIds.stepIndicator);
		}
	}
}
