/*
 * Activity subclass whose only member is a static RSLogConfig instance.
 */
package com.rs;

import android.app.Activity;

public class RSOfflinePlayer extends Activity {

static RSLogConfig logConfig = new RSLogConfig();

}
