/*
 * Turns JSON text describing courses into CourseItem objects that hold an id, name, time, progress
 * and admin-completion flags. listFromJson is the public entry: it parses a JSON array and hands
 * each element, reserialized to a string, to the private fromJson, which copies only the keys that
 * are present and leaves the rest at their defaults. Elements that fail to parse are dropped, so
 * the returned list can be shorter than the input array.
 */
package app.progress.ui;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseItem implements Serializable
{
    private long    id;
    private String  name;
    private String  time;
    private int     progress;
    private boolean byAdmin;
    private boolean asEquivalent;
    private boolean complete_by_admin_as_maintain_progress;

    /**
     * Returns null for null input or for text that is not a JSON object, without logging;
     * listFromJson relies on that null to skip the element.
     */
    private static CourseItem fromJson(String jsonString)
    {
        CourseItem item = new CourseItem();
        if (jsonString == null) return null;

        try
        {
            JSONObject json = new JSONObject(jsonString);

            // Keys missing from the object keep the field defaults, so an absent id stays 0, name
            // and time stay null and the flags stay false.
            if (json.has("id")) item.setId(json.optLong("id"));
            if (json.has("name")) item.setName(json.optString("name"));
            if (json.has("progress")) item.setProgress(json.optInt("progress"));
            if (json.has("time")) item.setTime(json.optString("time"));
            if (json.has("byAdmin")) item.setByAdmin(json.optBoolean("byAdmin"));
            if (json.has("asEquivalent")) item.setAsEquivalent(json.optBoolean("asEquivalent"));
            if (json.has("complete_by_admin_as_maintain_progress")) item.setCompleteByAdminAsMaintainProgress(json.optBoolean("complete_by_admin_as_maintain_progress"));

            return item;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * A malformed array logs the JSONException and yields a fresh empty list rather than null, so
     * callers can iterate the result without a null check. For an array of three elements where
     * the second is the string "x", that element cannot be read as an object and the result holds
     * two items.
     */
    public static ArrayList listFromJson(String jsonString)
    {
        ArrayList<CourseItem> arrayList = new ArrayList<>();
        try
        {
            JSONArray stream = new JSONArray(jsonString);
            for (int i = 0; i < stream.length(); ++i)
            {
                CourseItem item = fromJson(stream.get(i).toString());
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

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getProgress()
    {
        return progress;
    }

    public String getTime()
    {
        return time;
    }

    public boolean isAsEquivalent()
    {
        return asEquivalent;
    }

    public boolean isByAdmin()
    {
        return byAdmin;
    }

    public void setAsEquivalent(boolean asEquivalent)
    {
        this.asEquivalent = asEquivalent;
    }

    public void setByAdmin(boolean byAdmin)
    {
        this.byAdmin = byAdmin;
    }

    public void setCompleteByAdminAsMaintainProgress(boolean completeByAdminAsMaintainProgress)
    {
        complete_by_admin_as_maintain_progress = completeByAdminAsMaintainProgress;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    @Override
    public String toString()
    {
        return "S_Course{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", progress=" + progress +
                ", byAdmin=" + byAdmin +
                ", asEquivalent=" + asEquivalent +
                ", complete_by_admin_as_maintain_progress=" + complete_by_admin_as_maintain_progress +
                '}';
    }
}
