/*
 * Routes an email link to a goal card: acadId and goalId come from arguments or query parameters,
 * onRetry opens the card only after checkAcademy accepts the academy, and this screen then closes.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.goalCard.Activity_GoalCard;
import core.schoox.utils.AppUtils;

public class Activity_EmailGoalCard extends Activity_EmailBase
{
	private int acadId;
	private long goalId;

	@Override
	protected Bundle buildArguments()
	{
		Bundle args = super.buildArguments();
		args.putInt("acadId", acadId);
		args.putLong("goalId", goalId);
		return args;
	}

	@Override
	protected void stashArguments(Bundle args)
	{
		AppUtils.stashGoalCardArgs(args);
	}

	@Override
	protected void onRetry()
	{
		if (!checkAcademy(acadId))
			return;
		openTarget();
	}

	@Override
	protected void openTarget()
	{
		super.openTarget();

		Intent intent = new Intent(this, Activity_GoalCard.class);
		Bundle extras = new Bundle();
		// The target screen reads the id under "goal_id", not "goalId".
		extras.putLong("goal_id", goalId);
		intent.putExtras(extras);
		// On a retry, the goal card starts a fresh task and clears the existing activities.
		if (super.buildArguments().getBoolean("retry"))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void readArguments(Bundle args)
	{
		super.readArguments(args);
		acadId = args.getInt("acadId");
		goalId = args.getLong("goalId");
	}

	@Override
	protected void readUriArguments(Uri uri)
	{
		super.readUriArguments(uri);
		// Each id is parsed on its own, so a missing acadId leaves a valid goalId in place.
		try
		{
			acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
		}
		catch (Exception ex)
		{
			// -1 marks an absent or non-numeric academy id for checkAcademy.
			acadId = -1;
		}
		try
		{
			goalId = Long.parseLong(uri.getQueryParameter("goalId"));
		}
		catch (Exception ex)
		{
			// A bad or missing goalId becomes 0 instead of an error.
			goalId = 0;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle saved)
	{
		super.onSaveInstanceState(saved);
		saved.putInt("acadId", acadId);
		saved.putLong("goalId", goalId);
	}
}
