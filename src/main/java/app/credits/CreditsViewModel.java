/*
 * Exposes credit data and cancel results as LiveData driven by trigger values. A FetchParams on
 * fetchTrigger switches credits to a fresh CreditActions request, and a CancelParams on
 * cancelTrigger does the same for cancelResult. switchMap stops observing the previous request's
 * LiveData on each new trigger, and every fetch result also posts false to savingState.
 */
package app.credits;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

public class CreditsViewModel extends AndroidViewModel {

    private final MutableLiveData fetchTrigger = new MutableLiveData();
    private final MutableLiveData cancelTrigger = new MutableLiveData();
    private final MutableLiveData savingState = new MutableLiveData();

    public CreditsViewModel(Application app) {
        super(app);
    }

    /**
     * Declared after the triggers, so they are already set when these initializers pass them to
     * switchMap.
     */
    private LiveData credits = Transformations.switchMap(fetchTrigger, params -> loadCredits((FetchParams) params));

    private LiveData cancelResult = Transformations.switchMap(cancelTrigger, params -> cancelCredit((CancelParams) params));

    public LiveData getCredits() {
        return credits;
    }

    public LiveData getCancelResult() {
        return cancelResult;
    }

    public MutableLiveData getSavingState() {
        return savingState;
    }

    private LiveData loadCredits(FetchParams params) {
        // The map runs for every result, null included, posting false to savingState before
        // passing the result through unchanged.
        return Transformations.map(CreditActions.getCredits(params.acadId, params.cycle, params.userId), result -> {
            savingState.postValue(false);
            return result;
        });
    }


    private LiveData cancelCredit(CancelParams params) {
        return CreditActions.cancelPendingCredit(params.acadId, params.userId, params.sourceId);
    }

    /**
     * Plain argument holders; being abstract, only subclasses can be created.
     */
    private abstract static class FetchParams {
        long acadId;
        int cycle;
        long userId;
    }

    private abstract static class CancelParams {
        long acadId;
        long userId;
        long sourceId;
    }
}
