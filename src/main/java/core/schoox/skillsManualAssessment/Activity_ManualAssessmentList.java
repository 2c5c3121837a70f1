/*
 * Hosts the manual assessment list: a SelectionState from the intent extras builds the
 * ManualAssessmentFragment placed in the fragment container, and its isMine flag picks the action
 * bar title.
 */
package core.schoox.skillsManualAssessment;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import app.skills.model.ManualAssessmentFragment;
import app.skills.model.SelectionState;

public class Activity_ManualAssessmentList  extends SchooxActivity {

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(LayoutIds2.activity_fragment_container);

        // Missing extras, or a "viewModel" value that is not a SelectionState, fail here before
        // any fragment is added.
        SelectionState model = (SelectionState) getIntent().getExtras().getSerializable("viewModel");
        ManualAssessmentFragment fragment = ManualAssessmentFragment.newInstance(model);
        FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
        transation.replace(ViewIds.fragment_container, fragment);
        transation.commit();
        if (model.isMine()){
            setActionBarTitle(AppUtils.getLocalizedString("Self Assessment"));
        } else {
            setActionBarTitle(AppUtils.getLocalizedString("Perform Assessment"));
        }
    }

}
