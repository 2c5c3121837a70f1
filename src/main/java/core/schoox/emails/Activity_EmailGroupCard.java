/*
 * Routes an email link about a group to the right screen. The ids and flags come from arguments or
 * the link query. onRetry checks the academy and then fetches the group card with GroupCardTask,
 * which stores the parsed Group and calls openTarget. For members, a discussion id leads to
 * Activity_EmailDiscussion, a stream id leads to Activity_EmailWallPost, and otherwise the group
 * card opens; non-members always get the group card. The reply also tells a deleted group apart
 * from connection trouble.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.groups.Activity_GroupCard;
import core.schoox.groups.Group;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class Activity_EmailGroupCard extends Activity_EmailBase
{
	/**
	 * acadId is -1 when the link had no parseable value; stream and discussionId are 0 when
	 * absent.
	 */
	private int groupId, acadId;
	private int stream, discussionId;
	private String emailSignup;
	/**
	 * Set only by GroupCardTask before it calls openTarget, which needs it non-null.
	 */
	private Group group;

	@Override
	protected Bundle buildArguments()
	{
		Bundle args = super.buildArguments();
		args.putInt("group_id", groupId);
		args.putInt("acadId", acadId);
		args.putInt("stream", stream);
		args.putInt("discussionId", discussionId);
		args.putString("email_signup", emailSignup);
		return args;
	}

	@Override
	protected void stashArguments(Bundle args)
	{
		AppUtils.stashGroupCardArgs(args);
	}

	@Override
	protected void onRetry()
	{
		if (!checkAcademy(acadId))
			return;
		String url = AppUtils.baseUrl + "mobile/groups.php?action=get_group_card&groupId=" + groupId;
		new GroupCardTask(url).execute();
	}

	@Override
	protected void openTarget()
	{
		super.openTarget();

		Intent intent = null;
		if (group.getGroupData().isMember())
		{
			// A discussion takes priority over a stream; for example discussionId 9 with stream 3
			// opens the discussion.
			if (discussionId > 0)
			{
				intent = new Intent(this, Activity_EmailDiscussion.class);
				Bundle extras = new Bundle();
				// These extras use the same keys Activity_EmailDiscussion reads in readArguments.
				extras.putInt("group_id", groupId);
				extras.putInt("discussion_id", discussionId);
				intent.putExtras(extras);
			}

			else if (stream > 0)
			{
				intent = new Intent(this, Activity_EmailWallPost.class);
				intent.putExtra("stream", stream);
				intent.putExtra("isGroup", true);
				intent.putExtra("acadId", acadId);
			}
			else
			{
				intent = new Intent(this, Activity_GroupCard.class);
				intent.putExtra("group", group);
				intent.putExtra("acadId", acadId);

			}
		}
		else
		{
			intent = new Intent(this, Activity_GroupCard.class);
			intent.putExtra("group", group);
			intent.putExtra("acadId", acadId);
		}

		if (super.buildArguments().getBoolean("retry"))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void readArguments(Bundle args)
	{
		super.readArguments(args);
		groupId = args.getInt("group_id");
		acadId = args.getInt("acadId");
		stream = args.getInt("stream");
		discussionId = args.getInt("discussionId");
		emailSignup = args.getString("email_signup");
	}

	@Override
	protected void readUriArguments(Uri uri)
	{
		super.readUriArguments(uri);
		// group_id is required; unlike the other parameters it is not wrapped in a try.
		groupId = Integer.parseInt(uri.getQueryParameter("group_id"));
		emailSignup = uri.getQueryParameter("email_signup");
		try
		{
			stream = Integer.parseInt(uri.getQueryParameter("stream"));
		}
		catch (Exception ex) {
			stream = 0;
		}
		try
		{
			acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
		}
		catch (Exception ex) {
			acadId = -1;
		}
		// The camelCase name is tried first, then the snake_case one, and 0 results if neither
		// parses.
		try
		{
			discussionId = Integer.parseInt(uri.getQueryParameter("discussionId"));
		}
		catch (Exception ex)
		{
			try
			{
				discussionId = Integer.parseInt(uri.getQueryParameter("discussion_id"));
			}
			catch (Exception ex2)
			{
				discussionId = 0;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle saved)
	{
		super.onSaveInstanceState(saved);
		saved.putInt("group_id", groupId);
		saved.putInt("acadId", acadId);
		saved.putInt("stream", stream);
		saved.putInt("discussionId", discussionId);
		saved.putString("email_signup", emailSignup);
	}

	private class GroupCardTask extends AsyncTask<String, Void, Group>
	{
		private final String url;

		/**
		 * Set in doInBackground and read in onPostExecute so that a deleted group gets its own
		 * message.
		 */
		private boolean invalidGroup = false;

		public GroupCardTask(String url)
		{
			this.url = url;
		}

		@Override
		protected Group doInBackground(String... strings)
		{
			try
			{
				String res = ApiService.INSTANCE.doGetRequest(url, true);

				if (res != null)
				{
					// An error text that contains "invalid group id" in any letter case marks the
					// group as deleted; other parse failures fall to the empty catch and return
					// null.
					if (new JSONObject(res).has("error") &&
							new JSONObject(res).getString("error").toLowerCase().contains("invalid group id"))
					{
						invalidGroup = true;
						return null;
					}

					return Group.fromJson(new JSONObject(res));
				}
			}
			catch (Exception ex)
			{
			}

			return null;
		}

		@Override
		protected void onPostExecute(Group group)
		{
			try
			{
				// Outcomes are checked in order: a parsed group opens, a deleted group shows an
				// error, offline shows a retry, and anything else shows a generic message.
				if (group != null)
				{
					Activity_EmailGroupCard.this.group = group;
					openTarget();
				}
				else if (invalidGroup)
					showError(AppUtils.localize("This group has been deleted by the Admin"));
				else if (!AppUtils.isConnected(Activity_EmailGroupCard.this))
					showRetryDialog();
				else
					AppUtils.showMessage(Activity_EmailGroupCard.this, AppUtils.localize("Something unexpected happened"));
			}

			catch (Exception ex)
			{
				AppUtils.showMessage(Activity_EmailGroupCard.this, AppUtils.localize("Something unexpected happened"));
			}
		}
	}
}
