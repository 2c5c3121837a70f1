/*
 * Wraps one page of a download listing. parse stores the response's status in the inherited
 * position, its message in the inherited label and the more flag (false when absent). It also
 * stores the item list that DownloadItem.parseList builds from the same JSON object. An exception
 * is logged and yields null.
 */
package events2;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONObject;

import app.catalog2.DownloadItem;

public class EventPage extends ListItem {

    private boolean more;

    private ArrayList items;

    public static EventPage parse(JSONObject obj){
        if(obj == null) return null;

        EventPage result = new EventPage();

        result.setSelected(false);

        try
        {
            // status defaults to 0 and message to ""; these reuse ListItem's position and label
            // slots rather than fields of this class.
            result.setPosition(obj.optInt("status",0));
            result.setLabel(obj.optString("message",""));
            result.setMore(obj.optBoolean("more",false));
            result.setItems(DownloadItem.parseList(obj));
        }
        catch(Exception e)
        {
            AppUtils.logException(e);
            result = null;
        }

        return result;
    }

    public ArrayList getItems() {
        return items;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
