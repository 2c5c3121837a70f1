/*
 * Draws one cell for each Progress step of a single ChainActivity, in list order. Each cell's
 * container color follows the step's score. Its background panel is shown, and colored by time
 * unit, only when the step is enabled. Its icon is shown, and picked by time unit, only when the
 * step is visible. A click on any cell is forwarded with the owning ChainActivity, not the step,
 * so the listener works at activity level.
 */
package core.schoox.dashboard.onboarding.profile;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Schoox;

import app.dashboard.model.ChainActivity;
import app.dashboard.model.Progress;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class IconAdapter extends RecyclerView.Adapter {

    /**
     * The activity whose steps are shown; getItemCount and bindItem both read its step list.
     */
    private ChainActivity item;
    private IconListener listener;

    public IconAdapter(ChainActivity item, IconListener listener) {

        this.item = item;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        // A null step list counts as empty, so no cells are drawn.
        return this.item.getSteps() != null ? this.item.getSteps().size() : 0;
    }

    public void bindItem(@NonNull IconAdapter.IconViewHolder holder, int position) {

        holder.item = this.item.getSteps().get(position);
        // Scores 1 and 2 have their own colors; any other score, including 0, uses the default
        // color.
        holder.container.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), (holder.item.getScore() == 1) ? ColorRes.colorScoreOne : ((holder.item.getScore() == 2) ? ColorRes.colorScoreTwo : ColorRes.colorScoreDefault)));
        // A disabled step hides the background panel entirely, so the switch below runs only for
        // enabled steps.
        holder.background.setVisibility((holder.item.isEnabled()) ? View.VISIBLE : View.GONE);

        if (holder.item.isEnabled()) {

            // Units 1, 2 and 4 have their own colors; unit 3 and every unmatched unit share the
            // same fallback color.
            switch (holder.item.getTimeUnit()) {

                case 1:
                    holder.background.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorRes.colorTypeOne));
                    break;

                case 2:
                    holder.background.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorRes.colorTypeTwo));
                    break;

                case 3:
                    holder.background.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorRes.colorTypeOther));
                    break;

                case 4:
                    holder.background.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorRes.colorTypeFour));
                    break;

                default:
                    holder.background.setBackgroundColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorRes.colorTypeOther));
                    break;
            }
        }

        holder.iconView.setVisibility((holder.item.isVisible()) ? View.VISIBLE : View.GONE);

        if (holder.item.isVisible()) {
            // Clearing first matters because applyIcon sets nothing for a unit without an icon,
            // such as 5; without this, a recycled cell would still show the previous step's
            // drawable.
            holder.iconView.setImageDrawable(null);
            applyIcon(holder.iconView, holder.item.getTimeUnit(), false);
        }
    }

    @NonNull
    @Override
    public IconAdapter.IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.iconItem, parent, false);

        return new IconViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        bindItem((IconViewHolder) holder, position);
    }

    /**
     * Maps a time unit to an icon. Units 1, 2, 3, 4, 6 and 7 have one; any other unit leaves icon
     * at 0 and the view untouched. With clear true the icon is tinted with a MULTIPLY color filter
     * and the layout params are not reapplied; with clear false the params are applied and no tint
     * is set.
     */
    private void applyIcon(ImageView view, int unit, boolean clear) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        int icon = 0;

        switch (unit) {

            case 1:
                icon = DrawableRes.iconCourse;
                // Passing 0 for ALIGN_PARENT_END leaves the icon not pinned to the parent's end
                // edge.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                break;

            case 2:
                icon = DrawableRes.iconLearningPath;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                break;

            case 3:
                icon = DrawableRes.iconAnnouncement;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                break;

            case 4:
                icon = DrawableRes.iconSkills;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                break;

            case 6:
                icon = DrawableRes.iconInvitationCourse;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                break;

            case 7:
                icon = DrawableRes.iconInvitationPath;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                break;
        }

        if (icon != 0) {

            view.setImageDrawable(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), icon));

            if (clear) {

                view.setColorFilter(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorRes.colorIconTint),
                        PorterDuff.Mode.MULTIPLY);
            }
            else {

                view.setLayoutParams(layoutParams);
            }
        }

    }

    class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Progress item;
        ImageView iconView;
        LinearLayout container;
        RelativeLayout background;

        IconViewHolder(View itemView) {

            super(itemView);

            container = itemView.findViewById(ViewIds.iconContainer);
            iconView = itemView.findViewById(ViewIds.iconView);
            background = itemView.findViewById(ViewIds.iconBackground);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The listener may be null, in which case clicks are ignored.
            if (listener != null) {

                // A click on any step reports the whole activity
                listener.onItemClick(IconAdapter.this.item);
            }
        }
    }

    public interface IconListener {

        void onItemClick(ChainActivity item);
    }
}
