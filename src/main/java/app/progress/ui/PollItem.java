/*
 * Converts JSON text about polls into PollItem objects with an id, title, integer status and an
 * admin-completion flag. listFromJson parses the array and passes each element as a string to the
 * private fromJson. Elements that fail to parse are skipped, and a malformed array is logged and
 * gives an empty list.
 */
package app.progress.ui;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollItem implements Serializable
{
    private int     id;
    private String  title;
    private int  status;
    private boolean complete_by_admin_as_maintain_progress;

    /**
     * Returns null, without logging, for null input or for text that is not a JSON object; absent
     * keys leave fields at 0, null or false.
     */
    private static PollItem fromJson(String jsonString)
    {
        PollItem item = new PollItem();
        if (jsonString == null) return null;

        try
        {
            JSONObject json = new JSONObject(jsonString);

            if (json.has("id")) item.setId(json.optInt("id"));
            if (json.has("title")) item.setTitle(json.optString("title"));
            if (json.has("status")) item.setStatus(json.optInt("status"));
            // With the explicit false default, a value that is neither a boolean nor a boolean
            // string also reads as false.
            if (json.has("complete_by_admin_as_maintain_progress")) item.setCompleteByAdminAsMaintainProgress(json.optBoolean("complete_by_admin_as_maintain_progress", false));

            return item;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * An empty array, or one whose elements all fail to parse, gives an empty list.
     */
    public static ArrayList listFromJson(String jsonString)
    {
        ArrayList<PollItem> arrayList = new ArrayList<>();
        try
        {
            JSONArray stream = new JSONArray(jsonString);
            for (int i = 0; i < stream.length(); ++i)
            {
                PollItem item = fromJson(stream.get(i).toString());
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

    public int getStatus()
    {
        return status;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isCompleteByAdminAsMaintainProgress()
    {
        return complete_by_admin_as_maintain_progress;
    }

    public void setCompleteByAdminAsMaintainProgress(boolean completeByAdminAsMaintainProgress)
    {
        complete_by_admin_as_maintain_progress = completeByAdminAsMaintainProgress;
    }


    public void setId(int id)
    {
        this.id = id;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
