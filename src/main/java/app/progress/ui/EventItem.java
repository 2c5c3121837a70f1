/*
 * Converts JSON text about events into EventItem objects with an id, title, date, status and time
 * data. listFromJson parses the array, passes each element as a string to the private fromJson,
 * and keeps only the elements that parse, so a malformed entry removes just that event.
 */
package app.progress.ui;

import calendar.EventTimeData;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventItem implements Serializable
{
    private int    id;
    private String title;
    private String date;
    private String status;
    private EventTimeData timeData;

    /**
     * Returns null, without logging, for null input or for text that is not a JSON object; absent
     * keys leave fields at their defaults.
     */
    private static EventItem fromJson(String jsonString)
    {
        EventItem item = new EventItem();
        if (jsonString == null) return null;

        try
        {
            JSONObject json = new JSONObject(jsonString);

            if (json.has("id")) item.setId(json.optInt("id"));
            if (json.has("title")) item.setTitle(json.optString("title"));
            if (json.has("date")) item.setDate(json.optString("date"));
            if (json.has("status")) item.setStatus(json.optString("status"));
            // The nested "timeData" object is reserialized and handed to EventTimeData.parse. If
            // the key holds something other than an object, optJSONObject gives null, the toString
            // call throws, and the whole event is dropped.
            if (json.has("timeData")) item.setTimeData(EventTimeData.parse(json.optJSONObject("timeData").toString()));

            return item;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * A malformed array is logged and results in an empty list, never null.
     */
    public static ArrayList listFromJson(String jsonString)
    {
        ArrayList<EventItem> arrayList = new ArrayList<>();
        try
        {
            JSONArray stream = new JSONArray(jsonString);
            for (int i = 0; i < stream.length(); ++i)
            {
                EventItem item = fromJson(stream.get(i).toString());
                if (item != null) arrayList.add(item);
            }

            return arrayList;
        }
        catch (JSONException e)
        {
            AppUtils.logException(e);
        }

        return new ArrayList<>();
    }

    public String getStatus()
    {
        return status;
    }

    public EventTimeData getTimeData()
    {
        return timeData;
    }

    public String getTitle()
    {
        return title;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setTimeData(EventTimeData timeData)
    {
        this.timeData = timeData;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public String toString()
    {
        return "S_Event{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", date='" + date + '\'' +
                ", status='" + status + '\'' +
                ", timeData=" + timeData +
                '}';
    }
}
