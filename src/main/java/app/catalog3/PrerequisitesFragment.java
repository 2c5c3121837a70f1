/*
 * Shows the prerequisites, or the equivalents, of a course or training path as a paged list, with
 * a status header and links into each item's own card screen. onCreateView reads the arguments
 * stored by newInstance. onViewCreated subscribes to the view model's loading, error and data
 * streams and starts the first load at offset 0. Later pages arrive through onLoadMore, which uses
 * the current item count as the offset, and are appended to the shared prerequisites result.
 * Progress broadcasts received while attached update matching rows, or reload everything once
 * progress reaches 100.
 */
package app.catalog3;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.LoadMoreListView;

import app.course.progress2.ExamProgress;

import app.discussion2.LectureProgress;
import app.discussion2.SyncResponse;

import app.resources2.ColorRes;
import app.resources2.Course;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PrerequisitesFragment extends BaseFragment implements LoadMoreListView.OnLoadMoreListener, CatalogAdapter.ItemClickListener {

    // params from bundle
    private int academyId, tpId, courseId, eventId, mode;
    private String eventType;

    // views
    private RecyclerView recycler;
    private RelativeLayout contentLayout, equivalentInfoLayout;
    private ProgressBar progressBar;
    private TextView statusTitle, statusSubtitle;
    private ImageView statusIcon;

    // data
    private PrerequisitesViewModel viewModel;
    /**
     * This is the one accumulated result. The first page replaces it, later pages are appended to
     * its item list, and updateStepProgress searches it by id.
     */
    private PrerequisitesResult prerequisites;
    private CatalogAdapter adapter;
    /**
     * Lets the anonymous observer hand this fragment to CatalogAdapter as both its load-more and
     * its item-click listener, because inside the observer `this` means the observer.
     */
    private PrerequisitesFragment self;
    private boolean equivalentMode, managed;
    /**
     * Becomes true once a response reports no more pages, so onLoadMore stops asking the server.
     * It is reset to false whenever a response still has more.
     */
    private boolean completionRequested = false;

    /**
     * Stores every argument under the key that onCreateView reads back. Note that hasProgress is
     * kept under "isManaged" and read into the managed field.
     */
    public static PrerequisitesFragment newInstance(int academyId, int courseId, int tpId, int eventId, String eventType, int mode, boolean isEquivalent, boolean hasProgress) {
        PrerequisitesFragment fragment = new PrerequisitesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("academyId", academyId);
        bundle.putInt("courseId", courseId);
        bundle.putInt("tpId", tpId);
        bundle.putInt("eventId", eventId);
        bundle.putString("eventType", eventType);
        bundle.putInt("mode", mode);
        bundle.putBoolean("isEquivalent", isEquivalent);
        bundle.putBoolean("isManaged", hasProgress);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragment_prerequisites, container, false);
        // Scoping the view model to this fragment gives each fragment instance its own loading
        // state and data streams.
        viewModel = new ViewModelProvider(this).get(PrerequisitesViewModel.class);
        academyId = getArguments().getInt("academyId");
        tpId = getArguments().getInt("tpId");
        eventId = getArguments().getInt("eventId");
        eventType = getArguments().getString("eventType");
        courseId = getArguments().getInt("courseId");
        mode = getArguments().getInt("mode");
        equivalentMode = getArguments().getBoolean("isEquivalent");
        managed = getArguments().getBoolean("isManaged");

        recycler = view.findViewById(ViewIds.prerequisites_list);
        statusTitle = view.findViewById(ViewIds.status_title);
        statusSubtitle = view.findViewById(ViewIds.status_subtitle);
        statusIcon = view.findViewById(ViewIds.status_icon);
        contentLayout = view.findViewById(ViewIds.content_layout);
        progressBar = view.findViewById(ViewIds.progress_bar);
        equivalentInfoLayout = view.findViewById(ViewIds.equivalent_info_layout);

        // Set here so that it exists before any observer registered in onViewCreated can fire.
        self = this;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each error emission shows the generic error, and the Integer value is ignored.
        viewModel.errorEvent.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer id) {
                AppUtils.showError(getActivity());
            }
        });

        // The progress bar and the content layout are switched as a pair, so exactly one of them
        // is visible after each emission.
        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean showProgress) {
                progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                contentLayout.setVisibility(showProgress ? View.GONE : View.VISIBLE);
            }
        });

        viewModel.prerequisitesData.observe(getViewLifecycleOwner(), new Observer<PrerequisitesResult>() {
            @Override
            public void onChanged(PrerequisitesResult result) {
                // A null emission is ignored, so the list and header already on screen stay as
                // they were.
                if (result == null) {
                    return;
                }
                prerequisites = result;
                updateStatusViews();
                // An empty, finished result closes the hosting activity. The "update-course"
                // broadcast is sent 600 ms later through the application context captured
                // beforehand, so it does not depend on the activity that is finishing. The rest of
                // this observer still runs.
                if (prerequisites.getItems().isEmpty() && prerequisites.isFinished()) {
                    // Nothing left to show: close the screen and let the course refresh
                    getActivity().finish();
                    final Application application = getHostActivity().getApplication();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("update-course");
                            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                        }
                    }, 600);
                }
                // The adapter is rebuilt on every full load. A reload triggered at progress 100
                // therefore replaces both the rows and the load-more state.
                adapter = new CatalogAdapter(recycler, prerequisites.getItems(), self, self, equivalentMode, managed);
                recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                recycler.setAdapter(adapter);

                // If the server reports more pages, load-more stays enabled. Otherwise the flag is
                // set and the adapter stops offering it.
                if (prerequisites.hasMore()) {
                    completionRequested = false;
                } else {
                    markCompletionRequested();
                }
            }
        });

        viewModel.morePrerequisitesData.observe(getViewLifecycleOwner(), new Observer<PrerequisitesResult>() {
            @Override
            public void onChanged(PrerequisitesResult result) {
                if (result == null) {
                    return;
                }
                // The new page is appended before the loading row is removed and the flag is
                // decided, so hasMore here is the value from this newest page.
                mergePrerequisites(result);
                if (adapter != null) {
                    adapter.removeLoadingItem();
                }

                if (prerequisites.hasMore()) {
                    completionRequested = false;
                } else {
                    markCompletionRequested();
                }

                // setItems followed by a full notifyDataSetChanged redraws every row, including
                // the ones appended just above.
                if (adapter != null) {
                    adapter.setItems(prerequisites.getItems());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // The first request always starts at offset 0. Later offsets come from onLoadMore.
        viewModel.loadPrerequisites(academyId, courseId, tpId, eventId, eventType, mode, 0, equivalentMode);
    }

    /**
     * Calls into the adapter, so the adapter must already exist. The first-page observer reaches
     * this only after it has created one.
     */
    private void markCompletionRequested() {
        completionRequested = true;
        adapter.disableLoadMore();
    }

    /**
     * There are three header states. Equivalent mode hides the info layout, icon and title. When
     * everything is completed, the icon is hidden and the title uses the completed colour.
     * Otherwise the icon, the remaining title and the subtitle are shown. The subtitle text is
     * only set in the last branch.
     */
    private void updateStatusViews() {
        statusTitle.setTypeface(AppUtils.typeface, Typeface.BOLD);
        statusSubtitle.setTypeface(AppUtils.typeface, Typeface.ITALIC);
        if (equivalentMode) {
            equivalentInfoLayout.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            statusTitle.setVisibility(View.GONE);
        } else if (prerequisites.isAllCompleted()) {
            statusIcon.setVisibility(View.GONE);
            String statusText = AppUtils.translate("All prerequisites are completed");
            statusTitle.setText(statusText);
            statusTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.status_completed));
        } else {
            statusIcon.setVisibility(View.VISIBLE);
            statusTitle.setText(AppUtils.translate("Prerequisites Remaining"));
            statusTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.status_remaining));
            statusSubtitle.setText(AppUtils.translate("Steps will be available after you complete prerequisites"));
        }
    }

    /**
     * Only the item list and the hasMore flag change, and all other fields of the first page are
     * kept. For example, 20 loaded items plus a page of 10 gives 30, so the next onLoadMore asks
     * for offset 30.
     */
    private void mergePrerequisites(PrerequisitesResult result) {
        prerequisites.getItems().addAll(result.getItems());
        prerequisites.setHasMore(result.hasMore());
    }

    @Override
    public void onLoadMore() {
        // The offset is the number of items held so far, for example 20 after one page of 20.
        // Event id and event type are not passed for later pages.
        if (!completionRequested) {
            viewModel.loadMorePrerequisites(academyId, courseId, tpId, mode, prerequisites.getItems().size(), equivalentMode);
            return;
        }
        // When every page is already loaded, this only clears the loading placeholder the adapter
        // showed for the scroll.
        adapter.removeLoadingItem();
    }

    @Override
    public void onItemClick(Step item) {
        Intent intent;
        Bundle bundle = new Bundle();
        // An item counts as an event if either its icon or its type is "Event", ignoring case, and
        // this is checked before "Course". Bundles open the bundle screen keyed by master_id, and
        // single events open the event card. A context of "iltEvents" maps to 0 and anything else
        // to 1. Items matching neither word open the curriculum card.
        if ((item.getIcon() != null && item.getIcon().equalsIgnoreCase("Event")) ||
                (item.getType() != null && item.getType().equalsIgnoreCase("Event"))) {
            if (item.isBundle()) {
                bundle.putLong("master_id", item.getId());
                bundle.putInt("sequential_index", 0);
                bundle.putInt("type", item.getContext().equalsIgnoreCase("iltEvents") ? 0 : 1);
                intent = new Intent(getActivity(), Activity_EventBundle.class);
            } else {
                bundle.putLong("eventId", item.getId());
                bundle.putInt("eventType", item.getContext().equalsIgnoreCase("iltEvents") ? 0 : 1);
                intent = new Intent(getActivity(), Activity_EventCard.class);
            }
        } else if ((item.getIcon() != null && item.getIcon().equalsIgnoreCase("Course")) ||
                (item.getType() != null && item.getType().equalsIgnoreCase("Course"))) {
            // The course card takes an int id, so the long id is narrowed here.
            bundle.putInt("courseId", (int) item.getId());
            bundle.putString("courseTitle", item.getTitle());
            bundle.putString("imageUrl", item.getImage());
            bundle.putInt("progress", item.getProgress());
            intent = new Intent(getActivity(), Activity_CourseCard.class);
        } else {
            bundle.putLong("id", item.getId());
            intent = new Intent(getActivity(), Activity_CurriculumCardNew.class);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Each item whose id equals rowKey is updated, so duplicate ids are all handled. Reaching 100
     * reloads the whole list from offset 0, which refreshes both the header and the rows from the
     * server. Any other value updates only that row in the adapter.
     */
    public void updateStepProgress(int rowKey, int newProgress) {
        if (prerequisites != null && prerequisites.getItems() != null) {
            for (int i = 0; i < prerequisites.getItems().size(); i++) {
                if (prerequisites.getItems().get(i).getId() == rowKey) {
                    prerequisites.getItems().get(i).setProgress(newProgress);
                    if (newProgress == 100) {
                        viewModel.loadPrerequisites(academyId, courseId, tpId, eventId, eventType, mode, 0, equivalentMode);
                    } else {
                        adapter.updateProgress(i, newProgress);
                    }
                }
            }
        }
    }

    /*
         BROADCAST
    */

    @Override
    public void onAttach(Context context) {
        // Listens for four actions from onAttach until onDetach, so updates are handled only while
        // the fragment is attached. The "update-course" action this fragment sends itself is not
        // one of them.
        super.onAttach(context);
        IntentFilter filters = new IntentFilter();
        filters.addAction("update-lecture");
        filters.addAction("update-course-from-server");
        filters.addAction("update-exam");
        filters.addAction("update-poll");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filters);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    /**
     * Each action reads its own serializable extra under its own key and ignores a missing one.
     * For "update-course-from-server", the course parent key is used as the row id and its rating,
     * cast to int, as the progress.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            AppUtils.log("Fragment_Prerequisites");
            if (action.equalsIgnoreCase("update-course-from-server")) {
                Course course = (Course) intent.getSerializableExtra("course");
                if (course != null) {
                    AppUtils.log("Fragment_Prerequisites: update-course-from-server");
                    AppUtils.log(Integer.toString(course.getParentKey()));
                    AppUtils.log(Integer.toString((int) course.getRating()));
                    updateStepProgress(course.getParentKey(), (int) course.getRating());
                }
            } else if (action.equalsIgnoreCase("update-lecture")) {
                LectureProgress progress = (LectureProgress) intent.getSerializableExtra("progressObject");
                if (progress != null) {
                    AppUtils.log("Fragment_Prerequisites: update-lecture");
                    AppUtils.log(Integer.toString(progress.getCourseId()));
                    AppUtils.log(Integer.toString(progress.getCourseProgress()));
                    updateStepProgress(progress.getCourseId(), progress.getCourseProgress());
                }
            } else if (action.equalsIgnoreCase("update-exam")) {
                ExamProgress progress = (ExamProgress) intent.getSerializableExtra("examProgress");
                if (progress != null) {
                    AppUtils.log("Fragment_Prerequisites: update-exam");
                    AppUtils.log(Integer.toString(progress.getCourseId()));
                    AppUtils.log(Integer.toString(progress.getCourseProgress()));
                    updateStepProgress(progress.getCourseId(), progress.getCourseProgress());
                }
            } else if (action.equalsIgnoreCase("update-poll")) {
                LectureProgress progress = (SyncResponse) intent.getSerializableExtra("pollProgressObject");
                if (progress != null) {
                    AppUtils.log("Fragment_Prerequisites: update-poll");
                    AppUtils.log(Integer.toString(progress.getCourseId()));
                    AppUtils.log(Integer.toString(progress.getCourseProgress()));
                    updateStepProgress(progress.getCourseId(), progress.getCourseProgress());
                }
            }
        }
    };
}
