/*
 * Feeds a Spinner from a list of androidx Pairs, showing each pair's second value as the text in
 * both the closed spinner and its drop-down. Both views keep their TextView as the row's tag, so a
 * recycled row is refilled without another lookup, and the default typeface is applied on every
 * bind. There is a single view type, and an item's id is its position.
 */
package core.schoox.profile;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import resources.LayoutIds;
import app.resources2.ViewIds;

import java.util.List;

public class SpinnerItemAdapter implements SpinnerAdapter {


    /**
     * Each entry must be an androidx Pair whose second value is a CharSequence, because of the
     * casts in getView and getDropDownView.
     */
    private final List items;
    private final Context context;
    TextView textView;

    SpinnerItemAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Drop-down rows are inflated with the parent so that they get its layout parameters,
        // without being attached to it.
        if (convertView == null) {
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflate.inflate(LayoutIds.spinner_dropdown_item, parent, false);
            textView = convertView.findViewById(ViewIds.spinner_text);
            convertView.setTag(textView);
        }

        ((TextView) convertView.getTag()).setTypeface(AppUtils.defaultTypeface);
        ((TextView) convertView.getTag()).setText((CharSequence) ((androidx.core.util.Pair) items.get(position)).second);
        return convertView;
    }

    /**
     * Observers are not stored, so changes to the list are not reported to the spinner.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id names a place in the list rather than a particular
        // item.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            // The closed spinner's view is inflated without a parent, and its typeface is set
            // again below on every bind.
            convertView = View.inflate(context, LayoutIds.spinner_item, null);
            TextView textView = convertView.findViewById(ViewIds.spinner_text);
            textView.setTypeface(AppUtils.defaultTypeface);
            convertView.setTag(textView);
        }
        ((TextView) convertView.getTag()).setTypeface(AppUtils.defaultTypeface);
        ((TextView) convertView.getTag()).setText((CharSequence) ((androidx.core.util.Pair) items.get(position)).second);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }


}
