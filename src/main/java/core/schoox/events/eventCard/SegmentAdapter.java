/*
 * Lists the segments of one event day, numbering them from 1 and showing their times either from
 * epoch seconds or from preformatted strings, as useEpochTimes selects. Each row's position is
 * stored as a tag on its container, and a tap looks that segment up and passes it to
 * SectionListener.onSegmentSelected.
 */
package core.schoox.events.eventCard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import events2.EventSegment;

import java.util.ArrayList;

public class SegmentAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose items are cast to EventSegment on bind and on click.
     */
    private ArrayList segments;
    private SectionAdapter.SectionListener listener;
    private boolean useEpochTimes;

    public SegmentAdapter(ArrayList _segments, SectionAdapter.SectionListener _listener, boolean _useEpochTimes) {
        segments = _segments;
        listener = _listener;
        useEpochTimes = _useEpochTimes;
    }

    @Override
    public int getItemCount() {
        return segments == null ? 0 : segments.size();
    }

    public void setUseEpochTimes(boolean _useEpochTimes) {
        useEpochTimes = _useEpochTimes;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        final EventSegment segment = (EventSegment) segments.get(index);
        SegmentViewHolder vh = (SegmentViewHolder) holder;
        vh.titleText.setText(segment.getTitle());
        // Labels are 1-based: position 0 shows "Segment 1".
        vh.segmentLabel.setText(String.format(AppUtils.translate("Segment %d"), index + 1));
        if (useEpochTimes) {
            // Timestamps are in seconds, so they are multiplied by 1000 to give the milliseconds
            // the formatter takes.
            vh.timeText.setText(String.format("%s - %s", DateTimeUtils.formatTime(segment.getFromTimestamp() * 1000L), DateTimeUtils.formatTime(segment.getToTimestamp() * 1000L)));
        } else {
            vh.timeText.setText(String.format("%s - %s", segment.getFrom(), segment.getTo()));
        }

        vh.container.setTag(index);
        vh.container.setOnClickListener(this::onItemClicked);
    }

    /**
     * Calls the listener with no null check, so a listener must be given whenever segments can be
     * tapped.
     */
    private void onItemClicked(View v) {
        int index = (int) v.getTag();
        EventSegment segment = (EventSegment) segments.get(index);
        listener.onSegmentSelected(segment);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.segmentItem, parent, false);
        return new SegmentViewHolder(view);
    }

    public static class SegmentViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView titleText;
        private TextView timeText;
        private TextView segmentLabel;

        SegmentViewHolder(View view) {
            super(view);
            container = view.findViewById(ViewIds.itemContainer);
            titleText = view.findViewById(ViewIds.itemTitle);
            segmentLabel = view.findViewById(ViewIds.segmentLabel);
            timeText = view.findViewById(ViewIds.segmentTime);
        }
    }
}
