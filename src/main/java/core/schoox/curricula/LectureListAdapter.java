/*
 * Lists downloadable items as cards with thumbnail, title, source line and description, followed
 * by an optional loading row. The list starts empty and is replaced wholesale by setItems;
 * setShowFooter adds or removes the trailing loading row and refreshes at once. Each card stores
 * its DownloadItem as a view tag, so the download button and the card itself report the item they
 * were last bound to through ItemActionListener.
 */
package core.schoox.curricula;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.catalog2.DownloadItem;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

public class LectureListAdapter extends RecyclerView.Adapter {
    private ArrayList items;
    private ItemActionListener listener;
    private boolean showFooter;

    public LectureListAdapter(ItemActionListener listener) {
        // Starting with an empty list lets getItemCount and binding run before any data arrives.
        this.items = new ArrayList();
        this.showFooter = false;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With 5 items and the footer on, there are 6 rows and position 5 is the loading row.
        return items.size() + (showFooter ? 1 : 0);
    }

    // The last row is the loading footer while it is enabled
    public int getItemViewType(int position) {
        if (showFooter && position == (getItemCount() - 1)) {
            return 1;
        } else {
            return 0;
        }
    }

    private ItemActionListener getListener() {
        return listener;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        // Notifying here keeps the footer row in step with getItemCount, which changes with the
        // flag.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof LectureItemHolder) {
            final LectureItemHolder holder = (LectureItemHolder) viewHolder;
            final Context context = holder.itemView.getContext();
            DownloadItem item = (DownloadItem) items.get(position);
            // Rows are inflated without a parent, so width and height are set here to fill the
            // list width and wrap the content.
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // A null or empty URL skips Picasso and shows the placeholder directly; otherwise the
            // placeholder shows until the image loads.
            if (item.getThumbnailUrl() != null && AppUtils.emptyToNull(item.getThumbnailUrl()) != null) {
                Picasso.get().load(item.getThumbnailUrl()).placeholder(DrawableRes.ic_download_placeholder).into(holder.thumbnail);
            } else {
                holder.thumbnail.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.ic_download_placeholder));
            }

            holder.titleText.setText(item.getName());
            // The lecture name wins over the course name. If both are empty, courseText is
            // cleared so a recycled holder shows no stale text.
            if (AppUtils.emptyToNull(item.getLectureName()) != null) {
                holder.courseText.setText(String.format(AppUtils.translate("Lecture: %s"), item.getLectureName()));
            } else if (AppUtils.emptyToNull(item.getCourseName()) != null) {
                holder.courseText.setText(String.format(AppUtils.translate("Course: %s"), item.getCourseName()));
            } else {
                holder.courseText.setText("");
            }

            // The description is hidden and cleared when empty, so a recycled row neither shows
            // stale text nor keeps its space.
            if (AppUtils.emptyToNull(item.getDescription()) != null) {
                holder.detailText.setVisibility(View.VISIBLE);
                holder.detailText.setText(item.getDescription());
            } else {
                holder.detailText.setVisibility(View.GONE);
                holder.detailText.setText("");
            }


            // The download button shows only when the downloadable value is non-empty and not
            // "false" in any letter case; "true" shows it, "FALSE" hides it.
            holder.actionLayout.setVisibility(AppUtils.emptyToNull(item.getDownloadable()) != null && !item.getDownloadable().equalsIgnoreCase("false") ? View.VISIBLE : View.GONE);
            // The tag carries the bound item so the click code reports the right one after the row
            // is recycled.
            holder.actionLayout.setTag(item);
            holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getListener().onDownloadClicked((DownloadItem) view.getTag());
                }
            });

            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getListener().onItemClicked((DownloadItem) view.getTag());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // View type 0 inflates a download card, any other the loading row.
        View view = layoutInflater.inflate(viewType == 0 ? LayoutIds2.item_download : LayoutIds2.item_loading, null);
        return viewType == 0 ? new LectureItemHolder(view) : new FooterHolder(view);
    }

    public interface ItemActionListener {
        void onDownloadClicked(DownloadItem item);
        void onItemClicked(DownloadItem item);
    }

    public class LectureItemHolder extends RecyclerView.ViewHolder {
        private RoundedImageView thumbnail;
        private TextView titleText;
        private TextView courseText;
        private TextView detailText;
        private LinearLayout actionLayout;
        private TextView downloadText;

        public LectureItemHolder(View view) {
            super(view);
            thumbnail = view.findViewById(ViewIds.download_thumbnail);
            titleText = view.findViewById(ViewIds.download_title);
            courseText = view.findViewById(ViewIds.download_source);
            detailText = view.findViewById(ViewIds.download_description);
            actionLayout = view.findViewById(ViewIds.download_button);
            downloadText = view.findViewById(ViewIds.download_label);
            // The label is translated once per holder, since it is the same on every card.
            downloadText.setText(AppUtils.translate("Download"));
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View view) {
            super(view);
        }
    }
}
