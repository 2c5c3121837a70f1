/*
 * ListItem subtype grouping other items in a raw ArrayList. The list is stored and returned by
 * reference without copying.
 */
package app.course.progress2;

import java.util.ArrayList;

public class ResourceGroup extends ListItem {
    private static final long serialVersionUID = 8514962445378451276L;
    private ArrayList items;

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

}
