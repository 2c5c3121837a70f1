/*
 * Lists session notes, each showing its text, a translated "Created:" label and its creation date.
 * A tapped row reports its note id through SessionClickListener. With showFooter set, the last
 * position uses the footer layout instead of the note layout. The item count is not raised for the
 * footer, so it occupies the last item's slot and is bound to no data.
 */
package core.schoox.coaching.coaching_card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.SessionNote;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;

public class SessionListAdapter extends RecyclerView.Adapter {
	private ArrayList items = new ArrayList<SessionNote>();
	private SessionClickListener listener;
	private boolean showFooter;

	SessionListAdapter() {
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * View types; onCreateViewHolder compares against the literal 0, which equals ITEM.
	 */
	private static final int ITEM = 0;
	private static final int FOOTER = 1;

	// When showFooter is set, the last row is rendered as the footer.
	@Override
	public int getItemViewType(int position){
		// For example, with 5 items and showFooter set, position 4 is FOOTER and positions 0 to 3
		// are ITEM; with no items, no position is asked for.
		return showFooter && (position == getItemCount() - 1) ? FOOTER : ITEM;
	}

	public void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setListener(SessionClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder,
								 int position) {
		if (holder instanceof SessionViewHolder) {
			SessionViewHolder sessionViewHolder = (SessionViewHolder) holder;
			SessionNote sessionNote = (SessionNote) items.get(position);
			// dateView is bound to the noteText id, so it shows the note's text.
			sessionViewHolder.dateView.setText(sessionNote.getText());
			sessionViewHolder.createdLabel.setText(AppUtils.translate("Created:"));

			// The creation time is parsed to millis in the user's calendar, then formatted as the
			// default date into titleView, which is bound to createdDate.
			long creationTime = DateTimeUtils.parseMillisInUserCalendar(
					sessionNote.getCreationTime());
			sessionViewHolder.titleView.setText(DateTimeUtils.formatDefaultDateMillis(creationTime));

			holder.itemView.setOnClickListener(v -> onSessionClick(sessionNote, v));
		}
	}

	/**
	 * setListener must be called before any tap.
	 */
	private void onSessionClick(SessionNote sessionNote, View v) {
		listener.onSessionSelected(sessionNote.getNoteId());
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view;
		if (viewType == 0) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					LayoutIds2.sessionNoteItem, parent, false);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(
					LayoutIds2.footerItem, parent, false);
		}
		// Any type other than 0 gets a FooterViewHolder, which onBindViewHolder skips.
		return viewType == 0 ? new SessionViewHolder(view) : new FooterViewHolder(view);
	}

	public class SessionViewHolder extends RecyclerView.ViewHolder {
		private TextView createdLabel, dateView, titleView;

		public SessionViewHolder(View view) {
			super(view);
			dateView = view.findViewById(ViewIds.noteText);
			createdLabel = view.findViewById(ViewIds.createdLabel);
			titleView = view.findViewById(ViewIds.createdDate);
		}
	}

	public class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View view) {
			super(view);
		}
	}

	public interface SessionClickListener {
		void onSessionSelected(long sessionId);
	}

	public boolean isShowFooter() {
		return showFooter;
	}

	/**
	 * Only stores the flag without refreshing; getItemViewType reads it when rows are next bound,
	 * for example after setItems.
	 */
	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}
}
