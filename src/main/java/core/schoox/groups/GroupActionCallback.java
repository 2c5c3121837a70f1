package core.schoox.groups;

/**
 * actionType uses the same 1, 0, -1 codes as GroupMembershipTask.
 */
interface GroupActionCallback {
    void onGroupLoaded(GroupSummary group);

    void onActionResult(boolean success, int actionType, GroupInfo groupInfo);
}
