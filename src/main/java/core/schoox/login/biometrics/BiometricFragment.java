/*
 * Shows the biometric unlock view and runs a BiometricPrompt on the main thread, forwarding its
 * outcome to a BiometricResultListener. onCreateView creates the handler and calls setupPrompt,
 * which builds the prompt and its info and opens it 500 ms later; tapping the icon opens it again.
 * Any prompt error and the fourth failed scan report onAuthFailed, and success reports
 * onAuthSuccess. The listener comes from newInstance, or on recreation from the parent fragment or
 * host activity in onCreate.
 */
package core.schoox.login.biometrics;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.util.concurrent.Executor;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class BiometricFragment extends BaseFragment {
    private ImageView iconView;
    private TextView messageView;
    private BiometricPrompt prompt;
    private BiometricResultListener listener;
    private BiometricPrompt.PromptInfo promptInfo;
    private Handler handler;
    /**
     * Counts failed scans for the fragment's lifetime; it is not reset between prompts.
     */
    private int failedAttempts = 0;

    private void setupPrompt(View view) {
        messageView = view.findViewById(ViewIds.tvMessageLockScr);
        iconView = view.findViewById(ViewIds.ivFPIconLockScr);

        iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.ic_fingerprint));
        messageView.setText(AppUtils.translate("Scan your biometrics to unlock"));
        Executor executor = ContextCompat.getMainExecutor(requireActivity());
        prompt = new BiometricPrompt(requireActivity(), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(final int errorCode, final CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // The codes pick only the log message; every error reaches onAuthFailed below.
                if (errorCode == BiometricSetupFragment.REQUEST_SETUP) {
                    AppUtils.log("Too many attempts. Try again later.");
                } else if (errorCode == BiometricSetupFragment.REQUEST_VERIFY) {
                    AppUtils.log("Too many attempts. Permanent lockout.");
                } else if (errorCode == BiometricSetupFragment.CANCEL_ERROR_CODE) {
                    AppUtils.log("Cancel button pressed");
                } else {
                    AppUtils.log("Error code: " + errorCode + " (" + errString + ")");
                }
                // The listener may still be null if neither the parent nor the activity implements
                // the interface.
                if (listener != null) {
                    listener.onAuthFailed();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                failedAttempts++;
                AppUtils.log("Authentication Failed (count: " + failedAttempts + ")");
                // The fourth failed scan counts as a failed unlock
                if (failedAttempts == 4 && listener != null) {
                    listener.onAuthFailed();
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                AppUtils.log("Login Success");
                if (listener != null) {
                    listener.onAuthSuccess();
                }
            }
        });
        // BiometricPrompt requires negative button text when device credential is not allowed,
        // which is the case here.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(AppUtils.translate("Quick Login"))
                .setSubtitle(AppUtils.translate("Use biometrics to unlock the app"))
                .setNegativeButtonText(AppUtils.translate("Cancel"))
                .build();

        // The first prompt opens half a second after the view is built; handler must already
        // exist, which onCreateView ensures.
        handler.postDelayed(this::authenticateDelayed, 500);
        iconView.setOnClickListener(this::onIconClicked);
    }

    private void authenticateDelayed() {
        prompt.authenticate(promptInfo);
    }

    /**
     * Lets the user reopen the prompt after dismissing it.
     */
    private void onIconClicked(View v) {
        prompt.authenticate(promptInfo);
    }

    public static BiometricFragment newInstance(final BiometricResultListener listener) {
        final BiometricFragment fragment = new BiometricFragment();
        final Bundle extras = new Bundle();
        // The listener is held in a field, not in the arguments; a fragment recreated by the
        // system takes it from its host when the host implements the listener.
        fragment.listener = listener;
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            // The parent fragment is checked first, so a listening parent wins over the activity.
            if (getParentFragment() instanceof BiometricResultListener) {
                listener = (BiometricResultListener) getParentFragment();
            } else if (getActivity() instanceof BiometricResultListener) {
                listener = (BiometricResultListener) getActivity();
            }
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds2.fragment_biometric_lock, null);

        // Created before setupPrompt, which posts the delayed authenticate on it; Handler() binds
        // to the current thread's looper, here the main one.
        handler = new Handler();

        setupPrompt(view);

        return view;
    }

    /**
     * Results the host receives: onAuthSuccess after a recognized biometric, onAuthFailed after
     * any prompt error or the fourth failed scan.
     */
    public interface BiometricResultListener {
        void onAuthSuccess();

        void onAuthFailed();
    }
}
