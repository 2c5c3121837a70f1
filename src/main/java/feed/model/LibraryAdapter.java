/*
 * Binds a horizontal row of library cards, plus an optional trailing "show more" cell, to
 * RecyclerView rows. The item count and view type both depend on section.hasShowMore(): when it is
 * true the last position is the more cell, and every earlier position maps to the item at the same
 * index. Each bound holder gets the adapter's LibraryListener. Card rows store their LibraryItem
 * as a view tag, so the three shared click listeners at the bottom can recover it and forward
 * play, favorite and details taps, while the more cell forwards the section itself.
 */
package feed.model;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class LibraryAdapter extends RecyclerView.Adapter {
    private List items;
    private ItemFeed section;
    private Context context;
    /**
     * Callbacks the host implements to react to taps; the adapter never changes items itself, so a
     * favorite tap only reports the requested new state.
     */
    interface LibraryListener {

        void onPlayClicked(LibraryItem item);

        void onFavoriteChanged(boolean marked, long id);

        void onMoreClicked(ItemFeed section);

        void onDetailsClicked(int id);
    }

    private LibraryListener listener;

    public LibraryAdapter(Context context, List items, ItemFeed section, LibraryListener listener) {
        this.context = context;
        this.items = items;
        this.section = section;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra position is reserved for the show-more cell: 5 items with hasShowMore() true
        // gives 6 rows, with false gives 5.
        return items.size() + (section.hasShowMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the last position as the show-more cell only when the section has one;
        // every other position is a type 0 card, and onCreateViewHolder switches on these two
        // values.
        if(section.hasShowMore() && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if(type == 1) {
            return new MoreViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds2.item_show_more, null));
        }
        return new CardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.item_library_card, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        // The listener is copied onto the holder before binding because MoreViewHolder's click
        // handler reads it from the holder, not from the adapter.
        holder.listener = listener;

        // Same test as getItemViewType, so the last position receives the section and never
        // indexes past the end of items; with 5 items, position 5 binds the section.
        if(section.hasShowMore() && position == getItemCount() -1) {
            holder.bind(section);
        } else {
            holder.bind(items.get(position));
        }
    }

    public void setItems(List items) {
        // Replaces the list and redraws every row; whether the show-more cell appears still
        // depends on the unchanged section.
        this.items = items;
        notifyDataSetChanged();
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        LibraryListener listener;

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Receives either a LibraryItem or the ItemFeed section, and each subclass casts it to the
         * type its view type expects.
         */
        public abstract void bind(Object item);
    }

    class CardViewHolder extends BaseViewHolder {
        ImageView typeBadge;
        ImageView thumbnail;
        TextView title;
        RelativeLayout favoriteButton;
        ImageView favoriteIcon;
        TextView countLabel;
        RelativeLayout detailsButton;
        TextView moreInfoLabel;

        public CardViewHolder(View itemView) {
            super(itemView);

            typeBadge = itemView.findViewById(ViewIds.type_badge);
            thumbnail = itemView.findViewById(ViewIds.thumbnail);
            title = itemView.findViewById(ViewIds.title);
            favoriteButton = itemView.findViewById(ViewIds.favorite_button);
            favoriteIcon = itemView.findViewById(ViewIds.favorite_icon);
            countLabel = itemView.findViewById(ViewIds.view_count);
            detailsButton = itemView.findViewById(ViewIds.details_button);
            moreInfoLabel = itemView.findViewById(ViewIds.more_info_label);
        }

        @Override
        public void bind(Object item) {
            bindCard((LibraryItem) item);
        }

        public void bindCard(LibraryItem item) {

            title.setText(item.getTitle());

            Picasso.get().load(item.getImage())
                    .fit()
                    .centerCrop()
                    .into(thumbnail);
            // INVISIBLE rather than GONE keeps the label's space, so a hidden count doesn't shift
            // the card layout; the favorite button below is handled the same way.
            countLabel.setVisibility(item.isViewsCountHidden() ? View.INVISIBLE : View.VISIBLE);
            countLabel.setText(String.valueOf(item.getViewCount()));

            favoriteButton.setVisibility(item.isCanFavorite() ? View.VISIBLE : View.INVISIBLE);
            favoriteIcon.setImageDrawable(ContextCompat.getDrawable(context, item.isFavorite() ? DrawableRes.ic_favorite_on : DrawableRes.ic_favorite_off));
            favoriteButton.setOnClickListener(favoriteClickListener);
            // The tag carries the bound item to the shared favoriteClickListener and is reset on
            // every bind, so a recycled view reports its current item.
            favoriteButton.setTag(item);

            if(item.isPlayable()) {
                typeBadge.setVisibility(View.VISIBLE);
                // Playable items whose view class contains "video" (case-insensitive) get the
                // play-video drawable unless the app type is 19; all other playable items get the
                // plain badge background.
                if(item.getViewClass().toLowerCase().contains("video") && AppUtils.getAppType(context) != 19) {
                    typeBadge.setBackground(ContextCompat.getDrawable(context, DrawableRes.ic_play_video));
                } else {
                    typeBadge.setBackground(ContextCompat.getDrawable(context, ColorRes.badge_background));
                }
            } else {
                typeBadge.setVisibility(View.GONE);
            }

            typeBadge.setOnClickListener(playClickListener);
            typeBadge.setTag(item);

            moreInfoLabel.setText(AppUtils.translate("More info"));
            detailsButton.setOnClickListener(detailsClickListener);
            detailsButton.setTag(item);
        }


    }



    class MoreViewHolder extends BaseViewHolder {
        TextView label;

        MoreViewHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(ViewIds.show_more_label);
        }

        @Override
        public void bind(Object item) {
            bindMore((ItemFeed) item);
        }

        public void bindMore(final ItemFeed feed) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the section captured at bind time, so the host learns which section
                    // asked for more.
                    listener.onMoreClicked(feed);
                }
            });

            label.setText(feed.getShowMoreTitle());
            label.setGravity(Gravity.CENTER);
            label.setTypeface(AppUtils.appTypeface);
        }
    }

    View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view without a tag yields null, which the check below ignores; the same holds for
            // the other two listeners.
            LibraryItem item = (LibraryItem) v.getTag();
            if(item != null) {
                // Sends the opposite of the item's current flag as the wanted state; the item is
                // not changed here, so the host has to update it and refresh the list.
                listener.onFavoriteChanged(!item.isFavorite(), item.getId());
            }
        }
    };

    View.OnClickListener detailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LibraryItem item = (LibraryItem) v.getTag();
            if(item != null) {
                listener.onDetailsClicked(item.getId());
            }
        }
    };

    View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LibraryItem item = (LibraryItem) v.getTag();
            if(item != null) {
                listener.onPlayClicked(item);
            }
        }
    };

}
