/*
 * RecyclerView adapter for a list of UploadedFile items. Each row shows a name, an icon picked
 * from the file type and an action button that hands the row's item to the listener given to the
 * constructor. onCreateViewHolder inflates the row layout, and onBindViewHolder forwards to
 * bindItem, which fills the holder. setItems swaps the list reference and calls no notify method.
 */
package core.schoox.course_card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import discussion.UploadedFile;

import core.schoox.utils.FileUtils;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CourseCategoryAdapter extends RecyclerView.Adapter {

	private ArrayList<UploadedFile> items = new ArrayList<>();

	public void setItems(ArrayList<UploadedFile> items) {
		// The caller's list is kept by reference, so later changes to it appear on the next bind.
		this.items = items;
	}
    private final ItemActionListener listener;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(LayoutIds2.itemUploadedFile, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder creates only ItemViewHolder.
        bindItem((ItemViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
        ImageView iconView;
        ImageButton actionButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.itemTitle);
            iconView = itemView.findViewById(ViewIds.itemIcon);
            actionButton = itemView.findViewById(ViewIds.itemAction);
        }
    }

    public interface ItemActionListener {
        void onItemAction(UploadedFile item);
    }

    public CourseCategoryAdapter(ItemActionListener listener) {
        this.listener = listener;
    }

    public void bindItem(ItemViewHolder viewHolder, int pos) {

        // item is final so the click listener captures this row's item. A recycled holder gets a
        // fresh listener on every bind, so clicks never act on a stale row.
        final UploadedFile item = items.get(pos);

		viewHolder.titleView.setText(item.name);
		// FileUtils maps the item's type to the icon resource.
		viewHolder.iconView.setImageResource(FileUtils.getFileIcon(item.type));

        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(item);
            }
        });
    }

}
