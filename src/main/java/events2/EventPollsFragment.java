/*
 * Shows the polls attached to one event in a RecyclerView and opens the chosen poll in
 * Activity_Poll. newInstance stores the event id and type as arguments, and onCreate reads them
 * along with the current user's academy id. onCreateView binds the list, progress bar and
 * empty-state button, and onActivityCreated starts the first load. PollsLoadTask fetches in the
 * background, then on the main thread refills the shared polls list and refreshes the adapter that
 * wraps that same list. pollStatusReceiver also rewrites entries when a status broadcast arrives,
 * and a successful return from a poll triggers a full reload.
 */
package events2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.polls.Activity_Poll;
import core.schoox.polls2.PollSummary;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventPollsFragment extends BaseFragment implements EventQuestionsAdapter.QuestionClickListener {

    /**
     * The adapter is given this same list object, so every change happens in place and is followed
     * by a notify call; the list is never replaced.
     */
    private ArrayList polls = new ArrayList();
    private Button emptyButton;
    private ProgressBar progressBar;
    /**
     * Comes from the "event_id" argument, or -1 when that key is absent; it stays 0 if there are
     * no arguments at all.
     */
    private long eventId;
    /**
     * 0 selects the "ilt" poll context; any other value selects "vc".
     */
    private int type;
    private RecyclerView pollsList;

    /**
     * Sent as acadId in every poll request.
     */
    private int academyId;
    private String pollsUrl = AppUtils.baseUrl + "mobile/polls.php";
    private EventQuestionsAdapter adapter;

    /**
     * The layout manager and adapter are built only on the first call, with load-more disabled
     * because the list comes from a single request. Later calls only redraw the existing adapter
     * over the refilled list.
     */
    private void setupAdapter() {
        if (pollsList.getAdapter() == null) {
            pollsList.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            pollsList.setLayoutManager(mLayoutManager);
            adapter = new EventQuestionsAdapter(pollsList, polls, getActivity(), null, this);
            pollsList.setAdapter(adapter);
            adapter.disableLoadMore();
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void loadPolls() {
        String context = "ilt";
        if (type != 0) {
            context = "vc";
        }
        // Example: eventId 42, type 1 and academyId 7 request
        // polls.php?action=getEventPolls&eventId=42&context=vc&acadId=7 under the base URL.
        new PollsLoadTask().execute(new String[]{pollsUrl + "?action=getEventPolls&eventId=" + eventId + "&context=" + context + "&acadId=" + academyId});
    }

    private void openPoll(PollSummary poll) {
        // A poll opens only if the user may take it or view its stats; otherwise a translated
        // message is shown. The extra holds a new PollSummary with only the copied fields, not the
        // list's own object.
        if (poll.isCanTakePoll() || poll.isCanViewStats()) {
            PollSummary pollSummary = new PollSummary();
            pollSummary.setTitle(poll.getTitle());
            pollSummary.setId(poll.getId());
            pollSummary.setDescription(poll.getDescription());
            pollSummary.setNumOfQuestions(poll.getNumOfQuestions());
            pollSummary.setCompleted(poll.isCompleted());
            pollSummary.setCanViewStats(poll.isCanViewStats());
            pollSummary.setCanTakePoll(poll.isCanTakePoll());
            Intent i = new Intent(getActivity(), Activity_Poll.class);
            i.putExtra("poll", pollSummary);
            resultLauncher.launch(i);
        } else AppUtils.showMessage(getActivity(), AppUtils.translate("This poll is not available"));
    }

    /**
     * Replaces the first poll whose id matches the broadcast PollSummary, then stops. With no
     * match the list is unchanged, but the adapter still redraws.
     */
    private BroadcastReceiver pollStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PollSummary ps = (PollSummary) intent.getSerializableExtra("pollStatus");
            for (int i = 0; i < polls.size(); i++) {
                if (ps.getId() == ((PollSummary) polls.get(i)).getId()) {
                    polls.set(i, ps);
                    break;
                }

            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Registered as a field initializer, so registration happens during construction, which the
     * Activity Result API requires to happen before the fragment starts.
     */
    ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        onPollActivityResult(result);
    });

    private void onPollActivityResult(ActivityResult result) {
        // Only RESULT_OK reloads; any other result leaves the list as it was.
        if (result.getResultCode() == Activity.RESULT_OK) {
            loadPolls();
        }
    }

    private class PollsLoadTask extends AsyncTask {

        @Override
        protected String doInBackground(Object[] params) {
            // The single URL built by loadPolls is the first element of the copied String array.
            String response = ApiService.INSTANCE.doGetRequest((java.util.Arrays.copyOf(params, params.length, String[].class))[0], true);
            AppUtils.log(response);
            return response;
        }

        @Override
        protected void onPostExecute(Object res) {
            String response = (String) res;

            // The spinner is hidden whatever the outcome.
            progressBar.setVisibility(View.GONE);
            try {
                // A null response shows an error and keeps the previously loaded polls, because
                // the clear runs only for a non-null response.
                if (response != null) {
                    polls.clear();
                    JSONObject jo = new JSONObject(response);
                    // With no "data" key the list stays empty, so the empty-state button becomes
                    // visible.
                    if (jo.has("data")) {
                        for (int i = 0; i < jo.optJSONArray("data").length(); i++) {
                            polls.add(PollSummary.fromJson(jo.optJSONArray("data").optJSONObject(i)));
                        }
                    }
                    // Runs after the list is filled, so the first call creates the adapter with
                    // content and later calls redraw it.
                    setupAdapter();
                    emptyButton.setVisibility(polls.isEmpty() ? View.VISIBLE : View.GONE);
                } else AppUtils.showError(getActivity());
            } catch (Exception e) {
                // A parsing failure is logged and reported the same way as a missing response.
                AppUtils.logException(e);
                AppUtils.showError(getActivity());
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * The keys "event_id" and "type" must match the ones onCreate reads.
     */
    public static EventPollsFragment newInstance(long eventId, int type) {
        EventPollsFragment fragment = new EventPollsFragment();
        Bundle args = new Bundle();
        args.putLong("event_id", eventId);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(PollSummary poll) {
        openPoll(poll);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has bound the views that the task's completion
        // step uses.
        loadPolls();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The academy id comes from the application's current user, not from the arguments.
        academyId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();
        if (getArguments() != null) {
            eventId = getArguments().getLong("event_id", -1);
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragment_event_polls, container, false);
        pollsList = view.findViewById(ViewIds.polls_list);
        progressBar = view.findViewById(ViewIds.polls_progress);
        emptyButton = view.findViewById(ViewIds.polls_empty_button);
        emptyButton.setText(AppUtils.translate("No Polls to show"));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the receiver from changing the list once the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pollStatusReceiver);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys as the arguments.
        outState.putLong("event_id", eventId);
        outState.putInt("type", type);
    }
}
