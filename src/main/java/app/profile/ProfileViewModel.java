/*
 * Runs the profile screens' network calls and publishes each call's progress and outcome as
 * LiveData. A public request method builds a parameter map, mostly from the stored academy and
 * user ids or from its own arguments, and posts it into a private MutableLiveData holder.
 * Transformations.switchMap hands that map to a load method, which starts a task through a run
 * method and exposes the task's LiveData through an identity map. Each run method's callback emits
 * a loading placeholder on start, then one final value on success or error. setAcademyId and
 * setUserId must be called before the request methods that read those fields, or "0" is sent.
 */
package app.profile;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import core.schoox.profile.ProfileResponse;
import app.credits.CreditActions;

import core.schoox.utils.ApiResult;
import core.schoox.utils.HttpClient;
import core.schoox.utils.ListItem;

import java.util.HashMap;

import org.json.JSONObject;

public class ProfileViewModel extends AndroidViewModel {

    /**
     * Sent as "acadId" by requestProgress, requestSummary, requestDetail, requestStats,
     * requestPage and requestReport. It stays 0 until setAcademyId runs, so those maps would carry
     * "0".
     */
    private long academyId;
    /**
     * Read by the same six request methods, by requestImage and, at task start, by
     * runEditPermissionsTask. requestUser, requestDelete, requestCopy and deleteCredit take their
     * own id arguments instead and never change this field.
     */
    private long userId;

    /**
     * Each request holder below is paired one-to-one with a result field further down. The field
     * names do not always match the operation (the profile screens observe them under these
     * names), so follow the pairing rather than the names.
     */
    private final MutableLiveData<HashMap> progressRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> summaryRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> detailRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> statsRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> pageRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> reportRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> imageRequest = new MutableLiveData<>();
    /**
     * Receives only empty maps from requestList; the remove-photo task is built without them.
     */
    private final MutableLiveData<HashMap> listRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> userRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> deleteRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> copyRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> messageRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> languagesRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> saveRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> updateRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> createRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> editRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> submitRequest = new MutableLiveData<>();
    /**
     * Receives only empty maps from requestReset2; the load it triggers ignores the map and reads
     * the userId field.
     */
    private final MutableLiveData<HashMap> resetRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> countryRequest = new MutableLiveData<>();

    /**
     * Each result is built from one request holder and one load method. A parameter map pushed
     * into a holder runs the paired load method, which starts a new network task. Every push
     * therefore sends another request; nothing here removes duplicates.
     */
    // The header: requestProgress.
    public final LiveData imageResult = Transformations.switchMap(progressRequest, this::loadInitProfile);
    // Tabs: about me (requestSummary), accomplishments (requestReport), contacts (requestDetail),
    // credits (requestPage), certifications (requestStats).
    public final LiveData deleteResult = Transformations.switchMap(summaryRequest, this::loadAboutMe);
    /**
     * Emits ProfileData values from AccomplishmentsTask: a loading placeholder, then the parsed
     * reply, or code -1000 with a fixed message on a network error.
     */
    public final LiveData requestReset = Transformations.switchMap(reportRequest, this::loadAccomplishments);
    /**
     * Emits MemberListResponse values from ContactsTask, with the same loading, parse and -1000
     * rules.
     */
    public final LiveData copyResult = Transformations.switchMap(detailRequest, this::loadContacts);
    /**
     * Emits ProfileResponse values built by ProfileResponse.parse, with the same loading and -1000
     * rules.
     */
    public final LiveData countryResult = Transformations.switchMap(pageRequest, this::loadCredits);
    /**
     * Emits CertificationsState values, with the same loading and -1000 rules.
     */
    public final LiveData languagesResult = Transformations.switchMap(statsRequest, this::loadCertifications);
    // The photo: upload (requestImage) and removal (requestList).
    public final LiveData reportResult = Transformations.switchMap(imageRequest, this::loadUploadImage);
    /**
     * Emits ApiResult: loading, then code 0 whenever the task reports success, whatever the reply
     * holds, or -1 on error.
     */
    public final LiveData pageResult = Transformations.switchMap(listRequest, this::loadRemovePhoto);
    // Friendship: accept (requestUser), remove (requestDelete), accept through the academy
    // (requestCopy), send a request (requestMessage).
    public final LiveData saveResult = Transformations.switchMap(userRequest, this::loadProfileStatus);
    /**
     * Follows the same "status" rule as saveResult: "ok" in any case gives 0, anything else -1.
     */
    public final LiveData userResult = Transformations.switchMap(deleteRequest, this::loadDeleteFriend);
    /**
     * Emits ApiResult with code 0 only when the reply's integer "status" is 0. A missing status
     * reads as -1 and fails, as do a null reply and an error.
     */
    public final LiveData progressResult = Transformations.switchMap(copyRequest, this::loadProfileStatusCode);
    /**
     * Emits ApiResult with code 0 only when the reply's "result" is exactly "success", with case
     * mattering, and -1 otherwise.
     */
    public final LiveData messageResult = Transformations.switchMap(messageRequest, this::loadAddFriend);
    /**
     * requestLanguages puts the languages under "languages", the key SaveLanguagesTask reads.
     */
    public final LiveData listResult = Transformations.switchMap(languagesRequest, this::loadSaveLanguages);
    /**
     * requestSave, requestUpdate, requestCreate, requestEdit and requestSubmit put their JSON
     * under "json": basic info, bio, educations, experiences and custom fields.
     */
    public final LiveData updateResult = Transformations.switchMap(saveRequest, this::loadSaveBasicInfo);
    /**
     * Like the other four save results, code 0 needs "result" to be exactly "success"; anything
     * else, a null reply or an error gives -1.
     */
    public final LiveData statsResult = Transformations.switchMap(updateRequest, this::loadSaveBio);
    public final LiveData editResult = Transformations.switchMap(createRequest, this::loadSaveEducations);
    public final LiveData submitResult = Transformations.switchMap(editRequest, this::loadSaveExperiences);
    public final LiveData createResult = Transformations.switchMap(submitRequest, this::loadSaveCustomFields);
    /**
     * The edit permissions (requestReset2).
     */
    public final LiveData summaryResult = Transformations.switchMap(resetRequest, this::loadEditPermissions);
    /**
     * Emits UniversityResponse values. On a network error the code is -1000 and, unlike the other
     * parsed reads, no message is set.
     */
    public final LiveData universitiesResult = Transformations.switchMap(countryRequest, this::loadUniversities);
    /**
     * Removal of a pending credit request (deleteCredit): a ListItem with code 0 when the server
     * accepted it, -1000 otherwise.
     */
    private final MutableLiveData<HashMap> deleteCreditRequest = new MutableLiveData<>();
    /**
     * Each emitted ListItem is mapped from a value of the LiveData that CreditActions returns, and
     * none is marked as loading.
     */
    public final LiveData detailResult = Transformations.switchMap(deleteCreditRequest, this::loadDeleteCredit);

    /**
     * AndroidViewModel needs the Application. The constructor keeps no other state, so both id
     * fields start at 0.
     */
    public ProfileViewModel(Application application) {
        super(application);
    }

    /**
     * Starts SaveCustomFieldsTask at once and returns its LiveData mapped through an identity
     * function. Every load method below follows this shape, and switchMap calls it once for each
     * map it receives from submitRequest.
     */
    private LiveData loadSaveCustomFields(HashMap params) {
        return Transformations.map(runSaveCustomFieldsTask(params), ProfileViewModel::keepCustomFieldsResult);
    }

    /**
     * Triggered by editRequest, so the "json" value from requestEdit reaches SaveExperiencesTask.
     */
    private LiveData loadSaveExperiences(HashMap params) {
        return Transformations.map(runSaveExperiencesTask(params), ProfileViewModel::keepExperiencesResult);
    }

    /**
     * Triggered by createRequest, so the "json" value from requestCreate reaches
     * SaveEducationsTask.
     */
    private LiveData loadSaveEducations(HashMap params) {
        return Transformations.map(runSaveEducationsTask(params), ProfileViewModel::keepEducationsResult);
    }

    /**
     * Triggered by reportRequest through requestReport; its values are published as requestReset.
     */
    private LiveData loadAccomplishments(HashMap params) {
        return Transformations.map(runAccomplishmentsTask(params), ProfileViewModel::keepAccomplishmentsResult);
    }

    /**
     * Triggered by pageRequest, whose map adds "offset" and "cycle" to the two ids.
     */
    private LiveData loadCredits(HashMap params) {
        return Transformations.map(runCreditsTask(params), ProfileViewModel::keepCreditsResult);
    }

    /**
     * Triggered by statsRequest through requestStats; its values appear on languagesResult.
     */
    private LiveData loadCertifications(HashMap params) {
        return Transformations.map(runCertificationsTask(params), ProfileViewModel::keepCertificationsResult);
    }

    /**
     * Triggered by detailRequest, which is built by requestDetail; its values appear on
     * copyResult.
     */
    private LiveData loadContacts(HashMap params) {
        return Transformations.map(runContactsTask(params), ProfileViewModel::keepContactsResult);
    }

    /**
     * Triggered by progressRequest; its values appear on imageResult.
     */
    private LiveData loadInitProfile(HashMap params) {
        return Transformations.map(runInitProfileTask(params), ProfileViewModel::keepInitProfileResult);
    }

    /**
     * Triggered by saveRequest through requestSave; its values appear on updateResult.
     */
    private LiveData loadSaveBasicInfo(HashMap params) {
        return Transformations.map(runSaveBasicInfoTask(params), ProfileViewModel::keepBasicInfoResult);
    }

    /**
     * The map from requestList is passed on, but runRemovePhotoTask does not hand it to its task.
     */
    private LiveData loadRemovePhoto(HashMap params) {
        return Transformations.map(runRemovePhotoTask(params), ProfileViewModel::keepRemovePhotoResult);
    }

    /**
     * Triggered by languagesRequest; the map carries only "languages".
     */
    private LiveData loadSaveLanguages(HashMap params) {
        return Transformations.map(runSaveLanguagesTask(params), ProfileViewModel::keepLanguagesResult);
    }

    /**
     * Triggered by updateRequest through requestUpdate; its values appear on statsResult.
     */
    private LiveData loadSaveBio(HashMap params) {
        return Transformations.map(runSaveBioTask(params), ProfileViewModel::keepBioResult);
    }

    /**
     * Triggered by countryRequest, whose map carries only "countryId".
     */
    private LiveData loadUniversities(final HashMap params) {
        return Transformations.map(runGetUniversitiesTask(params), ProfileViewModel::keepUniversitiesResult);
    }

    /**
     * The map is passed on but not used. The task is built from the userId field as it stands when
     * this load runs, which is when the posted map is dispatched, not when requestReset2 was
     * called.
     */
    private LiveData loadEditPermissions(final HashMap params) {
        return Transformations.map(runEditPermissionsTask(params), ProfileViewModel::keepAccessRights);
    }

    /**
     * Triggered by imageRequest; the map holds "userId" and "imageFileName".
     */
    private LiveData loadUploadImage(HashMap params) {
        return Transformations.map(runUploadImageTask(params), ProfileViewModel::keepUploadImageResult);
    }

    /**
     * Triggered by userRequest through requestUser; its values appear on saveResult.
     */
    private LiveData loadProfileStatus(HashMap params) {
        return Transformations.map(runProfileStatusTask(params), ProfileViewModel::keepProfileStatusResult);
    }

    /**
     * Triggered by copyRequest through requestCopy; its values appear on progressResult.
     */
    private LiveData loadProfileStatusCode(HashMap params) {
        return Transformations.map(runProfileStatusCodeTask(params), ProfileViewModel::keepProfileStatusCodeResult);
    }

    /**
     * Triggered by deleteRequest through requestDelete; its values appear on userResult.
     */
    private LiveData loadDeleteFriend(HashMap params) {
        return Transformations.map(runDeleteFriendTask(params), ProfileViewModel::keepDeleteFriendResult);
    }

    /**
     * Triggered by messageRequest through requestMessage; its values appear on messageResult.
     */
    private LiveData loadAddFriend(HashMap params) {
        return Transformations.map(runAddFriendTask(params), ProfileViewModel::keepAddFriendResult);
    }

    /**
     * Triggered by summaryRequest through requestSummary; its values appear on deleteResult.
     */
    private LiveData loadAboutMe(HashMap params) {
        return Transformations.map(runAboutMeTask(params), ProfileViewModel::keepAboutMeResult);
    }

    /**
     * Creates a fresh MutableLiveData per call, so each request gets its own stream. When a later
     * map arrives, switchMap drops this one, and values the task sets afterwards no longer reach
     * countryResult, though the task itself keeps running.
     */
    private LiveData runCreditsTask(final HashMap params) {
        final MutableLiveData<ProfileResponse> liveData = new MutableLiveData<>();

        // The map from requestPage goes to CreditsTask unchanged, including the "offset" and
        // "cycle" strings.
        new CreditsTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                // setValue only works on the main thread and throws otherwise, so these callbacks
                // have to be delivered there; the same holds for every run method below.
                ProfileResponse result = new ProfileResponse();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The parsed response is published as is. Its code and message come from
                // ProfileResponse.parse, and only the loading flag is overwritten.
                ProfileResponse result = ProfileResponse.parse(response);
                result.setLoading(false);
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ProfileResponse result = new ProfileResponse();
                result.setLoading(false);
                // -1000 marks a transport failure and keeps it apart from codes the server
                // returns. errorMessage is dropped in favour of the fixed text.
                result.setCode(-1000);
                result.setMessage("Communication with server failed");
                liveData.setValue(result);
            }
        }).execute();

        // Returned before the request finishes; the placeholder and the final value arrive later
        // through the callback.
        return liveData;
    }

    /**
     * Reads the "status" string of the reply, where "ok" in any letter case counts as success.
     */
    private LiveData runDeleteFriendTask(final HashMap params) {
        final MutableLiveData<ApiResult> liveData = new MutableLiveData<>();

        new DeleteFriendTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    // optString without a fallback still yields an empty string when "status" is
                    // missing, so such a reply falls to code -1.
                    String status = response.optString("status");

                    // Example: "OK" or "Ok" give code 0, while "error" gives -1.
                    if (status.equalsIgnoreCase("ok")) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                // Failures here use -1, not the -1000 used by the parsed reads, and carry no
                // message.
                result.setCode(-1);
                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Same shape as runDeleteFriendTask, but it reads "result" and needs the exact text "success".
     */
    private LiveData runAddFriendTask(final HashMap params) {
        final MutableLiveData<ApiResult> liveData = new MutableLiveData<>();

        new AddFriendTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    String status = response.optString("result", "");

                    // Case-sensitive: "Success" or "SUCCESS" give -1.
                    if (status.equals("success")) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Same rule as runDeleteFriendTask: the "status" string must equal "ok", ignoring case.
     */
    private LiveData runProfileStatusTask(final HashMap params) {
        final MutableLiveData<ApiResult> liveData = new MutableLiveData<>();

        new ProfileStatusTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    String status = response.optString("status", "");

                    if (status.equalsIgnoreCase("ok")) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Unlike the other status checks, this one reads "status" as an integer and treats only 0 as
     * success.
     */
    private LiveData runProfileStatusCodeTask(final HashMap params) {
        final MutableLiveData<ApiResult> liveData = new MutableLiveData<>();

        new ProfileStatusCodeTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    // The fallback -1 makes a reply without "status" a failure. Example:
                    // {"status":0} gives code 0, while {"status":2} or {} give -1.
                    int status = response.optInt("status", -1);

                    if (status == 0) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Any successful callback counts as an upload: code 0 is set without reading a status field.
     */
    private LiveData runUploadImageTask(final HashMap params) {
        final MutableLiveData<ApiResult> liveData = new MutableLiveData<>();

        new UploadImageTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(0);
                // The uploaded image's address is carried in the message field
                result.setMessage(response.optString("url"));
                // When the reply has no "url", optString returns an empty string, so the message
                // is empty while the code is still 0.
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Publishes ProfileInfo values. Like the other parsed reads, a network error gives code -1000
     * with a fixed message.
     */
    private LiveData runAboutMeTask(final HashMap params) {
        final MutableLiveData<ProfileInfo> liveData = new MutableLiveData<>();

        new AboutMeTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ProfileInfo result = new ProfileInfo();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The cast relies on ProfileInfo.fromJson returning a ProfileInfo instance. If
                // it returns another type, a ClassCastException is thrown on the callback thread.
                ProfileInfo result = ProfileInfo.fromJson(response);
                // The object from ProfileInfo.fromJson is reused, so only its loading flag changes
                // here; its code and message come from the parser.
                result.setLoading(false);
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ProfileInfo result = new ProfileInfo();
                result.setLoading(false);
                result.setCode(-1000);
                result.setMessage("Communication with server failed");

                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * The params argument is not used, because RemovePhotoTask is built from the callback alone.
     */
    private LiveData runRemovePhotoTask(HashMap params) {
        final MutableLiveData<ApiResult> liveData = new MutableLiveData<>();

        new RemovePhotoTask(new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                // Code 0 is set for any successful callback; the reply's content is not read.
                result.setCode(0);

                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);

                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Publishes ProfileData from AccomplishmentsTask, parsed by ProfileData.fromJson.
     */
    private LiveData runAccomplishmentsTask(final HashMap params) {
        final MutableLiveData<ProfileData> liveData = new MutableLiveData<>();

        new AccomplishmentsTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ProfileData result = new ProfileData();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ProfileData result = ProfileData.fromJson(response);
                result.setLoading(false);
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ProfileData result = new ProfileData();
                result.setLoading(false);
                result.setCode(-1000);
                result.setMessage("Communication with server failed");

                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Publishes CertificationsState values under the same loading, parse and -1000 rules.
     */
    private LiveData runCertificationsTask(final HashMap params) {
        final MutableLiveData<CertificationsState> liveData = new MutableLiveData<>();

        new CertificationsTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                CertificationsState result = new CertificationsState();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                CertificationsState result = CertificationsState.fromJson(response);
                result.setLoading(false);
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                CertificationsState result = new CertificationsState();
                result.setLoading(false);
                result.setCode(-1000);
                result.setMessage("Communication with server failed");

                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Publishes MemberListResponse values from ContactsTask under the same rules.
     */
    private LiveData runContactsTask(final HashMap params) {
        final MutableLiveData<MemberListResponse> liveData = new MutableLiveData<>();

        new ContactsTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                MemberListResponse result = new MemberListResponse();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                MemberListResponse result = MemberListResponse.fromJson(response);
                result.setLoading(false);
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                MemberListResponse result = new MemberListResponse();
                result.setLoading(false);
                result.setCode(-1000);
                result.setMessage("Communication with server failed");

                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Success needs "result" to be exactly "success", as in runAddFriendTask; the four other save
     * tasks below use the same check.
     */
    private LiveData runSaveBasicInfoTask(final HashMap params) {
        final MutableLiveData<ApiResult> liveData = new MutableLiveData<>();

        new SaveBasicInfoTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    String status = response.optString("result", "");

                    if (status.equals("success")) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Takes the userId field instead of the params map, and reads that field when this method
     * runs.
     */
    private LiveData runEditPermissionsTask(final HashMap params) {
        final MutableLiveData<ProfilePermissions> liveData = new MutableLiveData<>();

        new EditPermissionsTask(userId, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                // keepAccessRights expects ProfilePermissions, so every value posted here is a
                // ProfilePermissions instance.
                ProfilePermissions result = new ProfilePermissions();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ProfilePermissions result = ProfilePermissions.fromJson(response);
                result.setLoading(false);
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ProfilePermissions result = new ProfilePermissions();
                // Code -1000 is set without a message; a successful value comes from
                // ProfilePermissions.fromJson instead.
                result.setCode(-1000);
                result.setLoading(false);
                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Saves the custom fields sent in the "json" entry of the map from requestSubmit.
     */
    private LiveData runSaveCustomFieldsTask(final HashMap params) {
        final MutableLiveData<ApiResult> liveData = new MutableLiveData<>();

        new SaveCustomFieldsTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    String status = response.optString("result", "");

                    if (status.equals("success")) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Saves the educations sent in the "json" entry of the map from requestCreate.
     */
    private LiveData runSaveEducationsTask(final HashMap params) {
        final MutableLiveData<ApiResult> liveData = new MutableLiveData<>();

        new SaveEducationsTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    String status = response.optString("result", "");

                    if (status.equals("success")) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Saves the experiences sent in the "json" entry of the map from requestEdit.
     */
    private LiveData runSaveExperiencesTask(final HashMap params) {
        final MutableLiveData<ApiResult> liveData = new MutableLiveData<>();

        new SaveExperiencesTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    String status = response.optString("result", "");

                    if (status.equals("success")) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Publishes InitProfileResponse values for the header on imageResult, under the usual loading,
     * parse and -1000 rules.
     */
    private LiveData runInitProfileTask(final HashMap params) {
        final MutableLiveData<InitProfileResponse> liveData = new MutableLiveData<>();

        new InitProfileTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                InitProfileResponse result = new InitProfileResponse();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                InitProfileResponse result = InitProfileResponse.fromJson(response);
                result.setLoading(false);
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                InitProfileResponse result = new InitProfileResponse();
                result.setLoading(false);
                result.setCode(-1000);
                result.setMessage("Communication with server failed");

                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Sends the "languages" string from requestLanguages; success needs "result" to equal
     * "success".
     */
    private LiveData runSaveLanguagesTask(final HashMap params) {
        final MutableLiveData<ApiResult> liveData = new MutableLiveData<>();

        new SaveLanguagesTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    String status = response.optString("result", "");

                    if (status.equals("success")) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Publishes UniversityResponse values for the country given in "countryId".
     */
    private LiveData runGetUniversitiesTask(final HashMap params) {
        final MutableLiveData<UniversityResponse> liveData = new MutableLiveData<>();

        new GetUniversitiesTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                UniversityResponse result = new UniversityResponse();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                UniversityResponse result = UniversityResponse.fromJson(response);
                result.setLoading(false);
                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                UniversityResponse result = new UniversityResponse();
                result.setLoading(false);
                // No message is set, so observers get only the -1000 code.
                result.setCode(-1000);

                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * Saves the bio sent in the "json" entry of the map from requestUpdate.
     */
    private LiveData runSaveBioTask(final HashMap params) {
        final MutableLiveData<ApiResult> liveData = new MutableLiveData<>();

        new SaveBioTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.setValue(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    String status = response.optString("result", "");

                    if (status.equals("success")) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.setValue(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * The three ids are cast back to Long, which holds because deleteCredit stores boxed longs
     * rather than strings. A map built with strings would throw ClassCastException here.
     */
    private LiveData loadDeleteCredit(HashMap params) {
        return Transformations.map(CreditActions.cancelPendingCredit((Long) params.get("acadId"), (Long) params.get("userId"),
                (Long) params.get("sourceId")), done -> {
            ListItem result = new ListItem();
            // Boolean.TRUE.equals treats null and false alike: true gives code 0, while false or
            // null give -1000.
            result.setCode(Boolean.TRUE.equals(done) ? 0 : -1000);
            return result;
        });
    }

    /**
     * Identity mapper. Transformations.map needs a function, and this one returns each value
     * unchanged so the result keeps the task's type; every keep method below does the same.
     */
    private static ProfileData keepAccomplishmentsResult(ProfileData result) {
        return result;
    }

    private static ProfileResponse keepCreditsResult(ProfileResponse result) {
        return result;
    }

    private static CertificationsState keepCertificationsResult(CertificationsState result) {
        return result;
    }

    private static MemberListResponse keepContactsResult(MemberListResponse result) {
        return result;
    }

    private static ProfileInfo keepAboutMeResult(ProfileInfo result) {
        return result;
    }

    private static ApiResult keepAddFriendResult(ApiResult result) {
        return result;
    }

    private static ApiResult keepDeleteFriendResult(ApiResult result) {
        return result;
    }

    private static ApiResult keepProfileStatusResult(ApiResult result) {
        return result;
    }

    private static ApiResult keepProfileStatusCodeResult(ApiResult result) {
        return result;
    }

    private static ApiResult keepRemovePhotoResult(ApiResult result) {
        return result;
    }

    private static ApiResult keepUploadImageResult(ApiResult result) {
        return result;
    }

    private static InitProfileResponse keepInitProfileResult(InitProfileResponse result) {
        return result;
    }

    private static ApiResult keepBasicInfoResult(ApiResult result) {
        return result;
    }

    /**
     * Identity mapper for the ProfilePermissions values that EditPermissionsTask produces.
     */
    private static ProfilePermissions keepAccessRights(ProfilePermissions result) {
        return result;
    }

    private static ApiResult keepCustomFieldsResult(ApiResult result) {
        return result;
    }

    private static ApiResult keepEducationsResult(ApiResult result) {
        return result;
    }

    private static ApiResult keepExperiencesResult(ApiResult result) {
        return result;
    }

    private static UniversityResponse keepUniversitiesResult(UniversityResponse result) {
        return result;
    }

    private static ApiResult keepLanguagesResult(ApiResult result) {
        return result;
    }

    private static ApiResult keepBioResult(ApiResult result) {
        return result;
    }

    /**
     * Turns the stored ids into strings and posts them. Example: academyId 12 and userId 345 give
     * {"acadId":"12","userId":"345"}. postValue hands the map to the main thread, and if two posts
     * to one holder land before it runs, only the later map is dispatched, so only one task
     * starts.
     */
    public void requestProgress() {
        HashMap params = new HashMap();
        params.put("acadId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        progressRequest.postValue(params);
    }

    /**
     * Same map as requestProgress, posted to summaryRequest for the about-me read.
     */
    public void requestSummary() {
        HashMap params = new HashMap();
        params.put("acadId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        summaryRequest.postValue(params);
    }

    /**
     * Same stored ids, posted for the contacts read.
     */
    public void requestDetail() {
        HashMap params = new HashMap();
        params.put("acadId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        detailRequest.postValue(params);
    }

    /**
     * Same stored ids, posted for the certifications read.
     */
    public void requestStats() {
        HashMap params = new HashMap();
        params.put("acadId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        statsRequest.postValue(params);
    }

    /**
     * Adds paging to the two ids. Example: offset 20 and cycle 3 add "offset":"20" and
     * "cycle":"3".
     */
    public void requestPage(int offset, int cycle) {
        HashMap params = new HashMap();
        params.put("acadId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        params.put("offset", String.valueOf(offset));
        params.put("cycle", String.valueOf(cycle));
        pageRequest.postValue(params);
    }

    /**
     * Same stored ids, posted for the accomplishments read.
     */
    public void requestReport() {
        HashMap params = new HashMap();
        params.put("acadId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        reportRequest.postValue(params);
    }

    /**
     * Sends the image path under "imageFileName" along with the stored userId; the academy id is
     * not included.
     */
    public void requestImage(String imagePath) {
        HashMap params = new HashMap();
        params.put("userId", String.valueOf(userId));
        params.put("imageFileName", imagePath);
        imageRequest.postValue(params);
    }

    /**
     * The map is empty, yet posting it still triggers runRemovePhotoTask.
     */
    public void requestList() {
        HashMap params = new HashMap();
        listRequest.postValue(params);
    }

    /**
     * The argument shadows the userId field, so the field is left unchanged.
     */
    public void requestUser(long userId) {
        HashMap params = new HashMap();
        params.put("userId", String.valueOf(userId));
        userRequest.postValue(params);
    }

    /**
     * Uses the key "academyId", not the "acadId" used by the stored-id requests, and sends
     * targetId as "deleteId".
     */
    public void requestDelete(long academyId, long userId, long targetId) {
        HashMap params = new HashMap();
        params.put("academyId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        params.put("deleteId", String.valueOf(targetId));
        deleteRequest.postValue(params);
    }

    /**
     * Uses the same keys as requestDelete, except that targetId goes under "sourceId".
     */
    public void requestCopy(long academyId, long userId, long targetId) {
        HashMap params = new HashMap();
        params.put("academyId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        params.put("sourceId", String.valueOf(targetId));
        copyRequest.postValue(params);
    }

    /**
     * targetId is sent under "userId" and the text under "msg"; the stored ids are not used.
     */
    public void requestMessage(long targetId, String message) {
        HashMap params = new HashMap();
        params.put("userId", String.valueOf(targetId));
        params.put("msg", message);
        messageRequest.postValue(params);
    }

    /**
     * Values go in as boxed Long, not strings, because loadDeleteCredit casts them back to Long.
     */
    public void deleteCredit(long acadId, long userId, long sourceId) {
        HashMap params = new HashMap();
        params.put("acadId", acadId);
        params.put("userId", userId);
        params.put("sourceId", sourceId);
        deleteCreditRequest.postValue(params);
    }

    /**
     * Only stores the value; nothing is requested until a request method runs.
     */
    public void setAcademyId(long academyId) {
        this.academyId = academyId;
    }

    /**
     * Later requests and runEditPermissionsTask read the new value; results already emitted are
     * not refreshed.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The string is passed unchanged to SaveLanguagesTask under "languages".
     */
    public void requestLanguages(String languages) {
        HashMap params = new HashMap();
        params.put("languages", languages);
        languagesRequest.postValue(params);
    }

    /**
     * The JSON text goes under "json" unchanged and is handed to SaveBasicInfoTask.
     */
    public void requestSave(String data) {
        HashMap params = new HashMap();
        params.put("json", data);
        saveRequest.postValue(params);
    }

    /**
     * The bio JSON goes under "json" and is handed to SaveBioTask.
     */
    public void requestUpdate(String data) {
        HashMap params = new HashMap();
        params.put("json", data);
        updateRequest.postValue(params);
    }

    /**
     * The educations JSON goes under "json" and is handed to SaveEducationsTask.
     */
    public void requestCreate(String data) {
        HashMap params = new HashMap();
        params.put("json", data);
        createRequest.postValue(params);
    }

    /**
     * The experiences JSON goes under "json" and is handed to SaveExperiencesTask.
     */
    public void requestEdit(String data) {
        HashMap params = new HashMap();
        params.put("json", data);
        editRequest.postValue(params);
    }

    /**
     * The custom-fields JSON goes under "json" and is handed to SaveCustomFieldsTask.
     */
    public void requestSubmit(String data) {
        HashMap params = new HashMap();
        params.put("json", data);
        submitRequest.postValue(params);
    }

    /**
     * Posts an empty map, because the edit-permissions load reads only the userId field.
     */
    public void requestReset2() {
        HashMap params = new HashMap();
        resetRequest.postValue(params);
    }

    /**
     * The country code becomes a decimal string. Example: 30 gives "countryId":"30".
     */
    public void requestCountry(int code) {
        HashMap params = new HashMap();
        params.put("countryId", String.valueOf(code));
        countryRequest.postValue(params);
    }
}
