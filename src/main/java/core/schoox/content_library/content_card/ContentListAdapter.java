/*
 * Shows content categories either as tappable label rows or as checkable group rows with a nested
 * list of subcategories, plus an optional loading footer at the end. The row kind depends only on
 * the category string given at construction: "acad_listing" gives label rows, and any other value
 * gives group rows. Taps go out through Listener: label rows call onItemClick, and group rows and
 * nested children call onSelect or onUnselect depending on whether the id is already in
 * selectedIds. The adapter never edits selectedIds itself. It keeps the list it was given, shares
 * it with each GroupChildAdapter, and redraws after every tap, so the checkboxes follow whatever
 * the listener did to that list.
 */
package core.schoox.content_library.content_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContentListAdapter extends RecyclerView.Adapter implements GroupChildAdapter.ChildListener {
    /**
     * Starts empty, so the count is 0 before setItems. Every non-footer element is cast to
     * ContentCategory when bound.
     */
    private ArrayList items = new ArrayList();
    private Listener listener;
    /**
     * Held by reference and shared with the nested adapters. It is null until
     * setItemsWithSelection is called, and group rows must not bind before that, because
     * containsId loops over it.
     */
    private ArrayList selectedIds;

    private boolean showFooter;

    private String category;

    public ContentListAdapter(Listener listener, String category)
    {
        this.listener = listener;
        this.category = category;
    }

    @Override
    public int getItemCount() {
        // Footer takes one extra slot after the items; the list is empty until items are set.
        return items.size() + (showFooter ? 1 : 0);
    }

    // 10: footer, 11: label row, 12: group row with selectable children
    @Override
    public int getItemViewType(int position) {

        // The footer check comes first, so the footer slot never reaches items.get. For example,
        // with 5 items and the footer shown the count is 6: position 5 gives 10, and positions 0
        // to 4 give 11 or 12 by category.
        if (showFooter && position == getItemCount() - 1) return 10;
        else if("acad_listing".equals(category))  { return 11; }
        else {return 12;}
    }

    public boolean isFooterShown() {
        return showFooter;
    }

    /**
     * The placeholder is used both while the image loads and when loading fails.
     */
    private void loadImage(Context context, String url, ImageView image) {
        Picasso
            .get()
            .load(url)
            .placeholder(app.resources2.DrawableRes.image_placeholder)
            .error(app.resources2.DrawableRes.image_placeholder)
            .into(image);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        // The branch is chosen by the holder's class. Footer holders match neither branch, so
        // nothing is bound for them.
        if (holder instanceof LabelViewHolder) {
            ContentCategory category = (ContentCategory) items.get(position);
            LabelViewHolder vh = (LabelViewHolder) holder;
            LabelViewHolder.getText(vh).setText(category.getName());
            loadImage(
                context,
                category.getImage(),
                LabelViewHolder.getIcon(vh)
            );

            // The position is stored as a tag and read back on click, so a tap resolves to the
            // item at the position of the last bind.
            vh.itemView.setTag(position);
            vh.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a listener the tap only triggers the redraw.
                    if (getListener(ContentListAdapter.this) != null) {

                        ContentCategory category = (ContentCategory) items.get((int) v.getTag());
                        getListener(ContentListAdapter.this).onItemClick(category);

                    }
                    ContentListAdapter.this.notifyDataSetChanged();
                }
            });
        } else if (holder instanceof GroupViewHolder) {
            ContentCategory category = (ContentCategory) items.get(position);
            GroupViewHolder vh = (GroupViewHolder) holder;
            GroupViewHolder.getTitle(vh).setText(category.getName());
            GroupViewHolder.getCheckBox(vh).setChecked(category.isSelected());
            // The nested list is built only when there are subcategories. A new GroupChildAdapter
            // is made on each bind and gets the same selectedIds list, with this adapter as its
            // ChildListener.
            if (category.getSubCategoriesTotal() > 0) {
                GroupChildAdapter itemsAdapter = new GroupChildAdapter(this, category.getSubCategories(), selectedIds);
                GroupViewHolder.getChildList(vh).setLayoutManager(new LinearLayoutManager(context));
                GroupViewHolder.getChildList(vh).setHasFixedSize(true);
                GroupViewHolder.getChildList(vh).setAdapter(itemsAdapter);
                // Visibility is set on both branches because recycled holders keep the state of
                // their previous row.
                GroupViewHolder.getChildLayout(vh).setVisibility(View.VISIBLE);
            } else {
                GroupViewHolder.getChildLayout(vh).setVisibility(View.GONE);
            }
            vh.itemView.setTag(position);
            vh.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getListener(ContentListAdapter.this) != null) {

                        ContentCategory category = (ContentCategory) items.get((int) v.getTag());
                        // The tap toggles: an id that is already selected is reported as
                        // onUnselect, and any other id as onSelect.
                        if (ContentListAdapter.this.containsId(category.getId()))
                            getListener(ContentListAdapter.this).onUnselect(category.getId());
                        else
                            getListener(ContentListAdapter.this).onSelect(category.getId());
                    }
                    ContentListAdapter.this.notifyDataSetChanged();
                }
            });

            // Overrides the state set from category.isSelected() above, so the final checkbox
            // state comes from selectedIds.
            GroupViewHolder.getCheckBox(vh).setChecked(containsId(category.getId()));
        }
    }

    private boolean containsId(int id) {
        // Each Integer is unboxed before the comparison, so ids are compared by value and not by
        // object identity.
        for (Integer selectedId : (ArrayList<Integer>) selectedIds) {
            if (selectedId == id) return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // The holder stays null for any view type other than 10, 11 or 12, but getItemViewType
        // yields only these three.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 10:
                view = LayoutInflater.from(parent.getContext())
                    .inflate(
                        app.resources2.LayoutIds2.item_loading_footer, parent, false
                    );
                holder = new FooterViewHolder(view);
                break;
            case 11:
                view = LayoutInflater.from(parent.getContext())
                    .inflate(
                            app.resources2.LayoutIds2.item_category_label, parent, false
                    );
                holder = new LabelViewHolder(view);
                break;
            case 12:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(
                                app.resources2.LayoutIds2.item_category_group, parent, false
                        );

                holder = new GroupViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Leaves selectedIds as it was, so an earlier selection list stays in use.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Both lists are kept by reference, so later changes the caller makes to selectedIds show on
     * the next redraw.
     */
    public void setItemsWithSelection(ArrayList items, ArrayList selectedIds) {
        this.items = items;
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list, so the caller must refresh it for the footer slot to appear or
     * vanish.
     */
    public void setFooterShown(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * Child taps reach the same onSelect and onUnselect as group rows, so group ids and
     * subcategory ids arrive through one callback pair.
     */
    @Override
    public void onChildSelected(int id) {
        listener.onSelect(id);
    }

    @Override
    public void onChildDeselected(int id) {
        listener.onUnselect(id);
    }

    public interface Listener {
        void onItemClick(ContentCategory element);
        void onSelect(int id);
        void onUnselect(int id);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView text;

        /**
         * Static accessors let the outer adapter read the holder's views.
         */
        static ImageView getIcon(LabelViewHolder vh) {
            return vh.icon;
        }

        static TextView getText(LabelViewHolder vh) {
            return vh.text;
        }

        public LabelViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(app.resources2.ViewIds.category_image);
            text = itemView.findViewById(app.resources2.ViewIds.category_title);
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private TextView title;
        private RelativeLayout childLayout;
        private RecyclerView childList;

        static CheckBox getCheckBox(GroupViewHolder vh) {
            return vh.checkBox;
        }

        static TextView getTitle(GroupViewHolder vh) {
            return vh.title;
        }

        static RelativeLayout getChildLayout(GroupViewHolder vh) {
            return vh.childLayout;
        }

        static RecyclerView getChildList(GroupViewHolder vh) {
            return vh.childList;
        }

        public GroupViewHolder(View itemView) {
            super(itemView);
            checkBox =  itemView.findViewById(app.resources2.ViewIds.category_checkbox);
            title = itemView.findViewById(app.resources2.ViewIds.category_title);
            childLayout = itemView.findViewById(app.resources2.ViewIds.subcategories_layout);
            childList = itemView.findViewById(app.resources2.ViewIds.subcategories_list);
        }
    }

    /**
     * Static access to containsId, which reads this adapter's own selectedIds.
     */
    static boolean isIdSelected(ContentListAdapter adapter, int id) {
        return adapter.containsId(id);
    }

    static ContentListAdapter.Listener getListener(ContentListAdapter adapter) {
        return adapter.listener;
    }

    static ArrayList getItems(ContentListAdapter adapter) {
        return adapter.items;
    }
}
