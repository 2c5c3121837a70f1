/*
 * Serializable record of one message thread, filled from JSON. parse reads a single object, and
 * parseList reads an array and sends each element through parse. Elements that fail to parse are
 * dropped, so one bad entry leaves the rest of the list intact.
 */
package app.inbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThreadItem implements Serializable {

    private int id;
    private String subject, text, dateUtc, sender, image;

    public ThreadItem() {
    }

    /**
     * Missing keys do not fail: optInt gives 0 and optString gives an empty string. Note that the
     * date is read from the key "dateUTC". Null input or invalid JSON returns null.
     */
    public static ThreadItem parse(String responseString) {
        if (responseString == null) {
            return null;
        }
        ThreadItem item = new ThreadItem();
        try {
            JSONObject page = new JSONObject(responseString);
            item.setId(page.optInt("id"));
            item.setSubject(page.optString("subject"));
            item.setText(page.optString("text"));
            item.setDateUtc(page.optString("dateUTC"));
            item.setSender(page.optString("sender"));
            item.setImage(page.optString("image"));
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An invalid array yields an empty list rather than null, so callers can always iterate the
     * result.
     */
    public static List parseList(String responseString) {
        List list = new ArrayList();
        try {
            JSONArray page = new JSONArray(responseString);
            for (int i = 0; i < page.length(); i++) {
                // Each element is turned back into text and parsed again; a non-object element
                // such as a number fails in parse, returns null and is skipped.
                ThreadItem item = parse(page.get(i).toString());
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        } catch (JSONException e) {
            return new ArrayList();
        }
    }

    public String getDateUtc() {
        return dateUtc;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getSender() {
        return sender;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public void setDateUtc(String dateUtc) {
        this.dateUtc = dateUtc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setText(String text) {
        this.text = text;
    }

}
