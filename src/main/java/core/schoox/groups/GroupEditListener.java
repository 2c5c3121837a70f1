/*
 * Callback contract for the results of group editing: updated group info, logo removal or upload,
 * membership count changes and messages to show.
 */
package core.schoox.groups;

// -----------------------------------------------------------------------------
// CALLBACK INTERFACE
// -----------------------------------------------------------------------------
interface GroupEditListener {

    void onGroupUpdated(boolean showProgressBar, Category updatedGroupInfo, boolean reloadList);

    void onLogoRemoved();

    void showMessage(String msg);

    void onLogoUploaded(String logoUrl);

    void onMembershipChanged(boolean showProgressBar, int membersNum);
}
