/*
 * Asks the user to approve or deny a login attempt and sends the answer through
 * MfaViewModel.requestVerifyCode. The code and target URL come from the launching intent on first
 * creation and from the saved state after recreation. onSaveInstanceState writes them back under
 * the same keys. The result returns through verifyCodeResult to handleWebAuthState, which closes
 * the screen on a valid answer and otherwise shows the error with the loading overlay visible.
 */
package core.schoox.login.mfa;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import twofactor.TwoFactorValidationResult;

public class Activity_WebAuth extends SchooxActivity {

    private MfaViewModel viewModel;

    /**
     * Read in onCreate under the keys code and url, and passed unchanged to the approve request;
     * url also goes to the deny request.
     */
    private String code;
    private String url;

    private RelativeLayout rootLayout;

    private void setupButtons() {
        Button denyButton = findViewById(ViewIds.deny_button);
        denyButton.setText(AppUtils.translate("No"));
        Button approveButton = findViewById(ViewIds.approve_button);
        approveButton.setText(AppUtils.translate("Yes"));
        TextView text = findViewById(ViewIds.web_auth_message);
        rootLayout = findViewById(ViewIds.loading_view);
        text.setText(AppUtils.translate("Trying to log in?") + "\n" + AppUtils.translate("Someone (hopefully you) is trying to log in to your account right now."));

        approveButton.setOnClickListener(this::approveLogin);
        denyButton.setOnClickListener(this::denyLogin);
    }

    private void approveLogin(View v) {
        // Approval sends the received code; both answers pass false and true as flags, along with
        // the same URL.
        viewModel.requestVerifyCode(code, false, true, url);
    }

    private void denyLogin(View v) {
        // Denial sends the fixed string "0" in place of the code.
        viewModel.requestVerifyCode("0", false, true, url);
    }

    private void handleWebAuthState(TwoFactorValidationResult state) {
        // A null result or status code -1000 shows the error and stops.
        if (state == null || state.getStatusCode() == -1000) {
            rootLayout.setVisibility(View.VISIBLE);
            AppUtils.showError(this);
            return;
        }

        rootLayout.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
        if (!state.isLoading()) {
            if (state.getStatusCode() != -1000 && AppUtils.getErrorMessage(state.getResponse()) == null && state.isValid()){
                // The screen closes after either answer succeeds; a request no longer valid shows the error.
                finish();
            } else {
                rootLayout.setVisibility(View.VISIBLE);
                AppUtils.showError(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_login_mfa_web_auth);

        viewModel = new ViewModelProvider(this).get(MfaViewModel.class);

        // With no saved state this is the first launch, so the values come from the intent extras.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            code = extras.getString("code");
            url = extras.getString("url");
        } else {
            code = savedInstanceState.getString("code");
            url = savedInstanceState.getString("url");
        }

        setScreenTitle(AppUtils.translate("Multi-Factor Authentication"));
        setupToolbar();

        setupButtons();

        // Observers for state updates
        viewModel.verifyCodeResult.observe(this, this::handleWebAuthState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("code", code);

    }
}
