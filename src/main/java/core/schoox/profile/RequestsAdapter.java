/*
 * Lists credit certificate requests with their source, creation date, points and type, and each
 * row has delete and download buttons. Button clicks go through RequestListener with the row
 * position, which onBindViewHolder stores as each button's tag. The listener decides what download
 * and delete do.
 */
package core.schoox.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;

public class RequestsAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    private RequestListener listener;

    RequestsAdapter(RequestListener listener) {
        this.listener = listener;
        // Starts empty, so getItemCount returns 0 until setItems is called.
        this.items = new ArrayList<>();
    }

    /**
     * Reads back the position tagged at bind time, where onBindViewHolder always sets an Integer.
     */
    private void onDownloadClick(View v) {
        listener.onDownload((Integer) v.getTag());
    }

    private void onDeleteClick(View v) {
        listener.onDelete((Integer) v.getTag());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(app.resources2.LayoutIds2.itemCreditRequest, parent, false);
        return new RequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RequestViewHolder req = (RequestViewHolder) holder;

        CreditSummary.CreditCertificate item = (CreditSummary.CreditCertificate) items.get(position);

        req.title.setText(item.getSource());
        req.creationDate
                .setText(String.format("%s - %s", AppUtils.localize("Creation Date:"),
                        DateTimeUtils.formatStoredDate(item.getDateUtc())));
        req.details.setText(String.format("%s %s", item.getPoints(), item.getType()));

        // The download button is hidden for items that can't be downloaded but still gets a tag
        // and a listener, since a recycled holder may later show a downloadable item.
        req.downloadButton.setVisibility(item.isDownloadable() ? View.VISIBLE : View.GONE);
        // The tag is rewritten on every bind because a reused holder would otherwise report the
        // position it was last bound to.
        req.downloadButton.setTag(position);
        req.downloadButton.setOnClickListener(v -> onDownloadClick(v));

        req.deleteButton.setTag(position);
        req.deleteButton.setOnClickListener(v -> onDeleteClick(v));
    }

    /**
     * Only swaps the list reference and makes no notify call, so the caller must notify the
     * adapter for the rows to refresh.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public interface RequestListener {

        void onDownload(int position);

        void onDelete(int position);
    }

    static class RequestViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView creationDate;
        TextView details;
        Button deleteButton;
        Button downloadButton;

        RequestViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(app.resources2.ViewIds.title);
            creationDate = itemView.findViewById(app.resources2.ViewIds.creationDate);
            details = itemView.findViewById(app.resources2.ViewIds.details);
            deleteButton = itemView.findViewById(app.resources2.ViewIds.deleteButton);
            // Button labels are localized once per holder, not on each bind.
            deleteButton.setText(AppUtils.localize("Delete"));
            downloadButton = itemView.findViewById(app.resources2.ViewIds.downloadButton);
            downloadButton.setText(AppUtils.localize("Download"));
        }
    }
}
