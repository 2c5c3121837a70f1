/*
 * DiffUtil callback over two lists of ListItemBase: items match by id, and contents count as
 * unchanged when their hashCode values are equal.
 */
package reports;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class PerformanceDiffCallback extends DiffUtil.Callback {
    private List oldItems;
    private List newItems;

    public PerformanceDiffCallback(List oldItems, List newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areContentsTheSame(int itemPosition, int newItemPosition) {
        // What hashCode covers decides which changes trigger a rebind, since equal hashes count as
        // equal contents.
        return ((ListItemBase) oldItems.get(itemPosition)).hashCode() == ((ListItemBase) newItems.get(newItemPosition)).hashCode();
    }

    @Override
    public boolean areItemsTheSame(int itemPosition, int newItemPosition) {
        // Each element is cast to ListItemBase, so both lists must hold only that type.
        return ((ListItemBase) oldItems.get(itemPosition)).id == ((ListItemBase) newItems.get(newItemPosition)).id;
    }
}
