/*
 * Binds TeamMember entries to pending-request rows showing the name, accepted and pending counts
 * and an avatar, and reports row taps to a MemberAdapterListener. Rows are recycled with a
 * RequestViewHolder kept in the view tag, and one shared click listener finds the tapped member
 * through the position that getView last stored in that holder.
 */
package core.schoox.credits.admin_user_list_requests;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class MemberListAdapter extends ArrayAdapter {
    RequestViewHolder holder;
    private MemberAdapterListener listener;
    /**
     * The same list given to the superclass, so getCount and the click lookup both see whatever
     * the caller adds or removes.
     */
    private ArrayList items;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is read at click time from the row's holder, so it names the member the
            // row shows now, not the one it was first built for.
            listener.onRequestClick((model.TeamMember) items.get(((RequestViewHolder) v.getTag()).position));
        }
    };

    public MemberListAdapter(Context context, ArrayList members, MemberAdapterListener listener) {
        super(context, 0, members);
        items = members;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One row layout only, matching getViewTypeCount, so any recycled view fits any position.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Context context = getContext();
        Configuration config = context.getResources().getConfiguration();
        final Locale currentSystemLocale = config.locale;
        // Inflation, view lookups and typefaces happen only for a new row; recycled rows reuse the
        // holder in their tag.
        if (view == null) {

            LayoutInflater vi = LayoutInflater.from(context);
            view = vi.inflate(LayoutIds2.item_pending_request_credits, null);
            RequestViewHolder viewHolder = new RequestViewHolder();
            viewHolder.rowView = view;
            viewHolder.acceptedCount = view.findViewById(ViewIds.accepted_count);
            viewHolder.acceptedCount.setTypeface(core.schoox.utils.AppUtils.defaultTypeface);
            viewHolder.subtitle = view.findViewById(ViewIds.subtitle);
            viewHolder.subtitle.setTypeface(core.schoox.utils.AppUtils.defaultTypeface);
            viewHolder.pendingCount = view.findViewById(ViewIds.pending_count);
            viewHolder.pendingCount.setTypeface(core.schoox.utils.AppUtils.defaultTypeface);
            viewHolder.photo = view.findViewById(ViewIds.photo);
            view.setTag(viewHolder);
        }
        model.TeamMember member = (model.TeamMember) items.get(position);
        holder = (RequestViewHolder) view.getTag();


        // Must be reset on every bind, because a recycled row may have shown another member and
        // the shared listener relies on this value.
        holder.position = position;
        // The translated template must still contain one %d for the count, e.g. 4 gives "4
        // accepted requests".
        holder.acceptedCount.setText(String.format(AppUtils.translate("%d accepted requests"), member.acceptedRequests));
        holder.pendingCount.setText(String.format(AppUtils.translate("%d pending requests"), member.pendingRequests));
        holder.subtitle.setText(member.name);

        // The default avatar shows while the image loads and stays if loading fails.
        Picasso.get().load(member.imageUrl).placeholder(DrawableRes.default_avatar).error(DrawableRes.default_avatar).into(holder.photo);

        holder.rowView.setOnClickListener(clickListener);
        view.setTag(holder);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public interface MemberAdapterListener {
        void onRequestClick(model.TeamMember member);
    }

    public class RequestViewHolder {
        TextView acceptedCount;
        TextView pendingCount;
        ImageView photo;
        TextView subtitle;
        int position;
        View rowView;
    }
}
