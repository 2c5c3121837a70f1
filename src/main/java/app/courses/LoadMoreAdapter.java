/*
 * Renders a list as name rows followed, while showFooter is set, by one extra footer row.
 * getItemCount and getItemViewType together make the position equal to items.size() the footer.
 * onCreateViewHolder inflates the layout for each view type, and onBindViewHolder fills in only
 * the name rows.
 */
package app.courses;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

/**
 * Lists a curriculum's skills (ItemCategory rows) by name, with a loading row at the end while a
 * further page is on its way.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so that counts work before setItems is called. Elements must be ItemCategory,
     * because onBindViewHolder casts each one when it binds a row.
     */
    private ArrayList items = new ArrayList();
    private boolean showFooter;

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    /**
     * Calls no notify method, so the caller must refresh the list before the footer row appears or
     * disappears.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public int getItemCount() {
        return items.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 items and the footer shown, positions 0 to 2 get type 0 and position 3
        // gets type 1.
        return position < items.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new SkillHolder(inflater.inflate(LayoutIds2.item_skill, parent, false));
        }
        return new RecyclerView.ViewHolder(inflater.inflate(LayoutIds2.item_footer, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SkillHolder) {
            ((SkillHolder) holder).nameText.setText(((ItemCategory) items.get(position)).getName());
        }
    }

    static class SkillHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        SkillHolder(View view) {
            super(view);
            nameText = view.findViewById(ViewIds.skillName);
        }
    }
}
