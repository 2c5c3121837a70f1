/*
 * Runs the multi-factor login step: loads the challenge, offers the authenticator app or email,
 * collects a six-digit code and verifies it. Each request goes through MfaViewModel, and its
 * result comes back through an observed field to one handler. methodsResult stores the challenge
 * URLs and requests sendCode, whose result shows the enabled method buttons. The email choice
 * leads through verificationResult to code entry. verifyCodeResult either reports a wrong code or,
 * when the code is valid, optionally stores the device before goToLogin. A hidden EditText holds
 * the code while six TextViews show it, each digit masked after a short delay.
 */
package core.schoox.login.mfa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.uxcam.UXCam;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.NotificationHelper;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

import twofactor.TwoFactorMethodStatus;
import twofactor.TwoFactorOptions;
import twofactor.TwoFactorSendResult;
import twofactor.TwoFactorValidationResult;

public class Activity_MFAInput extends SchooxActivity {

    private RelativeLayout rootLayout;
    private LinearLayout methodChooserLayout;
    private Button authenticatorButton;
    private Button emailButton;
    private CheckBox skipCheckBox;
    private LinearLayout codeEntryLayout;
    private TextView digit1View;
    private TextView digit2View;
    private TextView digit3View;
    private TextView digit4View;
    private TextView digit5View;
    private TextView digit6View;
    private EditText codeInput;
    private TextView errorText;
    private Button verifyButton;

    /**
     * Values for selectedMethod; only the authenticator value is compared, in onVerifyClicked.
     */
    private final int authenticatorMethod = 1;
    private final int emailMethod = 2;

    /**
     * Caps the EditText through a LengthFilter and decides when Verify turns on; it must match the
     * six digit views collected in setupCodeInput.
     */
    private final int codeLength = 6;
    /**
     * Raw list, so every read casts to TextView; index i shows character i of codeInput.
     */
    private final ArrayList digitViews = new ArrayList<TextView>();
    /**
     * Length seen at the previous text change, read and updated by isDeleting and reset to 0 when
     * the field empties.
     */
    private int lastLength = 0;

    private MfaViewModel viewModel;

    /**
     * Filled by storeChallenge from the challenge response. email holds the send-email URL,
     * challengeToken the validate-code URL and authCode the store-device URL, and each is later
     * passed to the matching request.
     */
    private String challengeToken;
    private String authCode;
    private String email;
    private int selectedMethod;

    /**
     * Back goes through NotificationHelper.launchAndFinish instead of the default behavior;
     * onCreate registers it with this activity as lifecycle owner.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            NotificationHelper.launchAndFinish(Activity_MFAInput.this);
        }
    };

    private void bindViews() {
        // Loading overlay; the result handlers show it while a request runs and also leave it
        // visible when they show an error.
        rootLayout = findViewById(ViewIds.loading_view);

        // Method chooser
        methodChooserLayout = findViewById(ViewIds.method_chooser_layout);
        TextView title = findViewById(ViewIds.method_chooser_title);
        title.setText(AppUtils.translate("Choose a way to confirm it\u2019s you"));

        authenticatorButton = findViewById(ViewIds.authenticator_button);
        authenticatorButton.setText(AppUtils.translate("Authenticator app"));
        authenticatorButton.setOnClickListener(this::onAuthenticatorClicked);

        emailButton = findViewById(ViewIds.email_button);
        emailButton.setText(AppUtils.translate("Email"));
        emailButton.setOnClickListener(this::onEmailClicked);

        TextView skipLabel = findViewById(ViewIds.skip_label);
        skipLabel.setText(AppUtils.translate("Skip this step on this device for 30 days"));
        skipCheckBox = findViewById(ViewIds.skip_checkbox);

        // Code entry
        codeEntryLayout = findViewById(ViewIds.code_entry_layout);
        TextView codeTitle = findViewById(ViewIds.code_entry_title);
        codeTitle.setText(AppUtils.translate("Enter your verification code"));

        digit1View = findViewById(ViewIds.digit1);
        digit2View = findViewById(ViewIds.digit2);
        digit3View = findViewById(ViewIds.digit3);
        digit4View = findViewById(ViewIds.digit4);
        digit5View = findViewById(ViewIds.digit5);
        digit6View = findViewById(ViewIds.digit6);

        //Do not record the digit views
        UXCam.occludeSensitiveView(digit1View);
        UXCam.occludeSensitiveView(digit2View);
        UXCam.occludeSensitiveView(digit3View);
        UXCam.occludeSensitiveView(digit4View);
        UXCam.occludeSensitiveView(digit5View);
        UXCam.occludeSensitiveView(digit6View);

        codeInput = findViewById(ViewIds.code_input);
        setupCodeInput();

        errorText = findViewById(ViewIds.error_text);

        Button cancelButton = findViewById(ViewIds.cancel_button);
        cancelButton.setText(AppUtils.translate("Cancel"));
        cancelButton.setOnClickListener(this::onCancelClicked);

        verifyButton = findViewById(ViewIds.verify_button);
        verifyButton.setText(AppUtils.translate("Verify"));
        verifyButton.setOnClickListener(this::onVerifyClicked);
    }

    /**
     * Runs from a delayed callback, only while the input still reaches the box.
     */
    private void maskDigit(int index) {
        ((TextView) digitViews.get(index)).setText("*");
    }

    /**
     * Compares with the previous length and stores the new one, so a repeated call with the same
     * length returns false. Going from 3 to 2 characters returns true, and from 2 to 3 returns
     * false.
     */
    private boolean isDeleting(int length) {
        if (length < lastLength) {
            lastLength = length;
            return true;
        }
        lastLength = length;
        return false;
    }

    private void onCodeFieldClicked(View view){
        resetCodeInput();

        // resetCodeInput has just emptied the field, so the length here is 0 and the first box
        // gets the active background.
        if(codeInput.getText().toString().length()<codeLength) {
            ((TextView) digitViews.get(codeInput.getText().toString().length())).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box_active));
        }
    }

    private void setupCodeInput() {
        digitViews.add(digit1View);
        digitViews.add(digit2View);
        digitViews.add(digit3View);
        digitViews.add(digit4View);
        digitViews.add(digit5View);
        digitViews.add(digit6View);

        // Keeps the text at codeLength characters or fewer, so updateDigits never indexes past the
        // six views.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(codeLength);
        codeInput.setFilters(FilterArray);
        codeInput.setOnClickListener(this::onCodeFieldClicked);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, including the setText("") in resetCodeInput, which clears
                // the boxes and disables Verify.
                updateDigits(editable);
            }
        });
    }

    private void updateDigits(CharSequence charSequence) {
        if (charSequence != null) {
            int length = charSequence.length();
            // Verify is enabled only with exactly six characters.
            verifyButton.setEnabled(length == codeLength);
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    // Short-circuit evaluation calls isDeleting only at the last index, so
                    // lastLength moves once per change. Typing a third character after 12 gives 3
                    // over 2, and box 2 shows the digit. Deleting from 123 to 12 makes box 1 show
                    // an asterisk at once.
                    if (i == charSequence.length() - 1 && !isDeleting(length)) {
                        // Last character added, show it
                        ((TextView) digitViews.get(i)).setText(String.valueOf(charSequence.charAt(i)));
                        // Replace it with an asterisk after a short delay
                        int finalI = i;
                        new Handler().postDelayed(() -> {
                            // Skips masking if the character was removed within the 300 ms delay,
                            // so a box that was cleared is not filled with an asterisk.
                            if (codeInput.getText().length() > finalI) {
                                maskDigit(finalI);
                            }
                        }, 300);
                    } else {
                        ((TextView) digitViews.get(i)).setText("*");
                    }
                }
            } else {
                // isDeleting is not reached for empty text, so the tracked length is reset here.
                lastLength = 0;
            }
            for (int i = 0; i < digitViews.size(); i++) {
                ((TextView) digitViews.get(i)).setTextColor(ContextCompat.getColor(this, ColorRes.text_primary));
                // The background follows each box's text at this point: a box holding one
                // character is shown as active.
                if(((TextView) digitViews.get(i)).getText().length()==1){
                    ((TextView) digitViews.get(i)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box_active));
                }else {
                    ((TextView) digitViews.get(i)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box));
                }
            }

            // Boxes past the current length are blanked; reaching six characters hides the
            // keyboard instead.
            if (length < digitViews.size()) {
                for (int i = length; i < digitViews.size(); i++) {
                    ((TextView) digitViews.get(i)).setText("");
                }
            } else {
                // All digits entered
                hideKeyboard();
            }
        }
    }

    /**
     * Clearing codeInput also reruns updateDigits through the watcher with empty text; the error
     * text is hidden as well.
     */
    private void resetCodeInput() {
        ((TextView) digitViews.get(0)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box));
        ((TextView) digitViews.get(1)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box));
        ((TextView) digitViews.get(2)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box));
        ((TextView) digitViews.get(3)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box));
        ((TextView) digitViews.get(4)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box));
        ((TextView) digitViews.get(5)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box));
        ((TextView) digitViews.get(0)).setTextColor(ContextCompat.getColor(this, ColorRes.text_primary));
        ((TextView) digitViews.get(1)).setTextColor(ContextCompat.getColor(this, ColorRes.text_primary));
        ((TextView) digitViews.get(2)).setTextColor(ContextCompat.getColor(this, ColorRes.text_primary));
        ((TextView) digitViews.get(3)).setTextColor(ContextCompat.getColor(this, ColorRes.text_primary));
        ((TextView) digitViews.get(4)).setTextColor(ContextCompat.getColor(this, ColorRes.text_primary));
        ((TextView) digitViews.get(5)).setTextColor(ContextCompat.getColor(this, ColorRes.text_primary));
        ((TextView) digitViews.get(0)).setText("");
        ((TextView) digitViews.get(1)).setText("");
        ((TextView) digitViews.get(2)).setText("");
        ((TextView) digitViews.get(3)).setText("");
        ((TextView) digitViews.get(4)).setText("");
        ((TextView) digitViews.get(5)).setText("");
        codeInput.setText("");
        errorText.setVisibility(View.INVISIBLE);
    }

    private void showMethodOptions(TwoFactorMethodStatus status) {
        // Buttons for methods that are not enabled are removed from the layout with GONE rather
        // than only hidden.
        authenticatorButton.setVisibility(status.isAuthenticatorAppEnabled() ? View.VISIBLE : View.GONE);
        emailButton.setVisibility(status.isEmailEnabled() ? View.VISIBLE : View.GONE);
    }

    private void showCodeError(boolean locked) {
        errorText.setVisibility(View.VISIBLE);
        // A locked result disables Verify, and a plain wrong code re-enables it for another try.
        // In both cases all six boxes take the error style and the entered digits stay.
        if (locked) {
            errorText.setText(AppUtils.translate("We locked your account to keep it safe\u2014your code has been wrong too many times. Your account will be unlocked in 30 minutes"));
            verifyButton.setEnabled(false);
        } else {
            errorText.setText(AppUtils.translate("This code doesn\u2019t look right. Double check and try again"));
            verifyButton.setEnabled(true);
        }

        ((TextView) digitViews.get(0)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box_error));
        ((TextView) digitViews.get(1)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box_error));
        ((TextView) digitViews.get(2)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box_error));
        ((TextView) digitViews.get(3)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box_error));
        ((TextView) digitViews.get(4)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box_error));
        ((TextView) digitViews.get(5)).setBackground(ContextCompat.getDrawable(this, DrawableRes.digit_box_error));

        ((TextView) digitViews.get(0)).setTextColor(ContextCompat.getColor(this, ColorRes.text_error));
        ((TextView) digitViews.get(1)).setTextColor(ContextCompat.getColor(this, ColorRes.text_error));
        ((TextView) digitViews.get(2)).setTextColor(ContextCompat.getColor(this, ColorRes.text_error));
        ((TextView) digitViews.get(3)).setTextColor(ContextCompat.getColor(this, ColorRes.text_error));
        ((TextView) digitViews.get(4)).setTextColor(ContextCompat.getColor(this, ColorRes.text_error));
        ((TextView) digitViews.get(5)).setTextColor(ContextCompat.getColor(this, ColorRes.text_error));
    }

    /**
     * Code entry and the method chooser are never visible together.
     */
    private void showCodeEntry(boolean show) {
        if (show) {
            codeEntryLayout.setVisibility(View.VISIBLE);
            methodChooserLayout.setVisibility(View.GONE);
        } else {
            codeEntryLayout.setVisibility(View.GONE);
            methodChooserLayout.setVisibility(View.VISIBLE);
        }
    }

    private void storeChallenge(TwoFactorOptions challenge) {
        email = challenge.getSendEmailUrl();
        challengeToken = challenge.getValidateCodeUrl();
        authCode = challenge.getStoreDeviceUrl();
    }

    private void goToLogin() {
        Intent intent = new Intent(this, Activity_LoggingIn.class);
        // The light extra goes to Activity_LoggingIn as true; finish removes this screen so back
        // does not return to it.
        intent.putExtra("light", true);
        startActivity(intent);
        finish();
    }

    private void handleChallenge(TwoFactorOptions challenge) {
        // A null result or status code -1000 shows the generic error and stops.
        if (challenge == null || challenge.getStatusCode() == -1000) {
            rootLayout.setVisibility(View.VISIBLE);
            AppUtils.showError(this);
            return;
        }

        // The overlay stays visible even when loading is over, because the send-code request
        // started below is still running; handleOptionsState hides it later.
        rootLayout.setVisibility(View.VISIBLE);
        if (!challenge.isLoading()) {
            // Success requires no error message in the response; the URLs are stored before the
            // settings URL is requested.
            if (challenge.getStatusCode() != -1000 && AppUtils.getErrorMessage(challenge.getResponse()) == null){
              storeChallenge(challenge);
              viewModel.requestSendCode(challenge.getSettingsUrl());
            } else {
                rootLayout.setVisibility(View.VISIBLE);
                AppUtils.showError(this);
            }
        }
    }

    private void handleOptionsState(TwoFactorMethodStatus state) {
        if (state == null || state.getStatusCode() == -1000) {
            rootLayout.setVisibility(View.VISIBLE);
            AppUtils.showError(this);
            return;
        }

        // The overlay follows the loading flag and is hidden once a finished result arrives.
        rootLayout.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
        if (!state.isLoading()) {
            if (state.getStatusCode() != -1000 && AppUtils.getErrorMessage(state.getResponse()) == null){
                showMethodOptions(state);
            } else {
                rootLayout.setVisibility(View.VISIBLE);
                AppUtils.showError(this);
            }
        }
    }

    private void handleMethodState(TwoFactorSendResult state) {
        if (state == null || state.getStatusCode() == -1000) {
            rootLayout.setVisibility(View.VISIBLE);
            AppUtils.showError(this);
            return;
        }

        rootLayout.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
        if (!state.isLoading()) {
            if (state.getStatusCode() != -1000 && AppUtils.getErrorMessage(state.getResponse()) == null){
               // The email was sent, so code entry opens; the authenticator path opens it without
               // any request.
               showCodeEntry(true);
            } else {
                rootLayout.setVisibility(View.VISIBLE);
                AppUtils.showError(this);
            }
        }
    }

    private void handleAccountState(TwoFactorValidationResult state) {
        if (state == null || state.getStatusCode() == -1000) {
            rootLayout.setVisibility(View.VISIBLE);
            AppUtils.showError(this);
            return;
        }

        rootLayout.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
        if (!state.isLoading()) {
            if (state.getStatusCode() != -1000 && AppUtils.getErrorMessage(state.getResponse()) == null){
               // A valid code with the skip box checked first stores the device through authCode,
               // and handleSessionState then moves on to login. With the box unchecked, login
               // follows at once.
               if(state.isValid()){
                   if(skipCheckBox.isChecked()){
                       viewModel.requestDevice(authCode);
                   }else{
                       goToLogin();
                   }
               }else{
                   // isBlocked selects the locked message and disables Verify.
                   showCodeError(state.isBlocked());
               }
            } else {
                rootLayout.setVisibility(View.VISIBLE);
                AppUtils.showError(this);
            }
        }
    }

    private void handleSessionState(ListItem state) {
        if (state == null || state.getStatusCode() == -1000) {
            rootLayout.setVisibility(View.VISIBLE);
            AppUtils.showError(this);
            return;
        }

        rootLayout.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
        if (!state.isLoading()) {
            if (state.getStatusCode() != -1000 && AppUtils.getErrorMessage(state.getResponse()) == null){
                // A finished device request without error moves on to login.
                goToLogin();
            } else {
                rootLayout.setVisibility(View.VISIBLE);
                AppUtils.showError(this);
            }
        }
    }

    private void onAuthenticatorClicked(View v) {
        selectedMethod = authenticatorMethod;
        // The authenticator choice makes no request; selectedMethod alone tells the verify call
        // which method was used.
        showCodeEntry(true);
    }

    private void onEmailClicked(View v) {
        selectedMethod = emailMethod;
        // Code entry opens only after handleMethodState sees this request succeed.
        viewModel.requestVerification(email);
    }

    private void onCancelClicked(View v) {
        // Returns to the method chooser without clearing the entered code.
        showCodeEntry(false);
    }

    private void onVerifyClicked(View v) {
        // The second argument is true only for the authenticator method and the third is always
        // false here; the last is the URL stored from the challenge.
        viewModel.requestVerifyCode(codeInput.getText().toString(), selectedMethod == authenticatorMethod, false, challengeToken);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_login_mfa_input);

        viewModel = new ViewModelProvider(this).get(MfaViewModel.class);
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        setScreenTitle(AppUtils.translate("Multi-Factor Authentication"));
        setupToolbar();

        bindViews();

        // This first request starts before the observers attach, and its result reaches
        // handleChallenge through methodsResult.
        viewModel.requestMethods();
        // Observers for state updates
        viewModel.methodsResult.observe(this, this::handleChallenge);
        // verificationResult, fed by the email request, goes to handleMethodState; sendCodeResult,
        // fed by the settings request, goes to handleOptionsState.
        viewModel.verificationResult.observe(this, this::handleMethodState);
        viewModel.sendCodeResult.observe(this, this::handleOptionsState);
        viewModel.verifyCodeResult.observe(this, this::handleAccountState);
        viewModel.deviceResult.observe(this, this::handleSessionState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the superclass state is saved: the stored URLs and selectedMethod live only in
        // fields, and onCreate requests the methods again.
        super.onSaveInstanceState(outState);

    }
}
