/*
 * Shows a list of collapsible coaching-card sections, each with a title, an arrow icon and a
 * nested list of its questions. setData replaces the sections and the shared sessions list. Each
 * bind builds a fresh QuestionAdapter for the section's items and passes it the row position, the
 * sessions and the question listener. Tapping a section's container flips the nested list's
 * visibility and writes the new state back into the section, so a later rebind shows the same
 * state. The context captured in onCreateViewHolder supplies drawables and the nested layout
 * manager during binding.
 */
package core.schoox.coaching.coaching_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.CoachingCardSection;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class CoachingCardAdapter2 extends RecyclerView.Adapter {
	/**
	 * Raw list holding CoachingCardSection objects; every read casts the element at the point of
	 * use.
	 */
	private ArrayList cards = new ArrayList<CoachingCardSection>();
	/**
	 * Passed unchanged to every nested QuestionAdapter.
	 */
	private ArrayList sessions = new ArrayList<>();
	private QuestionAdapter.QuestionListener listener;
	/**
	 * Null until the first onCreateViewHolder; RecyclerView creates a holder before binding it, so
	 * binds see it set.
	 */
	private Context context;

	CoachingCardAdapter2() {
	}

	@Override
	public int getItemCount() {
		return cards.size();
	}

	/**
	 * Keeps both lists by reference, without copying them, and redraws every row.
	 */
	public void setData(ArrayList cards, ArrayList sessions) {
		this.cards = cards;
		this.sessions = sessions;
		notifyDataSetChanged();
	}

	public void setListener(QuestionAdapter.QuestionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder,
								 int position) {
		if (holder instanceof CardViewHolder) {
			CardViewHolder cardViewHolder = (CardViewHolder) holder;
			CoachingCardSection card = (CoachingCardSection) cards.get(position);

			cardViewHolder.titleView.setText(card.getTitle());
			cardViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context,
					card.isVisible() ? DrawableRes.expandedIcon : DrawableRes.collapsedIcon));

			// A new adapter is built on every bind, so a recycled row never keeps the previous
			// section's questions.
			QuestionAdapter questionAdapter = new QuestionAdapter();
			questionAdapter.setData(position, ((CoachingCardSection) cards.get(position)).getItems(),
					sessions);
			questionAdapter.setListener(listener);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
					CoachingCardAdapter2.this.context, LinearLayoutManager.VERTICAL, false);
			cardViewHolder.sessionList.setLayoutManager(linearLayoutManager);
			cardViewHolder.sessionList.setAdapter(questionAdapter);

			// The section's stored isVisible flag decides whether the questions show, not the
			// leftover state of the recycled view.
			cardViewHolder.sessionList.setVisibility(card.isVisible() ? View.VISIBLE : View.GONE);
			cardViewHolder.container.setOnClickListener(
					v -> toggleExpanded(cardViewHolder, position, v));
		}
	}

	/**
	 * Reads the nested list's current visibility, inverts it, saves the result as the section's
	 * visible flag, then picks the matching arrow. For example, a collapsed section becomes
	 * VISIBLE, its flag becomes true and its icon becomes expandedIcon.
	 */
	private void toggleExpanded(CardViewHolder holder, int position, View v) {
		holder.sessionList.setVisibility(
				holder.sessionList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

		((CoachingCardSection) this.cards.get(position)).setVisible(
				holder.sessionList.getVisibility() == View.VISIBLE);

		if (holder.sessionList.getVisibility() == View.VISIBLE) {
			holder.iconView.setImageDrawable(ContextCompat.getDrawable(this.context, DrawableRes.expandedIcon));
		} else {
			holder.iconView.setImageDrawable(ContextCompat.getDrawable(this.context, DrawableRes.collapsedIcon));
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		this.context = parent.getContext();
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.coachingCardSectionItem, parent, false);
		return new CardViewHolder(view);
	}

	public class CardViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout container;
		private TextView titleView;
		private ImageView iconView;
		private RecyclerView sessionList;

		public CardViewHolder(View view) {
			super(view);
			container = view.findViewById(ViewIds.sectionContainer);
			titleView = view.findViewById(ViewIds.sectionTitle);
			iconView = view.findViewById(ViewIds.sectionArrow);
			sessionList = view.findViewById(ViewIds.sectionQuestions);
		}
	}
}
