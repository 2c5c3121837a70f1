/*
 * Shows each Category as a row with its name and reports a tap on a row to the shared
 * AnnouncementsAdapter.ItemListener through onCategoryClicked. setItems keeps the caller's list
 * itself and redraws all rows. Every item must be a Category, because binding casts it.
 */
package app.library2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.catalog.Category;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Browse Categories" rows of the library home; a tap opens that category's items.
 */
public class CategoryAdapter extends RecyclerView.Adapter {

    private List items = new ArrayList();
    private AnnouncementsAdapter.ItemListener listener;

    public void setListener(AnnouncementsAdapter.ItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        // The list is held rather than copied, so changes the caller makes later appear only after
        // another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_category, parent, false);
        // An anonymous holder is enough because the name view is looked up again on each bind.
        return new RecyclerView.ViewHolder(v) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Category category = (Category) items.get(position);
        ((TextView) holder.itemView.findViewById(ViewIds.category_name)).setText(category.getName());
        holder.itemView.setOnClickListener(v -> listener.onCategoryClicked(category));
    }
}
