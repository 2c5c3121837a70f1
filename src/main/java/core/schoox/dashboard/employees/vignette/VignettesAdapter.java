/*
 * Binds vignette rows from a list shared with the fragment, plus an optional loading footer row at
 * the end. Each row shows the image through Picasso, with a placeholder while loading and on
 * error, together with the name, the user count and a background colour taken from the item's
 * selected flag. In selection mode a tap highlights that one item and reports it to the listener;
 * otherwise it starts the members listing screen with the vignette's id and name. The fragment
 * supplies data through setData and switches the footer on and off around page loads.
 */
package core.schoox.dashboard.employees.vignette;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import academy.vignette.CourseItem;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.List;

public class VignettesAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * setData stores the fragment's list reference rather than a copy, so pages the fragment
     * appends show after a notify.
     */
    private List items;
    private VignettesFragment.OnVignetteSelectedListener listener;
    /**
     * True in two-pane mode; it decides whether a tap selects or opens a new screen.
     */
    private boolean selectionMode;
    /**
     * While true, getItemCount reports one extra position for the loading row.
     */
    private boolean footerVisible;

    VignettesAdapter() {}

    @Override
    public int getItemCount() {
        // With 20 items and the footer showing this returns 21, and position 20 is the footer.
        return items.size() + (footerVisible ? 1 : 0);
    }

    // The last position shows the loading footer while the next page is fetched
    @Override
    public int getItemViewType(int position) {
        // The footer adds one position after the last loaded vignette while it shows.
        return footerVisible && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders have nothing to bind.
        if (holder instanceof VignetteViewHolder) {
            VignetteViewHolder viewHolder = (VignetteViewHolder) holder;
            CourseItem item = (CourseItem) items.get(position);

            Picasso.get().load(item.getImage()).placeholder(DrawableRes.vignette_placeholder).error(DrawableRes.vignette_placeholder).into(viewHolder.getAvatar());

            viewHolder.getTitle().setText(item.getName());
            // For 12 users this shows "12" followed by the translated " users".
            String userCount = String.format("%s", item.getUsers()) + AppUtils.translate(" users");
            viewHolder.getMemberCount().setText(userCount);

            // The selected flag lives on the item itself, so the highlight survives rebinding and
            // scrolling.
            if (item.isSelected())
                viewHolder.getRowContainer().setBackgroundColor(ContextCompat.getColor(context, ColorRes.selected_row));
            else
                viewHolder.getRowContainer().setBackgroundColor(ContextCompat.getColor(context, ColorRes.default_row));

            // The item is stored as the tag and read back in onItemClicked when opening the
            // members screen.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(v -> {
                onItemClicked(position, item, v);
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates a vignette row; any other type inflates the loading footer.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds2.item_vignette_dashboard : LayoutIds2.item_loading, parent, false);
        return viewType == 0 ? new VignetteViewHolder(view) : new LoadingViewHolder(view);
    }

    /**
     * Replaces the context, list, listener and mode together and redraws every row.
     */
    public void setData(Context context, List items, VignettesFragment.OnVignetteSelectedListener listener, boolean selectionMode) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selectionMode = selectionMode;

        notifyDataSetChanged();
    }

    private void clearSelection() {
        // The cast requires every element of items to be a CourseItem.
        for (CourseItem item : (List<CourseItem>) items)
            item.setSelected(false);
    }

    private void onItemClicked(int position, CourseItem item, View view) {
        if (selectionMode) {
            // The highlight is updated before the listener runs; in two-pane mode the listener
            // shows the details pane.
            selectItem(position);
            listener.onVignetteSelected(item);
        } else {
            CourseItem vignette = (CourseItem) view.getTag();
            Intent intent = new Intent(context, Activity_VignettesDashboardMembersListing.class);
            Bundle bundle = new Bundle();
            bundle.putInt("vignetteId", vignette.getId());
            bundle.putString("vignetteName", vignette.getName());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * This does not notify the RecyclerView, so callers call notifyDataSetChanged themselves.
     */
    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    /**
     * Keeps at most one item selected: all flags are cleared, one is set, and every row is
     * redrawn.
     */
    public void selectItem(int position) {
        clearSelection();
        markSelected(position);
        notifyDataSetChanged();
    }

    private void markSelected(int position) {
        ((CourseItem) items.get(position)).setSelected(true);
    }

    /**
     * Looks up the row's views once so that binding does not search the view tree again.
     */
    public static class VignetteViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rowContainer;
        private ImageView avatar;
        private TextView title;
        private TextView memberCount;

        public VignetteViewHolder(View view) {
            super(view);
            rowContainer = view.findViewById(ViewIds.vignette_row);
            avatar = view.findViewById(ViewIds.vignette_image);
            title = view.findViewById(ViewIds.vignette_name);
            memberCount = view.findViewById(ViewIds.vignette_users);
        }

        ImageView getAvatar() {
            return avatar;
        }

        TextView getTitle() {
            return title;
        }

        RelativeLayout getRowContainer() {
            return rowContainer;
        }

        TextView getMemberCount() {
            return memberCount;
        }
    }

    /**
     * The footer row binds no data.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }
}
