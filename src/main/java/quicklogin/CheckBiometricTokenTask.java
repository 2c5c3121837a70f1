/*
 * Background API task that asks ApiService whether the biometric token was refreshed, reporting
 * yes as an empty string and no as null.
 */
package quicklogin;

import android.content.Context;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;

public class CheckBiometricTokenTask extends ApiService.ApiTask {

    public CheckBiometricTokenTask(ApiService.ApiTaskListener listener) {
        super(listener);
    }

    @Override
    public String performRequest(Void... voids) {
        Context context = Application_Schoox.getInstance().getApplicationContext();
        boolean result = ApiService.INSTANCE.hasRefreshedTokenBiometrics(context);
        return result ? "" : null;
    }
}
