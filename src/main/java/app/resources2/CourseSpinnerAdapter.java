/*
 * Renders spinner rows for a list of strings: the closed spinner shows the selected item, or a
 * translated Pending label when status is 2, and the open drop-down lists every item with a
 * divider between rows. Both views reuse convertView when it is given and inflate a layout
 * otherwise.
 */
package app.resources2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseSpinnerAdapter extends ArrayAdapter{


    private Context context;
    private List items;
    private boolean nonCorporate;
    public int status;
    /**
     * Selects the closed-spinner layout; with its initial true value, getView inflates
     * spinner_item and sets no subtitle.
     */
    private boolean useDefaultLayout = true;

    public CourseSpinnerAdapter(Context context, ArrayList items, int status, boolean nonCorporate){
        super(context,0,items);
        this.context = context;
        this.items = items;
        this.nonCorporate = nonCorporate;
        this.status = status;
    }

    @Override
    public View getDropDownView( int position, View convertView, ViewGroup parent ) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it, and the caller adds the returned view.
            convertView = inflater.inflate(LayoutIds2.spinner_dropdown_item, parent, false);

        }
        TextView ddTv = convertView.findViewById(ViewIds.dropdown_text);
        ddTv.setTypeface(AppUtils.defaultTypeface);
        // Items must be CharSequence values, since each one is cast before display.
        ddTv.setText((CharSequence)items.get(position));

        View ddDivider = convertView.findViewById(ViewIds.dropdown_divider);

        // Only the last row hides its divider, so with three items position 2 gets GONE and
        // positions 0 and 1 get VISIBLE. Both states are set because a recycled row keeps the
        // visibility from its previous position.
        if(position == items.size() -1)
            ddDivider.setVisibility(View.GONE);
        else
            ddDivider.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(useDefaultLayout)
                convertView = inflater.inflate(LayoutIds2.spinner_item, null);
            else
                convertView = inflater.inflate(LayoutIds2.spinner_item_discover, null);
        }

        TextView label = convertView.findViewById(ViewIds.spinner_label);
        label.setTypeface(AppUtils.defaultTypeface);
        label.setTextColor(Color.rgb(109, 109, 109));

        // status is public and read on every call, so a change takes effect on the next redraw;
        // status 2 shows Pending at any position.
        if(status == 2)
            label.setText(AppUtils.translate("Pending"));
        else
            label.setText((CharSequence)items.get(position));

        // The subtitle is looked up and filled only when the discover layout is in use, and its
        // text depends on nonCorporate.
        if(!useDefaultLayout) {
            TextView social = convertView.findViewById(ViewIds.spinner_subtitle);
            social.setTextColor(Color.rgb(84,84,84));
            social.setTypeface(AppUtils.defaultTypeface);

            if (!nonCorporate)
                social.setText(AppUtils.translate("Non-corporate courses"));
            else
                social.setText(AppUtils.translate("Discover public courses"));
        }
        return convertView;
    }
}
