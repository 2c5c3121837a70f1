package core.schoox.credits.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.lifecycle.ViewModelProvider;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.profile.CreditSummary;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import credits2.CreditsViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a request for external credits: the credit type (one of the academy's providers), where
 * they were earned, how many and when. The caller passes a CreditFormState under "state"; the
 * screen finishes with RESULT_OK once the request was stored.
 */
public class Activity_AddExternalCreditsCertificates extends SchooxActivity {

    /**
     * What the caller knows when it opens the form: the academy (requestId), the user the credits
     * are for, the earned date to start from and the credit types to choose from.
     */
    public static class CreditFormState implements Serializable {
        private long requestId;
        private long userId;
        private String issueDate = AppUtils.getCurrentDate();
        private List providers = new ArrayList();

        public void setRequestId(long requestId) {
            this.requestId = requestId;
        }

        /** The user the credits are requested for. */
        public void setIssueDate(long userId) {
            this.userId = userId;
        }

        /** The date the credits were earned, yyyy-MM-dd. */
        public void setIssueDate(String issueDate) {
            this.issueDate = issueDate;
        }

        public void setProviders(List providers) {
            this.providers = providers == null ? new ArrayList() : providers;
        }
    }

    private CreditFormState state;
    private Spinner typeSpinner;
    private EditText sourceInput;
    private EditText creditsInput;
    private EditText dateInput;
    private Button submitButton;
    private ProgressBar progressBar;
    private CreditsViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_add_external_credit);
        state = (CreditFormState) (savedInstanceState == null ? getIntent().getSerializableExtra("state")
                : savedInstanceState.getSerializable("state"));
        if (state.userId == 0) {
            state.userId = Application_Schoox.getInstance().getUserId();
        }
        setActivityTitle(AppUtils.translate("Add External Credits"));

        typeSpinner = findViewById(ViewIds.credit_type_spinner);
        sourceInput = findViewById(ViewIds.nameInput);
        creditsInput = findViewById(ViewIds.credits_input);
        dateInput = findViewById(ViewIds.earned_date_input);
        submitButton = findViewById(ViewIds.submit_button);
        progressBar = findViewById(ViewIds.progressBar);

        List<String> typeNames = new ArrayList<>();
        for (Object type : state.providers) {
            typeNames.add(((CreditSummary.CreditType) type).getTypeName());
        }
        typeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, typeNames));
        sourceInput.setHint(AppUtils.translate("Earned at (provider)"));
        creditsInput.setHint(AppUtils.translate("Number of Credits"));
        dateInput.setText(state.issueDate);
        submitButton.setText(AppUtils.translate("Submit"));
        submitButton.setOnClickListener(this::onSubmit);

        viewModel = new ViewModelProvider(this).get(CreditsViewModel.class);
        viewModel.getCreditResult().observe(this, this::onRequestStored);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    private void onSubmit(View view) {
        String credits = creditsInput.getText().toString().trim();
        if (state.providers.isEmpty() || credits.isEmpty() || sourceInput.getText().toString().trim().isEmpty()) {
            AppUtils.showToast(this, AppUtils.translate("Please fill in all fields"));
            return;
        }
        CreditSummary.CreditType type = (CreditSummary.CreditType) state.providers.get(typeSpinner.getSelectedItemPosition());
        state.issueDate = dateInput.getText().toString().trim();
        submitButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        viewModel.postCreditRequest(state.requestId, state.userId, type.getTypeId(),
                sourceInput.getText().toString().trim(), Integer.parseInt(credits), state.issueDate, "", "", 0);
    }

    /** The number of the user's credit requests after this one, or null when it failed. */
    private void onRequestStored(Object requestCount) {
        progressBar.setVisibility(View.GONE);
        submitButton.setEnabled(true);
        if (requestCount == null) {
            AppUtils.showGenericError(this);
            return;
        }
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
