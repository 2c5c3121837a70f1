package app.profile;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.a_2;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.q_2;

import core.schoox.profile.ProfileResponse;
import core.schoox.utils.ApiResult;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

import org.json.JSONObject;

public class ProfileViewModel extends a_2 {

    /**
     * academyId and userId start at 0 and are only changed by their setters, so call setAcademyId
     * and setUserId before any request method that reads these fields.
     */
    private long academyId;
    private long userId;

    /**
     * Each request holder below is paired one-to-one with a result field further down. The field
     * names do not always match the operation. For example, languagesRequest drives the basic-info
     * save and saveRequest drives the languages save, so follow the pairing rather than the names.
     */
    private final q_2<HashMap> progressRequest = new q_2<>();
    private final q_2<HashMap> summaryRequest = new q_2<>();
    private final q_2<HashMap> detailRequest = new q_2<>();
    private final q_2<HashMap> statsRequest = new q_2<>();
    private final q_2<HashMap> pageRequest = new q_2<>();
    private final q_2<HashMap> reportRequest = new q_2<>();
    private final q_2<HashMap> imageRequest = new q_2<>();
    private final q_2<HashMap> listRequest = new q_2<>();
    private final q_2<HashMap> userRequest = new q_2<>();
    private final q_2<HashMap> deleteRequest = new q_2<>();
    private final q_2<HashMap> copyRequest = new q_2<>();
    private final q_2<HashMap> messageRequest = new q_2<>();
    private final q_2<HashMap> languagesRequest = new q_2<>();
    private final q_2<HashMap> saveRequest = new q_2<>();
    private final q_2<HashMap> updateRequest = new q_2<>();
    private final q_2<HashMap> createRequest = new q_2<>();
    private final q_2<HashMap> editRequest = new q_2<>();
    private final q_2<HashMap> submitRequest = new q_2<>();
    private final q_2<HashMap> resetRequest = new q_2<>();
    private final q_2<HashMap> countryRequest = new q_2<>();

    /**
     * Each result is built from one request holder and one load method. A parameter map pushed
     * into a holder runs the paired load method, which starts a new network task. Every push
     * therefore sends another request; nothing here removes duplicates.
     */
    public final LiveData progressResult = f0_2.b(progressRequest, this::loadAccomplishments);
    public final LiveData summaryResult = f0_2.b(summaryRequest, this::loadAboutMe);
    public final LiveData detailResult = f0_2.b(detailRequest, this::loadContacts);
    public final LiveData statsResult = f0_2.b(statsRequest, this::loadCertifications);
    public final LiveData pageResult = f0_2.b(pageRequest, this::loadCredits);
    public final LiveData reportResult = f0_2.b(reportRequest, this::loadInitProfile);
    public final LiveData imageResult = f0_2.b(imageRequest, this::loadUploadImage);
    public final LiveData listResult = f0_2.b(listRequest, this::loadRemovePhoto);
    public final LiveData userResult = f0_2.b(userRequest, this::loadProfileStatus);
    public final LiveData deleteResult = f0_2.b(deleteRequest, this::loadDeleteFriend);
    public final LiveData copyResult = f0_2.b(copyRequest, this::loadProfileStatusCode);
    public final LiveData messageResult = f0_2.b(messageRequest, this::loadAddFriend);
    /**
     * The languages pair runs loadSaveBasicInfo, while requestLanguages puts only a "languages"
     * key into the map.
     */
    public final LiveData languagesResult = f0_2.b(languagesRequest, this::loadSaveBasicInfo);
    /**
     * The save pair runs loadSaveLanguages with the map from requestSave, which holds a single
     * "json" key.
     */
    public final LiveData saveResult = f0_2.b(saveRequest, this::loadSaveLanguages);
    public final LiveData updateResult = f0_2.b(updateRequest, this::loadSaveBio);
    public final LiveData createResult = f0_2.b(createRequest, this::loadSaveEducations);
    public final LiveData editResult = f0_2.b(editRequest, this::loadSaveExperiences);
    public final LiveData submitResult = f0_2.b(submitRequest, this::loadSaveCustomFields);
    /**
     * This field is named requestReset, unlike the other "...Result" fields, and it carries the
     * edit-permission results.
     */
    public final LiveData requestReset = f0_2.b(resetRequest, this::loadEditPermissions);
    /**
     * The country pair loads universities. requestCountry sends the country code as "countryId".
     */
    public final LiveData countryResult = f0_2.b(countryRequest, this::loadUniversities);

    public ProfileViewModel(Application application) {
        super(application);
    }

    /**
     * Every load method wraps the task's own LiveData with a keep...Result function. Those
     * functions return their argument unchanged, so the observer receives exactly the objects the
     * callbacks post.
     */
    private LiveData loadSaveCustomFields(HashMap params) {
        return f0_2.a(runSaveCustomFieldsTask(params), ProfileViewModel::keepCustomFieldsResult);
    }

    private LiveData loadSaveExperiences(HashMap params) {
        return f0_2.a(runSaveExperiencesTask(params), ProfileViewModel::keepExperiencesResult);
    }

    private LiveData loadSaveEducations(HashMap params) {
        return f0_2.a(runSaveEducationsTask(params), ProfileViewModel::keepEducationsResult);
    }

    private LiveData loadAccomplishments(HashMap params) {
        return f0_2.a(runAccomplishmentsTask(params), ProfileViewModel::keepAccomplishmentsResult);
    }

    private LiveData loadCredits(HashMap params) {
        return f0_2.a(runCreditsTask(params), ProfileViewModel::keepCreditsResult);
    }

    private LiveData loadCertifications(HashMap params) {
        return f0_2.a(runCertificationsTask(params), ProfileViewModel::keepCertificationsResult);
    }

    private LiveData loadContacts(HashMap params) {
        return f0_2.a(runContactsTask(params), ProfileViewModel::keepContactsResult);
    }

    private LiveData loadInitProfile(HashMap params) {
        return f0_2.a(runInitProfileTask(params), ProfileViewModel::keepInitProfileResult);
    }

    private LiveData loadSaveBasicInfo(HashMap params) {
        return f0_2.a(runSaveBasicInfoTask(params), ProfileViewModel::keepBasicInfoResult);
    }

    private LiveData loadRemovePhoto(HashMap params) {
        return f0_2.a(runRemovePhotoTask(params), ProfileViewModel::keepRemovePhotoResult);
    }

    private LiveData loadSaveLanguages(HashMap params) {
        return f0_2.a(runSaveLanguagesTask(params), ProfileViewModel::keepLanguagesResult);
    }

    private LiveData loadSaveBio(HashMap params) {
        return f0_2.a(runSaveBioTask(params), ProfileViewModel::keepBioResult);
    }

    private LiveData loadUniversities(final HashMap params) {
        return f0_2.a(runGetUniversitiesTask(params), ProfileViewModel::keepUniversitiesResult);
    }

    private LiveData loadEditPermissions(final HashMap params) {
        return f0_2.a(runEditPermissionsTask(params), ProfileViewModel::keepAccessRights);
    }

    private LiveData loadUploadImage(HashMap params) {
        return f0_2.a(runUploadImageTask(params), ProfileViewModel::keepUploadImageResult);
    }

    private LiveData loadProfileStatus(HashMap params) {
        return f0_2.a(runProfileStatusTask(params), ProfileViewModel::keepProfileStatusResult);
    }

    private LiveData loadProfileStatusCode(HashMap params) {
        return f0_2.a(runProfileStatusCodeTask(params), ProfileViewModel::keepProfileStatusCodeResult);
    }

    private LiveData loadDeleteFriend(HashMap params) {
        return f0_2.a(runDeleteFriendTask(params), ProfileViewModel::keepDeleteFriendResult);
    }

    private LiveData loadAddFriend(HashMap params) {
        return f0_2.a(runAddFriendTask(params), ProfileViewModel::keepAddFriendResult);
    }

    private LiveData loadAboutMe(HashMap params) {
        return f0_2.a(runAboutMeTask(params), ProfileViewModel::keepAboutMeResult);
    }

    /**
     * Every run...Task method follows the same sequence. It creates a fresh holder, starts the
     * task, and returns the holder right away. The callbacks fill the holder later: onStart posts
     * a loading marker, then onSuccess or onError posts the final value with loading cleared.
     * onFinish posts nothing, so the last value seen is always the success or error result.
     */
    private LiveData runCreditsTask(final HashMap params) {
        final q_2<ProfileResponse> liveData = new q_2<>();

        // The callback posts with o rather than m. This matches the request methods, which push
        // with m from the caller's thread, while these callbacks may run on another thread.
        new CreditsTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                // This placeholder carries only the loading flag. Observers should check isLoading
                // before reading any code or data from it.
                ProfileResponse result = new ProfileResponse();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // On success, the result comes entirely from ProfileResponse.parse. Unlike the
                // status-checked saves, no code is set here.
                ProfileResponse result = ProfileResponse.parse(response);
                result.setLoading(false);
                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ProfileResponse result = new ProfileResponse();
                result.setLoading(false);
                // -1000 together with this fixed message marks a transport failure. It keeps these
                // failures apart from the codes the server returns in a parsed response. The
                // errorMessage argument is dropped.
                result.setCode(-1000);
                result.setMessage("Communication with server failed");
                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runDeleteFriendTask(final HashMap params) {
        final q_2<ApiResult> liveData = new q_2<>();

        // The friend-delete and status tasks report only 0 or -1. No server detail reaches the
        // observer.
        new DeleteFriendTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    // This compares "status" against "ok" without regard to case, so "OK" and "Ok"
                    // both count as success. A missing key reads as an empty string, which gives
                    // -1.
                    String status = response.optString("status");

                    if (status.equalsIgnoreCase("ok")) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    // A null response is treated as a failure, the same as a non-ok status.
                    result.setCode(-1);
                }

                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                // Network errors here use -1, not -1000, so the observer cannot tell a transport
                // failure from a rejection by the server.
                result.setCode(-1);
                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runAddFriendTask(final HashMap params) {
        final q_2<ApiResult> liveData = new q_2<>();

        new AddFriendTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    // Unlike the delete check, this compares "result" against "success" and is
                    // case-sensitive. "Success" or "SUCCESS" therefore gives -1.
                    String status = response.optString("result", "");

                    if (status.equals("success")) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runProfileStatusTask(final HashMap params) {
        final q_2<ApiResult> liveData = new q_2<>();

        new ProfileStatusTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    // This uses the same "status"/"ok" case-insensitive rule as the delete, with
                    // an explicit empty default.
                    String status = response.optString("status", "");

                    if (status.equalsIgnoreCase("ok")) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runProfileStatusCodeTask(final HashMap params) {
        final q_2<ApiResult> liveData = new q_2<>();

        new ProfileStatusCodeTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    // Here the status is numeric. Only 0 succeeds, and a missing or non-numeric
                    // "status" falls back to -1.
                    int status = response.optInt("status", -1);

                    if (status == 0) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runUploadImageTask(final HashMap params) {
        final q_2<ApiResult> liveData = new q_2<>();

        new UploadImageTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                // Success is set without reading any status field. Any response that reaches
                // onSuccess counts as a completed upload.
                result.setCode(0);
                // The uploaded image's address is carried in the message field
                result.setMessage(response.optString("url"));
                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runAboutMeTask(final HashMap params) {
        final q_2<ProfileData2> liveData = new q_2<>();

        new AboutMeTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ProfileData2 result = new ProfileData2();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The cast relies on ProfileData2.fromJson returning a ProfileData2 instance. If
                // it returns another type, a ClassCastException is thrown on the callback thread.
                ProfileData2 result = (ProfileData2) ProfileData2.fromJson(response);
                result.setLoading(false);
                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ProfileData2 result = new ProfileData2();
                result.setLoading(false);
                result.setCode(-1000);
                result.setMessage("Communication with server failed");

                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * The params argument is accepted for symmetry with the other loaders, but it is not passed to
     * RemovePhotoTask. That matches requestList, which pushes an empty map.
     */
    private LiveData runRemovePhotoTask(HashMap params) {
        final q_2<ApiResult> liveData = new q_2<>();

        new RemovePhotoTask(new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                // Any response counts as success here; the body is not inspected.
                result.setCode(0);

                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);

                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runAccomplishmentsTask(final HashMap params) {
        final q_2<ProfileData> liveData = new q_2<>();

        new AccomplishmentsTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ProfileData result = new ProfileData();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The cast relies on ProfileData.fromJson returning a ProfileData instance.
                ProfileData result = (ProfileData) ProfileData.fromJson(response);
                result.setLoading(false);
                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ProfileData result = new ProfileData();
                result.setLoading(false);
                result.setCode(-1000);
                result.setMessage("Communication with server failed");

                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runCertificationsTask(final HashMap params) {
        final q_2<CertificationsState> liveData = new q_2<>();

        new CertificationsTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                CertificationsState result = new CertificationsState();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The cast relies on CertificationsState.fromJson returning a CertificationsState
                // instance.
                CertificationsState result = (CertificationsState) CertificationsState.fromJson(response);
                result.setLoading(false);
                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                CertificationsState result = new CertificationsState();
                result.setLoading(false);
                result.setCode(-1000);
                result.setMessage("Communication with server failed");

                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runContactsTask(final HashMap params) {
        final q_2<MemberListResponse> liveData = new q_2<>();

        new ContactsTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                MemberListResponse result = new MemberListResponse();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The cast relies on MemberListResponse.fromJson returning a MemberListResponse
                // instance.
                MemberListResponse result = (MemberListResponse) MemberListResponse.fromJson(response);
                result.setLoading(false);
                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                MemberListResponse result = new MemberListResponse();
                result.setLoading(false);
                result.setCode(-1000);
                result.setMessage("Communication with server failed");

                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runSaveBasicInfoTask(final HashMap params) {
        final q_2<ApiResult> liveData = new q_2<>();

        new SaveBasicInfoTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = new ApiResult();
                result.setLoading(false);

                if (response != null) {
                    // All the save tasks (basic info, custom fields, educations, experiences,
                    // languages, bio) share this rule. The response counts as success only if
                    // "result" is exactly "success".
                    String status = response.optString("result", "");

                    if (status.equals("success")) {
                        result.setCode(0);
                    } else {
                        result.setCode(-1);
                    }
                } else {
                    result.setCode(-1);
                }

                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * The params argument is ignored. The task is built from the userId field, so the pushed map
     * has no effect on which user is queried.
     */
    private LiveData runEditPermissionsTask(final HashMap params) {
        final q_2<ApiResult> liveData = new q_2<>();

        // userId is read when the task starts, not when the map was pushed. Changing it in between
        // changes the request.
        new EditPermissionsTask(userId, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                // The holder is typed as ApiResult but receives AccessRights objects.
                // keepAccessRights expects AccessRights, so every value posted here must be an
                // AccessRights instance.
                ApiResult result = new AccessRights();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ApiResult result = AccessRights.fromJson(response);
                result.setLoading(false);
                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new AccessRights();
                // The code is set to -1000 without a message, unlike the other -1000 errors, which
                // carry the fixed text.
                result.setCode(-1000);
                result.setLoading(false);
                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runSaveCustomFieldsTask(final HashMap params) {
        final q_2<ApiResult> liveData = new q_2<>();

        new SaveCustomFieldsTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.o(result);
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

                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runSaveEducationsTask(final HashMap params) {
        final q_2<ApiResult> liveData = new q_2<>();

        new SaveEducationsTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.o(result);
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

                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runSaveExperiencesTask(final HashMap params) {
        final q_2<ApiResult> liveData = new q_2<>();

        new SaveExperiencesTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.o(result);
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

                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runInitProfileTask(final HashMap params) {
        final q_2<InitProfileResponse> liveData = new q_2<>();

        new InitProfileTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                InitProfileResponse result = new InitProfileResponse();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The cast relies on InitProfileResponse.fromJson returning an InitProfileResponse
                // instance.
                InitProfileResponse result = (InitProfileResponse) InitProfileResponse.fromJson(response);
                result.setLoading(false);
                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                InitProfileResponse result = new InitProfileResponse();
                result.setLoading(false);
                result.setCode(-1000);
                result.setMessage("Communication with server failed");

                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runSaveLanguagesTask(final HashMap params) {
        final q_2<ApiResult> liveData = new q_2<>();

        new SaveLanguagesTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.o(result);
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

                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runGetUniversitiesTask(final HashMap params) {
        final q_2<UniversityResponse> liveData = new q_2<>();

        new GetUniversitiesTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                UniversityResponse result = new UniversityResponse();
                result.setLoading(true);
                liveData.o(result);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The cast relies on UniversityResponse.fromJson returning a UniversityResponse
                // instance.
                UniversityResponse result = (UniversityResponse) UniversityResponse.fromJson(response);
                result.setLoading(false);
                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                UniversityResponse result = new UniversityResponse();
                result.setLoading(false);
                // Only the code is set on error; the message is left at whatever
                // UniversityResponse defaults to.
                result.setCode(-1000);

                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    private LiveData runSaveBioTask(final HashMap params) {
        final q_2<ApiResult> liveData = new q_2<>();

        new SaveBioTask(params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
                ApiResult result = new ApiResult();
                result.setLoading(true);
                liveData.o(result);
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

                liveData.o(result);
            }

            @Override
            public void onError(String errorMessage) {
                ApiResult result = new ApiResult();
                result.setLoading(false);
                result.setCode(-1);
                liveData.o(result);
            }
        }).execute();

        return liveData;
    }

    /**
     * These identity functions exist only so that each load method can map its task LiveData. The
     * declared parameter types must match what the task posts, or a cast will fail at delivery.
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

    private static ProfileData2 keepAboutMeResult(ProfileData2 result) {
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

    private static AccessRights keepAccessRights(AccessRights result) {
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
     * The request methods build a new map on every call. Values are stored as strings, for example
     * academyId 12 becomes "12", and these keys are what the tasks receive.
     */
    public void requestProgress() {
        HashMap params = new HashMap();
        params.put("acadId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        progressRequest.m(params);
    }

    public void requestSummary() {
        HashMap params = new HashMap();
        params.put("acadId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        summaryRequest.m(params);
    }

    public void requestDetail() {
        HashMap params = new HashMap();
        params.put("acadId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        detailRequest.m(params);
    }

    public void requestStats() {
        HashMap params = new HashMap();
        params.put("acadId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        statsRequest.m(params);
    }

    /**
     * offset and cycle are passed through as strings without checks. Negative or zero values are
     * sent as given, for example offset -1 becomes "-1".
     */
    public void requestPage(int offset, int cycle) {
        HashMap params = new HashMap();
        params.put("acadId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        params.put("offset", String.valueOf(offset));
        params.put("cycle", String.valueOf(cycle));
        pageRequest.m(params);
    }

    public void requestReport() {
        HashMap params = new HashMap();
        params.put("acadId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        reportRequest.m(params);
    }

    /**
     * This uses the userId field, so it must be set first. A null imagePath is stored as null
     * under "imageFileName".
     */
    public void requestImage(String imagePath) {
        HashMap params = new HashMap();
        params.put("userId", String.valueOf(userId));
        params.put("imageFileName", imagePath);
        imageRequest.m(params);
    }

    /**
     * The map is empty because the paired remove-photo task takes no parameters.
     */
    public void requestList() {
        HashMap params = new HashMap();
        listRequest.m(params);
    }

    /**
     * The parameter shadows the field. The id passed in is what gets sent, and the field is left
     * unchanged.
     */
    public void requestUser(long userId) {
        HashMap params = new HashMap();
        params.put("userId", String.valueOf(userId));
        userRequest.m(params);
    }

    /**
     * These arguments also shadow the fields. The key here is "academyId", unlike the "acadId" key
     * built from the field in the earlier requests.
     */
    public void requestDelete(long academyId, long userId, long targetId) {
        HashMap params = new HashMap();
        params.put("academyId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        params.put("deleteId", String.valueOf(targetId));
        deleteRequest.m(params);
    }

    /**
     * This uses the same keys as requestDelete except that targetId goes under "sourceId".
     */
    public void requestCopy(long academyId, long userId, long targetId) {
        HashMap params = new HashMap();
        params.put("academyId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        params.put("sourceId", String.valueOf(targetId));
        copyRequest.m(params);
    }

    /**
     * targetId is sent under "userId", so the receiving side sees the target, not the current
     * user, under that key.
     */
    public void requestMessage(long targetId, String message) {
        HashMap params = new HashMap();
        params.put("userId", String.valueOf(targetId));
        params.put("msg", message);
        messageRequest.m(params);
    }

    public void setAcademyId(long academyId) {
        this.academyId = academyId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void requestLanguages(String languages) {
        HashMap params = new HashMap();
        params.put("languages", languages);
        languagesRequest.m(params);
    }

    /**
     * The caller supplies already serialized JSON as text, and it is passed through unchanged
     * under "json". The same applies to the update, create, edit and submit requests below.
     */
    public void requestSave(String data) {
        HashMap params = new HashMap();
        params.put("json", data);
        saveRequest.m(params);
    }

    public void requestUpdate(String data) {
        HashMap params = new HashMap();
        params.put("json", data);
        updateRequest.m(params);
    }

    public void requestCreate(String data) {
        HashMap params = new HashMap();
        params.put("json", data);
        createRequest.m(params);
    }

    public void requestEdit(String data) {
        HashMap params = new HashMap();
        params.put("json", data);
        editRequest.m(params);
    }

    public void requestSubmit(String data) {
        HashMap params = new HashMap();
        params.put("json", data);
        submitRequest.m(params);
    }

    /**
     * The map is empty because the edit-permissions task ignores params and reads the userId field
     * instead.
     */
    public void requestReset2() {
        HashMap params = new HashMap();
        resetRequest.m(params);
    }

    /**
     * An int code is converted to its decimal text, for example 30 becomes "30".
     */
    public void requestCountry(int code) {
        HashMap params = new HashMap();
        params.put("countryId", String.valueOf(code));
        countryRequest.m(params);
    }
}
