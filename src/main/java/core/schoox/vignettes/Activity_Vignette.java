/*
 * Runs one vignette attempt screen on top of VignetteViewModel. onCreate restores a serializable
 * VignetteState, binds the layout, wires click listeners and then LiveData observers, and
 * onPostCreate sends the first go-to-section request. Attempt buttons send start, restart, resume
 * or retake requests with the typed PIN. The observers copy server results (current page,
 * remaining time, section count, skip flag) into the shared state and load sections one page at a
 * time. Each loaded section is cached in state.answers by index, edited in place by the adapter
 * callback, and submitted by saveAnswer with an action code.
 */
package core.schoox.vignettes;

import app.binding.ProfileScreenBinding;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import app.discussion2.VignetteFactory;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.progress.StatusResponse;
import app.progress.StoryAttemptResponse;
import app.progress.VignetteResponse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives dialog results through onDialogClick; only OK on the leave or time-finished dialogs
 * closes the screen.
 */
public class Activity_Vignette extends SchooxActivity implements AlertDialogFragment.DialogClickListener {
    /**
     * Found by id in onCreate and read by every attempt button and by onPostCreate; cleared after
     * a rejected PIN.
     */
    private EditText pinInput;
    private ProfileScreenBinding binding;
    private VignetteViewModel viewModel;
    /**
     * Holds all progress for the screen; onSaveInstanceState writes it back so a recreated
     * activity resumes where it was.
     */
    private VignetteState state;
    private VignetteAdapter2 adapter;

    /**
     * Shows a small dialog when the time is over.
     */
    private void showTimeFinishedDialog() {
        // The request id matches the tag and the case in onDialogClick, so OK on this dialog
        // finishes the activity.
        DialogFragment dialog = new AlertDialogFragment.Builder()
                .setRequestId("dialogTimeFinished")
                .setMessage(AppUtils.translate("Your time is finished"))
                .setOkText(AppUtils.translate("OK"))
                .build();
        dialog.show(getSupportFragmentManager(), "dialogTimeFinished");
        // Not cancelable, so back or an outside tap cannot dismiss it; the user can leave only
        // through OK.
        dialog.setCancelable(false);
    }

    /**
     * Shows a dialog when the PIN is wrong.
     */
    private void showWrongPasswordDialog() {
        // This id has no case in onDialogClick, so OK only dismisses the dialog.
        DialogFragment dialog = new AlertDialogFragment.Builder()
                .setRequestId("dialogWrongPassword")
                .setMessage(AppUtils.translate("Wrong PIN"))
                .setOkText("OK")
                .build();
        dialog.show(getSupportFragmentManager(), "dialogWrongPassword");
        dialog.setCancelable(true);
        // Empties the field so the next attempt starts from a blank PIN.
        pinInput.setText("");
    }


    /**
     * Everything referenced here, including VignetteFactory and VignetteSection, must be
     * Serializable, or putSerializable in onSaveInstanceState fails.
     */
    public static class VignetteState implements Serializable {
        /**
         * Stays 0 until an attempt result arrives; that observer raises it to at least 1.
         */
        int currentPage = 0;
        /**
         * Taken from the story's section count; a currentPage equal to this value counts as the
         * last page.
         */
        int lastPage;
        /**
         * Remaining time in seconds, since saveAnswer subtracts elapsed milliseconds divided by
         * 1000 from it.
         */
        long timeLimit;
        final long lessonId;
        final long activityId;
        /**
         * Set from the skipSections setting; when true, the finish and completed flags are posted
         * as true whatever was answered.
         */
        boolean unlimited;
        /**
         * Wall-clock milliseconds at the last attempt result; the baseline that saveAnswer
         * measures elapsed time from.
         */
        long startedAt;
        final VignetteFactory vignette;
        /**
         * Maps section index to the section as loaded; answers are written into these objects in
         * place.
         */
        final Map<Integer, VignetteSection> answers;

        public VignetteState(long lessonId, long activityId, VignetteFactory vignette) {
            this.lessonId = lessonId;
            this.activityId = activityId;
            this.vignette = vignette;
            this.answers = new LinkedHashMap<>();
        }
    }

    /**
     * Called for submit status 4; passes the remaining timeLimit along with the ids.
     */
    private void startVignette() {
        viewModel.requestResumeSection(state.lessonId, state.activityId, state.vignette.getId(), state.timeLimit);
    }

    /**
     * Triggered by a resume status that is null or has no error.
     */
    private void resumeVignette() {
        viewModel.requestSectionDetail(state.lessonId, state.activityId, state.vignette.getId(), state.timeLimit);
    }

    /**
     * The loaded section arrives through the getStartStatusField observer, which caches and
     * displays it.
     */
    private void showPage(int pageIndex) {
        viewModel.requestStart(state.lessonId, state.activityId, state.vignette.getId(), pageIndex);
    }
    /**
     * Passes the number of cached sections, not the section total, as the second value.
     */
    private void refreshPageCount(int pageIndex) {
        int answered = state.answers.size();
        viewModel.showSectionProgress( pageIndex, answered);
    }

    private void configureTextSize() {
        // Raises the overlay 20 pixels in elevation so it is drawn above its siblings.
        ViewCompat.setElevation(binding.overlayLayout, 20f);
    }

    /**
     * Must run before observeViewModel, because it creates the adapter that the observers fill.
     */
    private void setupListeners() {
        binding.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four attempt buttons share this gate. getPasswordRequired must already hold
                // a value, since unboxing a null Boolean throws. When a password is required, the
                // text goes out only if AppUtils.toNumberOrNull gives a non-null result for it;
                // otherwise the wrong-PIN dialog appears and no request is sent. Without a
                // password an empty PIN is sent.
                if ((viewModel.getPasswordRequired().getValue()).booleanValue() && pinInput.getText().toString() != null) {
                    hideKeyboard();
                    if (AppUtils.toNumberOrNull(pinInput.getText().toString()) != null) {
                        viewModel.requestStartAttempt(state.lessonId, state.activityId, state.vignette.getId(), pinInput.getText().toString());
                    } else {
                        showWrongPasswordDialog();
                    }
                } else {
                    viewModel.requestStartAttempt(state.lessonId, state.activityId, state.vignette.getId(), "");
                }
            }
        });
        // Same PIN gate as above, sending a restart request.
        binding.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((viewModel.getPasswordRequired().getValue()).booleanValue() && pinInput.getText().toString() != null) {
                    hideKeyboard();
                    if (AppUtils.toNumberOrNull(pinInput.getText().toString()) != null) {
                        viewModel.requestRestartAttempt(state.lessonId, state.activityId, state.vignette.getId(), pinInput.getText().toString());
                    } else {
                        showWrongPasswordDialog();
                    }
                } else {
                    viewModel.requestRestartAttempt(state.lessonId, state.activityId, state.vignette.getId(), "");
                }
            }
        });
        // Same PIN gate, sending a resume request.
        binding.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((viewModel.getPasswordRequired().getValue()).booleanValue() && pinInput.getText().toString() != null) {
                    hideKeyboard();
                    if (AppUtils.toNumberOrNull(pinInput.getText().toString()) != null) {
                        viewModel.requestResumeAttempt(state.lessonId, state.activityId, state.vignette.getId(), pinInput.getText().toString());
                    } else {
                        showWrongPasswordDialog();
                    }
                } else {
                    viewModel.requestResumeAttempt(state.lessonId, state.activityId, state.vignette.getId(), "");
                }
            }
        });
        // Same PIN gate, sending a retake request.
        binding.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((viewModel.getPasswordRequired().getValue()).booleanValue() && pinInput.getText().toString() != null) {
                    hideKeyboard();
                    if (AppUtils.toNumberOrNull(pinInput.getText().toString()) != null) {
                        viewModel.requestRetakeAttempt(state.lessonId, state.activityId, state.vignette.getId(), pinInput.getText().toString());
                    } else {
                        showWrongPasswordDialog();
                    }
                } else {
                    viewModel.requestRetakeAttempt(state.lessonId, state.activityId, state.vignette.getId(), "");
                }
            }
        });
        View closeButton = binding.closeButton;
        // Wired only when the binding provides this view.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes currentPage and lastPage, unlike refreshPageCount, which passes the
                    // cached-section count.
                    viewModel.showSectionProgress(state.currentPage, state.lastPage);
                }
            });
        }
        binding.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity_Vignette.this.showPage(state.currentPage);
            }
        });
        // setOnClickListener replaces the listener set just above, so this one is the one that
        // runs.
        binding.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity_Vignette.this.showPage(state.currentPage);
            }
        });
        // The four submit buttons differ only in the action code, 3 here, then 1, 2 and 4. If the
        // current page was never cached, get returns null and saveAnswer sends an empty answer
        // map.
        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity_Vignette.this.saveAnswer(
                        state.currentPage,
                        state.answers.get(state.currentPage),
                        3
                );
            }
        });
        binding.frameTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity_Vignette.this.saveAnswer(
                        state.currentPage,
                        state.answers.get(state.currentPage),
                        1
                );
            }
        });
        binding.frameBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity_Vignette.this.saveAnswer(
                        state.currentPage,
                        state.answers.get(state.currentPage),
                        2
                );
            }
        });
        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity_Vignette.this.saveAnswer(
                        state.currentPage,
                        state.answers.get(state.currentPage),
                        4
                );
            }
        });

        // The callback below edits the cached section itself, so later saveAnswer calls see the
        // picked answers.
        this.adapter = new VignetteAdapter2();
        this.adapter.setListener(new VignetteAdapter2.OnAnswerSelectedListener() {
            @Override
            public void onAnswerSelected(int page, int questionId, int answerId) {
                // The page must already be cached by the getStartStatusField observer; a null
                // section would throw on getQuestions.
                VignetteSection section = Activity_Vignette.this.state.answers.get(page);
                List<VignetteSection.SectionQuestion> questions = section.getQuestions();
                int completed = 0;
                // Counts questions that have an answer, treating -1 as unanswered; the one just
                // picked is skipped when answerId is -1.
                for (VignetteSection.SectionQuestion question : questions) {
                    if (question.getId() == questionId) {
                        question.setAnswer(answerId);
                        if (answerId == -1) continue;
                    } else if (question.getAnswer() == -1) continue;
                    ++completed;
                }
                Activity_Vignette.this.adapter.setVignette(section);
                // For example, with three questions, two answered earlier and the third just set
                // to 2, completed is 3 and finished is true; setting it to -1 gives 2 and false.
                boolean finished = questions.size() == completed;
                Activity_Vignette.this.viewModel.getCanFinish().postValue(Activity_Vignette.this.state.unlimited || finished);
                // && binds tighter than ||, so this means unlimited || (finished && on the last
                // page); with currentPage 4 and lastPage 4 a fully answered page posts true.
                Activity_Vignette.this.viewModel.getCompleted().postValue(Activity_Vignette.this.state.unlimited || finished && Activity_Vignette.this.state.currentPage == Activity_Vignette.this.state.lastPage);
            }
        });
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        this.binding.itemList.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.binding.itemList.setAdapter(this.adapter);
    }

    /**
     * Observers are tied to the activity lifecycle, so callbacks arrive only while it is started.
     */
    private void observeViewModel() {
        viewModel.getAttemptResult().observe(this, new Observer<StoryAttemptResponse>() {
            @Override
            public void onChanged(StoryAttemptResponse response) {
                // A null result counts as a failure only when a password is required: online shows
                // the wrong-PIN dialog, offline raises the connection-error flag.
                if (response == null) {
                    if ((viewModel.getPasswordRequired().getValue()).booleanValue()) {
                        if (AppUtils.isOnline(Activity_Vignette.this)) {
                            showWrongPasswordDialog();
                        } else if (!AppUtils.isOnline(Activity_Vignette.this)) {
                            viewModel.setShowConnectionError(true);
                        }
                    }
                    return;
                }
                // An error response leaves the state untouched.
                if (response.hasError()) {
                    return;
                }
                state.currentPage = response.getAttempt().getCurrent();
                // A server current of 0 becomes page 1.
                if (state.currentPage < 1) {
                    state.currentPage = 1;
                }
                state.timeLimit = response.getAttempt().getRemaining();
                state.lastPage = response.getStory().getSections();
                // Restarts the clock that saveAnswer uses together with the new timeLimit.
                state.startedAt = System.currentTimeMillis();
                Activity_Vignette.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The handler uses the main looper here; after 100 ms it scrolls so the
                        // header title's bottom edge sits at the top.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable(){

                            @Override
                            public void run() {
                                Activity_Vignette.this.binding.scrollContainer.smoothScrollTo(0, Activity_Vignette.this.binding.headerTitle.getBottom());
                            }
                        }, 100L);
                    }
                });
            }
        });
        viewModel.getGoToSectionStatus().observe(this, new Observer<VignetteResponse>() {
            @Override
            public void onChanged(VignetteResponse response) {
                if (response == null) {
                    return;
                }
                // Read on every go-to-section result and used by the answer callback and
                // applySectionDetail.
                Activity_Vignette.this.state.unlimited = response.getVignette().getSettings().getSkipSections();
            }
        });
        viewModel.getStartStatusField().observe(this, new Observer<VignetteSection>() {
            @Override
            public void onChanged(VignetteSection response) {
                if (response == null) {
                    return;
                }
                // The server's index replaces currentPage, so the page shown always follows what
                // was returned.
                state.currentPage = response.getIndex();
                state.answers.put(Activity_Vignette.this.state.currentPage, response);
                adapter.setVignette(response);
                viewModel.applySectionDetail(response, state.lastPage, state.unlimited);
            }
        });
        viewModel.getResumeStatus().observe(this, new Observer<StatusResponse>() {
            @Override
            public void onChanged(StatusResponse response) {
                // Only a non-null error stops the flow; a null status still resumes.
                if (response != null && response.hasError()) {
                    return;
                }
                Activity_Vignette.this.resumeVignette();
            }
        });
        viewModel.getSubmitStatus().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {
                if (status == null) {
                    return;
                }
                // Any code outside 1 to 5 is ignored.
                switch (status) {
                    case 1: {
                        // Moves forward one page and loads it.
                        state.currentPage++;
                        showPage(state.currentPage);
                        break;
                    }
                    case 2: {
                        // Page 1 has no previous page, so the progress is refreshed instead.
                        if (state.currentPage == 1) {
                            refreshPageCount(state.currentPage);
                            return;
                        }
                        state.currentPage--;
                        showPage(state.currentPage);
                        break;
                    }
                    case 3: {
                        showLeaveDialog();
                        break;
                    }
                    case 4: {
                        Activity_Vignette.this.startVignette();
                        break;
                    }
                    case 5: {
                        Activity_Vignette.this.showTimeFinishedDialog();
                        break;
                    }
                }
            }
        });
        viewModel.getSectionDetail().observe(this, new Observer<core.schoox.vignettes.VignetteResponse>() {
            @Override
            public void onChanged(core.schoox.vignettes.VignetteResponse response) {
                if (response == null) {
                    return;
                }
                if (response.getStats() != null) {
                    boolean passed = response.getStats().getPassed();
                    binding.avatarImage.setImageDrawable(ContextCompat.getDrawable(Activity_Vignette.this, passed ? DrawableRes.ic_passed : DrawableRes.ic_failed));
                    // The colour for a pass is also used when there are no stats.
                    binding.countText.setTextColor(Color.parseColor(passed ? "#6bb130" : "#9e0b0f"));
                } else {
                    binding.avatarImage.setImageDrawable(ContextCompat.getDrawable(Activity_Vignette.this, DrawableRes.ic_default));
                    binding.countText.setTextColor(Color.parseColor("#6bb130"));
                }
                if (response.getUpdateVignette() != null) {
                    // Sends the updated progress as a local broadcast through the application
                    // context, so receivers elsewhere in the app get it.
                    Intent intent = new Intent("vignette-exam");
                    intent.putExtra("vignetteProgress", response.getUpdateVignette());
                    LocalBroadcastManager.getInstance(Application_Schoox.getAppContext()).sendBroadcast(intent);
                }
            }
        });
        viewModel.getTimeUp().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean timeUp) {
                // Any non-null value, even false, submits the current page with action 5.
                if (timeUp == null) {
                    return;
                }
                Activity_Vignette.this.saveAnswer(state.currentPage, state.answers.get(state.currentPage), 5);
            }
        });
        viewModel.getShowError().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean finished) {
                // Null or true shows the no-connection message and resets the flag; false is
                // ignored.
                if (finished == null || finished.booleanValue()) {
                    AppUtils.showNoConnectionMessage(Activity_Vignette.this);
                    viewModel.setShowConnectionError(false);
                }
            }
        });
    }

    /**
     * Each question's id maps to its answer, and unanswered questions are sent as -1.
     */
    private void saveAnswer(int pageIndex, VignetteSection page, int action) {
        Map<Integer, Integer> values = new LinkedHashMap<>();
        if (page != null) {
            for (VignetteSection.SectionQuestion row : page.getQuestions()) {
                values.put(row.getId(), row.getAnswer());
            }
        }
        // The remaining time is the time limit minus the seconds elapsed since startedAt.
        long remainingSeconds = state.timeLimit - (System.currentTimeMillis() - state.startedAt) / 1000;
        // For example, timeLimit 600 with 125999 ms elapsed gives 125 seconds by integer division,
        // so 475 is sent; the value goes negative once the elapsed time passes the limit.
        viewModel.requestAttemptSubmit(state.lessonId, state.activityId, state.vignette.getId(), pageIndex, values, remainingSeconds, action);
    }

    private void showLeaveDialog() {
        // Only Yes reaches the finish case in onDialogClick; No is ignored.
        DialogFragment dialog = new AlertDialogFragment.Builder()
                .setRequestId("dialogLeave")
                .setMessage(AppUtils.translate("This action cannot be undone. Continue?"))
                .setOkText(AppUtils.translate("Yes"))
                .setCancelText(AppUtils.translate("No"))
                .build();
        dialog.show(getSupportFragmentManager(), "dialogLeave");
    }

    @Override
    public void onDialogClick(String requestId, boolean ok, Serializable payload) {
        // Cancel and No clicks do nothing for every dialog.
        if (!ok) {
            return;
        }
        switch (requestId) {
            case "dialogLeave":
            case "dialogTimeFinished":
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved bundle wins over the launching intent, so progress survives a
        // rotation.
        VignetteState savedState = savedInstanceState == null
                ? (VignetteState) getIntent().getSerializableExtra("state") : (VignetteState) savedInstanceState.getSerializable("state");
        this.state = savedState;
        this.binding = DataBindingUtil.setContentView(this, LayoutIds2.activity_vignette);
        this.viewModel = new ViewModelProvider(this).get(VignetteViewModel.class);
        // The layout observes view-model LiveData through its bindings, which needs a lifecycle
        // owner.
        this.binding.setLifecycleOwner(this);
        this.binding.setVignette(this.viewModel);
        this.pinInput = findViewById(ViewIds.pin_input);
        // The title shows the vignette's incremented index.
        setScreenTitle(String.format(AppUtils.translate("Vignette %d"), new Object[]{this.state.vignette.getIncrementedIndex()}));
        configureTextSize();
        setupListeners();
        observeViewModel();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onStart and sends whatever the PIN field holds at that point, often empty.
        viewModel.requestGoToSection(state.lessonId, state.activityId, state.vignette.getId(), pinInput.getText().toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back.
        outState.putSerializable("state", state);
    }


}
