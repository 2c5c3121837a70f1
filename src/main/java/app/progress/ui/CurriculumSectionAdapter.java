/*
 * Renders curriculum sections as expandable rows, each with a header and a nested list of that
 * section's items. onBindViewHolder picks one of three header styles: restricted sections appear
 * as "Polls", a section whose id equals SectionItem.maxSentinel appears as "Events", and any other
 * section shows a name, course count and progress. It then gives the nested list a new
 * ItemListAdapter. Each SectionItem stores its expanded state through setAdminSet, and bind reads
 * it back with isAdminSet, so the state survives recycling. Item taps from the nested lists and
 * expand events go to the SectionListener set by the owner.
 */
package app.progress.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.decoration.SpacingItemDecoration;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CurriculumSectionAdapter extends RecyclerView.Adapter implements ItemListAdapter.ItemSelectionListener {

    /**
     * onItemSelected receives a tapped course from a nested list. onExpanded receives the adapter
     * position of a section that is about to open.
     */
    public interface SectionListener {
        void onItemSelected(CourseItem item);
        void onExpanded(int position);
    }

    /**
     * Raw list whose elements are cast to SectionItem. setSections replaces the reference rather
     * than copying the contents.
     */
    private ArrayList sections = new ArrayList<>();
    private SectionListener listener;
    private boolean expandable = false;
    /**
     * Taken from the parent in onCreateViewHolder and used for drawables in bind and toggle. It
     * stays null until the first holder is created.
     */
    private Context context;

    CurriculumSectionAdapter() {}

    /**
     * Holds the header views and nested list of one section row. The static accessors below read
     * its private fields for the enclosing adapter.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout header;
        private final ImageView leadIcon;
        private final ProgressBar progressBar;
        private final TextView nameText;
        private final TextView countText;
        private final ImageView expandIcon;
        private final RecyclerView nestedList;
        private final ImageView chevron;
        private final TextView titleText;

        public SectionViewHolder(View item) {
            super(item);
            header = item.findViewById(ViewIds.section_header);
            leadIcon = item.findViewById(ViewIds.section_icon);
            progressBar = item.findViewById(ViewIds.section_progress);
            nameText = item.findViewById(ViewIds.section_name);
            countText = item.findViewById(ViewIds.section_percentage);
            expandIcon = item.findViewById(ViewIds.expand_icon);
            nestedList = item.findViewById(ViewIds.items_list);
            chevron = item.findViewById(ViewIds.chevron);
            titleText = item.findViewById(ViewIds.item_count);
        }

        static TextView getTitleText(SectionViewHolder vh) {
            return vh.titleText;
        }

        static ImageView getExpandIcon(SectionViewHolder vh) {
            return vh.expandIcon;
        }

        static LinearLayout getHeader(SectionViewHolder vh) {
            return vh.header;
        }

        static ImageView getChevron(SectionViewHolder vh) {
            return vh.chevron;
        }

        static ImageView getLeadIcon(SectionViewHolder vh) {
            return vh.leadIcon;
        }

        static TextView getCountText(SectionViewHolder vh) {
            return vh.countText;
        }

        static ProgressBar getProgressBar(SectionViewHolder vh) {
            return vh.progressBar;
        }

        static TextView getNameText(SectionViewHolder vh) {
            return vh.nameText;
        }

        static RecyclerView getNestedList(SectionViewHolder vh) {
            return vh.nestedList;
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear on the next bind.
     * notifyDataSetChanged rebinds every row.
     */
    public void setSections(ArrayList data) {
        sections = data;
        notifyDataSetChanged();
    }

    public void setListener(SectionListener listener) {
        this.listener = listener;
    }

    /**
     * Flips the nested list between visible and gone and records the new state on the SectionItem
     * so the next bind restores it. The listener is told before the flip, and only when the list
     * was gone. Example: a GONE list triggers onExpanded(position), becomes VISIBLE, calls
     * setAdminSet(true) and shows arrow_up.
     */
    private void toggleSection(SectionViewHolder vh, int position, View v) {
        if (listener != null &&
            SectionViewHolder.getNestedList(vh).getVisibility() == View.GONE) {
            listener.onExpanded(position);
        }
        SectionViewHolder.getNestedList(vh).setVisibility(SectionViewHolder.getNestedList(vh).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        ((SectionItem) sections.get(position)).setAdminSet(SectionViewHolder.getNestedList(vh).getVisibility() == View.VISIBLE);
        if (SectionViewHolder.getNestedList(vh).getVisibility() == View.VISIBLE) {
            SectionViewHolder.getExpandIcon(vh).setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.arrow_up));
        } else {
            SectionViewHolder.getExpandIcon(vh).setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.arrow_down));
        }
    }

    /**
     * Each nested ItemListAdapter is given this adapter as its listener, so course taps pass
     * through here to the section listener. setListener must have been called first.
     */
    @Override
    public void onItemSelected(CourseItem item) {
        listener.onItemSelected(item);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SectionViewHolder vh = (SectionViewHolder) holder;
        final SectionItem data = (SectionItem) sections.get(position);

        // Visibility and arrow are reset from the item on every bind, so a recycled holder never
        // shows another section's expanded state.
        SectionViewHolder.getNestedList(vh).setVisibility(data.isAdminSet() ? View.VISIBLE : View.GONE);
        SectionViewHolder.getExpandIcon(vh).setImageDrawable(data.isAdminSet() ? ContextCompat.getDrawable(context, DrawableRes.arrow_up) : ContextCompat.getDrawable(context, DrawableRes.arrow_down));
        // Checked first, so a restricted section is labelled "Polls" even if its id equals
        // maxSentinel.
        if (data.isRestricted()) {
            SectionViewHolder.getChevron(vh).setVisibility(View.GONE);
            SectionViewHolder.getTitleText(vh).setVisibility(View.GONE);
            SectionViewHolder.getNameText(vh).setText(AppUtils.translate("Polls"));
            SectionViewHolder.getLeadIcon(vh).setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_polls));
            SectionViewHolder.getProgressBar(vh).setVisibility(View.GONE);
            SectionViewHolder.getCountText(vh).setVisibility(View.GONE);
        }
        else if (data.getId() == SectionItem.maxSentinel) {
            SectionViewHolder.getChevron(vh).setVisibility(View.GONE);
            SectionViewHolder.getTitleText(vh).setVisibility(View.GONE);
            SectionViewHolder.getNameText(vh).setText(AppUtils.translate("Events"));
            SectionViewHolder.getLeadIcon(vh).setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_events));
            SectionViewHolder.getProgressBar(vh).setVisibility(View.GONE);
            SectionViewHolder.getCountText(vh).setVisibility(View.GONE);
        }
        else {
            // The default section is labelled "Courses"; every other course section shows its own
            // name with the section icon.
            if (data.isDefaultSection()) {
                SectionViewHolder.getNameText(vh).setText(AppUtils.translate("Courses"));
                SectionViewHolder.getLeadIcon(vh).setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_courses));
            }
            else {
                SectionViewHolder.getNameText(vh).setText(data.getName());
                SectionViewHolder.getLeadIcon(vh).setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_section));
            }
            SectionViewHolder.getChevron(vh).setVisibility(View.VISIBLE);
            SectionViewHolder.getTitleText(vh).setVisibility(View.VISIBLE);
            // Shows the number of courses, for example "3" for a section with three courses.
            SectionViewHolder.getTitleText(vh).setText(Integer.toString(data.getCourses().size()));
            SectionViewHolder.getProgressBar(vh).setVisibility(View.VISIBLE);
            SectionViewHolder.getCountText(vh).setVisibility(View.VISIBLE);
        }
        // Runs for every header style, so the hidden bar and percentage still receive values. For
        // example, progress 40 gives "40 %" and a bar at 40.
        SectionViewHolder.getCountText(vh).setText((String.valueOf(data.getProgress()) + " %"));
        SectionViewHolder.getProgressBar(vh).setProgress(data.getProgress());

        // A new layout manager and a new nested adapter are set on every bind, replacing whatever
        // the recycled holder had.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        SectionViewHolder.getNestedList(vh).setLayoutManager(layoutManager);
        // The flags choose what the nested adapter shows: courses when isCourseSection is true,
        // otherwise extra items when isRestricted is true, otherwise events.
        SectionViewHolder.getNestedList(vh).setAdapter(new ItemListAdapter(data.getCourses(), data.getEvents(), data.getExtraItems(), data.isCourseSection(), data.isRestricted(), this));

        // Created on each bind but added only when the nested list has none, so rebinding a
        // recycled holder does not stack spacing.
        SpacingItemDecoration sid = new SpacingItemDecoration(1, AppUtils.dpToPx(context, 4), true);
        if (SectionViewHolder.getNestedList(vh).getItemDecorationCount() == 0) {
            SectionViewHolder.getNestedList(vh).addItemDecoration(sid);
        }

        // Replaced on each bind so the click uses the holder and position from the latest bind.
        SectionViewHolder.getHeader(vh).setOnClickListener((v) -> { toggleSection(vh, position, v); });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Overwritten with the parent's context every time a holder is created.
        context = parent.getContext();
        return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.section_progress_item, parent, false));
    }
}
