/*
 * Flattens a list of ProfileSection groups into one RecyclerView list in which each section header
 * is followed by its entries, and renders it with two view types. getItemViewType returns 0 for a
 * ProfileSection and 1 for anything else, and onCreateViewHolder and onBindViewHolder branch on
 * the same split, so every non-section item is cast to ProfileSummary when bound. A credit row
 * shows a rank with its ordinal suffix, an icon chosen from the point count and level, and a
 * singular or plural points label.
 */
package app.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

class CreditsAdapter2 extends RecyclerView.Adapter {

    /**
     * Holds headers and entries mixed together in display order, so a RecyclerView position
     * indexes straight into this list. It is filled only in the constructor.
     */
    private List items = new ArrayList<>();

    /**
     * For sections A with entries a1 and a2, and B with entry b1, items becomes A, a1, a2, B, b1,
     * which gives six positions counting the headers.
     */
    CreditsAdapter2(List groups) {
        for (ProfileSection group : (List<ProfileSection>) groups) {

            items.add(group);

            List values = group.getEntries();

            // Add values
            int valueCount = values.size();
            for (int n = 0; n < valueCount; n++) {
                items.add(values.get(n));
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and everything else is type 1. These numbers must match the cases in
        // onCreateViewHolder, or the holder created there will be null.
        if (items.get(position) instanceof ProfileSection) { return 0; }
        return 1;
    }

    /**
     * Gives the English ordinal suffix: 1 gives "st", 22 gives "nd", 12 gives "th", 0 gives an
     * empty string and other multiples of 10 give "th". Numbers ending in 11 to 13 give "th".
     */
    String ordinalSuffix(int number) {
        // This check must come before the last-digit switch. For 111, 111 % 100 is 11 and gives
        // "th", while 111 % 10 alone would give "st". Negative ranks give negative remainders and
        // fall through to the default "th".
        if (number % 100 >= 11 && number % 100 <= 13) {
            return "th";
        }
        switch (number % 10) {
            // Only zero reaches the empty-string branch, so a rank of 0 shows no suffix at all,
            // while 10, 20 and 100 show "th".
            case 0:  return number == 0 ? "" : "th";
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof GroupViewHolder) {
            ((GroupViewHolder) viewHolder).titleText.setText(((ProfileSection) items.get(position)).getTitle());
        }
        else if (viewHolder instanceof CreditViewHolder) {
            final CreditViewHolder creditViewHolder = (CreditViewHolder) viewHolder;
            final Context context = viewHolder.itemView.getContext();
            final ProfileSummary profileSummary = (ProfileSummary) items.get(position);

            Drawable icon;

            // No points
            if (profileSummary.getCount() == 0) {
                // With a zero count, the value text is cleared and the label reads the localized
                // "No Points yet" in the no-points colour, next to its own icon.
                icon = ContextCompat.getDrawable(context, DrawableRes.credit_no_points_icon);
                creditViewHolder.pointsValueText.setText("");
                creditViewHolder.pointsLabelText.setText(AppUtils.localize("No Points yet"));
                creditViewHolder.pointsLabelText.setTextColor(ContextCompat.getColor(context, ColorRes.no_points_color));
            } else {
                creditViewHolder.pointsLabelText.setTextColor(ContextCompat.getColor(context, ColorRes.points_label_color));
                // Level 1 gets its own icon, and any other level, including 0, gets the general
                // credit icon.
                if (profileSummary.getLevel() == 1) { icon = ContextCompat.getDrawable(context, DrawableRes.credit_level_one_icon); }
                else { icon = ContextCompat.getDrawable(context, DrawableRes.credit_icon); }
                creditViewHolder.pointsValueText.setTextColor(ContextCompat.getColor(context, ColorRes.points_value_color));
                creditViewHolder.pointsValueText.setText(String.valueOf(profileSummary.getCount()));
                // With a subtitle such as "Gold", a count of 1 reads "Gold Point" and any other
                // count reads "Gold Points", both through the localized pattern. Without a
                // subtitle, the label reads only "Point" or "Points".
                if (!TextUtils.isEmpty(profileSummary.getSubtitle())) {
                    if (profileSummary.getCount() == 1) {
                        creditViewHolder.pointsLabelText.setText(String.format(AppUtils.localize("%s Point"), profileSummary.getSubtitle()));
                    } else { creditViewHolder.pointsLabelText.setText(String.format(AppUtils.localize("%s Points"), profileSummary.getSubtitle())); }
                } else {
                    if (profileSummary.getCount() == 1) {
                        creditViewHolder.pointsLabelText.setText(AppUtils.localize("Point"));
                    } else { creditViewHolder.pointsLabelText.setText(AppUtils.localize("Points")); }
                }
            }

            creditViewHolder.iconView.setBackground(icon);
            creditViewHolder.nameText.setText(profileSummary.getTitle());
            creditViewHolder.rankText.setText(String.valueOf(profileSummary.getRank()));
            // The rank and its suffix go into separate views. Rank 22 shows "22" followed by "nd",
            // and rank 13 shows "13" followed by "th".
            creditViewHolder.suffixText.setText(ordinalSuffix(profileSummary.getRank()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The holder stays null for any view type other than 0 or 1. getItemViewType produces only
        // those two values.
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            // Inflated against the parent without attaching, so the item root's layout params are applied.
            case 0:  view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_credit_group, parent, false); holder = new GroupViewHolder(view); break;
            case 1:  view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_credit, parent, false); holder = new CreditViewHolder(view); break;
        }

        return holder;
    }

    /**
     * Looks up the row's six views once when the holder is created, so onBindViewHolder can set
     * text and icons on recycled rows without searching the view tree again.
     */
    private static class CreditViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, rankText, suffixText, pointsValueText, pointsLabelText;
        ImageView iconView;

        CreditViewHolder(View view) {
            super(view);
            nameText = view.findViewById(ViewIds.title_text);
            rankText = view.findViewById(ViewIds.rank_text);
            suffixText = view.findViewById(ViewIds.rank_suffix_text);
            pointsValueText = view.findViewById(ViewIds.points_value_text);
            pointsLabelText = view.findViewById(ViewIds.points_label_text);
            iconView = view.findViewById(ViewIds.icon_view);
        }
    }

    private static class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        GroupViewHolder(View view) {
            super(view);
            titleText = view.findViewById(ViewIds.title_text);
        }
    }
}
