/*
 * Loads a training's members page by page from the URL in its arguments and shows them in a
 * load-more list, with a progress bar and an empty-state button. onStart fires the first load, and
 * reaching the end of the list fires further loads that replace "&all=0" with the count already
 * held. Each response goes into members and then into a MemberListAdapter, and replaceTask keeps
 * only one MembersLoadTask running. Unfiltered responses are also handed to the parent and kept in
 * allMembers, which refreshList restores before reloading. Tapping a member opens the task screen
 * for that member.
 */
package training;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import core.schoox.job_training.Activity_Tasks;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class MembersFragment extends Fragment {
    private LoadMoreListView listView;
    private ProgressBar progressBar;
    private Button emptyButton;
    /**
     * Rows loaded so far; a first load clears it and a load-more appends to it, and its size
     * drives the next page offset and the click guard.
     */
    private ArrayList members;
    /**
     * Copy of members taken after the last response whose URL had no search term; refreshList uses
     * it to restore the unfiltered list.
     */
    private ArrayList allMembers;
    private Context context;
    private SharedPreferences prefs;
    /**
     * applySearch rewrites the search part of this URL, while its "&all=0" part stays in place so
     * each page URL can be derived from it.
     */
    private String url;
    private Fragment parentFragment;
    private int trainingId;
    private String trainingTitle;
    private boolean canSeeEvaluation;
    private View rootView;

    /**
     * The parent must be a TrainingParticipantsFragment; a failed cast or any error while it loads
     * the JSON is logged and ignored.
     */
    private void updateParent(JSONObject unit) {
        try {
            ((TrainingParticipantsFragment) parentFragment).loadFromJson(unit);
        } catch (Exception exc) {
            AppUtils.logException(exc);
        }
    }

    private AsyncTask currentTask;

    /**
     * Cancelling the running load before recording the new one keeps a superseded response from
     * reaching handleResponse, since AsyncTask skips onPostExecute for cancelled tasks; passing
     * null only cancels.
     */
    private void replaceTask(AsyncTask task) {
        if (currentTask != null)
            currentTask.cancel(true);
        currentTask = task;
    }

    public void refreshList() {
        try {
            if (listView.getAdapter() != null) {
                // Copied before clear so that addAll reads from a separate list that clearing the
                // adapter cannot empty.
                ArrayList snapshot = new ArrayList(allMembers);
                ((MemberListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).clear();
                ((MemberListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).addAll(snapshot);
            } else {
                listView.setAdapter(new MemberListAdapter(getActivity(), LayoutIds2.memberListItem, allMembers));
            }
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            // Cancels any running load; applySearch("") then strips any search term from url and
            // starts a fresh first-page load.
            replaceTask(null);
            applySearch("");
        } catch (Exception exc) {
            AppUtils.logException(exc);
        }
    }

    protected void applySearch(String text) {
        if (url != null) {
            // Empty text cuts url at "&search=", so "...&all=0&search=ann" becomes "...&all=0";
            // anything after the term is cut as well.
            if (text.length() == 0) {
                if (url.contains("&search="))
                    url = url.substring(0, url.indexOf("&search="));
            } else if (url != null && url.contains("&search")) {
                // Keeps everything up to and including "&search=" (8 characters) and appends the
                // new text as given; the caller has already URL-encoded it.
                url = url.substring(0, url.indexOf("&search=") + 8) + text;
            } else
                url += "&search=" + text;

            // Every call, even one with empty text, starts a first-type load that replaces any
            // running task; nothing happens while url is null.
            replaceTask(new MembersLoadTask().setLoadType("first").execute(new String[]{url}));
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);

        context = getActivity();

        // A new fragment reads its settings from the arguments, and a recreated one reads the same
        // keys from the state written in onSaveInstanceState.
        if (savedState == null) {
            url = getArguments().getString("url");
            trainingId = getArguments().getInt("trainingid");
            trainingTitle = getArguments().getString("training");
            canSeeEvaluation = getArguments().getBoolean("canseeevaluation");
        } else {
            url = savedState.getString("url");
            trainingId = savedState.getInt("trainingid");
            trainingTitle = savedState.getString("training");
            canSeeEvaluation = savedState.getBoolean("canseeevaluation");
        }
        // The item click compares this file's "userid" entry with the tapped member's id.
        prefs = getActivity().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        rootView = inflater.inflate(LayoutIds2.loadMoreList, container, false);
        parentFragment = getParentFragment();
        emptyButton = rootView.findViewById(ViewIds.noMembersButton);
        emptyButton.setText(AppUtils.localize("No Team Members found"));
        progressBar = rootView.findViewById(ViewIds.progressBar);
        listView = rootView.findViewById(android.R.id.list);
        return rootView;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putInt("trainingid", trainingId);
        outState.putString("training", trainingTitle);
        outState.putBoolean("canseeevaluation", canSeeEvaluation);

    }

    public void onStart() {
        super.onStart();
        // Looks the list up again from rootView, which onCreateView sets before onStart runs.
        if (listView == null)
            listView = rootView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(itemClickListener);
        emptyButton.setVisibility(View.GONE);
        emptyButton.setText(AppUtils.localize("No Team Members found"));


        // Every start reloads the first page and replaces any running load.
        replaceTask(new MembersLoadTask().setLoadType("first").execute(new String[]{url}));
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // Built from url, which still holds "&all=0", so with 10 members held the request
                // uses "&all=10", and with 20 it uses "&all=20"; members must already be set by an
                // earlier non-empty response.
                String[] params = {url.replace("&all=0", "&all=" + members.size())};
                replaceTask(new MembersLoadTask().setLoadType("loadmore").execute(params));
            }
        });
    }

    // SELECT ITEM FROM LIST
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView parent, View v, int position, long id) {

            // A tap on the row at index members.size(), one past the last member, is ignored.
            if (position == members.size())
                return;

            final TrainingRecord member = (TrainingRecord) members.get(position);

            Bundle supervisorBundle = new Bundle();
            // A tap on the member whose id matches the stored "userid" opens in trainee role and
            // passes canSeeEvaluation; the preference must hold a number, because parseLong throws
            // on an empty string.
            if (member.getId() == Long.parseLong(prefs.getString("userid", ""))) {
                supervisorBundle.putBoolean("traineeRole", true);
                supervisorBundle.putBoolean("canseeevaluation", canSeeEvaluation);
            } else {
                supervisorBundle.putBoolean("traineeRole", false);
            }
            supervisorBundle.putInt("trainingId", trainingId);
            supervisorBundle.putString("trainingTitle", trainingTitle);
            supervisorBundle.putSerializable("member", member);
            // Requires the host to be an AppCompatActivity whose support action bar has a title.
            supervisorBundle.putString("action_bar_title", ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle().toString());
            Intent intent = new Intent(getActivity(), Activity_Tasks.class);
            intent.putExtras(supervisorBundle);
            startActivity(intent);
        }
    };


    /**
     * Fetches one page on a background thread and applies it on the UI thread; setLoadType must be
     * called before execute because onPreExecute and handleResponse both read loadType.
     */
    private class MembersLoadTask extends AsyncTask {

        private String requestUrl;
        private String loadType;

        /**
         * The URL is kept so handleResponse can check it for "&all=0" and "&search=".
         */
        protected String fetch(String... args) {
            requestUrl = args[0];
            return ApiService.INSTANCE.doGetRequest(requestUrl,true);
        }

        protected void handleResponse(String result) {
            // Called first so the list leaves its loading-more state even when parsing fails or
            // the page is empty.
            listView.onLoadMoreComplete();
            try {
                JSONObject json = new JSONObject(result);
                ArrayList list = ApiJsonParser.parseMembers(json);
                if (list != null && list.size() > 0) {
                    if (members == null)
                        members = new ArrayList();
                    // A first load replaces the held members, and a load-more appends the new page
                    // after them.
                    if (loadType.equals("first"))
                        members.clear();
                    members.addAll(list);
                    // With an existing wrapped adapter, that adapter gets the members list and is
                    // notified; otherwise a new adapter is built over members.
                    if (listView.getAdapter() != null && ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() != null) {

                        if (listView.getAdapter() instanceof ArrayAdapter)
                            ((MemberListAdapter) listView.getAdapter()).addAll(list);
                        else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                            ((MemberListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).setItems(members);
                            ((MemberListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                        }

                    } else {
                        listView.setAdapter(new MemberListAdapter(context, LayoutIds2.memberListItem, members));
                    }
                    if (listView.getAdapter().getCount() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        emptyButton.setVisibility(View.GONE);
                        // a full first page: request the next one right away
                        if (requestUrl.contains("&all=0") && members.size() == 10) {
                            // Example: a first page of exactly 10 members triggers a load-more
                            // with "&all=10", while a page of 9 does not.
                            String[] params = {requestUrl.replace("&all=0", "&all=" + members.size())};
                            replaceTask(new MembersLoadTask().setLoadType("loadmore").execute(params));
                        }
                    }
                    // Search results are neither passed to the parent nor stored in allMembers, so
                    // allMembers keeps the last unfiltered list; clone gives a shallow copy that
                    // later appends to members do not change.
                    if (!requestUrl.contains("&search=")) {
                        updateParent(json);
                        allMembers = (ArrayList) members.clone();
                    }
                } else if ((list == null || list.size() == 0) && loadType.equals("first")) {
                    progressBar.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.VISIBLE);
                }

            } catch (JSONException exc) {
                AppUtils.logException(exc);
            }
        }

        protected MembersLoadTask setLoadType(String loadType) {
            this.loadType = loadType;
            return this;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Copies the Object params into a String array so fetch receives the URL as a String;
            // only the first element is used.
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        @Override
        protected void onPreExecute() {
            // A load-more keeps the current list on screen, while a first load hides it behind the
            // progress bar until the response arrives.
            if (!loadType.equals("loadmore")) {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                emptyButton.setVisibility(View.GONE);
            }
        }
    }
}
