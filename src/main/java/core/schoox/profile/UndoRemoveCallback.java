package core.schoox.profile;

import app.profile.ContactInfo;

import com.google.android.material.snackbar.Snackbar;

/**
 * Handles the end of the removal snackbar. The friend was only removed from the list, so undo
 * restores it and a timeout deletes it on the server.
 */
class UndoRemoveCallback extends Snackbar.Callback {

    final Activity_MemberList activity;
    final int position;
    final ContactInfo removedMember;

    UndoRemoveCallback(Activity_MemberList activity, int pos, ContactInfo member) {
        this.activity = activity;
        this.position = pos;
        this.removedMember = member;
    }

    @Override
    public void onDismissed(Snackbar obj, int event) {
        Snackbar sb = (Snackbar) obj;
        handleAction(sb, event);
    }

    /**
     * event 1 is handled as the undo action and event 2 as a timeout. Other events leave the
     * friend removed from the list with no server call.
     */
    public void handleAction(Snackbar snackbar, int event) {
        switch (event) {
            case 1:
                // the undo action was taken: put the member back
                activity.runOnUiThread(new RestoreMemberRunnable(this));
                break;
            case 2:
                // the snackbar timed out: remove the friend for good
                activity.trackTask(activity.new RemoveFriendTask(
                        Activity_MemberList.getAcademyId(activity), Activity_MemberList.getUserId(activity),
                        removedMember.getId()).execute());
                break;
        }
    }


}
