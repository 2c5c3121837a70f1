/*
 * Runs each two-factor request task and exposes its outcome as LiveData. Every method creates a
 * fresh MutableLiveData, starts the task and returns the LiveData; the listener then publishes
 * values into it. onStart publishes an empty item with selected true; onSuccess publishes the
 * parsed item, which is null when parsing fails; onError publishes an item with selected false,
 * position -1000 and a fixed failure label, so the selected flag and position are what separate
 * the phases.
 */
package twofactor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.ListItem;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class TwoFactorRepository {

    /**
     * Every value published here is a TwoFactorOptions or null. onFinish publishes nothing, so the
     * last value is the success or error item.
     */
    public static LiveData fetchOptions() {
        MutableLiveData result = new MutableLiveData();
        FetchTwoFactorOptionsTask optionsTask = new FetchTwoFactorOptionsTask(new ApiService.ApiTaskListener() {
            @Override
            public void onError(String e) {
                TwoFactorOptions option = new TwoFactorOptions();
                option.setSelected(false);
                option.setPosition(-1000);
                option.setLabel("Communication with server failed");
                result.setValue(option);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                TwoFactorOptions option = TwoFactorOptions.fromJson(jsonObject);
                result.setValue(option);
            }

            @Override
            public void onStart() {
                TwoFactorOptions option = new TwoFactorOptions();
                option.setSelected(true);
                result.setValue(option);

            }
        });
        optionsTask.execute();
        return result;
    }

    /**
     * The task copies params and needs a "serviceURL" entry for the status path.
     */
    public static LiveData fetchMethodStatus(HashMap params) {
        MutableLiveData result = new MutableLiveData();
        FetchTwoFactorStatusTask statusTask = new FetchTwoFactorStatusTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String e) {
                TwoFactorMethodStatus twoFactorMethodStatus = new TwoFactorMethodStatus();
                twoFactorMethodStatus.setSelected(false);
                twoFactorMethodStatus.setPosition(-1000);
                twoFactorMethodStatus.setLabel("Communication with server failed");
                result.setValue(twoFactorMethodStatus);

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                TwoFactorMethodStatus status = TwoFactorMethodStatus.fromJson(jsonObject);
                result.setValue(status);
            }

            @Override
            public void onStart() {
                TwoFactorMethodStatus twoFactorMethodStatus = new TwoFactorMethodStatus();
                twoFactorMethodStatus.setSelected(true);
                result.setValue(twoFactorMethodStatus);
            }
        });

        statusTask.execute();
        return result;
    }

    /**
     * request needs "serviceURL" and "param"; when they are missing the task returns an empty
     * string instead of throwing.
     */
    public static LiveData sendCode(JSONObject request) {
        MutableLiveData result = new MutableLiveData();
        SendTwoFactorCodeTask codeTask = new SendTwoFactorCodeTask(request, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String e) {
                TwoFactorSendResult twoFactorSendResult = new TwoFactorSendResult();
                twoFactorSendResult.setSelected(false);
                twoFactorSendResult.setPosition(-1000);
                twoFactorSendResult.setLabel("Communication with server failed");
                result.setValue(twoFactorSendResult);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A response without "blocked" counts as blocked, since fromJson defaults it to
                // true.
                TwoFactorSendResult sendResult = TwoFactorSendResult.fromJson(jsonObject);
                result.setValue(sendResult);
            }

            @Override
            public void onStart() {
                TwoFactorSendResult twoFactorSendResult = new TwoFactorSendResult();
                twoFactorSendResult.setSelected(true);
                result.setValue(twoFactorSendResult);
            }
        });

        codeTask.execute();
        return result;
    }

    public static LiveData performAction(JSONObject request) {
        MutableLiveData result = new MutableLiveData();
        TwoFactorActionTask actionTask = new TwoFactorActionTask(request, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String e) {
                ListItem listItem = new ListItem();
                listItem.setSelected(false);
                listItem.setPosition(-1000);
                listItem.setLabel("Communication with server failed");
                result.setValue(listItem);

            }

            @Override
            public void onFinish() {

            }

            // Nothing from the response is used: a fresh ListItem is published without setting
            // selected or position, so callers learn only that the action completed.
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ListItem listItem = new ListItem();
                result.setValue(listItem);
            }

            @Override
            public void onStart() {
                ListItem listItem = new ListItem();
                listItem.setSelected(true);
                result.setValue(listItem);
            }
        });

        actionTask.execute();
        return result;
    }

    /**
     * On success the valid and blocked flags come from the response, with valid false and blocked
     * true when absent.
     */
    public static LiveData validateCode(JSONObject request) {
        MutableLiveData result = new MutableLiveData();
        ValidateTwoFactorCodeTask validateTask = new ValidateTwoFactorCodeTask(request, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String e) {
                TwoFactorValidationResult validationResult = new TwoFactorValidationResult();
                validationResult.setSelected(false);
                validationResult.setPosition(-1000);
                validationResult.setLabel("Communication with server failed");
                result.setValue(validationResult);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                TwoFactorValidationResult validationResult = TwoFactorValidationResult.fromJson(jsonObject);
                result.setValue(validationResult);
            }

            @Override
            public void onStart() {
                TwoFactorValidationResult validationResult = new TwoFactorValidationResult();
                validationResult.setSelected(true);
                result.setValue(validationResult);
            }
        });

        validateTask.execute();
        return result;
    }


}
