/*
 * Lists the events, courses and curricula that count as equivalents of the current event, and
 * opens the matching card screen when one is tapped. It observes the event value of the
 * activity-scoped EventCardViewModel, shows the progress bar while the response is loading, and
 * once loaded hands the events to an EventAdapter. onEventClick routes each tapped item to the
 * event bundle, event card, course card or curriculum card activity by its category or type.
 */
package core.schoox.events.eventCard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;

import app.events.Event;
import app.events.EventAdapter;
import app.events.EventsResponse;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class EventEquivalenciesFragment extends BaseFragment implements EventAdapter.OnEventClickListener {

    private long eventId;
    private RelativeLayout contentLayout;
    private LinearLayout listContainer;
    private ProgressBar progressBar;
    private RecyclerView equivalenciesList;
    private TextView equivalencyNote;
    private EventCardViewModel viewModel;
    private EventAdapter equivalencyAdapter;

    private void bindNote() {
        equivalencyNote.setText(AppUtils.translate("This event is equivalent to events listed below. We’ll mark it as completed if you complete any equivalency."));
    }

    private void bindViews(View v) {
        contentLayout = v.findViewById(ViewIds.contentLayout);
        contentLayout.setVisibility(View.GONE);
        listContainer = v.findViewById(ViewIds.mainContainer);
        progressBar = v.findViewById(ViewIds.progressBar);
        equivalenciesList = v.findViewById(ViewIds.recyclerView);
        equivalencyNote = v.findViewById(ViewIds.equivalencyNote);
    }

    /**
     * A null response means the load failed; a loading response only toggles the progress bar and
     * leaves the content hidden.
     */
    private void onEquivalenciesLoaded(EventsResponse response) {
        if (response == null) {
            AppUtils.showLoadError(getActivity());
        } else {
            progressBar.setVisibility(response.isLoading() ? View.VISIBLE : View.GONE);
            if (!response.isLoading()) {
                showEquivalencies(response);
            }
        }
    }

    public EventEquivalenciesFragment() {
        //required empty constructor
    }

    public static EventEquivalenciesFragment newInstance(long id) {
        EventEquivalenciesFragment fragment = new EventEquivalenciesFragment();
        Bundle args = new Bundle();
        args.putLong("eventId", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoped to the activity, so this tab reads the same view model instance as the other
        // event card tabs.
        viewModel = new ViewModelProvider(requireActivity()).get(EventCardViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.eventEquivalenciesFragment, null);
        // A saved id takes precedence over the one passed to newInstance.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getLong("eventId");
        } else if (getArguments() != null) {
            eventId = getArguments().getLong("eventId");
        }
        bindViews(view);
        bindNote();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("eventId", eventId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Using the view lifecycle owner stops updates when the view is destroyed and attaches a
        // new observer when it is recreated.
        viewModel.event.observe(getViewLifecycleOwner(), response -> onEquivalenciesLoaded((EventsResponse) response));
    }

    private void showEquivalencies(EventsResponse equivalencies) {
        // The content layout is shown even for a failed status, so the note stays visible
        // alongside the error.
        contentLayout.setVisibility(View.VISIBLE);
        // Any status other than 0 is handled as an error and no adapter is attached.
        if (equivalencies.getStatusCode() != 0) {
            AppUtils.showLoadError(getActivity());
        } else {
            equivalencyAdapter = new EventAdapter(equivalenciesList, equivalencies.getEvents(), this);
            equivalenciesList.setLayoutManager(new LinearLayoutManager(getActivity()));
            equivalenciesList.setAdapter(equivalencyAdapter);
        }
    }

    @Override
    public void onEventClick(Event item) {
        Intent intent;
        Bundle bundle = new Bundle();
        // Either field equal to Event, ignoring case, makes the item an event; a null field is
        // skipped rather than compared.
        if ((item.getCategory() != null && item.getCategory().equalsIgnoreCase("Event"))
                || (item.getType() != null && item.getType().equalsIgnoreCase("Event"))) {
            // Bundles open at their first item; an iltEvents context maps to type 0 and any other
            // context to 1, the same mapping used for single events.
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
        } else if (!item.isLocked() && ((item.getCategory() != null && !item.getCategory().equalsIgnoreCase("Event")) || (item.getType() != null && !item.getType().equalsIgnoreCase("Event")))) {
            // Only unlocked non-event items reach here; locked ones, and items whose category and
            // type are both null, take the early return and open nothing.
            if ((item.getCategory() != null && item.getCategory().equalsIgnoreCase("Course")) || (item.getType() != null && item.getType().equalsIgnoreCase("Course"))) {
                // The course card takes the id as an int, along with the title, the picture URL
                // and the status as progress.
                bundle.putInt("courseId", (int) item.getId());
                bundle.putString("courseTitle", item.getTitle());
                bundle.putString("imageUrl", item.getPicture());
                bundle.putInt("progress", item.getStatus());
                intent = new Intent(getActivity(), Activity_CourseCard.class);
            } else {
                // Any unlocked item that is neither an event nor a course is opened as a
                // curriculum.
                bundle.putLong("id", item.getId());
                intent = new Intent(getActivity(), Activity_CurriculumCardNew.class);
            }
        } else {
            return;
        }
        // Every branch that did not return shares this one launch, so each route only fills the
        // bundle and picks the activity.
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
