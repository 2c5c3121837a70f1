/*
 * Adapts a list of NotificationItem objects into list rows showing the sender name, a sent time
 * and read or unread styling. The adapter keeps its own reference to the list, which getCount and
 * getView use, and setItems swaps that list and asks the view to redraw. Rows are recycled through
 * a ViewHolder stored as the view's tag.
 */
package notifications;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class NotificationAdapter extends ArrayAdapter
{
    private final Context context;
    /**
     * Holds the same list object passed to the constructor until setItems replaces it; getView
     * casts each element to NotificationItem.
     */
    private ArrayList items;

    class ViewHolder
    {
        ImageView icon;
        FrameLayout background;
        TextView title;
        TextView time;
    }

    void setItems(ArrayList items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * objects must be an ArrayList, or the cast throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    NotificationAdapter(Context context, int textViewResourceId, List objects)
    {
        super(context, textViewResourceId, objects);
        items = (ArrayList) objects;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public int getViewTypeCount()
    {
        // With a single row type, every recycled view was inflated below and already carries a
        // ViewHolder tag.
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;

        if (vi == null)
        {
            // The context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            vi = inflater.inflate(LayoutIds2.notificationItem, null);
            final ViewHolder holder = new ViewHolder();

            holder.icon = vi.findViewById(ViewIds.notificationIcon);
            holder.title = vi.findViewById(ViewIds.notificationTitle);
            holder.time = vi.findViewById(ViewIds.notificationTime);
            holder.background = vi.findViewById(ViewIds.notificationBackground);

            vi.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) vi.getTag();
        NotificationItem item = (NotificationItem) items.get(position);

        holder.title.setText(item.getSenderName());

        Calendar sentAt = Calendar.getInstance();
        // The timestamp is treated as seconds and converted to milliseconds; the long literal
        // keeps the product from overflowing an int.
        sentAt.setTimeInMillis(item.getTimestamp() * 1000L);

        String output = "";

        // dayAfter is the notification time plus one day. If now is before dayAfter, the item is
        // under 24 hours old and shows date and time; otherwise only the date.
        Calendar dayAfter = (Calendar) sentAt.clone();
        dayAfter.add(Calendar.DAY_OF_YEAR, 1);

        // For example, for an item sent at 10:00 one day, viewing it at 09:00 the next day shows
        // date and time, while viewing it at 11:00 shows only the date.
        if (Calendar.getInstance().compareTo(dayAfter) == -1)
        {
            output = DateTimeUtils.formatDateTimeValue(sentAt.getTime());
        }
        else
        {
            output = DateTimeUtils.formatDefaultDate(sentAt.getTime());

        }
        holder.time.setText(output);

        // Both branches set every styled property, so a recycled row never keeps another item's
        // read or unread look; items not yet notified get bold text and the unread background.
        if (!item.isNotified())
        {
            holder.title.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
            holder.title.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorRes.notificationTitle));
            holder.time.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
            holder.background.setBackgroundResource(DrawableRes.unreadNotificationBackground);

        }
        else
        {
            holder.title.setTypeface(AppUtils.defaultTypeface, Typeface.NORMAL);
            holder.title.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorRes.notificationTitle));
            holder.time.setTypeface(AppUtils.defaultTypeface, Typeface.NORMAL);
            holder.background.setBackgroundResource(DrawableRes.notificationBackground);
        }

        return vi;
    }
}
