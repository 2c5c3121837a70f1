/*
 * Hosts the skill assessment screen. It reads an AssessmentReport from the launching intent and
 * places a SkillAssessmentFragment built from it in the activity's fragment container. It then
 * sets the action bar title by comparing the report member's id with the signed-in user's id.
 */
package core.schoox.skillsManualAssessment;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import app.skills.model.AssessmentReport;
import app.skills.model.SkillAssessmentFragment;

public class Activity_ManualAssessment extends SchooxActivity {

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(LayoutIds2.activity_fragment_container);

        // The extras must carry an AssessmentReport under "viewModel"; missing extras or a
        // wrong type fail here.
        AssessmentReport model = (AssessmentReport) getIntent().getExtras().getSerializable("viewModel");
        SkillAssessmentFragment fragment = SkillAssessmentFragment.newInstance(model);
        FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
        transation.replace(ViewIds.fragment_container, fragment);
        transation.commit();
        // A matching id means users are assessing themselves, so the title reads Self Assessment;
        // any other member gets Perform Assessment.
        if(model.getMember().getId() == Application_Schoox.getInstance().getUserId()){
            setActionBarTitle(AppUtils.getLocalizedString("Self Assessment"));
        } else {
            setActionBarTitle(AppUtils.getLocalizedString("Perform Assessment"));
        }
    }

}
