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
    public void onDismissed(Snackbar snackbar, int event) {
        handleAction(snackbar, event);
    }

    /**
     * DISMISS_EVENT_ACTION is handled as the undo action; swipe, timeout and consecutive (replaced)
     * dismissals delete the friend on the server. Other events leave the friend removed from the list with no server call.
     */
    public void handleAction(Snackbar snackbar, int event) {
        switch (event) {
            case DISMISS_EVENT_ACTION:
                // the undo action was taken: put the member back
                activity.runOnUiThread(new RestoreMemberRunnable(this));
                break;
            case DISMISS_EVENT_SWIPE:
            case DISMISS_EVENT_TIMEOUT:
            case DISMISS_EVENT_CONSECUTIVE:
                // the snackbar was swiped, timed out or replaced: remove the friend for good
                activity.trackTask(activity.new RemoveFriendTask(
                        Activity_MemberList.getAcademyId(activity), Activity_MemberList.getUserId(activity),
                        removedMember.getId()).execute());
                break;
        }
    }


}
