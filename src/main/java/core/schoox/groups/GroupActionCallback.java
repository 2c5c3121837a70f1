/*
 * Receives a loaded group and the outcome of a membership action.
 */
package core.schoox.groups;

interface GroupActionCallback {
    void onGroupLoaded(Group group);

    void onActionResult(boolean success, int actionType, Category groupInfo);
}
