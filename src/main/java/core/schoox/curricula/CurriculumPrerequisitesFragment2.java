/*
 * Shows a curriculum's steps as collapsible sections in a list, loading them page by page through
 * a view model shared with the hosting activity. The list observer passes each finished response
 * to renderProgress, which keeps requesting further pages while the response reports more and
 * hands the grouped sections to the adapter once it does not. Local broadcasts about course,
 * lecture, exam and poll progress trigger either a full reload or a completion request for one
 * course. That request's result then patches the course and its section in place, and the courseId
 * and sectionId fields carry the target between those two steps. Selecting a step opens a course
 * card, poll, event or event bundle screen.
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

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.polls.Activity_Poll;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.SchooxActivity;

import app.courses.CourseItem;
import app.courses.CurriculumCompletion;
import app.courses.CurriculumItem;
import app.courses.CurriculumItem2;
import app.courses.CurriculumResponse;
import app.courses.CurriculumSection;
import app.courses.SessionItem;

import app.discussion2.Assessment;
import app.discussion2.LectureProgress;
import app.discussion2.SyncResponse;

import app.course.progress2.ExamProgress;

import core.schoox.polls2.PollSummary;

import app.resources2.Course;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class CurriculumPrerequisitesFragment2 extends BaseFragment implements CurriculumSectionAdapter.SectionActionListener {
    /**
     * Read from the arguments or saved state in onCreateView, and used as the key for the event
     * warning's show and dismiss checks.
     */
    private long curriculumId;
    /**
     * Set by syncCourseProgress together with sectionId and read by the completion observer, so
     * the two fields must describe the same course step when a completion result arrives.
     */
    private int courseId;
    private int sectionId;
    /**
     * Size of the step list from the last response that reported more steps. Zero means the next
     * response is treated as a first page: the adapter is rebuilt, the full-screen loading bar is
     * used, and an empty result shows the empty layout.
     */
    private int stepCount = 0;

    private boolean sequentialMode = false;
    /**
     * -1 means not yet decided. The first rendered response fixes it to 1 if that response had
     * more pages, or 0 if not, and it then stays fixed for the fragment's life.
     */
    private int displayMode = -1;

    private ProgressBar loadingBar;
    private RelativeLayout restrictionLayout;
    private ImageView restrictionIcon;
    private TextView restrictionText;
    private RelativeLayout eventWarningLayout;
    private ImageView eventWarningClose;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private RecyclerView stepsRecycler;
    private LinearLayoutManager layoutManager;
    private CurriculumSectionAdapter adapter;
    private CurriculumResponse progress;
    private CurriculumViewModel viewModel;
    /**
     * Every action carries a different serialized extra. The first four actions pass a course id
     * and a progress value to syncCourseProgress, and the standalone poll action reloads the list
     * from the first step. Any action whose extra is missing is ignored.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are matched case-insensitively, so only the five actions added to the filter
            // in onAttach reach this chain.
            if (intent.getAction().equalsIgnoreCase("update-course-from-server")) {
                Course course = (Course) intent.getSerializableExtra("course");
                if (course != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-course-from-server");
                    AppUtils.log(Integer.toString(course.getParentKey()));
                    AppUtils.log(Integer.toString((int) course.getRating()));
                    // The course's parent key is used as the course id and its rating, truncated
                    // to int, as the progress value.
                    syncCourseProgress(course.getParentKey(), (int) course.getRating());
                }
            } else if (intent.getAction().equalsIgnoreCase("update-lecture")) {
                LectureProgress p = (LectureProgress) intent.getSerializableExtra("progressObject");
                if (p != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-lecture");
                    AppUtils.log(Integer.toString(p.getCourseId()));
                    AppUtils.log(Integer.toString(p.getCourseProgress()));
                    syncCourseProgress(p.getCourseId(), p.getCourseProgress());
                }
            } else if (intent.getAction().equalsIgnoreCase("update-exam")) {
                ExamProgress examProgress = (ExamProgress) intent.getSerializableExtra("examProgress");
                if (examProgress != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-exam");
                    AppUtils.log(Integer.toString(examProgress.getCourseId()));
                    AppUtils.log(Integer.toString(examProgress.getCourseProgress()));
                    syncCourseProgress(examProgress.getCourseId(), examProgress.getCourseProgress());
                }
            } else if (intent.getAction().equalsIgnoreCase("update-poll")) {
                LectureProgress p = (SyncResponse) intent.getSerializableExtra("pollProgressObject");
                if (p != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-poll");
                    AppUtils.log(Integer.toString(p.getCourseId()));
                    AppUtils.log(Integer.toString(p.getCourseProgress()));
                    syncCourseProgress(p.getCourseId(), p.getCourseProgress());
                }
            } else if (intent.getAction().equalsIgnoreCase("update-standalone-poll")) {
                Assessment p = (Assessment) intent.getSerializableExtra("pollStatus");

                if (p != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-standalone-poll");
                    // Resetting to zero before the reload makes renderProgress rebuild the adapter
                    // and treat the response as a first page.
                    stepCount = 0;
                    viewModel.loadList(stepCount, false, 0);
                }
            }
        }
    };

    /**
     * Stores the id in the fragment's arguments Bundle, which the framework keeps when it
     * recreates the fragment, and onCreateView reads the id back from there.
     */
    public static CurriculumPrerequisitesFragment2 newInstance(long curriculumId) {
        CurriculumPrerequisitesFragment2 fragment = new CurriculumPrerequisitesFragment2();

        Bundle args = new Bundle();
        args.putLong("curriculumId", curriculumId);

        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Called only from the list observer, with null for a missing response or an error. The field
     * is overwritten before the null check, so later broadcasts see no progress after a failed
     * load and syncCourseProgress returns early.
     */
    private void renderProgress(CurriculumResponse response) {
        progress = response;

        // On a later page a null response leaves the list already shown untouched. Only a first
        // page falls back to the empty layout.
        if (progress == null) {
            if (stepCount == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                stepsRecycler.setVisibility(View.GONE);
            }

            return;
        }

        // A page with no steps is still rendered when earlier pages were loaded (stepCount not
        // zero).
        if ((progress.getSteps() != null && !progress.getSteps().isEmpty()) || stepCount != 0) {
            sequentialMode = response.isHasMore();

            emptyLayout.setVisibility(View.GONE);
            stepsRecycler.setVisibility(View.VISIBLE);

            // When both flags are set the layout is shown with the mandatory text, because that
            // branch is checked first.
            restrictionLayout.setVisibility(response.isMandatory() || response.isHasScheduler() ? View.VISIBLE : View.GONE);

            if (response.isMandatory()) {
                restrictionText.setText(AppUtils.translate("Steps cannot be skipped"));
            } else if (response.isHasScheduler()) {
                restrictionText.setText(AppUtils.translate("Steps will be available after some days"));
            }

            // The adapter, and with it the list position, is replaced only on a first page. Later
            // pages reuse the adapter the earlier pages built.
            if (adapter == null || stepCount == 0) {
                adapter = new CurriculumSectionAdapter((SchooxActivity) getActivity(), this, response.isShowProgress());
                layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                stepsRecycler.setLayoutManager(layoutManager);
                stepsRecycler.setAdapter(adapter);
            }

            updateEventWarning();

            // Each rendered page sends the curriculum's overall progress to other listeners, with
            // the id narrowed to int and the progress to float.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateCurriculaProgress")
                    .putExtra("curriculumId", (int) viewModel.getCurriculumId())
                    .putExtra("curriculumProgress", (float) response.getTpProgress())
                    .putExtra("curriculumTotalTime", response.getTotalTimeString()));

            if (displayMode == -1) {
                displayMode = response.isHasMore() ? 1 : 0;
            }

            // Example: a response with 20 steps and more pending sets stepCount to 20 and calls
            // loadList(20, disabled, progress) with the 20th step's values. That step must be a
            // CourseItem, or the cast fails.
            if (sequentialMode) {
                loadingBar.setVisibility(View.VISIBLE);
                stepCount = response.getSteps().size();
                CourseItem step = (CourseItem) response.getSteps().get(stepCount - 1);
                viewModel.loadList(stepCount, step.isDisabled(), step.getProgress());
            } else {
                loadingBar.setVisibility(View.GONE);

                // Sections start collapsed when the first response had more pages (displayMode 1)
                // and expanded otherwise.
                adapter.setItems(buildSections(response.getSteps(), displayMode == 1 ? false : true));
            }

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            stepsRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the warning when the steps contain at least one event step and three further checks
     * all pass: the view model reports more, some event step is not registered, and the stored
     * setting for this curriculum still allows the warning. Only the event-type test varies per
     * item, so the loop stops at the first event step.
     */
    private void updateEventWarning() {
        if (progress == null) return;

        boolean hasPending = false;

        for (CurriculumItem item : (List<CurriculumItem>) progress.getSteps()) {
            boolean isSchooxEvent = item.getType().equalsIgnoreCase("ilt_event") || item.getType().equalsIgnoreCase("vc_event");
            if (viewModel.isHasMore() && isSchooxEvent && !allEventsCompleted() && AppUtils.shouldShowEventWarning(curriculumId)) {
                hasPending = true;
                break;
            }
        }

        if (hasPending) {
            eventWarningLayout.setVisibility(View.VISIBLE);
        } else {
            eventWarningLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when every ilt_event or vc_event step is a registered SessionItem, including
     * when there are no event steps at all. It returns false when no response has been stored.
     */
    private boolean allEventsCompleted() {
        if (progress == null) return false;

        for (CurriculumItem item : (List<CurriculumItem>) progress.getSteps()) {
            boolean isSchooxEvent = item.getType().equalsIgnoreCase("ilt_event") || item.getType().equalsIgnoreCase("vc_event");
            // Event steps are assumed to be SessionItem instances, and a step of another type
            // would fail this cast.
            boolean isValid = isSchooxEvent ? ((SessionItem) item).isRegistered() : false;

            if (isSchooxEvent && !isValid) {
                return false;
            }
        }

        return true;
    }

    /**
     * Groups the flat step list into section headers, each carrying its steps by kind. Example:
     * section ids 5, 5, 7, 5 give two sections, 5 with three steps and 7 with one, in first-seen
     * order. Each header's title, progress and flags come from the first step seen in that
     * section, and open sets its expanded state.
     */
    private List<CurriculumItem2> buildSections(List<CurriculumItem> items, boolean open) {
        List<CurriculumItem2> sections = new ArrayList<CurriculumItem2>();
        CurriculumItem2 cr = null;
        long tmpId = 0;

        for (int i = 0; i < items.size(); i++) {
            CurriculumItem item = items.get(i);

            // A new section starts only when the section id changes from the previous item. A
            // section id seen earlier is looked up again, so steps of one section that are not
            // next to each other still merge into one group. The first item always starts a
            // section, whatever its section id.
            if (cr == null || item.getSectionId() != tmpId) {
                tmpId = item.getSectionId();
                cr = null;

                for (int j = 0; j < sections.size(); j++) {
                    if (sections.get(j).getSectionId() == tmpId) {
                        cr = sections.get(j);
                        break;
                    }
                }

                if (cr == null) {
                    cr = new CurriculumItem2();
                    cr.setSectionId(item.getSectionId());
                    cr.setSectionTitle(item.getSectionTitle());
                    cr.setSectionProgress(item.getSectionProgress());

                    cr.setType("section");
                    cr.setExpanded(open);

                    String itemType = item.getType();

                    if (itemType.equalsIgnoreCase("course")) {
                        cr.setCourse(true);
                        // Only a course-led section whose title equals the fixed default title,
                        // ignoring case, is marked as the default section.
                        cr.setDefault("Default Section".equalsIgnoreCase(cr.getSectionTitle()));
                        cr.setPoll(false);
                    } else if (itemType.equalsIgnoreCase("poll")) {
                        cr.setCourse(false);
                        cr.setDefault(false);
                        cr.setPoll(true);
                    } else {
                        cr.setCourse(false);
                        cr.setDefault(false);
                        cr.setPoll(false);
                    }

                    sections.add(cr);
                }
            }

            // put the item into the most recent curriculum-group
            if (cr != null) {
                String type = item.getType();

                if (type.equalsIgnoreCase("course")) {
                    cr.addCourse((CourseItem) item);
                } else if (type.equalsIgnoreCase("poll")) {
                    cr.addPoll((CurriculumSection) item);
                } else {
                    cr.addSession((SessionItem) item);
                }
            }
        }

        return sections;
    }

    /**
     * The progress parameter hides the field of the same name, so the stored response is reached
     * through this. Nothing happens until a response has been rendered.
     */
    private void syncCourseProgress(int courseId, int progress) {
        AppUtils.log("Updating Progress!!!");

        if (this.progress == null) return;

        // When the server says the whole curriculum must be reloaded, the list restarts from the
        // first step instead of a single course being refreshed.
        if (this.progress.isReloadCurriculum()) {
            stepCount = 0;
            viewModel.loadList(0, false, 0);
        } else {
            for (CurriculumItem item : (List<CurriculumItem>) this.progress.getSteps()) {
                // Step ids are strings, so the integer course id is compared in its decimal text
                // form, and only the first matching course step is refreshed.
                if (item.getType().equalsIgnoreCase("course") && item.getId().equals(String.valueOf(courseId))) {
                    this.courseId = courseId;
                    sectionId = item.getSectionId();
                    viewModel.loadCompletion(courseId, item.getSectionId());
                    break;
                }
            }
        }
    }

    /**
     * Hides the warning for the current view and records the dismissal for this curriculum, which
     * shouldShowEventWarning checks on later renders.
     */
    private void onEventWarningDismissed(View v) {
        eventWarningLayout.setVisibility(View.GONE);
        AppUtils.dismissEventWarning(curriculumId);
    }

    @Override
    public void onPollSelected(CourseItem p) {
        boolean isRetake = p.isRetake();
        Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle extras = new Bundle();
        extras.putInt("courseId", Integer.parseInt(p.getId()));
        extras.putInt("mode", isRetake ? 4 : 1);
        extras.putString("courseTitle", p.getTitle());
        extras.putString("imageUrl", p.getImageUrl());
        extras.putInt("progress", p.getProgress());

        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void onCourseSelected(CurriculumSection poll) {
        if (poll.isCompleted() && !poll.isCanViewStats()) {
            AppUtils.showMessage(getActivity(), AppUtils.translate("You have already completed this poll"));
        } else {
            PollSummary p = new PollSummary();

            p.setTitle(poll.getTitle());
            p.setId(Integer.parseInt(poll.getId()));
            p.setDescription(poll.getSubtitle());
            p.setNumOfQuestions(poll.getNumOfQuestions());
            p.setCompleted(poll.isCompleted());
            p.setCanViewStats(poll.isCanViewStats());
            p.setOpenEnded(poll.isOpenEnded());
            p.setParticipantCount(0);
            p.setCanTakePoll(poll.isCanTakePoll());

            Intent intent = new Intent(getActivity(), Activity_Poll.class);
            intent.putExtra("poll", p);
            intent.putExtra("isStandalone", true);
            startActivity(intent);
        }
    }

    @Override
    public void onEventSelected(SessionItem session) {
        Bundle b = new Bundle();
        Intent intent = null;

        if (session.isPartOfBundle()) {
            if (session.getType().equalsIgnoreCase("ilt_event")) {
                b.putInt("type", 0);
            } else {
                b.putInt("type", 1);
            }

            // The session id must parse as a long, or a NumberFormatException is thrown before any
            // screen opens.
            b.putLong("master_id", (int) Long.parseLong(session.getId()));
            b.putInt("sequential_index", 0);

            intent = new Intent(getActivity(), Activity_EventBundle.class);
        } else {
            if (session.getType().equalsIgnoreCase("ilt_event")) {
                b.putInt("eventType", 0);
            } else {
                b.putInt("eventType", 1);
            }

            b.putLong("eventId", (int) Long.parseLong(session.getId()));

            intent = new Intent(getActivity(), Activity_EventCard.class);
        }

        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onSectionToggled(int sectionId) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // ViewModel shared through the hosting activity
        viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update-lecture");
        intentFilter.addAction("update-course-from-server");
        intentFilter.addAction("update-exam");
        intentFilter.addAction("update-poll");
        intentFilter.addAction("update-standalone-poll");

        // Registered here and unregistered in onDetach, so broadcasts arrive even while the view
        // is destroyed. In that state syncCourseProgress can still request work, and only the
        // observers, which are tied to the view lifecycle, stop.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        // Inflating with a null parent means the layout's root layout parameters are not applied
        // against the container.
        v = inflater.inflate(LayoutIds2.fragment_curriculum_prerequisites, null);

        // Saved state takes priority over the arguments. No onSaveInstanceState is shown in this
        // class, so the saved Bundle may hold no "curriculumId", and the arguments value is used.
        if (savedInstanceState != null) {
            curriculumId = savedInstanceState.getLong("curriculumId", getArguments() != null ? getArguments().getLong("curriculumId") : 0);
        } else {
            if (getArguments() != null) {
                curriculumId = getArguments().getLong("curriculumId");
            }
        }

        // Binding View components
        loadingBar = v.findViewById(ViewIds.loading_bar);
        // The loading bar starts visible until the first non-loading response hides it.
        loadingBar.setVisibility(View.VISIBLE);

        restrictionLayout = v.findViewById(ViewIds.restriction_layout);
        restrictionLayout.setVisibility(View.GONE);

        restrictionIcon = v.findViewById(ViewIds.restriction_icon);
        restrictionText = v.findViewById(ViewIds.restriction_text);

        eventWarningLayout = v.findViewById(ViewIds.event_warning_layout);
        eventWarningLayout.setVisibility(View.GONE);

        eventWarningClose = v.findViewById(ViewIds.event_warning_close);
        TextView eventWarningMessage = v.findViewById(ViewIds.event_warning_message);

        eventWarningMessage.setText(AppUtils.translate("Enrolling in a Learning path won't automatically register you for its events. To reserve your spot, find the events you want and register separately."));

        // The close button hides the warning and stores the dismissal for this curriculum id.
        eventWarningClose.setOnClickListener(view -> onEventWarningDismissed(view));

        stepsRecycler = v.findViewById(ViewIds.steps_recycler);
        emptyLayout = v.findViewById(ViewIds.empty_layout);
        emptyText = v.findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.translate("No steps to show"));

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Observe UI state
        viewModel.listResults.observe(getViewLifecycleOwner(), new Observer<CurriculumResponse>() {
            @Override
            public void onChanged(CurriculumResponse response) {
                if (response == null) {
                    renderProgress(null);
                } else {
                    // A first page shows progress through the full-screen bar, and a later page
                    // shows it through the adapter's footer row, so the steps already listed stay
                    // visible.
                    if (stepCount == 0) {
                        if (response.isLoading()) {
                            loadingBar.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            loadingBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (adapter != null) {
                            adapter.setShowFooter(response.isLoading());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Loading states only update the indicators. Rendering happens only when a
                    // response has finished, and an error is shown as a dialog and rendered as no
                    // response.
                    if (!response.isLoading()) {
                        if (AppUtils.checkError(response.getErrorMessage()) != null) {
                            AppUtils.showErrorDialog(getActivity());
                            renderProgress(null);
                        } else {
                            renderProgress(response);
                        }
                    }
                }
            }
        });

        // Applies a completion result to the section and course recorded by syncCourseProgress. It
        // updates the section's progress and the matching course's progress and total time, then
        // redraws the whole list. A result that arrives before any adapter exists is dropped.
        viewModel.completionResult.observe(getViewLifecycleOwner(), new Observer<CurriculumCompletion>() {
            @Override
            public void onChanged(CurriculumCompletion completion) {
                if (completion == null) return;

                if (adapter != null) {
                    List<CurriculumItem2> sections = adapter.getItems();

                    for (CurriculumItem2 section : sections) {
                        if (section.getSectionId() == sectionId) {
                            section.setSectionProgress((int) completion.getSectionProgress());

                            for (CourseItem e : section.getCourses()) {
                                if (e.getId().equals(String.valueOf(courseId))) {
                                    e.setProgress((int) completion.getCourseProgress());
                                    e.setTotalTime(completion.getTotalTime());
                                    break;
                                }
                            }
                            break;
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
