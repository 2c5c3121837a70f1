package announcements;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

/**
 * Shared by the announcements screens (activity-scoped for the tabs). Tab 1 is Received, tab 2
 * Sent, tab 3 By Others; each tab has its own streams for the filter types ("step"), the
 * announcement pages ("group") and the delete results ("type"). Every stream carries the raw
 * response, or null when the request failed.
 */
public class DashboardViewModel extends ViewModel {

    private final MutableLiveData<String> stepOneResults = new MutableLiveData<>();
    private final MutableLiveData<String> stepTwoResults = new MutableLiveData<>();
    private final MutableLiveData<String> stepThreeResults = new MutableLiveData<>();
    private final MutableLiveData<String> groupOneResults = new MutableLiveData<>();
    private final MutableLiveData<String> groupTwoResults = new MutableLiveData<>();
    private final MutableLiveData<String> groupThreeResults = new MutableLiveData<>();
    private final MutableLiveData<String> typeOneItems = new MutableLiveData<>();
    private final MutableLiveData<String> typeTwoItems = new MutableLiveData<>();
    private final MutableLiveData<String> typeThreeItems = new MutableLiveData<>();
    private final MutableLiveData<String> recipients = new MutableLiveData<>();
    private final MutableLiveData<String> files = new MutableLiveData<>();

    private MutableLiveData<String> forTab(int tab, MutableLiveData<String> one, MutableLiveData<String> two, MutableLiveData<String> three) {
        return tab == 1 ? one : tab == 2 ? two : three;
    }

    public LiveData<String> getStepOneResults() {
        return stepOneResults;
    }

    public LiveData<String> getStepTwoResults() {
        return stepTwoResults;
    }

    public LiveData<String> getStepThreeResults() {
        return stepThreeResults;
    }

    public LiveData<String> getGroupOneResults() {
        return groupOneResults;
    }

    public LiveData<String> getGroupTwoResults() {
        return groupTwoResults;
    }

    public LiveData<String> getGroupThreeResults() {
        return groupThreeResults;
    }

    public LiveData<String> getTypeOneItems() {
        return typeOneItems;
    }

    public LiveData<String> getTypeTwoItems() {
        return typeTwoItems;
    }

    public LiveData<String> getTypeThreeItems() {
        return typeThreeItems;
    }

    public LiveData<String> getRecipients() {
        return recipients;
    }

    public LiveData<String> getFiles() {
        return files;
    }

    /** Requests the filter types of a tab; the answer arrives on that tab's step stream. */
    public void loadFilterTypes(int tab) {
        new AnnouncementFilterTypesTask(forTab(tab, stepOneResults, stepTwoResults, stepThreeResults), tab).execute();
    }

    /** Requests a page of a tab's announcements from offset, with the selected filter values. */
    public void loadGroups(int offset, int tab, long sourceId, long senderId, HashMap<String, String> filters) {
        new AnnouncementsTask(forTab(tab, groupOneResults, groupTwoResults, groupThreeResults), offset, tab, sourceId, senderId, filters).execute();
    }

    /** Deletes an announcement (unsend = for everyone); the answer arrives on the tab's type stream. */
    public void loadTypedItems(int tab, long announcementId, boolean unsend) {
        new TypedItemsTask(forTab(tab, typeOneItems, typeTwoItems, typeThreeItems), tab, announcementId, unsend).execute();
    }

    /** Requests the recipients of an announcement. */
    public void loadSections(int tab, long announcementId, int requestType) {
        new AnnouncementRecipientsTask(recipients, tab, announcementId, requestType).execute();
    }

    /** Requests the files attached to an announcement. */
    public void loadFiles(int tab, long announcementId) {
        new AnnouncementFilesTask(files, tab, announcementId).execute();
    }
}
