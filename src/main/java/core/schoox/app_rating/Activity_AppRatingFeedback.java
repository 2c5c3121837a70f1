/*
 * Collects written feedback about the app and sends it through FeedbackViewModel, which reports
 * the outcome on getResult. onCreate reads the FeedbackState (from the intent on first creation,
 * from the saved bundle after recreation) to greet the user by name. onSaveInstanceState writes
 * the state back so the greeting survives recreation. submit checks the comment and disables the
 * button, and the result observer then either closes the screen or re-enables the button.
 */
package core.schoox.app_rating;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.binding.AbstractFormBinding;
import app.feedback.FeedbackViewModel;
import res.LayoutIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;

/**
 * Feedback form opened when a user answers the rating prompt with "not really": a comment, an
 * optional e-mail and whether the team may get in touch. It is sent through FeedbackViewModel for
 * the current account; the screen closes once the server accepts it and stays open with an error
 * otherwise.
 */
public class Activity_AppRatingFeedback extends SchooxActivity {

    private AbstractFormBinding binding;
    private FeedbackViewModel viewModel;
    /**
     * May be null when the caller passed no state; the greeting then uses the generic text.
     */
    private FeedbackState state;

    /** What the caller passes under "state": who is giving the feedback. */
    public static class FeedbackState implements Serializable {
        private final long userId;
        private final String userName;

        public FeedbackState(long userId, String userName) {
            this.userId = userId;
            this.userName = userName;
        }

        public long getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = (FeedbackState) (savedInstanceState == null
                ? getIntent().getSerializableExtra("state") : savedInstanceState.getSerializable("state"));
        binding = DataBindingUtil.setContentView(this, LayoutIds.activity_app_rating_feedback);
        viewModel = new ViewModelProvider(this).get(FeedbackViewModel.class);
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);
        setScreenTitle(AppUtils.translate("Feedback"));
        // A null state and an empty name both give the generic "Help us improve"; a name N gives
        // "N, help us improve" through the translated %s pattern.
        String name = state == null ? null : AppUtils.nullIfEmpty(state.getUserName());
        binding.statusText.setText(name == null ? AppUtils.translate("Help us improve")
                : String.format(AppUtils.translate("%s, help us improve"), name));

        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        viewModel.getResult().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object sent) {
                // Only Boolean.TRUE counts as sent. False, null or any other value shows the error
                // and re-enables the button so the user can send again.
                if (Boolean.TRUE.equals(sent)) {
                    AppUtils.showMessage(Activity_AppRatingFeedback.this, AppUtils.translate("Thank you for your feedback"));
                    finish();
                } else {
                    binding.saveButton.setEnabled(true);
                    AppUtils.showGenericError(Activity_AppRatingFeedback.this);
                }
            }
        });
    }

    private void submit() {
        String comment = binding.titleInput.getText().toString().trim();
        // The comment is trimmed first, so input that is only whitespace gets a field error and
        // nothing is sent.
        if (comment.isEmpty()) {
            binding.titleInput.setError(AppUtils.translate("Please write your feedback"));
            return;
        }
        // Stays disabled until a result arrives, so repeated taps cannot send the feedback twice.
        binding.saveButton.setEnabled(false);
        // Arguments, in order: the account id, the comment, the switch state, the trimmed text of
        // nameInput and the device summary.
        viewModel.submitFeedback(Application_Schoox.getInstance().getAccountId(), comment,
                binding.activeSwitch.isChecked(), binding.nameInput.getText().toString().trim(), deviceInfo());
    }

    private String deviceInfo() {
        String version = "";
        try {
            // If the version lookup throws, the exception is logged and the summary ends with an
            // empty version after "app ".
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        // Produces a line of the form "<manufacturer> <model>, Android <release>, app <version>".
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ", app " + version;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }
}
