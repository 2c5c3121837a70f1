/*
 * Shows a list of attachments as rows with the file name, the formatted size and a thumbnail
 * loaded through Picasso, and turns taps into actions. Tapping the thumbnail opens the image
 * viewer with the attachment's original URL. The download and delete buttons hand the attachment
 * to the AttachmentListener given to setListener. The context used to start the viewer is captured
 * in onCreateViewHolder, so it is set before any row can be tapped. Download buttons carry the row
 * position in their tag, while delete buttons carry the Attachment object itself.
 */
package core.schoox.coaching.coaching_card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.image_viewer.Activity_ImageViewer;
import core.schoox.utils.AppUtils;
import images.ImageData;
import app.model.Attachment;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class AttachmentAdapter extends RecyclerView.Adapter {
    /**
     * Holds Attachment objects. setAttachments stores the caller's list reference without copying
     * it, so later changes to that list show up on the next rebind.
     */
    private ArrayList attachments;
    /**
     * Taken from the parent view in onCreateViewHolder and used only to start the image viewer
     * activity.
     */
    private Context context;
    private AttachmentListener listener;

    public AttachmentAdapter() {
        this.attachments = new ArrayList<>();
    }

    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    public void setListener(AttachmentListener listener) {
        this.listener = listener;
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView thumbnailView;
        private TextView dateText;
        private TextView downloadButton;
        private TextView deleteButton;

        public AttachmentViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(ViewIds.attachment_name);
            thumbnailView = itemView.findViewById(ViewIds.attachment_thumbnail);
            dateText = itemView.findViewById(ViewIds.attachment_details);
            downloadButton = itemView.findViewById(ViewIds.attachment_download);
            deleteButton = itemView.findViewById(ViewIds.attachment_delete);
        }
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AttachmentViewHolder) {
            AttachmentViewHolder attachmentViewHolder = (AttachmentViewHolder) holder;
            Attachment attachment = (Attachment) attachments.get(position);
            attachmentViewHolder.nameText.setText(attachment.getOriginalFilename());
            attachmentViewHolder.dateText.setText(AppUtils.formatFileSize(attachment.getSize()));
            // The placeholder is also the error image, so a thumbnail that fails to load still
            // leaves an image in the row.
            Picasso.get().load(attachment.getThumbnailUrl()).placeholder(DrawableRes.attachment_placeholder).error(DrawableRes.attachment_placeholder).into(attachmentViewHolder.thumbnailView);
            // The click listener is cleared when there is no original URL, so a recycled row
            // cannot open the image of the attachment it showed before.
            attachmentViewHolder.thumbnailView.setOnClickListener(AppUtils.nullIfEmpty(attachment.getOriginalUrl()) != null ? v -> openImageViewer(attachment, v) : null);
            // Download needs both a non-zero id and a non-empty original URL, so an attachment
            // with id 0 never shows it.
            if (attachment.getId() != 0 && AppUtils.nullIfEmpty(attachment.getOriginalUrl()) != null) {
                attachmentViewHolder.downloadButton.setVisibility(View.VISIBLE);
                attachmentViewHolder.downloadButton.setText(AppUtils.translate("Download"));
                attachmentViewHolder.downloadButton.setTag(position);
                attachmentViewHolder.downloadButton.setOnClickListener(v -> onDownloadClicked(v));
            } else {
                attachmentViewHolder.downloadButton.setVisibility(View.GONE);
            }
            // Delete is hidden only for a saved attachment (non-zero id) that is not deletable.
            // For example, id 0 and not deletable shows Delete, while id 5 and not deletable hides
            // it.
            if (attachment.getId() != 0 && !attachment.isDeletable()) {
                attachmentViewHolder.deleteButton.setVisibility(View.GONE);
            } else {
                attachmentViewHolder.deleteButton.setVisibility(View.VISIBLE);
                attachmentViewHolder.deleteButton.setText(AppUtils.translate("Delete"));
                attachmentViewHolder.deleteButton.setTag(attachment);
                attachmentViewHolder.deleteButton.setOnClickListener(v -> onDeleteClicked(v));
            }
        }
    }

    private void openImageViewer(Attachment attachment, View input) {
        Intent intent = new Intent(context, Activity_ImageViewer.class);
        Bundle arguments = new Bundle();
        // Only the original URL reaches the viewer, wrapped in ImageData under the key "image".
        arguments.putSerializable("image", new ImageData(attachment.getOriginalUrl()));
        intent.putExtras(arguments);
        context.startActivity(intent);
    }

    private void onDownloadClicked(View v) {
        // The tag holds the position from the last bind, so the lookup reads whatever attachment
        // sits at that index in the current list.
        int pos = (int)v.getTag();
        Attachment attachment = (Attachment) attachments.get(pos);
        listener.onDownloadRequested(attachment.getOriginalUrl(), attachment.getOriginalFilename());
    }

    private void onDeleteClicked(View v) {
        // The tag holds the bound Attachment itself, so the listener gets that same instance
        // rather than a lookup by position.
        Attachment attachment = (Attachment)v.getTag();
        listener.onDeleteRequested(attachment);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_coaching_card_attachment, parent, false);
        return new AttachmentViewHolder(view);
    }

    public interface AttachmentListener {
        void onDownloadRequested(String url, String name);

        void onDeleteRequested(Attachment attachment);
    }
}
