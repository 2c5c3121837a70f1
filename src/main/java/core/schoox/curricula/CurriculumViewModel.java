/*
 * Loads curriculum data for the UI by turning load requests into background API tasks and exposing
 * each result as LiveData. Each public load method builds a string parameter map from the stored
 * curriculum id (and, for all but loadCurriculumInfo, the invitation id when it is positive) and
 * sets it on one private trigger. A switchMap on that trigger starts the matching fetch helper,
 * whose task posts results into a fresh MutableLiveData passed through an identity map. Most
 * helpers post a placeholder on start, the parsed response on success and a marker object on
 * error, while filters, completion and status post null or false instead. The list stream also
 * keeps the last good response in cachedList so later pages are merged after the steps already
 * loaded. setCurriculumId and setInvitationId must be called before any load method, because each
 * map reads those fields at call time and curriculumId is 0 until set.
 */
package core.schoox.curricula;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import app.courses.ApprovalStatusResponse;
import app.courses.CertificationsResponse;
import app.courses.CertificationsTask;
import app.courses.CompletionTask;
import app.courses.CourseDetails;
import app.courses.CurriculumCompletion;
import app.courses.CurriculumResponse;
import app.courses.CurriculumSearch;
import app.courses.FiltersTask;
import app.courses.ItemsTask;
import app.courses.ListTask;
import app.courses.PageTask;
import app.courses.PagedItemsResponse;
import app.courses.PermissionsResponse;
import app.courses.PrerequisitesResponse;
import app.courses.ProgressTask;
import app.courses.SearchTask;
import app.courses.TabsResponse;
import app.courses.TpDetailTask;
import app.courses.TpStatusTask;
import app.courses.TrackingTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AndroidViewModel, so the instance survives configuration changes and is built with the
 * Application passed to the constructor; all request state lives in the fields below.
 */
public class CurriculumViewModel extends AndroidViewModel {

    /**
     * Each trigger holds the latest parameter map for one kind of request; setting a new map on it
     * is the only thing that starts that request, through the switchMap built on it further down.
     */
    private final MutableLiveData summaryTrigger = new MutableLiveData();
    private final MutableLiveData progressTrigger = new MutableLiveData();
    private final MutableLiveData filtersTrigger = new MutableLiveData();
    private final MutableLiveData searchTrigger = new MutableLiveData();
    private final MutableLiveData pageTrigger = new MutableLiveData();
    private final MutableLiveData itemsTrigger = new MutableLiveData();
    private final MutableLiveData instanceTrigger = new MutableLiveData();
    private final MutableLiveData statusTrigger = new MutableLiveData();
    private final MutableLiveData listTrigger = new MutableLiveData();
    private final MutableLiveData trackingTrigger = new MutableLiveData();
    private final MutableLiveData completionTrigger = new MutableLiveData();
    /**
     * Unlike the other triggers, the maps set here carry only the curriculum id, never an
     * invitation id.
     */
    private final MutableLiveData curriculumInfoTrigger = new MutableLiveData();
    /**
     * The only public result stream; the others are protected. As with every switchMap here, the
     * fetch runs only while this LiveData has an active observer, and a map set earlier is picked
     * up once observation starts.
     */
    public final LiveData curriculumInfo = Transformations.switchMap(curriculumInfoTrigger, new androidx.arch.core.util.Function() {
        // Starts one new fetch per trigger value; switchMap then detaches the previous source, so
        // a late reply to an older map never reaches observers.
        public LiveData load(HashMap map) {
            LiveData fetchCurriculumInfo = fetchCurriculumInfo(map);
            androidx.arch.core.util.Function mapper = new androidx.arch.core.util.Function() {
                // Identity mapping that only casts the raw value; the stream carries the
                // placeholder, parsed and error CertificationsResponse objects exactly as
                // fetchCurriculumInfo posts them.
                public CertificationsResponse passThrough(CertificationsResponse certificationsResponse) {
                    return certificationsResponse;
                }

                @Override
                public Object apply(Object response) {
                    return passThrough((CertificationsResponse) response);
                }
            };

            return Transformations.map(fetchCurriculumInfo, mapper);
        }

        @Override
        public Object apply(Object response) {
            // The raw Function type hands in an Object, so the trigger value is cast back to the
            // HashMap the load methods set.
            return load((HashMap) response);
        }
    });
    /**
     * Emits CourseDetails from fetchSummary: a placeholder when the task starts, the parsed
     * details on success, or a marker object labelled with a failure message on error.
     */
    protected final LiveData summary = Transformations.switchMap(summaryTrigger, new androidx.arch.core.util.Function() {
        @Override
        public Object apply(Object response) {
            return load((HashMap) response);
        }

        public LiveData load(HashMap map) {
            LiveData fetchSummary = fetchSummary(map);
            androidx.arch.core.util.Function mapper = new androidx.arch.core.util.Function() {
                public CourseDetails passThrough(CourseDetails courseDetails) {
                    return courseDetails;
                }

                @Override
                public Object apply(Object response) {
                    return passThrough((CourseDetails) response);
                }
            };

            return Transformations.map(fetchSummary, mapper);
        }
    });
    /**
     * Emits TabsResponse values from fetchProgress, fed by loadProgress, with the same start,
     * success and error pattern as the summary stream.
     */
    protected final LiveData progress = Transformations.switchMap(progressTrigger, new androidx.arch.core.util.Function() {
        public LiveData load(HashMap map) {
            LiveData fetchProgress = fetchProgress(map);
            androidx.arch.core.util.Function mapper = new androidx.arch.core.util.Function() {
                public TabsResponse passThrough(TabsResponse tabsResponse) {
                    return tabsResponse;
                }

                @Override
                public Object apply(Object response) {
                    return passThrough((TabsResponse) response);
                }
            };

            return Transformations.map(fetchProgress, mapper);
        }

        @Override
        public Object apply(Object response) {
            return load((HashMap) response);
        }
    });
    /**
     * Emits the FilterState assembled in fetchFilters, or null when the task fails or the JSON
     * lacks an expected object, so observers must handle null.
     */
    protected final LiveData filters = Transformations.switchMap(filtersTrigger, new androidx.arch.core.util.Function() {
        public LiveData load(HashMap map) {
            LiveData fetchFilters = fetchFilters(map);
            androidx.arch.core.util.Function mapper = new androidx.arch.core.util.Function() {
                public FilterState passThrough(FilterState filterState) {
                    return filterState;
                }

                @Override
                public Object apply(Object response) {
                    return passThrough((FilterState) response);
                }
            };

            return Transformations.map(fetchFilters, mapper);
        }

        @Override
        public Object apply(Object response) {
            return load((HashMap) response);
        }
    });
    /**
     * Emits CurriculumSearch values for each loadSearch call; a new search replaces the previous
     * source, so only the latest query's replies reach observers.
     */
    protected final LiveData searchResults = Transformations.switchMap(searchTrigger, new androidx.arch.core.util.Function() {
        public LiveData load(HashMap map) {
            LiveData fetchSearch = fetchSearch(map);
            androidx.arch.core.util.Function mapper = new androidx.arch.core.util.Function() {
                public CurriculumSearch passThrough(CurriculumSearch curriculumSearch) {
                    return curriculumSearch;
                }

                @Override
                public Object apply(Object response) {
                    return passThrough((CurriculumSearch) response);
                }
            };

            return Transformations.map(fetchSearch, mapper);
        }

        @Override
        public Object apply(Object response) {
            return load((HashMap) response);
        }
    });
    /**
     * Emits PrerequisitesResponse values for the page requested through loadPage.
     */
    protected final LiveData pageResults = Transformations.switchMap(pageTrigger, new androidx.arch.core.util.Function() {
        public LiveData load(HashMap map) {
            LiveData fetchPage = fetchPage(map);
            androidx.arch.core.util.Function mapper = new androidx.arch.core.util.Function() {
                public PrerequisitesResponse passThrough(PrerequisitesResponse prerequisitesResponse) {
                    return prerequisitesResponse;
                }

                @Override
                public Object apply(Object response) {
                    return passThrough((PrerequisitesResponse) response);
                }
            };

            return Transformations.map(fetchPage, mapper);
        }

        @Override
        public Object apply(Object response) {
            return load((HashMap) response);
        }
    });
    /**
     * Emits PagedItemsResponse values for the page and limit passed to loadItems.
     */
    protected final LiveData itemResults = Transformations.switchMap(itemsTrigger, new androidx.arch.core.util.Function() {
        @Override
        public Object apply(Object response) {
            return load((HashMap) response);
        }

        public LiveData load(HashMap map) {
            LiveData fetchItems = fetchItems(map);
            androidx.arch.core.util.Function mapper = new androidx.arch.core.util.Function() {
                public PagedItemsResponse passThrough(PagedItemsResponse pagedItemsResponse) {
                    return pagedItemsResponse;
                }

                @Override
                public Object apply(Object response) {
                    return passThrough((PagedItemsResponse) response);
                }
            };

            return Transformations.map(fetchItems, mapper);
        }
    });
    /**
     * The only stream whose mapper has state: it merges each successful page into cachedList, so
     * observers receive the whole accumulated list rather than just the newest page.
     */
    protected final LiveData<CurriculumResponse> listResults = Transformations.switchMap(listTrigger, new androidx.arch.core.util.Function() {
        @Override
        public Object apply(Object response) {
            return load((HashMap) response);
        }

        public LiveData load(final HashMap map) {
            // Read once per request and captured by the mapper below; loadList always puts a
            // numeric offset, so the parse succeeds for maps built there.
            final int offset = Integer.parseInt((String) map.get("offset"));
            LiveData fetchList = fetchList(map);
            androidx.arch.core.util.Function mapper = new androidx.arch.core.util.Function() {
                public CurriculumResponse passThrough(CurriculumResponse curriculumResponse) {

                    // A null response falls back to the last cached list, which is itself null
                    // before the first successful response.
                    if (curriculumResponse == null) {
                        return cachedList;
                    }

                    // Only a response that is not loading and whose error message
                    // AppUtils.nullIfEmpty turns into null is treated as good and allowed to
                    // change the cache.
                    if (!curriculumResponse.isLoading() && AppUtils.nullIfEmpty(curriculumResponse.getErrorMessage()) == null) {
                        // When paging, keep the steps already loaded in front of the new ones
                        if (cachedList != null && offset != 0) {
                            // The earlier steps are copied first, then inserted at index 0 of the
                            // new response's own step list, which is mutated in place. Example:
                            // with 10 cached steps and a reply for offset 10 holding 5, the result
                            // has 15 steps, the first 10 being the old ones.
                            ArrayList steps = new ArrayList(cachedList.getSteps());
                            curriculumResponse.getSteps().addAll(0, steps);
                            cachedList = curriculumResponse;
                        } else {
                            // Offset 0, or no cache yet, replaces the cache outright, so loading
                            // from the start discards previously accumulated pages.
                            cachedList = curriculumResponse;
                        }
                        return cachedList;
                    }
                    // Loading and error responses pass through without touching cachedList, so the
                    // next good page still merges with the last good list.
                    return curriculumResponse;
                }

                @Override
                public Object apply(Object response) {
                    return passThrough((CurriculumResponse) response);
                }
            };

            return Transformations.map(fetchList, mapper);
        }
    });
    /**
     * Emits ApprovalStatusResponse values from fetchInstance, fed by loadInstance.
     */
    protected final LiveData instance = Transformations.switchMap(instanceTrigger, new androidx.arch.core.util.Function() {
        @Override
        public Object apply(Object response) {
            return load((HashMap) response);
        }

        public LiveData load(HashMap map) {
            LiveData fetchInstance = fetchInstance(map);
            androidx.arch.core.util.Function mapper = new androidx.arch.core.util.Function() {

                public ApprovalStatusResponse passThrough(ApprovalStatusResponse approvalStatusResponse) {
                    return approvalStatusResponse;
                }

                @Override
                public Object apply(Object response) {
                    return passThrough((ApprovalStatusResponse) response);
                }
            };

            return Transformations.map(fetchInstance, mapper);
        }
    });
    /**
     * Emits true only when the status call's JSON reports status "200"; every failure path yields
     * false, never null.
     */
    protected final LiveData statusResult = Transformations.switchMap(statusTrigger, new androidx.arch.core.util.Function() {
        public LiveData load(HashMap map) {
            LiveData fetchStatus = fetchStatus(map);
            androidx.arch.core.util.Function mapper = new androidx.arch.core.util.Function() {
                public Boolean passThrough(Boolean bool) {
                    return bool;
                }

                @Override
                public Object apply(Object response) {
                    return passThrough((Boolean) response);
                }
            };

            return Transformations.map(fetchStatus, mapper);
        }

        @Override
        public Object apply(Object response) {
            return load((HashMap) response);
        }
    });
    /**
     * Emits PermissionsResponse values from fetchTracking, fed by loadTracking.
     */
    protected final LiveData trackingResult = Transformations.switchMap(trackingTrigger, new androidx.arch.core.util.Function() {
        @Override
        public Object apply(Object response) {
            return load((HashMap) response);
        }

        public LiveData load(HashMap map) {
            LiveData fetchTracking = fetchTracking(map);
            androidx.arch.core.util.Function mapper = new androidx.arch.core.util.Function() {

                public PermissionsResponse passThrough(PermissionsResponse permissionsResponse) {
                    return permissionsResponse;
                }

                @Override
                public Object apply(Object response) {
                    return passThrough((PermissionsResponse) response);
                }
            };

            return Transformations.map(fetchTracking, mapper);
        }
    });
    /**
     * Emits CurriculumCompletion on success and null on error; nothing is posted when the task
     * starts.
     */
    protected final LiveData completionResult = Transformations.switchMap(completionTrigger, new androidx.arch.core.util.Function() {
        @Override
        public Object apply(Object response) {
            return load((HashMap) response);
        }

        public LiveData load(HashMap map) {
            LiveData fetchCompletion = fetchCompletion(map);
            androidx.arch.core.util.Function mapper = new androidx.arch.core.util.Function() {
                public CurriculumCompletion passThrough(CurriculumCompletion curriculumCompletion) {
                    return curriculumCompletion;
                }

                @Override
                public Object apply(Object response) {
                    return passThrough((CurriculumCompletion) response);
                }
            };

            return Transformations.map(fetchCompletion, mapper);
        }
    });
    /**
     * Last successful list response, owned by the listResults mapper; it only changes there and is
     * replaced or extended on each good reply.
     */
    private CurriculumResponse cachedList;
    /**
     * Sent with every request, under the key tpId or curriculumId depending on the endpoint; 0
     * until setCurriculumId is called.
     */
    private long curriculumId;
    /**
     * Only stored and returned through its getter and setter; no request reads it, since
     * loadSearch takes its text as an argument.
     */
    private String searchText = "";
    /**
     * Only stored and returned; nothing in this class updates it from responses, so callers keep
     * it in step with the paging they do.
     */
    private boolean hasMore = true;
    /**
     * Added to request maps only when greater than 0, so the default 0 means no invitation
     * parameter is sent.
     */
    private long invitationId;

    public CurriculumViewModel(Application application) {
        super(application);
    }

    /**
     * Creates a fresh MutableLiveData per request and returns it at once; the task's callbacks
     * fill it later with postValue, which is allowed from any thread.
     */
    private LiveData fetchSummary(HashMap map) {
        final MutableLiveData curriculumInfotListenerMutableLiveData = new MutableLiveData();
        app.courses.SummaryTask task = new app.courses.SummaryTask(map, new ApiService.ApiTaskListener() {
            public void onStart() {
                // The start placeholder is an empty CourseDetails with its selected flag set to
                // true, so observers can tell it apart from the error marker, whose flag is false.
                ListItem error = new CourseDetails();
                error.setSelected(true);
                curriculumInfotListenerMutableLiveData.postValue(error);
            }

            public void onFinish() {
            }

            public void onSuccess(JSONObject response) {
                CourseDetails data = CourseDetails.fromJson(response);
                curriculumInfotListenerMutableLiveData.postValue(data);
            }

            @Override
            public void onError(String error) {
                // The error marker is an empty CourseDetails with selected false, position -1000
                // and a fixed failure label; the error text from the task is not used.
                ListItem data = new CourseDetails();
                data.setSelected(false);
                data.setPosition(-1000);
                data.setLabel("Communication with server failed");
                curriculumInfotListenerMutableLiveData.postValue(data);
            }
        });
        // The task is started before the LiveData is returned. Because postValue delivers only the
        // latest pending value, the start placeholder can be skipped if the result is posted
        // before the main thread runs.
        task.execute();
        return curriculumInfotListenerMutableLiveData;
    }


    /**
     * Turns the filters JSON into a FilterState with up to two dropdown groups and a default
     * selection, or posts null on any failure.
     */
    private LiveData fetchFilters(HashMap map) {
        final MutableLiveData filtersMutableLiveData = new MutableLiveData();

        FiltersTask task = new FiltersTask(map, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    FilterState filterState = new FilterState();
                    ArrayList<FilterGroup> items = new ArrayList<>();
                    // getJSONObject throws JSONException when filters, items or languages is
                    // missing, which sends the whole result to the catch block as null rather than
                    // a partial state.
                    JSONObject filtersResponse = response.getJSONObject("filters");
                    JSONObject itemType = filtersResponse.getJSONObject("items");

                    // The item-type group is added only when its show flag is true; a missing flag
                    // counts as false.
                    if (itemType.optBoolean("show", false)) {
                        FilterGroup group = new FilterGroup();
                        group.setName("");
                        group.setId("cId");
                        group.setType("dropdown");
                        group.setRefresh(false);
                        ArrayList<FilterOption> options = new ArrayList<>();
                        JSONArray optionList = itemType.getJSONArray("options");

                        // Each option object is converted with FilterOption.fromJson in server
                        // order; an empty options array gives a group with no options.
                        for (int index = 0; index < optionList.length(); ++index) {
                            FilterOption option = FilterOption.fromJson(optionList.getJSONObject(index));
                            options.add(option);
                        }

                        group.setOptions(options);
                        items.add(group);
                    }

                    // Read even when the items group was already built, so a missing languages
                    // object still discards the whole state.
                    JSONObject languages = filtersResponse.getJSONObject("languages");
                    boolean shouldShowLanguages = languages.optBoolean("show", false);

                    if (shouldShowLanguages) {
                        FilterGroup group = new FilterGroup();
                        group.setName("");
                        group.setId("langId");
                        group.setType("language");
                        group.setRefresh(false);
                        ArrayList<FilterOption> options = new ArrayList<>();
                        JSONArray optionList = languages.getJSONArray("options");

                        for (int index = 0; index < optionList.length(); ++index) {
                            FilterOption option = FilterOption.fromJson(optionList.getJSONObject(index));
                            options.add(option);
                        }

                        group.setOptions(options);
                        // Inserted at index 0, so when both groups are shown the language group
                        // comes before the item-type group.
                        items.add(0, group);
                    }

                    filterState.setItems(items);
                    FilterSelection selection = new FilterSelection();
                    // Both ids default to "0" even when their group is not shown, so the selection
                    // always has exactly these two keys.
                    HashMap<String, String> values = new HashMap<>();
                    values.put("cId", "0");
                    values.put("langId", "0");
                    selection.setValues(values);
                    filterState.setValues(selection);
                    filtersMutableLiveData.postValue(filterState);
                } catch (JSONException e) {
                    // The error is logged and null is posted, the same value observers get from
                    // onError.
                    AppUtils.logError(e);
                    filtersMutableLiveData.postValue(null);
                }

            }

            @Override
            public void onError(String error) {
                // The error message is dropped; observers only see null.
                filtersMutableLiveData.postValue(null);
            }
        });
        task.execute();
        return filtersMutableLiveData;
    }

    /**
     * Same placeholder, parse and error-marker pattern as fetchSummary, with PermissionsResponse
     * parsed through PermissionsResponse.parse.
     */
    private LiveData fetchTracking(HashMap map) {
        final MutableLiveData trackingMutableLiveData = new MutableLiveData();

        TrackingTask task = new TrackingTask(map, new ApiService.ApiTaskListener() {
            public void onStart() {
                ListItem error = new PermissionsResponse();
                error.setSelected(true);
                trackingMutableLiveData.postValue(error);
            }

            public void onFinish() {
            }

            public void onSuccess(JSONObject response) {
                PermissionsResponse data = PermissionsResponse.parse(response);
                trackingMutableLiveData.postValue(data);
            }

            @Override
            public void onError(String error) {
                ListItem data = new PermissionsResponse();
                data.setSelected(false);
                data.setPosition(-1000);
                data.setLabel("Communication with server failed");
                trackingMutableLiveData.postValue(data);
            }
        });
        task.execute();
        return trackingMutableLiveData;
    }

    /**
     * Same pattern for paged items; the page and limit come from the map built in loadItems.
     */
    private LiveData fetchItems(HashMap map) {
        final MutableLiveData itemsMutableLiveData = new MutableLiveData();
        ItemsTask task = new ItemsTask(map, new ApiService.ApiTaskListener() {
            public void onStart() {
                ListItem error = new PagedItemsResponse();
                error.setSelected(true);
                itemsMutableLiveData.postValue(error);
            }

            public void onFinish() {
            }

            public void onSuccess(JSONObject response) {
                PagedItemsResponse data = PagedItemsResponse.parse(response);
                itemsMutableLiveData.postValue(data);
            }

            @Override
            public void onError(String error) {
                ListItem data = new PagedItemsResponse();
                data.setSelected(false);
                data.setPosition(-1000);
                data.setLabel("Communication with server failed");
                itemsMutableLiveData.postValue(data);
            }
        });
        task.execute();
        return itemsMutableLiveData;
    }

    /**
     * Same pattern, producing PrerequisitesResponse for loadPage requests.
     */
    private LiveData fetchPage(HashMap map) {
        final MutableLiveData courseResultMutableLiveData = new MutableLiveData();

        PageTask task = new PageTask(map, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                ListItem error = new PrerequisitesResponse();
                error.setSelected(true);
                courseResultMutableLiveData.postValue(error);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                PrerequisitesResponse data = PrerequisitesResponse.parse(response);
                courseResultMutableLiveData.postValue(data);
            }

            @Override
            public void onError(String error) {
                ListItem data = new PrerequisitesResponse();
                data.setSelected(false);
                data.setPosition(-1000);
                data.setLabel("Communication with server failed");
                courseResultMutableLiveData.postValue(data);
            }
        });
        task.execute();
        return courseResultMutableLiveData;
    }

    /**
     * Same pattern for the curriculum list; its values then pass through the caching mapper in
     * listResults, where a non-loading, error-free response updates cachedList.
     */
    private LiveData fetchList(HashMap map) {
        final MutableLiveData listResultMutableLiveData = new MutableLiveData();

        ListTask task = new ListTask(map, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                ListItem error = new CurriculumResponse();
                error.setSelected(true);
                listResultMutableLiveData.postValue(error);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                CurriculumResponse data = CurriculumResponse.parse(response);
                listResultMutableLiveData.postValue(data);
            }

            @Override
            public void onError(String error) {
                ListItem data = new CurriculumResponse();
                data.setSelected(false);
                data.setPosition(-1000);
                data.setLabel("Communication with server failed");
                listResultMutableLiveData.postValue(data);
            }
        });
        task.execute();
        return listResultMutableLiveData;
    }

    /**
     * Same pattern for search results, parsed with CurriculumSearch.fromJson.
     */
    private LiveData fetchSearch(HashMap map) {
        final MutableLiveData listResultMutableLiveData = new MutableLiveData();
        SearchTask task = new SearchTask(map, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                ListItem error = new CurriculumSearch();
                error.setSelected(true);
                listResultMutableLiveData.postValue(error);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                CurriculumSearch data = CurriculumSearch.fromJson(response);
                listResultMutableLiveData.postValue(data);
            }

            @Override
            public void onError(String error) {
                ListItem data = new CurriculumSearch();
                data.setSelected(false);
                data.setPosition(-1000);
                data.setLabel("Communication with server failed");
                listResultMutableLiveData.postValue(data);
            }
        });
        task.execute();
        return listResultMutableLiveData;
    }

    /**
     * Same pattern for progress, parsed into TabsResponse.
     */
    private LiveData fetchProgress(HashMap map) {
        final MutableLiveData progressResultMutableLiveData = new MutableLiveData();
        ProgressTask task = new ProgressTask(map, new ApiService.ApiTaskListener() {
            public void onStart() {
                ListItem error = new TabsResponse();
                error.setSelected(true);
                progressResultMutableLiveData.postValue(error);
            }

            public void onFinish() {
            }

            public void onSuccess(JSONObject response) {
                TabsResponse data = TabsResponse.parse(response);
                progressResultMutableLiveData.postValue(data);
            }

            @Override
            public void onError(String error) {
                ListItem data = new TabsResponse();
                data.setSelected(false);
                data.setPosition(-1000);
                data.setLabel("Communication with server failed");
                progressResultMutableLiveData.postValue(data);
            }
        });
        task.execute();
        return progressResultMutableLiveData;
    }

    /**
     * Posts nothing on start and null on error, unlike most helpers, so observers see either a
     * parsed completion or null.
     */
    private LiveData fetchCompletion(HashMap map) {
        final MutableLiveData curriculumCompletionMutableLiveData = new MutableLiveData();
        CompletionTask task = new CompletionTask(map, new ApiService.ApiTaskListener() {
            public void onStart() {
            }

            public void onFinish() {
            }

            public void onSuccess(JSONObject response) {
                CurriculumCompletion data = CurriculumCompletion.fromJson(response);
                curriculumCompletionMutableLiveData.postValue(data);
            }

            @Override
            public void onError(String error) {
                curriculumCompletionMutableLiveData.postValue(null);
            }
        });
        task.execute();
        return curriculumCompletionMutableLiveData;
    }

    /**
     * Reduces the task's reply to a single Boolean; the start callback posts nothing.
     */
    private LiveData fetchStatus(HashMap map) {
        final MutableLiveData booleanMutableLiveData = new MutableLiveData();
        TpDetailTask task = new TpDetailTask(map, new ApiService.ApiTaskListener() {
            public void onStart() {
            }

            public void onFinish() {
            }

            public void onSuccess(JSONObject response) {
                boolean data = false;

                try {
                    // optString returns the fallback "" when status is absent, and text such as
                    // "200" is compared ignoring case; the catch logs any exception and leaves the
                    // result false.
                    data = response.optString("status", "").equalsIgnoreCase("200");
                } catch (Exception e) {
                    AppUtils.logError(e);
                }

                booleanMutableLiveData.postValue(data);
            }

            @Override
            public void onError(String error) {
                // Any task error becomes false, the same value as a reply without a matching
                // status.
                booleanMutableLiveData.postValue(false);
            }
        });
        task.execute();
        return booleanMutableLiveData;
    }

    /**
     * Same placeholder, parse and error-marker pattern, producing ApprovalStatusResponse.
     */
    private LiveData fetchInstance(HashMap map) {
        final MutableLiveData approvalStatusResponseMutableLiveData = new MutableLiveData();
        TpStatusTask task = new TpStatusTask(map, new ApiService.ApiTaskListener() {
            public void onStart() {
                ListItem error = new ApprovalStatusResponse();
                error.setSelected(true);
                approvalStatusResponseMutableLiveData.postValue(error);
            }

            public void onFinish() {
            }

            public void onSuccess(JSONObject response) {
                ApprovalStatusResponse data = ApprovalStatusResponse.parse(response);
                approvalStatusResponseMutableLiveData.postValue(data);
            }

            @Override
            public void onError(String error) {
                ListItem data = new ApprovalStatusResponse();
                data.setSelected(false);
                data.setPosition(-1000);
                data.setLabel("Communication with server failed");
                approvalStatusResponseMutableLiveData.postValue(data);
            }
        });
        task.execute();
        return approvalStatusResponseMutableLiveData;
    }

    /**
     * Same pattern for CertificationsResponse, parsed with CertificationsResponse.fromJson and fed
     * only by loadCurriculumInfo.
     */
    private LiveData fetchCurriculumInfo(HashMap map) {
        final MutableLiveData approvalStatusResponseMutableLiveData = new MutableLiveData();
        CertificationsTask task = new CertificationsTask(map, new ApiService.ApiTaskListener() {
            public void onStart() {
                ListItem error = new CertificationsResponse();
                error.setSelected(true);
                approvalStatusResponseMutableLiveData.postValue(error);
            }

            public void onFinish() {
            }

            public void onSuccess(JSONObject response) {
                CertificationsResponse data = CertificationsResponse.fromJson(response);
                approvalStatusResponseMutableLiveData.postValue(data);
            }

            @Override
            public void onError(String error) {
                ListItem data = new CertificationsResponse();
                data.setSelected(false);
                data.setPosition(-1000);
                data.setLabel("Communication with server failed");
                approvalStatusResponseMutableLiveData.postValue(data);
            }
        });
        task.execute();
        return approvalStatusResponseMutableLiveData;
    }

    /**
     * Returns the stored text, which is "" until setSearchText is called.
     */
    public String getSearchText() {
        return searchText;
    }

    /**
     * Builds the map with the curriculum id under tpId and triggers fetchFilters.
     */
    public void loadFilters() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tpId", String.valueOf(curriculumId));

        if (invitationId > 0L) {
            map.put("invId", String.valueOf(invitationId));
        }

        filtersTrigger.setValue(map);
    }

    /**
     * The page number is sent under the offset key, together with the curriculum id as tpId.
     */
    public void loadPage(int page) {
        HashMap<String, String> map = new HashMap<>();
        map.put("offset", String.valueOf(page));
        map.put("tpId", String.valueOf(curriculumId));

        if (invitationId > 0L) {
            map.put("invId", String.valueOf(invitationId));
        }

        pageTrigger.setValue(map);
    }

    /**
     * The caller's map is merged last with putAll, so any key it holds, including tpId, offset or
     * search, overrides the value built here.
     */
    public void loadSearch(HashMap map, int page, String search) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tpId", String.valueOf(curriculumId));
        params.put("offset", String.valueOf(page));
        params.put("search", search);

        if (invitationId > 0L) {
            params.put("invId", String.valueOf(invitationId));
        }

        params.putAll(map);
        searchTrigger.setValue(params);
    }

    /**
     * Uses the key curriculumId rather than tpId for the same stored id.
     */
    public void loadProgress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("curriculumId", String.valueOf(curriculumId));

        if (invitationId > 0L) {
            map.put("invId", String.valueOf(invitationId));
        }

        progressTrigger.setValue(map);
    }

    /**
     * Returns the flag set through setHasMore; it starts as true.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    public void setCurriculumId(long id) {
        this.curriculumId = id;
    }

    public void setSearchText(String search) {
        this.searchText = search;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * A value of 0 or less keeps the invitation parameter out of every later request map.
     */
    public void setInvitationId(long invitationId) {
        this.invitationId = invitationId;
    }

    /**
     * Sends the curriculum id together with the two ids passed in; the result arrives on
     * completionResult, as null if the task fails.
     */
    public void loadCompletion(long stepId, long courseId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("curriculumId", String.valueOf(curriculumId));
        map.put("courseId", String.valueOf(stepId));
        map.put("sectionId", String.valueOf(courseId));

        if (invitationId > 0L) {
            map.put("invId", String.valueOf(invitationId));
        }

        completionTrigger.setValue(map);
    }

    /**
     * Triggers the status call, whose result is reduced to a Boolean on statusResult.
     */
    public void loadStatus() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tpId", String.valueOf(curriculumId));

        if (invitationId > 0L) {
            map.put("invId", String.valueOf(invitationId));
        }

        statusTrigger.setValue(map);
    }

    /**
     * Triggers fetchInstance with the curriculum id as tpId and, when positive, the invitation id.
     */
    public void loadInstance() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tpId", String.valueOf(curriculumId));

        if (invitationId > 0L) {
            map.put("invid", String.valueOf(invitationId));
        }

        instanceTrigger.setValue(map);
    }

    /**
     * Sends only the curriculum id; the invitation id is never included here, whatever its value.
     */
    public void loadCurriculumInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("curriculumId", String.valueOf(curriculumId));
        curriculumInfoTrigger.setValue(map);
    }

    /**
     * Triggers fetchSummary; each call starts a new request even if the map is the same as before.
     */
    public void loadSummary() {
        HashMap<String, String> map = new HashMap<>();
        map.put("curriculumId", String.valueOf(curriculumId));

        if (invitationId > 0L) {
            map.put("invId", String.valueOf(invitationId));
        }

        summaryTrigger.setValue(map);
    }

    /**
     * Returns the id last passed to setCurriculumId, or 0 if none was set.
     */
    public long getCurriculumId() {
        return curriculumId;
    }

    /**
     * Triggers fetchTracking with the curriculum id and, when positive, the invitation id.
     */
    public void loadTracking() {
        HashMap<String, String> map = new HashMap<>();
        map.put("curriculumId", String.valueOf(curriculumId));

        if (invitationId > 0L) {
            map.put("invId", String.valueOf(invitationId));
        }

        trackingTrigger.setValue(map);
    }

    /**
     * Page-based paging, unlike loadList: both page and limit are sent as given. Example:
     * loadItems(20, 3) sends page "3" and limit "20".
     */
    public void loadItems(int limit, int page) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tpId", String.valueOf(curriculumId));
        map.put("page", String.valueOf(page));
        map.put("limit", String.valueOf(limit));

        if (invitationId > 0L) {
            map.put("invId", String.valueOf(invitationId));
        }

        itemsTrigger.setValue(map);
    }

    /**
     * Offset 0 starts the list over and replaces cachedList; a positive offset adds a page that
     * the listResults mapper appends after the cached steps.
     */
    public void loadList(int offset, boolean lastBlocked, int lastProgress) {
        HashMap<String, String> map = new HashMap<>();
        map.put("curriculumId", String.valueOf(curriculumId));
        map.put("offset", String.valueOf(offset));

        if (invitationId > 0L) {
            map.put("invId", String.valueOf(invitationId));
        }

        // The last-step details are sent only when paging. Example: loadList(10, true, 40) adds
        // lastBlocked "true" and lastProgress "40", while loadList(0, true, 40) sends neither.
        if (offset > 0) {
            map.put("lastBlocked", lastBlocked ? "true" : "false");
            map.put("lastProgress", String.valueOf(lastProgress));
        }

        // setValue must run on the main thread, so all load methods are meant to be called from
        // it.
        listTrigger.setValue(map);
    }
}
