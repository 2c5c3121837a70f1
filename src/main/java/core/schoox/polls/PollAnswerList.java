/*
 * Keeps a serializable list of poll results that is created on the first upsert. Upsert replaces
 * the first entry whose code matches the new result's code and then appends the new result.
 */
package core.schoox.polls;

import java.io.Serializable;
import java.util.ArrayList;

import core.schoox.polls2.PollResult;

@SuppressWarnings({"unused", "MismatchedQueryAndUpdateOfCollection"})
public class PollAnswerList implements Serializable {

    private ArrayList<PollResult> items;

    // Removes at most one entry whose code matches (compared with ==) before appending, so a
    // replaced result moves to the end of the list.
    void upsert(PollResult result) {
        if (items == null) {
            setItems(new ArrayList());
        }
        for (int i = 0; i < items.size(); i++) {
            if ((items.get(i)).getCode() == result.getCode()) {
                items.remove(i);
                break;
            }
        }
        items.add(result);
    }
    public ArrayList<PollResult> getItems() {
        return items;
    }

    public void setItems(ArrayList value) {
        this.items = value;
    }
}
