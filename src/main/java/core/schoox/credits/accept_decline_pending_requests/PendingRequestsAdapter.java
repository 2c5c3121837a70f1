/*
 * Binds each CreditRequest from a list the caller supplies into one row and sends the row's four
 * button taps to the ActionListener. Whether the request is already accepted decides which buttons
 * show and what the second button does. setItems replaces the list without notifying, so rows
 * change only once the caller refreshes the adapter.
 */
package core.schoox.credits.accept_decline_pending_requests;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import creditrequests.CreditRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a member's credit requests: type, credits and date earned, with accept and decline for
 * a pending request, revoke for an accepted one, and the comment and attached file for both.
 */
public class PendingRequestsAdapter extends RecyclerView.Adapter<PendingRequestsAdapter.RequestHolder> {

    /**
     * Each callback receives the CreditRequest of the row whose button was tapped; which button
     * calls which method is fixed in onBindViewHolder.
     */
    public interface ActionListener {
        void onAccept(CreditRequest request);

        void onDecline(CreditRequest request);

        void onRevoke(CreditRequest request);

        void onComment(CreditRequest request);

        void onViewFile(CreditRequest request);
    }

    /**
     * Raw list whose entries are cast to CreditRequest when bound, so every element must be one.
     */
    private List items = new ArrayList();
    private ActionListener listener;

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * The click handlers call this listener without a null check, so it has to be set before rows
     * can be tapped.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RequestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RequestHolder(LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.item_pending_credit_request, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RequestHolder holder, int position) {
        final CreditRequest request = (CreditRequest) items.get(position);
        holder.typeText.setText(request.getType());
        holder.creditsText.setText(String.format(AppUtils.translate("Number of Credits: %s"), request.getCredits()));
        holder.dateText.setText(String.format(AppUtils.translate("Date Earned: %s"), DateTimeUtils.formatStoredDate(request.getEarnedAt())));
        holder.acceptButton.setText(AppUtils.translate("Accept"));
        // An accepted request hides Accept and turns Decline into Revoke. An accepted row
        // therefore offers Revoke, Comment and the file, and a pending row offers Accept, Decline,
        // Comment and the file.
        holder.acceptButton.setVisibility(request.isAccepted() ? View.GONE : View.VISIBLE);
        // The screen's handlers carry other names than their work: onDecline confirms an accept,
        // onComment a decline, onViewFile opens the comment and onAccept downloads the file.
        holder.acceptButton.setOnClickListener(v -> listener.onDecline(request));
        holder.declineButton.setText(AppUtils.translate(request.isAccepted() ? "Revoke" : "Decline"));
        // isAccepted is read again at tap time from the same request object, so label and action
        // agree as long as the row is rebound after the request changes.
        holder.declineButton.setOnClickListener(v -> {
            if (request.isAccepted()) {
                listener.onRevoke(request);
            } else {
                listener.onComment(request);
            }
        });
        holder.commentButton.setText(AppUtils.translate("Comment"));
        holder.commentButton.setOnClickListener(v -> listener.onViewFile(request));
        holder.fileButton.setText(AppUtils.translate("View file"));
        // The file button is hidden whenever nullIfEmpty returns null for the attachment URL.
        holder.fileButton.setVisibility(AppUtils.nullIfEmpty(request.getAttachmentUrl()) == null ? View.GONE : View.VISIBLE);
        holder.fileButton.setOnClickListener(v -> listener.onAccept(request));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so rebinding only sets text,
     * visibility and listeners.
     */
    static class RequestHolder extends RecyclerView.ViewHolder {
        final TextView typeText;
        final TextView creditsText;
        final TextView dateText;
        final Button acceptButton;
        final Button declineButton;
        final Button commentButton;
        final Button fileButton;

        RequestHolder(View view) {
            super(view);
            typeText = view.findViewById(ViewIds.itemTitle);
            creditsText = view.findViewById(ViewIds.credits);
            dateText = view.findViewById(ViewIds.date);
            acceptButton = view.findViewById(ViewIds.acceptButton);
            declineButton = view.findViewById(ViewIds.declineButton);
            commentButton = view.findViewById(ViewIds.commentButton);
            fileButton = view.findViewById(ViewIds.attachment_download);
        }
    }
}
