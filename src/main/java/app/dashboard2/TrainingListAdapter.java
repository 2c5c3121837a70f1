/*
 * Shows TrainingItem rows in a RecyclerView, each with a photo, a name and a progress bar, and can
 * end the list with a loading footer. bind supplies the context, the list and the listener, then
 * refreshes the view. Tapping a row calls the listener with the item at the row's tagged position,
 * and tapping a photo opens that item's profile by id. setLoading only stores the flag and does
 * not notify the adapter.
 */
package app.dashboard2;

import app.profile.ProfileLauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class TrainingListAdapter extends RecyclerView.Adapter {
    /**
     * Set by bind; getItemCount dereferences it, so bind must run before the RecyclerView asks for
     * a count.
     */
    private List items;
    private Context context;
    private OnTrainingSelectedListener listener;
    private boolean loading;

    public interface OnTrainingSelectedListener {
        void onTrainingSelected(TrainingItem trainingItem);
    }

    /**
     * Reads the item position from the tag set in onBindViewHolder, removes itself from the view
     * while the selection callback runs and attaches itself again afterwards; notifyDataSetChanged
     * redraws every row.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.logMessage("employee pressed");
            view.setOnClickListener(null);
            if (listener != null) {
                listener.onTrainingSelected(((TrainingItem) items.get((Integer) view.getTag())));
            }
            notifyDataSetChanged();
            view.setOnClickListener(rowClickListener);
        }
    };

    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the position recorded in onBindViewHolder and is used as an index into
            // items.
            TrainingItem item = (TrainingItem) items.get((Integer) view.getTag());
            ProfileLauncher.openProfile(context, item.getId());
        }
    };

    public class TrainingViewHolder extends RecyclerView.ViewHolder {

        private final RoundedImageView photo;
        private final TextView name;
        private final TextView progressLabel;
        private final ProgressBar progressBar;
        private final TextView progressPercent;

        public TrainingViewHolder(View view) {
            super(view);
            photo = view.findViewById(ViewIds.photoImage);
            name = view.findViewById(ViewIds.nameText);
            progressLabel = view.findViewById(ViewIds.progressLabelText);
            progressBar = view.findViewById(ViewIds.progressBar);
            progressPercent = view.findViewById(ViewIds.progressPercentText);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // While loading, the last row is the loading footer.
    @Override
    public int getItemViewType(int position) {
        // getItemCount counts only the list, so the footer takes the place of its last entry
        // rather than adding a row.
        if (!loading || position != (getItemCount() - 1)) {
            return 0;
        } else {
            return 1;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TrainingViewHolder) {
            TrainingItem item = (TrainingItem) items.get(position);
            TrainingViewHolder viewHolder = (TrainingViewHolder) holder;
            // The placeholder is set first so a recycled view does not keep the previous row's
            // photo while Picasso loads; the same placeholder is shown if loading fails.
            viewHolder.photo.setImageResource(DrawableRes.userPlaceholder);
            Picasso.get().load(item.getPhoto()).error(DrawableRes.userPlaceholder).into(viewHolder.photo);
            viewHolder.photo.setTag(position);
            viewHolder.photo.setOnClickListener(profileClickListener);
            viewHolder.name.setText(item.getName());
            viewHolder.progressLabel.setText(AppUtils.translate("Progress:"));
            viewHolder.progressBar.setProgress(item.getProgress());
            // Progress 40 shows as "40 %", with a space before the sign.
            String percent = item.getProgress() + " %";
            viewHolder.progressPercent.setText(percent);
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(rowClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int layout;

        // View type 0 inflates a training row and any other type the loading footer;
        // onBindViewHolder leaves footers untouched.
        layout = viewType == 0 ? LayoutIds2.trainingListItem : LayoutIds2.loadingFooter;
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);

        if (viewType == 0) {
            return new TrainingViewHolder(view);
        } else {
            return new LoadingViewHolder(view);
        }
    }

    /**
     * Keeps a reference to the caller's list and redraws everything, so changes made to that list
     * show up on the next bind pass.
     */
    public void bind(Context context, List items, OnTrainingSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
