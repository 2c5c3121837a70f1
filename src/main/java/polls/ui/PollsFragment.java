/*
 * Shows a paged list of polls, either for one group or standalone, fetched from mobile/polls.php.
 * onCreate reads acadId and groupId from the arguments, and onCreateView binds the views.
 * onActivityCreated starts the first LoadPollsTask and registers a local broadcast receiver that
 * swaps an updated poll into the list by id. Each page is appended to the shared polls list that
 * PollsAdapter wraps, and offset and hasMore drive the next load-more request. Clicking a poll
 * opens Activity_Poll with a PollSummary unless the poll can neither be taken nor have its stats
 * viewed.
 */
package polls.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.polls.Activity_Poll;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.ArrayList;

import org.json.JSONObject;

import app.discussion2.Assessment;

import core.schoox.polls2.PollSummary;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class PollsFragment extends Fragment implements LoadMoreListView.OnLoadMoreListener, PollsAdapter.PollClickListener {

    private RecyclerView pollsList;
    private PollsAdapter adapter;
    private EditText searchField;
    private ProgressBar progressBar;
    private String url = AppUtils.baseUrl + "mobile/polls.php";
    /**
     * Accumulates every loaded page. The same instance is given to PollsAdapter, so it must be
     * mutated in place rather than replaced.
     */
    private ArrayList polls = new ArrayList();
    private String search = "";
    /**
     * Start position for the next request, taken from the server's sqlOffset after each page.
     */
    private int offset = 0;
    /**
     * Set from the last response. While it is false, onLoadMore and showPolls switch load-more off
     * in the adapter.
     */
    private boolean hasMore;
    private Button emptyButton;
    /**
     * Both ids are -1 when the arguments lack the key. With no arguments at all they stay 0, and
     * groupId 0 then selects the group action.
     */
    private int academyId;
    private int groupId;
    /**
     * Listens for poll updates that other screens send on the two actions registered in
     * onActivityCreated.
     */
    private BroadcastReceiver pollUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Assessment newPoll = (Assessment) intent.getSerializableExtra("pollStatus");

            // Only the first poll with a matching id is replaced. If none matches, the list is
            // unchanged, but the adapter is still notified.
            for (int i = 0; i < polls.size(); i++) {
                if (newPoll.getId() == ((Assessment) polls.get(i)).getId()){
                    polls.set(i, newPoll);
                    break;
                }
            }
            adapter.notifyDataSetChanged();

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested before the receiver is registered.
        loadPolls();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update-standalone-poll");
        filter.addAction("update-group-poll");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pollUpdateReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            academyId = getArguments().getInt("acadId", -1);
            groupId = getArguments().getInt("groupId", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragment_polls, container, false);

        searchField = view.findViewById(ViewIds.search_field);
        pollsList = view.findViewById(ViewIds.polls_list);
        progressBar = view.findViewById(ViewIds.progress_bar);
        emptyButton = view.findViewById(ViewIds.empty_button);
        emptyButton.setText(AppUtils.getLocalizedString("No Polls available"));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onActivityCreated registered, so it stops receiving
        // broadcasts once the fragment is destroyed.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pollUpdateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", academyId);
        outState.putInt("groupId", groupId);
    }

    @Override
    public void onPollClicked(Assessment assessment) {

        // A poll that can be taken or has viewable stats opens normally. Only when both are false
        // does the user get a message instead.
        if (!assessment.canTakePoll() && !assessment.canViewStats()) {
            AppUtils.showMessage(getActivity(), AppUtils.getLocalizedString("This poll is not available"));
            return;
        }

        openPoll(assessment);

    }

    @Override
    public void onLoadMore() {
        // Requests the next page with the same URL shape as loadPolls, using the offset stored
        // from the previous response.
        if (hasMore == true) {
            new LoadPollsTask().execute(new String[]{url +

                    //if group id is present, add it to the url
                    (groupId != -1 ? "?action=getGroupPolls&groupId=" + groupId : "?action=getStandAlonePolls2") +
                    "&acadId=" + academyId + "&search=" + search + "&offset=" + offset});

        } else {
            // Tells the adapter to stop triggering this callback once the server has reported no
            // more pages.
            adapter.disableLoadMore();
        }
    }

    /**
     * Raw AsyncTask: it fetches the page URL off the main thread, then parses the result and
     * updates the UI in onPostExecute.
     */
    private class LoadPollsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask passes an Object[], so it is copied into a String[] for
            // fetchPolls; params[0] holds the full URL.
            return fetchPolls(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(Object s) {
            // Runs on the main thread, so parsePolls may touch views and the adapter.
            parsePolls((String) s);
        }

        protected String fetchPolls(String... params) {
            // A null result from the request is handled in parsePolls as a generic error.
            String polls = ApiService.INSTANCE.doGetRequest(params[0], true);
            AppUtils.log(polls);
            return polls;
        }

        protected void parsePolls(String result) {

            // The progress bar is hidden first, so it also disappears on the null and exception
            // paths.
            progressBar.setVisibility(View.GONE);

            try {

                // On a failed request the error is shown and the list, offset and hasMore keep
                // their previous values.
                if (result == null) {
                    AppUtils.showGenericError(getActivity());
                    return;
                }

                JSONObject jsonResult = new JSONObject(result);


                // Parsed polls are appended, never replacing earlier ones, so successive pages
                // build up the full list.
                if (jsonResult.has("data")) {
                    for (int i = 0; i < jsonResult.optJSONArray("data").length(); i++) {
                        JSONObject jsonPoll = jsonResult.optJSONArray("data").optJSONObject(i);
                        polls.add(Assessment.fromJson(jsonPoll));
                    }

                }

                // A response without a "hasMore" key is treated as the last page.
                hasMore = jsonResult.has("hasMore") && jsonResult.optBoolean("hasMore", false);

                // The offset is sqlOffset when that key is present and not -1, otherwise 0. For
                // example, sqlOffset 20 makes the next request use offset=20, while -1 or a
                // missing key resets it to 0.
                offset = jsonResult.has("sqlOffset") && jsonResult.optInt("sqlOffset") != -1 ? jsonResult.optInt("sqlOffset") : 0;

                // The adapter is null on the first page, because showPolls only creates it after
                // this point.
                if (adapter != null) {
                    adapter.setLoaded();
                }

                showPolls();

            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showGenericError(getActivity());
            }
        }

    }

    /**
     * The first call creates and attaches the adapter, and later calls only notify it of changes.
     * Either way, it then switches between the empty button and the list.
     */
    private void showPolls() {

        if (pollsList.getAdapter() == null) {
            pollsList.setHasFixedSize(true);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            pollsList.setLayoutManager(linearLayoutManager);

            adapter = new PollsAdapter(pollsList, polls, getActivity(), this, this);
            pollsList.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }

        // An empty result shows the "No Polls available" button in place of the list.
        if (polls == null || polls.isEmpty()) {
            emptyButton.setVisibility(View.VISIBLE);
            pollsList.setVisibility(View.INVISIBLE);
        } else {
            emptyButton.setVisibility(View.INVISIBLE);
            pollsList.setVisibility(View.VISIBLE);
        }

        if (!hasMore) {
            adapter.disableLoadMore();
        }
    }

    /**
     * For example, groupId 5 and academyId 3 give
     * url?action=getGroupPolls&groupId=5&acadId=3&search=&offset=0. A groupId of -1 uses the
     * getStandAlonePolls2 action instead.
     */
    private void loadPolls() {
        new LoadPollsTask().execute(new String[]{url +

                //if group id is present, add it to the url
                (groupId != -1 ? "?action=getGroupPolls&groupId=" + groupId : "?action=getStandAlonePolls2") +

                "&acadId=" + academyId +
                "&search=" + search + "&offset=" + offset});
    }

    /**
     * Copies the fields Activity_Poll needs into a PollSummary extra. isStandalone is set to true
     * for every poll opened from this fragment.
     */
    private void openPoll(Assessment assessment) {

        PollSummary poll = new PollSummary();
        poll.setTitle(assessment.getTitle());
        poll.setId(assessment.getId());
        poll.setDescription(assessment.getDescription());
        poll.setNumOfQuestions(assessment.getQuestionCount());
        poll.setCompleted(assessment.isCompleted());
        poll.setCanViewStats(assessment.canViewStats());
        poll.setCanTakePoll(assessment.canTakePoll());

        Intent startPoll = new Intent(getActivity(), Activity_Poll.class);
        startPoll.putExtra("poll", poll);
        startPoll.putExtra("isStandalone", true);
        getActivity().startActivity(startPoll);

    }

}
