/*
 * Hosts an offline downloads screen for one course card. On a fresh start it reads a serialized
 * CardState from the launching intent's extras; after recreation it reads it from the saved
 * bundle. It passes the state's three values, plus true, to a new OfflineCourseCardFragment placed
 * in the fragment container. The same CardState is written back under the "state" key on save, so
 * the intent and the saved bundle both carry it under that key.
 */
package core.schoox.offline.course_card;

import android.os.Bundle;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import java.io.Serializable;

import app.resources2.Academy;
import app.resources2.Course;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_CourseCardDownloads extends SchooxActivity {

    private CardState state;

    /**
     * Serializable so the whole state fits in a Bundle and survives recreation; its final fields
     * are set only by this constructor.
     */
    public static class CardState implements Serializable {
        public final Academy course;
        public final Course downloads;
        public final long courseId;

        public CardState(Academy course, Course downloads, long courseId) {
            this.course = course;
            this.downloads = downloads;
            this.courseId = courseId;
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        state = (CardState) savedInstanceState.getSerializable("state");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityCourseCardDownloads);

        Bundle bundle = savedInstanceState;
        // A null saved bundle means a fresh start, so the intent extras are used instead; state is
        // read right after, so the chosen bundle must hold it.
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        restoreState(bundle);

        OfflineCourseCardFragment downloads = OfflineCourseCardFragment.newInstance(new OfflineCourseCardFragment.CourseCardState(state.course, state.downloads, state.courseId, true));
        setFragment(ViewIds.fragmentContainer, downloads);
        setActionBarTitle(AppUtils.translate("Available Offline"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears this activity's view models once it is destroyed.
        if (getViewModelStore() != null) getViewModelStore().clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }
}
