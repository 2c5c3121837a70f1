/*
 * Lists learners with avatar, full name and a completed-sessions label. Tapping the avatar opens
 * that learner's profile, while tapping the row passes the learner's id, photo URL and displayed
 * full name to the SessionSelectListener. The two taps find their data differently: the avatar's
 * tag holds the learner object itself, while the row's tag holds its position in items. An enabled
 * footer replaces the last position with a spacer row.
 */
package core.schoox.coaching.coaching_new_session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

import app.coaching.LearnerSummary;

import app.profile.ProfileLauncher;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ParticipantAdapter extends RecyclerView.Adapter {
    private ArrayList items = new ArrayList();
    private Context context;
    private ParticipantAdapter.SessionSelectListener listener;
    private boolean footerEnabled;

    ParticipantAdapter() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // When the footer is enabled, the last row uses the spacer view type
    @Override
    public int getItemViewType(int position) {
        // The spacer takes the last data position: 3 learners with the footer on show two learner
        // rows and a spacer.
        if (footerEnabled) {
            int size = getItemCount();
            if (position == size - 1) {
                return 1;
            }
        }

        return 0;
    }

    public boolean isFooterEnabled() {
        return this.footerEnabled;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setListener(SessionSelectListener listener) {
        this.listener = listener;
    }

    public void setFooterEnabled(boolean b) {
        this.footerEnabled = b;
    }

    /**
     * Static because it needs only the view: the learner comes from the avatar's tag and the
     * context from the view.
     */
    private static void openProfile(View v) {
        long learnerId = ((LearnerSummary) v.getTag()).getId();

        ProfileLauncher.openProfile(v.getContext(), learnerId);
    }

    /**
     * sessionText is the full name captured at bind; the id and photo URL are read from the
     * learner at the tapped position.
     */
    private void onSessionClicked(String sessionText, View v) {
        int pos = (int) v.getTag();

        LearnerSummary learner = (LearnerSummary) items.get(pos);
        listener.onSessionSelected(learner.getId(), learner.getPhotoUrl(), sessionText);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ParticipantViewHolder) {
            ParticipantViewHolder participantViewHolder = (ParticipantViewHolder) holder;
            LearnerSummary learnerSummary = (LearnerSummary) items.get(position);
            // Picasso loads the photo asynchronously and shows the placeholder drawable if the
            // load fails.
            Picasso.get().load(learnerSummary.getPhotoUrl()).error(DrawableRes.avatar_placeholder).into(participantViewHolder.avatarView);
            participantViewHolder.avatarView.setTag(learnerSummary);
            participantViewHolder.avatarView.setOnClickListener(v -> openProfile(v));
            // The middle name is added only when nullIfEmpty does not turn it into null, giving
            // "First Middle Last" instead of "First Last".
            String learnerFullName = learnerSummary.getFirstName() + " " + learnerSummary.getLastName();
            if (AppUtils.nullIfEmpty(learnerSummary.getMiddleName()) != null) {
                learnerFullName = learnerSummary.getFirstName() + " " + learnerSummary.getMiddleName() + " " + learnerSummary.getLastName();
            }

            participantViewHolder.nameView.setText(learnerFullName);

            String sessions = "";
            // Zero sessions hides the label, one uses the singular text, and any other count fills
            // the localized pattern, e.g. 4 gives "4 sessions done" with the untranslated pattern.
            if (learnerSummary.getCompletedSessions() != 0) {
                if (learnerSummary.getCompletedSessions() == 1) {
                    sessions = AppUtils.localize("1 session done");
                } else {
                    sessions = String.format(AppUtils.localize("%d sessions done"), learnerSummary.getCompletedSessions());
                }

                participantViewHolder.sessionsDoneView.setText(sessions);
                participantViewHolder.sessionsDoneView.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly so a recycled row does not keep the previous learner's count.
                participantViewHolder.sessionsDoneView.setVisibility(View.GONE);
            }

            // The full name is passed as learnerName to onSessionSelected.
            String finalFullName = learnerFullName;
            participantViewHolder.itemView.setTag(position);
            participantViewHolder.itemView.setOnClickListener(v -> onSessionClicked(finalFullName, v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Type 0 inflates a learner row; the footer type gets the shared list_footer layout.
        int layout = viewType == 0 ? LayoutIds2.participant_item : LayoutIds2.list_footer;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return viewType == 0 ? new ParticipantViewHolder(view) : new SpacerViewHolder(view);
    }

    public interface SessionSelectListener {
        void onSessionSelected(long learnerId, String photoUrl, String learnerName);
    }

    public class ParticipantViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView avatarView;
        private TextView nameView;
        private TextView sessionsDoneView;

        public ParticipantViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(ViewIds.participant_avatar);
            nameView = itemView.findViewById(ViewIds.participant_name);
            sessionsDoneView = itemView.findViewById(ViewIds.participant_sessions_done);
        }
    }

    public class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
