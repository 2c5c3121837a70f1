/*
 * Shows a terms-consent screen on which the user must tick a checkbox before Continue is enabled.
 * Tapping Continue starts a TermsAcceptTask with this activity as its TermsListener, and the task
 * reports back through one of two callbacks. onTermsAccepted opens the logging-in screen and
 * closes this one. onTermsError shows a generic error and re-enables Continue only if the box is
 * still ticked. The privacy and terms links open a browser at one of two address sets, chosen by
 * the app variant.
 */
package core.schoox.settings;

import app.binding.TermsConsentBinding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import app.settings.LoadingViewModel;

import app.resources2.LayoutIds2;

import java.io.Serializable;

import session.TermsAcceptTask;
import session.TermsListener;

public class Activity_MySchooxTerms extends SchooxActivity implements TermsListener
{
    private LoadingViewModel viewModel;
    private TermsConsentBinding binding;

    @Override
    public void onTermsAccepted(int referenceId, int idPerson)
    {
        // Passes light=true and academyId=0 to the logging-in screen. The finish() call afterwards
        // removes this screen from the back stack, so Back from the login flow does not return to
        // the consent form.
        Intent loginIntent = new Intent(getApplicationContext(), Activity_LoggingIn.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("light", true);
        bundle.putInt("academyId", 0);
        loginIntent.putExtras(bundle);
        startActivity(loginIntent);
        finish();
    }

    @Override
    public void onTermsError()
    {
        AppUtils.showGenericError(this);
        // Takes the button state from the current checkbox instead of enabling it outright, so a
        // box that was unticked while the request ran keeps Continue disabled.
        binding.continueButton.setEnabled(binding.acceptCheckBox.isChecked());
    }
    public abstract static class TermsState implements Serializable {}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, LayoutIds2.activity_my_schoox_terms);
        viewModel = new ViewModelProvider(this).get(LoadingViewModel.class);
        // The binding gets this activity as lifecycle owner and the view model as its variable, so
        // values bound in the layout follow the model while the screen is started.
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);

        // Continue stays disabled until the terms checkbox is ticked
        binding.continueButton.setEnabled(false);

        // When the activity is being recreated the saved bundle takes precedence over the
        // launching intent; either lookup may return null, and the cast lets null through.
        final TermsState state =
                (TermsState) (savedInstanceState != null ? savedInstanceState.getSerializable("state") : getIntent().getSerializableExtra("state"));

        setScreenTitle("My Learning Terms");

        // OR-ing UNDERLINE_TEXT_FLAG into the existing paint flags adds underlining while keeping
        // whatever flags the text view already had.
        binding.privacyLink.setPaintFlags(binding.privacyLink.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        binding.termsLink.setPaintFlags(binding.termsLink.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);

        binding.privacyLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browserIntent;
                // Only variant 5 gets the partner address; every other variant value falls through
                // to the default address. The terms link and the settings screen use the same
                // rule.
                if (AppUtils.getAppVariant(Application_Schoox.getInstance()) == 5)
                {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.partner.example/privacy.php"));

                }
                else
                {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.lms.example/privacy.php"));
                }
                startActivity(browserIntent);

            }
        });

        binding.termsLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browserIntent;
                if (AppUtils.getAppVariant(Application_Schoox.getInstance()) == 5)
                {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.partner.example/terms.php"));
                }
                else
                {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.lms.example/terms.php"));
                }
                startActivity(browserIntent);
            }
        });

        // Apart from onTermsError, this listener is the only place that turns Continue on, so the
        // button's state tracks the checkbox.
        binding.acceptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                binding.continueButton.setEnabled(isChecked);
            }
        });

        binding.cancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Goes through the back dispatcher instead of calling finish(), so any registered
                // back callbacks still run when Cancel is tapped.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        binding.continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new task is created on every tap. The button is disabled while the request
                // is in flight and enabled again if the request fails.
                binding.continueButton.setEnabled(false);
                new TermsAcceptTask(Activity_MySchooxTerms.this).execute();
            }
        });
    }
}
