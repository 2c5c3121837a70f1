/*
 * Exposes three LiveData streams that each restart when a trigger value is posted: distinct exam
 * ids for a user, whether a downloaded font file loads, and the downloaded icons JSON as text.
 * setUserId, requestFont and requestIcons post to the triggers, and switchMap then drops the
 * previous source and observes a new one built for the new value. Font and icon data come from new
 * download tasks, each writing into its own MutableLiveData. Module items come from the offline
 * repository created in the constructor.
 */
package core.schoox.login;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.data.local.ExamAttemptData;
import app.data.local.LectureItem;
import app.data.local.OfflineContentManager;

import androidx.arch.core.util.Function;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import session.JsonDownloadTask;

public class AssetsViewModel extends AndroidViewModel {

    /**
     * Trigger inputs; the switchMap fields below observe them only while they themselves have an
     * active observer.
     */
    private final MutableLiveData<Long> userIdTrigger = new MutableLiveData<>();
    private final MutableLiveData<String> fontUrlTrigger = new MutableLiveData<>();
    private final MutableLiveData<String> iconsUrlTrigger = new MutableLiveData<>();


    /**
     * Runs the repository query for the posted user and reduces its rows to unique getExamId
     * values in first-seen order; e.g. ids 5, 3, 5 give [5, 3]. The field initializer reads
     * repository only inside apply, which runs after the constructor has set it.
     */
    public final LiveData<List<Long>> distinctUserIds = Transformations.switchMap(userIdTrigger,
            new Function<Long, LiveData<List<Long>>>() {
                @Override
                public LiveData<List<Long>> apply(Long userId) {
                    return Transformations.map(repository.loadModuleItems(null, userId), items ->
                            new Function<List<ExamAttemptData>, List<Long>>() {
                                @Override
                                public List<Long> apply(List<ExamAttemptData> items) {
                                    List<Long> ids = new ArrayList<>();
                                    for (ExamAttemptData item : items) {
                                        if (!ids.contains(item.getExamId())) {
                                            ids.add(item.getExamId());
                                        }
                                    }
                                    return ids;
                                }
                            }.apply((List<ExamAttemptData>) items));
                }
            }
    );
    /**
     * True when AppUtils.loadFont returns non-null for the value the download posts; each new URL
     * starts another download.
     */
    protected final LiveData<Boolean> fontLoaded = Transformations.switchMap(fontUrlTrigger,
            new Function<String, LiveData<Boolean>>() {
                @Override
                public LiveData<Boolean> apply(String url) {
                    return Transformations.map(fetchFontFile(url),
                            file -> new Function<String, Boolean>() {
                                @Override
                                public Boolean apply(String file) {
                                    return AppUtils.loadFont(file) != null;
                                }
                            }.apply(file)
                    );
                }
            });
    protected final LiveData<String> iconsUrl = Transformations.switchMap(iconsUrlTrigger,
            new Function<String, LiveData<String>>() {
                @Override
                public LiveData<String> apply(String url) {
                    // Passes the response text through unchanged; a failed download gives null.
                    return Transformations.map(fetchIconsJson(url),
                            file -> new Function<String, String>() {
                                @Override
                                public String apply(String file) {
                                    return file;
                                }
                            }.apply(file)
                    );
                }
            });
    private OfflineContentManager repository;


    public AssetsViewModel(Application application) {
        super(application);
        repository = new OfflineContentManager(Database_Offline.getInstance(Application_Schoox.getInstance()).getOfflineDao());
    }

    /**
     * Returns before the download finishes; the value arrives later through the task's LiveData.
     */
    private LiveData<String> fetchFontFile(String urlFont) {
        MutableLiveData<String> mutableLiveData = new MutableLiveData<>();
        new FileDownloadTask(urlFont, mutableLiveData).execute();
        return mutableLiveData;
    }


    private LiveData<String> fetchIconsJson(String urlJson) {
        MutableLiveData<String> mutableLiveData = new MutableLiveData<>();
        JsonDownloadTask jsonDownloadTask = new JsonDownloadTask(urlJson, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                mutableLiveData.setValue(response.toString());
            }

            @Override
            public void onError(String errorMessage) {
                // Errors post null, so observers learn that the request ended without data.
                mutableLiveData.setValue(null);
            }

            @Override
            public void onFinish() {

            }
        });
        jsonDownloadTask.execute();
        return mutableLiveData;
    }


    public void saveRecord(LectureItem item) {
        repository.deleteItem(item);
    }

    public void requestIcons() {
        // postValue lets these be called from any thread; several posts before the main thread
        // runs keep only the last value.
        iconsUrlTrigger.postValue("https://assets.app.example/general/icons-content.json");
    }

    public void requestFont() {
        fontUrlTrigger.postValue("https://assets.app.example/general/app/fonts/app.ttf");
    }

    public void setUserId(long userId) {
        // Posting a user id restarts the exam id query for that user.
        userIdTrigger.postValue(userId);
    }

}
