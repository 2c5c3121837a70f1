/*
 * Keeps three separate LiveData results for the credits screens: the rules dashboard, the users of
 * one rule, and the credits export. Each load method starts a new task that posts its raw response
 * string or null into the matching LiveData. Paging values such as key and offset pass straight
 * through, since this view model keeps no page state of its own.
 */
package credits;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class CreditsViewModel extends AndroidViewModel {

    private MutableLiveData rulesResult = new MutableLiveData();
    private MutableLiveData creditsResult = new MutableLiveData();
    private MutableLiveData ruleUsersResult = new MutableLiveData();

    public CreditsViewModel(Application application) {
        super(application);
    }

    public void loadCredits(String sType, String aboveUnit, String unit, String job, int cycle) {
        new CreditsExportTask(creditsResult, sType, aboveUnit, unit, job, cycle).execute();
    }

    public MutableLiveData getCreditsResult(){
        return creditsResult;
    }

    public void loadRuleUsers(String sType,
                              String aboveUnit,
                              String unit,
                              String job,
                              String key,
                              int offset,
                              int cycle,
                              long ruleId,
                              String order) {
        // Unlike the dashboard load, this passes a ruleId and a caller-chosen order to the task.
        new RuleUsersTask(ruleUsersResult, sType, aboveUnit, unit, job, key, offset, cycle, ruleId, order).execute();
    }

    public MutableLiveData getRuleUsersResult(){
        return ruleUsersResult;
    }

    public void loadRulesDashboard(String sType, String aboveUnit, String unit, String job, String key, int offset, int cycle) {
        new RulesDashboardTask(rulesResult, sType, aboveUnit, unit, job, key, offset, cycle).execute();
    }

    public MutableLiveData getRulesDashboardResult(){
        return rulesResult;
    }
}
