/*
 * Shows one card per profile game level, pairing the badge already earned with the next one to
 * earn, plus a line about the points still needed and an optional credits help link. setItems
 * supplies the list and the RecyclerView drives onCreateViewHolder and onBindViewHolder, which
 * hands each row to bindBadge. bindBadge picks one of three layouts from the level's flags, and it
 * styles the badge points with styleBadgeText and words the goal with buildPointsText. Taps on the
 * help link go to the CreditsHelpListener given at construction, and the showHelp flag set there
 * applies to every row.
 */
package core.schoox.profile;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class BadgeProgressAdapter extends RecyclerView.Adapter {

    /**
     * Holds ProfileLevel objects, since bindBadge casts each entry to that type.
     */
    private List items = new ArrayList<>();
    private CreditsHelpListener listener;
    private boolean showHelp;

    public BadgeProgressAdapter(CreditsHelpListener listener, boolean showHelp) {
        this.listener = listener;
        this.showHelp = showHelp;
    }

    /**
     * Uses the "first badge" wording when the next badge is level 1 or the user has no level, and
     * the "next badge" wording otherwise. The count fills the %s of the localized template, so
     * with 150 points and next level 1 the result is "You need 150 points to earn your first
     * badge".
     */
    private CharSequence buildPointsText(int pointsNeeded, int nextBadgeLevel, boolean hasNoLevel) {
        String message = "";
        if (nextBadgeLevel == 1 || hasNoLevel) {
            message = AppUtils.localize("You need %s points to earn your first badge");
        } else {
            message = AppUtils.localize("You need %s points to earn your next badge");
        }
        return String.format(message, String.valueOf(pointsNeeded));
    }


    /**
     * Joins the points and the label with one space and gives each part its own span. With "120"
     * and "pt" the text is "120 pt", the points span 0 to 3 and the label spans 4 to 6, and the
     * space between them is left unstyled. A next badge colors both parts with badge_next, while a
     * current badge gives each part its own color.
     */
    private Spannable styleBadgeText(String pointsText, String label, boolean isNextBadge, Context context) {
        String fullText = pointsText + " " + label;
        Spannable spannable = new SpannableString(fullText);

        int pointsEnd = pointsText.length();
        int labelStart = pointsEnd + 1;
        int labelEnd = labelStart + label.length();

        if (isNextBadge) {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.badge_next)), 0, pointsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.badge_current_points)), 0, pointsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A size of 1.0 keeps the points at full size, and the label below is drawn at 60% of
        // that.
        spannable.setSpan(new RelativeSizeSpan(1.0f), 0, pointsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (isNextBadge) {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.badge_next)), labelStart, labelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.badge_current_label)), labelStart, labelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannable.setSpan(new RelativeSizeSpan(0.6f), labelStart, labelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Receives the gameId stored as the help container's tag in bindBadge.
     */
    interface CreditsHelpListener {
        void onCreditsHelpClick(long nextBadgeId);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated so that each bind can reuse
     * them.
     */
    public class BadgeViewHolder extends RecyclerView.ViewHolder {

        private ImageView currentImage;
        private ImageView nextImage;
        private TextView title;
        private FrameLayout helpContainer;
        private TextView helpLink;
        private TextView pointsNeeded;
        private ImageView currentIcon;
        private TextView nextPoints;
        private TextView currentPoints;
        private LinearLayout currentLayout;
        private LinearLayout nextLayout;


        BadgeViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.badge_title);
            helpContainer = itemView.findViewById(ViewIds.credits_help_container);
            helpLink = itemView.findViewById(ViewIds.credits_help_link);
            pointsNeeded = itemView.findViewById(ViewIds.points_needed_text);
            currentIcon = itemView.findViewById(ViewIds.current_badge_icon);
            currentImage = itemView.findViewById(ViewIds.current_badge_image);
            nextImage = itemView.findViewById(ViewIds.next_badge_image);
            nextPoints = itemView.findViewById(ViewIds.next_badge_points);
            currentPoints = itemView.findViewById(ViewIds.current_badge_points);
            currentLayout = itemView.findViewById(ViewIds.current_badge_layout);
            nextLayout = itemView.findViewById(ViewIds.next_badge_layout);
        }
    }


    @Override
    public BadgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.badge_progress_item, parent, false);
        return new BadgeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBadge((BadgeViewHolder) holder, position);
    }

    /**
     * Every branch sets the visibility of all three badge views, because a recycled holder would
     * otherwise keep the layout of the row it showed before.
     */
    public void bindBadge(BadgeViewHolder holder, int position) {
        ProfileLevel data = (ProfileLevel) items.get(position);

        Context context = holder.itemView.getContext();

        holder.title.setText(data.title);

        ProfileLevel.Badge currentBadge = data.currentBadge;
        ProfileLevel.Badge nextBadge = data.nextBadge;

        // hasNoLevel is tested first, so it wins if maxLevel is also set, and this branch shows
        // only the next badge.
        if (data.hasNoLevel) {
            holder.nextLayout.setVisibility(View.VISIBLE);
            holder.currentLayout.setVisibility(View.GONE);
            holder.currentIcon.setVisibility(View.GONE);

            holder.nextPoints.setText(styleBadgeText(String.valueOf(nextBadge.points), AppUtils.localize("pt"), true, context));
            // Using the view's current drawable as the placeholder means a recycled row shows its
            // old image until the new one loads. If loading fails, badge_placeholder is shown.
            Picasso.get().load(nextBadge.photo)
                    .placeholder(holder.nextImage.getDrawable())
                    .error(DrawableRes.badge_placeholder)
                    .into(holder.nextImage);
            holder.pointsNeeded.setText(buildPointsText(data.pointsNeeded, nextBadge.level, data.hasNoLevel));


        } else if (data.maxLevel) {
            holder.currentLayout.setVisibility(View.VISIBLE);
            holder.nextLayout.setVisibility(View.GONE);
            holder.currentIcon.setVisibility(View.GONE);

            holder.currentPoints.setText(styleBadgeText(String.valueOf(currentBadge.points), AppUtils.localize("pt"), false, context));

            Picasso.get().load(currentBadge.photo)
                    .placeholder(holder.currentImage.getDrawable())
                    .error(DrawableRes.badge_placeholder)
                    .into(holder.currentImage);

            holder.pointsNeeded.setText(AppUtils.localize("Maximum level reached"));

        } else {

            holder.currentIcon.setVisibility(View.VISIBLE);
            holder.currentLayout.setVisibility(View.VISIBLE);
            holder.nextLayout.setVisibility(View.VISIBLE);


            holder.currentPoints.setText(styleBadgeText(String.valueOf(currentBadge.points), AppUtils.localize("pt"), false, context));

            Picasso.get().load(currentBadge.photo)
                    .placeholder(holder.currentImage.getDrawable())
                    .error(DrawableRes.badge_placeholder)
                    .into(holder.currentImage);

            holder.nextPoints.setText(styleBadgeText(String.valueOf(nextBadge.points), AppUtils.localize("pt"), true, context));

            Picasso.get().load(nextBadge.photo)
                    .placeholder(holder.nextImage.getDrawable())
                    .error(DrawableRes.badge_placeholder)
                    .into(holder.nextImage);

            holder.pointsNeeded.setText(buildPointsText(data.pointsNeeded, nextBadge.level, data.hasNoLevel));
        }

        // The container's visibility follows showHelp alone, but the link text and the click
        // handler are set only when the account settings do not hide credits help. When they do,
        // the container keeps whatever text and handler it had.
        holder.helpContainer.setVisibility(showHelp ? View.VISIBLE : View.GONE);

        if (showHelp && !Application_Schoox.getInstance().getAccountSettings().isCreditsHelpHidden()) {
            holder.helpLink.setText(AppUtils.localize("How to earn credits"));
            holder.helpContainer.setTag(data.gameId);
            holder.helpContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag must be a boxed Long, which is why data.gameId is stored as the tag
                    // just above.
                    listener.onCreditsHelpClick((Long) v.getTag());
                }
            });
        }

    }


    /**
     * Only swaps in the new list reference. The caller must notify the adapter for the rows to
     * redraw.
     */
    public void setItems(List items) {
        this.items = items;
    }
}
