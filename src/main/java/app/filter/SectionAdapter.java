/*
 * Each section's view tree is built in code and reused by recycling. On every bind its option rows
 * are thrown away and inflated again, and their checked marks are read from whatever
 * FilterSelection is current. pick hands the tap to the listener and then rebinds everything. So a
 * row shows a new choice only once the listener has changed the state's values or passed a new
 * state to setSortState.
 */
package app.filter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The sections of the sort and filter dialog: one row per FilterGroup, its name over its options
 * as single-choice rows. The sorting group's option is checked by the state's "sortBy" and "sort"
 * values, any other group's by the state's value under the group id (and "sub_type_id" where the
 * option has one). A tap goes to the listener, which updates the state; the rows are then drawn
 * again from it.
 */
public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionHolder> {

    public interface SectionListener {

        /** A sort option picked; its position is 1 for ascending, 2 for descending. */
        void onSortOrderChanged(FilterOption sortOption);

        void onOptionSelected(FilterOption option, String sectionId);
    }

    private final SectionListener listener;
    /**
     * Not final because setSortState swaps it. When it is null, values() returns null and no
     * option is drawn as checked.
     */
    private FilterSelection state;
    private final List<FilterGroup> sections = new ArrayList<>();

    public SectionAdapter(SectionListener listener, FilterSelection state) {
        this.listener = listener;
        this.state = state;
    }

    public void setSortState(FilterSelection state) {
        this.state = state;
        notifyDataSetChanged();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list show
     * only after another call. A null argument leaves no sections at all.
     */
    public void setSections(ArrayList sections) {
        this.sections.clear();
        if (sections != null) {
            this.sections.addAll(sections);
        }
        notifyDataSetChanged();
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Converts dp to pixels. At density 2.0, 8 dp becomes 16 px; the int cast drops any
        // fraction.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout section = new LinearLayout(context);
        section.setOrientation(LinearLayout.VERTICAL);
        section.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        section.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
        TextView title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        section.addView(title);
        LinearLayout options = new LinearLayout(context);
        options.setOrientation(LinearLayout.VERTICAL);
        section.addView(options);
        return new SectionHolder(section, title, options);
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, int position) {
        FilterGroup section = sections.get(position);
        boolean sorting = "sorting".equalsIgnoreCase(section.getType());
        holder.title.setText(section.getName());
        holder.title.setVisibility(AppUtils.emptyToNull(section.getName()) == null ? View.GONE : View.VISIBLE);

        // Holders are recycled, so the rows of whichever section this holder showed before must be
        // removed first or they would pile up.
        holder.options.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
        List options = section.getOptions() == null ? new ArrayList() : section.getOptions();
        for (Object item : options) {
            final FilterOption option = (FilterOption) item;
            // Inflating with the parent but without attaching gives the row layout params suited
            // to holder.options; addView attaches it below.
            CheckedTextView row = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, holder.options, false);
            if (sorting) {
                // An order of "DESC" in any case gives a label such as "Name (Descending)". Every
                // other order, null included, is labelled Ascending, and the word passes through
                // AppUtils.translate.
                row.setText(option.getName() + " (" + AppUtils.translate("DESC".equalsIgnoreCase(option.getOrder()) ? "Descending" : "Ascending") + ")");
            } else {
                row.setText(option.getName());
            }
            row.setTypeface(null, option.isBold() ? Typeface.BOLD : Typeface.NORMAL);
            row.setChecked(sorting ? isSortSelected(option) : isSelected(section, option));
            row.setOnClickListener(v -> pick(section, option, sorting));
            holder.options.addView(row);
        }
    }

    private void pick(FilterGroup section, FilterOption option, boolean sorting) {
        if (sorting) {
            // The position is written onto the option object itself before it reaches the
            // listener.
            option.setPosition("DESC".equalsIgnoreCase(option.getOrder()) ? 2 : 1);
            listener.onSortOrderChanged(option);
        } else {
            listener.onOptionSelected(option, section.getId());
        }
        // Rebinds every section so the checked marks are read again from state after the listener
        // has acted.
        notifyDataSetChanged();
    }

    private Map values() {
        return state == null ? null : state.getValues();
    }

    /**
     * Both checks must hold, case-insensitively: option id "name" with order "ASC" is checked when
     * sortBy is "Name" and sort is "asc". The same id with order "DESC" stays unchecked.
     */
    private boolean isSortSelected(FilterOption option) {
        Map values = values();
        return values != null && option.getId() != null
                && option.getId().equalsIgnoreCase((String) values.get("sortBy"))
                && option.getOrder() != null && option.getOrder().equalsIgnoreCase((String) values.get("sort"));
    }

    /**
     * Matched as FilterGroup.collectSelected does: by id, and by sub type too when the option has
     * one and the state holds one.
     */
    private boolean isSelected(FilterGroup section, FilterOption option) {
        Map values = values();
        // A section id missing from the map gives a null value, and equalsIgnoreCase(null) is
        // false, so nothing in that section is checked.
        if (values == null || option.getId() == null || !option.getId().equalsIgnoreCase((String) values.get(section.getId()))) {
            return false;
        }
        // The sub type decides only when the option has a non-empty one and the map holds the key.
        // Option id "5" with sub type "2" matches {group: "5", sub_type_id: "2"} but not
        // sub_type_id "3". Without the key, the id match is enough.
        if (AppUtils.emptyToNull(option.getSubTypeId()) != null && values.containsKey("sub_type_id")) {
            return option.getSubTypeId().equalsIgnoreCase((String) values.get("sub_type_id"));
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    /**
     * Holds direct references to the title and the options container so that binding can reach
     * them without a view lookup.
     */
    static class SectionHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final LinearLayout options;

        SectionHolder(LinearLayout section, TextView title, LinearLayout options) {
            super(section);
            this.title = title;
            this.options = options;
        }
    }
}
