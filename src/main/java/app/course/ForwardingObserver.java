package app.course;

import android.support.v4.media.a_2;

import androidx.lifecycle.Observer;

/**
 * Relays any observed value to the fragment as a load error with a null argument, after passing
 * the value to a_2.a.
 */
public final class ForwardingObserver implements Observer {
    public final MemberCoursesFragment target;

    public ForwardingObserver(MemberCoursesFragment memberCoursesFragment) {
        this.target = memberCoursesFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        MemberCoursesFragment memberCoursesFragment = this.target;
        a_2.a(obj);
        MemberCoursesFragment.forwardLoadError(memberCoursesFragment, null);
    }
}
