/*
 * Puts a removed member back at its old position in the member adapter and refreshes the list; it
 * runs on the UI thread when the snackbar's undo action is taken.
 */
package core.schoox.profile;

class RestoreMemberRunnable implements Runnable {

    final UndoRemoveCallback outer;

    RestoreMemberRunnable(UndoRemoveCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        Activity_MemberList.getAdapter(outer.activity).getItems().add(outer.position, outer.removedMember);
        Activity_MemberList.getAdapter(outer.activity).notifyDataSetChanged();

    }

}
