/*
 * Runs one poll from start to submission, then shows its results or closes. When the user may take
 * the poll, `onCreate` shows the start fragment and fetches the questions in the background;
 * otherwise it opens the results fragment at once. Listener callbacks drive the rest:
 * `onStartPoll` fills the pager, `onPollSubmitted` stores each answer and moves between pages, and
 * the submit button or `onPollCancelled` shows the thank-you fragment. `onPollFinished` posts the
 * answers, and `PollSubmitTask` broadcasts progress before showing results or finishing. The
 * `poll` object holds the questions and answers and is saved across recreation.
 */
package core.schoox.polls;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import app.discussion2.Assessment;

import core.schoox.polls2.PollInfo;
import core.schoox.polls2.PollListResult;
import core.schoox.polls2.PollQuestion;
import core.schoox.polls2.PollResult;
import core.schoox.polls2.PollSummary;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the poll fragments and for the exit dialog, whose request id is
 * "dialog".
 */
public class Activity_Poll extends SchooxActivity implements PollDetailFragment.FragmentPollListener,
        AlertDialogFragment.DialogClickListener{

    private FrameLayout pollContainer;
    private ViewPager viewPager;
    private LinearLayout resultsLayout;
    private Button submitButton;
    /**
     * Shared state for the whole flow: the questions come from `PollFetchTask`, and the answers
     * are kept in the list from `getCreator()`.
     */
    private PollSummary poll;
    /**
     * The same URL serves the GET fetch, with action parameters in the query string, and the POST
     * save, with the action in the JSON body.
     */
    private String pollUrl = AppUtils.baseUrl + "mobile/polls.php";
    /**
     * Set to true by `onPollRefresh` and never cleared here. After that, a choice answer on an
     * incomplete poll jumps to the first unanswered question instead of the next page.
     */
    private boolean goToFirstUnanswered = false;
    /**
     * Together with `fromFeeds`, this decides which broadcast `PollSubmitTask` sends after a
     * successful save.
     */
    private boolean isStandalone;
    private boolean fromFeeds;
    private PollDetailFragment startFragment;
    private ThankYouFragment endFragment;
    private PollResultsFragment resultsFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_poll);
        // Saved state wins over the intent extras, so answers gathered before a rotation are kept.
        // `poll` must not be null, because it is used straight away.
        poll = savedInstanceState == null ? (PollSummary)getIntent().getSerializableExtra("poll") : (PollSummary)savedInstanceState.getSerializable("poll");
        isStandalone = savedInstanceState == null ? getIntent().getBooleanExtra("isStandalone", false) : savedInstanceState.getBoolean("isStandalone", false);
        fromFeeds = savedInstanceState == null ? getIntent().getBooleanExtra("fromFeeds", false) : savedInstanceState.getBoolean("fromFeeds", false);

        // A nonzero participant count is formatted into the translated "Poll %d" title; with zero,
        // the poll's own title is used.
        if(poll.getParticipantCount()!=0)
            setActivityTitle(String.format(AppUtils.translate("Poll %d"),poll.getParticipantCount()));
        else
            setActivityTitle(poll.getTitle());

        viewPager = findViewById(ViewIds.view_pager);
        pollContainer = findViewById(ViewIds.poll_container);
        resultsLayout = findViewById(ViewIds.results_layout);
        submitButton = findViewById(ViewIds.submit_button);
        submitButton.setTypeface(AppUtils.defaultTypeface);
        submitButton.setText(AppUtils.translate("Submit"));
        submitButton.setOnClickListener(this::onSubmitClicked);

        // For a poll that can be taken, the start fragment appears before the questions arrive.
        // `notifyPollLoaded` tells it when the fetch has finished.
        if(!poll.isCanTakePoll()) {
            showResultsFragment();
        } else {
            new PollFetchTask().execute(pollUrl + "?action=getPoll&pollId=" + poll.getId());
            showStartFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // In the results view, the first press clears a selected item (`selectedPosition` is not
        // -1) and a second press finishes. Outside the results view, leaving needs confirmation.
        // The method returns false for every item.
        if (id == android.R.id.home){
            if(isResultsVisible()) {
                PollResultsFragment resultsFragment = (PollResultsFragment)getSupportFragmentManager().findFragmentByTag("pollResults");

                if (resultsFragment != null && resultsFragment.selectedPosition != -1)
                    resultsFragment.resetSelection();
                else
                    finish();
            } else {
                showExitConfirmDialog();
            }
        }
        return false;
    }


    private void showStartFragment() {
        startFragment = new PollDetailFragment();
        Bundle args = new Bundle();
        args.putString("title", poll.getTitle());
        args.putString("description", poll.getDescription());
        args.putBoolean("showStats", poll.isCanViewStats());
        startFragment.setArguments(args);

        // The "pollStart" tag is what `notifyPollLoaded` looks up.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, startFragment, "pollStart").commit();
    }

    // Lets the start fragment know that the questions have been loaded
    private void notifyPollLoaded() {
        // If the start fragment has already been removed by `onStartPoll` or replaced, the lookup
        // gives null and the notification is dropped.
        PollDetailFragment fragment = (PollDetailFragment)getSupportFragmentManager().findFragmentByTag("pollStart");
        if (fragment != null) {
            fragment.onPollLoaded();
        }
    }

    private void showResultsFragment() {
        resultsFragment= new PollResultsFragment();

        Bundle args = new Bundle();
        // The results fragment gets its starting state through arguments: a `SavedState` built
        // from the current user's id and the poll id, plus fixed values passed as they are.
        PollResultsFragment.SavedState state = new PollResultsFragment.SavedState(Application_Schoox.getInstance().getCurrentUser().getId(), 3, new PollInfo("0", "select", true), poll.getId());
        args.putSerializable("state", state);
        resultsFragment.setArguments(args);

        // The "pollResults" tag is what `isResultsVisible` and the back handling look up.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, resultsFragment, "pollResults").commit();
    }

    private void onSubmitClicked(View view) {
        showEndFragment();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the clicked button's window token.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

    }

    private void showEndFragment() {
        // The thank-you fragment goes into `poll_container`, which is separate from
        // `fragment_container`, so the container is shown and the results layout is hidden first.
        pollContainer.setVisibility(View.VISIBLE);
        resultsLayout.setVisibility(View.GONE);

        endFragment = new ThankYouFragment();
        Bundle args = new Bundle();
        // Review mode is on while `isPollIncomplete` reports a missing or empty answer.
        args.putBoolean("reviewMode", isPollIncomplete());
        endFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(ViewIds.poll_container, endFragment, "pollEnd").commit();
    }

    @Override
    public void onPollCancelled() {
        showEndFragment();
    }

    @Override
    public void onStartPoll(PollDetailFragment fragment) {
        // Removes the start fragment before the pager is filled; the offscreen limit keeps up to
        // three pages alive on each side of the current one.
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        PollPagerAdapter adapter = new PollPagerAdapter(getSupportFragmentManager(), poll);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
    }


    @Override
    public void onPollSubmitted(int questionId, int code, int score, boolean shortAnswered, String answeredText) {
        // Add or update question answer
        PollResult newAnswer = new PollResult();
        // Fields are reused: the question id goes into code, the chosen code into total,
        // `shortAnswered` into success, and the text into message. `upsert` adds the answer or
        // updates it.
        newAnswer.setCode(questionId);
        newAnswer.setTotal(code);
        newAnswer.setSuccess(shortAnswered);
        newAnswer.setMessage(answeredText);
        // The answer list is created lazily on the first answer.
        if (poll.getCreator() == null) {
            poll.setCreator(new PollAnswerList());
        }
        poll.getCreator().upsert(newAnswer);

        // Text answers never move the pager. For choice answers, `score` is treated as the current
        // page index: with 5 pages, a score of 4 shows the end fragment, and a score of 2 moves to
        // page 3, or to the first unanswered page when `goToFirstUnanswered` is set and some
        // answers are still missing.
        if (!shortAnswered) {
            if(poll.getCreator().getItems().size() != poll.getQuestions().size()) {
                if (score == viewPager.getAdapter().getCount() - 1) {
                    showEndFragment();
                } else {
                    if (goToFirstUnanswered) {
                        viewPager.setCurrentItem(findFirstUnansweredIndex());
                    } else {
                        viewPager.setCurrentItem(score + 1);
                    }
                }
            }
            else if (score == viewPager.getAdapter().getCount() - 1) {
                showEndFragment();
            } else {
                viewPager.setCurrentItem(score + 1);
            }

        }
    }

    @Override
    public void onPollFinished() {
        // Serializes the answers as they are at this moment and posts them as the request body.
        String json = buildSavePollJson().toString();
        new PollSubmitTask(json).execute(pollUrl);
    }

    @Override
    public void onPollRefresh() {
        // Hides the thank-you container. The results layout is shown only when every answer is
        // present; otherwise the pager jumps back to the first gap.
        goToFirstUnanswered = true;
        pollContainer.setVisibility(View.GONE);
        resultsLayout.setVisibility(isPollIncomplete() ? View.GONE : View.VISIBLE);
        if (isPollIncomplete())
            viewPager.setCurrentItem(findFirstUnansweredIndex());
    }

    /**
     * Question i counts as answered when some stored answer has a code equal to the question's
     * `getCount()` and is either a choice answer or a non-empty text. For example, with counts 10,
     * 11, 12 and answers {10 as a choice, 11 as empty text}, the result is 1. The method returns 0
     * when there is no answer list or nothing is missing.
     */
    private int findFirstUnansweredIndex() {
        if (poll.getCreator() == null) {
            return 0;
        }

        for (int i = 0; i < poll.getQuestions().size(); i++) {
            boolean answered = false;

            for (int x = 0; x < poll.getCreator().getItems().size(); x++) {
                if (poll.getQuestions().get(i).getCount() == poll.getCreator().getItems().get(x).getCode() &&
                        (!poll.getCreator().getItems().get(x).isSuccess() ||
                                !poll.getCreator().getItems().get(x).getMessage().isEmpty())) {
                    answered = true;
                }
            }

            if (!answered) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Incomplete means no answer list, an answer count that differs from the question count, or
     * any text answer that is still empty.
     */
    private boolean isPollIncomplete() {
        if (poll.getCreator() == null) {
            return true;
        }

        if (poll.getCreator().getItems().size() != poll.getQuestions().size()) {
            return true;
        }

        for (PollResult answer : poll.getCreator().getItems()) {
            if (answer.isSuccess() && answer.getMessage().equalsIgnoreCase("")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the pager one page past the reported position.
        viewPager.setCurrentItem(position + 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that `onCreate` reads back.
        outState.putSerializable("poll", poll);
        outState.putBoolean("isStandalone", isStandalone);
        outState.putBoolean("fromFeeds", fromFeeds);
    }

    @Override
    public void onStatsRequested() {
        showResultsFragment();
    }

    private JSONObject buildSavePollJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body has this shape: {"action":"savePoll","pollId":…,"answers":[{"id":code, then
            // "answeredText" for text answers or "answered" for choices}]}. On a `JSONException`,
            // the partly built object is still returned.
            jsonObject.put("action", "savePoll");
            jsonObject.put("pollId", poll.getId());

            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < poll.getCreator().getItems().size(); i++) {
                JSONObject answer = new JSONObject();
                answer.put("id", poll.getCreator().getItems().get(i).getCode());
                if(poll.getCreator().getItems().get(i).isSuccess())
                    answer.put("answeredText", poll.getCreator().getItems().get(i).getMessage());
                else
                    answer.put("answered", poll.getCreator().getItems().get(i).getTotal());

                jsonArray.put(answer);
            }

            jsonObject.put("answers", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public boolean isResultsVisible() {
        PollResultsFragment fragment = (PollResultsFragment)getSupportFragmentManager().findFragmentByTag("pollResults");
        // True only while the results fragment exists and is visible.
        return fragment != null && fragment.isVisible();
    }

    @Override
    public void onDialogClick(String requestId, boolean isOk, Serializable serializable) {
        // Only the OK button on the exit dialog closes the activity; cancel does nothing.
        if ("dialog".equals(requestId) && isOk) {
            finish();

        }
    }


    private void sendPollProgress(){
        Intent intent = new Intent("update-poll");
        // Sends the settings that `PollSubmitTask` stored from the parsed course progress.
        intent.putExtra("pollProgressObject", poll.getSettings());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendStandalonePollStatus(Assessment pollStatus) {
        Intent intent = new Intent("update-standalone-poll");
        intent.putExtra("pollStatus", pollStatus);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes the thank-you container if it is visible, and otherwise
                // behaves like the Up button. The back key is always consumed.
                if(pollContainer.getVisibility() == View.VISIBLE) {
                    pollContainer.setVisibility(View.GONE);
                }  else {
                    if(isResultsVisible()) {
                        PollResultsFragment resultsFragment = (PollResultsFragment)getSupportFragmentManager().findFragmentByTag("pollResults");
                        if (resultsFragment != null && resultsFragment.selectedPosition != -1)
                            resultsFragment.resetSelection();
                        else
                            finish();

                    } else {
                        showExitConfirmDialog();
                    }
                }
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitConfirmDialog() {
        // The "dialog" request id ties this dialog to `onDialogClick`.
        new AlertDialogFragment.Builder()
                .setRequestId("dialog")
                .setMessage(AppUtils.translate("This action cannot be undone. Continue?"))
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel"))
                .build()
                .show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Runs the GET in the background and parses on the main thread. A null response or a JSON
     * failure shows an error and leaves the questions unset.
     */
    private class PollFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return ApiService.INSTANCE.doGetRequest(strings[0], true);
        }

        @Override
        protected void onPostExecute(String s) {
            if(s == null) {
                AppUtils.showErrorMessage(Activity_Poll.this);
                return;
            }
            try {
                JSONObject json = new JSONObject(s);
                ArrayList<PollListResult> questions = ApiJsonParser.parseQuestions(json);
                poll.setQuestions(questions);
                notifyPollLoaded();

            } catch (JSONException e) {
                AppUtils.logException(e);
                AppUtils.showErrorMessage(Activity_Poll.this);
            }
        }
    }

    private class PollSubmitTask extends AsyncTask<String, Void, String> {
        /**
         * The JSON string built by `buildSavePollJson`, posted to the URL given to `execute`.
         */
        private String body;

        PollSubmitTask(String body) {
            this.body = body;
        }

        @Override
        protected String doInBackground(String... strings) {
            return ApiService.INSTANCE.doPostRequest(strings[0], 0, null, body, true);
        }

        @Override
        protected void onPostExecute(String s) {
            if(s == null) {
                // error
                AppUtils.showErrorMessage(Activity_Poll.this);
                return;
            }
            // A response containing "Forbidden Access" counts as a failure. Submit is re-enabled
            // on the thank-you fragment so the user can retry.
            if(s.contains("Forbidden Access")) {
                // error
                AppUtils.showErrorMessage(Activity_Poll.this);
                if(endFragment != null)
                    endFragment.enableSubmit();
                return;
            }
            try {
                int totalParticipants = ApiJsonParser.parseTotalParticipants(s);
                poll.setTotalParticipants(totalParticipants);

                // A standalone poll that was not opened from feeds broadcasts its parsed status
                // and a group-card refresh. A poll opened from feeds sends nothing here. A course
                // poll stores its progress for `sendPollProgress`.
                if(isStandalone || fromFeeds){
                    // standalone poll(no courses)
                    if(!fromFeeds) {
                        Assessment pollStatus = ApiJsonParser.parsePollStatus(s);
                        sendStandalonePollStatus(pollStatus);

                        Intent updateGroupFeedCard = new Intent("updateGroupCard");
                        LocalBroadcastManager.getInstance(Activity_Poll.this).sendBroadcast(updateGroupFeedCard);
                    }
                } else {
                    // course(not standalone)
                    poll.setSettings(ApiJsonParser.parseCourseProgress(s));
                }

                ArrayList<PollQuestion> results = ApiJsonParser.parsePollResultsFromPoll(s);
                // A save without parsed results is treated as a failure, and submit is re-enabled.
                if(results == null) { // error. A poll result must be returned
                    // error
                    AppUtils.showErrorMessage(Activity_Poll.this);
                    if(endFragment != null)
                        endFragment.enableSubmit();
                    return;
                }

                // `RESULT_OK` is set only after a save has fully succeeded.
                Activity_Poll.this.setResult(RESULT_OK);

                if(!isStandalone && !fromFeeds) {
                    sendPollProgress();
                }

                pollContainer.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                // Users allowed to view stats go to the results fragment; others leave the
                // activity.
                if (poll.isCanViewStats()) {
                    resultsLayout.setVisibility(View.GONE);
                    showResultsFragment();
                } else {
                    finish();
                }
            } catch (Exception e) {
                // Any parsing failure also re-enables submit so the answers can be sent again.
                AppUtils.logException(e);
                AppUtils.showErrorMessage(Activity_Poll.this);
                if(endFragment != null)
                    endFragment.enableSubmit();
            }
        }

    }
}
