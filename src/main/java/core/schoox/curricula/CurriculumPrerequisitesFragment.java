/*
 * Lists a curriculum's prerequisites in pages from the shared CurriculumViewModel. When a response
 * reports every prerequisite completed, it tells the host through PrerequisitesCallback instead of
 * showing the list. Tapping an item opens an event, course or curriculum card. pageResults
 * delivers every page, and the page field decides whether a result builds a new list (page 0) or
 * is appended to the held one. Local broadcasts about lecture, course, exam, poll and curriculum
 * progress update the matching row, and a progress of 100 reloads from page 0. Receivers are
 * registered in onAttach and removed in onDetach.
 */
package core.schoox.curricula;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.course.progress2.ExamProgress;
import app.courses.Prerequisite;
import app.courses.PrerequisitesResponse;
import app.discussion2.LectureProgress;
import app.discussion2.SyncResponse;
import app.resources2.Course;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.LoadMoreListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CurriculumPrerequisitesFragment extends BaseFragment implements LoadMoreListView.OnLoadMoreListener, CurriculumListAdapter.OnItemActionListener {

    /**
     * Implemented by the host; onAllCompleted runs instead of any list update when a first or
     * later page reports all prerequisites completed.
     */
    public interface PrerequisitesCallback {
        void onAllCompleted();
    }

    private PrerequisitesCallback callback;

    /**
     * Zero marks the first load; after onLoadMore it holds an item offset rather than a page
     * number, and any nonzero value sends results to appendPrerequisites.
     */
    private int page = 0;
    /**
     * Read with inverted sense throughout this class: true means no further items can be
     * requested, false means onLoadMore may ask for more.
     */
    private boolean hasMore = false;

    private CurriculumViewModel viewModel;

    private ProgressBar progressBar;
    private RelativeLayout statusLayout;
    private ImageView statusIcon;
    private TextView statusText;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private CurriculumListAdapter adapter;
    /**
     * The accumulated response whose list later pages are appended into and which updateProgress
     * searches; it stays null until a non-empty, not-yet-completed first page arrives.
     */
    private PrerequisitesResponse prerequisites;

    /**
     * Resetting page means a recreated view always starts over from the first page, with the
     * spinner showing until a first result arrives.
     */
    private void initViews(View v) {

        page = 0;

        progressBar = v.findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        statusLayout = v.findViewById(ViewIds.statusLayout);
        statusLayout.setVisibility(View.GONE);
        statusIcon = v.findViewById(ViewIds.statusIcon);
        statusText = v.findViewById(ViewIds.statusText);
        recyclerView = v.findViewById(ViewIds.recyclerView);
        emptyLayout = v.findViewById(ViewIds.emptyLayout);
        emptyText = v.findViewById(ViewIds.emptyText);
        emptyText.setText(AppUtils.translate("No prerequisites to show"));
    }

    public static CurriculumPrerequisitesFragment newInstance(PrerequisitesCallback callback) {
        CurriculumPrerequisitesFragment fragment = new CurriculumPrerequisitesFragment();

        // Set arguments (if any)
        Bundle args = new Bundle();
        // The callback is kept only in a field, not in the arguments; a fragment recreated by the
        // system takes its host screen as the callback in onAttach.
        fragment.callback = callback;

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The first page always goes through showPrerequisites, which builds a new adapter; later
     * pages go to appendPrerequisites and reuse it.
     */
    private void setFirstPage(PrerequisitesResponse prerequisitesResponse) {
        showPrerequisites(prerequisitesResponse);
    }

    /**
     * A null or empty response shows the empty layout and leaves prerequisites unchanged. An
     * all-completed response only calls the callback and returns, so the held list and views stay
     * as they were.
     */
    private void showPrerequisites(PrerequisitesResponse prerequisitesResponse) {

        if (prerequisitesResponse == null || prerequisitesResponse.getPrerequisites().isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        } else {

            if (prerequisitesResponse.isAllCompleted()) {
                callback.onAllCompleted();
                return;
            }

            prerequisites = prerequisitesResponse;
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // updateStatusView reads prerequisites, so the assignment above must come first;
            // because all-completed responses returned earlier, it takes the incomplete branch
            // here.
            updateStatusView();

            // A fresh adapter is built over the response's own list, so items appended to that
            // list later are the same items the adapter shows.
            adapter = new CurriculumListAdapter(recyclerView, prerequisites.getPrerequisites(), this, this, false, false);
            // A first page with nothing more stops loading more here too (hasMore inverted, as in appendPrerequisites).
            hasMore = !prerequisites.isMore();
            if (hasMore) adapter.disableLoadMore();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Chooses the text and icon from isAllCompleted; getActivity supplies the context for the
     * drawable, so this must run while attached.
     */
    private void updateStatusView() {
        statusLayout.setVisibility(View.VISIBLE);

        if (prerequisites.isAllCompleted()) {
            statusText.setText(AppUtils.translate("All prerequisites are completed"));
            statusIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.completedIcon));
        } else {
            statusText.setText(AppUtils.translate("Complete the prerequisites to continue"));
            statusIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.incompleteIcon));
        }
    }

    /**
     * A null result only clears the adapter's loading state, so a later scroll can ask again.
     * Otherwise new items join the held list, the adapter is refreshed with it, and hasMore
     * follows isMore inverted. For example, 20 held items plus 15 more with isMore false gives 35
     * items, sets hasMore to true and disables load more.
     */
    private void appendPrerequisites(PrerequisitesResponse result) {

        if (result == null) {
            if (adapter != null) adapter.setLoaded();
            return;
        }

        if (result.isAllCompleted()) {
            callback.onAllCompleted();
            return;
        }

        // Needs prerequisites to be non-null, which holds only after a non-empty,
        // not-yet-completed first page has been shown.
        prerequisites.getPrerequisites().addAll(result.getPrerequisites());
        prerequisites.setMore(result.isMore());

        if (adapter != null) {
            adapter.setLoaded();
            adapter.setItems(prerequisites.getPrerequisites());
            adapter.notifyDataSetChanged();
        }

        if (result.isMore()) {
            hasMore = false;
        } else {
            hasMore = true;
            adapter.disableLoadMore();
        }
    }

    /**
     * Scans every held item and matches by id. At 100 percent, a match resets page to 0 and asks
     * the ViewModel for the first page, so the whole list is rebuilt and a newly completed set
     * reaches the callback; a lower value only refreshes row i. For example, id 42 at 60 refreshes
     * its row, and id 42 at 100 calls loadPage(0).
     */
    @SuppressWarnings("unchecked")
    public void updateProgress(int id, int progress) {

        if (prerequisites == null || prerequisites.getPrerequisites() == null)
            return;

        for (int i = 0; i < prerequisites.getPrerequisites().size(); i++) {
            if (prerequisites.getPrerequisites().get(i) != null)
                if (((Prerequisite) prerequisites.getPrerequisites().get(i)).getId() == id) {
                    ((Prerequisite) prerequisites.getPrerequisites().get(i)).setProgress(progress);
                    if (progress == 100) {
                        page = 0;
                        viewModel.loadPage(page);
                    } else {
                        adapter.updateProgress(i, progress);
                    }
                }
        }
    }

    /**
     * Items whose icon or type is "Event" (ignoring case) open the bundle screen when mandatory
     * and the event card otherwise. "Course" items open the course card, and anything else opens
     * the curriculum card by id.
     */
    @Override
    public void onItemAction(Prerequisite item) {

        Bundle bundle = new Bundle();
        Intent i;

        if ((item.getIcon() != null && item.getIcon().equalsIgnoreCase("Event")) || (item.getType() != null && item.getType().equalsIgnoreCase("Event"))) {
            if (item.isMandatory()) {

                bundle.putLong("master_id", item.getId());
                bundle.putInt("sequential_index", 0);
                // Description "iltEvents" maps to type 0 and any other value to 1; the description
                // must be non-null here, since equalsIgnoreCase is called on it.
                bundle.putInt("type", (item.getDescription().equalsIgnoreCase("iltEvents")) ? 0 : 1);

                i = new Intent(getActivity(), Activity_EventBundle.class);
            } else {
                bundle.putLong("eventId", item.getId());
                bundle.putInt("eventType", (item.getDescription().equalsIgnoreCase("iltEvents")) ? 0 : 1);

                i = new Intent(getActivity(), Activity_EventCard.class);
            }
            i.putExtras(bundle);
            startActivity(i);

        } else if ((item.getIcon() != null && item.getIcon().equalsIgnoreCase("Course")) || (item.getType() != null && item.getType().equalsIgnoreCase("Course"))) {
            // The course card receives the id as an int plus title, image and current progress,
            // while events and curricula get long ids.
            bundle.putInt("courseId", item.getId());
            bundle.putString("courseTitle", item.getName());
            bundle.putString("imageUrl", item.getImage());
            bundle.putInt("progress", item.getProgress());

            i = new Intent(getActivity(), Activity_CourseCard.class);
            i.putExtras(bundle);
            startActivity(i);
        } else {
            bundle.putLong("id", item.getId());
            i = new Intent(getActivity(), Activity_CurriculumCardNew.class);
            i.putExtras(bundle);
            startActivity(i);
        }

    }

    /**
     * Asks for more only while hasMore is false, and the offset sent is the number of items
     * already held: 20 loaded items request loadPage(20). Otherwise the adapter's loading state is
     * cleared so the footer stops.
     */
    @Override
    public void onLoadMore() {

        if (!hasMore) {
            page = prerequisites.getPrerequisites().size();
            viewModel.loadPage(page);
        } else {
            adapter.setLoaded();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Obtain the shared ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);
        // A callback given to newInstance takes precedence; otherwise the host context is used if
        // it implements the interface.
        if (callback == null && context instanceof PrerequisitesCallback) callback = (PrerequisitesCallback) context;

        // The four content-update actions share one receiver, and curriculum progress has its own
        // receiver.
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("update-lecture");
        updateFilter.addAction("update-course-from-server");
        updateFilter.addAction("update-exam");
        updateFilter.addAction("update-poll");

        // Pairs with the unregister calls in onDetach, so updates are received for as long as the
        // fragment is attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, updateFilter);

        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction("updateCurriculaProgress");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, progressFilter);
    }

    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The float progress is truncated, so 99.9 becomes 99 and does not trigger a reload; a
            // missing id defaults to 0.
            if (intent.getAction().equalsIgnoreCase("updateCurriculaProgress")) {
                AppUtils.log("Fragment_CurriculumPrerequisites: update-prerequisite-curriculum");
                int progress = (int) intent.getFloatExtra("curriculumProgress", 0);
                int id = intent.getIntExtra("curriculumId", 0);

                updateProgress(id, progress);
            }
        }
    };

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            AppUtils.log("Fragment_CurriculumPrerequisites");
            // Each action carries a different serializable payload, and every one is reduced to an
            // id and an int progress for updateProgress; for a course update, parentKey is the id
            // and the rating truncated to int is the progress.
            if (intent.getAction().equalsIgnoreCase("update-course-from-server")) {
                Course course = (Course) intent.getSerializableExtra("course");
                if (course != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-course-from-server");
                    AppUtils.log(Integer.toString(course.getParentKey()));
                    AppUtils.log(Integer.toString((int) course.getRating()));
                    updateProgress(course.getParentKey(), (int) course.getRating());
                }

            } else if (intent.getAction().equalsIgnoreCase("update-lecture")) {
                LectureProgress progressObject = (LectureProgress) intent.getSerializableExtra("progressObject");
                if (progressObject != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-lecture");
                    AppUtils.log(Integer.toString(progressObject.getCourseId()));
                    AppUtils.log(Integer.toString(progressObject.getCourseProgress()));
                    updateProgress(progressObject.getCourseId(), progressObject.getCourseProgress());
                }

            } else if (intent.getAction().equalsIgnoreCase("update-exam")) {
                ExamProgress examProgress = (ExamProgress) intent.getSerializableExtra("examProgress");
                if (examProgress != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-exam");
                    AppUtils.log(Integer.toString(examProgress.getCourseId()));
                    AppUtils.log(Integer.toString(examProgress.getCourseProgress()));
                    updateProgress(examProgress.getCourseId(), examProgress.getCourseProgress());
                }

            } else if (intent.getAction().equalsIgnoreCase("update-poll")) {
                SyncResponse pollProgressObject = (SyncResponse) intent.getSerializableExtra("pollProgressObject");
                if (pollProgressObject != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-poll");
                    AppUtils.log(Integer.toString(pollProgressObject.getCourseId()));
                    AppUtils.log(Integer.toString(pollProgressObject.getCourseProgress()));
                    updateProgress(pollProgressObject.getCourseId(), pollProgressObject.getCourseProgress());
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(LayoutIds2.curriculumPrerequisites, null);
        initViews(v);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregisters both receivers registered in onAttach so neither outlives the attachment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One LiveData carries both first and later pages; page tells them apart, and only the
        // first load drives the full-screen spinner.
        viewModel.pageResults.observe(getViewLifecycleOwner(), new Observer<PrerequisitesResponse>() {
            @Override
            public void onChanged(PrerequisitesResponse result) {
                if (result == null) {
                    // A null delivery is handled as an empty first page, or as the end of a
                    // load-more request.
                    if (page == 0) setFirstPage(null);
                    else appendPrerequisites(null);
                    return;
                }
                if (page == 0) {
                    progressBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
                }

                if (!result.isLoading()) {
                    // After the shared error handling, an error is treated like a null result: an
                    // empty first page, or a later page whose loading state is cleared.
                    if (AppUtils.parseError(result.getErrorMessage()) != null) {
                        AppUtils.handleError(getActivity());

                        if (page == 0) setFirstPage(null);
                        else appendPrerequisites(null);
                    } else {
                        if (page == 0) setFirstPage(result);
                        else appendPrerequisites(result);
                    }

                }
            }
        });
    }
}
