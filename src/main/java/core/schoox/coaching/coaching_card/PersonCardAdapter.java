/*
 * Lists coaching sessions as person rows with a coach photo loaded through Picasso, the coach's
 * name, a start time, a topic and a "View Session" action. The session whose id equals
 * currentSessionId, fixed at construction, is shown without the action and without a row click
 * listener. Tapping any other row reports its session id through PersonActionListener. Tapping the
 * photo opens the coach's profile, using the coach id stored as the photo view's tag and the
 * context captured in onCreateViewHolder.
 */
package core.schoox.coaching.coaching_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import api.CoachingSession;
import app.profile.ProfileLauncher;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

public class PersonCardAdapter extends RecyclerView.Adapter {
	private ArrayList items = new ArrayList<CoachingSession>();
	private PersonActionListener listener;
	private Context context;
	/**
	 * Id of the session already on screen; the matching row is rendered inactive.
	 */
	private long currentSessionId;

	PersonCardAdapter(long currentSessionId) {
		this.currentSessionId = currentSessionId;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Keeps the list by reference and rebinds all rows.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder,
								 int position) {
		if (holder instanceof PersonViewHolder) {
			PersonViewHolder vh = (PersonViewHolder) holder;
			CoachingSession item = (CoachingSession) items.get(position);

			// The default avatar shows in the photo view while the coach's image loads.
			Picasso.get().load(item.getCoachPhotoUrl()).placeholder(
					DrawableRes.defaultAvatar).into(vh.photoView);

			// The tag carries the coach id to openProfile, so one method reference can serve every
			// row.
			vh.photoView.setTag(item.getCoachId());
			vh.photoView.setOnClickListener(this::openProfile);

			// The coach's middle name is printed only when it is set.
			String name = AppUtils.emptyToNull(item.getCoachMiddleName()) == null
					? String.format("%s %s", item.getCoachFirstName(), item.getCoachLastName())
					: String.format("%s %s %s", item.getCoachFirstName(), item.getCoachMiddleName(),
							item.getCoachLastName());
			vh.nameView.setText(name);

			// With no start time the date view is cleared, so a recycled row does not keep the
			// previous session's text.
			if (AppUtils.emptyToNull(item.getStartTime()) != null) {
				// roleView is the view bound to the sessionDate id. The start time is parsed in
				// the user's calendar and printed as a time of day inside the translated "Date:
				// %s" pattern.
				vh.roleView.setText(String.format(AppUtils.translate("Date: %s"),
						DateTimeUtils.formatTimeOfDayMillis(
								DateTimeUtils.parseMillisInUserCalendar(
										item.getStartTime()))));
			} else {
				vh.roleView.setText("");
			}

			// dateView is bound to the sessionTopic id; when emptyToNull yields null for the
			// topic, a fixed translated label is shown instead.
			if (AppUtils.emptyToNull(item.getTopicTitle()) == null) {
				vh.dateView.setText(AppUtils.translate("Topic: Without Topic"));
			} else {
				vh.dateView.setText(String.format(AppUtils.translate("Topic: %s"),
						item.getTopicTitle()));
			}

			// The current session's own row gets no action.
			if (currentSessionId != item.getId()) {
				vh.actionView.setVisibility(View.VISIBLE);
				vh.actionView.setText(AppUtils.translate("View Session"));
			} else {
				vh.actionView.setVisibility(View.GONE);
			}

			// Passing null removes a listener left over from a recycled row, so the current
			// session's row does not respond to taps.
			holder.itemView.setOnClickListener(currentSessionId != item.getId() ? (v -> onActionClick(item,
					v)) : null);
		}
	}

	/**
	 * setListener must be called before any row is tapped, since listener is used here without a
	 * check.
	 */
	private void onActionClick(CoachingSession item, View v) {
		listener.onPersonAction(item.getId());
	}

	private void openProfile(View v) {
		// The cast relies on the tag set in onBindViewHolder holding a Long.
		ProfileLauncher.openProfile(context, (Long) v.getTag());
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		this.context = parent.getContext();
		View view = LayoutInflater.from(parent.getContext()).inflate(
				LayoutIds2.coachingSessionItem, parent, false);
		return new PersonViewHolder(view);
	}

	public void setListener(PersonActionListener listener) {
		this.listener = listener;
	}

	public interface PersonActionListener {
		void onPersonAction(long itemId);
	}

	public class PersonViewHolder extends RecyclerView.ViewHolder {
		private final RoundedImageView photoView;
		private final TextView nameView;
		private final TextView roleView;
		private final TextView dateView;
		private final TextView actionView;

		public PersonViewHolder(View view) {
			super(view);
			photoView = view.findViewById(ViewIds.userPhoto);
			nameView = view.findViewById(ViewIds.userName);
			roleView = view.findViewById(ViewIds.sessionDate);
			dateView = view.findViewById(ViewIds.sessionTopic);
			actionView = view.findViewById(ViewIds.viewSession);
		}
	}
}
