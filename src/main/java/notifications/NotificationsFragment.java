/*
 * Shows a paged list of notifications fetched from the server and opens a matching screen for the
 * one tapped. onCreateView starts a LoadNotificationsTask in "first" mode, and the list's
 * load-more callback starts another in "loadmore" mode. showNotifications then replaces or extends
 * the shared items list and switches between list, spinner and empty button. A tap marks the item
 * notified locally and through MarkReadTask, then maps its type code and extras to an Intent. The
 * mark-all menu action asks for confirmation, and onDialogClick runs MarkAllReadTask, which on
 * success flags every item and rebuilds the adapter.
 */
package notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.resources2.Academy;
import app.resources2.LayoutIds2;
import app.resources2.MenuRes;
import app.resources2.ViewIds;

import core.schoox.Activity_Home;
import core.schoox.NotificationHelper;
import core.schoox.emails.Activity_EmailAnnouncements;
import core.schoox.emails.Activity_EmailCoachingCard;
import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.emails.Activity_EmailCurriculum;
import core.schoox.emails.Activity_EmailDiscussion;
import core.schoox.emails.Activity_EmailEvent;
import core.schoox.emails.Activity_EmailGroupCard;
import core.schoox.emails.Activity_EmailHomeMenuOptions;
import core.schoox.emails.Activity_EmailSyraLor;
import core.schoox.emails.Activity_EmailPoll;
import core.schoox.emails.Activity_EmailSingleContent;
import core.schoox.emails.Activity_EmailSingleThread;
import core.schoox.emails.Activity_EmailWallPost;
import core.schoox.emails.Activity_JoinAcademy;
import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.profile.Activity_SystemBadges;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificationsFragment extends Fragment  implements OnItemClickListener, AlertDialogFragment.DialogClickListener {

	/**
	 * Its getAdapter() result is cast to HeaderViewListAdapter in showNotifications and onResume,
	 * so the view must wrap whatever adapter is set on it.
	 */
	private LoadMoreListView listView;
	private ProgressBar progressBar;
	private Button emptyButton;
	private SharedPreferences preferences;
	/**
	 * Raw list of NotificationItem shared by the tasks and the click handler: a first load
	 * replaces it, load-more appends to it, and onItemClick indexes it by list position.
	 */
	private ArrayList items;
	/**
	 * Takes two string params, a URL and a mode of "first" or "loadmore"; the mode decides whether
	 * results replace or extend items.
	 */
	private class LoadNotificationsTask extends AsyncTask
	{
		private String url;
		private String mode;

		@Override
		protected Object doInBackground(Object[] params) {
			// Copies the Object[] into a String[] for the varargs helper; a non-String element
			// would make copyOf throw ArrayStoreException.
			return fetchNotifications(java.util.Arrays.copyOf(params, params.length, String[].class));
		}

		@Override
		protected void onPostExecute(Object result) {
			showNotifications((NotificationsResponse) result);
		}
		protected NotificationsResponse fetchNotifications(String... urls)
		{
			// Index 0 is the URL and index 1 the mode, so both params must be passed to execute.
			url = urls[0];
			mode = urls[1];
			AppUtils.logDebug(url);
			String output = HttpClient.INSTANCE.doGetRequest(url, true);
			// A null body from the request skips parsing and returns null, which showNotifications
			// treats as the error case.
			if (output != null) {
				return ApiJsonParser.parseNotifications(output);
			}
			return null;
		}
		protected void showNotifications(NotificationsResponse result)
		{
			// Three outcomes: a non-empty page, an empty page, or null for a failed request.
			if (result != null && result.getItems().size() > 0)
			{
				if (mode.equalsIgnoreCase("loadmore"))
				{
					// Ends the load-more state before the new rows are handed to the adapter.
					listView.onLoadComplete();
					// Appends the page to the shared list and passes the same list back to the
					// adapter wrapped inside the header adapter.
					items.addAll(result.getItems());
					((NotificationAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).setItems(items);
				}
				else if (mode.equalsIgnoreCase("first"))
				{
					// A first page replaces the list; the adapter is built only while
					// getActivity() is non-null, that is, while the fragment is attached.
					items = result.getItems();
					if(getActivity() != null)
					{
						listView.setAdapter(new NotificationAdapter(getActivity(), 0, items));
					}
				}
				// Any non-empty page leaves the list shown and both the spinner and the empty
				// button hidden.
				listView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				emptyButton.setVisibility(View.GONE);
			}
			else if (result != null && result.getItems().size() == 0)
			{
				// An empty first page shows the empty button in place of the list; an empty later
				// page only ends loading.
				if (mode.equalsIgnoreCase("first"))
				{
					listView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					emptyButton.setVisibility(View.VISIBLE);
				}
				else listView.onLoadComplete();
			}
			else 
			{
				// A failed first load shows the error dialog, but a failed load-more only ends
				// loading, so the rows already shown stay put.
				if (mode.equalsIgnoreCase("first"))
				{
					AppUtils.showErrorDialog(getActivity());
				}
				else
				{
					listView.onLoadComplete();
				}
			}
		}
	}

	/**
	 * Ignores its params and calls the mark-all endpoint, then passes the raw response string to
	 * handleMarkAllResponse.
	 */
	private class MarkAllReadTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object[] params) {
			return markAllAsRead(java.util.Arrays.copyOf(params, params.length, String[].class));
		}

		@Override
		protected void onPostExecute(Object result) {
			handleMarkAllResponse((String) result);
		}
		protected String markAllAsRead(String... path)
		{
			try
			{
				String url = AppUtils.baseUrl+"mobile/notifications.php?action=mark_all_as_read&version=3";
				return HttpClient.INSTANCE.doGetRequest(url, true);
			}
			catch(Throwable th)
			{
				// A failed request yields null, so the JSON parse in handleMarkAllResponse throws
				// and its catch shows the error dialog.
				return null;
			}
		}
		protected void handleMarkAllResponse(String output)
		{
			try
			{
				JSONObject jo = new JSONObject(output);
				// Only an explicit true success flag updates the list; a missing flag defaults to
				// false and shows the error dialog.
				if(jo.optBoolean("success", false)){
					markAllItemsRead();
				}else
				{
					AppUtils.showErrorDialog(getActivity());
				}
			}catch(Exception ex){
				AppUtils.showErrorDialog(getActivity());
			}
		}
	}

	/**
	 * Sends the mark-notified URL, then refreshes the unread-notifications flag and the current
	 * academy's unread-inbox count with two more requests.
	 */
	private class MarkReadTask extends AsyncTask
	{
		private String url;

		@Override
		protected Object doInBackground(Object[] params)
		{
			return markAsRead(java.util.Arrays.copyOf(params, params.length, String[].class));
		}

		@Override
		protected void onPostExecute(Object result)
		{
			logMarkReadResponse((String) result);

		}
		protected String markAsRead(String...path)
		{
			url = path[0];
			AppUtils.logDebug(url);
			String output = HttpClient.INSTANCE.doGetRequest(url, true);
			String url1 = AppUtils.baseUrl+"mobile/notifications.php?action=get_unread&version=3";
			// Each refresh has its own try block, so a failure in one is only logged and does not
			// stop the other.
			try
			{
				JSONObject jo = new JSONObject(HttpClient.INSTANCE.doGetRequest(url1, true));
				NotificationHelper.setUnreadNotifications(getActivity(), jo.getBoolean("hasUnreadNotifications"));

			}
			catch(Exception ex)
			{
				AppUtils.logException(ex);
			}
			
			// The inbox unread count is per academy, so the id of the current academy is appended
			// to the URL.
			String inboxUrl = AppUtils.baseUrl+"mobile/inbox.php?action=get_unread&version=2&acadId="+Application_Schoox.getInstance().getCurrentAcademy().getId();

			try
			{
				JSONObject jo = new JSONObject(HttpClient.INSTANCE.doGetRequest(inboxUrl, true));
				int status = jo.getInt("unread");
				// Stores the server's integer unread value unchanged on the current academy.
				Application_Schoox.getInstance().getCurrentAcademy().setHasUnreadInbox(status);
			}
			catch(Exception ex)
			{
				AppUtils.logException(ex);
			}
			// Only the mark-notified response is returned, and only for logging; the two refreshes
			// act through side effects.
			return output;
		}
		protected void logMarkReadResponse(String output)
		{
			AppUtils.logDebug("response on mark read: "+output);
		}
	}

	/**
	 * Flags each item notified and sets a new adapter over the same list so every row redraws;
	 * does nothing while items is still null.
	 */
	private void markAllItemsRead()
	{
		if (items != null)
		{
			for (NotificationItem item : (ArrayList<NotificationItem>)items)
			{
				item.setNotified(true);
			}
			listView.setAdapter(new NotificationAdapter(getActivity(), 0, items));
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu to be called, which puts the mark-all action in the
		// menu.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuRes.notificationsMenu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(LayoutIds2.notifications, container, false);
		listView = v.findViewById(android.R.id.list);
		listView.setVisibility(View.GONE);
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
					// The offset is the number of items already loaded: after a first page of 20
					// items, the next request sends offset=20.
					new LoadNotificationsTask().execute(AppUtils.baseUrl+"mobile/notifications.php?action=get_notifications&version=3&offset="+items.size(),"loadmore");
				
			}
		});
		listView.setOnItemClickListener(this);
		progressBar = v.findViewById(ViewIds.progressBar);
		emptyButton = v.findViewById(ViewIds.emptyButton);
		// Starts in the loading state: spinner visible, list and empty button hidden until
		// showNotifications picks one.
		progressBar.setVisibility(View.VISIBLE);
		emptyButton.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		
		preferences = getActivity().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
			// The first request sends no offset; its "first" mode makes the result replace items
			// and build the adapter.
			new LoadNotificationsTask().execute(AppUtils.baseUrl+"mobile/notifications.php?action=get_notifications&version=3","first");
		return v;
	}

	/**
	 * Marks the tapped item notified, then chooses the target screen from the item's type and
	 * copies the ids that screen needs from the item's extras.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
		{
		AppUtils.trackEvent(Application_Schoox.getInstance(), "social", "notifications", "open");
    	// Stays -1 when the extras hold no acadId or hold it as a type other than String, Integer
    	// or Long.
    	long acadId = -1;
		NotificationItem item = (NotificationItem) items.get(position);
		Bundle notificationBundle = item.getExtras();
		Intent intentNotification;

		// The server call runs in the background while the local flag is set at once, and
		// onResume's notifyDataSetChanged redraws the row when the user comes back.
		if (!item.isNotified())
		{
			String notifiedUrl = AppUtils.baseUrl+"mobile/notifications.php?action=mark_notified_new&version=3&notification_id="+ item.getNotificationId()+"&recipient_id="+item.getRecipientId();
			new MarkReadTask().execute(notifiedUrl);
			item.setNotified(true);
		}

		int type = item.getType();
		// acadId can arrive as a String, Integer or Long; for example "12" is parsed to 12 and an
		// Integer 12 is widened to 12.
		Object  acadIdObj = notificationBundle.get("acadId");
		if(acadIdObj != null)
		{
        		if(acadIdObj instanceof String)
        			acadId = Long.parseLong((String)acadIdObj);
        		else if (acadIdObj instanceof Integer)
        			acadId = (Integer)acadIdObj;
        		else if (acadIdObj instanceof Long)
        			acadId = (Long)acadIdObj;
		}
		// Course card types; acadId is narrowed to int for this screen.
		if (type == 2 || type == 6 || type == 29 || type == 44 || type == 27)
		{
			intentNotification = new Intent(getActivity(), Activity_EmailCourseCard.class);
			Bundle bundle = new Bundle();
			bundle.putInt("courseid", notificationBundle.getInt("courseid"));
			bundle.putInt("acadId", (int) acadId);
			bundle.putBoolean("fromPush", false);
			intentNotification.putExtras(bundle);
		}
	else if (type == 55 || type == 99 || type == 158)
		{
			intentNotification = new Intent(getActivity(), Activity_EmailAnnouncements.class);
			Bundle bundle = new Bundle();
			bundle.putInt("acadId", (int) acadId);
			bundle.putLong("announcementId", notificationBundle.getLong("announcementId"));			
			intentNotification.putExtras(bundle);			
		}
	else if (type == 7)
		{
			// Without a linker the user goes to the home screen under the academy's name; with
			// one, to the join screen.
			if (notificationBundle.getString("linker") == null)
			{
				intentNotification = new Intent(getActivity(), Activity_Home.class);
				Bundle bundle = new Bundle();
				List academies = Application_Schoox.getInstance().getAcademies();
				// falls back to this name when the academy is not among the user's academies
				String academyName = "Non Corporate Courses";
				for (int i = 0; i < academies.size(); i++)
				{
					// Matches the user's academies by id; with no match the fallback name set
					// above is kept.
					if (((Academy) academies.get(i)).getId() == acadId)
					{
						academyName = ((Academy) academies.get(i)).getName();
						break;
					}
				}
				bundle.putString("academyname", academyName);
				bundle.putString("previousactivity", "normal");
				intentNotification.putExtras(bundle);
			}
			else
			{
				intentNotification = new Intent(getActivity(), Activity_JoinAcademy.class);
				Bundle bundle = new Bundle();
				// Passes acadId as a string; Bundle.getString returns null here if the extra was
				// stored as a number.
				bundle.putString("acad_id", notificationBundle.getString("acadId"));
				bundle.putString("linker", notificationBundle.getString("linker"));
				intentNotification.putExtras(bundle);
			}
		}
	else if (type == 183)
		{
			intentNotification = new Intent(getActivity(), Activity_EmailCurriculum.class);
			Bundle bundle = new Bundle();
			bundle.putLong("tpId", notificationBundle.getLong("curriculum_id"));
			bundle.putLong("acadId", acadId);
			intentNotification.putExtras(bundle);			
		}
	else if (type == 28 || type == 96)
		{
			intentNotification = new Intent(getActivity(), Activity_EmailCurriculum.class);
			Bundle bundle = new Bundle();
			// tpId arrives as a string and is parsed; invId defaults to "0", and a parse failure
			// is only logged and leaves invId out.
			bundle.putLong("tpId", Long.parseLong(notificationBundle.getString("tpId")));
			bundle.putLong("acadId", acadId);
			try{
				bundle.putLong("invId", Long.parseLong(notificationBundle.getString("invId", "0")));
			}catch(Exception ex){
				AppUtils.logException(ex);
			}
			intentNotification.putExtras(bundle);			
		}
	else if (type == 8)
		{
			// Types 8 and 14 build the same intent in separate branches.
			intentNotification = new Intent(getActivity(), Activity_EmailSingleContent.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", notificationBundle.getInt("contentId"));
			bundle.putLong("acadId", acadId);
			intentNotification.putExtras(bundle);		
		}
	else if (type == 14)
		{
			intentNotification = new Intent(getActivity(), Activity_EmailSingleContent.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", notificationBundle.getInt("contentId"));
			bundle.putLong("acadId", acadId);
			intentNotification.putExtras(bundle);	
		}
	else if (type == 20)
		{
			intentNotification = new Intent(getActivity(), Activity_EmailSingleThread.class);
			Bundle bundle = new Bundle();
			bundle.putInt("messageId", notificationBundle.getInt("messageId"));
			bundle.putLong("acadId", acadId);
			intentNotification.putExtras(bundle);			
		}
	else if (type == 4 || type == 9 || type == 17 || type == 18 || type == 19 || type == 21
				|| type == 15 || type == 114 || type == 115)
	{
			intentNotification = new Intent(getActivity(), Activity_EmailGroupCard.class);
			Bundle bundle = new Bundle();
			// group_id and discussionId fall back to 0 when missing or not numeric, because
			// parseInt throws on both.
			try{
			bundle.putInt("group_id", Integer.parseInt(notificationBundle.getString("group_id")));
			}catch(Exception ex){
				bundle.putInt("group_id", 0);
			}
			bundle.putInt("acadId", (int) acadId);
			try{
			bundle.putInt("discussionId", Integer.parseInt(notificationBundle.getString("discussionId")));
			}catch(Exception ex){
				bundle.putInt("discussionId", 0);
			}
			try{
			// stream is optional: a parse failure simply leaves it out of the bundle.
			bundle.putInt("stream", Integer.parseInt(notificationBundle.getString("stream")));
			}catch(Exception ex){
				
			}
			intentNotification.putExtras(bundle);			
	}else if (type == 31 || type == 32 || type == 33 || type == 35 || type == 36 || type == 37
				|| type == 38 || type == 40 || type == 45 || type == 46 || type == 48 || type == 56
				|| type == 57 || type == 58 || type == 59 || type == 41 || type == 47 || type == 117
				|| type == 122 || type == 49 || type == 69 || type == 70)
		{
		// event_type "vc_type" maps to 1 and any other value to 0; the extras must contain
		// event_type.
		int eventType = notificationBundle.getString("event_type").equals("vc_type") ? 1 : 0;
		boolean is_bundle = notificationBundle.getBoolean("is_bundle", false);
		intentNotification = new Intent(getActivity(), Activity_EmailEvent.class);
		Bundle bundle = new Bundle();
		// eventId arrives as a string, is parsed as an int and stored as a long.
		bundle.putLong("id", Integer.parseInt(notificationBundle.getString("eventId")));
		bundle.putLong("acadId", (int) acadId);
		bundle.putInt("event_type", eventType);
		bundle.putBoolean("is_bundle", is_bundle);
		bundle.putString("from", "email");
		intentNotification.putExtras(bundle);		
		}else if (type == 12 ||
			 type == 13)
		{
				intentNotification = new Intent(getActivity(), Activity_EmailDiscussion.class);
				Bundle bundle = new Bundle();
				// courseId and discussionId must parse; lectureId is optional and is dropped if
				// parsing fails.
				bundle.putInt("course_id", Integer.parseInt(notificationBundle.getString("courseId")));
				bundle.putInt("discussion_id", Integer.parseInt(notificationBundle.getString("discussionId")));
				try{bundle.putInt("lecture_id", Integer.parseInt(notificationBundle.getString("lectureId")));}catch(Exception ex){}
				intentNotification.putExtras(bundle);			
		}else if(type == 66)
		{
			intentNotification = new Intent(getActivity(), Activity_EmailPoll.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pollId", notificationBundle.getInt("pollId"));
			bundle.putInt("acadId", (int) acadId);
			
			intentNotification.putExtras(bundle);	
		}
	else if (type == 3 || type == 113 || type == 25) {
				intentNotification = new Intent(getActivity(), Activity_EmailWallPost.class);
				// Adds acadId and showProgress to the item's own extras bundle and forwards it, so
				// the stored bundle is changed in place.
				notificationBundle.putInt("acadId", (int) acadId);
				notificationBundle.putBoolean("showProgress", true);
				intentNotification.putExtras(notificationBundle);			
			}else if(type == 102 || type == 103 || type == 104 || type == 105 || type == 106
					|| type == 107 || type == 108 || type == 109 || type == 110
					|| type == 112){
					
				
					// Game and leaderboard types: a stored leaderboardId opens its dashboard, and
					// anything else opens the system badges screen.
					int userId = (int)Application_Schoox.getInstance().getUserId();
					long leaderboardId = -1;
					try{
						// Defaults to -1, so a missing id fails the check below. The badges
						// branch is taken when no leaderboardId or a negative one is stored.
						leaderboardId = notificationBundle.getLong("leaderboardId",-1);
					}catch(Exception ex){
						AppUtils.logException(ex);
					}
					if (leaderboardId > -1)
					{
						intentNotification = new Intent(getActivity(), Activity_LeaderboardDashboard.class);
						Activity_LeaderboardDashboard.DashboardState stateObj = new Activity_LeaderboardDashboard.DashboardState();
						// Uses the item's academyId field, not the acadId read from the extras.
						stateObj.academyId = item.getAcademyId();
						stateObj.userId = userId;
						stateObj.role = "learner";
						intentNotification.putExtra("state", stateObj);
						Bundle b = new Bundle();
						b.putLong("leaderboardId", leaderboardId);
						intentNotification.putExtras(b);
					}
					else
					{
						intentNotification = new Intent(getActivity(), Activity_SystemBadges.class);
						Bundle b = new Bundle();
						b.putLong("userId", userId);
						b.putLong("acadId", item.getAcademyId());
						b.putBoolean("games", true);
						intentNotification.putExtras(b);
					}
				}else 
				if(type == 71 
				|| type == 60 
				|| type == 133){
			
			// Passes jid and jtType from the extras together with the narrowed acadId.
			intentNotification = new Intent(getActivity(), Activity_EmailSyraLor.class);
			Bundle b = new Bundle();
			b.putInt("acadId", (int) acadId);
			b.putInt("jid", notificationBundle.getInt("jid"));
			b.putInt("jtType", notificationBundle.getInt("jtType"));
			intentNotification.putExtras(b);	
		}else if(type == 134 || type == 140
				|| type == 139
				|| type == 159
				|| type == 160
				|| type == 151
				|| type == 152
				|| type == 154
				|| type == 155
				|| type == 156
				|| type == 157
				|| type == 163
				|| type == 165
				|| type == 164
				|| type == 166
			){
			// Coaching session types share one screen keyed by sessionId.
			intentNotification = new Intent(getActivity(), Activity_EmailCoachingCard.class);
			Bundle b = new Bundle();
			b.putInt("acadId", (int) acadId);
			b.putLong("sessionId", notificationBundle.getLong("sessionId"));
			intentNotification.putExtras(b);	
		}else if(type == 137){
				// The extra "type" is read here, not the item type: 1 opens a session card, and
				// any other value opens the home menu on its coaching screen.
				int coachingType = notificationBundle.getInt("type");
				Bundle b = new Bundle();
				if(coachingType == 1)
				{
					intentNotification = new Intent(getActivity(), Activity_EmailCoachingCard.class);
					b.putInt("acadId", (int) acadId);
					b.putLong("sessionId", notificationBundle.getLong("sessionId"));
				}
				else
				{
					intentNotification = new Intent(getActivity(), Activity_EmailHomeMenuOptions.class);
					b.putInt("acadId", (int) acadId);
					b.putString("initialScreen","coaching");
				}
				intentNotification.putExtras(b);	
		}
		else {

				// An unmatched type only marks the item notified and opens no screen.
				return;
			}


		getActivity().startActivity(intentNotification);
	}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Only shows the confirmation dialog; the request itself is sent from onDialogClick
			// after a positive click.
			if (item.getItemId() == ViewIds.markAllRead)
			{
										SchooxActivity act = (SchooxActivity)getActivity();

										new AlertDialogFragment.Builder()
												.setRequestId("SchooxAlertDialogFragment")
												.setOkText(AppUtils.translate("OK"))
												.setCancelText(AppUtils.translate("Cancel"))
												.setMessage(AppUtils.translate("Mark all as read?"))
												.build()
												.show(getChildFragmentManager(), "SchooxAlertDialogFragment");
			}

			return super.onOptionsItemSelected(item);
		}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes rows on return, for example to show items that onItemClick marked notified;
		// skipped before any adapter is set.
		if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0)
		{
			((NotificationAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}
		
		
	}

	@Override
	public void onDialogClick(String requestId, boolean positiveClick, Serializable serializable) {
		// The request id must match the one set on the builder in onOptionsItemSelected.
		switch (requestId){
			case "SchooxAlertDialogFragment":

				if(positiveClick){
					((SchooxActivity) getActivity()).runTask(new MarkAllReadTask().execute(new String[0]));
				}
				break;

		}
	}

}
