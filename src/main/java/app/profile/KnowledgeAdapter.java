/*
 * Binds EntryGroup stat rows whose title is a key: learningFocus, courseStructure, socialGraph or
 * profileGraph. Each key picks a localized heading and caption. The group's first SkillEntry
 * supplies the displayed name and either a percentage or, for profileGraph, a point count from
 * getYears(). A group with nothing to show switches the row to an empty message and drops its tap
 * listener. Because holders are recycled, bindItem first resets visibilities and the listener,
 * then each branch changes only what it needs.
 */
package app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for the list of stat items (e.g. Learning Focus, Course Structure).
 */
public class KnowledgeAdapter extends RecyclerView.Adapter {

    /** Callback invoked when user taps a stat item. */
    interface StatClickListener {
        /**
         * Receives the group's title key, such as "learningFocus", not the localized heading.
         */
        void onStatClick(String statType);
    }

    private Context context;
    private final StatClickListener listener;
    /**
     * Raw list; each element is cast to EntryGroup, and the first entry of a group to SkillEntry.
     */
    private List items;

    KnowledgeAdapter(List items, Context context, StatClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(final StatsHolder holder, final int position) {

        // Attached before the title checks so that rows with data are tappable; empty branches
        // below remove it again. The position is captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStatClick(((EntryGroup) items.get(position)).getTitle());
            }
        });

        // These defaults undo whatever an empty-state branch set when this recycled holder last
        // showed another row.
        holder.emptyView.setVisibility(View.GONE);
        // The text is set even while hidden, so the empty branches only need to flip visibility.
        holder.emptyView.setText(AppUtils.localize("No data available yet"));
        holder.percentView.setVisibility(View.VISIBLE);
        holder.highestView.setVisibility(View.VISIBLE);

        // Titles are matched exactly and case-sensitively; a title matching no branch leaves the
        // heading, value and percent text from the row this holder showed before.
        if (((EntryGroup) this.items.get(position)).getTitle().equals("learningFocus")) {
            holder.titleView.setText(AppUtils.localize("Learning Focus"));
            holder.highestView.setText(AppUtils.localize("Highest Rate"));
            holder.rateLabel.setVisibility(View.VISIBLE);

            if (((EntryGroup) this.items.get(position)).getEntries().size() > 0) {
                // The literal string "null" is treated as no name and shown blank.
                if (((SkillEntry) ((EntryGroup) this.items.get(position)).getEntries().get(0)).getName().equals("null")) {
                    holder.valueView.setText("");
                } else {
                    holder.valueView.setText(((SkillEntry) ((EntryGroup) this.items.get(position)).getEntries().get(0)).getName());
                }

                double rating = ((SkillEntry) ((EntryGroup) this.items.get(position)).getEntries().get(0)).getRating();
                // 0.0 shows "0%", 100.0 shows "100%", and 57.5 shows "57.50%", with the default
                // locale's decimal separator, so some locales show "57,50%".
                if (rating == 0.0d || rating == 100.0d) {
                    holder.percentView.setText(String.format(Locale.getDefault(), "%d%%", (int) rating));
                } else {
                    holder.percentView.setText(String.format(Locale.getDefault(), "%.2f%%", Double.valueOf(rating)));
                }
            } else {
                // With no entries the row shows only the empty message, and a tap does nothing.
                holder.itemView.setOnClickListener(null);
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.valueView.setText("");
                holder.percentView.setVisibility(View.GONE);
                holder.rateLabel.setVisibility(View.GONE);
                holder.highestView.setVisibility(View.GONE);
            }
        } else if (((EntryGroup) this.items.get(position)).getTitle().equals("courseStructure")) {
            holder.titleView.setText(AppUtils.localize("Course Subjects and Structure"));
            holder.highestView.setText(AppUtils.localize("Highest Rate"));
            holder.rateLabel.setVisibility(View.VISIBLE);

            if (((EntryGroup) this.items.get(position)).getEntries().size() > 0) {
                if (((SkillEntry) ((EntryGroup) this.items.get(position)).getEntries().get(0)).getName().equals("null")) {
                    holder.valueView.setText("");
                } else {
                    holder.valueView.setText(((SkillEntry) ((EntryGroup) this.items.get(position)).getEntries().get(0)).getName());
                }

                double rating = ((SkillEntry) ((EntryGroup) this.items.get(position)).getEntries().get(0)).getRating();
                if (rating == 0.0d || rating == 100.0d) {
                    holder.percentView.setText(String.format(Locale.getDefault(), "%d%%", (int) rating));
                } else {
                    holder.percentView.setText(String.format(Locale.getDefault(), "%.2f%%", Double.valueOf(rating)));
                }
            } else {
                holder.itemView.setOnClickListener(null);
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.valueView.setText("");
                holder.percentView.setVisibility(View.GONE);
                holder.rateLabel.setVisibility(View.GONE);
                holder.highestView.setVisibility(View.GONE);
            }
        } else if (((EntryGroup) this.items.get(position)).getTitle().equals("socialGraph")) {
            holder.titleView.setText(AppUtils.localize("Social Graph"));
            // The caption reads Friends, but the value is still formatted as a percentage from
            // getRating().
            holder.highestView.setText(AppUtils.localize("Friends"));
            holder.rateLabel.setVisibility(View.VISIBLE);

            if (((EntryGroup) this.items.get(position)).getEntries().size() > 0) {
                if (((SkillEntry) ((EntryGroup) this.items.get(position)).getEntries().get(0)).getName().equals("null")) {
                    holder.valueView.setText("");
                } else {
                    holder.valueView.setText(((SkillEntry) ((EntryGroup) this.items.get(position)).getEntries().get(0)).getName());
                }

                double rating = ((SkillEntry) ((EntryGroup) this.items.get(position)).getEntries().get(0)).getRating();
                if (rating == 0.0d || rating == 100.0d) {
                    holder.percentView.setText(String.format(Locale.getDefault(), "%d%%", (int) rating));
                } else {
                    holder.percentView.setText(String.format(Locale.getDefault(), "%.2f%%", Double.valueOf(rating)));
                }
            } else {
                holder.itemView.setOnClickListener(null);
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.valueView.setText("");
                holder.percentView.setVisibility(View.GONE);
                holder.rateLabel.setVisibility(View.GONE);
                holder.highestView.setVisibility(View.GONE);
            }
        } else if (((EntryGroup) this.items.get(position)).getTitle().equals("profileGraph")) {
            holder.titleView.setText(AppUtils.localize("Profile Graph"));
            holder.highestView.setText(AppUtils.localize("Points"));
            // An item titled "profileGraph" with no entries counts as zero points and shows a
            // blank name.
            holder.rateLabel.setVisibility(View.GONE);

            // Points come from the first entry's getYears(), not from its rating.
            int points = ((EntryGroup) this.items.get(position)).getEntries().size() > 0 ? ((SkillEntry) ((EntryGroup) this.items.get(position)).getEntries().get(0)).getYears() : 0;

            // The || short-circuits, so get(0) is never called on an empty entry list.
            if (((EntryGroup) this.items.get(position)).getEntries().size() == 0 || ((SkillEntry) ((EntryGroup) this.items.get(position)).getEntries().get(0)).getName().equals("null")) {
                holder.valueView.setText("");
            } else {
                holder.valueView.setText(((SkillEntry) ((EntryGroup) this.items.get(position)).getEntries().get(0)).getName());
            }

            holder.percentView.setText(String.valueOf(points));

            // The empty state applies whenever points is 0, even with entries present; the name
            // set above stays in valueView. For example, a first entry with years 0 and name "X"
            // shows the empty message with no tap listener, while valueView still holds "X".
            if (points == 0) {
                holder.itemView.setOnClickListener(null);
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.percentView.setVisibility(View.GONE);
                holder.rateLabel.setVisibility(View.GONE);
                holder.highestView.setVisibility(View.GONE);
            }
        }

        // With four items, position 3 hides the divider and positions 0 to 2 show it.
        holder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a StatsHolder.
        bindItem((StatsHolder) holder, position);
    }

    @Override
    public StatsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.statRow, parent, false);
        StatsHolder pvh = new StatsHolder(v);

        return pvh;
    }

    /**
     * ViewHolder for a single stat row.
     */
    class StatsHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView valueView;
        TextView percentView;
        TextView highestView;
        TextView rateLabel;
        TextView emptyView;
        View divider;

        public StatsHolder(View itemView) {
            super(itemView);

            this.titleView = itemView.findViewById(ViewIds.statTitle);
            this.valueView = itemView.findViewById(ViewIds.statValue);
            this.percentView = itemView.findViewById(ViewIds.statPercent);
            // Shows the caption each branch sets: Highest Rate, Friends or Points.
            this.highestView = itemView.findViewById(ViewIds.statCaption);
            this.divider = itemView.findViewById(ViewIds.statDivider);
            this.rateLabel = itemView.findViewById(ViewIds.statRateLabel);
            this.emptyView = itemView.findViewById(ViewIds.statEmpty);
        }
    }
}
