/*
 * Supplies rows to an Android Spinner from a list of SpinnerItem entries, each a value and label
 * pair flagged as header and as enabled. The list is replaced as a whole through setItems, and
 * callers map a stored value back to a row with findPosition before selecting it. getView renders
 * the collapsed selection as plain gray text. getDropDownView styles each open-list row by its
 * flags: bold text and a narrow indent for headers, color and focusability by the enabled flag,
 * and a separator below every row but the last. Every row reports the same view type, and a row's
 * id is its position.
 */
package app.skills.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OptionSpinnerAdapter implements SpinnerAdapter {

    private Context context;
    /**
     * Untyped list; every element must be a SpinnerItem, since the lookup and view methods cast
     * each entry without checking.
     */
    private List items = new ArrayList();

    public OptionSpinnerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Scans linearly, comparing each item's value with equals, and returns the first matching
     * index. With duplicate values the earlier row wins; it returns -1 when nothing matches or the
     * list is empty.
     */
    public int findPosition(String value) {
        for (int i = 0; i < items.size(); i++) {
            String val = ((SpinnerItem) items.get(i)).value;
            if (val.equals(value))
                return i;
        }

        return -1;
    }

    /**
     * One spinner row. Only value and label take part in equality, so two items that differ only
     * in their header or enabled flags compare equal.
     */
    public static class SpinnerItem implements Serializable {
        public final String value;
        public final String label;
        public final boolean header;
        public final boolean enabled;

        /**
         * Shorthand constructor that leaves the item disabled.
         */
        public SpinnerItem(String value, String label, boolean header) {
            this.value = value;
            this.label = label;
            this.header = header;
            this.enabled = false;
        }

        public SpinnerItem(String value, String label, boolean header, boolean enabled) {
            this.value = value;
            this.label = label;
            this.header = header;
            this.enabled = enabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SpinnerItem that = (SpinnerItem) o;

            if (!value.equals(that.value)) return false;
            return label.equals(that.label);

        }
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when the spinner offers one and inflates the dropdown layout only
        // otherwise.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(app.resources2.LayoutIds2.spinner_dropdown_item_skills, parent, false);
        }
        SpinnerItem item = (SpinnerItem) items.get(position);

        TextView titleView = convertView.findViewById(app.resources2.ViewIds.dropdown_title);
        titleView.setTypeface(AppUtils.defaultTypeface);

        titleView.setText(item.label);
        View separator = convertView.findViewById(app.resources2.ViewIds.dropdown_separator);

        // Hides the separator under the final row only; e.g. with 4 items, position 3 gets GONE
        // and positions 0 to 2 get VISIBLE. Both branches are needed because a recycled row keeps
        // its old visibility.
        if (position == getCount() - 1)
            separator.setVisibility(View.GONE);
        else
            separator.setVisibility(View.VISIBLE);

        // child entries get a wider left padding than headers
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (item.header) ? 5 : 20, context.getResources().getDisplayMetrics());
        // Reapplies the typeface with a style so headers render bold. The px value computed above
        // (e.g. 20dp at density 2.0 gives 40px) replaces only the left padding and keeps the other
        // three sides.
        titleView.setTypeface(AppUtils.defaultTypeface, (item.header) ? Typeface.BOLD : Typeface.NORMAL);
        titleView.setPadding((int) px, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());

        // Enabled rows get the enabled color and are made focusable; every other row gets the
        // disabled color, and its focusability is decided below.
        if (item.enabled) {
            titleView.setTextColor(context.getResources().getColor(app.resources2.ColorRes.text_enabled));
            convertView.setFocusable(true);
        } else {
            titleView.setTextColor(context.getResources().getColor(app.resources2.ColorRes.text_disabled));

            // Among disabled rows, only headers whose label is neither Jobs nor General (case
            // ignored) stay focusable; disabled non-headers and those two headers are not
            // focusable.
            if (item.header && !item.label.equalsIgnoreCase("Jobs")) {
                if (item.label.equalsIgnoreCase("General"))
                    convertView.setFocusable(false);
                else
                    convertView.setFocusable(true);
            } else {
                convertView.setFocusable(false);
            }
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }


    @Override
    public long getItemId(int position) {

        // The position doubles as the row id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        boolean header = ((SpinnerItem) items.get(position)).header;
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(app.resources2.LayoutIds2.spinner_selected_item, null);
        }

        TextView titleView = convertView.findViewById(app.resources2.ViewIds.spinner_title);
        titleView.setTypeface(AppUtils.defaultTypeface);

        titleView.setText(((SpinnerItem) items.get(position)).label);
        // The collapsed selection always uses this fixed mid-gray, whatever the item's enabled or
        // header flags.
        titleView.setTextColor(Color.rgb(109, 109, 109));

        return convertView;
    }

    @Override
    public int getViewTypeCount() {

        return 1;

    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

}
