/*
 * Backs a content card screen by turning caller requests into server calls and exposing each
 * call's progress and result as LiveData. A public request method packs its arguments, plus the
 * stored element id for most of them, into a parameter map and posts it to a trigger. A switchMap
 * over that trigger calls a private loader, which starts one request task and returns a fresh
 * MutableLiveData. The task's listener then fills that LiveData: a placeholder on start, then
 * either the parsed response or an error object. Separately, the class keeps the card's element id
 * and a few flags and search text, which only their setters change.
 */
package core.schoox.content_library.content_card;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import app.catalog.LibraryItem;

/**
 * Fourteen trigger and output pairs, one per server call, plus plain element state. Each trigger
 * is posted by exactly one public method, and each output is a switchMap over exactly one trigger.
 * While nothing observes an output, new trigger values replace each other, and the request starts
 * only for the latest one once an observer becomes active. Three outputs carry
 * DestinationsResponse, two carry ShareSaveResponse and two carry PagedListResponse, so observers
 * must pick the field, not the type, to get the intended call.
 */
public class ContentViewModel extends AndroidViewModel {
    // Request parameters; each new value starts the matching server call
    private final MutableLiveData<HashMap<String, String>> itemTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> attachmentTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> optionTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> academyTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> commentTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> reviewTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> progressTrigger = new MutableLiveData<>();
    /**
     * Object-valued map, because addElementToDestinations stores a boxed Long, a boxed Integer and
     * the destinations list as they are instead of as strings.
     */
    private final MutableLiveData<HashMap<String, Object>> ratingTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> summaryTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> feedbackTrigger = new MutableLiveData<>();
    /**
     * Object-valued for the same reason as ratingTrigger; filled by copyElementToDestinations.
     */
    private final MutableLiveData<HashMap<String, Object>> courseTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> subscriptionTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> pageTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> destinationTrigger = new MutableLiveData<>();

    /**
     * Driven by requestDetails through itemTrigger. Each new map runs loadFirstItem, and switchMap
     * stops forwarding values from the previous map's LiveData, so a late reply to an older
     * request no longer reaches observers.
     */
    protected final LiveData<LibraryItem> itemData =
            Transformations.switchMap(itemTrigger, new androidx.arch.core.util.Function<HashMap<String, String>, LiveData<LibraryItem>>() {
                @Override
                public LiveData<LibraryItem> apply(HashMap<String, String> params) {
                    // loadFirstItem emits the error shape when the first item cannot be parsed;
                    // see its onSuccess.
                    return Transformations.map(loadFirstItem(params), item -> item);
                }
            });

    /**
     * Driven by refreshCard; runs loadAttachments, which uses AttachmentsRequest and yields a
     * CategoryListResponse.
     */
    protected final LiveData<CategoryListResponse> attachmentData =
            Transformations.switchMap(attachmentTrigger, new androidx.arch.core.util.Function<HashMap<String, String>, LiveData<CategoryListResponse>>() {
                @Override
                public LiveData<CategoryListResponse> apply(HashMap<String, String> params) {
                    // The lambda returns each value unchanged, so the outer LiveData emits exactly
                    // what the loader sets: placeholder, then result or error.
                    return Transformations.map(loadAttachments(params), response -> response);
                }
            });

    /**
     * Fed by optionTrigger, which updateCount posts; runs loadPageData with CardPageRequest.
     */
    protected final LiveData<PagedListResponse> pageData =
            Transformations.switchMap(optionTrigger, new androidx.arch.core.util.Function<HashMap<String, String>, LiveData<PagedListResponse>>() {
                @Override
                public LiveData<PagedListResponse> apply(HashMap<String, String> params) {
                    return Transformations.map(loadPageData(params), response -> response);
                }
            });

    /**
     * Fed by academyTrigger from requestElementStatus; loadCourseInfo runs a HistoryTask and
     * yields an ItemListResponse.
     */
    protected final LiveData<ItemListResponse> optionData =
            Transformations.switchMap(academyTrigger, new androidx.arch.core.util.Function<HashMap<String, String>, LiveData<ItemListResponse>>() {
                @Override
                public LiveData<ItemListResponse> apply(HashMap<String, String> params) {
                    return Transformations.map(loadCourseInfo(params), response -> response);
                }
            });

    /**
     * Fed by commentTrigger from addComment; loadRating runs a CommentTask and parses an
     * AcademyComment.
     */
    protected final LiveData<AcademyComment> academyData =
            Transformations.switchMap(commentTrigger, new androidx.arch.core.util.Function<HashMap<String, String>, LiveData<AcademyComment>>() {
                @Override
                public LiveData<AcademyComment> apply(HashMap<String, String> params) {
                    return Transformations.map(loadRating(params), response -> response);
                }
            });

    /**
     * Fed by reviewTrigger from likeComment; loadDestinationAcademies runs a DeleteCommentTask and
     * yields a PagedListResponse.
     */
    protected final LiveData<PagedListResponse> progressData =
            Transformations.switchMap(reviewTrigger, new androidx.arch.core.util.Function<HashMap<String, String>, LiveData<PagedListResponse>>() {
                @Override
                public LiveData<PagedListResponse> apply(HashMap<String, String> params) {
                    return Transformations.map(loadDestinationAcademies(params), response -> response);
                }
            });

    /**
     * Fed by progressTrigger from searchDestinations; loadSummary runs a SummaryRequest.
     */
    protected final LiveData<DestinationsResponse> summaryData =
            Transformations.switchMap(progressTrigger, new androidx.arch.core.util.Function<HashMap<String, String>, LiveData<DestinationsResponse>>() {
                @Override
                public LiveData<DestinationsResponse> apply(HashMap<String, String> params) {
                    return Transformations.map(loadSummary(params), response -> response);
                }
            });

    /**
     * Fed by ratingTrigger from addElementToDestinations; loadFeedback receives the Object map.
     */
    protected final LiveData<ShareSaveResponse> ratingData =
            Transformations.switchMap(ratingTrigger, new androidx.arch.core.util.Function<HashMap<String, Object>, LiveData<ShareSaveResponse>>() {
                @Override
                public LiveData<ShareSaveResponse> apply(HashMap<String, Object> params) {
                    return Transformations.map(loadFeedback(params), response -> response);
                }
            });

    /**
     * Fed by summaryTrigger from requestDestinations; loadProgress runs a ProgressRequest.
     */
    protected final LiveData<DestinationsResponse> feedbackData =
            Transformations.switchMap(summaryTrigger, new androidx.arch.core.util.Function<HashMap<String, String>, LiveData<DestinationsResponse>>() {
                @Override
                public LiveData<DestinationsResponse> apply(HashMap<String, String> params) {
                    return Transformations.map(loadProgress(params), response -> response);
                }
            });

    /**
     * Fed by feedbackTrigger from requestAcademyDestinations; loadOptions runs an OptionsRequest.
     */
    protected final LiveData<DestinationsResponse> reviewData =
            Transformations.switchMap(feedbackTrigger, new androidx.arch.core.util.Function<HashMap<String, String>, LiveData<DestinationsResponse>>() {
                @Override
                public LiveData<DestinationsResponse> apply(HashMap<String, String> params) {
                    return Transformations.map(loadOptions(params), response -> response);
                }
            });

    /**
     * Fed by courseTrigger from copyElementToDestinations; loadDestinations receives the Object
     * map.
     */
    protected final LiveData<ShareSaveResponse> courseData =
            Transformations.switchMap(courseTrigger, new androidx.arch.core.util.Function<HashMap<String, Object>, LiveData<ShareSaveResponse>>() {
                @Override
                public LiveData<ShareSaveResponse> apply(HashMap<String, Object> params) {
                    return Transformations.map(loadDestinations(params), response -> response);
                }
            });

    /**
     * Fed by subscriptionTrigger from rateElement; loadComments runs a RatingTask and yields a
     * RatingSummary.
     */
    protected final LiveData<RatingSummary> subscriptionData =
            Transformations.switchMap(subscriptionTrigger, new androidx.arch.core.util.Function<HashMap<String, String>, LiveData<RatingSummary>>() {
                @Override
                public LiveData<RatingSummary> apply(HashMap<String, String> params) {
                    return Transformations.map(loadComments(params), response -> response);
                }
            });

    /**
     * Fed by pageTrigger from setFavoriteAcademy; loadReviews runs a ToggleFavoriteTask and yields
     * a FavoriteResponse.
     */
    protected final LiveData<FavoriteResponse> pageListData =
            Transformations.switchMap(pageTrigger, new androidx.arch.core.util.Function<HashMap<String, String>, LiveData<FavoriteResponse>>() {
                @Override
                public LiveData<FavoriteResponse> apply(HashMap<String, String> params) {
                    return Transformations.map(loadReviews(params), response -> response);
                }
            });

    /**
     * Fed by destinationTrigger from addLink; loadSubscriptions runs a DeleteElementsTask and
     * yields a StatusResponse.
     */
    protected final LiveData<StatusResponse> destinationData =
            Transformations.switchMap(destinationTrigger, new androidx.arch.core.util.Function<HashMap<String, String>, LiveData<StatusResponse>>() {
                @Override
                public LiveData<StatusResponse> apply(HashMap<String, String> params) {
                    return Transformations.map(loadSubscriptions(params), response -> response);
                }
            });

    /**
     * Starts at 0, so every request that reads it sends element_id "0" until setElementId is
     * called.
     */
    private int elementId;
    /**
     * Plain state for the screen. No request reads these flags and no response updates them, so
     * they change only through their setters.
     */
    private boolean favorite, canComment, completed, rated;
    /**
     * Null until setSearchText is called; searchDestinations takes its text as an argument and
     * does not read this field.
     */
    private String searchText;
    /**
     * Nothing beyond the Application is set up here; outputs are wired at field initialization and
     * stay idle until a trigger gets a value.
     */
    public ContentViewModel(Application application) {
        super(application);
    }

    /**
     * Every loader follows this shape. It makes a new MutableLiveData per call, starts the task,
     * and returns at once with the value still null. The listener then sets a placeholder, then
     * the parsed result or an error object, in that order.
     */
    private LiveData<PagedListResponse> loadPageData(HashMap<String, String> hashMap) {
        final MutableLiveData<PagedListResponse> result = new MutableLiveData<>();
        // The callbacks use setValue, which LiveData allows only on the main thread, so this code
        // relies on the task calling its listener there.
        new CardPageRequest(hashMap, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                // Placeholder with selected set to true and every other field at its default,
                // emitted before any reply arrives.
                PagedListResponse response = new PagedListResponse();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A successful reply replaces the placeholder with whatever
                // PagedListResponse.fromJson builds from the whole JSON object.
                PagedListResponse response = PagedListResponse.fromJson(jsonObject);
                result.setValue(response);
            }

            @Override
            public void onError(String errorMessage) {
                // Error shape shared by all loaders: selected false, position -1000 and a fixed
                // label. The -1000 position is set only on this path, so observers can tell a
                // failure from a placeholder or a parsed reply.
                PagedListResponse response = new PagedListResponse();
                response.setSelected(false);
                response.setPosition(-1000);
                // errorMessage is not copied in; observers see this fixed text whatever the cause.
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        // Returned before the request completes; switchMap subscribes to it and forwards the later
        // values.
        return result;
    }

    /**
     * Same flow as loadPageData, except that onSuccess extracts a single media item instead of
     * parsing the whole reply.
     */
    private LiveData<LibraryItem> loadFirstItem(HashMap<String, String> params) {
        final MutableLiveData<LibraryItem> result = new MutableLiveData<>();
        new ItemRequest(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                LibraryItem response = new LibraryItem();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A missing or empty "items" array throws here. The exception is logged and the
                // same error response as onError is emitted.
                try {
                    // Only index 0 of "items" is parsed. With three entries, the second and third
                    // are ignored.
                    LibraryItem item = ApiJsonParser.parseMediaItem(jsonObject.getJSONArray("items").getJSONObject(0));
                    result.setValue(item);
                }
                catch (Exception e) {
                    AppUtils.logException(e);
                    // The exception message is handed to onError, but onError does not use it, so
                    // the emitted label is the fixed text.
                    onError(e.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage) {
                LibraryItem response = new LibraryItem();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        return result;
    }

    /**
     * Runs a SummaryRequest and parses the reply with DestinationsResponse.fromJson. Placeholder
     * and error objects match loadPageData.
     */
    private LiveData<DestinationsResponse> loadSummary(HashMap<String, String> params) {
        final MutableLiveData<DestinationsResponse> result = new MutableLiveData<>();
        new SummaryRequest(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                DestinationsResponse response = new DestinationsResponse();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The same parser as loadProgress and loadOptions; only the task differs.
                DestinationsResponse response = DestinationsResponse.fromJson(jsonObject);
                result.setValue(response);
            }

            @Override
            public void onError(String errorMessage) {
                DestinationsResponse response = new DestinationsResponse();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        return result;
    }

    /**
     * Runs a HistoryTask and parses with ItemListResponse.fromJson.
     */
    private LiveData<ItemListResponse> loadCourseInfo(HashMap<String, String> params) {
        final MutableLiveData<ItemListResponse> result = new MutableLiveData<>();
        new HistoryTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                ItemListResponse response = new ItemListResponse();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                ItemListResponse response = ItemListResponse.fromJson(jsonObject);
                result.setValue(response);
            }

            @Override
            public void onError(String errorMessage) {
                ItemListResponse response = new ItemListResponse();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        return result;
    }

    /**
     * Runs a CommentTask; the reply is parsed with AcademyComment.parse rather than a fromJson
     * method.
     */
    private LiveData<AcademyComment> loadRating(HashMap<String, String> params) {
        final MutableLiveData<AcademyComment> result = new MutableLiveData<>();
        new CommentTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                AcademyComment response = new AcademyComment();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                AcademyComment response = AcademyComment.parse(jsonObject);
                result.setValue(response);
            }

            @Override
            public void onError(String errorMessage) {
                AcademyComment response = new AcademyComment();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        return result;
    }

    /**
     * Runs a RatingTask with the map from rateElement and parses a RatingSummary.
     */
    private LiveData<RatingSummary> loadComments(HashMap<String, String> params) {
        final MutableLiveData<RatingSummary> result = new MutableLiveData<>();
        new RatingTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                RatingSummary response = new RatingSummary();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                RatingSummary response = RatingSummary.fromJson(jsonObject);
                result.setValue(response);
            }

            @Override
            public void onError(String errorMessage) {
                RatingSummary response = new RatingSummary();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        return result;
    }

    /**
     * One of two loaders taking an Object map, so the task receives the boxed ids and the list
     * uncoverted.
     */
    private LiveData<ShareSaveResponse> loadDestinations(HashMap<String, Object> params) {
        final MutableLiveData<ShareSaveResponse> result = new MutableLiveData<>();
        // Runs a ShareToUploaderTask with the Object map from copyElementToDestinations.
        new ShareToUploaderTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                ShareSaveResponse response = new ShareSaveResponse();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The success path uses ShareSaveResponse.parse, the same as loadFeedback.
                ShareSaveResponse response = ShareSaveResponse.parse(jsonObject);
                result.setValue(response);
            }

            @Override
            public void onError(String errorMessage) {
                ShareSaveResponse response = new ShareSaveResponse();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        return result;
    }

    /**
     * Runs a DeleteCommentTask with the comment_id and element_id map from likeComment and parses
     * a PagedListResponse.
     */
    private LiveData<PagedListResponse> loadDestinationAcademies(HashMap<String, String> params) {
        final MutableLiveData<PagedListResponse> result = new MutableLiveData<>();
        new DeleteCommentTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                PagedListResponse response = new PagedListResponse();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                PagedListResponse response = PagedListResponse.fromJson(jsonObject);
                result.setValue(response);
            }

            @Override
            public void onError(String errorMessage) {
                PagedListResponse response = new PagedListResponse();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        return result;
    }

    /**
     * Same flow as loadDestinations, but the map also carries the "additionType" label.
     */
    private LiveData<ShareSaveResponse> loadFeedback(HashMap<String, Object> params) {
        final MutableLiveData<ShareSaveResponse> result = new MutableLiveData<>();
        // Runs a ShareToDestinationsTask with the Object map from addElementToDestinations.
        new ShareToDestinationsTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                ShareSaveResponse response = new ShareSaveResponse();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                ShareSaveResponse response = ShareSaveResponse.parse(jsonObject);
                result.setValue(response);
            }

            @Override
            public void onError(String errorMessage) {
                ShareSaveResponse response = new ShareSaveResponse();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        return result;
    }

    /**
     * Runs a DeleteElementsTask with the element_id and url map from addLink and parses a
     * StatusResponse.
     */
    private LiveData<StatusResponse> loadSubscriptions(HashMap<String, String> params) {
        final MutableLiveData<StatusResponse> result = new MutableLiveData<>();
        new DeleteElementsTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                StatusResponse response = new StatusResponse();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                StatusResponse response = StatusResponse.parse(jsonObject);
                result.setValue(response);
            }

            @Override
            public void onError(String errorMessage) {
                StatusResponse response = new StatusResponse();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        return result;
    }

    /**
     * Runs a ToggleFavoriteTask with the academy, element and favorite map and parses a
     * FavoriteResponse.
     */
    private LiveData<FavoriteResponse> loadReviews(HashMap<String, String> params) {
        final MutableLiveData<FavoriteResponse> result = new MutableLiveData<>();
        new ToggleFavoriteTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                FavoriteResponse response = new FavoriteResponse();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                FavoriteResponse response = FavoriteResponse.fromJson(jsonObject);
                result.setValue(response);
            }

            @Override
            public void onError(String errorMessage) {
                FavoriteResponse response = new FavoriteResponse();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        return result;
    }

    /**
     * Runs a ProgressRequest with the offset and destinationType map from requestDestinations.
     */
    private LiveData<DestinationsResponse> loadProgress(HashMap<String, String> params) {
        final MutableLiveData<DestinationsResponse> result = new MutableLiveData<>();
        new ProgressRequest(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                DestinationsResponse response = new DestinationsResponse();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                DestinationsResponse response = DestinationsResponse.fromJson(jsonObject);
                result.setValue(response);
            }

            @Override
            public void onError(String errorMessage) {
                DestinationsResponse response = new DestinationsResponse();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        return result;
    }

    /**
     * Runs an AttachmentsRequest with just element_id, as built by refreshCard.
     */
    private LiveData<CategoryListResponse> loadAttachments(HashMap<String, String> params) {
        final MutableLiveData<CategoryListResponse> result = new MutableLiveData<>();
        new AttachmentsRequest(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                CategoryListResponse response = new CategoryListResponse();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                CategoryListResponse response = CategoryListResponse.fromJson(jsonObject);
                result.setValue(response);
            }

            @Override
            public void onError(String errorMessage) {
                CategoryListResponse response = new CategoryListResponse();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        return result;
    }

    /**
     * Runs an OptionsRequest with the academy-scoped map from requestAcademyDestinations.
     */
    private LiveData<DestinationsResponse> loadOptions(HashMap<String, String> params) {
        final MutableLiveData<DestinationsResponse> result = new MutableLiveData<>();
        new OptionsRequest(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                DestinationsResponse response = new DestinationsResponse();
                response.setSelected(true);
                result.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                DestinationsResponse response = DestinationsResponse.fromJson(jsonObject);
                result.setValue(response);
            }

            @Override
            public void onError(String errorMessage) {
                DestinationsResponse response = new DestinationsResponse();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                result.setValue(response);
            }

            @Override
            public void onFinish() {
            }

        }).execute();

        return result;
    }

    /**
     * Returns null until setSearchText has been called.
     */
    public String getSearchText() {
        return searchText;
    }

    /**
     * The page number is passed through as the offset, not scaled. For example, page 2 with tab
     * "users" gives {"offset":"2","destinationType":"users"}, and the result arrives on
     * feedbackData.
     */
    public void requestDestinations(int page, String tab) {
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(page));
        params.put("destinationType", tab);
        // postValue works from any thread. Several posts before the main thread runs collapse into
        // the last one, so only that map starts a request.
        summaryTrigger.postValue(params);
    }

    /**
     * Sends only the stored element id; call setElementId first, or "0" goes out.
     */
    public void refreshCard() {
        HashMap<String, String> params = new HashMap<>();
        params.put("element_id", String.valueOf(elementId));
        attachmentTrigger.postValue(params);
    }

    /**
     * Like requestDestinations, plus academy_id. Page 1, tab "groups" and id 42 give offset "1",
     * destinationType "groups" and academy_id "42"; the result arrives on reviewData.
     */
    public void requestAcademyDestinations(int page, String tab, long id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(page));
        params.put("destinationType", tab);
        params.put("academy_id", String.valueOf(id));
        feedbackTrigger.postValue(params);
    }

    /**
     * The count and the stored element id are sent as strings; the reply arrives on pageData.
     */
    public void updateCount(int count) {
        HashMap<String, String> params = new HashMap<>();
        params.put("element_id", String.valueOf(elementId));
        params.put("count", String.valueOf(count));
        optionTrigger.postValue(params);
    }

    /**
     * The academy goes under "destinationAcademy", unlike the "academy_id" key in
     * requestAcademyDestinations. A null text is stored as a null map value. The result arrives on
     * summaryData.
     */
    public void searchDestinations(String text, int page, String tab, long academyId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("search", text);
        params.put("offset", String.valueOf(page));
        params.put("destinationType", tab);
        params.put("destinationAcademy", String.valueOf(academyId));
        progressTrigger.postValue(params);
    }

    /**
     * The result arrives on itemData.
     */
    public void requestDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("element_id", String.valueOf(elementId));
        itemTrigger.postValue(params);
    }

    /**
     * The result arrives on optionData.
     */
    public void requestElementStatus() {
        HashMap<String, String> params = new HashMap<>();
        params.put("element_id", String.valueOf(elementId));
        academyTrigger.postValue(params);
    }

    /**
     * Returns whatever setElementId last stored, or 0 if it was never called.
     */
    public int getElementId() {
        return elementId;
    }

    /**
     * Reflects only setFavorite; setFavoriteAcademy and its reply do not change it.
     */
    public boolean isFavorite() {
        return favorite;
    }

    public boolean isCanComment() {
        return canComment;
    }

    public boolean isRated() {
        return rated;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Posts the text with the stored element id; the result arrives on academyData.
     */
    public void addComment(String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put("element_id", String.valueOf(elementId));
        params.put("comment", text);
        commentTrigger.postValue(params);
    }

    /**
     * The rating is sent as its decimal string, so 4 becomes "4"; the result arrives on
     * subscriptionData.
     */
    public void rateElement(int rate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("element_id", String.valueOf(elementId));
        params.put("rate", String.valueOf(rate));
        subscriptionTrigger.postValue(params);
    }

    public void setFavorite(boolean fav) {
        favorite = fav;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Only later requests use the new id. Outputs already loaded for the old id keep their values
     * until their triggers post again.
     */
    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * The elementId parameter shadows the field, so the id sent is the argument and the stored
     * element id is left unchanged. The long and int are boxed into the map as Long and Integer.
     * The result arrives on courseData.
     */
    public void copyElementToDestinations(long academyId, ArrayList<?> destinations, int elementId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("academy_id", academyId);
        params.put("element_id", elementId);
        params.put("destinations", destinations);
        courseTrigger.postValue(params);
    }

    /**
     * Like copyElementToDestinations, with the label stored under "additionType"; the result
     * arrives on ratingData.
     */
    public void addElementToDestinations(long academyId, ArrayList<?> destinations, String label, int elementId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("academy_id", academyId);
        params.put("element_id", elementId);
        params.put("destinations", destinations);
        params.put("additionType", label);
        ratingTrigger.postValue(params);
    }

    /**
     * Posts the url with the stored element id; the result arrives on destinationData.
     */
    public void addLink(String link) {
        HashMap<String, String> params = new HashMap<>();
        params.put("element_id", String.valueOf(elementId));
        params.put("url", link);
        destinationTrigger.postValue(params);
    }

    /**
     * Sends both the comment id and the stored element id; the result arrives on progressData.
     */
    public void likeComment(int id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("comment_id", String.valueOf(id));
        params.put("element_id", String.valueOf(elementId));
        reviewTrigger.postValue(params);
    }

    /**
     * String.valueOf turns the flag into "true" or "false". The favorite field is not updated
     * here, and the reply arrives on pageListData.
     */
    public void setFavoriteAcademy(long id, boolean bool) {
        HashMap<String, String> params = new HashMap<>();
        params.put("academy_id", String.valueOf(id));
        params.put("element_id", String.valueOf(elementId));
        params.put("favorite", String.valueOf(bool));
        pageTrigger.postValue(params);
    }
}
