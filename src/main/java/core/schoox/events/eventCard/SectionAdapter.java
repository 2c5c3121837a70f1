/*
 * Renders event days as expandable rows, each with a nested RecyclerView of its segments drawn by
 * SegmentAdapter. The useEpochDates flag picks how times are shown: epoch-second timestamps
 * formatted as local date and time, or a UTC date plus preformatted from/to strings. Each EventDay
 * stores its own expanded state through setVisible, so a recycled row restores it on bind. Header
 * taps toggle a section and report an expansion, and segment taps reach the same SectionListener
 * through SegmentAdapter.
 */
package core.schoox.events.eventCard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.DateTimeUtils;

import events2.EventDay;
import events2.EventSegment;

import java.util.ArrayList;

public class SectionAdapter extends RecyclerView.Adapter {

    private ArrayList<EventDay> sections;
    private SectionListener listener;
    private boolean useEpochDates;
    /**
     * Holds only the adapter of the section bound most recently; setUseEpochDates updates that one
     * directly, and the others pick up the flag when notifyDataSetChanged rebinds their sections.
     */
    private SegmentAdapter segmentAdapter;

    public SectionAdapter(ArrayList _sections, SectionListener _listener, boolean _useEpochDates) {
        sections = _sections;
        listener = _listener;
        useEpochDates = _useEpochDates;
    }

    @Override
    public int getItemCount() {
        return sections == null ? 0 : sections.size();
    }

    public void setUseEpochDates(boolean _useEpochDates) {
        useEpochDates = _useEpochDates;
        notifyDataSetChanged();
        if (segmentAdapter != null) {
            segmentAdapter.setUseEpochTimes(useEpochDates);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        SectionViewHolder vh = (SectionViewHolder) holder;
        EventDay section = sections.get(index);

        if (useEpochDates) {
            // Timestamps are in seconds and the formatters take milliseconds, so 60 becomes 60000.
            vh.dateText.setText(DateTimeUtils.formatDate(section.getFromTimestamp() * 1000L));
            vh.timeText.setText(String.format("%s - %s", DateTimeUtils.formatTime(section.getFromTimestamp() * 1000L), DateTimeUtils.formatTime(section.getToTimestamp() * 1000L)));
        } else {
            vh.dateText.setText(DateTimeUtils.formatDateUtc(section.getDateUtc()));
            vh.timeText.setText(String.format("%s - %s", section.getFrom(), section.getTo()));
        }

        // getTopic() must not be null; an empty value hides the description line.
        if (section.getTopic().isEmpty()) {
            vh.descText.setVisibility(View.GONE);
        } else {
            vh.descText.setVisibility(View.VISIBLE);
            vh.descText.setText(section.getTopic());
        }

        ArrayList<EventSegment> segs = section.getSegments();
        if ((segs != null) && (section.getSegments().size() > 0)) {
            // Section has segments
            vh.toggleArea.setVisibility(View.VISIBLE);
            // The saved expanded flag decides whether segments show, and the arrow is flipped 180
            // degrees on the X axis to point the other way when expanded.
            vh.segmentList.setVisibility(section.isVisible() ? View.VISIBLE : View.GONE);
            vh.arrow.setRotationX(section.isVisible() ? 180.0f : 0.0f);
            final LinearLayoutManager manager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            vh.segmentList.setLayoutManager(manager);
            // A new segment adapter is made on every bind, so the nested list always shows this
            // section's segments with the current date mode.
            segmentAdapter = new SegmentAdapter(section.getSegments(), listener, useEpochDates);
            vh.segmentList.setAdapter(segmentAdapter);
            // The position stored in the tag is what onHeaderClicked reads to find the section.
            vh.container.setTag(index);
            vh.container.setOnClickListener(view -> onHeaderClicked(vh, view));
        } else {
            // No segments
            vh.toggleArea.setVisibility(View.GONE);
            vh.segmentList.setVisibility(View.GONE);
            vh.arrow.setRotationX(0.0f);
            // Clearing the adapter, tag and click listener stops a recycled holder from keeping
            // the segments or click handling of a section it showed before.
            vh.segmentList.setAdapter(null);
            vh.container.setTag(null);
            vh.container.setOnClickListener(null);
        }
    }

    /**
     * The listener hears of a tap only when the section is going from collapsed to expanded,
     * before the toggle. The new visibility is then written back to the EventDay so the state
     * survives recycling.
     */
    private void onHeaderClicked(SectionViewHolder holder, View v) {
        int index = (int) v.getTag();

        if (listener != null && holder.segmentList.getVisibility() == View.GONE) {
            listener.onSectionExpanded(index);
        }

        holder.segmentList.setVisibility(holder.segmentList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        sections.get(index).setVisible(holder.segmentList.getVisibility() == View.VISIBLE);
        if (holder.segmentList.getVisibility() == View.VISIBLE) {
            holder.arrow.setRotationX(180.0f);
        } else {
            holder.arrow.setRotationX(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.sectionItem, parent, false);
        return new SectionViewHolder(view);
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView dateText;
        private TextView timeText;
        private TextView descText;
        private ImageView arrow;
        private FrameLayout toggleArea;
        private RecyclerView segmentList;

        SectionViewHolder(View view) {
            super(view);
            container = view.findViewById(ViewIds.itemContainer);
            dateText = view.findViewById(ViewIds.sectionDate);
            timeText = view.findViewById(ViewIds.sectionTime);
            descText = view.findViewById(ViewIds.itemTitle);
            arrow = view.findViewById(ViewIds.arrowIcon);
            toggleArea = view.findViewById(ViewIds.toggleArea);
            segmentList = view.findViewById(ViewIds.segmentsList);
        }
    }

    public interface SectionListener {
        void onSectionExpanded(int index);
        void onSegmentSelected(EventSegment s);
    }
}
