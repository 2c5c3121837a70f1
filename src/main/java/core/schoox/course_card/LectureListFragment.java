/*
 * Shows a course's steps in a list, with a prerequisites banner, an info banner, an events notice
 * and a refresh indicator above it. The host activity must implement LectureFragmentListener and
 * pushes all state through setSteps once the views exist. setSteps then builds or updates the
 * StepListAdapter and sets each banner's visibility. Row clicks and lecture selections go back to
 * the host, which opens the item or returns a message that is shown in a non-cancelable alert. An
 * enrollment broadcast received between onAttach and onDetach re-runs the events notice check
 * until that check has run once with a list.
 */
package core.schoox.course_card;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.prerequisites.Activity_Prerequisites;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import app.data.local.LectureItem;

import java.util.ArrayList;
import java.util.Map;

import app.discussion2.ContentItem;
import app.discussion2.ListItem;
import app.discussion2.OptionItem;

import res.R;

/**
 * A fragment representing a list of Items.
 * <p>
 * Activities containing this fragment MUST implement the {@link LectureFragmentListener}
 * interface.
 */
public class LectureListFragment extends BaseFragment implements AdapterView.OnItemClickListener, StepListAdapter.StepClickListener
{

    /**
     * Raw list whose elements are cast to ListItem wherever they are read; onCreateView starts it
     * empty and setSteps replaces it.
     */
    private ArrayList items;
    /**
     * Map from item id, boxed as a Long, to LectureItem; it is read on row click and handed to the
     * adapter as its progress map.
     */
    private Map downloads;
    private int courseId;

    /**
     * canClick is cleared for one second after each accepted row click; see onItemClick.
     */
    private boolean canClick = true,
            enrolled;

    private int viewMode;
    private boolean isRefreshing;

    private boolean hasPrerequisites, allPrerequisitesDone, isLocked, autoCheckEvents, isCompleted, isOffline,
            showSteps, showHeader;

    private View rootView;
    private StepListAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;

    private LinearLayout refreshingLayout;
    private TextView refreshingText;

    private Button emptyButton;

    private LectureFragmentListener listener;

    private RelativeLayout prerequisitesLayout, udemyInfoLayout, udemySyncLayout;
    private TextView prerequisitesTitle, udemySyncText,
            prerequisitesSubtitle;
    private ImageView prerequisitesArrow, prerequisitesIcon,
            udemyIcon, udemyCloseIcon;
    private boolean showInfoBanner;
    /**
     * Set once showUdemyNoticeIfNeeded runs with a non-null list and never reset, so after that
     * neither setSteps nor the enrollment receiver repeats the check.
     */
    private boolean eventsChecked = false;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LectureListFragment()
    {
    }

    public static LectureListFragment newInstance()
    {
        return new LectureListFragment();
    }

    /**
     * Stores every flag, then refreshes the list, the prerequisites banner and the info banner in
     * that order. It touches the views directly, so it relies on onCreateView having run first;
     * the host receives this fragment through attachView, which comes later in the lifecycle.
     */
    protected void setSteps(ArrayList items, Map downloads, int viewMode, boolean enrolled,
                           int courseId, boolean hasPrerequisites, boolean allPrerequisitesDone, boolean autoCheckEvents, boolean isLocked, boolean isCompleted, boolean isOffline,
                           boolean showSteps, boolean showHeader, boolean isRefreshing, boolean showInfoBanner)
    {
        this.items = items;
        this.downloads = downloads;
        this.viewMode = viewMode;
        this.enrolled = enrolled;
        this.courseId = courseId;


        this.hasPrerequisites = hasPrerequisites;
        this.allPrerequisitesDone = allPrerequisitesDone;
        this.isLocked = isLocked;
        this.autoCheckEvents = autoCheckEvents;
        this.isCompleted = isCompleted;
        this.isOffline = isOffline;
        this.showSteps = showSteps;
        this.showHeader = showHeader;

        this.isRefreshing = isRefreshing;
        this.showInfoBanner = showInfoBanner;
        updateList();
        updatePrerequisitesVisibility();
        updateInfoVisibility();



        // The events notice is checked only when autoCheckEvents is true and no earlier check ran
        // with a list.
        if (this.eventsChecked == false && autoCheckEvents == true) {
            showUdemyNoticeIfNeeded();
        }
    }

    /**
     * Returns false as soon as an item whose summary equals "event" (ignoring case) is not enabled
     * as an OptionItem. Returns true when no such item exists, including for an empty list.
     */
    private boolean allEventsRegistered()
    {
        for (Object item : items)
        {
            ListItem li = (ListItem) item;
            boolean isEvent = li.getSummary().equalsIgnoreCase("event");
            boolean ok = isEvent ? ((OptionItem) li).isEnabled() : false;
            if (isEvent && !ok)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses between the empty button and the list. With no data and no refresh in progress, the
     * button shows. Otherwise the adapter is built on first use, or updated and redrawn, and the
     * list is shown unless it holds zero items, in which case the button appears again. The
     * progress bar shown by onCreateView is hidden in both branches.
     */
    private void updateList()
    {
        // no list mode shows up when there's no data
        if (items == null && !isRefreshing)
        {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
        } else
        {
            // set data
            if (adapter == null)
            {
                adapter = new StepListAdapter(getContext(), items, downloads, viewMode, enrolled, hasPrerequisites, allPrerequisitesDone, autoCheckEvents, isLocked, isOffline,
                        showSteps, showHeader, showInfoBanner, this);
                listView.setAdapter(adapter);
            } else
            {
                // Reattaches the existing adapter if the list view no longer holds it.
                if (listView.getAdapter() != adapter)
                {
                    listView.setAdapter(adapter);
                }
                adapter.setItems(items);
                adapter.setProgressMap(downloads);
                adapter.setViewMode(viewMode);
                adapter.setHideStatus(enrolled);

                adapter.setHighlightDisabled(autoCheckEvents);
                adapter.setLocked(isLocked);
                adapter.setCompact(allPrerequisitesDone);
                adapter.setShowProgress(hasPrerequisites);
                adapter.setBlocked(isOffline);
                adapter.setReadOnly(showSteps);
                adapter.setHideScores(showInfoBanner);

                adapter.notifyDataSetChanged();
            }
            // The click listener is set on every update, so it is in place whichever branch
            // created the adapter.
            listView.setOnItemClickListener(this);
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);

            listView.setVisibility(View.VISIBLE);

            // An empty but non-null list, such as the one set in onCreateView, reaches this point
            // and shows the empty button instead of the list.
            if (items.size() == 0)
            {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the prerequisites screen in mode 1 for this course and the current academy. Clicks are
     * ignored when the course has prerequisites and all of them are done.
     */
    private View.OnClickListener prerequisitesClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (LectureListFragment.this.hasPrerequisites && LectureListFragment.this.allPrerequisitesDone)
            {
                return;
            }

            Intent newActivity = new Intent(getActivity(), Activity_Prerequisites.class);
            Bundle b = new Bundle();
            b.putInt("mode", 1);
            b.putInt("courseId", LectureListFragment.this.courseId);
            b.putInt("academyId", Application_Schoox.getInstance().getAcademy().getId());
            newActivity.putExtras(b);
            startActivity(newActivity);
        }
    };

    /**
     * Shows the banner only for courses with prerequisites and then styles it;
     * updatePrerequisitesView hides the layout again when all prerequisites are done.
     */
    private void updatePrerequisitesVisibility()
    {
        if (hasPrerequisites)
        {
            prerequisitesLayout.setVisibility(View.VISIBLE);

            updatePrerequisitesView();
        } else
        {
            prerequisitesLayout.setVisibility(View.GONE);
        }
    }

    private void updateInfoVisibility()
    {
        if (showInfoBanner)
        {
            udemyInfoLayout.setVisibility(View.VISIBLE);
        } else
        {
            udemyInfoLayout.setVisibility(View.GONE);
        }
    }

    private void updatePrerequisitesView()
    {
        prerequisitesTitle.setTypeface(AppUtils.typeface, Typeface.BOLD);
        prerequisitesSubtitle.setTypeface(AppUtils.typeface, Typeface.ITALIC);

        // Completed state: the layout, subtitle, arrow and icon are hidden, and the title gets the
        // completed text and color. The other branch shows them with the pending text and colors.
        if (allPrerequisitesDone)
        {
            prerequisitesLayout.setVisibility(View.GONE);
            prerequisitesSubtitle.setVisibility(View.GONE);
            prerequisitesLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.prerequisites_completed_background));
            prerequisitesArrow.setVisibility(View.GONE);
            prerequisitesIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_prerequisites_completed));
            prerequisitesIcon.setVisibility(View.GONE);

            String text = AppUtils.translate("All prerequisites are completed");

            prerequisitesTitle.setText(text);
            prerequisitesTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.prerequisites_completed_text));
        } else
        {
            prerequisitesSubtitle.setVisibility(View.VISIBLE);
            prerequisitesArrow.setVisibility(View.VISIBLE);
            prerequisitesIcon.setVisibility(View.VISIBLE);
            prerequisitesIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_prerequisites));
            prerequisitesLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.prerequisites_background));
            prerequisitesTitle.setText(AppUtils.translate("Prerequisites"));
            prerequisitesTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.prerequisites_text));
            prerequisitesSubtitle.setText(AppUtils.translate("Steps will be available after you complete prerequisites"));
        }
    }

    /**
     * Shows the events notice when the list holds at least one event item, some event item is not
     * enabled, and AppUtils.shouldShowEventsNotice returns true for courseId; otherwise it hides
     * the notice. A null list returns before eventsChecked is set, so a later call can retry.
     * Example: one enabled and one disabled event make allEventsRegistered false, so the notice
     * shows if shouldShowEventsNotice agrees.
     */
    private void showUdemyNoticeIfNeeded()
    {
        if (items == null)
        {
            return;
        }
        this.eventsChecked = true;

        for (Object item : items)
        {
            ListItem li = (ListItem) item;
            if (!li.getSummary().equalsIgnoreCase("event")) continue;

            // allEventsRegistered scans the whole list, so it gives the same answer on each event
            // item reached.
            boolean allRegistered = allEventsRegistered();

            if (allRegistered == false && AppUtils.shouldShowEventsNotice(courseId))
            {
                udemySyncLayout.setVisibility(View.VISIBLE);
                return;
            }
        }

        udemySyncLayout.setVisibility(View.GONE);
    }
    /**
     * Hides the notice and asks AppUtils to dismiss it for this course. It takes a View so it can
     * serve directly as the close icon's click listener.
     */
    private void dismissUdemyNotice(View view)
    {
        udemySyncLayout.setVisibility(View.GONE);
        AppUtils.dismissEventsNotice(courseId);
    }
    /**
     * Shows the message in a dialog with an OK button, hosted by the child fragment manager and
     * not dismissible by cancelling.
     */
    protected void showAlert(String message)
    {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        DialogFragment newFragment = builder.setMessage(message).setOkText(AppUtils.translate("OK")).build();
        newFragment.show(getChildFragmentManager(), "SchooxAlertDialogFragment");
        newFragment.setCancelable(false);
    }

    /**
     * isLockedData picks the reloading text over the refreshing text; hiding the layout leaves the
     * last text in place.
     */
    public void showSyncProgress(boolean show, boolean isLockedData)
    {
        if (show)
        {
            refreshingLayout.setVisibility(View.VISIBLE);
            String refreshingString = isLockedData ? AppUtils.translate("Reloading Data") : AppUtils.translate("Refreshing Data");

            refreshingText.setText(refreshingString);
        } else
        {
            refreshingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws rows without new data. Before updateList has built the adapter, it only logs an
     * error.
     */
    protected void refreshSteps()
    {
        if (adapter == null)
            AppUtils.logError("lecture adapter is null");
        else
            adapter.notifyDataSetChanged();
    }

    /**
     * Mode 2 shows the item's own message, but only to users who are not enrolled.
     */
    @Override
    public void onLectureSelected(ContentItem lcontent)
    {
        // The host opens the content first; the returned mode then decides whether the content's
        // message is shown.
        int mode = listener.openLectureAndGetMode(lcontent);
        if (mode == 2 && !enrolled)
        {
            showAlert(lcontent.getMessage());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the host receives a fragment whose views
        // already exist and can call setSteps without hitting null views.
        listener.attachView(this);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Any context that does not implement the listener throws. The receiver registered here is
        // removed in onDetach.
        if (context instanceof LectureFragmentListener)
        {
            listener = (LectureFragmentListener) context;
            IntentFilter f = new IntentFilter();
            f.addAction("enroll-course");
            f.addAction("enroll-course-pending");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(enrollReceiver, f);

        } else
        {
            throw new RuntimeException(context.toString() + " must implement OnLectureFragmentInteraction");
        }
    }

    private final BroadcastReceiver enrollReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String intentName = intent.getAction();
            if (intentName == null)
            {
                return;
            }
            // Either enrollment action counts, compared case-insensitively.
            boolean finish = intentName
                    .equalsIgnoreCase("enroll-course")
                    || intentName.equalsIgnoreCase("enroll-course-pending");


            // Re-runs the notice check only while it has not yet run with a list.
            if (finish && (eventsChecked == false))
            {
                showUdemyNoticeIfNeeded();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // items starts as an empty list so that onItemClick and the notice check have a list
        // before setSteps runs. The progress bar shows and the list stays hidden until updateList
        // runs.
        rootView = inflater.inflate(R.layout.fragment_lecture_list, container, false);
        items = new ArrayList();
        emptyButton = rootView.findViewById(R.id.empty_button);
        emptyButton.setTypeface(AppUtils.typeface);
        emptyButton.setText(AppUtils.translate("No steps to show"));

        progressBar = rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        listView = rootView.findViewById(android.R.id.list);
        listView.setVisibility(View.GONE);

        prerequisitesLayout = rootView.findViewById(R.id.prerequisites_layout);
        prerequisitesTitle = rootView.findViewById(R.id.prerequisites_title);
        prerequisitesSubtitle = rootView.findViewById(R.id.prerequisites_subtitle);
        prerequisitesArrow = rootView.findViewById(R.id.prerequisites_arrow);
        prerequisitesIcon = rootView.findViewById(R.id.prerequisites_icon);
        prerequisitesLayout.setOnClickListener(prerequisitesClickListener);


        udemyInfoLayout = rootView.findViewById(R.id.udemy_info_layout);

        udemyIcon = rootView.findViewById(R.id.udemy_info_icon);
        udemyIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_notice));

        udemySyncText = rootView.findViewById(R.id.udemy_sync_text);
        udemySyncText.setText(AppUtils.translate("When does Udemy progress sync? Your Udemy progress syncs every 8 hours. In the meantime, keep exploring unfinished sections of this course on Udemy."));

        udemySyncLayout = rootView.findViewById(R.id.events_notice_layout);
        udemyCloseIcon = rootView.findViewById(R.id.events_notice_close);

        ((ImageView) rootView.findViewById(R.id.events_notice_icon)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_notice));

        ((TextView) rootView.findViewById(R.id.events_notice_text)).setText(AppUtils.translate("Enrolling in a course won't automatically register you for its events. To reserve your spot, find the events you want and register separately."));

        // The close icon hides the events notice and records the dismissal for this course.
        udemyCloseIcon.setOnClickListener(this::dismissUdemyNotice);


        refreshingLayout = rootView.findViewById(R.id.refreshing_layout);
        refreshingLayout.setVisibility(View.GONE);
        refreshingText = rootView.findViewById(R.id.refreshing_text);
        refreshingText.setText(AppUtils.translate("Refreshing Data"));


        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Undoes onAttach: the listener reference is dropped and the enrollment receiver is
        // unregistered.
        listener = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(enrollReceiver);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Debounce example: with taps at 0 ms and 400 ms, the second is ignored; a tap at 1100 ms
        // is accepted because the posted runnable has reset canClick by then.
        if (!canClick)
        {
            return;
        } else
        {
            // ignore further clicks for one second
            canClick = false;
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    canClick = true;
                }
            }, 1000);
        }

        ListItem item = (ListItem) items.get(position);
        int i = item.getId();

        // The id is boxed as a Long, so only entries stored under Long keys match; a null entry
        // takes the host branch.
        LectureItem lec = (LectureItem) downloads.get((long) i);
        if (lec != null && lec.isDownloaded())
        {
            showAlert(AppUtils.translate("Some downloads are expired and have become inaccessible. Please download again to continue having offline access"));
        } else
        {

            // The host opens the step or returns a message; null or an empty string leads to no
            // alert.
            String alertMessage = listener.openStepOrGetBlockMessage((ListItem) items.get(position));
            if (alertMessage != null && !"".equalsIgnoreCase(alertMessage))
            {
                showAlert(alertMessage);
            }
        }
    }

    @Override
    public void onResume()
    {

        // Redraws existing rows on each resume; before the adapter exists there is nothing to
        // redraw.
        super.onResume();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Contract the host activity must fulfil. It opens lectures (answering with its mode) and
     * steps (answering with the block message of a step that cannot open), and receives this
     * fragment once its activity is created.
     */
    protected interface LectureFragmentListener
    {

        int openLectureAndGetMode(ContentItem lcontent);

        /**
         * Called from onActivityCreated, after the fragment's views exist.
         */
        void attachView(LectureListFragment fragment);

        /**
         * A null or empty result leads to no alert in onItemClick.
         */
        String openStepOrGetBlockMessage(ListItem item);

    }
}
