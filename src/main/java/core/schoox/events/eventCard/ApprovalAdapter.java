/*
 * Shows a list of EventSummary approval rows, with an optional trailing footer row, and passes
 * taps to an ApprovalListener. getItemViewType marks the footer position, onCreateViewHolder
 * inflates the row or footer layout for that type, and onBindViewHolder fills each row and stores
 * the bound summary in the button tags so the click handlers can read it back. Callers replace the
 * data with setItems, which redraws the list; setShowFooter only changes the flag and triggers no
 * redraw itself.
 */
package core.schoox.events.eventCard;

import app.profile.ProfileLauncher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.RoundedImageView;
import core.schoox.utils.AppUtils;

import events2.EventSummary;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class ApprovalAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by reference in setItems; the footer is never stored here and only shows up through
     * the count and view type.
     */
    private ArrayList<EventSummary> items = new ArrayList();
    private boolean showFooter;
    private ApprovalAdapter.ApprovalListener listener;

    public ApprovalAdapter(ApprovalListener approvalListener) {
        super();
        listener = approvalListener;
    }

    /**
     * Reads the Long that onBindViewHolder put on the avatar tag, taken from the item's start
     * time, and opens the profile with it.
     */
    private static void onUserClicked(View v) {
        ProfileLauncher.openProfile(v.getContext(), (Long) v.getTag());
    }

    /**
     * The button tag holds the EventSummary bound to this row, so a recycled view reports the item
     * it currently shows, not the one it was first bound to.
     */
    private void onApproveClicked(View v) {
        listener.onApprove((EventSummary) v.getTag());
    }

    private void onDeclineClicked(View v) {
        listener.onDecline((EventSummary) v.getTag());
    }

    @Override
    public int getItemCount() {
        // The footer adds one slot after the data; for example 3 items with the footer shown give
        // 4 positions, 0 to 3.
        return items.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and only while showFooter is set; with 3 items and
        // the footer on, position 3 returns 1 and positions 0 to 2 return 0.
        if (showFooter && position == getItemCount() - 1) {
            //this is footer view
            return 1;
        } else {
            return 0;
        }
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Footer holders are skipped, so items.get is only reached for positions below
        // items.size().
        if (holder instanceof ApprovalViewHolder) {
            EventSummary item = items.get(pos);
            ApprovalViewHolder vh = (ApprovalViewHolder) holder;
            // Title and location are joined by one space, for example title Workshop and location
            // Room 4 give Workshop Room 4.
            ApprovalViewHolder.getName(vh).setText(String.format("%s %s", item.getTitle(), item.getLocation()));
            // A non-empty type string is passed to Picasso as the image source, with the default
            // avatar shown if that load fails.
            if (item.getType() != null && !item.getType().isEmpty()) {
                Picasso.get().load(item.getType()).error(DrawableRes.defaultAvatar).into(ApprovalViewHolder.getAvatar(vh));
            } else {
                // Cancelling first stops an earlier load started for this recycled view from
                // replacing the default avatar later.
                Picasso.get().cancelRequest(ApprovalViewHolder.getAvatar(vh));
                ApprovalViewHolder.getAvatar(vh).setImageResource(DrawableRes.defaultAvatar);
            }
            ApprovalViewHolder.getAvatar(vh).setTag(Long.valueOf(item.getStartTime()));
            ApprovalViewHolder.getAvatar(vh).setOnClickListener(v -> onUserClicked(v));
            // INVISIBLE rather than GONE keeps the button's space, so disabled rows keep the same
            // layout; the decline button is left visible for every row.
            ApprovalViewHolder.getApproveButton(vh).setVisibility(item.isEnabled() ? View.VISIBLE : View.INVISIBLE);
            ApprovalViewHolder.getApproveButton(vh).setTag(item);
            ApprovalViewHolder.getApproveButton(vh).setOnClickListener(v -> onApproveClicked(v));
            ApprovalViewHolder.getDeclineButton(vh).setTag(item);
            ApprovalViewHolder.getDeclineButton(vh).setOnClickListener(v -> onDeclineClicked(v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // View type 0 is a data row and any other type the footer; passing the parent with
        // attachToRoot false lets the layout params from the XML root apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds2.approvalItem : LayoutIds2.listFooter, parent, false);
        return viewType == 0 ? new ApprovalViewHolder(v) : new ApprovalFooterViewHolder(v);
    }

    public void setItems(ArrayList<EventSummary> approvals) {
        items = approvals;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public interface ApprovalListener {
        void onApprove(EventSummary eventSummary);

        void onDecline(EventSummary eventSummary);
    }

    public class ApprovalViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView avatar;
        private TextView name;
        private TextView approveButton;
        private TextView declineButton;

        public ApprovalViewHolder(View v) {
            super(v);
            avatar = v.findViewById(ViewIds.userAvatar);
            name = v.findViewById(ViewIds.userName);
            approveButton = v.findViewById(ViewIds.approveButton);
            approveButton.setText(AppUtils.translate("Approve"));
            declineButton = v.findViewById(ViewIds.declineButton);
            declineButton.setText(AppUtils.translate("Decline"));
        }

        static TextView getApproveButton(ApprovalViewHolder holder) {
            return holder.approveButton;
        }

        static TextView getDeclineButton(ApprovalViewHolder holder) {
            return holder.declineButton;
        }

        static TextView getName(ApprovalViewHolder holder) {
            return holder.name;
        }

        static RoundedImageView getAvatar(ApprovalViewHolder holder) {
            return holder.avatar;
        }
    }

    public class ApprovalFooterViewHolder extends RecyclerView.ViewHolder {

        public ApprovalFooterViewHolder(View v) {
            super(v);
        }
    }
}
