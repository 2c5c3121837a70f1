/*
 * Holds four text labels and drives two request flows, exposing each as LiveData owned by an
 * AndroidViewModel. Posting parameters to fileUploads or creditRequests makes the matching
 * switchMap start a new call in CreditRequests. That call's result is then forwarded through
 * uploadResult or creditResult. Because switchMap follows only its latest source, a newer request
 * replaces an older one, and the older result is no longer delivered. A switchMap runs only while
 * its result has an active observer, so results are produced only once getUploadResult or
 * getCreditResult is observed.
 */
package credits2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import androidx.arch.core.util.Function;

public class CreditsViewModel extends AndroidViewModel {
    private final MutableLiveData firstLabel = new MutableLiveData();
    private final MutableLiveData secondLabel = new MutableLiveData();
    private final MutableLiveData thirdLabel = new MutableLiveData();
    private final MutableLiveData fourthLabel = new MutableLiveData();

    /**
     * These are trigger streams: each value posted here is a parameter bundle, not a result.
     */
    private final MutableLiveData fileUploads = new MutableLiveData();
    private final MutableLiveData creditRequests = new MutableLiveData();

    /**
     * For each new FileUploadParams, this starts one upload task and switches uploadResult to that
     * task's LiveData. That LiveData later holds the returned filename or null.
     */
    private LiveData uploadResult = Transformations.switchMap(fileUploads, new Function() {
        @Override
        public Object apply(Object o) {
            return startUpload((FileUploadParams) o);
        }

        public LiveData startUpload(FileUploadParams fileUploadOpts) {
            LiveData fileUpload = CreditRequests.uploadFile(
                    fileUploadOpts.filename,
                    fileUploadOpts.key,
                    fileUploadOpts.extension);
            return fileUpload;
        }
    });

    /**
     * Same pattern for credits: each CreditRequestParams starts one credit request, and
     * creditResult then carries that request's count or null.
     */
    private LiveData creditResult = Transformations.switchMap(creditRequests, new Function() {
        @Override
        public Object apply(Object o) {
            return startCreditRequest((CreditRequestParams) o);
        }

        public LiveData startCreditRequest(CreditRequestParams requestParams) {
            LiveData requestResult = CreditRequests.requestCredits(requestParams.academyId,
                    requestParams.userId,
                    requestParams.typeId,
                    requestParams.source,
                    requestParams.credits,
                    requestParams.earnedAt,
                    requestParams.filename,
                    requestParams.original,
                    requestParams.size);
            return requestResult;
        }
    });

    public CreditsViewModel(Application application) {
        super(application);
    }

    public MutableLiveData getFirstLabel() {
        return firstLabel;
    }

    public MutableLiveData getThirdLabel() {
        return thirdLabel;
    }

    public MutableLiveData getFourthLabel() {
        return fourthLabel;
    }

    public MutableLiveData getSecondLabel() {
        return secondLabel;
    }

    public LiveData getCreditResult() {
        return creditResult;
    }

    public LiveData getUploadResult() {
        return uploadResult;
    }

    /**
     * postValue may be called from any thread. When several posts land before the main thread
     * runs, only the last value for each label is delivered.
     */
    public void setLabels(String first, String second, String third, String fourth) {
        firstLabel.postValue(first);
        secondLabel.postValue(second);
        thirdLabel.postValue(third);
        fourthLabel.postValue(fourth);
    }

    public void postCreditRequest(long acadId, long userId, String typeId, String source, int credits,
                                  String earnedAt, String filename, String original, double size){
        // Uses postValue, so the trigger reaches the switchMap later on the main thread. Two calls
        // in quick succession may collapse into the second, which starts only one request.
        creditRequests.postValue(
                new CreditRequestParams(acadId, userId, typeId, source, credits, earnedAt, filename,
                        original, size));
    }

    public void postFileUpload(String filename, String key, String extension){
        // The same collapsing applies here: only the last of several quick posts starts an upload.
        fileUploads.postValue(new FileUploadParams(filename, key, extension));
    }

    /**
     * An immutable snapshot of one credit request, carried through the trigger LiveData so the
     * switchMap can unpack it. Its source field is passed as the appId argument of requestCredits.
     */
    private class CreditRequestParams {
        final long academyId;
        final long userId;
        final int credits;
        final String typeId;
        final String source;
        final String earnedAt;
        final String filename;
        final String original;
        final double size;

        public CreditRequestParams(long academyId, long userId, String typeId, String source,
                                   int credits, String earnedAt, String filename, String original,
                                   double size) {
            this.academyId = academyId;
            this.userId = userId;
            this.typeId = typeId;
            this.source = source;
            this.credits = credits;
            this.earnedAt = earnedAt;
            this.filename = filename;
            this.original = original;
            this.size = size;
        }
    }

    private class FileUploadParams {
        final String filename;
        final String key;
        final String extension;

        public FileUploadParams(String filename, String key, String extension) {
            this.filename = filename;
            this.key = key;
            this.extension = extension;
        }
    }
}
