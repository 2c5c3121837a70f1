/*
 * Reports a member being added or removed, or an error.
 */
package core.schoox.groups;

import app.groups.Member;

/**
 * Callback definition.
 */
interface GroupItemListener {

    void onItemAdded(Member member);

    void onItemRemoved(Member member);

    void onError();
}
