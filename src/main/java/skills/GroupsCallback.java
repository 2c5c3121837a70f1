/*
 * Hooks for the start, the cancellation and the result of a group list load.
 */
package skills;

import java.util.List;

public interface GroupsCallback {
    public void onCancel();
    public void onLoadStarted();
    public void onGroupsLoaded(String group, List items);
}
