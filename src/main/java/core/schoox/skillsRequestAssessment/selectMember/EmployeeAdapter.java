/*
 * Shows employees as rows with a name, photo and check box, and reports taps to a
 * SelectionListener as select or deselect events. Each row's checked state is recomputed from
 * selectedItems by id every time it is bound. So after a tap and redraw, the box stays checked
 * only if the listener has added that employee to the list passed in. Employees marked as already
 * assigned show a status label instead of a check box and ignore taps.
 */
package core.schoox.skillsRequestAssessment.selectMember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import models.Employee;

import app.resources2.DrawableRes;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class EmployeeAdapter
        extends ArrayAdapter
{
    private SelectionListener listener;
    LayoutInflater inflater;
    private ArrayList items;
    private ArrayList selectedItems;

    ViewHolder currentHolder;

    /**
     * The listener is detached while a tap is handled and put back after the redraw. With no
     * SelectionListener, a tap only triggers the redraw.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            AppUtils.log("employee pressed");
            v.setOnClickListener(null);
            if (listener != null) {
                AppUtils.log("position"+((ViewHolder) v.getTag()).position);
                // The tap toggles the check box, whose new state decides between selecting and
                // deselecting. The row's position comes from the holder tag set in getView.
                ((ViewHolder) v.getTag()).checkBox.toggle();
                if (((ViewHolder) v.getTag()).checkBox.isChecked()) {
                    listener.onEmployeeSelected((Employee)items.get(((ViewHolder) v.getTag()).position));
                } else {

                    listener.onEmployeeDeselected((Employee)items.get(((ViewHolder) v.getTag()).position));
                }
            }
            notifyDataSetChanged();
            v.setOnClickListener(clickListener);
        }
    };

    /**
     * Keeps references to the given lists, so changes the caller makes to them show on the next
     * redraw.
     */
    public EmployeeAdapter(Context context, ArrayList objects, ArrayList selectedwpi, SelectionListener listener) {
        super(context, 0, objects);

        this.items = objects;
        selectedItems = selectedwpi;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Context ctx = getContext();

        // Inflates a row only when there is no recycled view, and caches its child views in a
        // holder kept as the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds2.row_member, null);

            ViewHolder holder = new ViewHolder();
            holder.row = convertView;
            holder.nameText = ((TextView) convertView.findViewById(ViewIds.memberNameText));
            holder.statusText = ((TextView) convertView.findViewById(ViewIds.memberStatusText));
            holder.nameText.setTypeface(AppUtils.typeface);
            holder.checkBox = ((CheckBox) convertView.findViewById(ViewIds.checkBox));
            holder.photo = ((ImageView) convertView.findViewById(ViewIds.imagePic));

            convertView.setTag(holder);
        }

        Employee currentItem = (Employee) items.get(position);
        currentHolder = (ViewHolder) convertView.getTag();
        // Already assigned rows hide the check box but keep its space (INVISIBLE), so names line
        // up with selectable rows.
        if (currentItem.alreadyAssigned) {
            currentHolder.checkBox.setVisibility(View.INVISIBLE);
            currentHolder.statusText.setVisibility(View.VISIBLE);
            currentHolder.statusText.setText(AppUtils.translate("Already assigned"));
        } else {
            currentHolder.checkBox.setVisibility(View.VISIBLE);
            currentHolder.statusText.setVisibility(View.INVISIBLE);
            if (isSelected(currentItem.id)) {
                currentHolder.checkBox.setChecked(true);
            } else {
                currentHolder.checkBox.setChecked(false);
            }
        }

        // Refreshed on every bind because a recycled row can show a different item; the click
        // handler reads it to find the employee.
        currentHolder.position = position;
        currentHolder.nameText.setText(currentItem.name);
        // Shows the placeholder first so a recycled row does not keep the previous person's photo
        // while the new image loads.
        currentHolder.photo.setImageResource(DrawableRes.photo_placeholder);
        Picasso.get().load(currentItem.imageUrl).into(currentHolder.photo);
        currentHolder.checkBox.setChecked(isSelected(currentItem.id));
        // Already assigned rows get no click listener, so taps on them do nothing.
        currentHolder.row.setOnClickListener(currentItem.alreadyAssigned ? null : clickListener);

        convertView.setTag(currentHolder);
        return convertView;
    }

    /**
     * Compares ids one by one against the selection list; with 50 selected, each row bind makes up
     * to 50 comparisons.
     */
    private boolean isSelected(long id) {
        for (Employee employee : (ArrayList<Employee>)selectedItems) {
            if (employee.id == id) {
                return true;
            }
        }
        return false;
    }

    public static abstract interface SelectionListener
    {
        public abstract void onEmployeeSelected(Employee employee);

        public abstract void onEmployeeDeselected(Employee employee);
    }

    /**
     * One row layout for every item, so any recycled view can be rebound to any position.
     */
    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Per-row cache of child views plus the bound position, read by the shared click listener
     * through the row's tag.
     */
    public class ViewHolder {
        TextView nameText;
        TextView statusText;
        ImageView photo;
        CheckBox checkBox;
        int position;
        View row;
    }
}
