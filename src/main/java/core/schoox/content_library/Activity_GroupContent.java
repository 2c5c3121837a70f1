package core.schoox.content_library;

import android.os.Bundle;

import app.catalog.LibraryFragment;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

/**
 * The library of a group ("groupId"); with "openUpload" the upload choices open at once.
 */
public class Activity_GroupContent extends SchooxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_group_container);
        setActivityTitle(AppUtils.translate("Library"));

        if (savedInstanceState == null) {
            LibraryFragment fragment = LibraryFragment.newInstance(null, null, "",
                    Application_Schoox.getInstance().getSession().getAcademyId(), false);
            // The fragment reads "groupId" and "openUpload" from its arguments.
            fragment.getArguments().putAll(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(ViewIds.fragment_container, fragment).commit();
        }
    }
}
