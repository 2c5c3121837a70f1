/*
 * Binds a list of FeedItem entries to card views in a RecyclerView and reports taps on them. Each
 * bound item view carries its FeedItem as the view tag and shares one click listener. That
 * listener reads the tag back and passes it to the OnTagClickListener given in the constructor.
 * Images load through Picasso: the user photo goes into the avatar, and the badge comes from
 * either an icon class resource or a thumbnail URL.
 */
package app.feed;

import app.profile.Badge;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class WallStreamAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Untyped list: each element is cast to FeedItem when bound, so any other element type fails
     * there with a ClassCastException.
     */
    private List items;
    private OnTagClickListener listener;

    /**
     * One listener serves every row. It finds the item through the tag set in bindPost rather than
     * by adapter position, and a view without a tag is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FeedItem tag = (FeedItem) v.getTag();
            if (tag != null)
                listener.onTagClick(tag);
        }
    };

    public WallStreamAdapter(Context context, List items, OnTagClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holders are recycled, so every view is set on each bind, including empty texts and cleared
     * images; otherwise a row could show the previous item's content.
     */
    public void bindPost(PostViewHolder holder, int position) {
        FeedItem feedItem = (FeedItem) items.get(position);

        Picasso.get()
                .load(feedItem.getUserPhoto())
                .placeholder(DrawableRes.X6)
                .into(holder.avatar);

        holder.titleView.setTypeface(AppUtils.appTypeface);
        holder.titleView.setText(feedItem.getUser());

        holder.subtitleView.setTypeface(AppUtils.appTypeface);
        AppUtils.setText(holder.subtitleView, feedItem.getHeader());

        holder.dateView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
        // A null title or description sets empty text instead of leaving whatever the recycled
        // view last showed.
        if (feedItem.getTitle() != null)
            AppUtils.setText(holder.dateView, feedItem.getTitle());
        else
            holder.dateView.setText("");

        holder.infoView.setTypeface(AppUtils.appTypeface);
        if (feedItem.getDescription() != null)
            AppUtils.setText(holder.infoView, feedItem.getDescription());
        else
            holder.infoView.setText("");

        // An icon class takes precedence over a thumbnail image; with neither, the badge is
        // cleared.
        if (feedItem.getIconClass() != null) {
            int id = Badge.resolveIcon(feedItem.getIconClass(), false);
            holder.badgeImage.setImageResource(id);
        } else {
            // Reached only when the icon class is null; getThumb must then be non-null, and an
            // empty string counts as no thumbnail.
            if (!feedItem.getThumb().isEmpty()) {
                Picasso
                        .get()
                        .load(feedItem.getThumb())
                        .error(DrawableRes.j)
                        .into(holder.badgeImage);
            } else {
                // Cancelling stops a load started for an earlier item on this recycled view from
                // filling the badge later.
                Picasso.get().cancelRequest(holder.badgeImage);
                holder.badgeImage.setImageDrawable(null);
            }
        }

        // hide image icon if set
        holder.badgeImage.setVisibility(feedItem.isHideImage() ? View.GONE : View.VISIBLE);
        // hide title if set
        holder.dateView.setVisibility(feedItem.isHideTitle() ? View.GONE : View.VISIBLE);

        // The tag ties this view to its item for the shared click listener.
        holder.itemView.setTag(feedItem);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(context)
                .inflate(LayoutIds2.Cb, parent, false);
        return new PostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates PostViewHolder for every view type.
        bindPost((PostViewHolder) holder, position);
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does no further
     * findViewById calls.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView titleView;
        TextView subtitleView;
        ImageView badgeImage;
        TextView dateView;
        TextView infoView;

        public PostViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(ViewIds.J20);
            titleView = itemView.findViewById(ViewIds.P20);
            subtitleView = itemView.findViewById(ViewIds.N);
            badgeImage = itemView.findViewById(ViewIds.Vm);
            dateView = itemView.findViewById(ViewIds.oZ);
            infoView = itemView.findViewById(ViewIds.mR);
        }
    }

    interface OnTagClickListener {
        void onTagClick(FeedItem tag);
    }
}
