/*
 * Loads pages of coaching sessions for a screen. Each query map passed to search starts a fresh
 * SessionsFetchTask, whose progress is exposed through sessionPages as a sequence of SessionPage
 * values. A loading page has selected set to true, and an error page has position -1000 with a
 * fixed label. A parsed server page has selected false.
 */
package api;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import androidx.arch.core.util.Function;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

import org.json.JSONObject;

public class SessionListViewModel extends AndroidViewModel {

    private final MutableLiveData<HashMap> query = new MutableLiveData<>();

    /**
     * switchMap starts fetchSessions for each new query and observes only the newest result, so
     * pages from an older fetch stop being delivered. The inner map passes each page through
     * unchanged.
     */
    protected final LiveData<SessionPage> sessionPages = Transformations.switchMap(query, new Function<HashMap, LiveData<SessionPage>>() {
        @Override
        public LiveData<SessionPage> apply(HashMap input) {
            LiveData<SessionPage> page = fetchSessions(input);
            return Transformations.map(page, new Function<SessionPage, SessionPage>() {
                @Override
                public SessionPage apply(SessionPage input) {
                    return input;
                }

            });
        }
    });

    public SessionListViewModel(Application application) {
        super(application);
    }

    /**
     * Each call gets its own LiveData, fed by the task callbacks: loading on start, then the
     * parsed page or an error page. setValue only works on the main thread.
     */
    private LiveData<SessionPage> fetchSessions(HashMap input) {
        final MutableLiveData<SessionPage> result = new MutableLiveData<>();

        new SessionsFetchTask(input, new HttpClient.ApiCallback() {
            @Override
            public void onError(String errorMsg) {
                SessionPage errorPage = new SessionPage();
                errorPage.setSelected(false);
                errorPage.setPosition(-1000);
                errorPage.setLabel("Communication with server failed");
                result.setValue(errorPage);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
                SessionPage loadingPage = new SessionPage();
                loadingPage.setSelected(true);
                result.setValue(loadingPage);
            }

            @Override
            public void onSuccess(JSONObject jsonResults) {
                SessionPage page = SessionPage.fromJson(jsonResults);
                result.setValue(page);
            }

        }).execute();

        return result;

    }

    /**
     * postValue may be called from any thread. If several queries are posted before the main
     * thread handles them, only the last one triggers a fetch.
     */
    public void search(HashMap input) {
        query.postValue(input);
    }
}
