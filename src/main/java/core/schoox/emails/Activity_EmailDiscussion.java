/*
 * Routes an email link to the comments screen of a course or group discussion. The ids come from
 * the argument Bundle or from the link's query, where several parameter names are tried in turn.
 * onRetry runs TopicInfoTask, which picks one of three topic-info requests from the ids it has. On
 * a parsed reply it stores the Topic and calls openTarget, which reads that Topic, so openTarget
 * must follow a successful fetch.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import app.discussion.DiscussionParser;
import app.discussion.Topic;
import core.schoox.discussion.Activity_Comments;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class Activity_EmailDiscussion extends Activity_EmailBase
{
	private int groupId, courseId, discussionId, lectureId;
	/**
	 * Set only by TopicInfoTask after a successful parse; openTarget reads its title and start
	 * date.
	 */
	private Topic topic;

	@Override
	protected Bundle buildArguments()
	{
		Bundle args = super.buildArguments();
		args.putInt("group_id", groupId);
		args.putInt("course_id", courseId);
		args.putInt("discussion_id", discussionId);
		args.putInt("lecture_id", lectureId);
		return args;
	}

	@Override
	protected void stashArguments(Bundle args)
	{
		AppUtils.stashDiscussionArgs(args);
	}

	@Override
	protected void onRetry()
	{
		new TopicInfoTask(groupId, courseId, discussionId, lectureId).execute();
	}

	@Override
	protected void openTarget()
	{
		super.openTarget();

		Intent intent = new Intent(this, Activity_Comments.class);
		Bundle extras = new Bundle();
		// A positive courseId marks a course discussion, and only then is groupId left out.
		if (courseId > 0)
			extras.putInt("courseId", courseId);
		else
			extras.putInt("groupId", groupId);
		// Title and start date of the fetched topic are handed over for the comments screen's
		// header.
		extras.putString("topicTitle", topic.getDiscussionTitle());
		extras.putString("topicInfo", topic.getDateStart());
		extras.putInt("discussionId", discussionId);
		extras.putInt("lectureId", lectureId);
		intent.putExtras(extras);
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
		courseId = args.getInt("course_id");
		discussionId = args.getInt("discussion_id");
		lectureId = args.getInt("lecture_id");
	}

	@Override
	protected void readUriArguments(Uri uri)
	{
		super.readUriArguments(uri);
		groupId = getIntParam(uri, "group_id", 0);
		courseId = getIntParam(uri, "courseId", 0);
		// A zero from the first name falls back to an older name; for example a link with cid=5
		// and no courseId gives courseId 5, and likewise id and lid stand in for discussionId and
		// sourceId.
		if (courseId == 0)
			courseId = getIntParam(uri, "cid", 0);
		discussionId = getIntParam(uri, "discussionId", 0);
		if (discussionId == 0)
			discussionId = getIntParam(uri, "id", 0);
		lectureId = getIntParam(uri, "sourceId", 0);
		if (lectureId == 0)
			lectureId = getIntParam(uri, "lid", 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle saved)
	{
		super.onSaveInstanceState(saved);
		saved.putInt("group_id", groupId);
		saved.putInt("course_id", courseId);
		saved.putInt("discussion_id", discussionId);
		saved.putInt("lecture_id", lectureId);
	}

	/**
	 * An inner (non-static) class, so its callbacks can set topic and call the activity's
	 * openTarget.
	 */
	protected class TopicInfoTask extends AsyncTask<String, Void, String>
	{
		private String url;
		

		public TopicInfoTask(int groupId, int courseId, int discussionId, int lectureId){
			
			// Picks the endpoint: course and lecture ids both positive use the lecture; a course
			// alone uses the discussion; no course uses the group variant. For example courseId 7,
			// lectureId 0, discussionId 42 gives "...&discussionId=42&courseId=7".
			if(courseId > 0){
				if(lectureId > 0){
					url = AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_topic_info&lectureId=" +
							lectureId + "&courseId=" + courseId;
				}else{
					url = AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_topic_info&discussionId=" +
							discussionId + "&courseId=" + courseId;
				}
			}else{
				url = AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_topic_info_group&discussionId=" +
						discussionId + "&groupId=" + groupId;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Do the actual request.
			return ApiService.INSTANCE.doGetRequest(url, true);
		}

		@Override
		protected void onPostExecute(String response)
		{
			super.onPostExecute(response);

			// A null response shows the error here and stops, because new
			// JSONObject(null) throws.
			if (response == null)
			{
				AppUtils.showConnectionError(Activity_EmailDiscussion.this);
				return;
			}
			try
			{
				// The reply must hold an "info" object; getJSONObject throws if it is missing, and
				// the catch below shows the connection error.
				JSONObject json = new JSONObject(response);
				json = json.getJSONObject("info");
				topic = DiscussionParser.parseTopic(json);
				openTarget();
			}
			catch (Exception ex)
			{
				AppUtils.logError(ex);
				AppUtils.showConnectionError(Activity_EmailDiscussion.this);
			}
		}
	}
}
