/*
 * Lets DiffUtil compare two lists of PerformanceItem, using id to match items and the hash code to
 * spot changed contents. Both lists must hold only PerformanceItem, or the casts throw
 * ClassCastException.
 */
package skills2;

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
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // contents are compared through the items' hash codes
        return (((PerformanceItem) oldItems.get(oldItemPosition)).hashCode() == ((PerformanceItem) newItems.get(newItemPosition)).hashCode());
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Two items count as the same entry when their ids are equal. DiffUtil then calls
        // areContentsTheSame to decide whether that entry changed.
        return (((PerformanceItem) oldItems.get(oldItemPosition)).id == ((PerformanceItem) newItems.get(newItemPosition)).id);
    }
}
