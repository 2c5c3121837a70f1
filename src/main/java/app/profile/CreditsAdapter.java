/*
 * Lists badges a user can get with credits and shows how many credits each one costs. setItems
 * supplies a list of BadgeSummary objects and refreshes the whole list. bindItem compares each
 * badge's cost with the userCredits value fixed at construction. Badges the user can afford are
 * drawn at full opacity in normal colours, and badges that cost more are dimmed and greyed. items
 * stays null until setItems is called, so setItems is expected to run before the RecyclerView asks
 * for the item count.
 */
package app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CreditsAdapter extends RecyclerView.Adapter {

    /**
     * This is a snapshot taken at construction. Changing the user's balance needs a new adapter.
     */
    private long userCredits;
    private ArrayList items;

    public CreditsAdapter(long userCredits) {
        this.userCredits = userCredits;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(CreditsViewHolder holder, int position) {
        if (holder instanceof CreditsViewHolder) {
            BadgeSummary item = (BadgeSummary) items.get(position);
            Context context = holder.itemView.getContext();

            // The check uses <=, so a badge costing exactly the user's credits counts as
            // affordable. With 100 credits, a 100-point badge is normal, while a 150-point badge
            // is dimmed to alpha 0.4.
            if (item.getPoints() <= userCredits) {
                holder.iconView.setAlpha(1f);

                holder.costView.setTextColor(ContextCompat.getColor(context, ColorRes.primaryText));
                holder.descriptionView.setTextColor(ContextCompat.getColor(context, ColorRes.descriptionText));
            } else {
                holder.iconView.setAlpha(0.4f);
                holder.costView.setTextColor(ContextCompat.getColor(context, ColorRes.disabledText));
                holder.descriptionView.setTextColor(ContextCompat.getColor(context, ColorRes.disabledText));
            }

            // Using the current drawable as the placeholder keeps the recycled view's old image
            // visible while the new one loads. If the load fails, the default badge is shown.
            Picasso.get()
                    .load(item.getBadge())
                    .placeholder(holder.iconView.getDrawable())
                    .error(DrawableRes.defaultBadge)
                    .into(holder.iconView);

            holder.costView.setText(String.valueOf(item.getPoints()));
            // The two localized words are placed on separate lines in the label.
            holder.descriptionView.setText(AppUtils.localize("needed") + "\n" + AppUtils.localize("credits"));
        }
    }

    @NonNull
    @Override
    public CreditsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(LayoutIds2.creditsItem, parent, false);

        return new CreditsViewHolder(view);
    }

    /**
     * The list is stored by reference, not copied, and notifyDataSetChanged redraws every row.
     */
    public void setItems(ArrayList items) {
        this.items = items;

        notifyDataSetChanged();
    }

    public class CreditsViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        private TextView costView;
        private TextView descriptionView;

        public CreditsViewHolder(View v) {
            super(v);

            iconView = v.findViewById(ViewIds.creditsImage);
            costView = v.findViewById(ViewIds.creditsValue);
            descriptionView = v.findViewById(ViewIds.creditsLabel);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((CreditsViewHolder) holder, position);
    }
}
