/*
 * Shows one group's subcategories as checkable rows inside a group row of ContentListAdapter. The
 * check state comes from the selectedIds list passed in, which is the same list the parent uses. A
 * tap checks whether the child's id is in that list, reports onChildDeselected or onChildSelected
 * to the ChildListener, and then redraws this nested list. The adapter never changes selectedIds
 * itself, so a checkbox changes only if the listener edits the shared list.
 */
package core.schoox.content_library.content_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class GroupChildAdapter extends RecyclerView.Adapter {

    /**
     * Each element is cast to NamedItemWithImage when it is bound and when it is tapped.
     */
    private ArrayList items;
    private ChildListener parentAdapter;

    /**
     * Must not be null when rows bind, because containsId loops over it.
     */
    private ArrayList selectedIds;

    public GroupChildAdapter(ChildListener parentAdapter, ArrayList items,
        ArrayList selectedIds) {
        this.parentAdapter = parentAdapter;
        this.items = items;
        this.selectedIds = selectedIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater
                .from(parent.getContext())
                .inflate(app.resources2.LayoutIds2.item_subcategory, parent, false);

        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChildViewHolder) {
            NamedItemWithImage item = (NamedItemWithImage) getItems(this).get(position);
            Context context = holder.itemView.getContext();
            ChildViewHolder vh = (ChildViewHolder) holder;
            ChildViewHolder.getTitle(vh).setText(item.getName());
            // Cleared first and then set from selectedIds further down, so the value left over
            // from a recycled row never shows.
            ChildViewHolder.getCheckBox(vh).setChecked(false);

            // The position tag lets the click handler find the item that was bound last into this
            // row.
            vh.itemView.setTag(position);
            vh.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getParentAdapter(GroupChildAdapter.this) != null) {

                        NamedItemWithImage item = (NamedItemWithImage) getItems(GroupChildAdapter.this).get((int) v.getTag());
                        // Reads the shared list at the moment of the tap, so a selection made
                        // through the parent's group rows also counts here.
                        if (isIdSelected(GroupChildAdapter.this, item.getId()))
                            getParentAdapter(GroupChildAdapter.this).onChildDeselected(item.getId());
                        else
                            getParentAdapter(GroupChildAdapter.this).onChildSelected(item.getId());

                    }
                    // Redraws only this nested list. The parent's group rows are redrawn only by
                    // the parent's own taps or setters.
                    GroupChildAdapter.this.notifyDataSetChanged();
                }
            });
            ChildViewHolder.getCheckBox(vh).setChecked(containsId(item.getId()));
        }
    }

    private boolean containsId(int id) {
        // Each Integer is unboxed, so ids are compared by value.
        for (Integer elementId : (ArrayList<Integer>) selectedIds) {
            if (elementId == id) return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // Item count is the size of the list given at construction, which the adapter keeps
        // without copying.
        return getItems(this).size();
    }

    static boolean isIdSelected(GroupChildAdapter adapter, int id) {
        return adapter.containsId(id);
    }

    public interface ChildListener {
        void onChildSelected(int id);
        void onChildDeselected(int id);
    }

    public class ChildViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private TextView title;

        static CheckBox getCheckBox(ChildViewHolder vh) {
            return vh.checkBox;
        }

        static TextView getTitle(ChildViewHolder vh) {
            return vh.title;
        }

        public ChildViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(app.resources2.ViewIds.subcategory_checkbox);
            title = itemView.findViewById(app.resources2.ViewIds.subcategory_title);
        }
    }

    static ArrayList getItems(GroupChildAdapter adapter) {
        return adapter.items;
    }

    static ChildListener getParentAdapter(GroupChildAdapter adapter) {
        return adapter.parentAdapter;
    }
}
