/*
 * Lists uploads as ResourceDetails rows, each with a status line, an optional size and one action
 * that cancels or deletes the upload through an UploadActionListener. The row's state comes from
 * the item's version value. Versions 8 and 3 both offer Delete, and 8 also shows the source path
 * and formatted size. Any other value shows upload progress with Cancel. Bind stores the chosen
 * action as the action view's tag, and the click handler reads that tag to decide which listener
 * method to call.
 */
package core.schoox.assignments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;

import java.util.ArrayList;

import app.catalog.ResourceDetails;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class UploadAdapter extends RecyclerView.Adapter {

    public interface UploadActionListener {

        void onCancelUpload(ResourceDetails item);

        void onDeleteUpload(ResourceDetails item);
    }

    /**
     * Holds ResourceDetails objects. setItems replaces the list by reference, and onBindViewHolder
     * casts each entry.
     */
    private ArrayList items = new ArrayList();
    private UploadActionListener listener;

    public UploadAdapter(UploadActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // There is no footer, so every row is an item and onCreateViewHolder ignores viewType.
        return items.size();
    }

    public void setItems(ArrayList newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderOrg, int position) {
        if(holderOrg instanceof UploadHolder){
            final ResourceDetails item = (ResourceDetails) items.get(position);
            final Context ctx = holderOrg.itemView.getContext();
            final UploadHolder holder = (UploadHolder) holderOrg;
            // Each branch sets the status text and colour and the action's text, colour, icon and
            // tag, so a recycled row keeps none of these from its previous item.
            if(item.getVersion()==8) {

                // sizeView is filled only in this branch; the other states clear it so a recycled
                // row does not keep an earlier size text.
                holder.statusView.setText(item.getSourcePath());
                holder.statusView.setTextColor(ContextCompat.getColor(ctx, ColorRes.primaryText));
                holder.sizeView.setText(FileUtils.formatSize(item.getScore()));
                holder.sizeView.setTextColor(ContextCompat.getColor(ctx, ColorRes.secondaryText));
                holder.actionView.setText(AppUtils.getLocalizedString("Delete"));
                holder.actionView.setTextColor(ContextCompat.getColor(ctx, ColorRes.alertText));
                // The delete icon sits at the start edge; the uploading branch passes zeros so the
                // icon is removed again on recycled rows.
                holder.actionView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.deleteIcon, 0, 0, 0);
                holder.actionView.setTag("delete");
            } else if(item.getVersion()==3) { // 3 FAILED

                holder.statusView.setText(AppUtils.getLocalizedString("Failed"));
                holder.sizeView.setText("");
                holder.statusView.setTextColor(ContextCompat.getColor(ctx, ColorRes.alertText));
                holder.actionView.setText(AppUtils.getLocalizedString("Delete"));
                holder.actionView.setTextColor(ContextCompat.getColor(ctx, ColorRes.alertText));
                holder.actionView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.deleteIcon, 0, 0, 0);
                holder.actionView.setTag("delete");
            } else {
                // Progress comes from getLimit: a value of 42 gives the localized "Uploading"
                // followed by "…42%".
                StringBuilder sb = new StringBuilder(AppUtils.getLocalizedString("Uploading"))
                        .append("…" + item.getLimit() + "%");
                holder.statusView.setText(sb.toString());
                holder.sizeView.setText("");
                holder.statusView.setTextColor(ContextCompat.getColor(ctx, ColorRes.primaryText));
                holder.actionView.setText(AppUtils.getLocalizedString("Cancel"));
                holder.actionView.setTextColor(ContextCompat.getColor(ctx, ColorRes.linkText));
                holder.actionView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                holder.actionView.setTag("cancel");
            }
            // A new listener is made on each bind and captures this row's item, so the callback
            // always gets the item most recently bound to the row.
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag set above picks the callback: "cancel" only in the uploading state,
                    // and "delete" for versions 8 and 3.
                    if(view.getTag().equals("cancel")) {
                        listener.onCancelUpload(item);
                    } else {
                        listener.onDeleteUpload(item);
                        // The size text is cleared right after the delete request, without waiting
                        // for a new item list.
                        holder.sizeView.setText("");
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same upload layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.uploadItem, null);

        return new UploadHolder(view);
    }

    /**
     * Looks up the three text views once when the row is inflated.
     */
    public class UploadHolder extends RecyclerView.ViewHolder {

        private TextView statusView;
        private TextView sizeView;
        private TextView actionView;

        public UploadHolder(View root) {
            super(root);
            statusView = root.findViewById(ViewIds.uploadStatus);
            sizeView = root.findViewById(ViewIds.uploadSize);
            actionView = root.findViewById(ViewIds.uploadAction);
        }
    }
}
