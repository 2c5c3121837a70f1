/*
 * Reports the loading state and groups being loaded or appended.
 */
package core.schoox.groups;

import java.util.ArrayList;

interface GroupListListener {

    void onLoadingChanged(boolean isLoading);

    void onGroupsLoaded(ArrayList groups);

    void onGroupsAppended(ArrayList groups);
}
