/*
 * Shows a list of content categories, each with a type-styled thumbnail, a name and a checkbox,
 * and can add one footer row after them. setItems supplies both the categories and the list of
 * selected IDs. Each bind reads that ID list to set the checkbox, and a tap on a row asks the
 * listener to select or deselect that category and then rebinds every row. The adapter never
 * changes the ID list itself, so a tap changes a checkbox only if the listener alters the list
 * given to setItems or passes a new one through setItems. The footer takes the last position and
 * gets no data.
 */
package core.schoox.content_library.content_card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

// Recycler adapter for selectable items with footer support — handles card styling, checkboxes, and selection callbacks
public class SelectableItemAdapter extends RecyclerView.Adapter {

    /**
     * Read by getItemCount and getItemViewType; when true, one extra position is added after the
     * items.
     */
    private boolean footerShown; // footer visibility

    /**
     * Empty until setItems runs.
     */
    private ArrayList items = new ArrayList(); // selectable items
    /**
     * The same list object that was passed to setItems, not a copy; isIdSelected reads it on every
     * bind and every click.
     */
    private ArrayList selectedIds; // currently selected item IDs
    private SelectionListener listener; // selection callback

    /**
     * Every position is an item except the last one, which is the footer when footerShown is true.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    public SelectableItemAdapter(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        /**
         * Fires when the clicked item's ID is already in selectedIds.
         */
        void onItemDeselected(ContentCategory item); // called when an already selected item is clicked
        void onItemSelected(ContentCategory item); // called when an unselected item is clicked
    }

    // returns true if item ID is in selectedIds
    private boolean isIdSelected(int id) {
        // The Integer element is unboxed, so this is a numeric comparison rather than a reference
        // check; each call scans the whole list in the worst case.
        for (Integer i : (ArrayList<Integer>) selectedIds)
            if (i == id) return true;

        return false;
    }

    // applies type-based icon, color, and badge to item view
    private void applyCardStyle(Context ctx, String imageUrl, ImageView icon, ImageView badge, RelativeLayout container, String type) {
        // Types not matched below keep a null placeholder, a null badge and color 0; the switch is
        // case-sensitive, so "Course" or "group " also fall through.
        Drawable placeholder = null;
        Drawable badgeDrawable = null;
        int color = 0;

        switch (type) {
            case "group":
                placeholder = ContextCompat.getDrawable(ctx, app.resources2.DrawableRes.groupPlaceholder);
                badgeDrawable = ContextCompat.getDrawable(ctx, app.resources2.DrawableRes.groupBadge);
                color = ContextCompat.getColor(ctx, app.resources2.ColorRes.groupColor);
                break;
            case "curriculum":
                placeholder = ContextCompat.getDrawable(ctx, app.resources2.DrawableRes.curriculumPlaceholder);
                badgeDrawable = ContextCompat.getDrawable(ctx, app.resources2.DrawableRes.curriculumBadge);
                color = ContextCompat.getColor(ctx, app.resources2.ColorRes.curriculumColor);
                break;
            case "course":
                placeholder = ContextCompat.getDrawable(ctx, app.resources2.DrawableRes.coursePlaceholder);
                badgeDrawable = ContextCompat.getDrawable(ctx, app.resources2.DrawableRes.courseBadge);
                color = ContextCompat.getColor(ctx, app.resources2.ColorRes.courseColor);
                break;
            case "Live Session":
                placeholder = ContextCompat.getDrawable(ctx, app.resources2.DrawableRes.liveSessionPlaceholder);
                badgeDrawable = ContextCompat.getDrawable(ctx, app.resources2.DrawableRes.liveSessionBadge);
                color = ContextCompat.getColor(ctx, app.resources2.ColorRes.sessionColor);
                break;
            case "In-Class Training":
                placeholder = ContextCompat.getDrawable(ctx, app.resources2.DrawableRes.inClassTrainingPlaceholder);
                badgeDrawable = ContextCompat.getDrawable(ctx, app.resources2.DrawableRes.inClassTrainingBadge);
                color = ContextCompat.getColor(ctx, app.resources2.ColorRes.sessionColor);
                break;
        }

        RequestCreator request = Picasso.get().load(imageUrl).placeholder(placeholder);
        // The error image is set only when a placeholder exists, so an unmatched type loads
        // without any fallback image.
        if (placeholder != null) request.error(placeholder);
        request.into(icon);

        // hide the badge overlay for default placeholder images
        if (imageUrl.contains("/theme/schoox/assets") || imageUrl.contains("/theme/schoox/images/academies") || imageUrl.contains("_default_image")) {
            // Default-image URLs hide the whole badge overlay; for example, a course image whose
            // URL contains _default_image shows no badge, while a custom course image shows the
            // course badge on a course-colored background.
            container.setVisibility(View.GONE);
        } else {
            // mutate() gives this drawable its own state, so tinting it does not recolor the badge
            // background used by other rows; with color 0 from an unmatched type the tint is fully
            // transparent.
            Drawable background = DrawableCompat.wrap(ContextCompat.getDrawable(ctx, app.resources2.DrawableRes.badgeBackground).mutate());
            DrawableCompat.setTint(background, color);
            container.setBackground(background);
            badge.setBackground(badgeDrawable);
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Example: three items with the footer shown give a count of 4.
        return items.size() + (footerShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Continuing the example, position 3 is the footer and positions 0 to 2 are items.
        return footerShown && position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    public boolean isFooterShown() {
        return footerShown;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer holders carry no data, so the footer position never reaches items.get.
        if (!(holder instanceof SelectableItemViewHolder)) return;

        // The checkbox is first set from item.isSelected and then set again at the end of this
        // method from selectedIds, so the ID list decides what the user sees.
        final ContentCategory item = (ContentCategory) items.get(position);

        Context ctx = holder.itemView.getContext();

        applyCardStyle(ctx, item.getImage(), ((SelectableItemViewHolder) holder).thumbnail, ((SelectableItemViewHolder) holder).badge, ((SelectableItemViewHolder) holder).container, item.getType());
        ((SelectableItemViewHolder) holder).titleView.setText(item.getName());

        // reset checkbox state
        ((SelectableItemViewHolder) holder).checkBox.setChecked(item.isSelected());

        // The position is stored on the view and read back when the row is clicked, rather than
        // captured by the listener.
        holder.itemView.setTag(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();

                ContentCategory it = (ContentCategory) items.get(pos);

                if (listener != null) {
                    // Membership in selectedIds, not the item's own selected flag, decides which
                    // callback fires.
                    if (isIdSelected(it.getId()))
                        listener.onItemDeselected(it);
                    else
                        listener.onItemSelected(it);
                }

                // Rebinds every row after the listener has run, so each checkbox is recomputed
                // from selectedIds.
                notifyDataSetChanged();
            }
        });

        ((SelectableItemViewHolder) holder).checkBox.setChecked(isIdSelected(item.getId()));
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class SelectableItemViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox; // toggle checkbox
        private ImageView thumbnail; // item icon
        private ImageView badge; // type badge in icon overlay
        private RelativeLayout container; // icon overlay container
        private TextView titleView; // item name

        public SelectableItemViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(app.resources2.ViewIds.selectableItemThumbnail);
            container = view.findViewById(app.resources2.ViewIds.selectableItemBadgeContainer);
            badge = view.findViewById(app.resources2.ViewIds.selectableItemBadge);
            titleView = view.findViewById(app.resources2.ViewIds.selectableItemTitle);
            checkBox = view.findViewById(app.resources2.ViewIds.selectableItemCheckBox);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_ITEM gets the footer layout and a FooterViewHolder.
        int layoutId = viewType == TYPE_ITEM ? app.resources2.LayoutIds2.selectableItemLayout : app.resources2.LayoutIds2.selectableItemFooterLayout;

        // Inflating against the parent without attaching keeps the layout params from the root of the XML.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return viewType == TYPE_ITEM ? new SelectableItemViewHolder(view) : new FooterViewHolder(view);
    }

    // sets the item list and selected IDs
    public void setItems(ArrayList items, ArrayList selectedIds) {
        // Both lists are stored by reference, and every row is rebound.
        this.items = items;
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public void setFooterShown(boolean shown) {
        // Only stores the flag; getItemCount and getItemViewType read it the next time the list is
        // laid out.
        this.footerShown = shown;
    }
}
