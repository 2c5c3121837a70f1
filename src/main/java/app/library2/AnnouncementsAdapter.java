/*
 * Binds one library home Section as a row of item cards and adds a single show-more cell when the
 * section reports more items. Positions below items.size() are cards (view type 0), and the
 * position equal to items.size() is the show-more cell (view type 1). getItemCount adds that extra
 * cell only when a section is set and isMore is true. Every tap goes to the ItemListener given to
 * setListener, so the listener has to be set before any cell is tapped.
 */
package app.library2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.catalog.Category;
import app.catalog.LibraryFile;
import app.catalog.LibraryItem;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal cards of one library home section, followed by one "show more" cell when the section
 * has more items than it shows.
 */
public class AnnouncementsAdapter extends RecyclerView.Adapter {

    /** What the library home does with the taps in its sections and categories. */
    public interface ItemListener {
        void onSectionClicked(Section section);

        void onBlockCategorySelected(LibraryFile libFile, Category category, int position);

        void onCategoryClicked(Category category);

        void openElementCard(int elementId);

        void openItem(LibraryItem item);

        String getLibraryType();

        void onCategoriesLoaded(List categories);

        /**
         * favored is the requested new state, which is the opposite of the item's current shared
         * flag. fileId is the item's resource id.
         */
        void onFavoriteChanged(boolean favored, long fileId);
    }

    private Section section;
    /**
     * Starts empty so that counts and view types work before any section is set. setSection
     * replaces it with whatever list the section returns.
     */
    private List items = new ArrayList();
    private ItemListener listener;

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setSection(Section section) {
        this.section = section;
        this.items = section.getItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 5 items with isMore true give 6 cells, the last one being show-more. With
        // isMore false there are 5 cells.
        return items.size() + (section != null && section.isMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot just past the last item can be the show-more cell, because getItemCount
        // adds at most one extra position.
        return position == items.size() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1)
            return new MoreHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_show_more, parent, false));
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_library_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The show-more cell passes the bound section to onSectionClicked, so the listener knows
        // which section was asked for.
        if (holder instanceof MoreHolder) {
            ((MoreHolder) holder).label.setText(AppUtils.translate("Show more"));
            holder.itemView.setOnClickListener(v -> listener.onSectionClicked(section));
            return;
        }
        CardHolder h = (CardHolder) holder;
        LibraryItem item = (LibraryItem) items.get(position);
        h.title.setText(item.getTitle());
        // A non-empty image URL is loaded, fitted and centre-cropped into the view. Otherwise any
        // pending load on this recycled view is cancelled first, so a late result from a previous
        // item can't replace the placeholder.
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            Picasso.get().load(item.getImage()).fit().centerCrop().into(h.thumbnail);
        } else {
            Picasso.get().cancelRequest(h.thumbnail);
            h.thumbnail.setImageResource(DrawableRes.image_placeholder);
        }
        // The view count is shown as plain digits.
        h.countLabel.setText(String.valueOf(item.getViewCount()));
        // The home marks its favourites through the shared flag (see onFavoriteChanged).
        h.favoriteIcon.setImageDrawable(ContextCompat.getDrawable(h.itemView.getContext(), item.isShared() ? DrawableRes.ic_favorite_on : DrawableRes.ic_favorite_off));
        // The lambda captures the item bound here, so a tap asks for the opposite of the flag the
        // card showed. The icon changes only when the card is bound again.
        h.favoriteButton.setOnClickListener(v -> listener.onFavoriteChanged(!item.isShared(), item.getResourceId()));
        // The type badge is visible only for playable items, and it is the only control that calls
        // openItem. The details button and the whole card both open the element card by resource
        // id.
        h.typeBadge.setVisibility(item.isPlayable() ? View.VISIBLE : View.GONE);
        h.typeBadge.setOnClickListener(v -> listener.openItem(item));
        h.moreInfoLabel.setText(AppUtils.translate("More info"));
        h.detailsButton.setOnClickListener(v -> listener.openElementCard(item.getResourceId()));
        h.itemView.setOnClickListener(v -> listener.openElementCard(item.getResourceId()));
    }

    /**
     * Looks up the card's views once, so binding does no findViewById work.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView typeBadge;
        final ImageView thumbnail;
        final TextView title;
        final RelativeLayout favoriteButton;
        final ImageView favoriteIcon;
        final TextView countLabel;
        final RelativeLayout detailsButton;
        final TextView moreInfoLabel;

        CardHolder(View itemView) {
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
    }

    static class MoreHolder extends RecyclerView.ViewHolder {
        final TextView label;

        MoreHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(ViewIds.show_more_label);
        }
    }
}
