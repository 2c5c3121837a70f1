/*
 * Shows goal items as RecyclerView rows, with an optional loading row appended after the last
 * goal. getItemCount adds one slot when the footer flag is on, and getItemViewType gives that last
 * slot type 1. onCreateViewHolder inflates either the footer layout or a goal row for that type.
 * onBindViewHolder fills only goal rows, so the extra slot never indexes into the list. Callers
 * supply data through setItems, which redraws the whole list, and must register the click callback
 * through setListener before a row is tapped.
 */
package core.schoox.goalListing;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.model2.GoalListItem;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;

public class GoalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference: setItems stores the caller's list itself, so later changes to that list
     * appear at the next bind.
     */
    private ArrayList<GoalListItem> items = new ArrayList();
    private OnGoalClickListener listener;


    /**
     * When true, one extra row after the last goal uses the loading layout; it starts false.
     */
    private boolean showLoadingFooter;

    @Override
    public int getItemViewType(int position) {
        // With 5 goals and the footer on, the count is 6 and only position 5 gets type 1 (the
        // footer); every other position is type 0, a goal row.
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

    public void setItems(ArrayList<GoalListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnGoalClickListener pListener) {
        listener = pListener;
    }

    /**
     * Only flips the flag, which getItemCount and getItemViewType read on their next call; no
     * notify call is made here.
     */
    public void setLoadingFooterShown(boolean showLoadingFooter) {
        this.showLoadingFooter = showLoadingFooter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders fail this check, so the footer position, one past the end of items, is
        // never used as an index.
        if (holder instanceof GoalViewHolder) {
            final GoalListItem goal = items.get(position);
            final Context context = holder.itemView.getContext();

            ((GoalViewHolder) holder).titleText.setText(goal.getTitle());
            ((GoalViewHolder) holder).descriptionText.setText(DateTimeUtils.formatText(goal.getDescription()));


            // Notes that are empty or the literal text null (any case) hide the notes line;
            // anything else is formatted and shown.
            if ("".equalsIgnoreCase(goal.getNotes()) || "null".equalsIgnoreCase(goal.getNotes())) {
                ((GoalViewHolder) holder).notesText.setVisibility(View.GONE);
            } else {
                ((GoalViewHolder) holder).notesText.setVisibility(View.VISIBLE);
                ((GoalViewHolder) holder).notesText.setText(DateTimeUtils.formatText(goal.getNotes()));
            }

            ((GoalViewHolder) holder).ownerText.setText(String.format(AppUtils.localize("by %s"), goal.getUser().getName()));
            ((GoalViewHolder) holder).kindText.setText(goal.getType());

            // Each type branch picks a text colour, a badge background and the placeholder Picasso
            // shows while the photo loads.
            int placeHolderRes;
            // Type names compare case-insensitively, and any other type falls to the default
            // styling. The supervisor branch also replaces the raw type text set just above with a
            // localized label.
            if (goal.getType().equalsIgnoreCase("Organizational")) {
                ((GoalViewHolder) holder).kindText.setTextColor(ContextCompat.getColor(context, ColorRes.goalTypeOrganizational));
                ((GoalViewHolder) holder).kindText.setBackground(ContextCompat.getDrawable(context, DrawableRes.organizationalTypeBackground));
                placeHolderRes = DrawableRes.organizationalPlaceholder;
            } else if (goal.getType().equalsIgnoreCase("Assigned by Supervisor")) {
                ((GoalViewHolder) holder).kindText.setTextColor(ContextCompat.getColor(context, ColorRes.goalTypeSupervisor));
                ((GoalViewHolder) holder).kindText.setBackground(ContextCompat.getDrawable(context, DrawableRes.supervisorTypeBackground));
                ((GoalViewHolder) holder).kindText.setText(AppUtils.localize("by Supervisor"));
                placeHolderRes = DrawableRes.supervisorPlaceholder;

            } else {
                ((GoalViewHolder) holder).kindText.setTextColor(ContextCompat.getColor(context, ColorRes.goalTypeDefault));
                ((GoalViewHolder) holder).kindText.setBackground(ContextCompat.getDrawable(context, DrawableRes.defaultTypeBackground));
                placeHolderRes = DrawableRes.defaultPlaceholder;
            }

            // Loads the goal photo into the circular avatar and shows the type-specific
            // placeholder chosen above until the image arrives.
            Picasso.get()
                    .load(goal.getPhoto())
                    .placeholder(placeHolderRes)
                    .into(((GoalViewHolder) holder).avatar);

            // Both branches set the start drawable, so a recycled row that showed an icon loses it
            // when the new goal has none.
            if (goal.hasCategoryIcon()) {
                ((GoalViewHolder) holder).categoryText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, DrawableRes.categoryIcon), null, null, null);
            } else {
                ((GoalViewHolder) holder).categoryText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
            ((GoalViewHolder) holder).categoryText.setText(goal.getCategory());


            Drawable progressDrawable;
            // Multiplies the percentage by 10L, so the arithmetic is done in long, then caps it at
            // 1000. For example, 33% gives 330 and the low drawable, 34% gives 340 and medium, and
            // 67% gives 670 and high.
            long progress = Math.min(goal.getProgress() * 10L, 1000L);

            if (progress <= 333) {
                progressDrawable = ContextCompat.getDrawable(context, DrawableRes.goalProgressLow);
            } else if (progress < 666) {
                progressDrawable = ContextCompat.getDrawable(context, DrawableRes.goalProgressMedium);
            } else {
                progressDrawable = ContextCompat.getDrawable(context, DrawableRes.goalProgressHigh);
            }

            ((GoalViewHolder) holder).progressBar.setProgressDrawable(progressDrawable);
            ((GoalViewHolder) holder).progressBar.setProgress((int) progress);


            // Archived takes precedence over completed. Completed needs exactly 100 on a goal that
            // is not continuous, so a continuous goal at 100% still shows its bar. The bar is
            // filled above even when it is hidden here.
            if (goal.isArchived()) {
                ((GoalViewHolder) holder).statusText.setText(AppUtils.localize("Archived"));
                ((GoalViewHolder) holder).statusText.setTextColor(ContextCompat.getColor(context, ColorRes.archivedText));

                ((GoalViewHolder) holder).progressBar.setVisibility(View.GONE);
                ((GoalViewHolder) holder).statusText.setVisibility(View.VISIBLE);

            } else if (goal.getProgress() == 100 && !goal.isContinuous()) {
                ((GoalViewHolder) holder).statusText.setText(AppUtils.localize("Completed"));
                ((GoalViewHolder) holder).statusText.setTextColor(ContextCompat.getColor(context, ColorRes.completedText));

                ((GoalViewHolder) holder).progressBar.setVisibility(View.GONE);
                ((GoalViewHolder) holder).statusText.setVisibility(View.VISIBLE);

            } else {
                ((GoalViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((GoalViewHolder) holder).statusText.setVisibility(View.GONE);
            }

            // Set on every bind through the final local, so a recycled row calls back with the
            // goal it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Called without a null check, so setListener must have been called before any
                    // goal row can be tapped.
                    listener.onGoalClick(goal);
                }
            });


            // A zero or negative count hides the line. Exactly 1 uses the singular text, and any
            // other count is formatted, e.g. 3 becomes the localized pattern filled with 3.
            if (goal.getTaskCount() > 0) {
                ((GoalViewHolder) holder).taskCountText.setVisibility(View.VISIBLE);

                if (goal.getTaskCount() == 1) {
                    ((GoalViewHolder) holder).taskCountText.setText(AppUtils.localize("1 task"));
                } else {
                    ((GoalViewHolder) holder).taskCountText.setText(String.format(AppUtils.localize("%d tasks"), goal.getTaskCount()));
                }
            } else {
                ((GoalViewHolder) holder).taskCountText.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates a goal row; any other value inflates the loading footer layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(((viewType == 0) ? LayoutIds2.itemGoal : LayoutIds2.itemLoadingFooter), null);

        return ((viewType == 0) ? new GoalViewHolder(view) : new LoadingViewHolder(view));
    }


    /**
     * View Holder for the footer row.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the child views once per inflated row and applies the app typeface there, with the
     * title in bold, so onBindViewHolder only sets content.
     */
    public class GoalViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatar;
        private TextView titleText, descriptionText, ownerText, kindText, categoryText, statusText, notesText, taskCountText;
        private ProgressBar progressBar;
        private View goalLayout;

        public GoalViewHolder(View item) {
            super(item);

            avatar = item.findViewById(ViewIds.goalAvatar);

            titleText = item.findViewById(ViewIds.goalTitle);
            titleText.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);


            ownerText = item.findViewById(ViewIds.goalOwner);
            ownerText.setTypeface(AppUtils.defaultTypeface);

            categoryText = item.findViewById(ViewIds.goalCategory);
            categoryText.setTypeface(AppUtils.defaultTypeface);

            notesText = item.findViewById(ViewIds.goalNotes);
            notesText.setTypeface(AppUtils.defaultTypeface);

            kindText = item.findViewById(ViewIds.goalType);
            kindText.setTypeface(AppUtils.defaultTypeface);

            statusText = item.findViewById(ViewIds.goalStatus);

            progressBar = item.findViewById(ViewIds.goalProgress);

            descriptionText = item.findViewById(ViewIds.goalDescription);
            descriptionText.setTypeface(AppUtils.defaultTypeface);

            goalLayout = item.findViewById(ViewIds.goalLayout);
            taskCountText = item.findViewById(ViewIds.goalTaskCount);
        }
    }


    /**
     * Receives the goal item of the tapped row.
     */
    public interface OnGoalClickListener {
        void onGoalClick(GoalListItem goal);
    }

}
