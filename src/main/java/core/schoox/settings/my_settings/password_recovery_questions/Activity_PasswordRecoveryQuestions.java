/*
 * Lets a user choose three password recovery questions from a server-supplied pool, type an answer
 * for each and save them, either from account settings or from the login flow. `onCreate` resolves
 * the academy, user and mode, then starts `QuestionsFetchTask`. Its callback fills the picker
 * items from the pool and one `RecoveryAnswer` per pre-selected question, then `initViews` wires
 * three question rows by position 0 to 2. Picking from the action sheet and typing answers mutate
 * the shared `answers` list in place. `SaveAnswersTask` sends that list, and the JSON reply drives
 * a result dialog whose OK may return to the login screen.
 */
package core.schoox.settings.my_settings.password_recovery_questions;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.uxcam.UXCam;

import core.schoox.NotificationHelper;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.OptionItem;
import core.schoox.utils.SchooxActivity;

import app.passwordrecovery.AnswersCallback;
import app.passwordrecovery.QuestionsCallback;
import app.passwordrecovery.QuestionsFetchTask;
import app.passwordrecovery.RecoveryAnswer;
import app.passwordrecovery.RecoveryData;
import app.passwordrecovery.RecoveryQuestion;
import app.passwordrecovery.SaveAnswersTask;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_PasswordRecoveryQuestions extends SchooxActivity implements ActionSheetFragment.ActionCallback, AlertDialogFragment.DialogClickListener {

    /**
     * Full pool from the server; replaced by the list in the fetch result.
     */
    private ArrayList questions = new ArrayList();
    /**
     * Questions the server reports as currently chosen. They are read only by `setQuestionText`
     * for the initial labels and are not updated when the user picks a different question.
     */
    private ArrayList selectedQuestions = new ArrayList();
    /**
     * Question label views in row order, so index 0 to 2 matches the tag set on each row's picker
     * button.
     */
    private final ArrayList questionViews = new ArrayList();
    /**
     * One entry per row, in the same order as `questionViews`. Answer text and question id are
     * edited here in place and sent as-is on save.
     */
    private final ArrayList answers = new ArrayList();
    /**
     * Picker entries built once per load from the pool. Each carries the question itself as its
     * data, so a selection hands back the whole `RecoveryQuestion`.
     */
    private final ArrayList pickerItems = new ArrayList();
    private boolean passwordVisible = false;
    /**
     * True when started from the login flow. It hides the current-password section, changes
     * back/home handling and lets a successful save lead to the login screen.
     */
    private boolean openFromLogin = false;
    private long academyId;
    private long userId;
    private EditText currentPasswordField;
    private ImageView togglePasswordView;
    private LinearLayout passwordContainer;

    private final QuestionsCallback loadListener = new QuestionsCallback() {
        @Override
        public void onFailure(AsyncTask task, Object failure) {
            AppUtils.showError(Activity_PasswordRecoveryQuestions.this);
        }

        @Override
        public void onSuccess(AsyncTask task, Object data) {
            applyData(task, (RecoveryData) data);
        }

        @Override
        public void onCancelled(AsyncTask task) {
        }

        // Shows the content view in place of the other view, then builds the picker from the pool
        // and seeds `answers` with empty text for each selected question. `initViews` indexes
        // `answers` and `selectedQuestions` at positions 0, 1 and 2, so the reply is expected to
        // hold at least three selected questions.
        public void applyData(AsyncTask task, RecoveryData data) {
            findViewById(ViewIds.vs).setVisibility(View.GONE);
            findViewById(ViewIds.oE).setVisibility(View.VISIBLE);

            questions = data.getPool();
            for ( RecoveryQuestion question : (ArrayList<RecoveryQuestion>) questions) {
                pickerItems.add(new OptionItem(question.getTitle(), String.valueOf(question.getId()), question));
            }
            selectedQuestions = data.getSelected();
            for ( RecoveryQuestion question : (ArrayList<RecoveryQuestion>) selectedQuestions) {
                RecoveryAnswer answer = new RecoveryAnswer();
                answer.setQuestion(question.getId());
                answer.setAnswer("");
                answers.add(answer);
            }
            initViews();
        }
    };

    /**
     * Opens the picker for the tapped row. The row's tag is passed as the sheet's id string and
     * comes back to `onActionSelected` to find the row; for example, the second row has tag 1,
     * goes out as "1" and updates `questionViews` and `answers` at index 1.
     */
    private final View.OnClickListener questionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            ActionSheetFragment sheet = ActionSheetFragment.newInstance(pickerItems, String.valueOf(position));
            sheet.setListener(Activity_PasswordRecoveryQuestions.this);
            showDialogFragment(sheet, "passwordRecoveryQuestions");
        }
    };

    private final AnswersCallback saveListener = new AnswersCallback() {
        @Override
        public void onFailure(AsyncTask task, Object failure) {
            AppUtils.showError(Activity_PasswordRecoveryQuestions.this);
        }

        @Override
        public void onSuccess(AsyncTask task, Object data) {
            handleResponse(task, (String) data);
        }

        @Override
        public void onCancelled(AsyncTask task) {
        }

        // The reply is shown only when it has both "status" and "message". Otherwise nothing
        // appears, and a reply that fails to parse is only logged.
        public void handleResponse(AsyncTask task, String json) {
            try {
                JSONObject object = new JSONObject(json);
                if (object.has("status") && object.has("message")) {
                    showResultDialog(object.getInt("status"), object.getString("message"));
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
        }
    };

    /**
     * From the login flow, back first relaunches through `NotificationHelper` and hides the
     * keyboard. The callback then disables itself before re-dispatching, so the dispatcher falls
     * through to the next handler instead of calling this one again in a loop.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (openFromLogin) {
                AppUtils.hideKeyboard(Activity_PasswordRecoveryQuestions.this);
                NotificationHelper.launchAndFinish(Activity_PasswordRecoveryQuestions.this);
            }
            setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
        }
    };

    private void loadQuestions() {
        new QuestionsFetchTask(loadListener, String.valueOf(academyId), String.valueOf(userId)).execute();
    }

    /**
     * Runs only after questions load, because the answer watchers and the label text depend on
     * `answers` and `selectedQuestions` being filled.
     */
    private void initViews() {
        TextView challengeQuestion1TextView = findViewById(ViewIds.Ek);
        TextView challengeQuestion2TextView = findViewById(ViewIds.EE);
        TextView challengeQuestion3TextView = findViewById(ViewIds.FJ);
        EditText challengeAnswer1EditText = findViewById(ViewIds.uk);
        EditText challengeAnswer2EditText = findViewById(ViewIds.BE);
        EditText challengeAnswer3EditText = findViewById(ViewIds.CJ);
        currentPasswordField = findViewById(ViewIds.Rv);

        // UXCam excludes these views from its session recordings, since they show recovery
        // questions, answers and the password.
        UXCam.occludeSensitiveView(challengeQuestion1TextView);
        UXCam.occludeSensitiveView(challengeQuestion2TextView);
        UXCam.occludeSensitiveView(challengeQuestion3TextView);
        UXCam.occludeSensitiveView(challengeAnswer1EditText);
        UXCam.occludeSensitiveView(challengeAnswer2EditText);
        UXCam.occludeSensitiveView(challengeAnswer3EditText);
        UXCam.occludeSensitiveView(currentPasswordField);

        TextView subtitleTextView = findViewById(ViewIds.Zd);
        subtitleTextView.setText(AppUtils.translate("Choose three password recovery questions that only you can answer"));

        TextView currentPasswordLabel = findViewById(ViewIds.Ov);
        currentPasswordLabel.setText(AppUtils.translate("Your current password:"));

        currentPasswordField.setHint(AppUtils.translate("Confirm it's you"));

        togglePasswordView = findViewById(ViewIds.Sv);
        // Toggles the current password between masked and plain text, keeping the cursor position
        togglePasswordView.setOnClickListener(new View.OnClickListener() {
            // The flag is read before it flips, so when `passwordVisible` is false the
            // transformation is removed and the text becomes readable, and the drawable switches
            // with it.
            public void onClick(View v) {
                int selectionStart = currentPasswordField.getSelectionStart();
                currentPasswordField.setTransformationMethod(passwordVisible ? new PasswordTransformationMethod() : null);
                togglePasswordView.setImageDrawable(ContextCompat.getDrawable(Activity_PasswordRecoveryQuestions.this, passwordVisible ? DrawableRes.h7 : DrawableRes.g7));
                passwordVisible = !passwordVisible;
                currentPasswordField.setSelection(selectionStart);
            }
        });

        passwordContainer = findViewById(ViewIds.Pv);
        // The login flow has no current password to confirm, so the whole section is hidden. The
        // field still exists, and save reads its text either way.
        if (openFromLogin) {
            currentPasswordLabel.setVisibility(View.GONE);
            currentPasswordField.setVisibility(View.GONE);
            togglePasswordView.setVisibility(View.GONE);
            passwordContainer.setVisibility(View.GONE);
        } else {
            currentPasswordLabel.setVisibility(View.VISIBLE);
            currentPasswordField.setVisibility(View.VISIBLE);
            togglePasswordView.setVisibility(View.VISIBLE);
            passwordContainer.setVisibility(View.VISIBLE);
        }

        TextView whichQuestion1TextView = findViewById(ViewIds.Dk);
        whichQuestion1TextView.setText(AppUtils.translate("Select first question"));

        LinearLayout selectQuestion1Button = findViewById(ViewIds.Ck);
        // The tag is the row index passed through the picker; it must match this row's slot in
        // `questionViews` and `answers`.
        selectQuestion1Button.setTag(0);
        selectQuestion1Button.setOnClickListener(questionClickListener);

        challengeQuestion1TextView.setTag(0);
        // The add order builds the index-to-row mapping, so rows must be added 0, 1, 2.
        questionViews.add(challengeQuestion1TextView);

        challengeAnswer1EditText.setHint(AppUtils.translate("Answer"));
        challengeAnswer1EditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Each keystroke overwrites the answer text for row 0. The question id on that
                // entry is left as is, so picking a new question keeps the typed answer.
                RecoveryAnswer answer = (RecoveryAnswer) answers.get(0);
                answer.setAnswer(s.toString());
            }
        });

        TextView whichQuestion2TextView = findViewById(ViewIds.DE);
        whichQuestion2TextView.setText(AppUtils.translate("Select second question"));

        LinearLayout selectQuestion2Button = findViewById(ViewIds.CE);
        selectQuestion2Button.setTag(1);
        selectQuestion2Button.setOnClickListener(questionClickListener);

        challengeQuestion2TextView.setTag(1);
        questionViews.add(challengeQuestion2TextView);

        challengeAnswer2EditText.setHint(AppUtils.translate("Answer"));
        challengeAnswer2EditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                RecoveryAnswer answer = (RecoveryAnswer) answers.get(1);
                answer.setAnswer(s.toString());
            }
        });

        TextView whichQuestion3TextView = findViewById(ViewIds.EJ);
        whichQuestion3TextView.setText(AppUtils.translate("Select third question"));

        LinearLayout selectQuestion3Button = findViewById(ViewIds.DJ);
        selectQuestion3Button.setTag(2);
        selectQuestion3Button.setOnClickListener(questionClickListener);

        challengeQuestion3TextView.setTag(2);
        questionViews.add(challengeQuestion3TextView);

        challengeAnswer3EditText.setHint(AppUtils.translate("Answer"));
        challengeAnswer3EditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                RecoveryAnswer answer = (RecoveryAnswer) answers.get(2);
                answer.setAnswer(s.toString());
            }
        });

        // Sets the initial label of each row from the server's selection; `i` is the same row
        // index as the tags.
        for (int i = 0; i < questionViews.size(); i++) {
            TextView questionView = (TextView) questionViews.get(i);
            setQuestionText(i, questionView);
        }

        Button saveButton = findViewById(ViewIds.MD);
        // The save button gets a different background in the login flow than in account settings.
        saveButton.setBackground(openFromLogin ? ContextCompat.getDrawable(Activity_PasswordRecoveryQuestions.this, DrawableRes.P) : ContextCompat.getDrawable(Activity_PasswordRecoveryQuestions.this, DrawableRes.M2));
        saveButton.setText(AppUtils.translate("Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveQuestions();
            }
        });
    }

    /**
     * Sends the live `answers` list with the current password text, which is empty when the field
     * was hidden in the login flow. The mode flag goes along so the task can tell the two cases
     * apart.
     */
    private void saveQuestions() {
        new SaveAnswersTask(saveListener, String.valueOf(academyId), String.valueOf(userId), currentPasswordField.getText().toString(), answers, openFromLogin).execute();
    }

    /**
     * Linear search of the pool for the question whose id equals the one selected at this
     * position. If no pool entry matches, the label keeps its previous text.
     */
    private void setQuestionText(int position, TextView textView) {
         for (RecoveryQuestion question : (ArrayList<RecoveryQuestion>) questions) {
            if (((RecoveryQuestion) selectedQuestions.get(position)).getId() == question.getId()) {
                textView.setText(question.getTitle());
                break;
            }
        }
    }

    /**
     * Status 0 shows a fixed translated success text; any other status shows the server's message.
     * The status is attached as dialog data so `onDialogClick` can tell success from failure.
     */
    private void showResultDialog(int status, String message) {
        new AlertDialogFragment.Builder()
                .setTheme(StyleIds2.c)
                .setRequestId("SchooxAlertDialogFragment")
                .setMessage(status == 0 ? AppUtils.translate("You have successfully saved your password recovery questions") : message)
                .setOkText(AppUtils.translate("OK"))
                .setData(status)
                .build()
                .show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
    }

    @Override
    public void onDialogClick(String requestId, boolean positive, Serializable serializableData) {
        // Only a confirmed success (status 0) in the login flow moves on: it opens the logging-in
        // screen with the "light" extra and finishes this one. Every other result just closes the
        // dialog.
        if (positive && openFromLogin && ((Integer) serializableData) == 0) {
            Intent loginIntent = new Intent(Activity_PasswordRecoveryQuestions.this, Activity_LoggingIn.class);
            Bundle extras = new Bundle();
            extras.putBoolean("light", true);
            loginIntent.putExtras(extras);
            startActivity(loginIntent);
            finish();
        }
    }

    @Override
    public void onActionSelected(String tag, String id, Serializable serializableData) {
        // Turns the row index carried in the picker id back into an int. It updates the label and
        // the answer's question id, while `selectedQuestions` stays unchanged.
        int position = Integer.parseInt(id);
        RecoveryQuestion question = (RecoveryQuestion) serializableData;
        TextView questionView = (TextView) questionViews.get(position);
        questionView.setText(question.getTitle());

        RecoveryAnswer answer = (RecoveryAnswer) answers.get(position);
        answer.setQuestion(question.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.g1);

        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // On first start the values come from the launching intent's extras, which must be
        // present. After recreation they come back from the keys saved in `onSaveInstanceState`.
        if (savedInstanceState == null) {
            openFromLogin = getIntent().getExtras().getBoolean("open_from_login", false);
            academyId = getIntent().getExtras().getLong("acadId", 0L);
            userId = getIntent().getExtras().getLong("userId", 0);
        } else {
            openFromLogin = savedInstanceState.getBoolean("open_from_login", false);
            academyId = savedInstanceState.getLong("acadId", 0L);
            userId = savedInstanceState.getLong("userId", 0);
        }

        // Outside the login flow, the academy and user ids from the extras or saved state are
        // replaced by the application's current academy and user.
        if (!openFromLogin) {
            academyId = Application_Schoox.getInstance().getAcademy().getId();
            userId = Application_Schoox.getInstance().getUserId();
            setToolbarTitle(AppUtils.translate("My Account"));
        } else {
            setToolbarTitle(AppUtils.translate("Password Recovery Questions"));
            setupLoginToolbar();
        }

        // The fetch runs on every create, including after recreation, so the UI is rebuilt from
        // fresh server data rather than restored.
        loadQuestions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In the login flow the toolbar's home button does the same as back: it hides the keyboard
        // and relaunches through `NotificationHelper`.
        if (openFromLogin && item.getItemId() == android.R.id.home) {
            AppUtils.hideKeyboard(Activity_PasswordRecoveryQuestions.this);
            NotificationHelper.launchAndFinish(Activity_PasswordRecoveryQuestions.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The keys must match those read in `onCreate` for the mode and ids to survive recreation.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("open_from_login", openFromLogin);
        outState.putLong("acadId", academyId);
        outState.putLong("userId", userId);
        super.onSaveInstanceState(outState);
    }
}
