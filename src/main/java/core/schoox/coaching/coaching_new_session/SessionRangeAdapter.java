/*
 * Displays coaching sessions as start-to-end time ranges, one row per CoachingSession. setItems
 * swaps the list and sets one highlighted flag that picks the background drawable for every row.
 * With the footer enabled, the last position is rendered as an empty footer.
 */
package core.schoox.coaching.coaching_new_session;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import api.CoachingSession;

public class SessionRangeAdapter extends RecyclerView.Adapter {
    private ArrayList items = new ArrayList();
    /**
     * Applies to the whole list, not to single rows; only setItems changes it.
     */
    private boolean highlighted;
    private boolean footerEnabled;

    SessionRangeAdapter() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList items, boolean highlighted) {
        this.items = items;
        this.highlighted = highlighted;
        this.notifyDataSetChanged();
    }

    // When the footer is enabled, the last row uses the footer view type
    @Override
    public int getItemViewType(int position) {
        // The footer replaces the last session rather than being appended after it.
        if (footerEnabled) {
            int size = getItemCount();
            if (position == size - 1) {
                return 1;
            }
        }

        return 0;
    }

    public boolean isFooterEnabled() {
        return this.footerEnabled;
    }

    public void setFooterEnabled(boolean b) {
        this.footerEnabled = b;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RangeViewHolder) {
            RangeViewHolder rangeViewHolder = (RangeViewHolder) holder;

            CoachingSession session = (CoachingSession) items.get(position);

            // Start and end strings are parsed to millis with the user-calendar helper, then
            // wrapped in device-default Calendars only to get Date objects for formatting.
            long startMillis = DateTimeUtils.parseMillisInUserCalendar(session.getStartTime());
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(startMillis);

            long endMillis = DateTimeUtils.parseMillisInUserCalendar(session.getEndTime());
            Calendar endCal = Calendar.getInstance();
            endCal.setTimeInMillis(endMillis);

            // The two formatted ends are joined by a single hyphen with no spaces.
            String timeText = DateTimeUtils.formatDateTimeValue(startCal.getTime()) + "-" + DateTimeUtils.formatDateTimeValue(endCal.getTime());
            rangeViewHolder.rangeView.setText(timeText);
            // Both branches set a background so a recycled row never keeps the other style; the
            // drawables are loaded through the application context.
            if (highlighted) {
                rangeViewHolder.rangeView.setBackground(ContextCompat.getDrawable(Application_Schoox.getAppContext(), DrawableRes.session_range_highlighted_bg));
            } else {
                rangeViewHolder.rangeView.setBackground(ContextCompat.getDrawable(Application_Schoox.getAppContext(), DrawableRes.session_range_default_bg));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? LayoutIds2.session_range_item : LayoutIds2.list_footer;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return viewType == 0 ? new RangeViewHolder(view) : new FooterViewHolder(view);
    }

    public class RangeViewHolder extends RecyclerView.ViewHolder {
        private TextView rangeView;

        public RangeViewHolder(View itemView) {
            super(itemView);

            rangeView = itemView.findViewById(ViewIds.session_range_text);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
