/*
 * Shows the user's work experience entries, one item_profile_entry row per CertificateItem. Each
 * bind fills name, url and description into three text lines, hiding empty ones, and writes a
 * start-to-end date range into the dates slot. Edit clicks send the row position to
 * AboutMeFragment.openEditExperienceAt. setEditVisibility sets whether edit buttons appear on rows
 * bound after it is called.
 */
package core.schoox.profile;

import app.profile.CertificateItem;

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
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;

class WorkExperienceAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose elements are cast to CertificateItem during bind.
     */
    private ArrayList items;
    /**
     * Starts at 0, which is View.VISIBLE, so edit buttons show until setEditVisibility sets
     * another value.
     */
    private int editVisibility;
    private AboutMeFragment listener;
    WorkExperienceAdapter(ArrayList items,AboutMeFragment listener){
        this.items = items;
        this.listener = listener;
    }

    private void onEditClicked(int index,View view){
        listener.openEditExperienceAt(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @NotNull
    @Override
    public WorkExperienceViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.item_profile_entry, parent, false);
        return new WorkExperienceViewHolder(v);
    }
    /**
     * Only stores the value, with no notify call, so rows already shown keep their old state until
     * they are rebound.
     */
    void setEditVisibility(int visibility){
        editVisibility = visibility;
    }
    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        WorkExperienceViewHolder workExperienceViewHolder = (WorkExperienceViewHolder) holder;
        CertificateItem workExperienceItem = (CertificateItem) items.get(position);

        // A null or empty value hides its view, so a recycled row does not keep the text of its
        // previous entry.
        if (AppUtils.nullIfEmpty(workExperienceItem.getName()) != null) {
            workExperienceViewHolder.titleView.setText(workExperienceItem.getName());
            workExperienceViewHolder.titleView.setVisibility(View.VISIBLE);
        } else {
            workExperienceViewHolder.titleView.setVisibility(View.GONE);
        }
        if (AppUtils.nullIfEmpty(workExperienceItem.getUrl()) != null) {
            workExperienceViewHolder.subtitleView.setText(workExperienceItem.getUrl());
            workExperienceViewHolder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            workExperienceViewHolder.subtitleView.setVisibility(View.GONE);
        }

        if (AppUtils.nullIfEmpty(workExperienceItem.getDescription()) != null) {
            workExperienceViewHolder.descriptionView.setText(workExperienceItem.getDescription());
            workExperienceViewHolder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            workExperienceViewHolder.descriptionView.setVisibility(View.GONE);
        }

        workExperienceViewHolder.editButton.setVisibility(editVisibility);
        workExperienceViewHolder.editButton.setTag(position);
        // The index sent on is the position captured at bind time.
        workExperienceViewHolder.editButton.setOnClickListener(view ->onEditClicked(position,view));

        // Start and end times use the same default date formatter. When isDone is true, the end is
        // the translated word Present, so the line reads "<start> - Present".
        String startDate = DateTimeUtils.formatDefaultDateMillis(workExperienceItem.getStartTime());
        String endDateText = workExperienceItem.isDone() ? AppUtils.translate("Present") : DateTimeUtils.formatDefaultDateMillis(workExperienceItem.getEndTime());
        String text = String.format("%s - %s",startDate,endDateText);
        workExperienceViewHolder.detailView.setText(text);
    }

    static class WorkExperienceViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView detailView;
        TextView descriptionView;
        Button editButton;

        WorkExperienceViewHolder(@NotNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.entry_title);
            subtitleView = itemView.findViewById(ViewIds.entry_subtitle);
            detailView = itemView.findViewById(ViewIds.entry_dates);
            descriptionView = itemView.findViewById(ViewIds.entry_description);
            editButton = itemView.findViewById(ViewIds.entry_edit_button);

            // The label is translated once, when the holder is created.
            editButton.setText(AppUtils.translate("Edit"));
        }
    }
}
