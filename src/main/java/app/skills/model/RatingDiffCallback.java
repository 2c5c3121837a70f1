/*
 * Tells DiffUtil how two RatingItem lists differ when RatingAdapter refreshes. Rows count as the
 * same row when their ids match, and as unchanged when their hashCode values match, which covers
 * id, highlighted, title, timestamp, score and comment.
 */
package app.skills.model;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class RatingDiffCallback extends DiffUtil.Callback {

    /**
     * Typed views over the lists passed in; each element must be a RatingItem.
     */
    private List<RatingAdapter.RatingItem> oldList;
    private List<RatingAdapter.RatingItem> newList;

    public RatingDiffCallback(List oldList, List newList) {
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
        RatingAdapter.RatingItem item = oldList.get(oldItemPosition);
        RatingAdapter.RatingItem newItem = newList.get(newItemPosition);
        // A matching id makes the pair an update or move rather than a removal plus an insertion.
        if (item.id == newItem.id)
            return true;
        else
            return false;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        RatingAdapter.RatingItem item = oldList.get(oldItemPosition);
        RatingAdapter.RatingItem newItem = newList.get(newItemPosition);

        if (item.hashCode() == newItem.hashCode())
            return true;
        else
            return false;
    }
}
