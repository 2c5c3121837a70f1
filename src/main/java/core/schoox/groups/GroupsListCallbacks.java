package core.schoox.groups;

import java.util.ArrayList;

// ============================================================
//   CALLBACK INTERFACE
// ============================================================
interface GroupsListCallbacks {

    /**
     * Called when loading state changes (loading / done).
     */
    void onLoadingChanged(boolean isLoading);

    /**
     * Called when the group list has been refreshed.
     */
    void onGroupsRefreshed(ArrayList groups);

    /**
     * Called when more groups are appended.
     */
    void onGroupsUpdated(ArrayList groups);
}
