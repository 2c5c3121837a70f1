/*
 * Shows the filter chips in a horizontal list and keeps track of which one is selected. A chip
 * counts as selected when its type equals the stored selection's type, so any FilterItem with the
 * same type works as the initial selection. A tap stores the new selection, reports it to the
 * listener, and then rebinds every chip so the old and new chips swap styles.
 */
package core.schoox.award_badges;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;

import badges.FilterItem;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class FilterAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    private FilterSelectListener listener;
    /**
     * Must be set before any row binds, because binding compares each item's type with it.
     */
    private FilterItem selectedFilter;

    public interface FilterSelectListener{
        void onFilterSelected(FilterItem item);
    }

    public FilterAdapter(){
        items=new ArrayList();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList newItems){
        items=newItems;
        notifyDataSetChanged();
    }

    public void setListener(FilterSelectListener listener){
        this.listener=listener;
    }

    /**
     * Does not notify; call it before setItems so the first bind sees it.
     */
    public void setSelectedFilter(FilterItem item){
        this.selectedFilter=item;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(holder instanceof FilterViewHolder){
            final FilterItem item=(FilterItem) items.get(position);
            Context context=holder.itemView.getContext();

            FilterViewHolder filterViewHolder=(FilterViewHolder)holder;
            filterViewHolder.label.setText(item.getLabel());
            // Selected and unselected chips differ in both background and text color, and the same
            // type comparison chooses both.
            filterViewHolder.label.setBackground(item.getType()==selectedFilter.getType()?
                    ContextCompat.getDrawable(context, DrawableRes.filterSelectedBackground) : ContextCompat.getDrawable(context, DrawableRes.filterBackground));


            filterViewHolder.label.setTextColor(item.getType()==selectedFilter.getType()? ContextCompat.getColor(context, ColorRes.filterSelectedText) : ContextCompat.getColor(context, ColorRes.filterText));

            filterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the tapped chip first, reports it, then rebinds all rows so the
                    // previously selected chip loses its highlight. Tapping the chip that is
                    // already selected still reports it.
                    selectedFilter=item;
                    if(listener!=null){
                        listener.onFilterSelected(selectedFilter);
                    }
                    notifyDataSetChanged();
                }
            });


        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, as RecyclerView requires.
        return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.itemFilter, parent, false));
    }

    public class FilterViewHolder extends ViewHolder{

        private TextView label;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            label=itemView.findViewById(ViewIds.filterLabel);
        }
    }
}
