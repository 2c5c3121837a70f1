/*
 * Shows members and their goal progress as RecyclerView rows, with an optional loading row after
 * the last member. The footer flag adds one slot to the count and makes the last position type 1,
 * which onCreateViewHolder turns into the footer layout. onBindViewHolder fills only member rows:
 * a progress bar with a percentage, or a no-goals message when progress is missing or negative.
 * setItems redraws the whole list, and taps reach the listener only if one is set.
 */
package core.schoox.goalListing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.model2.Member;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

public class GoalSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference: setItems stores the caller's list itself, without copying.
     */
    private ArrayList<Member> items = new ArrayList();
    private OnSummaryClickListener listener;

    /**
     * When true, getItemCount reports one row more than items, and that last row is the footer.
     */
    private boolean showLoadingFooter;

    @Override
    public int getItemViewType(int position) {
        if (showLoadingFooter && position == getItemCount() - 1)
            return 1;

        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size() + (showLoadingFooter ? 1 : 0);
    }

    public boolean isLoadingFooterShown() {
        return showLoadingFooter;
    }

    public void setItems(ArrayList<Member> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnSummaryClickListener pListener) {
        listener = pListener;
    }

    /**
     * Only changes the flag; the count and view types follow on their next call, and no notify
     * call is made here.
     */
    public void setLoadingFooterShown(boolean showLoadingFooter) {
        this.showLoadingFooter = showLoadingFooter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder is skipped, so its position, equal to items.size(), is never looked up
        // in items.
        if (holder instanceof SummaryViewHolder) {
            final Member member = items.get(position);
            final Context context = holder.itemView.getContext();

            ((SummaryViewHolder) holder).emptyText.setText(AppUtils.localize("No assigned Goals"));
            // Progress is a nullable Integer. Null or any negative value shows the empty message
            // and makes the progress area INVISIBLE, which keeps its space in the row.
            if (member.getProgress() == null || member.getProgress() < 0) {
                ((SummaryViewHolder) holder).emptyText.setVisibility(View.VISIBLE);
                ((SummaryViewHolder) holder).progressContainer.setVisibility(View.INVISIBLE);
            } else {
                ((SummaryViewHolder) holder).emptyText.setVisibility(View.GONE);
                ((SummaryViewHolder) holder).progressContainer.setVisibility(View.VISIBLE);
                Drawable progressDrawable;
                // Scales the percentage by ten and caps it at 1000. For example, 50% gives 500 and
                // the medium drawable, and 120% is capped at 1000 while the label still shows
                // 120%.
                long progress = Math.min(member.getProgress() * 10, 1000);

                if (progress <= 333) {
                    progressDrawable = ContextCompat.getDrawable(context, DrawableRes.summaryProgressLow);
                } else if (progress < 666) {
                    progressDrawable = ContextCompat.getDrawable(context, DrawableRes.summaryProgressMedium);
                } else {
                    progressDrawable = ContextCompat.getDrawable(context, DrawableRes.summaryProgressHigh);
                }

                ((SummaryViewHolder) holder).progressBar.setProgressDrawable(progressDrawable);
                ((SummaryViewHolder) holder).progressBar.setProgress((int) progress);
                ((SummaryViewHolder) holder).percentText.setText(member.getProgress() + "%");
            }

            ((SummaryViewHolder) holder).titleText.setText(member.getName());

            // If the image fails to load, the default avatar drawable is shown instead.
            Picasso.get()
                    .load(member.getImage())
                    .error(DrawableRes.defaultAvatar)
                    .into(((SummaryViewHolder) holder).avatar);

            ((SummaryViewHolder) holder).rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The null check lets rows be shown and tapped before any listener is
                    // registered.
                    if (listener != null)
                        listener.onSummaryClick(member);
                }
            });


        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates a summary row; any other value inflates the loading footer layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(((viewType == 0) ? LayoutIds2.itemGoalSummary : LayoutIds2.itemLoadingFooter), null);

        return ((viewType == 0) ? new SummaryViewHolder(view) : new SummaryLoadingViewHolder(view));
    }


    /**
     * View Holder for the footer row.
     */
    public class SummaryLoadingViewHolder extends RecyclerView.ViewHolder {
        public SummaryLoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Finds the row's child views once per inflated row so each bind only sets content.
     */
    public class SummaryViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView avatar;
        private TextView titleText, percentText, emptyText;
        private ProgressBar progressBar;
        private RelativeLayout progressContainer, rowLayout;

        public SummaryViewHolder(View item) {
            super(item);

            avatar = item.findViewById(ViewIds.summaryAvatar);
            titleText = item.findViewById(ViewIds.summaryTitle);
            emptyText = item.findViewById(ViewIds.summaryEmptyText);
            progressContainer = item.findViewById(ViewIds.summaryProgressContainer);
            progressBar = item.findViewById(ViewIds.goalProgress);
            percentText = item.findViewById(ViewIds.summaryPercent);
            rowLayout = item.findViewById(ViewIds.summaryRow);

        }
    }


    public interface OnSummaryClickListener {
        void onSummaryClick(Member member);
    }

}
