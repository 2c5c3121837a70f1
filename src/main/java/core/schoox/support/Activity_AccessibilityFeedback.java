/*
 * Shows an accessibility feedback form set up from an AccessibilityFormConfig and sends the
 * entered name, email and message to the server. onCreate fills the header, description and
 * prefilled inputs from the config and attaches watchers that recolor each input as it is edited.
 * The send button first checks the form with checkFieldsFilled. If the check passes, cacheInputs
 * copies the text into fields that submitFeedback sends; otherwise highlightEmptyFields marks the
 * failing inputs. The static helpers only forward to the matching member of the activity passed
 * in.
 */
package core.schoox.support;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import melnovik.AccessibilityFeedbackTask;
import melnovik.AccessibilityFormConfig;

import org.json.JSONObject;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_AccessibilityFeedback extends SchooxActivity {
    private AccessibilityFormConfig form;
    private String formTitle;
    private TextView headerView;
    private TextView descriptionView;
    private TextView nameLabel;
    private EditText nameInput;
    private TextView emailLabel;
    private EditText emailInput;
    private TextView messageLabel;
    private EditText messageInput;
    private Button sendButton;
    /**
     * Snapshot of the inputs taken by cacheInputs right before submitFeedback sends it.
     */
    private String name;
    private String email;
    private String message;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_accessibility_feedback);
        // First creation reads the config and title from the intent; after recreation they come
        // from what onSaveInstanceState stored under the same keys.
        if (savedInstanceState == null) {
            form = (AccessibilityFormConfig) getIntent().getExtras().getSerializable("accessibilityForm");
            formTitle = getIntent().getExtras().getString("accessibilityFormTitle");
        } else {
            form = (AccessibilityFormConfig) savedInstanceState.getSerializable("accessibilityForm");
            formTitle = savedInstanceState.getString("accessibilityFormTitle");
        }
        setupActionBar(formTitle);
        headerView = findViewById(ViewIds.feedback_header);
        // Header and description are hidden when nullIfEmpty yields null for the config value,
        // rather than shown as empty text.
        if (AppUtils.nullIfEmpty(form.getHeader()) != null) {
            headerView.setText(form.getHeader());
        } else {
            headerView.setVisibility(View.GONE);
        }
        descriptionView = findViewById(ViewIds.feedback_description);
        if (AppUtils.nullIfEmpty(form.getFormDescription()) != null) {
            AppUtils.setFormattedText(descriptionView, form.getFormDescription());
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        nameLabel = findViewById(ViewIds.name_label);
        nameLabel.setText(AppUtils.localize("Name"));
        nameInput = findViewById(ViewIds.name_input);
        nameInput.setHint(AppUtils.localize("Full name"));
        // Name and email are prefilled only when the config has a value; otherwise the input stays
        // empty and the hint shows.
        if (AppUtils.nullIfEmpty(form.getName()) != null) {
            nameInput.setText(form.getName());
        }
        nameInput.setTextColor(ContextCompat.getColor(this, ColorRes.input_text));
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit of the name clears the error background, even if the field is emptied
                // again; only a failed send marks it invalid.
                markFieldValid(Activity_AccessibilityFeedback.this, getNameInput(Activity_AccessibilityFeedback.this));

            }
        });
        emailLabel = findViewById(ViewIds.email_label);
        emailLabel.setText(AppUtils.localize("Email"));
        emailInput = findViewById(ViewIds.email_input);
        emailInput.setHint(AppUtils.localize("you@example.com"));
        if (AppUtils.nullIfEmpty(form.getEmail()) != null) {
            emailInput.setText(form.getEmail());
        }
        emailInput.setTextColor(ContextCompat.getColor(this, ColorRes.input_text));
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isEmailInputValid(Activity_AccessibilityFeedback.this)) {
                    markFieldValid(Activity_AccessibilityFeedback.this, getEmailInput(Activity_AccessibilityFeedback.this));

                } else markFieldInvalid(Activity_AccessibilityFeedback.this, getEmailInput(Activity_AccessibilityFeedback.this));
            }
        });
        messageLabel = findViewById(ViewIds.message_label);
        messageLabel.setText(AppUtils.localize("How can we help?"));
        messageInput = findViewById(ViewIds.message_input);
        messageInput.setHint(AppUtils.localize("Type your message here"));
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Like the name, the message only ever clears its error background while typing.
                markFieldValid(Activity_AccessibilityFeedback.this, getMessageInput(Activity_AccessibilityFeedback.this));

            }
        });
        sendButton = findViewById(ViewIds.send_button);
        sendButton.setText(AppUtils.localize("Send Message"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are cached only after the check passes, so submitFeedback sends text that
                // was complete at the tap.
                if (isFormComplete(Activity_AccessibilityFeedback.this)) {
                    saveFormInputs(Activity_AccessibilityFeedback.this);
                    sendFeedbackRequest(Activity_AccessibilityFeedback.this);
                } else highlightInvalid(Activity_AccessibilityFeedback.this);
            }
        });


    }

    private void highlightEmptyFields() {
        // Only an empty string counts as missing, so a name of spaces passes here and in
        // checkFieldsFilled; fields that pass keep whatever background they already had.
        if (nameInput.getText().toString().equals("")) {
            setInvalidBackground(nameInput);
        }
        // Email is flagged when empty or when it fails the address pattern, the same rule
        // checkFieldsFilled applies.
        if (emailInput.getText().toString().equals("") || !matchesEmailPattern()) {
            setInvalidBackground(emailInput);
        }
        if (messageInput.getText().toString().equals("")) {
            setInvalidBackground(messageInput);
        }
    }

    private void setValidBackground(TextView field) {
        field.setBackground(ContextCompat.getDrawable(Application_Schoox.getAppContext(), DrawableRes.input_background));

    }

    private void setInvalidBackground(TextView field) {
        field.setBackground(ContextCompat.getDrawable(Application_Schoox.getAppContext(), DrawableRes.input_background_error));

    }

    private void cacheInputs() {
        name = nameInput.getText().toString();
        email = emailInput.getText().toString();
        message = messageInput.getText().toString();
    }

    private boolean checkFieldsFilled() {
        return !(nameInput.getText().toString().equals("") || emailInput.getText().toString().equals("") || messageInput.getText().toString().equals("")) && matchesEmailPattern();
    }

    private void submitFeedback() {
        // Sends the cached values, not the live inputs, along with the fixed string "Mobile".
        new AccessibilityFeedbackTask(name, email, message, "Mobile", new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                AppUtils.showErrorMessage(Activity_AccessibilityFeedback.this);
            }

            @Override
            public void onStart() {
                // The button stays disabled from the start to the finish of the request, which
                // blocks a second send while one is pending.
                getSendButton(Activity_AccessibilityFeedback.this).setEnabled(false);
            }

            @Override
            public void onFinish() {
                getSendButton(Activity_AccessibilityFeedback.this).setEnabled(true);
            }

            @Override
            public void onSuccess(JSONObject items) {
                if (items != null) {
                    // Only a response with succeed set to true closes the screen; a missing key, a
                    // false value or a null response shows the generic error and keeps the form
                    // for another try.
                    if (items.has("succeed") && items.optBoolean("succeed"))
                        finish();
                    else AppUtils.showErrorMessage(Activity_AccessibilityFeedback.this);
                } else AppUtils.showErrorMessage(Activity_AccessibilityFeedback.this);
            }
        }).execute();
    }

    private boolean matchesEmailPattern() {
        if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches())
            return false;
        else return true;
    }

    /**
     * These static helpers let the anonymous listeners reach private members through the activity
     * reference they receive, each forwarding to one instance method or field.
     */
    static void highlightInvalid(Activity_AccessibilityFeedback activity_accessibilityFeedback) {
        activity_accessibilityFeedback.highlightEmptyFields();
    }

    static void markFieldInvalid(Activity_AccessibilityFeedback activity_accessibilityFeedback, TextView field) {
        activity_accessibilityFeedback.setInvalidBackground(field);
    }

    static void markFieldValid(Activity_AccessibilityFeedback activity_accessibilityFeedback, TextView field) {
        activity_accessibilityFeedback.setValidBackground(field);
    }

    static void saveFormInputs(Activity_AccessibilityFeedback activity_accessibilityFeedback) {
        activity_accessibilityFeedback.cacheInputs();
    }

    static boolean isFormComplete(Activity_AccessibilityFeedback activity_accessibilityFeedback) {
        return activity_accessibilityFeedback.checkFieldsFilled();
    }

    static void sendFeedbackRequest(Activity_AccessibilityFeedback activity_accessibilityFeedback) {
        activity_accessibilityFeedback.submitFeedback();
    }

    static boolean isEmailInputValid(Activity_AccessibilityFeedback activity_accessibilityFeedback) {
        return activity_accessibilityFeedback.matchesEmailPattern();
    }

    static EditText getNameInput(Activity_AccessibilityFeedback activity_accessibilityFeedback) {
        return activity_accessibilityFeedback.nameInput;
    }

    static EditText getEmailInput(Activity_AccessibilityFeedback activity_accessibilityFeedback) {
        return activity_accessibilityFeedback.emailInput;
    }

    static EditText getMessageInput(Activity_AccessibilityFeedback activity_accessibilityFeedback) {
        return activity_accessibilityFeedback.messageInput;
    }

    static Button getSendButton(Activity_AccessibilityFeedback activity_accessibilityFeedback) {
        return activity_accessibilityFeedback.sendButton;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The config and title are saved under the keys onCreate reads back after recreation.
        outState.putSerializable("accessibilityForm", form);
        outState.putString("accessibilityFormTitle", formTitle);
        super.onSaveInstanceState(outState);
    }
}
