/*
 * Shows the supplemental materials of a course, a lecture or a curriculum course, chosen from the
 * fragment's arguments. In course mode (no lecture and curriculumId <= 0), it loads filter
 * definitions with FilterLoadTask, fetches pages with MaterialsLoadTask, appends a page when the
 * list nears its end, and refetches when the sort-filter dialog returns a selection. In the other
 * modes it fetches once and shows a header above a plain list. A row tap opens a web view. The
 * action button opens the file, asking for a permission first when needed. The scroll listener,
 * fetch callbacks and filter callbacks all share filterState, materials, hasMore and the adapter's
 * loading flag.
 */
package app.catalog2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.discussion2.ContentItem;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplementalMaterialsFragment extends BaseFragment implements MaterialsAdapter.MaterialActionListener, FiltersCallback, SortFilterDialog.ActionListener {

    private RelativeLayout headerLayout;
    private RecyclerView materialsList;
    private LinearLayoutManager listLayoutManager;
    /**
     * In course mode this is the same list object the adapter holds, and later pages are appended
     * to it.
     */
    private ArrayList materials;
    private TextView titleText;
    private ImageView headerImage;
    private TextView emptyText;
    private LinearLayout emptyView;
    private RecyclerView filtersRecycler;
    private TextView numberText;
    private TextView nameText;
    private ImageView thumbnail;

    private SortIconAdapter filterAdapter;
    /**
     * Holds the entries shown in filtersRecycler; it is rebuilt from the current selection by
     * loadSuggestions.
     */
    private ArrayList suggestions;

    private ProgressBar progressBar;
    private RelativeLayout filtersContainer;
    /**
     * Holds the current selection values (langId and lid), which are sent as extra parameters on
     * every course-mode fetch.
     */
    private FilterSelection filterState;
    private ArrayList filterItems;
    /**
     * Copied from the "more" field of the last successful response; the scroll listener only pages
     * while it is true.
     */
    private boolean hasMore = false;
    /**
     * Set once parseFilters has run. Until then, a successful material result makes the filters
     * container visible.
     */
    private boolean filtersLoaded = false;

    private int courseId;
    private int curriculumId;
    private String courseTitle;
    private ContentItem lecture;
    /**
     * Holds the item whose file should open once the permission result arrives.
     */
    private DownloadItem pendingMaterial;
    private MaterialsAdapter adapter;
    private ActivityResultLauncher permissionLauncher;

    public SupplementalMaterialsFragment() {

        filterItems = new ArrayList();
        suggestions = new ArrayList();
        // The launcher is registered in the constructor, before the fragment is created, as
        // AndroidX requires for registerForActivityResult.
        permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), granted -> onPermissionResult(granted));
    }

    private void openMaterial(DownloadItem item) {
        AppUtils.openFile(getActivity(), item.getFileUrl(), item.getName(), null, true);
    }

    /**
     * Scroll-triggered calls send the current list size as offset; all other calls request the
     * first page.
     */
    private void fetchMaterials(int tpId, int lid, HashMap extraFilters) {
        // For example, with 20 items shown, scrolling sets the footer on and the offset is 20. A
        // filter change while no page is loading uses 0, which replaces the list. The value is
        // final so that the callbacks know whether this request was an append.
        final int offset = adapter != null && adapter.isLoading() ? materials.size() : 0;
        MaterialsLoadTask task = new MaterialsLoadTask(courseId, tpId, lid, offset, "", extraFilters, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                // Only an append has turned the footer on, so only an append turns it off. Passing
                // null with offset 0 then takes the null-values path in displayMaterials.
                if (offset > 0)
                    adapter.setLoading(false);
                displayMaterials(null, 0);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // This local list shadows the field; displayMaterials decides whether to replace
                // the field or append to it.
                ArrayList materials = DownloadItem.listFromJson(response);
                hasMore = response.optBoolean("more", false);
                displayMaterials(materials, offset);
            }
        });
        task.execute(new Void[0]);
    }

    /**
     * On denial pendingMaterial stays set, and the next onMaterialAction overwrites it.
     */
    private void onPermissionResult(Boolean granted) {

        if (!granted)
            return;

        if (pendingMaterial != null) {
            openMaterial(pendingMaterial);
            pendingMaterial = null;
        }
    }

    /**
     * No lecture or curriculum_id is stored, so onCreateView reads curriculumId 0 with no lecture
     * and chooses course mode.
     */
    public static SupplementalMaterialsFragment newInstance(int courseId) {
        SupplementalMaterialsFragment fragment = new SupplementalMaterialsFragment();

        Bundle args = new Bundle();
        args.putInt("course_id", courseId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A curriculumId of -1 selects lecture mode in onCreateView; any other value goes to the
     * training-path endpoint.
     */
    public static SupplementalMaterialsFragment newInstance(int courseId, ContentItem current, int curriculumId) {
        SupplementalMaterialsFragment fragment = new SupplementalMaterialsFragment();

        Bundle args = new Bundle();
        args.putInt("course_id", courseId);
        args.putSerializable("lecture", current);
        args.putInt("curriculum_id", curriculumId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Used outside course mode after a non-empty result. It builds a new adapter on each call and
     * adds no paging listener. The title is set here only when there is no lecture, because
     * bindLectureHeader has already set it otherwise.
     */
    private void setupCourseList() {

        if (lecture == null)
            titleText.setText(courseTitle);

        progressBar.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        materialsList.setLayoutManager(layoutManager);
        adapter = new MaterialsAdapter(SupplementalMaterialsFragment.this);
        materialsList.setAdapter(adapter);
        adapter.setItems(materials);
    }

    private void bindLectureHeader() {
        headerLayout.setVisibility(View.VISIBLE);
        if (lecture != null) {
            numberText.setText(
                    String.format(AppUtils.localize("Lecture %d"), lecture.getNumber())
            );
            nameText.setText(lecture.getName());
            titleText.setText(lecture.getTitle());
            thumbnail.setImageResource(AppUtils.getLectureIcon(lecture));
        } else {
            numberText.setText(AppUtils.localize("Course"));
            nameText.setVisibility(View.GONE);
            thumbnail.setVisibility(View.GONE);
            titleText.setText(courseTitle);
        }
    }

    /**
     * Hides the row when there is nothing to show. Otherwise it creates a fresh horizontal adapter
     * on each call.
     */
    private void setupSuggestions() {
        if (suggestions == null || suggestions.isEmpty()) {
            filtersRecycler.setVisibility(View.GONE);
            return;
        }

        filtersRecycler.setVisibility(View.VISIBLE);
        filterAdapter = new SortIconAdapter();
        LinearLayoutManager filtersLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        filtersRecycler.setNestedScrollingEnabled(false);
        filtersRecycler.setLayoutManager(filtersLayoutManager);
        filtersRecycler.setAdapter(filterAdapter);
        filterAdapter.setItems(suggestions);
    }

    /**
     * Builds two dropdown groups from filters.items.options and filters.languages.options. A
     * missing key throws JSONException, which is logged; the groups are still registered with the
     * options read so far, and the container stays hidden. The selection is reset to langId 0 and
     * lid 0.
     */
    private void parseFilters(String json) {

        filtersLoaded = true;
        // A null or empty string, including the "" sent on cancellation, hides the filters and
        // leaves filterItems as the empty list from the constructor.
        if (AppUtils.emptyToNull(json) == null) {
            filtersContainer.setVisibility(View.GONE);
            return;
        }

        FilterState filterState = new FilterState();
        ArrayList itemsLidGroups = new ArrayList();

        FilterGroup lidGroup = new FilterGroup();
        lidGroup.setId("lid");
        lidGroup.setName("item");
        lidGroup.setType("dropdown");
        ArrayList lidOptions = new ArrayList();

        FilterGroup languageGroup = new FilterGroup();
        languageGroup.setId("langId");
        languageGroup.setName("language");
        languageGroup.setType("dropdown");
        ArrayList languageOptions = new ArrayList();

        JSONObject itemsObject, langsObject;
        JSONArray itemsOptions, langsOptions;
        JSONObject itemObject, langObject;
        FilterOption item, lang;

        boolean filtersAteShowingInclude = false;

        try {

            JSONObject object = new JSONObject(json)
                    .getJSONObject("filters");

            itemsObject = object.getJSONObject("items");
            langsObject = object.getJSONObject("languages");
            itemsOptions = itemsObject.getJSONArray("options");
            langsOptions = langsObject.getJSONArray("options");


            // Parsing filters options
            if (itemsOptions != null && itemsOptions.length() > 0) {

                for (int j = 0; j < itemsOptions.length(); ++j) {

                    itemObject = itemsOptions.getJSONObject(j);
                    item = new FilterOption();

                    item.setId(itemObject.optString("id", ""));
                    item.setName(itemObject.optString("name", ""));

                    lidOptions.add(item);
                }
            }

            if (langsOptions != null && langsOptions.length() > 0) {

                for (int j = 0; j < langsOptions.length(); ++j) {

                    langObject = langsOptions.getJSONObject(j);
                    lang = new FilterOption();

                    lang.setId(langObject.optString("id", ""));
                    lang.setName(langObject.optString("name", ""));

                    languageOptions.add(lang);
                }
            }


            // If we don't have any of these then we dont show the filters
            if (itemsObject.optBoolean("show", false) || langsObject.optBoolean("show", false)) {
                filtersAteShowingInclude = true;
            }

        } catch (JSONException e) {
            AppUtils.logException(e);
        }


        // The language group is added before the item group, so it comes first in filterItems.
        languageGroup.setOptions(languageOptions);
        itemsLidGroups.add(languageGroup);
        lidGroup.setOptions(lidOptions);
        itemsLidGroups.add(lidGroup);
        filterState.setItems(itemsLidGroups);
        FilterSelection values = new FilterSelection();
        HashMap<String, String> defaults = new HashMap<>();
        defaults.put("langId", "0");
        defaults.put("lid", "0");
        values.setValues(defaults);
        filterState.setValues(values);

        // The header click handler and loadSuggestions read these fields, and the header click
        // only opens the dialog once both are non-null.
        filterItems = filterState.getItems();
        this.filterState = filterState.getValues();

        loadSuggestions();

        filtersContainer.setVisibility(filtersAteShowingInclude ? View.VISIBLE : View.GONE);
    }

    /**
     * Works in two modes. Outside course mode, offset is ignored, and a null or empty result
     * changes no view here. In course mode, the result either replaces the list or is appended to
     * it.
     */
    private void displayMaterials(ArrayList values, int offset) {

        if (lecture != null || curriculumId > 0) {

            materials = values;

            if (materials != null && !materials.isEmpty()) {

                // The title is empty in lecture mode (curriculumId -1); otherwise it comes from
                // the course name of the first item.
                courseTitle = curriculumId == -1
                        ? ""
                        : ((DownloadItem) materials.get(0)).getCourseName();

                bindLectureHeader();
                setupCourseList();

            }

        } else {

            // A null value comes only from onError. It shows the empty state and hides the list.
            if (values == null) {
                emptyView.setVisibility(View.VISIBLE);
                materialsList.setVisibility(View.GONE);
                return;
            }

            // The container is shown on results until parseFilters runs; after that, visibility is
            // left to parseFilters' show flags.
            if (!filtersLoaded)
                filtersContainer.setVisibility(View.VISIBLE);

            // Offset 0 replaces the list, as on the first page or a filter change. Any other
            // offset appends in place and removes the footer; for example, 20 shown plus 20
            // fetched gives 40.
            if (offset == 0) {
                materials = values;

                if (materials.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    materialsList.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    materialsList.setVisibility(View.VISIBLE);
                    adapter.setItems(materials);
                }

            } else {
                adapter.setLoading(false);
                materials.addAll(values);
                adapter.setItems(materials);
            }
        }
    }

    private void loadSuggestions() {
        // Rebuilds the suggestion entries from the current selection values and the filter groups.
        suggestions = FilterGroup.collectSelected(filterState.getValues(), filterItems);
        setupSuggestions();
    }

    @Override
    public void onFiltersLoaded(String json) {
        parseFilters(json);
    }

    @Override
    public void onMaterialSelected(DownloadItem item) {

        String url = item.getUrl();

        Bundle b = new Bundle();
        b.putBoolean("wall", true);
        b.putString("nolecture", AppUtils.localize("Supplemental Materials"));
        b.putString("sendGA", "content");
        // URLs with one specific https embed prefix are rewritten to use http before the web view
        // opens them.
        b.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));

        Intent i = new Intent(getActivity(), WebsiteViewLollipop.class);
        i.putExtras(b);
        getActivity().startActivity(i);

    }

    /**
     * Fragment Lifecycle
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent.
        View view = inflater.inflate(LayoutIds2.supplementalMaterials, null);

        // Saved state takes priority over arguments; onSaveInstanceState writes the same three
        // keys.
        if (savedInstanceState != null) {
            courseId = savedInstanceState.getInt("course_id", 0);
            curriculumId = savedInstanceState.getInt("curriculum_id", 0);
            lecture = (ContentItem) savedInstanceState.getSerializable("lecture");
        } else {
            // Without saved state, the arguments must already be set, as newInstance does.
            courseId = getArguments().getInt("course_id", 0);
            curriculumId = getArguments().getInt("curriculum_id", 0);
            lecture = (ContentItem) getArguments().getSerializable("lecture");
        }

        // data
        materials = new ArrayList();

        //  views
        materialsList = view.findViewById(ViewIds.materialsList);
        progressBar = view.findViewById(ViewIds.progressBar);
        // The spinner stays visible until the first fetch reports back.
        progressBar.setVisibility(View.VISIBLE);

        // This condition alone decides course mode.
        if (lecture == null && curriculumId <= 0) {
            filtersContainer = view.findViewById(ViewIds.filtersContainer);
            headerImage = view.findViewById(ViewIds.filterButton);
            AppUtils.tintImage(headerImage, Application_Schoox.getInstance().getConfig().getThemeColor());
            filtersRecycler = view.findViewById(ViewIds.filtersRecycler);
            emptyView = view.findViewById(ViewIds.emptyView);
            emptyText = view.findViewById(ViewIds.emptyText);
            emptyText.setText(AppUtils.localize("No Supplemental Materials to show"));

            //  list setup
            listLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            materialsList.setLayoutManager(listLayoutManager);
            adapter = new MaterialsAdapter(SupplementalMaterialsFragment.this);
            materialsList.setAdapter(adapter);
            materialsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);


                    // Prefetch starts within five rows of the end. For example, 20 positions with
                    // position 15 the last visible give 20 <= 20, so the next page is requested.
                    // The count includes the footer when it is shown.
                    if (listLayoutManager.getItemCount() <= listLayoutManager.findLastVisibleItemPosition() + 5) {
                        // load more items
                        if (!adapter.isLoading() && hasMore) {

                            // The footer is turned on before the fetch, so fetchMaterials sees the
                            // loading flag and uses materials.size() as the offset.
                            adapter.setLoading(true);

                            fetchMaterials(-1, -1, filterState.getValues());

                        }
                    }
                }
            });
            //  end list setup


            if (headerImage != null) {
                headerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (filterState == null || filterItems == null) {
                        } else {
                            // The dialog gets filterState.copy() and a new list of the groups; the
                            // fragment's state changes only when onFiltersApplied is called.
                            SortFilterDialog dialog = SortFilterDialog.newInstance(filterState.copy(), new ArrayList(filterItems), "", "", "");
                            SupplementalMaterialsFragment.this.showDialog(dialog);
                        }

                    }
                });
            }
            // This default selection is in place before the filters parse and is sent with the
            // first page request.
            filterState = new FilterSelection();
            HashMap<String, String> m = new HashMap<>();
            m.put("langId", "0");
            m.put("lid", "0");
            filterState.setValues(m);

            // initial server load
            FilterLoadTask filterLoadTask = new FilterLoadTask(SupplementalMaterialsFragment.this, courseId);
            // The filter request and the first material request run at the same time and can
            // finish in either order, which is why displayMaterials checks filtersLoaded.
            filterLoadTask.execute(new String[0]);

            fetchMaterials(-1, -1, filterState.getValues());
            // The list stays hidden until displayMaterials receives a non-empty first page.
            materialsList.setVisibility(View.GONE);

        } else {
            headerLayout = view.findViewById(ViewIds.headerLayout);
            numberText = view.findViewById(ViewIds.numberText);
            numberText.setTypeface(AppUtils.defaultTypeface);
            nameText = view.findViewById(ViewIds.nameText);
            nameText.setTypeface(AppUtils.defaultTypeface);
            titleText = view.findViewById(ViewIds.titleText);
            titleText.setTypeface(AppUtils.defaultTypeface);
            thumbnail = view.findViewById(ViewIds.lectureIcon);

            // Reaching here with curriculumId -1 means lecture is non-null, because every case
            // with no lecture and curriculumId <= 0 takes the course branch.
            if (curriculumId == -1) {
                //  lecture supplemental materials
                if (lecture.getId() == -1 || courseId == -1) {
                    // No fetch is made here, so the spinner set visible above stays shown.
                    AppUtils.showError(getActivity());
                    return view;
                }
                filterState = new FilterSelection();
                HashMap<String, String> m = new HashMap<>();
                m.put("langId", "0");
                // The lecture id goes into the extras as well, and they override the lid argument
                // in the request; here both carry the same value.
                m.put("lid", String.valueOf(lecture.getId()));
                filterState.setValues(m);

                fetchMaterials(-1, lecture.getId(), filterState.getValues());
            } else {
                //  cc supplemental materials
                fetchMaterials(curriculumId, -1, null);
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("course_id", courseId);
        outState.putSerializable("lecture", lecture);
        outState.putInt("curriculum_id", curriculumId);

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onMaterialAction(DownloadItem item) {

        // The item is stored before the request so that onPermissionResult can open it if the
        // answer comes later.
        pendingMaterial = item;

        // When requestPermission returns true, the file opens at once; otherwise opening waits for
        // onPermissionResult.
        if (PermissionHelper.requestPermission((SchooxActivity) getActivity(), permissionLauncher, 1) && pendingMaterial != null) {
            openMaterial(pendingMaterial);
            pendingMaterial = null;
        }
    }

    @Override
    public void onFiltersApplied(FilterSelection selectionData, ArrayList items) {

        // The returned groups are ignored and filterItems keeps its groups. The new selection
        // rebuilds the suggestions and starts a fetch whose offset follows fetchMaterials' rule.
        this.filterState = selectionData;
        loadSuggestions();
        fetchMaterials(-1, -1, this.filterState.getValues());
    }
}
