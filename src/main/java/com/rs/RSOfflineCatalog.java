/*
 * Activity subclass with no members, so it keeps Activity's default behavior.
 */
package com.rs;

import android.app.Activity;

public class RSOfflineCatalog extends Activity {
}
