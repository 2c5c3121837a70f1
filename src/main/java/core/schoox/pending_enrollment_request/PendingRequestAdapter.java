/*
 * Binds pending enrollment requests to rows that show an avatar, a name and approve/decline
 * buttons, with an optional loading row after the last request. The activity owns the list and the
 * loadingMore flag. setRequests swaps the list and refreshes, while setLoadingMore only changes
 * the flag, which takes effect at the next refresh. Row button clicks go back to the activity
 * through RequestActionListener.
 */
package core.schoox.pending_enrollment_request;

import app.profile.ProfileLauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import enrollment.EnrollmentRequest;

import java.util.ArrayList;

public class PendingRequestAdapter extends RecyclerView.Adapter {

    private static final int VIEW_ITEM = 0;
    private static final int VIEW_LOADING = 1;

    /**
     * The same list instance the activity keeps and changes.
     */
    private ArrayList requests;

    private boolean loadingMore;
    private PendingRequestAdapter.RequestActionListener listener;

    public PendingRequestAdapter(PendingRequestAdapter.RequestActionListener listener) {
        requests = new ArrayList();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        // Example: 20 requests with loadingMore set give 21 items, the last being the loading row.
        return requests.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position is the loading row, and only while loadingMore is set; in the
        // example above, position 20 of 21 is VIEW_LOADING.
        return (loadingMore && position == getItemCount() - 1) ? VIEW_LOADING : VIEW_ITEM;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setRequests(ArrayList requests) {
        this.requests = requests;
        notifyDataSetChanged();
    }

    /**
     * Doesn't notify the RecyclerView, so the row count changes on the next notifyDataSetChanged.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind.
        if (holder instanceof PendingRequestAdapter.RequestViewHolder) {

            Context context = holder.itemView.getContext();
            EnrollmentRequest curr = ((EnrollmentRequest) requests.get(position));
            RequestViewHolder viewHolder = (RequestViewHolder) holder;
            viewHolder.nameView.setText(curr.getFirstname()+" "+curr.getLastname());

            // A null or empty thumbnail uses the default avatar directly; a failed download falls
            // back to it as well.
            if(curr.getThumb()==null || "".equalsIgnoreCase(curr.getThumb()))
                viewHolder.avatarView.setImageResource(DrawableRes.default_avatar);
            else
                Picasso.get().load(curr.getThumb()).error(DrawableRes.default_avatar).into(viewHolder.avatarView);


            // The tag carries the user id, so the click opens the profile of whichever request the
            // recycled row currently shows.
            viewHolder.avatarView.setTag(curr.getUserId());
            viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long userId = (long) view.getTag();
                    ProfileLauncher.openProfile(view.getContext(), userId);
                }
            });

            // INVISIBLE rather than GONE keeps the row layout unchanged when approve isn't
            // offered; decline is always shown.
            if(curr.isShowApprove())
                viewHolder.approveView.setVisibility(View.VISIBLE);
            else
                viewHolder.approveView.setVisibility(View.INVISIBLE);

            // The tags hold the bound request, so each click reports the row's current item even
            // after recycling.
            viewHolder.approveView.setTag(curr);
            viewHolder.approveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EnrollmentRequest curr = (EnrollmentRequest) view.getTag();
                    listener.onApprove(curr);
                }
            });

            viewHolder.declineView.setTag(curr);
            viewHolder.declineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EnrollmentRequest curr = (EnrollmentRequest) view.getTag();
                    listener.onDecline(curr);
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The view type picks both the layout and the holder class.
        int layout = type == VIEW_ITEM ? LayoutIds2.item_pending_request : LayoutIds2.item_loading;
        View v = layoutInflater.inflate(layout, null);
        return type == VIEW_ITEM ? new PendingRequestAdapter.RequestViewHolder(v) : new PendingRequestAdapter.LoadingViewHolder(v);
    }

    public class RequestViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private RoundedImageView avatarView;

        private TextView approveView;
        private TextView declineView;


        public RequestViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(ViewIds.avatar_image);
            nameView = v.findViewById(ViewIds.name_text);
            approveView = v.findViewById(ViewIds.approve_button);
            approveView.setText(AppUtils.localize("Approve"));
            declineView = v.findViewById(ViewIds.decline_button);
            declineView.setText(AppUtils.localize("Decline"));



        }

    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View v) {
            super(v);
        }

    }

    /**
     * Implemented by the activity, which sends the decision for the clicked request.
     */
    public interface RequestActionListener {
        void onApprove(EnrollmentRequest request);

        void onDecline(EnrollmentRequest request);

    }
}
