/*
 * Shows the details of one coaching session and lets the viewer rate it. The activity-scoped view
 * model publishes the session through sessionIdData, which onViewCreated observes.
 * onSessionChanged drops null and still-loading values, and renderSession fills the status,
 * progress, schedule, topic, description, review, calendar, location and decline sections. Rating
 * picks flow from StepListAdapter into onStepSelected, which sets selectedRating for postReview or
 * updateReview; these and deleteReview send their requests back through the same view model. The
 * host hears about each render through SessionListener, taken from newInstance or, if that is
 * null, from the host activity.
 */
package core.schoox.coaching.coaching_card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.skills.model.FlagHolder;

import app.model.SessionFeedback;
import app.model.CoachingSession;
import app.model.FormListAdapter;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SessionCardFragment extends BaseFragment implements StepListAdapter.StepSelectionListener {

    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressPercentText;
    private TextView formItemsText;

    private TextView statusText;
    private TextView dateText;
    private TextView timeText;
    private TextView durationText;
    private LinearLayout recurringLayout;
    private TextView recurringText;
    private TextView topicText;
    private RecyclerView topicList;

    private LinearLayout descriptionLayout;
    private TextView descriptionText;
    private LinearLayout reviewContainer;
    private LinearLayout ratingContainer;

    private RecyclerView ratingList;

    private EditText reviewInput;
    private Button postButton;
    private Button deleteButton;

    private LinearLayout calendarLayout;
    private TextView addToCalendarButton;
    private TextView locationText;
    private TextView openMapsButton;

    private LinearLayout declineLayout;
    private TextView declineButton;

    private LinearLayout learnerReviewLayout;
    private RoundedImageView learnerAvatar;
    private TextView learnerName;
    private TextView learnerPostedDate;
    private LinearLayout starsLayout;
    private TextView learnerReviewText;

    /**
     * Rebuilt with five FlagHolder entries on every setupRating call. The adapter and
     * renderExistingReview work on this same list, so flags set there show up in the rating row.
     */
    private ArrayList ratingItems;
    /**
     * Rating sent by postReview or updateReview. It is set from an existing review's rate or from
     * the step the user picks, and otherwise keeps its last value.
     */
    private int selectedRating;

    /**
     * Set only by newInstance, so it is lost when the system recreates the fragment; renderSession
     * then falls back to the host activity.
     */
    private SessionListener listener;

    private CoachingCardViewModel viewModel;

    private long sessionId;

    /**
     * Clears the typed comment and disables posting until onStepSelected picks a rating. It also
     * restores the plain "Post" label in case the button still reads "Post Updated".
     */
    private void resetReviewInput() {
        reviewInput.getText().clear();
        postButton.setEnabled(false);
        postButton.setText(AppUtils.translate("Post"));
    }

    /**
     * Looks up every view once and writes the translated static labels. It must run before any
     * render, which holds because onCreateView calls it and observation only starts in
     * onViewCreated.
     */
    private void bindViews(View view) {
        ((TextView) view.findViewById(ViewIds.dP)).setText(AppUtils.translate("Status:"));
        statusText = view.findViewById(ViewIds.cP);
        progressLayout = view.findViewById(ViewIds.gs);
        ((TextView) view.findViewById(ViewIds.UW)).setText(AppUtils.translate("Progress:"));
        progressBar = view.findViewById(ViewIds.Xx);
        progressPercentText = view.findViewById(ViewIds.WW);
        formItemsText = view.findViewById(ViewIds.nP);
        ((TextView) view.findViewById(ViewIds.SQ)).setText(AppUtils.translate("Date:"));
        dateText = view.findViewById(ViewIds.RQ);
        ((TextView) view.findViewById(ViewIds.gZ)).setText(AppUtils.translate("Time:"));
        timeText = view.findViewById(ViewIds.fZ);
        ((TextView) view.findViewById(ViewIds.OR)).setText(AppUtils.translate("Duration:"));
        durationText = view.findViewById(ViewIds.MR);
        recurringLayout = view.findViewById(ViewIds.is);
        ((TextView) view.findViewById(ViewIds.vX)).setText(AppUtils.translate("Recurring:"));
        recurringText = view.findViewById(ViewIds.uX);
        ((TextView) view.findViewById(ViewIds.rZ)).setText(AppUtils.translate("Topic"));
        topicText = view.findViewById(ViewIds.qZ);
        topicList = view.findViewById(ViewIds.vA);
        // Topic custom fields stack vertically, while the rating list below is laid out as one
        // horizontal row.
        LinearLayoutManager m = new LinearLayoutManager(getContext());
        topicList.setLayoutManager(m);
        descriptionLayout = view.findViewById(ViewIds.Xr);
        ((TextView) view.findViewById(ViewIds.jR)).setText(AppUtils.translate("Description"));
        descriptionText = view.findViewById(ViewIds.hR);
        reviewContainer = view.findViewById(ViewIds.ks);
        ratingContainer = view.findViewById(ViewIds.ns);
        ((TextView) view.findViewById(ViewIds.KX)).setText(AppUtils.translate("Your Review"));
        ((TextView) view.findViewById(ViewIds.LX)).setText(AppUtils.translate("Evaluate your experience with this session"));
        ratingList = view.findViewById(ViewIds.EA);
        LinearLayoutManager ratingLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        ratingList.setLayoutManager(ratingLayoutManager);
        reviewInput = view.findViewById(ViewIds.Wi);
        reviewInput.setHint(AppUtils.translate("Add your review here"));
        postButton = view.findViewById(ViewIds.t5);
        postButton.setText(AppUtils.translate("Post"));
        deleteButton = view.findViewById(ViewIds.s5);
        deleteButton.setText(AppUtils.translate("Delete"));
        learnerReviewLayout = view.findViewById(ViewIds.ls);
        ((TextView) view.findViewById(ViewIds.JX)).setText(AppUtils.translate("Learner's Review"));
        learnerAvatar = view.findViewById(ViewIds.dD);
        learnerName = view.findViewById(ViewIds.mW);
        learnerPostedDate = view.findViewById(ViewIds.IX);
        starsLayout = view.findViewById(ViewIds.ms);
        learnerReviewText = view.findViewById(ViewIds.HX);
        ((TextView) view.findViewById(ViewIds.mO)).setText(AppUtils.translate("Decline this session"));
        ((TextView) view.findViewById(ViewIds.nO)).setText(AppUtils.translate("Let your coach know if you can't attend this session"));
        declineLayout = view.findViewById(ViewIds.Vr);
        declineButton = view.findViewById(ViewIds.lO);
        declineButton.setText(AppUtils.translate("Decline Session"));
        calendarLayout = view.findViewById(ViewIds.Sr);
        ((TextView) view.findViewById(ViewIds.yM)).setText(AppUtils.translate("Add to Calendar"));
        ((TextView) view.findViewById(ViewIds.zM)).setText(AppUtils.translate("Import this session in your calendar"));
        addToCalendarButton = view.findViewById(ViewIds.xM);
        addToCalendarButton.setText(AppUtils.translate("Add to Calendar"));
        ((TextView) view.findViewById(ViewIds.I00)).setText(AppUtils.translate("View location"));
        ((TextView) view.findViewById(ViewIds.J00)).setText(AppUtils.translate("Get directions to the location"));
        locationText = view.findViewById(ViewIds.H00);
        openMapsButton = view.findViewById(ViewIds.G00);
        openMapsButton.setText(AppUtils.translate("Open in Maps"));
    }

    /**
     * Null and still-loading values are ignored, so the content already rendered stays on screen
     * until a loaded session arrives.
     */
    private void onSessionChanged(CoachingSession session) {
        if (session == null) return;
        if (!session.isLoading()) {
            renderSession(session);
        }
    }

    /**
     * Builds a calendar insert intent prefilled with title, location, times and description. The
     * begin and end times come from parsing the session's start and end text in the user's
     * calendar, and startActivity hands the intent to whichever app handles calendar inserts.
     */
    private void addToCalendar(String userName, CoachingSession session, View view) {
        Intent addToCalendarIntent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, userName + "'s Coaching Session")
                .putExtra(CalendarContract.Events.EVENT_LOCATION, session.getAddress())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, DateTimeUtils.parseMillisInUserCalendar(session.getStartText()))
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, DateTimeUtils.parseMillisInUserCalendar(session.getEndText()))
                .putExtra(CalendarContract.Events.DESCRIPTION, session.getDescription());
        startActivity(addToCalendarIntent);
    }

    private void openMaps(CoachingSession session, View view) {
        // Locale.ENGLISH keeps a decimal point in %f whatever the device locale, so 37.5 becomes
        // "37.500000" and not "37,500000", which would break the geo URI. The coordinates appear
        // twice so the query also targets that same point.
        String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f", session.getLatitude(), session.getLongitude(), session.getLatitude(), session.getLongitude());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }

    private void openDeclineSession(CoachingSession session, View view) {
        // The decline screen receives only the session's cancel attendance URL, under the extra
        // key "cancelAttendanceURL".
        Intent declineSession = new Intent(getActivity(), Activity_DeclineSession.class);
        declineSession.putExtra("cancelAttendanceURL", session.getCancelAttendanceUrl());
        startActivity(declineSession);
    }

    /**
     * Sends a first review to the session's upsert rate URL with the typed comment and
     * selectedRating. The post button stays disabled until a new rating pick or the next render
     * enables it again, which keeps a repeated tap from sending a second request.
     */
    private void postReview(CoachingSession session, View view) {
        postButton.setEnabled(false);
        viewModel.rateSession(
                session.getUpsertRateUrl(),
                reviewInput.getText().toString(),
                selectedRating
        );
    }

    /**
     * Same request as postReview, but it uses the existing review's own upsert URL instead of the
     * session's.
     */
    private void updateReview(SessionFeedback feedback, View view) {
        postButton.setEnabled(false);
        viewModel.rateSession(
                feedback.getUpsertUrl(),
                reviewInput.getText().toString(),
                selectedRating
        );
    }

    /**
     * Deletion goes through loadStatus with the review's delete URL. The delete button stays
     * disabled until a later render enables it again.
     */
    private void deleteReview(SessionFeedback feedback, View view) {
        deleteButton.setEnabled(false);
        viewModel.loadStatus(feedback.getDeleteUrl());
    }

    /**
     * The id goes into the arguments and survives recreation; the listener is a plain field and
     * does not.
     */
    public static SessionCardFragment newInstance(long id, SessionListener listener) {
        SessionCardFragment fragment = new SessionCardFragment();
        Bundle args = new Bundle();
        args.putLong("sessionId", id);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    private void renderSession(CoachingSession session) {
        // Status 2 takes precedence over the state, so a canceled session reads "Canceled"
        // whatever its state. Otherwise states 1, 2 and 3 map to Incomplete, Draft and Completed.
        if (session.getStatus() == 2) {
            statusText.setText(AppUtils.translate("Canceled"));
        } else {
            switch (session.getState()) {
                case 1: statusText.setText(AppUtils.translate("Incomplete")); break;
                case 2: statusText.setText(AppUtils.translate("Draft")); break;
                case 3: statusText.setText(AppUtils.translate("Completed")); break;
            }
        }

        // Progress shows only when the viewer is not the coachee, the session has a form link and
        // the session cannot be booked. For example, 3 outcomes of 4 items reads "3 out of 4 form
        // items" beside the progress value followed by "%".
        if (session.getCoacheeId() != Application_Schoox.getInstance().getUserId()
                && AppUtils.nullIfEmpty(session.getFormHref()) != null
                && !session.canBookSession()) {
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(session.getProgress());
            progressPercentText.setText(session.getProgress() + "%");
            formItemsText.setText(String.format(
                    AppUtils.translate("%d out of %d form items"),
                    session.getOutcomes(),
                    session.getItems()
            ));
        } else {
            progressLayout.setVisibility(View.GONE);
        }

        // Date and time both come from the start time in millis, while the duration below is
        // computed from the start and end text.
        dateText.setText(DateTimeUtils.formatDefaultDateMillis(session.getStartTime()));
        timeText.setText(DateTimeUtils.formatDateTimeMillis(session.getStartTime()));
        durationText.setText(formatDuration(session.getStartText(), session.getEndText()));

        if (session.getRecurrence() != null) {
            recurringLayout.setVisibility(View.VISIBLE);
            recurringText.setText(session.getRecurrence().getMeasurementText());
        } else {
            recurringLayout.setVisibility(View.GONE);
        }

        // Only a null title shows the translated "Without Topic"; an empty title is shown as it
        // is.
        topicText.setText(
                session.getTopicTitle() == null
                        ? AppUtils.translate("Without Topic")
                        : session.getTopicTitle()
        );

        // A new adapter is attached on each render, so the list always reflects the latest custom
        // fields.
        if (session.getCustomFields() != null && !session.getCustomFields().isEmpty()) {
            FormListAdapter topicAdapter = new FormListAdapter();
            topicAdapter.setItems(session.getCustomFields());
            topicList.setAdapter(topicAdapter);
            topicList.setVisibility(View.VISIBLE);
        } else {
            topicList.setVisibility(View.GONE);
        }

        if (session.getDescription() != null && !session.getDescription().isEmpty()) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(session.getDescription());
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }

        // After recreation the host activity is used instead; it must implement SessionListener,
        // or the cast throws.
        if (listener == null) {
            listener = (SessionListener) getActivity();
        }
        // This runs after the status label is set, so the host receives the same translated text
        // the card shows, with canBookSession passed as its canReschedule flag.
        listener.updateSessionStatus(
                statusText.getText().toString(),
                session.canBookSession()
        );

        // Reviews appear only for state 3 (Completed). The viewer's own rating row needs a
        // non-empty upsert rate URL, and the learner's review needs another party's rate.
        if (session.getState() == 3) {
            if (AppUtils.nullIfEmpty(session.getUpsertRateUrl()) != null) {
                reviewContainer.setVisibility(View.VISIBLE);
                ratingContainer.setVisibility(View.VISIBLE);
                setupRating(session);
            } else {
                ratingContainer.setVisibility(View.GONE);
            }

            if (session.getOtherRate() != null) {
                reviewContainer.setVisibility(View.VISIBLE);
                learnerReviewLayout.setVisibility(View.VISIBLE);

                String userName;
                // The middle-name check reads the coachee's middle name, matching the name it
                // builds.
                if (AppUtils.nullIfEmpty(session.getCoacheeMiddleName()) != null) {
                    userName = session.getCoacheeFirstName() + " " + session.getCoacheeMiddleName() + " " + session.getCoacheeLastName();
                } else {
                    userName = session.getCoacheeFirstName() + " " + session.getCoacheeLastName();
                }
                renderLearnerReview(session.getCoacheePhotoUrl(), userName, session.getOtherRate());
            } else {
                learnerReviewLayout.setVisibility(View.GONE);
            }
        } else {
            reviewContainer.setVisibility(View.GONE);
        }

        // The coachee name, with the middle name included only when it is non-empty, becomes the
        // calendar title. For example, first name "A" and last name "B" give "A B's Coaching
        // Session".
        String fullName;
        if (AppUtils.nullIfEmpty(session.getCoacheeMiddleName()) != null) {
            fullName = session.getCoacheeFirstName() + " " + session.getCoacheeMiddleName() + " " + session.getCoacheeLastName();
        } else {
            fullName = session.getCoacheeFirstName() + " " + session.getCoacheeLastName();
        }

        // The calendar entry is offered only when an ICS download URL exists and the session
        // cannot be booked. The intent itself is built from the session fields, not from that URL.
        if (AppUtils.nullIfEmpty(session.getDownloadIcsUrl()) != null && !session.canBookSession()) {
            calendarLayout.setVisibility(View.VISIBLE);
            addToCalendarButton.setOnClickListener(v -> addToCalendar(fullName, session, v));
        } else {
            calendarLayout.setVisibility(View.GONE);
        }

        // Location text and the maps button are set on every render without a visibility check.
        // The button uses the session's latitude and longitude, not the address.
        locationText.setText(session.getAddress());
        openMapsButton.setOnClickListener(v -> openMaps(session, v));

        // Declining is offered only while a non-empty cancel attendance URL is present.
        if (AppUtils.nullIfEmpty(session.getCancelAttendanceUrl()) != null) {
            declineLayout.setVisibility(View.VISIBLE);
            declineButton.setOnClickListener(v -> openDeclineSession(session, v));
        } else {
            declineLayout.setVisibility(View.GONE);
        }

        // Called at the end of each completed render, after every section above has been updated.
        listener.onSessionUpdated();
    }

    /**
     * Loads the avatar with one drawable serving as both placeholder and error image, then builds
     * the star row, the posted date and the optional comment.
     */
    private void renderLearnerReview(String photoUrl, String userName, SessionFeedback rate) {

        Picasso.get()
                .load(photoUrl)
                .fit()
                .placeholder(DrawableRes.X6)
                .error(DrawableRes.X6)
                .into(learnerAvatar);

        learnerName.setText(userName);

        String postedDate = AppUtils.translate("Posted on:") + " " + DateTimeUtils.formatStoredDateWithPattern(rate.getCreationTime(), "MMM d, yyyy");
        learnerPostedDate.setText(postedDate);

        // Clearing the row first keeps repeated renders from stacking extra stars.
        starsLayout.removeAllViews();

        // A rate of 3 adds three LayoutIds2.O7 views and then two LayoutIds2.P7 views, five in
        // total. A rate of 5 or more adds none of the second kind.
        for (int i = 0; i < rate.getRate(); i++) {
            starsLayout.addView(getLayoutInflater().inflate(LayoutIds2.O7, null));
        }

        for (int i = rate.getRate(); i < 5; i++) {
            starsLayout.addView(getLayoutInflater().inflate(LayoutIds2.P7, null));
        }

        // A null or empty comment hides the text view instead of showing a blank line.
        if (AppUtils.nullIfEmpty(rate.getComment()) != null) {
            learnerReviewText.setVisibility(View.VISIBLE);
            AppUtils.setText(learnerReviewText, rate.getComment());
        } else {
            learnerReviewText.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the rating UI for a rateable session: five cleared flag holders, a post button that
     * sends a new review, then either the viewer's existing review or an empty input.
     * renderExistingReview must run after ratingItems is rebuilt, because it sets flags by index
     * into that list.
     */
    private void setupRating(CoachingSession session) {
        deleteButton.setVisibility(View.GONE);
        postButton.setVisibility(View.VISIBLE);

        postButton.setOnClickListener(view -> {
            postReview(session, view);
        });

        ratingItems = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            ratingItems.add(new FlagHolder());
        }

        StepListAdapter flagAdapter = new StepListAdapter();

        if (session.getMyRate() != null) {
            renderExistingReview(session.getMyRate());
        } else {
            resetReviewInput();
        }

        flagAdapter.setSteps(ratingItems);
        flagAdapter.setListener(this);
        ratingList.setAdapter(flagAdapter);
    }

    /**
     * Loads the viewer's own review into the editor and rewires the buttons to act on it. A rate
     * of 4 marks flags 0 to 3 and leaves flag 4 clear, and selectedRating starts at 4 so an
     * unchanged update resends it.
     */
    private void renderExistingReview(SessionFeedback rate) {
        selectedRating = rate.getRate();

        for (int i = 0; i < rate.getRate(); i++) {
            ((FlagHolder) ratingItems.get(i)).setFlag(true);
        }

        AppUtils.setText(reviewInput, rate.getComment());

        // Whether the post or delete action appears depends on its URL being non-empty.
        if (AppUtils.nullIfEmpty(rate.getUpsertUrl()) != null) {
            postButton.setVisibility(View.VISIBLE);
            postButton.setText(AppUtils.translate("Post Updated"));
            postButton.setEnabled(true);
            postButton.setOnClickListener(v -> updateReview(rate, v));
        } else {
            postButton.setVisibility(View.GONE);
        }

        if (AppUtils.nullIfEmpty(rate.getDeleteUrl()) != null) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(true);
            deleteButton.setOnClickListener(v -> deleteReview(rate, v));
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public String formatDuration(String startDateText, String endDateText) {
        // Both texts are parsed as UTC millis, and the gap is turned into whole minutes with
        // seconds dropped. A 5,400,000 ms gap gives hour 1 and minute 30, so "90 min", while a
        // 59-second gap gives "0 min".
        long startMillis = DateTimeUtils.parseUtcMillis(startDateText);
        long endMillis = DateTimeUtils.parseUtcMillis(endDateText);

        long diff = endMillis - startMillis;

        // The difference is read as a UTC time of day, so it must stay under a day. HOUR_OF_DAY is
        // the 24-hour field, so a 13h05 gap gives 13*60+5 = "785 min". A negative gap (end before
        // start) also comes out as a time-of-day value, not a negative count.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(diff);

        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);

        return ((hours * 60) + minutes) + " min";
    }

    @Override
    public void onStepSelected(int currentStep) {
        // The picked step replaces selectedRating and enables posting, even when no comment has
        // been typed.
        selectedRating = currentStep;
        postButton.setEnabled(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Scoped to the activity, so this fragment and any other fragment of the same activity
        // share one CoachingCardViewModel and its data.
        viewModel = new ViewModelProvider(requireActivity()).get(CoachingCardViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.y4, null);
        // Saved state wins over the arguments. When neither exists, sessionId stays 0.
        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getLong("sessionId");
        } else {
            if (getArguments() != null) {
                sessionId = getArguments().getLong("sessionId");
            }
        }
        bindViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong("sessionId", sessionId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view lifecycle stops updates when the view is destroyed and
        // subscribes again with the next view, so a render never runs against released views.
        viewModel.sessionIdData.observe(getViewLifecycleOwner(), session -> {
            onSessionChanged(session);
        });
    }

    /**
     * Implemented by the host. updateSessionStatus receives the shown status and canBookSession,
     * and onSessionUpdated follows each completed render.
     */
    public interface SessionListener {
        public void updateSessionStatus(String status, boolean canReschedule);
        public void onSessionUpdated();
    }
}
