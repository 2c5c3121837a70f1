/*
 * Lists AnnouncementFile attachments by name, one row each. A tap on a row's download layout hands
 * that file to the DownloadListener given to the constructor. The list starts null and setItems
 * does not notify, so items must be set before the RecyclerView first asks for a count.
 */
package core.schoox.announcements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import announcements.AnnouncementFile;

import core.schoox.utils.AppUtils;

import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class DownloadAdapter extends RecyclerView.Adapter {

    /**
     * Null until setItems; getItemCount reads its size directly.
     */
    private List items;
    private DownloadListener listener;

    interface DownloadListener {
        void onDownloadClick(AnnouncementFile file);
    }

    /**
     * Only stores the list; the caller must set it before attaching the adapter, or notify
     * afterwards.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row keeps its XML layout
        // params and RecyclerView adds it itself.
        return new DownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.attachmentItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DownloadViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class DownloadViewHolder extends RecyclerView.ViewHolder {

        private TextView downloadButton;
        private LinearLayout attachmentContainer;
        private TextView downloadLabel;

        public DownloadViewHolder(View itemView) {
            super(itemView);

            // Despite its field name, this view shows the file name (the nameText view).
            downloadButton = itemView.findViewById(ViewIds.nameText);
            attachmentContainer = itemView.findViewById(ViewIds.downloadLayout);
            downloadLabel = itemView.findViewById(ViewIds.downloadText);
            // Set once per holder because the text is the same for every attachment.
            downloadLabel.setText(AppUtils.translate("Download"));
        }
    }

    public DownloadAdapter(DownloadListener listener) {
        this.listener = listener;
    }

    public void bindItem(final DownloadViewHolder viewHolder, int position) {
        final AnnouncementFile file = (AnnouncementFile) items.get(position);

        viewHolder.downloadButton.setText(file.getName());

        // The click target is the download layout, not the name; the listener is rebound on each
        // bind, so a recycled holder reports its current file.
        viewHolder.attachmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownloadClick(file);
            }
        });
    }


}
