/*
 * Shows the receivers for one event in a selectable list and sends a message for that event,
 * closing the hosting activity once the send returns a response. newInstance stores an EventRef in
 * the arguments, and onCreate reads it back and gets a fragment-scoped EventsViewModel.
 * onViewCreated then wires the list, starts the load and observes the view model. Selection
 * changes from the adapter go straight to the view model, and the load and the send both address
 * the event with the same id, type and format string.
 */
package core.schoox.events.eventBundle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.CardFormBinding;
import app.events.EventsViewModel;
import app.events.Receivers;
import app.resources2.ColorRes;
import app.resources2.LayoutIds2;

import core.schoox.utils.AppUtils;

import courses.ApiResponse;

import java.io.Serializable;
import java.util.List;

public class EventDetailFragment extends Fragment implements ItemSelectionAdapter.SelectionListener {
    private View rootView;
    private EventsViewModel viewModel;
    private RecyclerView recyclerView;
    private ItemSelectionAdapter sessionsAdapter;
    private CardFormBinding binding;
    /**
     * Set in onCreate from the arguments and read by setupSessions and the click handler, so it
     * must be restored before the view is built.
     */
    private EventRef eventRef;

    private void setupSessions(CardFormBinding layout) {
        this.recyclerView = layout.list;

        sessionsAdapter = new ItemSelectionAdapter();
        recyclerView.setAdapter(sessionsAdapter);

        sessionsAdapter.setSelectionListener(this);

        // A 1 dp divider is drawn in the divider colour between rows; ListDividerDecoration
        // decides where it goes.
        ListDividerDecoration decoration = new ListDividerDecoration(getContext(), ContextCompat.getColor(getContext(), ColorRes.dividerColor), 1);

        recyclerView.addItemDecoration(decoration);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(manager);

        // Binding the view model lets the layout read its state; setLifecycleOwner in
        // onViewCreated runs before this, so LiveData-backed bindings update.
        layout.setModel(viewModel);

        // Format 0 is sent as "live" and every other value as "virtual"; the send below maps it
        // the same way, so both requests describe the same event.
        viewModel.loadEvents(eventRef.eventId, eventRef.eventType, eventRef.format == 0 ? "live" : "virtual");

        layout.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.sendMessage(eventRef.eventId, eventRef.eventType, eventRef.format == 0 ? "live" : "virtual");
            }
        });
    }

    public static EventDetailFragment newInstance(EventRef eventRef) {
        EventDetailFragment fragment = new EventDetailFragment();

        Bundle args = new Bundle();

        // The reference is stored under the key restoreState reads.
        args.putSerializable("state", eventRef);

        fragment.setArguments(args);

        return fragment;
    }

    private void restoreState(Bundle savedInstanceState) {
        eventRef = (EventRef) savedInstanceState.getSerializable("state");
    }

    @Override
    public void onSelectionChanged(List list) {
        viewModel.onReceiversChanged(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are kept by the fragment across recreation, so they are used in every case.
        restoreState(getArguments());

        // Scoped to this fragment, so the loaded receivers and the send result live only as long
        // as it does.
        viewModel = new ViewModelProvider(this).get(EventsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.log("onCreateView");

        binding = DataBindingUtil.inflate(inflater, LayoutIds2.contactFragment, container, false);

        rootView = binding.getRoot();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.setLifecycleOwner(this);

        setupSessions(binding);

        // Each new receivers object replaces the adapter's items; a null value leaves the list as
        // it stands.
        viewModel.getEvents().observe(getViewLifecycleOwner(), new Observer<Receivers>() {
            @Override
            public void onChanged(Receivers receivers) {
                if (receivers != null) {
                    sessionsAdapter.setItems(receivers.getReceivers());
                }
            }
        });
        // Any non-null response, whatever its content, ends the hosting activity.
        viewModel.getSendResult().observe(getViewLifecycleOwner(), new Observer<ApiResponse>() {
            @Override
            public void onChanged(ApiResponse response) {
                if (response != null) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Serializable so it can travel in the arguments Bundle; the fields are final, so a reference
     * never changes after construction.
     */
    public static class EventRef implements Serializable {
        final long eventId;
        final int eventType;
        final int format;

        public EventRef(long eventId, int eventType, int format) {
            this.eventId = eventId;
            this.eventType = eventType;
            this.format = format;
        }
    }

    public class ListDividerDecoration extends RecyclerView.ItemDecoration {
        private final Paint dividerPaint = new Paint();

        /**
         * The stroke width is the given height in dp converted to pixels for the screen, e.g. 1 dp
         * at a density of 2 gives 2 px.
         */
        public ListDividerDecoration(Context context, int dividerColor, float dividerHeightDp) {
            dividerPaint.setColor(dividerColor);
            dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerHeightDp, context.getResources().getDisplayMetrics()));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row but the last gets a bottom gap equal to the stroke width, truncated to
            // whole pixels, so dividers sit between rows and none trails the list.
            if (((RecyclerView.LayoutParams) view.getLayoutParams()).getAbsoluteAdapterPosition() < state.getItemCount() - 1) {
                outRect.set(0, 0, 0, (int) dividerPaint.getStrokeWidth());
            } else {
                outRect.setEmpty();
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The line goes through the middle of the gap reserved in getItemOffsets: with a 2 px
            // stroke, halfStroke is 1 and the line is drawn one pixel below the child's bottom,
            // filling the gap.
            int halfStroke = (int) (dividerPaint.getStrokeWidth() / 2);

            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                if (lp.getAbsoluteAdapterPosition() < state.getItemCount() - 1) {
                    int left = child.getLeft();
                    int right = child.getRight();

                    int y = child.getBottom() + halfStroke;
                    c.drawLine(left, y, right, y, dividerPaint);
                }
            }
        }
    }
}
