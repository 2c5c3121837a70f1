/*
 * Observer that passes each changed value to a_2.a and then calls
 * MemberCurriculumFragment.forwardLoadError for the stored fragment with a null second argument.
 */
package app.member.dashboard;

import android.support.v4.media.a_2;

import androidx.lifecycle.Observer;

public final class ResultObserver implements Observer {
    public final MemberCurriculumFragment fragment;

    public ResultObserver(MemberCurriculumFragment memberCurriculumFragment) {
        fragment = memberCurriculumFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        MemberCurriculumFragment memberCurriculumFragment = fragment;
        a_2.a(obj);
        MemberCurriculumFragment.forwardLoadError(memberCurriculumFragment, null);
    }
}
