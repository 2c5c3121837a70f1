/*
 * RecyclerView adapter for an upload queue whose entries are ResourceDetails objects. Each row
 * takes one of three looks chosen by getVersion(): 8 shows the source path and a formatted size
 * with a Delete action, 3 shows "Failed" with Delete, and any other value shows an "Uploading…N%"
 * line with Cancel. The state also writes a "cancel" or "delete" tag on the action view, and one
 * click handler uses that tag to call onCancel or onDelete on the UploadListener given at
 * construction. setItems replaces the whole list and redraws.
 */
package core.schoox.wall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;

import java.util.ArrayList;

import app.catalog.ResourceDetails;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class UploadQueueAdapter extends RecyclerView.Adapter {

    /*
     *  ATTRIBUTES
     */
    private ArrayList items = new ArrayList();
    private UploadListener listener;

    /*
     *  LISTENERS
     */
    public interface UploadListener {
        void onCancel(ResourceDetails resourceDetails);
        void onDelete(ResourceDetails resourceDetails);
    }

    /*
     *  CONSTRUCTORS
     */
    public UploadQueueAdapter(UploadListener listener) {
        super();
        this.listener = listener;
    }

    /*
     *  METHODS
     */
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Keeps the list reference as given and redraws every row; a null list would make getItemCount
     * throw when it calls size().
     */
    public void setItems(ArrayList items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Every branch sets the name, status and action views again so a recycled holder never keeps
     * text, colour, icon or tag from its previous item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof UploadHolder) { // File Rows
            UploadHolder uploadHolder = (UploadHolder) viewHolder;
            ResourceDetails uploadItem = (ResourceDetails) items.get(position);
            Context context = viewHolder.itemView.getContext();

            // For value 8 the status line shows getScore() run through formatSize, and the name
            // line shows getSourcePath().
            if (uploadItem.getVersion() == 8) {
                uploadHolder.getNameView().setText(uploadItem.getSourcePath());
                uploadHolder.getNameView().setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.primaryText));
                uploadHolder.getStatusView().setText(FileUtils.formatSize(uploadItem.getScore()));
                uploadHolder.getStatusView().setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.secondaryText));
                uploadHolder.getProgressView().setText(AppUtils.translate("Delete"));
                uploadHolder.getProgressView().setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.errorColor));
                uploadHolder.getProgressView().setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.deleteIcon, 0, 0, 0);
                // The tag is how the shared click handler below knows this row offers delete.
                uploadHolder.getProgressView().setTag("delete");
            } else if (uploadItem.getVersion() == 3) { // Failed Items
                uploadHolder.getNameView().setText(AppUtils.translate("Failed"));
                // Clears any size text a recycled holder may still show from a value-8 item.
                uploadHolder.getStatusView().setText("");
                uploadHolder.getNameView().setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.errorColor));
                uploadHolder.getProgressView().setText(AppUtils.translate("Delete"));
                uploadHolder.getProgressView().setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.errorColor));
                uploadHolder.getProgressView().setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.deleteIcon, 0, 0, 0);
                uploadHolder.getProgressView().setTag("delete");
            } else {
                // getLimit() is shown as the percentage, e.g. a limit of 42 yields the translated
                // "Uploading" followed by "…42%".
                final StringBuilder sb = new StringBuilder(AppUtils.translate("Uploading"));
                sb.append("…" + uploadItem.getLimit() + "%");
                uploadHolder.getNameView().setText(sb.toString());
                uploadHolder.getStatusView().setText("");
                uploadHolder.getNameView().setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.primaryText));
                uploadHolder.getProgressView().setText(AppUtils.translate("Cancel"));
                uploadHolder.getProgressView().setTextColor(androidx.core.content.ContextCompat.getColor(context, ColorRes.actionColor));
                // Removes any delete icon left on a recycled holder, since Cancel has no icon.
                uploadHolder.getProgressView().setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                uploadHolder.getProgressView().setTag("cancel");
            }

            // The handler captures this bind's item and holder; only the exact tag "cancel" calls
            // onCancel, and any other tag, including "delete", calls onDelete.
            uploadHolder.getProgressView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag().equals("cancel")) {
                        listener.onCancel(uploadItem);
                    } else {
                        listener.onDelete(uploadItem);
                        // The size text is wiped right after the delete callback, without waiting
                        // for a new list from setItems.
                        uploadHolder.getStatusView().setText("");
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent root, so the row root's layout parameters are not taken from the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.uploadRow, null);
        return new UploadHolder(view);
    }

    /*
     *  STATIC GETTERS / SETTERS
     */
    static UploadListener getListener(UploadQueueAdapter queueAdapter) {
        // Static access to the listener of the given adapter, for code outside the instance.
        return queueAdapter.listener;
    }

    /*
     *  CUSTOM CLASSES
     */
    public class UploadHolder extends RecyclerView.ViewHolder {

        /*
         *  ATTRIBUTES
         */
        private TextView nameView;
        private TextView statusView;
        private TextView progressView;

        /*
         *  CONSTRUCTORS
         */
        public UploadHolder(View view) {
            super(view);

            // The status view is bound to the sizeText id and the progress view to the
            // actionButton id of the upload row layout.
            this.nameView = view.findViewById(ViewIds.nameText);
            this.statusView = view.findViewById(ViewIds.sizeText);
            this.progressView = view.findViewById(ViewIds.actionButton);
        }

        /*
         *  GETTERS / SETTERS
         */
        TextView getNameView() {
            return this.nameView;
        }

        TextView getStatusView() {
            return this.statusView;
        }

        TextView getProgressView() {
            return this.progressView;
        }

    }

}
