/*
 * Collection URI that RSDataManager routes to offline_attempt_table; appending /id addresses one
 * row.
 */
package com.rs;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class OfflineAttemptInfoColumns implements BaseColumns {
	public static final Uri contentUri = Uri.parse("content://com.rs.RSDataManager/offlineAttemptInfo");
}
