/*
 * Callback that receives a loaded raw item list and three counts: ready, in process and pending.
 */
package app.catalog;

import java.util.List;

public interface ItemsCallback {

    void onItemsLoaded(List items);
    void onStatusCounts(int ready, int inProcess, int pending);
}
