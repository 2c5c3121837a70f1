/*
 * Exposes two LiveData streams for the content save screen, each driven by a request LiveData that
 * holds a content id. requestCourse and requestJson post an id. switchMap then starts a fresh
 * network task through fetchCourse or fetchJson and moves observers onto that task's own
 * MutableLiveData, so a newer request replaces the older source. The course stream carries an
 * UploaderResult built from the response or an error placeholder. The json stream carries either
 * the response JSON text or the error message. switchMap listens to its request only while its
 * output has an active observer, so only the latest posted id is acted on once one appears.
 */
package core.schoox.content_library.save;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.uploader.DeletePendingTask;
import app.uploader.SaveUploaderTask;
import app.uploader.UploaderResult;

import androidx.arch.core.util.Function;

import core.schoox.utils.ApiService;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class SaveContentViewModel extends AndroidViewModel {

    /**
     * Raw MutableLiveData holding the latest course id; the course switchMap below reacts to each
     * new value.
     */
    private final MutableLiveData courseRequest = new MutableLiveData();
    private final MutableLiveData jsonRequest = new MutableLiveData();

    /**
     * Each new courseRequest value starts a new fetch. switchMap stops listening to the previous
     * task's LiveData, so a late reply to an older request is never delivered.
     */
    protected final LiveData<UploaderResult> course = Transformations.switchMap(courseRequest, new Function<String, LiveData<UploaderResult>>() {
        @Override
        // pulls the contentId out of the triggered request, and feeds it into the switchCourse method
        public LiveData<UploaderResult> apply(String contentId) {
            return switchCourse(contentId);
        }

        // fetchCourse uses the network to get the UploaderResult; the map just emits the result downstream.
        public LiveData<UploaderResult> switchCourse(String contentId) {
            return Transformations.map(fetchCourse(contentId), new Function<UploaderResult, UploaderResult>() {
                @Override
                public UploaderResult apply(UploaderResult value) {
                    return value;
                }
            });
        }
    });
    /**
     * Same pattern as course, for the json stream: a new jsonRequest id swaps the source for a new
     * DeletePendingTask result.
     */
    protected final LiveData<String> json = Transformations.switchMap(jsonRequest, new Function<String, LiveData<String>>() {
        @Override
        public LiveData<String> apply(final String contentId) {
            return switchJson(contentId);
        }

        public LiveData<String> switchJson(final String contentId) {
            return Transformations.map(fetchJson(contentId), new Function<String, String>() {
                @Override
                public String apply(String value) {
                    return value;
                }
            });
        }
    });

    public SaveContentViewModel(Application application) {
        super(application);
    }

    // the result is posted from the task's callback
    private LiveData<String> fetchJson(String contentId) {
        // A new LiveData is made per call, so each request owns its result. Error messages and
        // success JSON text share this one String channel, so observers cannot tell them apart by
        // type.
        final MutableLiveData<String> result = new MutableLiveData<>();
        new DeletePendingTask(contentId, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String message) {
                result.setValue(message);
            }

            @Override
            public void onSuccess(JSONObject resultJson) {
                result.setValue(resultJson.toString());
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        }).execute();
        return result;
    }

    private LiveData<UploaderResult> fetchCourse(String contentId) {
        final MutableLiveData<UploaderResult> result = new MutableLiveData<>();
        new SaveUploaderTask(contentId, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String message) {
                // On failure a placeholder is posted (selected false, position -1000 and a fixed
                // label), so observers always receive a value, even when the request fails.
                UploaderResult error = new UploaderResult();
                error.setSelected(false);
                error.setPosition(-1000);
                error.setLabel("Communication with server failed");
                result.setValue(error);
            }

            @Override
            public void onSuccess(JSONObject resultJson) {
                // Success converts the response through UploaderResult.fromJson before posting it.
                UploaderResult uploaderResult = UploaderResult.fromJson(resultJson);
                result.setValue(uploaderResult);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        }).execute();
        return result;
    }

    // just triggering work, not returning anything
    public void requestJson(String contentId) {
        // postValue may be called from any thread and is applied on the main thread. If several
        // ids are posted before it runs, only the last one reaches switchMap.
        jsonRequest.postValue(contentId);
    }

    /**
     * Same as requestJson but for the course stream; fetchCourse receives this id as its content
     * id.
     */
    public void requestCourse(String courseId) {
        courseRequest.postValue(courseId);
    }
}
