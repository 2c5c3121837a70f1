/*
 * Wraps the instructor-listing response body: parse reads its receivers array and hands the
 * entries to Receiver.parseList.
 */
package app.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Receivers implements Serializable {
    private List receivers = new ArrayList();

    /**
     * Null or malformed JSON gives null. A missing or non-array receivers key gives an object with
     * an empty list, so callers can tell a bad body from an empty listing.
     */
    public static Receivers parse(String json) {
        if (json == null) {
            return null;
        }

        Receivers receivers = new Receivers();
        JSONObject jRoot;

        try {
            jRoot = new JSONObject(json);

            // Receivers
            if (jRoot.has("receivers") && jRoot.optJSONArray("receivers") != null) {
                receivers.setReceivers(Receiver.parseList(jRoot.optJSONArray("receivers").toString()));
            }

            return receivers;
        } catch (Exception e) {
        }

        return null;
    }

    public List getReceivers() {
        return this.receivers;
    }

    public void setReceivers(List receivers) {
        this.receivers = receivers;
    }
}
