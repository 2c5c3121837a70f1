/*
 * Shows education entries in a RecyclerView, one item_profile_entry row per StatItem. Each bind
 * fills up to three text lines, hiding any whose value is empty, writes the item's count into the
 * dates slot and wires the edit button. An edit click sends the row position to
 * AboutMeFragment.openEditEducationAt. setEditVisibility controls whether edit buttons show on
 * rows bound after it is called.
 */
package core.schoox.profile;

import app.profile.StatItem;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

class EducationAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements are cast to StatItem during bind.
     */
    private ArrayList items;
    /**
     * Starts at 0, which is View.VISIBLE, so edit buttons show until setEditVisibility sets
     * another value.
     */
    private int editVisibility;
    private AboutMeFragment listener;

    EducationAdapter(ArrayList items,AboutMeFragment listener){
        this.items = items;
        this.listener = listener;
    }

    private void onEditClicked(int index,View view){
        listener.openEditEducationAt(index);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @NotNull
    @Override
    public EducationViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.item_profile_entry, parent, false);
        return new EducationViewHolder(v);
    }

    /**
     * No notify call is made here, so rows already on screen keep their old state until they are
     * bound again.
     */
    void setEditVisibility(int visibility){
        editVisibility = visibility;
    }
    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        EducationViewHolder educationViewHolder = (EducationViewHolder) holder;
        StatItem educationItem = (StatItem) items.get(position);
        // Label, title and subtitle fill the title, subtitle and description views in that order;
        // a null or empty value hides its view so a recycled row does not keep the previous
        // entry's text.
        if (AppUtils.nullIfEmpty(educationItem.getLabel()) != null) {
            educationViewHolder.titleView.setText(educationItem.getLabel());
            educationViewHolder.titleView.setVisibility(View.VISIBLE);
        } else {
            educationViewHolder.titleView.setVisibility(View.GONE);
        }
        if (AppUtils.nullIfEmpty(educationItem.getTitle()) != null) {
            educationViewHolder.subtitleView.setText(educationItem.getTitle());
            educationViewHolder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            educationViewHolder.subtitleView.setVisibility(View.GONE);
        }
        if (AppUtils.nullIfEmpty(educationItem.getSubtitle()) != null) {
            educationViewHolder.descriptionView.setText(educationItem.getSubtitle());
            educationViewHolder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            educationViewHolder.descriptionView.setVisibility(View.GONE);
        }

        educationViewHolder.editButton.setVisibility(editVisibility);
        educationViewHolder.editButton.setTag(position);
        // The lambda captures the position at bind time, and that index is what reaches the
        // fragment.
        educationViewHolder.editButton.setOnClickListener(view ->onEditClicked(position,view));

        // A count of 0 becomes a single space, and any other count is shown as its decimal text,
        // so 3 gives "3".
        String inProgress = educationItem.getCount() == 0 ? String.valueOf(" ") : String.valueOf(educationItem.getCount());
        educationViewHolder.durationView.setText(inProgress);
    }

    static class EducationViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView subtitleView;
        TextView durationView;
        TextView descriptionView;
        Button editButton;

        EducationViewHolder(@NotNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.entry_title);
            subtitleView = itemView.findViewById(ViewIds.entry_subtitle);
            durationView = itemView.findViewById(ViewIds.entry_dates);
            descriptionView = itemView.findViewById(ViewIds.entry_description);
            editButton = itemView.findViewById(ViewIds.entry_edit_button);

            // The label is translated once per holder, not on every bind.
            editButton.setText(AppUtils.translate("Edit"));
        }
    }
}
