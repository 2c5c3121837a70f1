/*
 * Each public request method builds a payload and posts it to one of five trigger LiveData fields.
 * Transformations.switchMap turns each new trigger value into a call on TwoFactorRepository and
 * exposes that call's stream through the matching protected result field. The map step passes
 * every value through unchanged, so observers receive the repository objects as they are. A result
 * field only runs its request while something observes it, so the screen must observe the result
 * before or after posting the trigger. A newer trigger value switches the result to the newer
 * request, and later emissions of the older request no longer reach observers.
 */
package core.schoox.login.mfa;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import twofactor.TwoFactorMethodStatus;
import twofactor.TwoFactorOptions;
import twofactor.TwoFactorRepository;
import twofactor.TwoFactorSendResult;
import twofactor.TwoFactorValidationResult;

public class MfaViewModel extends AndroidViewModel {

	// Posting a value to a trigger starts the matching request
	private final MutableLiveData<HashMap<String, Object>> methodsTrigger = new MutableLiveData<>();
	private final MutableLiveData<HashMap<String, Object>> sendCodeTrigger = new MutableLiveData<>();
	private final MutableLiveData<JSONObject> verificationTrigger = new MutableLiveData<>();
	private final MutableLiveData<JSONObject> verifyCodeTrigger = new MutableLiveData<>();
	private final MutableLiveData<JSONObject> deviceTrigger = new MutableLiveData<>();

	/**
	 * switchMap re-runs the source function for each trigger value, so posting the same trigger
	 * twice issues two repository calls.
	 */
	protected final LiveData<TwoFactorOptions> methodsResult = Transformations.switchMap(methodsTrigger,
			MfaViewModel::methodsSource);

	protected final LiveData<TwoFactorMethodStatus> sendCodeResult = Transformations.switchMap(sendCodeTrigger,
			MfaViewModel::sendCodeSource);

	protected final LiveData<TwoFactorSendResult> verificationResult =
			Transformations.switchMap(verificationTrigger, MfaViewModel::verificationSource);

	protected final LiveData<TwoFactorValidationResult> verifyCodeResult =
			Transformations.switchMap(verifyCodeTrigger, MfaViewModel::verifyCodeSource);

	protected final LiveData<ListItem> deviceResult =
			Transformations.switchMap(deviceTrigger, MfaViewModel::deviceSource);

	public MfaViewModel(Application application) {
		super(application);
	}

	private static LiveData<TwoFactorOptions> methodsSource(HashMap<String, Object> params) {
		return loadMethods(params);
	}

	private static LiveData<TwoFactorMethodStatus> sendCodeSource(HashMap<String, Object> params) {
		return loadSendCode(params);
	}

	private static LiveData<TwoFactorSendResult> verificationSource(JSONObject params) {
		return loadVerification(params);
	}

	private static LiveData<TwoFactorValidationResult> verifyCodeSource(JSONObject params) {
		return loadVerifyCode(params);
	}

	private static LiveData<ListItem> deviceSource(JSONObject params) {
		return loadDevice(params);
	}

	private static LiveData<TwoFactorOptions> loadMethods(HashMap<String, Object> params) {
		// The trigger's map is not forwarded, because fetchOptions takes no arguments; each post
		// only restarts the fetch.
		return Transformations.map(TwoFactorRepository.fetchOptions(), MfaViewModel::methodsIdentity);
	}

	private static LiveData<TwoFactorMethodStatus> loadSendCode(HashMap<String, Object> params) {
		return Transformations.map(TwoFactorRepository.fetchMethodStatus(params), MfaViewModel::sendCodeIdentity);
	}

	private static LiveData<TwoFactorSendResult> loadVerification(JSONObject params) {
		return Transformations.map(TwoFactorRepository.sendCode(params), MfaViewModel::verificationIdentity);
	}

	private static LiveData<TwoFactorValidationResult> loadVerifyCode(JSONObject params) {
		return Transformations.map(TwoFactorRepository.validateCode(params), MfaViewModel::verifyCodeIdentity);
	}

	private static LiveData<ListItem> loadDevice(JSONObject params) {
		return Transformations.map(TwoFactorRepository.performAction(params), MfaViewModel::deviceIdentity);
	}

	/**
	 * These identity functions leave each value unchanged; Transformations.map still wraps the
	 * repository stream in a new LiveData owned by this view model.
	 */
	private static TwoFactorOptions methodsIdentity(TwoFactorOptions input) {
		return input;
	}

	private static TwoFactorMethodStatus sendCodeIdentity(TwoFactorMethodStatus input) {
		return input;
	}

	private static TwoFactorSendResult verificationIdentity(TwoFactorSendResult input) {
		return input;
	}

	private static TwoFactorValidationResult verifyCodeIdentity(TwoFactorValidationResult input) {
		return input;
	}

	private static ListItem deviceIdentity(ListItem input) {
		return input;
	}

	public void requestMethods() {
		// postValue hands the value to the main thread; if it is called again before that happens,
		// only the last value is delivered, so two quick calls can start just one request.
		methodsTrigger.postValue(new HashMap<>());
	}

	public void requestSendCode(String method) {
		HashMap<String, Object> params = new HashMap<>();
		// The method string goes in unchanged under "serviceURL", the same key the JSON bodies
		// below use.
		params.put("serviceURL", method);
		sendCodeTrigger.postValue(params);
	}

	public void requestVerification(String method) {
		JSONObject body = new JSONObject();

		// If a put throws, the exception is only logged and the partly filled body is still
		// posted, so the request may go out without "param".
		try {
			body.put("serviceURL", method);

			JSONObject param = new JSONObject();
			// This request always sends isVerification as false.
			param.put("isVerification", false);

			body.put("param", param);
		} catch (JSONException e) {
			AppUtils.logException(e);
		}

		verificationTrigger.postValue(body);
	}

	public void requestDevice(String method) {
		JSONObject body = new JSONObject();

		try {
			body.put("serviceURL", method);

			JSONObject param = new JSONObject();
			// The device id and name come from AppUtils at call time, not from the caller.
			param.put("deviceId", AppUtils.getDeviceId());
			param.put("deviceName", AppUtils.getDeviceName());

			body.put("param", param);
		} catch (JSONException e) {
			AppUtils.logException(e);
		}

		deviceTrigger.postValue(body);
	}

	public void requestVerifyCode(String code, boolean isTrustedDevice, boolean isMobile, String method) {
		JSONObject body = new JSONObject();

		try {
			body.put("serviceURL", method);

			JSONObject param = new JSONObject();
			// The trusted-device flag is sent under the key "externalUse" and the mobile flag
			// under "isMobileAppVerification"; the code is sent as given, without trimming or
			// checks.
			param.put("code", code);
			param.put("externalUse", isTrustedDevice);
			param.put("isMobileAppVerification", isMobile);

			body.put("param", param);
		} catch (JSONException e) {
			AppUtils.logException(e);
		}

		verifyCodeTrigger.postValue(body);
	}
}
