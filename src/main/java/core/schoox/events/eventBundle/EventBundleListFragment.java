/*
 * Lists the events that make up an event bundle and opens the matching card screen when one is
 * tapped. The view observes detailData on the activity-scoped EventListViewModel, showing a
 * spinner while loading and building the list once the response is finished. Taps return through
 * onEventClick, which picks the target screen from the item's category or type, its bundle flag
 * and its lock state.
 */
package core.schoox.events.eventBundle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import app.events.Event;
import app.events.EventAdapter;
import app.events.EventsResponse;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class EventBundleListFragment extends BaseFragment implements EventAdapter.OnEventClickListener {

    private RecyclerView recyclerView;
    private EventAdapter adapter;
    private RelativeLayout emptyLayout;
    private ProgressBar progressBar;
    private TextView titleView, descriptionView;
    private ImageView iconView;
    private EventListViewModel viewModel;
    private View rootView;

    public static EventBundleListFragment newInstance() {
        return new EventBundleListFragment();
    }

    /**
     * A non-zero status code is treated as failure. On success a new adapter and layout manager
     * replace any previous ones, so each finished response rebuilds the whole list.
     */
    private void bindEvents(EventsResponse response) {
        if (response.getStatusCode() != 0) {
            AppUtils.showError(getActivity());
        } else {
            adapter = new EventAdapter(recyclerView, response.getEvents(), this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onEventClick(Event event) {
        Bundle bundle = new Bundle();
        Intent intent;

        // An item counts as an event when its category or its type equals "Event", ignoring case;
        // a null field is skipped instead of compared.
        if (event.getCategory() != null && event.getCategory().equalsIgnoreCase("Event") ||
                event.getType() != null && event.getType().equalsIgnoreCase("Event")) {
            if (event.isBundle()) {
                bundle.putLong("master_id", event.getId());
                bundle.putInt("sequential_index", 0);
                // The type is 0 for the "iltEvents" context and 1 for any other context.
                bundle.putInt("type", !event.getContext().equalsIgnoreCase(
                        "iltEvents") ? 1 : 0);
                intent = new Intent(getActivity(),
                        Activity_EventBundle.class);
            } else {
                bundle.putLong("eventId", event.getId());
                bundle.putInt("eventType", !event.getContext().equalsIgnoreCase(
                        "iltEvents") ? 1 : 0);
                intent = new Intent(getActivity(),
                        Activity_EventCard.class);
            }
        } else if (!event.isLocked() &&
                (event.getCategory() != null
                && !event.getCategory().equalsIgnoreCase("Event") ||
                (event.getType() != null && !event.getType().equalsIgnoreCase("Event")))) {
            if ((event.getCategory() != null && event.getCategory().equalsIgnoreCase("Course")) ||
                    (event.getType() != null && event.getType().equalsIgnoreCase("Course"))) {
                // The long id is narrowed to int, and the item's status is passed as the course
                // progress.
                bundle.putInt("courseId", (int) event.getId());
                bundle.putString("courseTitle", event.getTitle());
                bundle.putString("imageUrl", event.getPicture());
                bundle.putInt("progress", event.getStatus());
                intent = new Intent(getActivity(),
                        Activity_CourseCard.class);
            } else {
                bundle.putLong("id", event.getId());
                intent = new Intent(getActivity(), Activity_CurriculumCardNew.class);
            }
        } else {
            // Non-event items that are not unlocked do not open a card
            return;
        }

        // Reached only after one of the branches above has chosen the intent.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.fragment_event_bundle_list, container, false);
        recyclerView = rootView.findViewById(ViewIds.recycler_view);
        iconView = rootView.findViewById(ViewIds.icon_image);
        emptyLayout = rootView.findViewById(ViewIds.main_layout);
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        titleView = rootView.findViewById(ViewIds.header_title);
        this.descriptionView = rootView.findViewById(ViewIds.header_description);
        // The header text is translated once when the view is created.
        this.descriptionView.setText(AppUtils.translate("This bundle event is equivalent to the events listed below. It will be completed as soon as you complete any of these"));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(EventListViewModel.class);

        // Handles null, loading and finished values the same way as the info fragment's observer,
        // here for the event list response.
        viewModel.detailData.observe(getViewLifecycleOwner(), new Observer<EventsResponse>() {
            @Override
            public void onChanged(EventsResponse progress) {
                if(progress!=null){
                    progressBar.setVisibility(progress.isLoading() ?
                            View.VISIBLE : View.GONE);
                    if (!progress.isLoading()) {
                        bindEvents(progress);
                    }
                } else {
                    AppUtils.showError(getActivity());
                }
            }
        });
    }
}
