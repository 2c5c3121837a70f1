/*
 * Shows the supplied events in a vertical list, turns a tap on one into an Intent for one of four
 * detail screens, and then closes itself. newInstance stores the arguments. onCreateView inflates
 * the layout, restores the arguments after recreation and calls setupRecyclerView. That method
 * wires the adapter back to this fragment as its click listener, so onEventClick receives the
 * taps.
 */
package calendar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.emails.Activity_EmailCurriculum;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that lists calendar events and opens the matching detail screen when one is tapped. It
 * keeps its arguments in fields and in a Bundle, so a recreated dialog reads them back; it must be
 * built through newInstance.
 */
public class EventsDialogFragment extends AppCompatDialogFragment implements EventListAdapter.OnEventClickListener {
    /**
     * Null after the system recreates the fragment, which is the signal onCreateView uses to
     * reload the fields from the arguments.
     */
    private List<CalendarEvent> events;
    private RecyclerView recyclerView;
    private TextView titleView;
    private LinearLayoutManager layoutManager;
    private String title;
    RelativeLayout rootLayout;
    /**
     * When true, the title view is hidden and the root layout gets extra top and bottom padding
     * instead.
     */
    private boolean hideTitle;

    /**
     * Needs titleView and recyclerView already looked up, so it must run after the findViewById
     * calls in onCreateView. The decoration spacing is 6 dp, converted to pixels for this device.
     */
    private void setupRecyclerView(List data) {
        titleView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
        titleView.setText(title);
        titleView.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(getContext(), 6)));
        recyclerView.setAdapter(new EventListAdapter(getContext(), data, this));
    }

    /**
     * Copies the list into both the field and the arguments, so later changes to the caller's list
     * do not reach the dialog. The Bundle copy is an ArrayList because putSerializable needs a
     * Serializable value.
     */
    public static EventsDialogFragment newInstance(@NonNull List<CalendarEvent> events, String title, boolean hideTitle) {
        EventsDialogFragment dialog = new EventsDialogFragment();
        dialog.events = new ArrayList<>(events);
        dialog.title = title;
        dialog.hideTitle = hideTitle;
        Bundle args = new Bundle();
        args.putSerializable("events", new ArrayList<>(events));
        args.putString("title", title);
        args.putBoolean("hideTitle", hideTitle);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        if (events == null) {
            // Relies on the arguments set by newInstance; the unchecked cast holds because
            // newInstance stored an ArrayList of CalendarEvent.
            events = (List<CalendarEvent>) getArguments().getSerializable("events");
            title = getArguments().getString("title");
            hideTitle = getArguments().getBoolean("hideTitle");
        }
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(LayoutIds2.eventsDialog, null);
        rootLayout = view.findViewById(ViewIds.dialogRoot);
        if(!hideTitle) {
            Dialog dialog = new AlertDialog.Builder(context, StyleIds2.dialogTheme).setView(view).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            // Without a title, the content is pushed down 50 dp and given 20 dp below, both
            // converted to pixels for the screen density.
            rootLayout.setPadding(0, AppUtils.dpToPx(context, 50), 0, AppUtils.dpToPx(context, 20));
        }
        recyclerView = view.findViewById(ViewIds.eventsList);
        titleView = view.findViewById(ViewIds.dialogTitle);
        // A tap that reaches the root view closes the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setupRecyclerView(events);
        return view;
    }

    @Override
    public void onEventClick(CalendarEvent event) {
        AppUtils.log(event.toString());
        Intent intent;
        // expDate and dueDate go to the curriculum screen when the link contains "curriculum" and
        // to the course card otherwise. Any other type goes to the bundle screen when the link
        // contains "bundle" and to the event card otherwise. For example, a "session" event whose
        // link contains "bundle" and whose subType is "ILTEvent" opens Activity_EventBundle with
        // type 0.
        if (event.getType().equals("expDate") || event.getType().equals("dueDate")) {
            if (event.getLink().contains("curriculum")) {
                intent = new Intent(getActivity(), Activity_EmailCurriculum.class);
                Bundle bundle = new Bundle();
                // The extras in this branch are longs, while the course-card branch puts ints
                // under its own keys.
                bundle.putLong("tpId", event.getId());
                bundle.putLong("acadId", Application_Schoox.getInstance().getAcademy().getId());
                intent.putExtras(bundle);
            } else {
                intent = new Intent(getActivity(), Activity_EmailCourseCard.class);
                Bundle bundle = new Bundle();
                bundle.putInt("courseid", event.getId());
                bundle.putInt("acadId", Application_Schoox.getInstance().getAcademy().getId());
                bundle.putBoolean("fromPush", false);
                intent.putExtras(bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            if (event.getLink().contains("bundle")) {
                bundle.putLong("master_id", event.getId());
                bundle.putInt("sequential_index", 0);
                // subType is compared ignoring case, so "iltEvent" and "ILTEVENT" both map to 0,
                // and every other value, including an empty one, maps to 1.
                bundle.putInt("type", event.getSubType().equalsIgnoreCase("iltEvent") ? 0 : 1);
                intent = new Intent(getActivity(), Activity_EventBundle.class);
            } else {
                bundle.putLong("eventId", event.getId());
                bundle.putInt("eventType", event.getSubType().equalsIgnoreCase("iltEvent") ? 0 : 1);
                intent = new Intent(getActivity(), Activity_EventCard.class);
            }
            intent.putExtras(bundle);
        }
        // The dialog is dismissed before the detail screen starts, so it is not left open behind
        // the new screen.
        dismiss();
        startActivity(intent);
    }


    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        // The first item gets double spacing above it; every item gets spacing below it.
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                // With the 6 dp spacing from setupRecyclerView, the first item gets 12 dp above
                // and 6 dp below, and later items get only 6 dp below.
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = spacing;
            }
        }
    }
}
