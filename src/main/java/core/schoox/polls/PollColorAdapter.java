/*
 * Lists poll answers, each with a colored swatch and its text, as a legend for a chart. The swatch
 * color comes from `ChartColors.COLORS` by row position, so the same index order lines up with the
 * chart.
 */
package core.schoox.polls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.ChartColors;

import java.util.List;

import core.schoox.polls2.PollAnswer;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

class PollColorAdapter extends RecyclerView.Adapter {

    /**
     * A raw list whose elements must be `PollAnswer` objects, because binding casts them.
     */
    private List items;
    private Context context;

    PollColorAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder colorViewHolder, int position) {
        ColorViewHolder holder = (ColorViewHolder) colorViewHolder;
        // Just change the color of the background
        holder.colorBackground.setColor(ChartColors.COLORS[position]);

        // Get the item/answer
        PollAnswer item = (PollAnswer) items.get(position);
        holder.labelView.setText(item.getText());
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Use the color row layout
        View view = inflater.inflate(LayoutIds2.item_poll_color, parent, false);
        return new ColorViewHolder(view);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView labelView;
        GradientDrawable colorBackground;

        public ColorViewHolder(View itemView) {
            super(itemView);

            rowView = itemView.findViewById(ViewIds.color_view);
            labelView = itemView.findViewById(ViewIds.color_label);
            // `mutate()` gives each row its own copy of the drawable state, so setting one
            // swatch's color does not recolor other rows that share the same background resource.
            // The background must be a `GradientDrawable` for the cast to work.
            colorBackground = (GradientDrawable)rowView.getBackground().mutate();
        }

    }
}
