/*
 * Shows a paged, moderatable list of discussion topics for either a course or a group, where
 * groupId greater than 0 switches every request, URL and adapter flag to group mode. newInstance
 * packs the arguments, onCreateView reads them and wires the views, and onActivityCreated starts
 * the first TopicsLoadTask, so onCreateView must run first because the load relies on filter and
 * progressBar. Every AsyncTask writes into the single topics list that the adapter holds, then
 * notifies the adapter or replaces it. Moderation and sort callbacks from the adapter and dialogs
 * land back here and start tasks that change that shared list when they succeed.
 */
package app.discussion2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.discussion.CreateTopicDialog;
import app.discussion.DiscussionAdapter;
import app.discussion.DiscussionParser;
import app.discussion.Topic;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.discussion.Activity_Comments;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.Application_Schoox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for three sources: adapter row moderation and clicks, the create-topic
 * dialog's created and pending results, and the sort dialog's applied filter.
 */
public class DiscussionBoardFragment extends BaseFragment implements DiscussionAdapter.ModerationListener, CreateTopicDialog.CreateTopicListener,SortFilterDialog.ActionListener {
    /**
     * Copied from the "isArchived" argument in onCreateView; it only decides whether
     * approvalContainer is visible.
     */
    private boolean archived;
    // containers etc.
    private LinearLayout approvalContainer;
    private FloatingActionButton createButton;
    private Button emptyLabel;
    private RelativeLayout pendingBanner;
    private TextView pendingApprovalLabel;
    private SwitchCompat pendingSwitch;
    private ProgressBar progressBar;
    // toolbar elements
    private EditText searchEdit;
    /**
     * Copied from the "groupCanCreateDiscussion" argument; decides whether the create button is
     * shown at all.
     */
    private boolean canCreateDiscussion;
    /**
     * Course scope for course-mode requests, delete bodies and the comments screen.
     */
    private int courseId;
    /**
     * When above 0, selects the group endpoints, group sorting and search, and the
     * refreshTopicList chip row; when 0 or less, the adapter gets true for both of its flags.
     */
    private int groupId;
    /**
     * A value of -1 means the pending-approval banner stays hidden; the field is first set from
     * the arguments and later from a load response.
     */
    private int pendingTopics = -1;

    // paging
    boolean hasMoreTopics = false;
    /**
     * Length of the "lectures" array in the latest response, subtracted from topics.size() for
     * course-mode paging: 20 loaded rows with 3 lectures gives a next offset of 17.
     */
    private int lectureCount = 0;
    private LinearLayoutManager layoutManager;
    /**
     * Set only after the typing pause in the search watcher, so it stays null until the first
     * search fires and is then sent with group loads.
     */
    private String searchText;
    /**
     * Raw list handed to each DiscussionAdapter by reference; tasks change it in place and then
     * notify the adapter, so rows and list indexes must stay in step.
     */
    private ArrayList topics;
    /**
     * Replaced by a new instance on every "first" load, so anything that holds an older adapter
     * stops seeing updates.
     */
    private DiscussionAdapter topicAdapter;
    private RecyclerView topicsRecycler;

    /**
     * Points to this fragment once onCreateView has run, so anonymous listeners and inner tasks
     * can pass the fragment as a listener.
     */
    private DiscussionBoardFragment owner;

    /**
     * Row that holds the selected-sort chips; refreshTopicList hides it when no option matches the
     * filter.
     */
    private LinearLayout topicsContainer;
    private RecyclerView filterRecycler;
    private SortIconAdapter sortAdapter;
    private LinearLayout groupLayout;
    /**
     * Current sort state, kept both in the sort and sortBy fields and in the values map;
     * initFilter and onFiltersApplied keep the two in agreement.
     */
    private FilterSelection filter;
    private ImageView sortButton;
    /**
     * Options from buildSortOptions that match the current filter values, as shown by sortAdapter.
     */
    private ArrayList sortOptions;
    /**
     * Wall-clock milliseconds of the latest keystroke in the search box, stored as a double and
     * compared by each delayed search runnable.
     */
    public double lastSearchTypedTime;

    /**
     * Builds a new list on each call holding one "sort" group with six options, three sort keys
     * each in ASC and DESC; options with the same key share id and name and differ only by order,
     * so a choice is told apart by id together with order.
     */
    private ArrayList buildSortOptions() {
        ArrayList groups = new ArrayList();

        FilterGroup sorting = new FilterGroup();
        sorting.setId("sort");
        sorting.setType("sorting");
        ArrayList sortItems = new ArrayList();

        FilterOption alphabeticalAZ = new FilterOption();
        alphabeticalAZ.setId("alphabetical");
        alphabeticalAZ.setName(AppUtils.localize("Alphabetical"));
        alphabeticalAZ.setOrder("ASC");

        FilterOption alphabeticalZA = new FilterOption();
        alphabeticalZA.setId("alphabetical");
        alphabeticalZA.setName(AppUtils.localize("Alphabetical"));
        alphabeticalZA.setOrder("DESC");

        FilterOption updateASC = new FilterOption();
        updateASC.setId("update_date");
        updateASC.setName(AppUtils.localize("Update Date"));
        updateASC.setOrder("ASC");

        FilterOption updateDESC = new FilterOption();
        updateDESC.setId("update_date");
        updateDESC.setName(AppUtils.localize("Update Date"));
        updateDESC.setOrder("DESC");

        FilterOption creationASC = new FilterOption();
        creationASC.setId("creation_date");
        creationASC.setName(AppUtils.localize("Creation Date"));
        creationASC.setOrder("ASC");

        FilterOption creationDESC = new FilterOption();
        creationDESC.setId("creation_date");
        creationDESC.setName(AppUtils.localize("Creation Date"));
        creationDESC.setOrder("DESC");


        sortItems.add(alphabeticalAZ);
        sortItems.add(alphabeticalZA);
        sortItems.add(updateASC);
        sortItems.add(updateDESC);
        sortItems.add(creationASC);
        sortItems.add(creationDESC);
        sorting.setOptions(sortItems);

        groups.add(sorting);

        return groups;
    }

    /**
     * Sets the default sort, update_date DESC, in both the direct fields and the values map,
     * because load tasks read the fields while collectSelected and the sort dialog work from the
     * map.
     */
    private void initFilter() {
        filter = new FilterSelection();
        filter.setSort("DESC");
        filter.setSortBy("update_date");

        HashMap selected = new HashMap();
        selected.put("sort", "DESC");
        selected.put("sortBy", "update_date");
        filter.setValues(selected);
    }


    // Click listeners

    // Create topic dialog
    private View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passing owner as the listener sends onTopicCreated or onTopicPending back to this
            // fragment once the dialog finishes.
            CreateTopicDialog dialog = CreateTopicDialog.newInstance(getActivity(), owner, courseId, groupId);
            dialog.show(owner.getFragmentManager(), "new Dialog");
        }
    };

    /**
     * Packs the five values under the keys that onCreateView later reads back with casts to
     * Integer and Boolean. Because newInstance always sets all five, those reads have a value to
     * unbox.
     */
    public static DiscussionBoardFragment newInstance(int courseId, int groupId, boolean canCreateDiscussion,
                                                      boolean archived, int pendingTopics) {

        DiscussionBoardFragment f = new DiscussionBoardFragment();
        Bundle b = new Bundle();
        b.putInt("courseId", courseId);
        b.putInt("groupId", groupId);
        b.putBoolean("groupCanCreateDiscussion", canCreateDiscussion);
        b.putBoolean("isArchived", archived);
        b.putInt("pendingTopics", pendingTopics);
        f.setArguments(b);
        return f;
    }
  /**
   * Called only after group-mode loads finish. It matches the filter's values map against a fresh
   * option list; the horizontal chip adapter is made on the first call with matches and reused
   * after that, getting new items each time.
   */
  private void refreshTopicList() {
        sortOptions = FilterGroup.collectSelected(filter.getValues(), buildSortOptions());
        if (sortOptions == null || sortOptions.isEmpty()) {
            topicsContainer.setVisibility(View.GONE);
        } else {
            if (sortAdapter == null) {
                sortAdapter = new SortIconAdapter();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                filterRecycler.setNestedScrollingEnabled(false);
                filterRecycler.setLayoutManager(linearLayoutManager);

                filterRecycler.setAdapter(sortAdapter);
            }
            sortAdapter.setItems(sortOptions);
            topicsContainer.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getContext(), Activity_Comments.class);
        Bundle extras = new Bundle();
        extras.putInt("courseId", getArguments().getInt("courseId"));
        extras.putInt("lectureId", ((Topic) topics.get(position)).getSourceId());
        extras.putInt("groupId", groupId);
        extras.putInt("discussionId", ((Topic) topics.get(position)).getDiscussionId());
        extras.putString("topicTitle", ((Topic) topics.get(position)).getDiscussionTitle());
        extras.putString("topicInfo", ((Topic) topics.get(position)).getDateStart());
        extras.putBoolean("readOnly", ((Topic) topics.get(position)).isReadOnly());
        intent.putExtras(extras);
        getContext().startActivity(intent);
        // Saves the tapped topic in the fragment's arguments, so onStart can fetch its latest info
        // when the user comes back from the comments screen.
        getArguments().putSerializable("updateTopic", (Serializable) topics.get(position));
    }

    @Override
    /**
     * Listen to topics created and update the list
     */
    public void onTopicCreated(Topic result) {
        // if we're displaying unapproved topics, return directly
        if(pendingSwitch.isChecked()){
            // While the switch is on, the list holds only topics that await approval, so a newly
            // created topic is not added to it.
            return;
        }
        // Find the location the topic should be inserted
        for (int i = 0; i < topics.size(); i++) {
            // Inserts the new topic before the first row whose source id is 0. Example: rows with
            // source ids [5, 8, 0, 0] put the new topic at index 2, after the rows that carry a
            // source id.
            if (((Topic) topics.get(i)).getSourceId() == 0) {
                topics.add(i, result);
                topicAdapter.notifyDataSetChanged();
                return;
            }
        }
        // if not found, add it at the end
        topics.add(topics.size(), result);
        // If no earlier insert point was found, this path can run before any adapter exists, so an
        // adapter is created here.
        if (topicAdapter == null) {
            topicAdapter = new DiscussionAdapter(getContext(), topics, owner, groupId <= 0, groupId <= 0);
        }
        topicsRecycler.setAdapter(topicAdapter);

        // Points the header at the last index, or at 0 for an empty list; after an append this is
        // the topic just added.
        topicAdapter.setHeaderPosition(topics.size() > 0 ? topics.size() - 1 : 0);

        topicAdapter.notifyDataSetChanged();
        topicsRecycler.setVisibility(View.VISIBLE);
        emptyLabel.setVisibility(View.GONE);
    }

    @Override
    /**
     * Approve topic after confirmation
     */
    public void onApprove(final int position) {
        // The row index is captured when the dialog opens and is read from topics only when OK is
        // pressed.
        new AlertDialog.Builder(getContext())
                .setMessage(AppUtils.localize("This action cannot be undone. Continue?"))
                .setPositiveButton(AppUtils.localize("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the discussion id of the chosen row and the course id from the
                        // arguments; ApproveTopicTask removes the row once the server reports
                        // status 200.
                        new ApproveTopicTask(((Topic) topics.get(position)).getDiscussionId(), getArguments().getInt("courseId")).execute();
                    }
                })
                .setNegativeButton(AppUtils.localize("Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .show();
    }

    @Override
    public void onFiltersApplied(FilterSelection incomingFilter, ArrayList sortings) {
        // The dialog returns its choice in the values map, so the values are copied into the sort
        // fields that TopicsLoadTask reads; a missing key leaves that field as the incoming object
        // had it.
        if (incomingFilter.getValues().containsKey("sort")) {
            incomingFilter.setSort(incomingFilter.getValues().get("sort"));
        }

        if (incomingFilter.getValues().containsKey("sortBy")) {
            incomingFilter.setSortBy(incomingFilter.getValues().get("sortBy"));
        }

        filter = incomingFilter;
        // Restarts loading from offset 0 in "first" mode with the new sort and the current
        // searchText, which replaces the whole list.
        new TopicsLoadTask(groupId, filter.getSortBy(), filter.getSort(), searchText, "first").execute();

    }

    @Override
    /**
     * Reject a topic pending approval
     */
    public void onReject(final int position) {
        new AlertDialog.Builder(getContext())
                .setMessage(AppUtils.localize("This action cannot be undone. Continue?"))
                .setPositiveButton(AppUtils.localize("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rejection posts the deleteDiscussion action with the fromApproval flag
                        // through DeleteApprovedTopicTask, which removes the row when the server
                        // reports status 200.
                        new DeleteApprovedTopicTask(((Topic) topics.get(position)).getDiscussionId(), getArguments().getInt("courseId")).execute();
                    }
                })
                .setNegativeButton(AppUtils.localize("Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .show();
    }

    @Override
    /**
     * Delete topic after confirmation
     */
    public void onDelete(final int position) {
        new AlertDialog.Builder(getContext())
                .setMessage(AppUtils.localize("This action cannot be undone. Continue?"))
                .setPositiveButton(AppUtils.localize("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = AppUtils.serverUrl + "mobile/discussionBoard.php";
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Group deletes send the group id and course deletes send the course
                            // id from the arguments; both send the discussion id and post to the
                            // same endpoint.
                            if (groupId > 0) {
                                jsonObject.put("action", "delete_topic_group");
                                jsonObject.put("groupId", groupId);
                                jsonObject.put("discussionId", ((Topic) topics.get(position)).getDiscussionId());
                            } else {
                                jsonObject.put("action", "delete_topic");
                                jsonObject.put("courseId", getArguments().getInt("courseId"));
                                jsonObject.put("discussionId", ((Topic) topics.get(position)).getDiscussionId());
                            }
                            // Passes the URL, the JSON body and the discussion id as strings in
                            // that order, because DeleteTopicTask reads them by index.
                            new DeleteTopicTask().execute(url, jsonObject.toString(), Integer.toString(((Topic) topics.get(position)).getDiscussionId()));
                        } catch (JSONException e) {
                            AppUtils.logException(e);
                        }
                    }
                })
                .setNegativeButton(AppUtils.localize("Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .show();
    }

    @Override
    /**
     * Download topics after view has been created
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the spinner before the first load; TopicsLoadTask.onPostExecute hides it again.
        progressBar.setVisibility(View.VISIBLE);
        // Group mode uses the sorted, searchable constructor with no search text; course mode uses
        // the plain course constructor, which leaves the approval-only flag false.
        if (getArguments().getInt("groupId") > 0) {
            new TopicsLoadTask(groupId, filter.getSortBy(), filter.getSort(), null, "first").execute();
        } else {
            new TopicsLoadTask(courseId, "first").execute();
        }
    }

    @Override
    /**
     * Create the view
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so layout params from a container are not applied to the root.
        View v = inflater.inflate(LayoutIds2.fragment_discussion_board, null);

        owner = this;
        // The argument values are read back with casts and unboxed into primitives, which needs
        // the keys that newInstance sets.
        courseId = (Integer) getArguments().get("courseId");
        groupId = (Integer) getArguments().get("groupId");
        canCreateDiscussion = (Boolean) getArguments().get("groupCanCreateDiscussion");
        archived = (Boolean) getArguments().get("isArchived");
        pendingTopics = (Integer) getArguments().get("pendingTopics");


        topicsContainer = v.findViewById(ViewIds.selected_filters_layout);
        filterRecycler = v.findViewById(ViewIds.selected_filters_recycler);
        groupLayout = v.findViewById(ViewIds.group_options_layout);
        sortButton = v.findViewById(ViewIds.sort_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.sort_button_background));
        searchEdit = v.findViewById(ViewIds.search_edit_text);
        searchEdit.setHint(AppUtils.localize("Search"));

        // Must run before the sort button, the scroll listener or onActivityCreated read filter.
        initFilter();
        topicsRecycler = v.findViewById(ViewIds.topics_recycler);

        createButton = v.findViewById(ViewIds.create_topic_button);
        createButton.setOnClickListener(createClickListener);
        if (canCreateDiscussion) {
            createButton.setVisibility(View.VISIBLE);
        } else {
            createButton.setVisibility(View.GONE);
        }
        progressBar = v.findViewById(ViewIds.progress_bar);

        // The list stays hidden behind the spinner until the first load either fills it or shows
        // the empty label.
        topicsRecycler.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getContext());
        topicsRecycler.setLayoutManager(layoutManager);
        progressBar.setVisibility(View.VISIBLE);

        emptyLabel = v.findViewById(ViewIds.empty_label);
        emptyLabel.setText(AppUtils.localize("No Discussions to show"));
        emptyLabel.setTypeface(AppUtils.defaultTypeface);
        emptyLabel.setVisibility(View.GONE);

        topics = new ArrayList();

        // Created up front so the scroll listener and the first onPostExecute can call
        // setShowFooter before any result has arrived.
        topicAdapter = new DiscussionAdapter(getContext(), topics, this, groupId <= 0, groupId <= 0);

        approvalContainer = v.findViewById(ViewIds.archived_layout);
        approvalContainer.setClickable(true);
        approvalContainer.setVisibility((archived) ? View.VISIBLE : View.GONE);
        if (groupId > 0) {
            groupLayout.setVisibility(View.VISIBLE);
        } else {
            groupLayout.setVisibility(View.GONE);
        }
        pendingBanner = v.findViewById(ViewIds.pending_approval_layout);
        // The banner shows only in course mode and only when the pending count is not -1.
        if (pendingTopics == -1 || groupId > 0) {
            pendingBanner.setVisibility(View.GONE);
        } else {
            pendingBanner.setVisibility(View.VISIBLE);
        }
        pendingApprovalLabel = v.findViewById(ViewIds.pending_approval_label);
        pendingApprovalLabel.setText(AppUtils.localize("Show discussions pending approval"));
        pendingSwitch = v.findViewById(ViewIds.pending_approval_switch);
        // The switch stays unclickable until a load finishes, because TopicsLoadTask.onPostExecute
        // makes it clickable again; toggling it starts a new first load.
        pendingSwitch.setClickable(false);
        pendingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                topicsRecycler.setVisibility(View.GONE);
                emptyLabel.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                pendingSwitch.setClickable(false);
                // Reloads from offset 0 with the approval-only flag set to the switch state, so
                // the list swaps between approved and pending topics.
                new TopicsLoadTask(courseId, isChecked, "first").execute();

            }
        });


        // Initialize scroll listener
        topicsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Starts the next page once the last visible position is within five rows of the
                // end: with 20 items, reaching position 15 starts loading.
                int totalItemCount = layoutManager.getItemCount();
                int lastKnownItem = totalItemCount - 5;
                if (layoutManager.findLastVisibleItemPosition() >= lastKnownItem) {
                    if (hasMoreTopics) {
                        // The footer flag doubles as an in-progress guard, so further scroll
                        // events start no second request until onPostExecute clears the footer.
                        if (!topicAdapter.getShowFooter()) {
                            topicAdapter.setShowFooter(true);
                            if (groupId > 0) {
                                // Group paging uses the full row count as its offset and sends
                                // along the current sort and search.
                                new TopicsLoadTask(topics.size(), groupId, "loadMore",
                                        filter.getSortBy(), filter.getSort(), searchText).execute();
                            } else {
                                // disregard the lectures
                                new TopicsLoadTask(topics.size() - lectureCount, courseId, pendingSwitch.isChecked(), "loadMore").execute();
                            }
                        }
                    }
                }
            }
        });


        searchEdit.clearFocus();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                progressBar.setVisibility(View.VISIBLE);
                // Each keystroke records its time and posts its own delayed runnable, so the
                // runnables queue up instead of replacing one another.
                lastSearchTypedTime = System.currentTimeMillis();
                // Time to wait for new input
                final double searchTime = 2000;
                // With no Looper given, the Handler posts to the thread that is running the
                // watcher.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only the runnable posted after the latest keystroke gets through.
                        // Example: keys at 0 ms and 1500 ms; the first runnable runs at 2000 ms,
                        // sees a keystroke newer than 2000 ms ago and returns, and the second runs
                        // at 3500 ms and searches.
                        if (lastSearchTypedTime > System.currentTimeMillis() - searchTime) {
                            return;
                        }
                        searchText = s.toString();
                        // The search always reloads through the group constructor from offset 0,
                        // in "first" mode.
                        new TopicsLoadTask(groupId, filter.getSortBy(), filter.getSort(), searchText, "first").execute();
                    }
                }, (long) searchTime);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        });

        sortButton.setVisibility(View.VISIBLE);
        // Tints the sort icon with the theme color from the current session.
        AppUtils.tintImage(sortButton, Application_Schoox.getInstance().getSession().getThemeColor());

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the dialog a copy of the filter and a fresh option list, so changes made
                // in the dialog reach this fragment only through onFiltersApplied.
                showDialog(SortFilterDialog.newInstance(filter.copy(), new ArrayList(buildSortOptions()), "", "", ""));
            }
        });

        return v;

    }

    @Override
    /**
     * Update discussion topics if neccesary
     */
    public void onStart() {
        super.onStart();
        // The topic was saved by onItemClick. Nothing shown here removes it from the arguments, so
        // each later onStart fetches it again.
        if (getArguments().getSerializable("updateTopic") != null) {
            Topic topic = (Topic) getArguments().getSerializable("updateTopic");
            String url;
            // Group topics are looked up by discussion id. Course topics with a source id above 0
            // are looked up by lectureId, and the rest by discussion id.
            if (groupId > 0) {
                url = AppUtils.serverUrl + "mobile/discussionBoard.php?action=get_topic_info_group&" +
                        "groupId=" + groupId + "&discussionId=" + topic.getDiscussionId();
            } else if (topic.getSourceId() > 0) {
                url = AppUtils.serverUrl + "mobile/discussionBoard.php?action=get_topic_info&courseId=" + courseId +
                        "&lectureId=" + topic.getSourceId();
            } else {
                url = AppUtils.serverUrl + "mobile/discussionBoard.php?action=get_topic_info&courseId=" + courseId +
                        "&discussionId=" + topic.getDiscussionId();
            }
            // TopicInfoTask swaps the matching row in place for the freshly parsed topic.
            new TopicInfoTask(topic).execute(url);
        }
    }

    @Override
    /**
     * Listen to new topic created and display proper information
     */
    public void onTopicPending() {
        // The new topic is not added to the list here; a message tells the user the request was
        // received.
        new AlertDialog.Builder(getContext())
                .setMessage(AppUtils.localize("Your discussion board post request has been received"))
                .setPositiveButton(AppUtils.localize("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .show();
    }

    /**
     * Posts the approveDiscussion action for one discussion. Its own courseId field hides the
     * fragment's field, so the id passed in is the one sent.
     */
    protected class ApproveTopicTask extends AsyncTask<Object, Void, String> {

        private int courseId;
        private int discussionId;

        ApproveTopicTask(int discussionId, int courseId) {
            this.discussionId = discussionId;
            this.courseId = courseId;
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                String url = AppUtils.serverUrl + "course/card/actions/actions.php?";
                HashMap<String, Object> postParams = new HashMap<String, Object>();
                postParams.put("action", "approveDiscussion");
                postParams.put("discussionId", String.valueOf(discussionId));
                postParams.put("cid", String.valueOf(courseId));
                // Sends the parameters as a form post; its result string is handed to
                // onPostExecute on the main thread.
                String result = ApiService.INSTANCE.doPostRequest(url, 1, postParams, null, true);
                // An empty response is treated like no response, so onPostExecute shows the
                // generic error for both.
                if (result == null || result.equalsIgnoreCase("")) {
                    return null;
                } else {
                    return result;
                }
            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                AppUtils.showErrorMessage(getActivity());
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // Only a status of 200 removes the row; any other status leaves the list as it was
                // and shows no message.
                if (json.has("status") && json.optInt("status", 0) == 200) {
                    for (int i = 0; i < topics.size(); i++) {
                        // Rows are matched by discussion id, not by the position the dialog
                        // captured, so the right row is removed even if the list moved since then.
                        if (((Topic) topics.get(i)).getDiscussionId() == discussionId) {
                            topics.remove(i);
                            topicAdapter.notifyDataSetChanged();
                            // Removing the last row swaps the list for the empty label.
                            if (topics.size() == 0) {
                                topicsRecycler.setVisibility(View.GONE);
                                emptyLabel.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
                AppUtils.showErrorMessage(getActivity());
            }
        }

        protected void onCancelled() {
            super.onCancelled();
            AppUtils.showErrorMessage(getActivity());
        }

    }

    /**
     * Same flow as ApproveTopicTask, but posts deleteDiscussion with fromApproval set to "1" to
     * reject a pending topic.
     */
    protected class DeleteApprovedTopicTask extends AsyncTask<Object, Void, String> {

        private int courseId;
        private int discussionId;

        DeleteApprovedTopicTask(int discussionId, int courseId) {
            this.discussionId = discussionId;
            this.courseId = courseId;
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                String url = AppUtils.serverUrl + "course/card/actions/actions.php?";
                HashMap<String, Object> postParams = new HashMap<String, Object>();
                postParams.put("action", "deleteDiscussion");
                postParams.put("discussionId", String.valueOf(discussionId));
                postParams.put("fromApproval", "1");
                postParams.put("cid", String.valueOf(courseId));
                String result = ApiService.INSTANCE.doPostRequest(url, 1, postParams,
                        null, true);
                if (result == null || result.equalsIgnoreCase("")) {
                    return null;
                } else {
                    return result;
                }
            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                AppUtils.showErrorMessage(getActivity());
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // As with approval, only a status of 200 removes the matching row.
                if (json.has("status") && json.optInt("status", 0) == 200) {
                    for (int i = 0; i < topics.size(); i++) {
                        if (((Topic) topics.get(i)).getDiscussionId() == discussionId) {
                            topics.remove(i);
                            topicAdapter.notifyDataSetChanged();
                            if (topics.size() == 0) {
                                topicsRecycler.setVisibility(View.GONE);
                                emptyLabel.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
                AppUtils.showErrorMessage(getActivity());
            }
        }

        protected void onCancelled() {
            super.onCancelled();
            AppUtils.showErrorMessage(getActivity());
        }

    }

    /**
     * Fetches one topic's current info from the URL passed to execute and swaps it into the list.
     */
    protected class TopicInfoTask extends AsyncTask<Object, Void, String> {
        private Topic topic;

        TopicInfoTask(Topic topic) {
            this.topic = topic;
        }

        @Override
        protected String doInBackground(Object... params) {
            // params[0] must be the URL string built in onStart.
            return ApiService.INSTANCE.doGetRequest((String) params[0], true);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == null) {
                AppUtils.showErrorMessage(getActivity());
                return;
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    // The topic is read from the "info" object; if it is missing, the catch below
                    // logs it and shows the error.
                    Topic t = DiscussionParser.parseTopic(json.getJSONObject("info"));

                    for (int i = 0; i < topics.size(); i++) {
                        Topic topic = (Topic) topics.get(i);
                        // A row matches only when both its source id and its discussion id equal
                        // the fetched topic's; each match is replaced at the same index, so order
                        // is kept.
                        if (topic.getSourceId() == t.getSourceId() && topic.getDiscussionId() == t.getDiscussionId()) {
                            topics.remove(i);
                            topics.add(i, t);
                        }
                    }
                    topicAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AppUtils.logException(e);
                    AppUtils.showErrorMessage(getActivity());
                }
            }

        }
    }

    /**
     * Task for loading topics
     */
    protected class TopicsLoadTask extends AsyncTask<Object, Void, String> {
        /**
         * Each task instance builds its URL once; an AsyncTask can run only once, so the builder
         * is never appended to twice.
         */
        private StringBuilder urlBuilder = new StringBuilder();;
        private int courseId;
        /**
         * Stays 0 unless a paging constructor sets it, and 0 selects the first-page URLs.
         */
        private int offset;
        private boolean onlyApproval;
        private int groupId;
        private String mode;
        private String sortBy;
        private String sortDirection;
        private String searchQuery;

        /**
         * Course-mode first load with an optional approval-only filter; groupId stays 0, so course
         * URLs are built.
         */
        public TopicsLoadTask(int courseId, boolean onlyApproval, String mode) {
            this.courseId = courseId;
            this.onlyApproval = onlyApproval;
            this.mode = mode;
        }

        /**
         * Course-mode paging constructor; the caller subtracts lectureCount from the row count to
         * get the offset.
         */
        public TopicsLoadTask(int offset, int courseId, boolean onlyApproval, String mode) {
            this.offset = offset;
            this.courseId = courseId;
            this.onlyApproval = onlyApproval;
            this.mode = mode;
        }

        /**
         * Plain course load: onlyApproval stays false and no sort or search is sent.
         */
        public TopicsLoadTask(int courseId, String mode) {
            this.courseId = courseId;
            this.mode = mode;
        }

        /**
         * Group-mode first load; sortBy and sortDirection go into the URL as given, including a
         * null value.
         */
        public TopicsLoadTask(int groupId, String sortBy, String sortDirection, String searchQuery, String mode) {
            this.groupId = groupId;
            this.sortBy = sortBy;
            this.sortDirection = sortDirection;
            this.searchQuery = searchQuery;
            this.mode = mode;
        }        
        
        /**
         * Group-mode paging constructor; note its argument order, offset then groupId then mode,
         * differs from the group first-load constructor.
         */
        public TopicsLoadTask(int offset, int groupId, String mode,String sortBy, String sortDirection, String searchQuery) {
            this.offset = offset;
            this.groupId = groupId;
            this.mode = mode;
            this.sortBy = sortBy;
            this.sortDirection = sortDirection;
            this.searchQuery = searchQuery;
        }

        @Override
        protected String doInBackground(Object... params) {
            urlBuilder.append(AppUtils.serverUrl + "mobile/discussionBoard.php?offset=");

            // A positive offset means a next page: group pages carry sort and search, course pages
            // carry the approval flag.
            if (this.offset > 0) {

                if (this.groupId > 0) {
                    urlBuilder.append( offset + "&action=get_topics_group&groupId=" + groupId+ "&sortBy=" + sortBy + "&direction=" + sortDirection );
                    if(searchQuery!=null && !searchQuery.isEmpty()) {
                        // The search text is URI-encoded and added only when it is non-empty.
                        urlBuilder.append("&search=" + Uri.encode(searchQuery));
                    }
                } else {
                    urlBuilder.append(offset + "&action=get_topics&courseId=" + courseId
                            + "&onlyApproval=" + onlyApproval);
                }

            } else {
                // The approval-only first page is checked before groupId, so when it is true the
                // course URL is built even if a groupId is set.
                if (onlyApproval) {
                    urlBuilder.append("0&action=get_topics"+
                             "&courseId=" + courseId
                           +"&onlyApproval=" + onlyApproval );
                } else {
                    if (this.groupId > 0) {
                        urlBuilder.append("0&action=get_topics_group&groupId=" + groupId + "&sortBy=" + sortBy + "&direction=" + sortDirection );
                        if(searchQuery!=null && !searchQuery.isEmpty()) {
                            urlBuilder.append("&search=" + Uri.encode(searchQuery));
                        }
                    } else {
                        urlBuilder.append("0&action=get_topics&courseId=" + courseId);
                    }
                }
            }
            // Runs the GET off the main thread; a null result reaches onPostExecute as a failure.
            return ApiService.INSTANCE.doGetRequest(urlBuilder.toString(), true);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Makes the switch usable again, whatever the result, releasing the guard set in
            // onCreateView and in the switch listener.
            pendingSwitch.setClickable(true);

            // On a null result the footer and spinner are cleared so that scrolling can start
            // another request.
            if (result == null) {
                AppUtils.showErrorMessage(getActivity());
                topicAdapter.setShowFooter(false);
                progressBar.setVisibility(View.GONE);
            } else {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    // The pending count is read only when the response carries a "pendingComments"
                    // key; a missing "pendingTopics" value gives -1 and hides the banner.
                    if (responseJson.has("pendingComments")) {
                        pendingTopics = responseJson.optInt("pendingTopics", -1);
                        if (pendingTopics == -1) {
                            pendingBanner.setVisibility(View.GONE);
                        } else {
                            pendingBanner.setVisibility(View.VISIBLE);
                        }
                    }
                    // The "more" flag can come from the top level or from inside "general"; when
                    // both are present the "general" value wins because it is read last.
                    if (responseJson.has("more")) {
                        hasMoreTopics = responseJson.optBoolean("more", false);
                    }
                    if (responseJson.has("general")) {
                        JSONObject generalJson = new JSONObject(result);
                        generalJson = generalJson.getJSONObject("general");
                        if (generalJson.has("more")) {
                            hasMoreTopics = generalJson.optBoolean("more", false);
                        }
                    }
                    // Records how many lectures this response held, for the next course-mode page
                    // offset.
                    if (responseJson.has("lectures")) {
                        lectureCount = responseJson.getJSONArray("lectures").length();
                    }

                } catch (JSONException e) {
                    // A JSON error here is only logged; parseTopics below still runs on the same
                    // text.
                    AppUtils.logException(e);
                }
                topicAdapter.setShowFooter(false);
                // "first" replaces the whole list and makes a new adapter; any other mode appends
                // to the current list.
                if (mode.equals("first")) {

                    ArrayList resultTopics = DiscussionParser.parseTopics(result);
                    if (resultTopics != null) {
                        // An empty first page stops paging and shows the empty label; the old rows
                        // stay in topics but the list is hidden.
                        if (resultTopics.isEmpty()) {
                            hasMoreTopics = false;
                            topicsRecycler.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            emptyLabel.setVisibility(View.VISIBLE);
                        } else {
                            topics.clear();
                            topics.addAll(resultTopics);
                            topicAdapter = new DiscussionAdapter(getContext(), topics, owner, groupId <= 0, groupId <= 0);
                            topicAdapter.setShowFooter(false);
                            topicsRecycler.setAdapter(topicAdapter);
                            progressBar.setVisibility(View.GONE);
                            topicsRecycler.setVisibility(View.VISIBLE);
                            emptyLabel.setVisibility(View.GONE);
                        }
                    } else {
                        AppUtils.showErrorMessage(getActivity());
                        hasMoreTopics = false;
                        topicsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        emptyLabel.setVisibility(View.VISIBLE);
                    }
                } else {
                    ArrayList resultTopics = DiscussionParser.parseTopics(result);
                    // An appended page that is non-empty sets hasMoreTopics to true, overriding
                    // the server's "more" flag read above; an empty or failed page stops paging.
                    if (resultTopics != null && resultTopics.size() > 0) {
                        topics.addAll(resultTopics);
                        hasMoreTopics = resultTopics.size() == 0 ? false : true;
                    } else {
                        hasMoreTopics = false;
                    }
                    topicAdapter.notifyDataSetChanged();
                }
                // Only group mode shows the sort chips, so they are rebuilt after each group load.
                if(groupId>0){
                    refreshTopicList();
                }
            }
        }
    }

    /**
     * Deletes a topic through the JSON-body POST built in onDelete and removes it from the list on
     * success.
     */
    protected class DeleteTopicTask extends AsyncTask<String, Void, String> {
        private int discussionId;

        protected String doInBackground(String... params) {
            // Reads the discussion id from the third parameter so that onPostExecute can find the
            // row to remove.
            discussionId = Integer.parseInt(params[2]);
            // params[0] is the URL and params[1] the JSON body; no form parameters are passed.
            return ApiService.INSTANCE.doPostRequest(params[0], 0, null, params[1], true);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            AppUtils.logMessage(result);
            if (result == null) {
                AppUtils.showErrorMessage(getActivity());
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // Success here is the string "success" under "result", unlike the status 200 check
                // in the approval tasks.
                if (json.has("result") && json.getString("result").equals("success")) {
                    for (int i = 0; i < topics.size(); i++) {
                        if (((Topic) topics.get(i)).getDiscussionId() == discussionId) {
                            // Broadcasts "updateGroupCard" within the app for each matching row
                            // removed, so other screens listening for it can refresh.
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateGroupCard"));
                            topics.remove(i);
                            topicAdapter.notifyDataSetChanged();
                            // Shows the empty label once the last row is gone.
                            if (topics.size() == 0) {
                                topicsRecycler.setVisibility(View.GONE);
                                emptyLabel.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
                AppUtils.showErrorMessage(getActivity());
            }
        }
    }
}
