/*
 * Tells DiffUtil how two AssessmentAdapter.ListRow lists differ. Rows are the same row when their
 * itemId values match, and unchanged only when both their viewType and their hashCode match, so a
 * row that switches layout is always rebound.
 */
package app.skills.model;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class ScoreDiffCallback extends DiffUtil.Callback {

    private List<AssessmentAdapter.ListRow> oldList;
    private List<AssessmentAdapter.ListRow> newList;

    public ScoreDiffCallback(List oldList, List newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        AssessmentAdapter.ListRow item = oldList.get(oldItemPosition);
        AssessmentAdapter.ListRow newItem = newList.get(newItemPosition);
        if (item.itemId == newItem.itemId)
            return true;
        else
            return false;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        AssessmentAdapter.ListRow item = oldList.get(oldItemPosition);
        AssessmentAdapter.ListRow newItem = newList.get(newItemPosition);

        // A matching hash alone is not enough; e.g. two rows that hash the same but have view
        // types 0 and 1 still count as changed.
        if (item.viewType == newItem.viewType && item.hashCode() == newItem.hashCode())
            return true;
        else
            return false;
    }
}
