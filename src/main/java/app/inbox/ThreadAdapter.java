/*
 * Binds a raw list of ThreadItem objects to thread cards in a RecyclerView. Each bound card stores
 * its item as the view tag and shares a single click listener. That listener reads the tag back
 * and forwards the item to the ThreadClickListener given at construction. The list is held by
 * reference, so changes to it show up only after the adapter is notified.
 */
package app.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.RoundedImageView12;

import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ThreadAdapter extends RecyclerView.Adapter<ThreadAdapter.ThreadViewHolder> {

    private Context context;
    private ThreadClickListener clickListener;
    /**
     * Raw list; every element must be a ThreadItem or the cast in onBindViewHolder throws.
     */
    private List threads;

    public ThreadAdapter(Context context, List threads, ThreadClickListener clickListener) {
        this.context = context;
        this.threads = threads;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return threads.size();
    }

    @Override
    public void onBindViewHolder(ThreadViewHolder holder, int position) {
        final ThreadItem item = (ThreadItem) threads.get(position);
        // A null or empty image path is turned into a null load, so Picasso shows only the default
        // avatar placeholder instead of requesting an empty path.
        Picasso.get().load(item.getImage() == null || item.getImage().isEmpty() ? null : item.getImage())
                .placeholder(DrawableRes.defaultAvatar)
                .into(holder.avatarView);
        holder.senderView.setText(item.getSender());
        AppUtils.setText(holder.subjectView, item.getSubject());
        AppUtils.setText(holder.textView, item.getText());
        holder.dateView.setText(DateTimeUtils.formatStoredDate(item.getDateUtc()));
        // The tag set here is what itemClickListener reads back; rebinding a recycled view
        // replaces it with the new row's item.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public ThreadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflated = LayoutInflater.from(context).inflate(LayoutIds2.inboxThreadItem, parent, false);
        return new ThreadViewHolder(inflated);
    }

    public class ThreadViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView12 avatarView;
        TextView senderView, subjectView, textView, dateView;

        public ThreadViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(ViewIds.threadImage);
            senderView = itemView.findViewById(ViewIds.threadSender);
            subjectView = itemView.findViewById(ViewIds.threadSubject);
            textView = itemView.findViewById(ViewIds.threadText);
            dateView = itemView.findViewById(ViewIds.threadDate);
        }
    }


    /**
     * One listener is shared by every row; a view without a ThreadItem tag is ignored rather than
     * reported.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final ThreadItem item = (ThreadItem) v.getTag();
            if (item != null) {
                clickListener.onThreadClick(item);
            }
        }
    };

    /**
     * Implemented by HomeInboxFragment, which passes itself when it builds the adapter.
     */
    interface ThreadClickListener {

        void onThreadClick(ThreadItem threadItem);

    }

}
