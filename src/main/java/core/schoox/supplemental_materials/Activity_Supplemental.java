/*
 * Shows a SupplementalMaterialsFragment for one lecture, course and curriculum. onCreate reads the
 * three values from the intent the first time and from saved state after recreation.
 * onSaveInstanceState writes them back under the same keys. showMaterialsFragment then builds the
 * fragment from whatever the fields hold.
 */
package core.schoox.supplemental_materials;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import app.discussion2.ContentItem;

import app.catalog2.SupplementalMaterialsFragment;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class Activity_Supplemental extends SchooxActivity {

    private SupplementalMaterialsFragment materialsFragment;
    String fragmentTag = "Supplemental";
    /**
     * These keys serve both as intent extra names and as saved-state keys.
     */
    public static String EXTRA_LECTURE = "lecture";
    public static String EXTRA_COURSE_ID = "course_id";
    public static String EXTRA_CURRICULUM_ID = "curriculum_id";
    private ContentItem lecture;
    private int courseId;
    private int curriculumId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_supplemental);
        setupActionBar(AppUtils.localize("Supplemental Materials"));
        lecture = (ContentItem) (savedInstanceState == null ? getIntent().getSerializableExtra(EXTRA_LECTURE) : savedInstanceState.getSerializable(EXTRA_LECTURE));
        // Both ids default to -1 when absent.
        courseId = savedInstanceState == null ? getIntent().getIntExtra(EXTRA_COURSE_ID, -1) : savedInstanceState.getInt(EXTRA_COURSE_ID, -1);
        curriculumId = savedInstanceState == null ? getIntent().getIntExtra(EXTRA_CURRICULUM_ID, -1) : savedInstanceState.getInt(EXTRA_CURRICULUM_ID, -1);
        showMaterialsFragment();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_LECTURE, lecture);
        outState.putInt(EXTRA_COURSE_ID, courseId);
        outState.putInt(EXTRA_CURRICULUM_ID, curriculumId);
    }

    public void showMaterialsFragment(){
        materialsFragment = SupplementalMaterialsFragment.newInstance(courseId, lecture, curriculumId);
        // Replace under the same tag on each call, including after recreation, leaves a single
        // fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, materialsFragment, fragmentTag).commit();

    }
}
