/*
 * Lets the user pick message recipients from a searchable list and send them a subject and a
 * message. onCreate wires the views; if the starting bundle carries a nonzero userId, that user is
 * preselected and the recipient area is hidden, otherwise suggestions load at once. Typing in the
 * search field schedules delayed searches. Each search or send runs as a ComposeRequestTask whose
 * onPreExecute, background request and onPostExecute update the shared views. Row taps reach
 * onSelected and onDeselected through RecipientAdapter, which keep selectedIds and the selection
 * bar in step; selectedIds also marks checked rows when results arrive and becomes the receivers
 * of a send.
 */
package core.schoox.inbox;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import training.TrainingRecord;

/**
 * Receives recipient toggles from RecipientAdapter as its SelectionListener.
 */
public class Activity_NewMessage extends SchooxActivity implements RecipientAdapter.SelectionListener {
    private RelativeLayout searchLayout;
    private RelativeLayout composeLayout;
    private RelativeLayout selectedLayout;
    private EditText subjectField;
    private EditText messageField;
    private EditText searchField;
    private ImageView clearButton;
    private TextView shareToLabel;
    private TextView selectedCountView;
    private TextView friendsLabel;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RecipientAdapter adapter;
    private NestedScrollView scrollView;
    private ImageButton sendButton;
    private Button noFriendsButton;

    /**
     * IDs of chosen recipients as decimal strings, e.g. "42"; added on select, removed on
     * deselect, and posted in list order as receivers[0], receivers[1] and so on.
     */
    private ArrayList selectedIds = new ArrayList();
    /**
     * Recipient passed in by the caller; 0 means none. It is saved across recreation.
     */
    private long userId;

    /**
     * One endpoint serves both the empty-query suggestions and typed searches; acadId and an
     * optional q are appended per request.
     */
    private static String autocompleteUrl = AppUtils.baseUrl + "mailbox/include/autocomplete_new.php";
    /**
     * Task kinds for ComposeRequestTask: SEARCH_TYPE does a GET and parses a list, SUBMIT_TYPE
     * posts the form and returns the raw response.
     */
    private static int SEARCH_TYPE = 0;
    private static int SUBMIT_TYPE = 1;
    private static String submitUrl = AppUtils.baseUrl + "mailbox/include/submit_compose.php";

    /**
     * Each change schedules at most one request 500 ms later. An empty field reloads suggestions,
     * one or two characters schedule nothing, and three or more search with the text as the query.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Captured now so the delayed check compares against the text as it was when this
            // change happened.
            final String query = s.toString();
            // Search only if the text is unchanged after the delay
            if (s.length() == 0) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (query.equals(searchField.getText()
                                .toString())) {
                            // A null query makes the task omit q, giving the same list as
                            // loadSuggestions.
                            ComposeRequestTask task = new ComposeRequestTask(SEARCH_TYPE, null);
                            task.execute(new Void[0]);
                        }
                    }
                }, 500);
            }
            // With "ab" nothing is scheduled; with "abc" the query "abc" is sent if the field
            // still reads "abc" after the delay.
            if (s.length() > 2) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (query.equals(searchField.getText()
                                .toString())) {
                            ComposeRequestTask task = new ComposeRequestTask(SEARCH_TYPE, query);
                            task.execute(new Void[0]);
                        }
                    }
                }, 500);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Emptying the field triggers searchWatcher, which schedules a suggestion reload. If search
     * mode hid the search bar, the bar returns and the compose area moves back below it.
     */
    private View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchField.setText("");
            if (searchLayout.getVisibility() == View.GONE) {
                searchLayout.setVisibility(View.VISIBLE);
                layoutCompose(false);
            }
        }
    };

    /**
     * Disables the tapped button before sending so a second tap cannot start another submit;
     * onPostExecute enables sendButton again.
     */
    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateCompose()) {
                v.setEnabled(false);
                submitMessage();
            }
        }
    };

    /**
     * In search mode (search bar hidden) back only restores the layout. Otherwise the callback
     * disables itself and re-dispatches, so the default back handling runs instead of this
     * callback again.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (searchLayout.getVisibility() == View.GONE) {
                searchLayout.setVisibility(View.VISIBLE);
                layoutCompose(false);
            } else {
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityNewMessage);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        // Intent extras on first start, saved state after recreation; either may hold userId.
        Bundle bundleVar = null;
        if (savedInstanceState == null) bundleVar = getIntent().getExtras();
        else bundleVar = savedInstanceState;
        readUserId(bundleVar);

        setActivityTitle(AppUtils.translate("New message"));
        setupActionBar();

        subjectField = findViewById(ViewIds.subjectInput);
        subjectField.setTypeface(AppUtils.typeface);
        subjectField.setHint(AppUtils.translate("Subject"));
        messageField = findViewById(ViewIds.messageInput);
        messageField.setTypeface(AppUtils.typeface);
        messageField.setHint(AppUtils.translate("Write a message\u2026"));
        searchField = findViewById(ViewIds.searchInput);
        searchField.setTypeface(AppUtils.typeface);
        searchField.setHint(AppUtils.translate("Search"));

        // Focusing the search field hides searchLayout and moves composeLayout to the top,
        // entering the search mode that clear and back undo.
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (searchLayout.getVisibility() == View.VISIBLE) {
                        searchLayout.setVisibility(View.GONE);
                        layoutCompose(true);
                    }
                }
            }
        });
        searchField.addTextChangedListener(searchWatcher);
        searchLayout = findViewById(ViewIds.searchLayout);
        composeLayout = findViewById(ViewIds.composeLayout);
        selectedLayout = findViewById(ViewIds.selectedLayout);

        clearButton = findViewById(ViewIds.clearButton);
        clearButton.setOnClickListener(clearListener);
        progressBar = findViewById(ViewIds.progressBar);
        shareToLabel = findViewById(ViewIds.shareToLabel);
        shareToLabel.setTypeface(AppUtils.typeface);
        shareToLabel.setText(AppUtils.translate("Share to"));
        selectedCountView = findViewById(ViewIds.selectedCount);
        selectedCountView.setTypeface(AppUtils.typeface);
        friendsLabel = findViewById(ViewIds.friendsLabel);
        friendsLabel.setTypeface(AppUtils.typeface);
        friendsLabel.setText(AppUtils.translate("friends"));
        sendButton = findViewById(ViewIds.sendButton);
        sendButton.setOnClickListener(sendListener);
        scrollView = findViewById(ViewIds.scrollView);
        recyclerView = findViewById(ViewIds.recipientList);
        noFriendsButton = findViewById(ViewIds.noFriendsButton);
        noFriendsButton.setTypeface(AppUtils.typeface);
        noFriendsButton.setText(AppUtils.translate("No friends found"));

        // With a preset recipient no list is needed, so the recipient area is hidden and no
        // suggestions are fetched.
        if (userId == 0) {
            loadSuggestions();
        } else {
            selectedIds.add(String.valueOf(userId));
            composeLayout.setVisibility(View.GONE);
        }
        // Shows the bar and send button only if something is already selected, e.g. a count of 1
        // with a preset user.
        updateSelectionBar(selectedIds.size() > 0);
    }

    /**
     * A null bundle makes getLong throw, and the catch turns that into userId 0, the same as no
     * preset recipient.
     */
    private void readUserId(Bundle bundle) {
        try {
            userId = bundle.getLong("userId", 0);
        } catch (Throwable e) {
            userId = 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putLong("userId", userId);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Toggles the selection bar and send button together; the count text is refreshed only when
     * they are shown.
     */
    private void updateSelectionBar(boolean isActive) {
        selectedLayout.setVisibility(isActive ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(isActive ? View.VISIBLE : View.GONE);
        if (isActive) selectedCountView.setText(String.valueOf(selectedIds.size()));
    }

    /**
     * Accepts only when both fields are non-empty. Otherwise it shows one toast naming what is
     * missing: both fields, the subject, or the message. Whitespace counts as text.
     */
    private boolean validateCompose() {
        if (subjectField.getText().toString().equals("") && messageField.getText()
                .toString()
                .equals("")) {
            AppUtils.showToast(this, "Please add subject and message");
            return false;
        }
        if (!subjectField.getText().toString().equals("") && !messageField.getText().toString().equals("")) return true;
        String message = "Please add message";
        if (subjectField.getText().toString().equals("")) message = "Please add subject";
        AppUtils.showToast(this, message);
        return false;
    }

    /**
     * onTop true pins composeLayout to the top of its parent, over the space of the hidden search
     * bar. false anchors it to the bottom and below searchLayout. Scrolling back to the start
     * keeps the moved content in view.
     */
    private void layoutCompose(boolean onTop) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(onTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (!onTop) layoutParams.addRule(RelativeLayout.BELOW, ViewIds.searchLayout);
        composeLayout.setLayoutParams(layoutParams);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Marks each result whose id string matches a selected id, ignoring case, as active so its
     * checkbox starts checked, then attaches a fresh adapter. E.g. with selectedIds ["7"], a
     * record with id 7 shows checked. Nested scrolling is off so the NestedScrollView does the
     * scrolling.
     */
    private void showResults(ArrayList allRecipients) {
        if (selectedIds != null && !selectedIds.isEmpty() && allRecipients != null && !allRecipients.isEmpty()) {
            for (TrainingRecord r : (ArrayList<TrainingRecord>) allRecipients) {
                for (String id : (ArrayList<String>) selectedIds) {
                    if (id.equalsIgnoreCase(String.valueOf(r.getId()))) {
                        r.setActive(true);
                        break;
                    }
                }
            }
        }

        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecipientAdapter(allRecipients, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void loadSuggestions() {
        ComposeRequestTask task1 = new ComposeRequestTask(SEARCH_TYPE, null);
        task1.execute(new Void[0]);
    }

    private void submitMessage() {
        ComposeRequestTask task = new ComposeRequestTask(SUBMIT_TYPE, null);
        task.execute(new Void[0]);
    }

    /**
     * One-shot background request. A new instance is made for each search or send because an
     * AsyncTask runs only once. params is filled on the UI thread in onPreExecute before
     * doInBackground reads it.
     */
    private class ComposeRequestTask extends AsyncTask {
        private HashMap params;
        private int taskType;
        private final String query;

        ComposeRequestTask(int type, String query) {
            this.taskType = type;
            this.query = query;
        }

        /**
         * The autocomplete URL is built for both types but used only for SEARCH_TYPE. Returns null
         * when there is no response, a parsed list for searches, or the raw response text for
         * submits.
         */
        protected Object requestData(Void... uri) {
            Object object = null;
            String url = autocompleteUrl + "?acadId=" + Application_Schoox.getInstance().getAcademy().getId();
            try {
                // The query is URL-encoded, e.g. "ann lee" becomes "ann+lee"; if encoding fails,
                // the raw text is appended instead.
                if (query != null) url += "&q=" + URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                url += "&q=" + query;
            }

            if (taskType == SEARCH_TYPE) {
                object = ApiService.INSTANCE.doGetRequest(url, true);
            } else {
                //where taskType=SUBMIT
                object = ApiService.INSTANCE.doPostRequest(submitUrl, 1, params, null, true);
            }
            if (object != null) {
                if (taskType == SEARCH_TYPE) {
                    object = ApiJsonParser.parseItemList((String) object);
                }
            }
            return object;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestData((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object results) {
            try {
                if (results == null) {
                    if (taskType != SEARCH_TYPE) sendButton.setEnabled(true);
                    else progressBar.setVisibility(View.GONE);
                    AppUtils.showError(Activity_NewMessage.this);
                    return;
                }
                if (taskType == SEARCH_TYPE) {
                    progressBar.setVisibility(View.GONE);
                    if (((ArrayList) results).size() > 0) {
                        noFriendsButton.setVisibility(View.GONE);
                        showResults((ArrayList) results);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noFriendsButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    //where taskType=SUBMIT
                    sendButton.setEnabled(true);
                    // Success means both words appear anywhere in the response text; the activity
                    // then sets result code 100 for its caller and closes.
                    if (((String) results).contains("result") && ((String) results).contains("success")) {
                        setResult(100);
                        finish();
                    } else {
                        AppUtils.showError(Activity_NewMessage.this);
                    }
                }
            } catch (Exception e) {
                // Any exception here, such as a failed cast on an unexpected result type, is
                // logged and shown as a generic error.
                AppUtils.logException(e);
                AppUtils.showError(Activity_NewMessage.this);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (taskType == SEARCH_TYPE) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                params = new HashMap();
                params.put("subject", subjectField.getText().toString());
                params.put("message", messageField.getText().toString());
                for (int i = 0; i < selectedIds.size(); i++) {
                    params.put("receivers[" + i + "]", (String) selectedIds.get(i));
                }
                params.put("acadId", String.valueOf(Application_Schoox.getInstance().getAcademy().getId()));
            }
        }
    }

    @Override
    public void onSelected(TrainingRecord recipient) {
        selectedIds.add(String.valueOf(recipient.getId()));
        updateSelectionBar(selectedIds.size() > 0);
    }

    @Override
    public void onDeselected(TrainingRecord recipient) {
        selectedIds.remove(String.valueOf(recipient.getId()));
        updateSelectionBar(selectedIds.size() > 0);
    }
}
