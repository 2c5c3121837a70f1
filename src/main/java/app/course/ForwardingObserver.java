package app.course;

import java.util.Objects;

import androidx.lifecycle.Observer;

/**
 * Relays any observed value to the fragment as a load error with a null argument, after passing
 * checking that the value is not null.
 */
public final class ForwardingObserver implements Observer {
    public final MemberCoursesFragment target;

    public ForwardingObserver(MemberCoursesFragment memberCoursesFragment) {
        this.target = memberCoursesFragment;
    }

    @Override
    public final void onChanged(Object value) {
        Objects.requireNonNull(value);
        MemberCoursesFragment.forwardLoadError(this.target, null);
    }
}
