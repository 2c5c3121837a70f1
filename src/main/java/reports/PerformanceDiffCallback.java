package reports;

import androidx.recyclerview.widget.h_2;

import java.util.List;

public class PerformanceDiffCallback extends h_2.b_2 {
    private List oldItems;
    private List newItems;

    public PerformanceDiffCallback(List oldItems, List newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int e() {
        return oldItems.size();
    }

    @Override
    public int d() {
        return newItems.size();
    }

    @Override
    public boolean a(int itemPosition, int newItemPosition) {
        // Contents count as equal only when both hash codes match, so equal ids with differing
        // hashes cause a rebind.
        return ((ListItemBase) oldItems.get(itemPosition)).hashCode() == ((ListItemBase) newItems.get(newItemPosition)).hashCode();
    }

    @Override
    public boolean b(int itemPosition, int newItemPosition) {
        // Ids are compared with ==, so identity here relies on id being a primitive value.
        return ((ListItemBase) oldItems.get(itemPosition)).id == ((ListItemBase) newItems.get(newItemPosition)).id;
    }
}
