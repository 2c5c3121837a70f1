/*
 * Shows one CourseSection as a header with an icon above a horizontal list of courses, built from
 * a ListState passed in the arguments. onCreate restores the ListState from saved state or from
 * the arguments. onCreateView then inflates the layout, registers the fragment as the adapter's
 * CourseListener and builds the views, and onSaveInstanceState writes the state back under the
 * same "state" key. Tapping a course starts Activity_CourseCard with that course's details.
 * Tapping show-more goes to a ListNavigator, taken from the field or else from the parent fragment
 * or activity.
 */
package course.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.utils.AppUtils;

import java.io.Serializable;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CourseListFragment extends Fragment implements CourseAdapter.CourseListener {

    /**
     * Stored whole in a Bundle under "state", so it has to be Serializable.
     */
    public static class ListState implements Serializable {
        final long userId;
        final long companyId;
        final CourseSection section;

        public ListState(long userId, long companyId, CourseSection section) {
            this.userId = userId;
            this.companyId = companyId;
            this.section = section;
        }
    }

    public interface ListNavigator {
        void openCourse();
        void openCatalog();
    }

    private RecyclerView recyclerView;
    private TextView titleView;
    private ImageView iconView;
    private CourseAdapter.CourseListener listener;
    private CourseAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ListState state;
    private ListNavigator navigator;

    /**
     * navigator is a plain field and is not in the arguments, so a fragment recreated by the
     * system has it null. onShowMoreClick then falls back to the parent fragment or the activity.
     */
    public static CourseListFragment newInstance(ListState state, ListNavigator navigator) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        CourseListFragment fragment = new CourseListFragment();
        fragment.setArguments(args);
        fragment.navigator = navigator;
        return fragment;
    }

    /**
     * Reads the same "state" key that newInstance and onSaveInstanceState write.
     */
    private void restoreState(Bundle savedInstanceState) {
        state = (ListState) savedInstanceState.getSerializable("state");
    }

    /**
     * Adds right-hand spacing after every item, the last one included.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int rightSpacing;

        private SpacingDecoration(int rightSpacing) {
            this.rightSpacing = rightSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = rightSpacing;
        }
    }

    /**
     * Any exception while building the views is logged and swallowed, and the view is still
     * returned. listener must already be set, because the adapter captures it when it is built.
     */
    private void setupViews(View view) {
        try {
            Context ctx = getContext();

            recyclerView = view.findViewById(ViewIds.recycler_view);
            // The adapter shares the section's own items list and does not copy it.
            adapter = new CourseAdapter(state.section.getItems(), state.section, listener);
            recyclerView.setAdapter(adapter);

            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            // 6dp is converted to pixels for the current screen density.
            recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(ctx, 6)));

            recyclerView.setLayoutManager(layoutManager);
            titleView = view.findViewById(ViewIds.header_title);
            titleView.setTypeface(AppUtils.typeface, Typeface.BOLD);
            iconView = view.findViewById(ViewIds.header_icon);

            bindHeader(ctx);

        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Uses the same icon whatever the section type.
     */
    private void bindHeader(Context ctx) {
        int icon = DrawableRes.ic_section_header;
        titleView.setText(state.section.getTitle());
        titleView.setTypeface(AppUtils.typeface, Typeface.BOLD);
        iconView.setImageDrawable(ContextCompat.getDrawable(ctx, icon));
    }

    @Override
    public void onShowMoreClick(CourseSection section) {

        // The order is the field first, then the parent fragment, then the activity.
        ListNavigator nav = navigator;
        if (nav == null) {
            if (getParentFragment() instanceof ListNavigator) {
                nav = (ListNavigator) getParentFragment();
            } else if (getActivity() instanceof ListNavigator) {
                nav = (ListNavigator) getActivity();
            }
        }
        // With no navigator found, the tap is ignored.
        if (nav == null) {
            return;
        }

        // section type codes of the home block
        if (state.section.getType() == 12
                || state.section.getType() == 33) {
            // Types 12 and 33 open the catalog, types 2 and 3 open the course, and any other type
            // does nothing.
            nav.openCatalog();
        }  else if (state.section.getType() == 3
                    || state.section.getType() == 2) {
            nav.openCourse();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved bundle is used ahead of the arguments, and both hold the
        // ListState under "state".
        restoreState((savedInstanceState == null) ? getArguments() : savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragment_course_list, null);

        // Must run before setupViews, because the adapter captures listener in its constructor.
        listener = this;
        setupViews(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Saves the current ListState so that onCreate can read it back after recreation.
        state.putSerializable("state", this.state);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onCourseClick(Course course) {

        Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle extras = new Bundle();
        extras.putInt("courseId", course.getId());
        extras.putString("courseTitle", course.getName());
        extras.putString("imageUrl", course.getPhoto());
        // Progress is parsed and truncated the same way as in the adapter, so "88.5" is sent as
        // 88.
        extras.putInt("progress", (int)Double.parseDouble(course.getProgress()));
        // Type 12 gives mode 1 and every other type gives 2, so a type 33 section sends mode 2.
        extras.putInt("mode", (state.section.getType() == 12) ? 1 : 2);
        if (course.getCouponCode() != null) {
            extras.putString("coupon", course.getCouponCode());
        }
        intent.putExtras(extras);
        startActivity(intent);
    }
}
