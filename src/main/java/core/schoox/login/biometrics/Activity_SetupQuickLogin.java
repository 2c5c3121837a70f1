/*
 * Walks the user through turning on Quick Login: an intro fragment first, then a
 * BiometricSetupFragment entered through Continue. When that fragment reports through
 * onLockChanged, the intro content is hidden and Finish appears. Finish shows progress, asks the
 * SetupViewModel to check Quick Login and closes the screen. The view model's enabled state either
 * reopens the biometric step or clears Quick Login and leaves. Every close goes through the back
 * callback, which sends the user home when the screen came from login and otherwise broadcasts a
 * settings refresh.
 */
package core.schoox.login.biometrics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import core.schoox.NotificationHelper;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import quicklogin.QuickSetupFragment;
import quicklogin.SetupViewModel;

import app.resources2.AnimationRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_SetupQuickLogin extends SchooxActivity implements BiometricSetupFragment.OnLockListener {

	private LinearLayout contentLayout;
	private FragmentManager fragmentManager;
	private SetupViewModel viewModel;
	private ProgressBar progressBar;
	private BiometricSetupFragment biometricFragment;
	private Button finishButton;
	/**
	 * True when opened from the login flow; restored from saved state, else from extras, else
	 * false.
	 */
	private boolean fromLogin;


	/**
	 * System back, the Later, close and Finish buttons, and the disabled-state path when not from
	 * login all end here.
	 */
	private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			beforeClose();
			if (!fromLogin) {
				broadcastSettingsRefresh();
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_setup_quick_login);
		viewModel = new ViewModelProvider(this).get(SetupViewModel.class);
		getOnBackPressedDispatcher().addCallback(this, backCallback);
		if (savedInstanceState != null) {
			fromLogin = savedInstanceState.getBoolean("fromLogin", false);

		} else {
			// Unlike the lock screen, a missing extras bundle is allowed here.
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				fromLogin = extras.getBoolean("fromLogin", false);

			} else {
				fromLogin = false;
			}
		}
		final BiometricManager biometricManager = BiometricManager.from(this);

		switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
			case BiometricManager.BIOMETRIC_SUCCESS:
				AppUtils.log("You can use the fingerprint sensor to login");
				break;
			case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
				AppUtils.log("This device doesn't have a fingerprint sensor");
				break;
			case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
				AppUtils.log("The biometric sensor is currently unavailable");
				break;
			case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
				AppUtils.log("Your device doesn't have fingerprint saved,please check your security settings");

				break;
			case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
				AppUtils.log("The user can't authenticate because a security vulnerability has been discovered with one or more hardware sensors. The affected sensor(s) are unavailable until a security update has addressed the issue.");
				break;
			case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
				AppUtils.log("The user can't authenticate because the specified options are incompatible with the current Android version");
				break;
			case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
				AppUtils.log("Unable to determine whether the user can authenticate.");
				break;
		}

		// Registered before setupViews assigns progressBar; LiveData delivers only once the
		// activity is started, after onCreate, so the field is set by then. A null value would
		// fail when unboxed in the if.
		viewModel.getEnabledState().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean hasFPs) {
				progressBar.setVisibility(View.GONE);
				if (hasFPs) {
					startBiometricSetup();
				} else {
					// Quick Login is cleared either way; from login the session is also cleared
					// and the app restarted, while from settings the screen simply closes through
					// back.
					AppUtils.clearQuickLogin();
					if (fromLogin) {
						AppUtils.clearSession(Activity_SetupQuickLogin.this);
						NotificationHelper.restart(Activity_SetupQuickLogin.this);
					} else {
						getOnBackPressedDispatcher().onBackPressed();
					}
				}
			}
		});

		setupViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("fromLogin", fromLogin);
	}

	private void setupViews() {
		final ImageView closeIcon = findViewById(ViewIds.ivCloseQuick);
		final TextView titleView = findViewById(ViewIds.tvTitleQuick);
		contentLayout = findViewById(ViewIds.llContentLayout);
		final Button laterButton = findViewById(ViewIds.btLaterQuick);
		finishButton = findViewById(ViewIds.btFinishQuick);
		final Button continueButton = findViewById(ViewIds.btContinueQuick);
		progressBar = findViewById(ViewIds.pbSetupProgress);

		// Stays hidden until onLockChanged shows it.
		finishButton.setVisibility(View.GONE);
		titleView.setText(AppUtils.translate("Quick Login setup"));
		finishButton.setText(AppUtils.translate("Finish"));
		laterButton.setText(AppUtils.translate("Later"));
		continueButton.setText(AppUtils.translate("Continue"));
		fragmentManager = getSupportFragmentManager();
		// The "setupQuick" tag is what onContinueClicked looks for to tell that the intro step is
		// showing.
		final var setupFragment = QuickSetupFragment.newInstance();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.addToBackStack("setupQuick");
		transaction.replace(ViewIds.lbFrameSetupQuick, setupFragment, "setupQuick");
		transaction.commit();

		continueButton.setOnClickListener(this::onContinueClicked);
		laterButton.setOnClickListener(this::onLaterClicked);
		closeIcon.setOnClickListener(this::onCloseClicked);
		finishButton.setOnClickListener(this::onFinishClicked);
	}

	private void onContinueClicked(View view) {
		// Found by tag, not by the field, so a fragment restored after recreation is still reused.
		// If it is present, Continue re-runs its authentication; if only the intro is present,
		// Continue moves to the biometric step; with neither, nothing happens.
		final var restoredBiometric = fragmentManager.findFragmentByTag("setupBiometrics");
		if (restoredBiometric != null) {
			biometricFragment = (BiometricSetupFragment) restoredBiometric;
			biometricFragment.authenticate();
		} else if (fragmentManager.findFragmentByTag("setupQuick") != null) {
			startBiometricSetup();
		}
	}

	private void onLaterClicked(View view) {
		getOnBackPressedDispatcher().onBackPressed();
	}

	private void onCloseClicked(View view) {
		getOnBackPressedDispatcher().onBackPressed();
	}

	private void onFinishClicked(View view) {
		// The check is started and the screen closes right away through the back callback.
		startSetupProgress();
		getOnBackPressedDispatcher().onBackPressed();
	}

	/**
	 * Opened from login, the screen leads on to home when it closes; from settings it returns to them.
	 */
	private void beforeClose() {
		if (fromLogin) {
			startActivity(NotificationHelper.intentFactory.getHomeIntent(this));
		}
	}

	private void broadcastSettingsRefresh() {
		// Sent through LocalBroadcastManager, so only receivers registered in this app for
		// "refresh_settings" get it.
		final Intent intent = new Intent("refresh_settings");
		intent.putExtras(new Bundle());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void startSetupProgress() {
		progressBar.setVisibility(View.VISIBLE);
		viewModel.checkQuickLogin();
	}

	private void startBiometricSetup() {
		// Passes this as the OnLockListener so the fragment can call onLockChanged; the step is
		// added to the back stack under its tag.
		biometricFragment = BiometricSetupFragment.newInstance(this);

		fragmentManager.beginTransaction()
				.setCustomAnimations(AnimationRes.anim_enter, AnimationRes.anim_exit)
				.replace(ViewIds.lbFrameSetupQuick, biometricFragment, "setupBiometrics")
				.addToBackStack("setupBiometrics")
				.commit();
	}

	@Override
	public void onLockChanged(boolean shouldHide) {
		contentLayout.setVisibility(View.GONE);
		finishButton.setVisibility(View.VISIBLE);
	}
}
