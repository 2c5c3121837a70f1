/*
 * Shows a biometric prompt that enrolls the user in biometric quick login and reports the outcome
 * to an OnLockListener. onCreate falls back to the host activity as listener when newInstance set
 * none, onCreateView inflates the layout, and initViews builds the prompt and its callback, after
 * which authenticate opens it. Success turns biometric login on and reports false; an error other
 * than cancel reports true. Both outcomes swap the icon and message, while a cancel or an
 * unrecognized attempt leaves the screen as it was.
 */
package core.schoox.login.biometrics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.util.concurrent.Executor;

public class BiometricSetupFragment extends BaseFragment{

    private TextView messageView;
    private ImageView iconView;

    public static int REQUEST_SETUP =7;
    public static int REQUEST_VERIFY =9;
    public static int CANCEL_ERROR_CODE =13;
    public interface OnLockListener {
        void onLockChanged(boolean result);
    }
    /**
     * Receives false after a successful enrollment and true after an error other than cancel.
     */
    private OnLockListener lockListener;

    /**
     * Both are built in initViews, so they stay null until onCreateView has run.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    private void initViews(View v){
        messageView = v.findViewById(ViewIds.biometric_message);
        iconView = v.findViewById(ViewIds.biometric_icon);
        iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.ic_biometric));
        messageView.setText(AppUtils.translate("Provide access to biometrics to set up the Quick Login"));
        // The callback runs on the main thread executor, which lets its methods change the views
        // directly.
        Executor executor = ContextCompat.getMainExecutor(requireActivity());
        biometricPrompt = new BiometricPrompt(requireActivity(),
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // A press that reports CANCEL_ERROR_CODE is only logged, leaving the icon, message
                // and listener untouched.
                if(errorCode==CANCEL_ERROR_CODE){
                    AppUtils.log("Cancel button pressed");
                }else{
                    AppUtils.log("Error code: " + errorCode + " (" + errString + ")");
                    iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.ic_biometric_failed));
                    iconView.setEnabled(false);
                    messageView.setText(AppUtils.translate("Biometric Authentication Failed"));
                    lockListener.onLockChanged(true);
                }
            }

            @Override
            public void onAuthenticationSucceeded(
                    BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                AppUtils.log("Login Success");
                iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.ic_biometric_success));
                iconView.setEnabled(false);
                // Biometric login is switched on only here, before the message and the listener
                // are updated.
                AppUtils.enableBiometricLogin();
                messageView.setText(AppUtils.translate("Biometric Authentication added"));
                lockListener.onLockChanged(false);
            }
            @Override
            public void onAuthenticationFailed() {
                // The library calls this for a biometric that was read but not recognized, and the
                // prompt stays open, so only a log entry is written.
                super.onAuthenticationFailed();
                AppUtils.log("Authentication Failed");
            }
        });

        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(AppUtils.translate("Enable Quick Login"))
                .setSubtitle(AppUtils.translate("Biometric login allows you to access the system without the need to enter login credentials"))
                .setNegativeButtonText(AppUtils.translate("Cancel"))
                .build();
    }

    /**
     * The listener is set as a field and not put in the arguments bundle; a fragment recreated by
     * the system takes it from its host activity.
     */
    public static BiometricSetupFragment newInstance(OnLockListener listener) {
        BiometricSetupFragment fragment = new BiometricSetupFragment();
        Bundle args = new Bundle();
        fragment.lockListener = listener;
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fills an empty listener, so one passed to newInstance takes precedence over the
        // activity.
        if (lockListener == null && getActivity() instanceof OnLockListener) {
            lockListener = (OnLockListener) getActivity();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.fragment_biometric_setup, null);
        initViews(rootView);
        return rootView;
    }

    /**
     * Works only after onCreateView has built the prompt; each call shows the dialog again with
     * the same PromptInfo.
     */
    public void authenticate(){
        biometricPrompt.authenticate(promptInfo);
    }
}
