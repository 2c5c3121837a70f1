/*
 * Adapts a list of DateFormatOption objects to list rows, each showing a name and a check icon
 * that is visible only for the current format. The constructor keeps the caller's list itself, so
 * edits to it show once the view refreshes. Rows are reused through a view holder stored as the
 * row tag and are filled in getView.
 */
package core.schoox.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.DateFormatOption;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

class OptionAdapter extends BaseAdapter
{

    private LayoutInflater inf;
    private ArrayList items;

    OptionAdapter(Activity_ChangeDateFormat act, ArrayList results)
    {
        items = results;
        inf = LayoutInflater.from(act);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // This holder is filled only when a new row is inflated. For every row that has content,
        // it is replaced below by the holder kept in the tag, so recycled rows are updated through
        // their own views.
        OptionViewHolder holder = new OptionViewHolder();
        if (convertView == null)
        {
            convertView = inf.inflate(LayoutIds2.item_date_format, null);
            holder.title = convertView.findViewById(ViewIds.date_format_title);

            holder.check = convertView.findViewById(ViewIds.check_icon);
            convertView.setTag(holder);
            convertView.setId(position);
        }

        // Rows at positions beyond the list size are returned without being updated.
        if (position < items.size())
        {
            holder = (OptionViewHolder) convertView.getTag();
            DateFormatOption g = (DateFormatOption) items.get(position);
            holder.title.setText(g.getName());

            // INVISIBLE keeps the icon's space on rows that are not current, so titles stay
            // aligned whichever format is selected.
            if (g.isCurrent())
                holder.check.setVisibility(View.VISIBLE);
            else
                holder.check.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A single view type means that any recycled row fits any position.
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    public static class OptionViewHolder
    {
        TextView title;
        ImageView check;
    }

}
