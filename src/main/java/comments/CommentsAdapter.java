/*
 * Shows a list of comments in a RecyclerView, one row per comment with the author's photo and
 * name, the date, and the text rendered as HTML. Comments can be replaced, appended or removed by
 * position, and each change triggers a full rebind. Deletable comments show a delete area; a tap
 * on it goes to the CommentDeleteListener set by the owner.
 */
package comments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CommentsAdapter extends RecyclerView.Adapter {
    /**
     * Holds Comment objects. getComments hands out this same list, not a copy.
     */
    private ArrayList comments = new ArrayList();
    private CommentDeleteListener listener;

    CommentsAdapter() {}

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same holder, so a single view type is enough.
        return 0;
    }

    public void addComment(Comment comment) {
        // Inserting at getItemCount(), the current size, appends to the end.
        comments.add(getItemCount(), comment);
        notifyDataSetChanged();
    }

    public Comment getComment(int position) {
        return (Comment) comments.get(position);
    }

    public ArrayList getComments() {
        return comments;
    }

    public void removeComment(int position) {
        comments.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Keeps the passed list itself as the backing list, so later changes to it show up after the
     * next notify.
     */
    public void setComments(ArrayList comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void setListener(CommentDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof CommentHolder) {
            final Comment comment = (Comment) comments.get(position);
            CommentHolder cHolder = (CommentHolder) viewHolder;
            String photo = comment.getUserPhoto();
            // A blank or whitespace-only photo URL is passed as null, so Picasso shows the default
            // user photo without a request. Load failures fall back to the same image.
            Picasso.get().load(photo == null || photo.trim().isEmpty() ? null : photo).placeholder(DrawableRes.defaultUserPhoto).error(DrawableRes.defaultUserPhoto).into(cHolder.photoView);
            cHolder.nameView.setText(comment.getUserName());
            cHolder.dateView.setText(comment.getDate());
            AppUtils.setHtmlText(cHolder.textView, comment.getText());

            // Holders are reused, so both branches set visibility and the click listener.
            // Otherwise a recycled row could keep the delete handler of a previous comment.
            if (comment.isCanDelete()) {
                cHolder.container.setVisibility(View.VISIBLE);
                cHolder.container.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // setListener must have been called before a deletable row is tapped.
                        listener.onDeleteComment(comment);
                    }
                });
            } else {
                cHolder.container.setVisibility(View.GONE);
                cHolder.container.setOnClickListener(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View commentRow = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.commentItem, parent, false);
        return new CommentHolder(commentRow);
    }

    public class CommentHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private TextView nameView;
        private TextView textView;
        private TextView dateView;
        private RelativeLayout container;

        public CommentHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(ViewIds.commentUserPhoto);
            nameView = itemView.findViewById(ViewIds.commentUserName);
            textView = itemView.findViewById(ViewIds.commentText);
            dateView = itemView.findViewById(ViewIds.commentDate);
            container = itemView.findViewById(ViewIds.commentDeleteContainer);
        }
    }

    /**
     * Extends Serializable, so every implementation is serializable as well.
     */
    public interface CommentDeleteListener extends Serializable {
        void onDeleteComment(Comment comment);
    }
}
