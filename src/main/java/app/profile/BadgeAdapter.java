/*
 * Shows badges in a RecyclerView and opens the badge award screen when a badge is tapped.
 * onCreateViewHolder inflates the badge layout, and onBindViewHolder hands off to bindItem.
 * bindItem reads every value from the SectionItem at that position. A SectionItem whose id is -1
 * acts as a placeholder slot: it shows the placeholder image and no count, and tapping it does
 * nothing. The adapter and its view holders share the items list, the context used to start
 * activities, and the profile owner's userId.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.groups.Activity_AwardBadge;
import core.schoox.utils.AppUtils;

import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Grid adapter for badges built from SectionItem. getType holds the image source, getExtra the count
 * and getCode the name.
 */
class BadgeAdapter extends RecyclerView.Adapter {

    /**
     * Each entry is cast to SectionItem wherever it is used, so the list must hold only
     * SectionItem objects.
     */
    private List items;
    private Context context;
    /**
     * Passed to the award screen with each tap, so that screen shows the badge for this profile's
     * owner.
     */
    private long userId;

    BadgeAdapter(List items, Context context, long userId) {
        this.items = items;
        this.context = context;
        this.userId = userId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(BadgeViewHolder holder, int position) {
        if (((SectionItem) items.get(position)).getId() == -1) { // An id of -1 shows only the placeholder image and no count
            Picasso.get().load(DrawableRes.badgePlaceholder).into(holder.iconView);
            holder.countView.setVisibility(View.GONE);
        } else {
            // The placeholder drawable is shown until Picasso finishes loading the image source.
            Picasso.get().load(((SectionItem) items.get(position)).getType()).placeholder(DrawableRes.badgePlaceholder).into(holder.iconView);
            // The count is hidden when getExtra is exactly "1". For example, "3" makes the count
            // visible and sets its text to "×3".
            holder.countView.setVisibility(((SectionItem) items.get(position)).getExtra().equals("1") ? View.GONE : View.VISIBLE);
            holder.countView.setText("\u00D7" + ((SectionItem) items.get(position)).getExtra());
        }
        // The name is set on both branches, so placeholder slots still show a name.
        holder.nameView.setText(((SectionItem) items.get(position)).getCode());
    }

    @NonNull
    @Override
    public BadgeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new BadgeViewHolder(inflater.inflate(LayoutIds2.badgeItem, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BadgeViewHolder) holder, position);
    }

    /**
     * Resolves its views once at creation, applies the default typeface to the text views, and
     * handles taps on the whole item view.
     */
    class BadgeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView countView;
        TextView nameView;

        BadgeViewHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(ViewIds.badgeImage);
            this.nameView = itemView.findViewById(ViewIds.badgeName);
            nameView.setTypeface(AppUtils.defaultTypeface);
            this.countView = itemView.findViewById(ViewIds.badgeCount);
            countView.setTypeface(AppUtils.defaultTypeface);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The holder can have no position while its item is being removed or the list is being
            // rebuilt, so taps in that state are ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Placeholder slots (id -1) do not open anything. Other badges start
            // Activity_AwardBadge with awardRevokeBadgeMode set to false.
            if (((SectionItem) items.get(getAdapterPosition())).getId() != -1) {
                Intent intent = new Intent(context, Activity_AwardBadge.class);
                intent.putExtra("badgeId", ((SectionItem) items.get(getAdapterPosition())).getId());
                intent.putExtra("userId", userId);
                intent.putExtra("awardRevokeBadgeMode", false);
                context.startActivity(intent);
            }
        }
    }
}
