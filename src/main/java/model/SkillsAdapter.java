/*
 * A RecyclerView adapter that shows TrainingRecord entries, each as a name and a round image
 * loaded from the record's code value. setItems replaces the whole list and rebinds every row.
 * Tapping an image opens the profile for that record's id.
 */
package model;

import app.profile.ProfileLauncher;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.RoundedImageView;

import training.TrainingRecord;

import java.util.ArrayList;

public class SkillsAdapter extends RecyclerView.Adapter {

    /**
     * The list is untyped, but onBindViewHolder casts every element to TrainingRecord, so any
     * other element type fails when the row is bound. It must not be null, because getItemCount
     * reads its size.
     */
    private ArrayList items = new ArrayList();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SkillViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView image;
        private TextView title;

        public SkillViewHolder(View v) {
            super(v);

            image = v.findViewById(ViewIds.J20);
            title = v.findViewById(ViewIds.L10);
        }
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so it is not attached here; RecyclerView attaches
        // it later.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.j2, null);
        return new SkillViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SkillViewHolder) {
            SkillViewHolder viewHolder = (SkillViewHolder) holder;
            TrainingRecord item = (TrainingRecord) items.get(position);
            viewHolder.title.setText(item.getName());

            holder.itemView.getContext();
            // A null or empty code shows the placeholder X6 directly. X6 is also shown as the
            // error image if loading fails.
            if (item.getCode() != null && !"".equalsIgnoreCase(item.getCode())) {
                Picasso.get().load(item.getCode()).error(DrawableRes.X6).into(viewHolder.image);
            } else
                viewHolder.image.setImageResource(DrawableRes.X6);

            // The record is stored in the tag, so the click handler reads the record currently
            // bound to this view rather than a captured position.
            viewHolder.image.setTag(item);
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrainingRecord record = (TrainingRecord) view.getTag();
                    ProfileLauncher.openProfile(view.getContext(), record.getId());
                }
            });
        }
    }
}
