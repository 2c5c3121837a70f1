package core.schoox.content_library.content_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

public class DeletableItemAdapter extends RecyclerView.Adapter {
    private AcademyComment currentItem; // currently bound item
    private Context context; // parent context
    private DeletableItemViewHolder holder; // current bound holder
    private DeleteClickListener listener; // delete callback

    private ArrayList items; // list of items to display

    /**
     * Only stored and returned, and binding does not read it.
     */
    private boolean deleteEnabled; // delete-enabled flag, not read by this adapter

    public DeletableItemAdapter(DeleteClickListener listener) {
        this.listener = listener;
    }

    // Callback for delete actions on items
    public interface DeleteClickListener {
        void onDeleteClicked(int id); // called when delete button is clicked
    }

    // ViewHolder for items with delete button
    public class DeletableItemViewHolder extends RecyclerView.ViewHolder {
        private TextView date; // item date
        private Button deleteButton; // delete button
        private TextView extraText; // optional extra info
        private ImageView thumbnail; // item avatar
        private TextView title; // item title

        public DeletableItemViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(app.resources2.ViewIds.deletableItemThumbnail);
            title = view.findViewById(app.resources2.ViewIds.deletableItemTitle);
            date = view.findViewById(app.resources2.ViewIds.deletableItemDate);
            extraText = view.findViewById(app.resources2.ViewIds.deletableItemText);
            deleteButton = view.findViewById(app.resources2.ViewIds.deletableItemDeleteButton);
            // The label is set once per holder, not on every bind.
            deleteButton.setText(AppUtils.translate("Delete"));
        }
    }

    // Check if delete action is enabled
    public boolean isDeleteEnabled() {
        return deleteEnabled;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Set items and refresh RecyclerView display
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    // Sets the delete-enabled flag
    public void setDeleteEnabled(boolean deleteEnabled) {
        this.deleteEnabled = deleteEnabled;
    }

    // Load data into the ViewHolder for a given position
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        holder = ((DeletableItemViewHolder) viewHolder);
        currentItem = (AcademyComment) items.get(position);

        // The avatar placeholder also appears when loading fails.
        Picasso.get().load(currentItem.getPhoto()).placeholder(app.resources2.DrawableRes.avatarPlaceholder).error(app.resources2.DrawableRes.avatarPlaceholder).into(holder.thumbnail);

        holder.title.setText(currentItem.getUserName());

        // when must match ISO_FORMATS[4]. What a parse failure gives to formatTimeOfDay depends on
        // DateTimeUtils.
        Date d = DateTimeUtils.parseDateWithPattern(currentItem.getWhen(), DateTimeUtils.ISO_FORMATS[4]);
        holder.date.setText(DateTimeUtils.formatTimeOfDay(d));

        AppUtils.setCommentText(holder.extraText, currentItem.getComment(), true);

        // show delete button only if the item's flag allows it
        holder.deleteButton.setVisibility(currentItem.isDeleted() ? View.VISIBLE : View.GONE);

        holder.deleteButton.setTag(position);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position saved at bind time is used, so it goes stale if items change
                // without a notify.
                int pos = (int) v.getTag();
                AcademyComment item = (AcademyComment) items.get(pos);

                // The listener must not be null.
                listener.onDeleteClicked(item.getId());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent drops the layout params from the root of the XML.
        View v = LayoutInflater.from(parent.getContext()).inflate(app.resources2.LayoutIds2.deletableItemLayout, null);
        context = parent.getContext();
        return new DeletableItemViewHolder(v);
    }
}
