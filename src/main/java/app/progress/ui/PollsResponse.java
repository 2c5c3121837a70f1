/*
 * Wraps the poll list read from a JSON object's "polls" array, delegating per-poll parsing to
 * PollItem.listFromJson.
 */
package app.progress.ui;

import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class PollsResponse extends ListItem
{
    private ArrayList polls = new ArrayList<>();

    /**
     * Null input or any exception returns null; a missing "polls" key keeps the initial empty
     * list.
     */
    public static PollsResponse fromJson(JSONObject json)
    {
        PollsResponse resp = new PollsResponse();
        if (json == null) return null;

        try
        {
            if (json.has("polls")) resp.setPolls(PollItem.listFromJson(json.optJSONArray("polls").toString()));

            return resp;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public ArrayList getPolls()
    {
        return polls;
    }

    public void setPolls(ArrayList polls)
    {
        this.polls = polls;
    }
}
