package app.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

/**
 * Decides when to show the rating dialog, using per-account counters in the schooxAuth shared
 * preferences. Callers bump the home page and training counters through incrementCounter.
 * showRatingDialogIfNeeded shows the dialog once both reach 10 and then disables the prompt for
 * that account, and enablePrompt re-enables it and zeroes both counters. Counter changes are
 * skipped whenever shouldShowPrompt is false.
 */
public class RatingPrompt {

	private SharedPreferences prefs;

	public RatingPrompt() {
		prefs = Application_Schoox.getInstance().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
	}

	private int readCounter(String key) {
		return prefs.getInt(key, 0);
	}

	/**
	 * True only when the rating status is 5, the global disable flag is unset, and this account's
	 * flag is not false; an account with no stored flag counts as enabled.
	 */
	private boolean shouldShowPrompt() {
		boolean disabled = prefs.getBoolean("ratingDisabled", false);
		boolean enabled = prefs.getBoolean("internalEnabled_" + Application_Schoox.getInstance().getAccountId(), true);
		return AppUtils.getRatingStatus(Application_Schoox.getInstance()) == 5 && !disabled && enabled;
	}

	private void resetCounter(String key) {
		if (!shouldShowPrompt())
			return;
		prefs.edit().putInt(key, 0).apply();
	}

	public void incrementCounter(String key, int incrementBy) {
		if (!shouldShowPrompt())
			return;
		// A missing key counts as 0, so a first call with incrementBy 1 stores 1.
		int count = prefs.getInt(key, 0) + incrementBy;
		prefs.edit().putInt(key, count).apply();
	}

	public void enablePrompt() {
		long accountId = Application_Schoox.getInstance().getAccountId();
		// Set before the resets, because resetCounter checks shouldShowPrompt and would skip the
		// reset for an account that is still disabled.
		prefs.edit().putBoolean("internalEnabled_" + accountId, true).apply();
		resetCounter("homePageCounter_" + accountId);
		resetCounter("myTrainingCounter_" + accountId);
	}

	public void showRatingDialogIfNeeded(SchooxActivity activity) {
		if (!shouldShowPrompt())
			return;

		long accountId = Application_Schoox.getInstance().getAccountId();
		int homeCount = readCounter("homePageCounter_" + accountId);
		int trainingCount = readCounter("myTrainingCounter_" + accountId);

		// Shown once, after both screens were opened at least 10 times
		if (homeCount >= 10 && trainingCount >= 10) {
			// Cleared before showing, so the dialog is not offered again until enablePrompt runs;
			// the counters keep their values.
			prefs.edit().putBoolean("internalEnabled_" + accountId, false).apply();
			activity.showDialogFragment(RatingDialog.newInstance(), RatingDialog.TAG);
		}
	}
}
