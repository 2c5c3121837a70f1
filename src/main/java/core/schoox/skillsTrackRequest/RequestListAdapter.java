/*
 * Renders skill requests as rows in a paging recycler list: photo, full name, jobs, stored date,
 * completion status and timing status. The base adapter gets the same list and the load-more
 * listener, while this class keeps its own reference for binding and counting. Only the action
 * button forwards a tap to the RequestClickListener, and it is visible only for editable requests.
 */
package core.schoox.skillsTrackRequest;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseRecyclerAdapter;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.LoadMoreListView;

import java.util.List;

import skills.SkillRequest;

public class RequestListAdapter extends BaseRecyclerAdapter {

    /**
     * Raw list whose elements are cast to SkillRequest when bound, so every element must be a
     * SkillRequest.
     */
    private List items;
    private RequestClickListener listener;

    public RequestListAdapter(RecyclerView rv, List items, LoadMoreListView.OnLoadMoreListener onLoad, RequestClickListener listener) {
        super(rv, items, onLoad);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RequestViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_track_request, parent, false);
        return new RequestViewHolder(v);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RequestViewHolder vh = (RequestViewHolder) holder;
        final SkillRequest request = (SkillRequest) items.get(position);
        Context context = holder.itemView.getContext();

        // An empty or null photo URL skips Picasso and shows the placeholder directly; a URL that
        // fails to load falls back to the same placeholder.
        if (!TextUtils.isEmpty(request.getPhoto())) {
            Picasso.get().load(request.getPhoto()).error(DrawableRes.avatarPlaceholder).into(vh.avatar);
        } else {
            vh.avatar.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.avatarPlaceholder));
        }

        vh.titleView.setText(request.getFirstName() + " " + request.getLastName());
        // Joins job names with ", ", so two jobs A and B show as "A, B".
        vh.jobView.setText(TextUtils.join(", ", request.getJobs()));
        // The view held as unitsView shows the request's stored date, formatted by DateTimeUtils.
        vh.unitsView.setText(DateTimeUtils.formatStoredDate(request.getDateUtc()));
        // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not it
        // shows.
        vh.actionButton.setVisibility(request.isEditable() ? View.VISIBLE : View.INVISIBLE);

        // Only status 1 counts as complete; any other value, including 0 or an unknown code, shows
        // as incomplete in the error color.
        if (request.getStatus() == 1) {
            vh.statusView.setText(AppUtils.translate("Complete"));
            vh.statusView.setTextColor(ContextCompat.getColor(context, ColorRes.success));
            vh.statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.icComplete, 0, 0, 0);
        } else {
            vh.statusView.setText(AppUtils.translate("Incomplete"));
            vh.statusView.setTextColor(ContextCompat.getColor(context, ColorRes.error));
            vh.statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.icIncomplete, 0, 0, 0);
        }

        // Due days -1 shows out of time and 0 on time; any other value, such as 3 or -2, takes the
        // over due branch with the same icon and color as -1.
        if (request.getDueDays() == -1) {
            vh.timeView.setText(AppUtils.translate("Out of time"));
            vh.timeView.setTextColor(ContextCompat.getColor(context, ColorRes.error));
            vh.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.icOverdue, 0, 0, 0);
        } else if (request.getDueDays() == 0) {
            vh.timeView.setText(AppUtils.translate("On time"));
            vh.timeView.setTextColor(ContextCompat.getColor(context, ColorRes.success));
            vh.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.icOnTime, 0, 0, 0);
        } else {
            vh.timeView.setText(AppUtils.translate("Over due"));
            vh.timeView.setTextColor(ContextCompat.getColor(context, ColorRes.error));
            vh.timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.icOverdue, 0, 0, 0);
        }

        // Set on every bind, so a recycled button always reports the request it now shows.
        vh.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRequestClick(request);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List items) {
        this.items = items;
    }

    protected interface RequestClickListener {
        void onRequestClick(SkillRequest request);
    }

    public class RequestViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        ImageButton actionButton;
        TextView titleView, jobView, unitsView, timeView, statusView;

        public RequestViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(ViewIds.userImage);
            actionButton = itemView.findViewById(ViewIds.actionButton);
            titleView = itemView.findViewById(ViewIds.userName);
            jobView = itemView.findViewById(ViewIds.jobsText);
            unitsView = itemView.findViewById(ViewIds.dateText);
            timeView = itemView.findViewById(ViewIds.timeStatus);
            statusView = itemView.findViewById(ViewIds.completionStatus);
        }
    }
}
