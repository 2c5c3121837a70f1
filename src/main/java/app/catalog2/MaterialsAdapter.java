/*
 * Shows DownloadItem rows in a RecyclerView, followed by one loading-footer row while another page
 * is being fetched. The owner supplies the rows through setItems and toggles the footer through
 * setLoading; both notify a full data change. onCreateViewHolder picks the row or footer layout
 * from getItemViewType. onBindViewHolder fills material rows and sends row taps to the listener's
 * onMaterialSelected and action-button taps to its onMaterialAction.
 */
package app.catalog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class MaterialsAdapter extends RecyclerView.Adapter {

    /**
     * When true, one extra position follows the items and holds the footer.
     */
    private boolean loading = false;
    private ArrayList items = new ArrayList();
    private MaterialActionListener listener;

    public MaterialsAdapter(MaterialActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 20 items with loading set give 21 positions, and the last one is the
        // footer.
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is the footer and 0 is a material row; onCreateViewHolder chooses the layout
        // and holder type from this value.
        if (loading && position == getItemCount() - 1)
            return 1;
        return 0;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The list is kept by reference. The fragment appends later pages to the same list object and
     * then calls this again to refresh.
     */
    public void setItems(ArrayList materials) {
        this.items = materials;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MaterialViewHolder) {
            MaterialViewHolder viewHolder = (MaterialViewHolder) holder;
            Context context = viewHolder.itemView.getContext();

            // Only material holders reach this point, and they only occupy positions below
            // items.size(), so this index is always in range.
            DownloadItem item = (DownloadItem) items.get(position);

            // A URL that passes the emptyToNull check is loaded through Picasso with a
            // placeholder. Otherwise the placeholder is set directly, which also clears the image
            // a recycled row showed before.
            if (AppUtils.emptyToNull(item.getThumbnailUrl()) != null) {
                Picasso.get().load(item.getThumbnailUrl()).placeholder(DrawableRes.materialPlaceholder).into(viewHolder.thumbnail);
            } else {
                viewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.materialPlaceholder));
            }
            viewHolder.title.setText(item.getName());
            // Lecture name wins over course name; when both are empty the subtitle is cleared,
            // so a recycled row does not keep the previous text.
            if (AppUtils.emptyToNull(item.getLectureName()) != null) {
                viewHolder.subtitle.setText(
                        String.format(AppUtils.localize("Lecture: %s"), item.getLectureName())
                );
            } else if (AppUtils.emptyToNull(item.getCourseName()) != null) {
                viewHolder.subtitle.setText(
                        String.format(AppUtils.localize("Course: %s"), item.getCourseName())
                );
            } else {
                viewHolder.subtitle.setText("");
            }

            // Text and visibility are both set on every bind, so a row without a description
            // collapses the label (GONE) instead of showing stale text.
            viewHolder.label.setText(AppUtils.emptyToNull(item.getDescription()) != null ? item.getDescription() : "");
            viewHolder.label.setVisibility(AppUtils.emptyToNull(item.getDescription()) != null ? View.VISIBLE : View.GONE);
            // The button becomes INVISIBLE, keeping its space, when the file URL fails the
            // emptyToNull check or is the literal string "false" in any letter case.
            viewHolder.playButton.setVisibility(
                    AppUtils.emptyToNull(item.getFileUrl()) == null || item.getFileUrl().equalsIgnoreCase("false") ? View.INVISIBLE : View.VISIBLE
            );
            // The click listener reads the item back from the tag, so it acts on whatever item
            // this holder was last bound to.
            viewHolder.playButton.setTag(item);
            viewHolder.playButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DownloadItem clickedItem = (DownloadItem) view.getTag();
                            listener.onMaterialAction(clickedItem);
                        }
                    }
            );

            // Whole-row taps use the same tag lookup as the action button but go to
            // onMaterialSelected.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DownloadItem clickedItem = (DownloadItem) view.getTag();
                            listener.onMaterialSelected(clickedItem);
                        }
                    }
            );
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated against the parent without attaching, so the row root keeps its declared layout
        // params.
        View view = inflater.inflate(viewType == 0 ? LayoutIds2.materialItem : LayoutIds2.loadingItem, parent, false);
        // The footer holder has no views to bind, and onBindViewHolder skips it.
        return viewType == 0 ? new MaterialViewHolder(view) : new LoadingViewHolder(view);
    }

    /**
     * Looks up the row's views once at creation so that binding only sets their values.
     */
    public class MaterialViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView subtitle;
        private TextView label;
        private RoundedImageView thumbnail;
        private ImageView playButton;


        public MaterialViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(ViewIds.materialThumbnail);
            title = itemView.findViewById(ViewIds.materialTitle);
            subtitle = itemView.findViewById(ViewIds.materialSubtitle);
            label = itemView.findViewById(ViewIds.materialLabel);
            playButton = itemView.findViewById(ViewIds.materialActionButton);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Separates two actions: a tap on the whole row and a tap on its action button.
     */
    public interface MaterialActionListener {

        void onMaterialSelected(DownloadItem item);

        void onMaterialAction(DownloadItem item);
    }
}
