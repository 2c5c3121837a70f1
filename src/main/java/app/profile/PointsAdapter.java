/*
 * Lists activity records, each with its title, an optional role line and the points it earned.
 * setItems supplies a list of ActivityRecord objects and refreshes the list. bindItem fills each
 * row. A record's points are drawn with buildStyledText, which colours and sizes the number and
 * the localized unit separately. Records whose points are hidden, or whose credits are "0", show a
 * dash instead.
 */
package app.profile;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

public class PointsAdapter extends RecyclerView.Adapter {

    private ArrayList items;

    /**
     * The text is the number, one space, then the unit. For points "25" and unit "pt", the text is
     * "25 pt": characters 0 to 2 get the primary colour at normal size, and characters 3 to 5 get
     * the secondary colour at 0.6 times the size.
     */
    private Spannable buildStyledText(String points, String pts, Context context) {
        String text = points + " " + pts;

        SpannableString spannable = new SpannableString(text);
        int pointsLength = points.length();

        // Style number
        spannable.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.primaryText)),
                0,
                pointsLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // A relative size of 1 keeps the number at the view's own text size.
        spannable.setSpan(
                new RelativeSizeSpan(1f),
                0,
                pointsLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // Style "pts"
        int start = pointsLength + 1;
        // start skips the single space that sits between the number and the unit.
        int end = start + pts.length();

        spannable.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.secondaryText)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannable.setSpan(
                new RelativeSizeSpan(0.6f),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return spannable;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(PointsViewHolder holder, int position) {
        if (holder instanceof PointsViewHolder) {
            ActivityRecord item = (ActivityRecord) items.get(position);
            Context context = holder.itemView.getContext();

            holder.titleView.setText(item.getActivity());

            // emptyToNull makes a role that is an empty string behave like a missing role, so the
            // subtitle is hidden in both cases.
            if (AppUtils.emptyToNull(item.getRole()) != null) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(item.getRole());
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }

            // Credits are compared as text. "0" shows a dash, but text such as "00" would still be
            // styled as points.
            if (item.getHidePoints() || item.getCredits().equalsIgnoreCase("0")) {
                holder.pointsView.setText(" - ");
            } else {
                holder.pointsView.setText(buildStyledText(item.getCredits(), AppUtils.localize("pt"), context));
            }
        }
    }

    @NonNull
    @Override
    public PointsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(LayoutIds2.pointsItem, parent, false);

        return new PointsViewHolder(view);
    }

    /**
     * The list is stored by reference and every row is rebound. Until this is called, items is
     * null and the adapter has nothing to count.
     */
    public void setItems(ArrayList items) {
        this.items = items;

        notifyDataSetChanged();
    }

    public class PointsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private TextView pointsView;

        public PointsViewHolder(View v) {
            super(v);

            titleView = v.findViewById(ViewIds.activityName);
            pointsView = v.findViewById(ViewIds.pointsValue);
            subtitleView = v.findViewById(ViewIds.roleName);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((PointsViewHolder) holder, position);
    }
}
