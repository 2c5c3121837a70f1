/*
 * Shows DownloadItem rows with an optional trailing footer and reports row taps and
 * download-button taps to a DownloadListener. getItemViewType marks the last position as the
 * footer when showFooter is set, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills each row and tags both the row and its button with the bound item for the
 * click handlers. Both setItems and setShowFooter redraw the whole list.
 */
package core.schoox.events.eventCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.RoundedImageView;
import core.schoox.utils.AppUtils;

import app.catalog2.DownloadItem;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class DownloadListAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by reference in setItems; the footer is not stored here and only counts through
     * showFooter.
     */
    private ArrayList<DownloadItem> items = new ArrayList();
    private boolean showFooter = false;
    private DownloadListAdapter.DownloadListener listener;

    public DownloadListAdapter(DownloadListener downloadListener) {
        super();
        listener = downloadListener;
    }

    /**
     * Both handlers read the item from the tag set during binding, so recycled views report the
     * item they currently show.
     */
    private void onDownloadClicked(View v) {
        listener.onDownloadClick((DownloadItem) v.getTag());
    }

    private void onItemClicked(View v) {
        listener.onItemClick((DownloadItem) v.getTag());
    }

    @Override
    public int getItemCount() {
        // With 5 items and the footer on this returns 6, the footer sitting at position 5.
        return items.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showFooter && position == getItemCount() - 1) {
            //this is footer view
            return 1;
        } else {
            return 0;
        }
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Footer holders have no views to fill and fall through untouched.
        if (holder instanceof DownloadViewHolder) {
            DownloadViewHolder vh = (DownloadViewHolder) holder;
            Context context = holder.itemView.getContext();
            DownloadItem item = items.get(pos);
            // The layout is inflated without a parent in onCreateViewHolder, so the XML root's
            // layout params are lost; setting full width and wrapped height here restores them.
            vh.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //Image
            if (item.getThumbnailUrl() == null || AppUtils.nullIfEmpty(item.getThumbnailUrl()) == null) {
                // A null or empty thumbnail URL gets the default image at once; otherwise Picasso
                // shows the same default as a placeholder while the URL loads.
                DownloadViewHolder.getImage(vh).setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.defaultDownloadImage));
            } else {
                Picasso.get().load(item.getThumbnailUrl()).placeholder(DrawableRes.defaultDownloadImage).into(DownloadViewHolder.getImage(vh));
            }

            //Title
            DownloadViewHolder.getTitle(vh).setText(item.getName());

            //Course label
            if (AppUtils.nullIfEmpty(item.getLectureName()) != null) {
                // The lecture name wins over the course name; with lecture Intro and course
                // Safety, Intro is filled into the translated Lecture pattern and the course is
                // not shown.
                DownloadViewHolder.getCourseLabel(vh).setText(String.format(AppUtils.translate("Lecture: %s"), item.getLectureName()));
            } else if (AppUtils.nullIfEmpty(item.getCourseName()) != null) {
                DownloadViewHolder.getCourseLabel(vh).setText(String.format(AppUtils.translate("Course: %s"), item.getCourseName()));
            } else {
                // Cleared so a recycled row does not keep the label of the item it showed before.
                DownloadViewHolder.getCourseLabel(vh).setText("");
            }

            //Description
            if (AppUtils.nullIfEmpty(item.getDescription()) != null) {
                DownloadViewHolder.getDescription(vh).setVisibility(View.VISIBLE);
                DownloadViewHolder.getDescription(vh).setText(item.getDescription());
            } else {
                // GONE removes the empty description's space, and the text is cleared as well so a
                // recycled row shows nothing stale.
                DownloadViewHolder.getDescription(vh).setVisibility(View.GONE);
                DownloadViewHolder.getDescription(vh).setText("");
            }

            //Download button
            DownloadViewHolder.getDownloadButton(vh).setVisibility(AppUtils.nullIfEmpty(item.getDownloadable()) != null && !item.getDownloadable().equalsIgnoreCase("false") ? View.VISIBLE : View.GONE);
            // The visibility just set shows the button only when downloadable is non-empty and not
            // false in any letter case, so true shows it and FALSE hides it; the tag gives
            // onDownloadClicked the item.
            DownloadViewHolder.getDownloadButton(vh).setTag(item);
            DownloadViewHolder.getDownloadButton(vh).setOnClickListener(v -> onDownloadClicked(v));
            // The whole row is tagged too, so a tap outside the button reaches onItemClick with
            // the same item.
            vh.itemView.setTag(item);
            vh.itemView.setOnClickListener(v -> onItemClicked(v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // View type 0 is a data row and anything else the footer; inflating with a null parent is
        // why onBindViewHolder sets layout params itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds2.downloadItem : LayoutIds2.listFooter, null);
        return viewType == 0 ? new DownloadViewHolder(v) : new FooterViewHolder(v);
    }

    public void setItems(ArrayList<DownloadItem> downloadItems) {
        items = downloadItems;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        // A full redraw keeps the shown rows in line with getItemCount when the footer slot
        // appears or disappears.
        notifyDataSetChanged();
    }

    public interface DownloadListener {
        void onItemClick(DownloadItem downloadItem);

        void onDownloadClick(DownloadItem downloadItem);
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView image;
        private TextView title;
        private TextView courseLabel;
        private TextView description;
        private LinearLayout downloadButton;
        private TextView downloadLabel;

        public DownloadViewHolder(View v) {
            super(v);
            image = v.findViewById(ViewIds.itemImage);
            title = v.findViewById(ViewIds.itemTitle);
            courseLabel = v.findViewById(ViewIds.itemCourseLabel);
            description = v.findViewById(ViewIds.itemDescription);
            downloadButton = v.findViewById(ViewIds.downloadButton);
            downloadLabel = v.findViewById(ViewIds.downloadLabel);
            // Only the label is set here because its text is the same for every row.
            downloadLabel.setText(AppUtils.translate("Download"));
        }

        static LinearLayout getDownloadButton(DownloadViewHolder holder) {
            return holder.downloadButton;
        }

        static RoundedImageView getImage(DownloadViewHolder holder) {
            return holder.image;
        }

        static TextView getDescription(DownloadViewHolder holder) {
            return holder.description;
        }

        static TextView getCourseLabel(DownloadViewHolder holder) {
            return holder.courseLabel;
        }

        static TextView getTitle(DownloadViewHolder holder) {
            return holder.title;
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View v) {
            super(v);
        }
    }
}
