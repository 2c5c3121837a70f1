/*
 * Shows a flat list of categories as a checkable list. Entries with a positive parent id appear as
 * indented subcategory rows, and the rest appear as bold rows. Selection is kept in selectedItems
 * and compared by id, and each change is reported to the SelectionListener after a rebind is
 * requested. The selectionOnly flag decides how preselected entries behave: when false they are
 * drawn disabled and ignore clicks, and when true they are copied into selectedItems at
 * construction and toggle like any other entry. filter narrows displayedItems on a background
 * thread, and clicks index into displayedItems, so positions refer to the filtered list.
 */
package core.schoox.content_library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.catalog.Category;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentSelectAdapter extends RecyclerView.Adapter {

    class ItemViewHolder extends BaseViewHolder {
        TextView titleView;
        ImageView checkIcon;
        View itemView;

        public ItemViewHolder(View v) {
            super(v);
            itemView = v;
            checkIcon = v.findViewById(ViewIds.check_icon);
            titleView = v.findViewById(ViewIds.category_name);
        }
    }

    class GroupViewHolder extends BaseViewHolder {
        TextView titleView;
        ImageView checkIcon;
        View itemView;

        public GroupViewHolder(View v) {
            super(v);
            itemView = v;
            checkIcon = v.findViewById(ViewIds.check_icon);
            titleView = v.findViewById(ViewIds.category_name);
        }
    }

    /**
     * Common type so onCreateViewHolder and bindItem can take either row holder; bindItem casts to
     * the concrete class according to the view type.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View v) {
            super(v);
        }
    }

    public interface SelectionListener {
        void onSelected(Category item);
        void onEmptyChanged(boolean isEmpty);
        void onDeselected(Category item);
    }

    /**
     * The full list, held by reference; filter reads it from a background thread and never changes
     * it.
     */
    private ArrayList allItems;
    private SelectionListener listener;
    /**
     * The rows actually shown. It starts as a copy of allItems, and each applied filter replaces
     * it whole.
     */
    private ArrayList displayedItems;
    /**
     * preselected is held by reference and only read; selectedItems is owned here and grows and
     * shrinks with clicks.
     */
    private ArrayList preselected, selectedItems;
    private ContentSelectAdapter self;
    private Context context;
    private final boolean selectionOnly;
    /**
     * Counts filter calls so that only the result of the most recent one is applied.
     */
    private int filterGeneration;

    public ContentSelectAdapter(Context context, ArrayList allItems, ArrayList preselected, SelectionListener listener, final boolean selectionOnly) {
        this.context = context;
        this.allItems = allItems;
        displayedItems = new ArrayList(allItems);
        this.preselected = preselected;
        this.self = this;
        this.selectionOnly = selectionOnly;
        this.listener = listener;
        selectedItems = new ArrayList();

        // In selection-only mode, preselected entries start as ordinary selections, and the
        // listener receives onSelected for each one during construction, before any row is bound.
        // Otherwise selectedItems starts empty, and preselected entries only change how rows are
        // drawn.
        if (selectionOnly) {
            for (Object obj : preselected) {
                selectedItems.add(obj);
                if (null != listener)
                    listener.onSelected((Category) obj);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    /**
     * Chooses among three looks: disabled, with the check_disabled icon and lighter text, for
     * preselected entries when selectionOnly is false; selected; and unselected. The preselected
     * test comes first, so an entry in both lists shows as disabled. Subcategory rows use a
     * lighter text color than top-level rows and are indented by four leading spaces.
     */
    public void bindItem(BaseViewHolder h, final int position) {
        if (getItemViewType(position) == 0) {
            GroupViewHolder holder = ((GroupViewHolder) h);
            holder.titleView.setTypeface(AppUtils.typeface);
            holder.titleView.setText("    " + ((Category)displayedItems.get(position)).getName());
            // The Integer tag is the position in displayedItems, which itemClickListener reads
            // back.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
            if (!selectionOnly) {
                if (containsId(preselected, (Category) displayedItems.get(position))) {
                    holder.checkIcon.setImageResource(DrawableRes.check_disabled);
                    holder.titleView.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.titleView.setTextColor(Color.parseColor("#bcbcbc"));
                } else if (containsId(selectedItems, (Category) displayedItems.get(position))) {
                    holder.checkIcon.setImageResource(DrawableRes.check_selected);
                    holder.titleView.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.titleView.setTextColor(Color.parseColor("#5a5a5a"));
                } else {
                    holder.checkIcon.setImageResource(DrawableRes.check_unselected);
                    holder.titleView.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.titleView.setTextColor(Color.parseColor("#5a5a5a"));
                }
            } else {
                if (containsId(selectedItems, (Category) displayedItems.get(position))) {
                    holder.checkIcon.setImageResource(DrawableRes.check_selected);
                    holder.titleView.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.titleView.setTextColor(Color.parseColor("#5a5a5a"));
                } else {
                    holder.checkIcon.setImageResource(DrawableRes.check_unselected);
                    holder.titleView.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.titleView.setTextColor(Color.parseColor("#5a5a5a"));
                }
            }
        } else {
            ItemViewHolder holder = ((ItemViewHolder) h);
            // Top-level rows use the bold style of the app typeface.
            holder.titleView.setTypeface(AppUtils.typeface, Typeface.BOLD);
            holder.titleView.setText(((Category)displayedItems.get(position)).getName());
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(itemClickListener);
            if (!selectionOnly) {
                if (containsId(preselected, (Category) displayedItems.get(position))) {
                    holder.checkIcon.setImageResource(DrawableRes.check_disabled);
                    holder.titleView.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.titleView.setTextColor(Color.parseColor("#bcbcbc"));
                } else if (containsId(selectedItems, (Category) displayedItems.get(position))) {
                    holder.checkIcon.setImageResource(DrawableRes.check_selected);
                    holder.titleView.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.titleView.setTextColor(Color.parseColor("#2e2e2e"));
                } else {
                    holder.checkIcon.setImageResource(DrawableRes.check_unselected);
                    holder.titleView.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.titleView.setTextColor(Color.parseColor("#2e2e2e"));
                }
            } else {
                if (containsId(selectedItems, (Category) displayedItems.get(position))) {
                    holder.checkIcon.setImageResource(DrawableRes.check_selected);
                    holder.titleView.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.titleView.setTextColor(Color.parseColor("#2e2e2e"));
                } else {
                    holder.checkIcon.setImageResource(DrawableRes.check_unselected);
                    holder.titleView.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.titleView.setTextColor(Color.parseColor("#2e2e2e"));
                }
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(LayoutIds2.item_subcategory, null, false);
            return new GroupViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(LayoutIds2.item_category, null, false);
            return new ItemViewHolder(v);
        }
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The parent id decides the row type: parent 12 gives type 0 (subcategory layout), and
        // parent 0 or a negative value gives type 1.
        return ((Category)displayedItems.get(position)).getParentId() > 0 ? 0 : 1;
    }

    /**
     * Filters on a background thread by a case-insensitive, trimmed substring match. The length
     * check skips names shorter than the query, measured after trimming. An empty query keeps
     * every item. Filters started close together can finish in any order, but only the most
     * recently started one decides displayedItems.
     */
    public void filter(final String text) {
        // The query is trimmed for the length check, but each name's full, untrimmed length is
        // compared. For example, query " ab " has length 2, so a name "a" is skipped before any
        // substring test.
        final int length = text.trim().length();
        final List filtered = new ArrayList();
        // Incremented on the calling thread before the worker starts. Calls for "a" then "ab" get
        // 1 and 2; if the first one finishes last, its UI step sees 1 != 2 and drops its result.
        final int generation = ++filterGeneration;

        new Thread(new Runnable() {

            public void run() {
                for (int i = 0; i < allItems.size(); i++) {
                    if (length <= ((Category)allItems.get(i)).getName().length()) {
                        // Both sides are lowercased and trimmed, so "Sales " matches "SAL".
                        if (((Category)allItems.get(i)).getName().toLowerCase().trim().contains(text.toLowerCase().trim())) {
                            filtered.add(allItems.get(i));
                        }
                    }
                }

                // displayedItems is replaced on the UI thread together with the notify. context
                // must be an Activity for the cast below.
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != filterGeneration)
                            return;
                        displayedItems = new ArrayList(filtered);
                        // Reported on every applied filter, even when emptiness did not change.
                        if (null != listener)
                            listener.onEmptyChanged(displayedItems.isEmpty());
                        notifyDataSetChanged();
                    }
                });
            }

        }).start();
    }

    /**
     * Linear scan that matches by getId rather than by object identity, so a different Category
     * object with the same id counts as present.
     */
    private boolean containsId(ArrayList array, Category item) {
        for (int i = 0; i < array.size(); i++) {
            if (((Category) array.get(i)).getId() == item.getId())
                return true;
        }

        return false;
    }
    
    /**
     * Removes entries of selectedItems whose id equals id, so deselection works even when the
     * stored object is not the displayed one.
     */
    private void removeSelectedById(int id) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (((Category) selectedItems.get(i)).getId() == id) {
                selectedItems.remove(i);
            }
        }
    }
    
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the displayedItems position from the last bind, so the clicked item is
            // read from the filtered list.
            int index = (int) v.getTag();
            if (!selectionOnly) {
                // Preselected entries are locked in this mode: the click is ignored and no
                // callback fires.
                if (containsId(preselected, (Category) displayedItems.get(index)))
                    return;
                if (containsId(selectedItems, (Category) displayedItems.get(index))) {
                    removeSelectedById(((Category) displayedItems.get(index)).getId());
                    // In every branch, selectedItems changes and a rebind is requested before the
                    // listener is called, so the callback runs after the selection state has
                    // already been updated.
                    self.notifyDataSetChanged();
                    if (null != listener)
                        listener.onDeselected((Category) displayedItems.get(index));
                } else {
                    selectedItems.add(displayedItems.get(index));
                    self.notifyDataSetChanged();
                    if (null != listener)
                        listener.onSelected((Category) displayedItems.get(index));
                }
            } else {
                // In selection-only mode there is no locked state; preselected entries are already
                // in selectedItems, so the first click toggles them off.
                if (containsId(selectedItems, (Category) displayedItems.get(index))) {
                    removeSelectedById(((Category) displayedItems.get(index)).getId());
                    self.notifyDataSetChanged();
                    if (null != listener)
                        listener.onDeselected((Category) displayedItems.get(index));
                } else {
                    selectedItems.add(displayedItems.get(index));
                    self.notifyDataSetChanged();
                    if (null != listener)
                        listener.onSelected((Category) displayedItems.get(index));
                }
            }
        }
    };
}
