/*
 * Shows users as single-choice radio rows with an avatar and name, and reports a tapped user to a
 * SelectionListener. The checked row is the one whose id equals that of selectedUser. A tap stores
 * the new selection, tells the listener and rebinds every row so that only one stays checked.
 */
package core.schoox.goalCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.model2.User;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

public class RadioItemAdapter extends RecyclerView.Adapter {
    private ArrayList items;
    private SelectionListener listener;
    /**
     * Compared by id on every bind, so it must be set through setSelectedItem before any row is
     * bound. A different User object with the same id still counts as selected.
     */
    private User selectedUser;

    RadioItemAdapter(SelectionListener listener) {
        items = new ArrayList();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedItem(User item) {
        // Does not refresh the list by itself; the next rebind, such as the one setItems triggers,
        // shows the change.
        selectedUser = item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final User user = (User) items.get(position);
        Context context = holder.itemView.getContext();
        // A first row with id 0 gets a fixed option icon instead of a user photo, and no scale
        // type is set for it.
        if (position == 0 && user.getId() == 0) {
            ((RadioItemViewHolder) holder).imageView.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.defaultOptionIcon));
        } else {
            ((RadioItemViewHolder) holder).imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Null, empty or the literal text "null" in any case all show the placeholder without
            // a network load; a failed load also ends on the placeholder.
            if (user.getImage() == null || "".equalsIgnoreCase(user.getImage()) || "null".equalsIgnoreCase(user.getImage())) {
                ((RadioItemViewHolder) holder).imageView.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.userPlaceholder));
            } else {
                Picasso.get().load(user.getImage()).error(DrawableRes.userPlaceholder).into(((RadioItemViewHolder) holder).imageView);

            }
        }
        ((RadioItemViewHolder) holder).nameView.setText(user.getName());
        ((RadioItemViewHolder) holder).radioButton.setChecked(user.getId() == selectedUser.getId());
        ((RadioItemViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedItem(user);
                // The listener may be null; the selection still changes without it.
                if (listener != null) {
                    listener.onSelect(user);
                }
                // A full refresh unchecks the previously selected row, which may be anywhere in
                // the list.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds2.radioUserItem, parent, false);
        return new RadioItemViewHolder(view);
    }


    public class RadioItemViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        TextView nameView;
        RoundedImageView imageView;
        RelativeLayout container;

        public RadioItemViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(ViewIds.radioButton);
            nameView = itemView.findViewById(ViewIds.nameText);
            imageView = itemView.findViewById(ViewIds.userImage);
            container = itemView.findViewById(ViewIds.itemContainer);

        }
    }

    public interface SelectionListener {
        void onSelect(User user);
    }

}
