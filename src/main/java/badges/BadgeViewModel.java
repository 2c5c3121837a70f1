/*
 * Exposes one LiveData for badge pages. Each loadBadges call starts a new BadgePageTask that posts
 * its raw response string, or null, into that same LiveData.
 */
package badges;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class BadgeViewModel extends AndroidViewModel {

    private MutableLiveData result = new MutableLiveData();

    public BadgeViewModel(Application application) {
        super(application);
    }

    public MutableLiveData getResult(){
        return result;
    }

    public void loadBadges(String search, int start, int typeDropdown, long academyId) {
        new BadgePageTask(result, search, start, typeDropdown, academyId).execute();
    }
}
