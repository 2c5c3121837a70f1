/*
 * Declares a list store of DestinationAdapter items that supports adding one item, removing
 * several and listing them.
 */
package app.refs;

import content.DestinationAdapter;

import java.util.ArrayList;

public interface ScreenActionStore {
    ArrayList getItems();

    void removeItems(ArrayList arrayList);

    void addItem(DestinationAdapter destinationAdapter);
}
