/*
 * Routes an email link to a group's pending join requests. The group id comes from arguments or
 * the required group_id query parameter. onRetry fetches the same group card endpoint as the group
 * card router to confirm the group can be loaded. The parsed Group serves only as that check:
 * openTarget passes just groupId to the pending-requests screen. No academy check is made here.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.groups.Activity_PendingRequests;
import core.schoox.groups.Group;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class Activity_EmailGroupRequests extends Activity_EmailBase
{
	private int groupId;

	@Override
	protected Bundle buildArguments()
	{
		Bundle args = super.buildArguments();
		args.putInt("group_id", groupId);
		return args;
	}

	@Override
	protected void stashArguments(Bundle args)
	{
		AppUtils.stashGroupRequestsArgs(args);
	}

	@Override
	protected void onRetry()
	{
		String url = AppUtils.baseUrl + "mobile/groups.php?action=get_group_card&groupId=" + groupId;
		new GroupRequestsTask(url).execute();
	}

	@Override
	protected void openTarget()
	{
		super.openTarget();

		Intent intent = new Intent(this, Activity_PendingRequests.class);
		intent.putExtra("groupId", groupId);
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
	}

	@Override
	protected void readUriArguments(Uri uri)
	{
		super.readUriArguments(uri);
		// group_id is required, with no fallback or default.
		groupId = Integer.parseInt(uri.getQueryParameter("group_id"));
	}

	@Override
	protected void onSaveInstanceState(Bundle saved)
	{
		super.onSaveInstanceState(saved);
		saved.putInt("group_id", groupId);
	}

	private class GroupRequestsTask extends AsyncTask<String, Void, Group>
	{
		private String url;
		private boolean invalidGroup = false;

		public GroupRequestsTask(String url){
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
					// An error text mentioning "invalid group id" marks the group as deleted, so
					// it gets a distinct message.
					if (new JSONObject(res).has("error") &&
							new JSONObject(res).getString("error").toLowerCase().contains("invalid group id")){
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
			try{
				// A parsed group only allows navigation; the object itself is not passed on.
				if (group != null)
					openTarget();
				else if (invalidGroup)
					showError(AppUtils.localize("This group has been deleted by the Admin"));
				else if (!AppUtils.isConnected(Activity_EmailGroupRequests.this))
					showRetryDialog();
				else
					AppUtils.showMessage(Activity_EmailGroupRequests.this,
							AppUtils.localize("Something unexpected happened"));
			}
			catch (Exception e){
				// Any exception while routing the result ends in the generic message instead of a
				// crash.
				AppUtils.showMessage(Activity_EmailGroupRequests.this,
						AppUtils.localize("Something unexpected happened"));
			}

		}
	}
}
