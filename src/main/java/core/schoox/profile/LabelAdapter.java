/*
 * Shows LegendItem entries as coloured label chips and reports which one was tapped. setItems and
 * setListener need to be called before the list is laid out, because getItemCount reads the items
 * and each tap calls the listener. Each bind tints the chip background and the secondary text with
 * the item's colour.
 */
package core.schoox.profile;

import app.profile.LegendItem;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter {

    private List<LegendItem> items;

    private LabelClickListener listener;

    interface LabelClickListener {
        void onLabelClick(int position);
    }

    public void setListener(LabelClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<LegendItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Throws if setItems was never called, because items starts out null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLabel((LabelViewHolder) holder, position);
    }

    public void bindLabel(LabelViewHolder holder, int position) {

        LegendItem item = items.get(position);
        // A fresh, mutated drawable per bind, so the filter tints only this chip and not
        // other drawables from the same resource.
        Drawable background = ContextCompat.getDrawable(holder.itemView.getContext(), DrawableRes.label_background).mutate();
        // SRC_ATOP paints the colour only over the drawable's visible pixels, so the chip keeps
        // its shape.
        background.setColorFilter(item.color, PorterDuff.Mode.SRC_ATOP);
        holder.container.setBackground(background);

        holder.secondaryText.setTextColor(item.color);
        holder.secondaryText.setText(item.subtitle);
        holder.primaryText.setText(item.title);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when this row was bound, not the item.
                listener.onLabelClick(position);
            }
        });
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.label_item, parent, false);
        return new LabelViewHolder(view);
    }

    class LabelViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout container;

        private TextView primaryText, secondaryText;

        public LabelViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(ViewIds.label_container);
            primaryText = itemView.findViewById(ViewIds.label_primary_text);
            secondaryText = itemView.findViewById(ViewIds.label_secondary_text);
        }
    }
}
