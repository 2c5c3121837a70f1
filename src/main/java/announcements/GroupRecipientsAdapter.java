/*
 * Lists recipient rules as collapsible rows, each with a title, a summary and a nested list of its
 * recipients shown through a SectionAdapter. A rule's valid flag also serves as its expanded
 * state. Binding reads the flag to show or hide the nested list and turn the arrow. A header tap
 * flips the list and writes the new state back into the rule, so a rebound row keeps it. setData
 * must run before the list is laid out, because getItemCount reads the list directly.
 */
package announcements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class GroupRecipientsAdapter extends RecyclerView.Adapter {

    private ArrayList items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The argument must be an ArrayList because it is cast, not copied, so the adapter shares the
     * same list with the caller.
     */
    public void setData(List items) {
        this.items = (ArrayList) items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ExpandableViewHolder) {
            Context context = holder.itemView.getContext();
            ExpandableViewHolder vh = (ExpandableViewHolder) holder;
            RecipientRule item = (RecipientRule) items.get(position);

            vh.titleView.setText(item.getLabel());
            vh.subtitleView.setText(item.getSummary());

            // An arrow flipped by 180 degrees marks an expanded row, and 0 marks a collapsed one.
            vh.childList.setVisibility(item.isValid() ? View.VISIBLE : View.GONE);
            vh.arrowIcon.setRotationX(item.isValid() ? 180f : 0f);

            // Every bind gives the nested list a fresh layout manager and a SectionAdapter over a
            // list newly built from the rule.
            LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            vh.childList.setLayoutManager(llm);

            ArrayList items = item.buildItemList();
            vh.childList.setAdapter(new SectionAdapter(items));
            // The position is stored on the header so the click handler can find the rule again.
            vh.headerLayout.setTag(position);

            vh.headerLayout.setOnClickListener(view -> toggleExpanded(vh, view));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_recipient_group, parent, false);
        return new ExpandableViewHolder(view);
    }

    /**
     * Reads the rule's position from the header tag, toggles the nested list and stores the result
     * with setValid. For example, a collapsed row becomes VISIBLE, its rule is marked valid and
     * the arrow turns to 180.
     */
    private void toggleExpanded(ExpandableViewHolder vh, View v) {
        int position = (int) v.getTag();
        vh.childList.setVisibility(vh.childList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        RecipientRule item = (RecipientRule) items.get(position);
        item.setValid(vh.childList.getVisibility() == View.VISIBLE);

        if (vh.childList.getVisibility() == View.VISIBLE) {
            vh.arrowIcon.setRotationX(180f);
        } else {
            vh.arrowIcon.setRotationX(0f);
        }
    }

    public class ExpandableViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView childList;
        private TextView titleView;
        private TextView subtitleView;
        private RelativeLayout headerLayout;
        private FrameLayout detailsFrame;
        private ImageView arrowIcon;
        private View container;

        public ExpandableViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            headerLayout = itemView.findViewById(ViewIds.header_layout);
            titleView = itemView.findViewById(ViewIds.title);
            subtitleView = itemView.findViewById(ViewIds.subtitle);
            detailsFrame = itemView.findViewById(ViewIds.details_frame);
            arrowIcon = itemView.findViewById(ViewIds.arrow_icon);
            childList = itemView.findViewById(ViewIds.child_list);
        }
    }

}
