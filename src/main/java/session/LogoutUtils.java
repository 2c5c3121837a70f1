/*
 * Sign-out helpers that clear WebView cookies and end the Facebook login session; the two methods
 * are independent.
 */
package session;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import core.schoox.utils.AppUtils;

/**
 * The Logout Utils.
 */
public abstract class LogoutUtils {

    /**
     * Clear cookies.
     */
    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Below API 21 the synchronous removal calls run. From 21 on the asynchronous variants
        // run, with callbacks that ignore the result, so removal may finish after this method
        // returns.
        if (AppUtils.getSdkInt() < 21) {
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        } else {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean success) {
                }
            });

            cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean success) {
                }
            });
        }
    }

    /**
     * Logs out of facebook.
     * @param context the context.
     */
    public static void logOutOfFacebook(Context context) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        LoginManager.getInstance().logOut();
    }
}
