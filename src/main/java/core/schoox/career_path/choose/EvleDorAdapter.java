/*
 * Binds a list of jobs into expandable RecyclerView rows and forwards row and button taps, by
 * position, to an EvleDorListener. Each Job's selected flag decides whether its details panel is
 * open. Its enrolled flag decides whether the panel shows a not-started section or the ranking,
 * first store rank and skill progress from its record. The list is held by reference, so the
 * adapter redraws whatever changes the caller makes to it before calling refresh or
 * updateItemResult.
 */
package core.schoox.career_path.choose;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.CircleProgress;

import career.path.EvleDor;
import career.path.Store;

import app.evledor.Job;

import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class EvleDorAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Job> items;
    /**
     * May be null; every callback is guarded, and a row tap then only toggles the panel locally.
     */
    private EvleDorListener listener;


    public interface EvleDorListener {
        void onPreviewPath(int position);

        void onFollowPath(int position);

        void onItemToggled(int position);

        void onStartPath(int position);

    }

    public EvleDorAdapter(Context context, List<Job> items,EvleDorListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Fills one recycled row from items at position. The panel and arrow are derived from
     * isSelected, so an expanded row stays expanded when it scrolls back into view.
     */
    public void bindItem(final EvleDorViewHolder holder, final int position) {
        Job currentItem = items.get(position);
        holder.titleView.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
        holder.titleView.setText(currentItem.getName());

        holder.rankingLabel.setTypeface(AppUtils.defaultTypeface);
        String rankingLabel = AppUtils.localize("Your Ranking:");
        holder.rankingLabel.setText(rankingLabel);
        holder.rankingValue.setTypeface(AppUtils.defaultTypeface);
        holder.jobLabel.setTypeface(AppUtils.defaultTypeface);
        holder.jobValue.setTypeface(AppUtils.defaultTypeface);
        holder.previewButton.setText(AppUtils.localize("Preview Path"));
        holder.followButton.setText(AppUtils.localize("Follow Path"));
        holder.progressText.setTypeface(AppUtils.defaultTypeface);
        holder.strengthLabel.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
        holder.strengthLabel.setText(AppUtils.localize("Your Jobs Strength"));

        holder.detailsLayout.setVisibility(currentItem.isSelected() ? View.VISIBLE : View.GONE);

        holder.pathIcon.setImageDrawable(AppUtils.getTintedDrawable(holder.itemView.getContext(), DrawableRes.y3, Color.parseColor("#a3acb1")));

        if (currentItem.isSelected()) {
            holder.arrowIcon.setImageDrawable(ContextCompat.getDrawable(context,DrawableRes.E));
        } else {
            holder.arrowIcon.setImageDrawable(ContextCompat.getDrawable(context,DrawableRes.t));
        }

        // Not-enrolled jobs show only the not-started section. The ranking, store and progress
        // fields and the two button handlers are filled only for enrolled jobs, since those need a
        // record.
        if(!items.get(position).isEnrolled()){
            holder.notStartedLayout.setVisibility(View.VISIBLE);
        }else{
            holder.notStartedLayout.setVisibility(View.GONE);
            // A rank of "" or the text "null" shows as blank; any other value must be a decimal
            // integer string, because it goes through Integer.parseInt before formatRank.
            if(currentItem.getRecord().getRank().equals("") || currentItem.getRecord().getRank().equals("null")){
                holder.rankingValue.setText("");
            }else{
                holder.rankingValue.setText(AppUtils.formatRank(Integer.parseInt(currentItem.getRecord().getRank())));
            }

            // Only the first store is shown; with no stores the job label and value are cleared.
            if(!currentItem.getRecord().getStores().isEmpty()){
                Store store = (Store) currentItem.getRecord().getStores().get(0);
                holder.jobLabel.setText(store.getName() + ":");
                if(store.getRank().equals("") || store.getRank().equals("null")){
                    holder.jobValue.setText("");
                }else{
                    holder.jobValue.setText(AppUtils.formatRank(Integer.parseInt(store.getRank())));
                }
            }else{
                holder.jobLabel.setText("");
                holder.jobValue.setText("");
            }
            // The skill value drives both the circle and its label, so 45 becomes a 45 progress
            // and the text "45%".
            holder.progressView.setProgress(currentItem.getRecord().getYourSkill());
            holder.progressText.setText(currentItem.getRecord().getYourSkill() + "%");

            // The position is stored as each button's tag so the shared handlers below can read it
            // back. Tapping the follow button reports onFollowPath, and tapping the preview button
            // reports onPreviewPath.
            holder.followButton.setOnClickListener(previewClickListener);
            holder.followButton.setTag(position);

            holder.previewButton.setOnClickListener(followClickListener);
            holder.previewButton.setTag(position);
        }

        // A new handler is made on each bind and captures this row's position. Tapping a
        // not-enrolled job first asks the listener to start its path, then reports the toggle,
        // then flips the panel locally.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    if(!items.get(position).isEnrolled()){
                        listener.onStartPath(position);
                    }
                    listener.onItemToggled(position);
                }

                holder.detailsLayout.setVisibility(holder.detailsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // The new visibility is written back to the job's selected flag so that later
                // binds keep the same open or closed state.
                items.get(position).setSelected(holder.detailsLayout.getVisibility() == View.VISIBLE);

                if (holder.detailsLayout.getVisibility() == View.VISIBLE) {
                    holder.arrowIcon.setImageDrawable(ContextCompat.getDrawable(context,DrawableRes.E));
                } else {
                    holder.arrowIcon.setImageDrawable(ContextCompat.getDrawable(context,DrawableRes.t));
                }
            }
        });
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; viewType is not used,
     * since there is a single row layout.
     */
    public EvleDorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(LayoutIds2.ka, parent, false);
        return new EvleDorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EvleDorViewHolder)  holder, position);
    }

    /**
     * Redraws every row; callers remove the job from the shared list before calling this.
     */
    public void refresh(int deletedPosition) {
        notifyDataSetChanged();
    }

    /**
     * Marks the job enrolled and stores the loaded record on it, then redraws so the row swaps its
     * not-started section for the ranking view.
     */
    public void updateItemResult(EvleDor result, int position) {
        items.get(position).setEnrolled(true);
        items.get(position).setRecord(result);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the view
     * tree again.
     */
    public class EvleDorViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        RelativeLayout detailsLayout;
        ImageView arrowIcon;
        ImageView pathIcon;
        TextView rankingLabel;
        TextView rankingValue;
        TextView jobLabel;
        TextView jobValue;
        TextView strengthLabel;
        CircleProgress progressView;
        TextView progressText;
        Button previewButton;
        Button followButton;
        RelativeLayout rowLayout;
        RelativeLayout notStartedLayout;

        public EvleDorViewHolder(View view) {
            super(view);

            rowLayout = view.findViewById(ViewIds.km);
            titleView = view.findViewById(ViewIds.oZ);

            detailsLayout = view.findViewById(ViewIds.T3);
            arrowIcon = view.findViewById(ViewIds.Jo);
            pathIcon = view.findViewById(ViewIds.Oo);
            rankingLabel = view.findViewById(ViewIds.pX);
            rankingValue = view.findViewById(ViewIds.oX);
            jobLabel = view.findViewById(ViewIds.GT);
            jobValue = view.findViewById(ViewIds.FT);
            previewButton = view.findViewById(ViewIds.h4);
            followButton = view.findViewById(ViewIds.f4);
            progressView = view.findViewById(ViewIds.mG);
            progressText = view.findViewById(ViewIds.oG);
            strengthLabel = view.findViewById(ViewIds.rG);
            notStartedLayout = view.findViewById(ViewIds.us);
        }
    }

    /**
     * Shared by every follow button; the position comes from the tag set in bindItem, and the int
     * cast unboxes the Integer tag.
     */
    private View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if(listener != null){
                listener.onFollowPath(position);
            }
        }
    };

    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if(listener != null){
                listener.onPreviewPath(position);
            }
        }
    };

}
