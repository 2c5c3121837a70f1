/*
 * Lists one member's on-the-job trainings in a RecyclerView: view type 0 is a training row bound
 * from a SyraLorItem, and type 1 is a loading row added after the items while the loading flag is
 * set. setItems replaces the list and refreshes. setLoading changes only the flag, so the row
 * count grows or shrinks by one only after the caller notifies. Tapping a training row passes the
 * item and its bound position to the listener.
 */
package dorroren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One member's on-the-job trainings on the member dashboard, in the training row layout; while a
 * page loads, a loading row follows the items. A tap hands the training to the listener.
 */
public class SyraLorAdapter extends RecyclerView.Adapter {

    public interface AdapterListener {
        void onItemClick(SyraLorItem item, int pos);
    }

    private final Context context;
    private final AdapterListener listener;
    /**
     * A raw list whose elements are cast to SyraLorItem on bind; setItems keeps the caller's list,
     * not a copy.
     */
    private List items = new ArrayList();
    private boolean loading;

    public SyraLorAdapter(Context context, AdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return loading;
    }

    /** Does not notify; callers call notifyDataSetChanged afterwards. */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemCount() {
        // The loading flag adds one row after the last item; for example, 10 items while loading
        // give 11 rows, and the last one is the loading row.
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the items is the loading row.
        return position < items.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(viewType == 0 ? LayoutIds2.syraLorItem : LayoutIds2.loadingItem, parent, false);
        // The loading row has nothing to bind, so an anonymous holder just wraps its view.
        return viewType == 0 ? new ItemHolder(v) : new RecyclerView.ViewHolder(v) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows are skipped here.
        if (!(holder instanceof ItemHolder)) return;
        ItemHolder h = (ItemHolder) holder;
        SyraLorItem item = (SyraLorItem) items.get(position);
        // The same drawable serves as both placeholder and error image.
        Picasso.get().load(item.getPhoto()).placeholder(DrawableRes.onTransferCompleted).error(DrawableRes.onTransferCompleted).into(h.image);
        h.title.setText(item.getName());
        h.progressText.setText(item.getProgress() + "%");
        // A null or empty course title counts as standalone, and the course name view is hidden.
        if (AppUtils.emptyToNull(item.getCourseTitle()) != null) {
            h.courseLabel.setText(AppUtils.translate("For the course:"));
            h.courseName.setText(item.getCourseTitle());
            h.courseName.setVisibility(View.VISIBLE);
        } else {
            h.courseLabel.setText(AppUtils.translate("Standalone"));
            h.courseName.setVisibility(View.GONE);
        }
        // The position captured at bind time is passed to the listener, even if rows have moved
        // since.
        h.itemView.setOnClickListener(v -> listener.onItemClick(item, position));
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView progressText;
        final TextView courseLabel;
        final TextView courseName;

        ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ViewIds.itemImage);
            title = itemView.findViewById(ViewIds.itemTitle);
            progressText = itemView.findViewById(ViewIds.progressText);
            courseLabel = itemView.findViewById(ViewIds.courseLabel);
            courseName = itemView.findViewById(ViewIds.courseName);
        }
    }
}
