/*
 * Adapts a list of LanguageOption objects to list rows, each showing a name and a check icon that
 * is visible only for the selected option. The constructor keeps the caller's list itself, so
 * changes to that list appear once the view refreshes. Rows are reused through a view holder
 * stored as the row tag and are filled in getView.
 */
package core.schoox.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.LanguageOption;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

class LanguageAdapter extends BaseAdapter
{

    private LayoutInflater inf;
    private ArrayList items;

    LanguageAdapter(Activity_ChangeLanguage act, ArrayList results)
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
        // it is replaced below by the holder stored in the tag, so recycled rows are updated
        // through their own views.
        LanguageViewHolder holder = new LanguageViewHolder();
        if (convertView == null)
        {
            convertView = inf.inflate(LayoutIds2.item_language, null);
            holder.title = convertView.findViewById(ViewIds.language_title);
            holder.check = convertView.findViewById(ViewIds.check_icon);
            convertView.setTag(holder);
            convertView.setId(position);
        }

        // Rows at positions beyond the list size are returned without being updated.
        if (position < items.size())
        {
            holder = (LanguageViewHolder) convertView.getTag();
            LanguageOption g = (LanguageOption) items.get(position);
            holder.title.setText(g.getName());
            // GONE removes the icon's space for unselected rows, unlike the date-format list,
            // which uses INVISIBLE.
            if (g.isSelected())
                holder.check.setVisibility(View.VISIBLE);
            else
                holder.check.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    public static class LanguageViewHolder
    {
        TextView title;
        ImageView check;

    }

}
