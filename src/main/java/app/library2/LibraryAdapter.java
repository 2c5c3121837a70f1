/*
 * Feeds a vertical list in which every row except the last shows one section of items in a nested
 * horizontal list, and the last row shows a collapsible list of browse categories. updateData
 * takes the new sections, removes any incoming section titled "Browse Categories" (ignoring case)
 * and appends a fresh one, so the category row always comes last. The category entries come from
 * the separately stored group, not from that section. Both holder kinds inflate the same block
 * layout and share title, nested list and empty-state button through BaseHolder, and the expanded
 * flag is shared by all category rows.
 */
package app.library2;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.Category;
import app.catalog.LibraryFile;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class LibraryAdapter extends RecyclerView.Adapter {

    /**
     * After updateData, the last element is only a placeholder for the category row; its contents
     * are never read, because that row binds browseGroup instead.
     */
    private List items = new ArrayList();
    /** Represents the Browse Categories group for display. */
    private LibraryFile browseGroup = new LibraryFile();
    /** Controls the expand state of related categories. */
    private boolean expanded = true;
    /**
     * Receives item, section and category clicks; it is handed to each holder on every bind rather
     * than when the holder is created.
     */
    private AnnouncementsAdapter.ItemListener listener;


    public LibraryAdapter(AnnouncementsAdapter.ItemListener owner) {
        listener = owner;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Only the last position gets type 1 (categories) and every other position gets type 0.
        // With 4 items, positions 0 to 2 give 0 and position 3 gives 1; with a single item, that
        // row is the category row.
        return position != getItemCount() - 1 ? 0 : 1;
    }


    /**
     * The cast is safe because each holder stores the same type value that getItemViewType
     * produced when onCreateViewHolder built it.
     */
    public void bindItem(BaseHolder h, int pos) {
        h.owner = listener;
        if (h.type == 0) {
            ((RecentHolder) h).bindSection((Section) items.get(pos));
        } else {
            ((CategoryHolder) h).bindCategories(browseGroup);
        }
    }


    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Both branches inflate the same layout; the holders differ only in how they set up the
        // nested list (horizontal items versus vertical categories with dividers).
        if (type == 0) {
            return new RecentHolder(LayoutInflater.from(parent.getContext())
                    .inflate(app.resources2.LayoutIds2.item_library_block, null));
        } else {
            return new CategoryHolder(LayoutInflater.from(parent.getContext())
                    .inflate(app.resources2.LayoutIds2.item_library_block, null));
        }
    }


    /**
     * Example: incoming [Recent, Favorites, Browse Categories] loses the matching entry and gets a
     * new, translated "Browse Categories" section appended, giving three rows again. Passing the
     * list already shown works the same way and never duplicates the trailing section. The
     * caller's list is modified in place.
     */
    public void updateData(List data, LibraryFile group) {
        Section section = null;
        // If several titles match, only the last match is kept and removed; any earlier match
        // stays in the list.
        for (Section sec : (List<Section>) data) {
            if ("Browse Categories".equalsIgnoreCase(sec.getTitle())) {
                section = sec;
            }
        }
        if (section != null) {
            data.remove(section);
        }
        // This is a view over the whole of data, so the add below also appends to the caller's
        // list.
        items = data.subList(0, data.size());
        section = new Section();
        section.setTitle(AppUtils.translate("Browse Categories"));
        items.add(section);
        browseGroup = group;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseHolder) holder, position);
    }


    /**
     * Shows one section's items in a horizontal list, or an empty-state button with an icon and a
     * message when the section has no items.
     */
    class RecentHolder extends BaseHolder {

        AnnouncementsAdapter itemAdapter;


        public RecentHolder(View itemView) {
            super(itemView, 0);
            itemAdapter = new AnnouncementsAdapter();
            itemsView.setAdapter(itemAdapter);
            itemsView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }


        public void bindSection(Section section) {
            itemAdapter.setListener(owner);
            titleView.setText(section.getTitle());
            itemAdapter.setSection(section);
            // INVISIBLE rather than GONE keeps the space of the hidden view, so the row keeps its
            // height in both states.
            if (section.getItems().isEmpty()) {
                actionButton.setVisibility(View.VISIBLE);
                itemsView.setVisibility(View.INVISIBLE);
            } else {
                actionButton.setVisibility(View.INVISIBLE);
                itemsView.setVisibility(View.VISIBLE);
            }
            int iconId = DrawableRes.ic_recent;
            String message = AppUtils.translate("Your recently seen items will be shown here");
            // Section ids -3, -4 and -8 choose their own icon and empty message; any other id
            // keeps the recent-items defaults set just above.
            if (section.getId() == -3) {
                iconId = DrawableRes.ic_favorite;
                message = AppUtils.translate("Add your first item to favorites to see it here");
            } else if (section.getId() == -4) {
                iconId = DrawableRes.ic_most_viewed;
                message = AppUtils.translate("Most viewed items will be here in a while");
            } else if (section.getId() == -8) {
                iconId = DrawableRes.ic_promoted;
                message = AppUtils.translate("Promoted item will appear here");
            }
            Drawable icon;
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            icon = ContextCompat.getDrawable(itemView.getContext(), iconId).mutate();
            icon = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(DrawableCompat.unwrap(icon), ContextCompat.getColor(itemView.getContext(), ColorRes.icon_tint));
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableCompat.wrap(icon), null, null, null);
            actionButton.setText(message);
            // The placeholder is drawn at alpha 80 out of 255, which dims it above the message
            // text.
            icon = ContextCompat.getDrawable(itemView.getContext(), DrawableRes.ic_empty_placeholder);
            icon.setAlpha(80);
            actionButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
    }


    class CategoryHolder extends BaseHolder {

        CategoryAdapter categoryAdapter;


        public CategoryHolder(View itemView) {
            super(itemView, 1);
            categoryAdapter = new CategoryAdapter();
            itemsView.setAdapter(categoryAdapter);
            // This instance only supplies the orientation for the divider; the list is given a
            // separate vertical manager on the next line.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            itemsView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration div = new DividerItemDecoration(itemView.getContext(), layoutManager.getOrientation());
            div.setDrawable(ContextCompat.getDrawable(itemView.getContext(), DrawableRes.list_divider));
            itemsView.addItemDecoration(div);
        }


        /**
         * Works on a copy, so the group's own attachment list is left unchanged. It removes only
         * the first category with id -1000. The break is required, because continuing a for-each
         * loop after a remove would throw ConcurrentModificationException.
         */
        private List withoutBrowseItem(List cats) {
            List copy = new ArrayList();
            copy.addAll(cats);
            if (!copy.isEmpty()) {
                for (Category c : (List<Category>) copy) {
                    if (c.getId() == -1000) {
                        copy.remove(c);
                        break;
                    }
                }
            }
            return copy;
        }


        public void bindCategories(LibraryFile libFile) {
            categoryAdapter.setListener(owner);
            titleView.setText(AppUtils.translate("Browse Categories"));
            categoryAdapter.setItems(withoutBrowseItem(libFile.getAttachments()));
            // The expanded flag belongs to the adapter, so the state is shared by every category
            // row. The end icon shows "expand" while the list is collapsed and "collapse" while it
            // is open.
            itemsView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_browse_categories, 0, !expanded ? DrawableRes.ic_expand : DrawableRes.ic_collapse, 0);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the flag and rebinding the whole adapter reapplies the visibility
                    // and icon in bindCategories.
                    expanded = !expanded;
                    notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Holds the views common to both row kinds, looked up by id in the shared block layout. type
     * is fixed at construction and drives the dispatch in bindItem.
     */
    abstract class BaseHolder extends RecyclerView.ViewHolder {

        /**
         * Set by bindItem on every bind, so it is null until the holder is first bound.
         */
        AnnouncementsAdapter.ItemListener owner;
        final int type;
        TextView titleView;
        RecyclerView itemsView;
        Button actionButton;


        BaseHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            titleView = itemView.findViewById(ViewIds.title);
            itemsView = itemView.findViewById(ViewIds.items_list);
            actionButton = itemView.findViewById(ViewIds.empty_button);
        }
    }
}
