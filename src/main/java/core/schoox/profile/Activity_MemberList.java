/*
 * Shows a paged, searchable list of academy team members or friends, and lets the user remove a
 * friend with undo. State comes from the launching intent or from saved state, and onResume either
 * redisplays restored members or starts the first load. loadMembers starts a LoadMembersTask,
 * which builds the URL, fetches and parses JSON in the background, sets the loading flag from the
 * server's paging answer and appends the page. Scrolling near the end asks for the next page,
 * using the current item count as offset. A removal drops the row at once and leaves the outcome
 * to UndoRemoveCallback: a restore through RestoreMemberRunnable, or a server delete through
 * RemoveFriendTask.
 */
package core.schoox.profile;

import app.profile.ContactInfo;
import app.profile.ProfileLauncher;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MemberList extends SchooxActivity implements ItemListAdapter.ItemActionListener {
	/**
	 * Debounces searches: each keystroke replaces the load still queued on this handler.
	 */
	private Handler handler;

	private RecyclerView memberList;
	private ItemListAdapter memberAdapter;
	private LinearLayoutManager layoutManager;

	/**
	 * The search text in URL-encoded form, read by the debounced load, the scroll listener and the
	 * saved state.
	 */
	private String query;
	private long academyId;
	/**
	 * All pages loaded so far; null until onResume creates it, when no list was restored.
	 */
	private ArrayList members;

	/**
	 * Despite its name, this holds whether the server reported more pages. fetchMembers sets it on
	 * the background thread, and the scroll listener only requests another page while it is true.
	 */
	private boolean loading = false;
	private long userId;

	// ui elements
	private TextView emptyView;
	private EditText searchBox;

	private ProgressBar progressBar;
	/**
	 * 1 lists friends; any other value lists academy members.
	 */
	private int mode;
	/**
	 * The most recently started load; a new search cancels it, and onCancelled compares against
	 * it.
	 */
	private LoadMembersTask loadTask;

	// accessors for the snackbar callback classes
	static long getAcademyId(Activity_MemberList activity) {
		return activity.academyId;
	}

	static ItemListAdapter getAdapter(Activity_MemberList activity) {
		return activity.memberAdapter;
	}

	static long getUserId(Activity_MemberList activity) {
		return activity.userId;
	}

	private void setupSearch() {
		searchBox = findViewById(ViewIds.searchInput);
		searchBox.setHint(AppUtils.localize("Search"));
		searchBox.setTypeface(AppUtils.defaultTypeface);

		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Spaces become "+" before encoding, so the "+" itself is encoded: "ann lee" turns
				// into "ann%2Blee". If encoding throws, query stays the trimmed text.
				query = s.toString().trim();
				try {
					query = URLEncoder.encode(query.replace(" ", "+"), "UTF-8");
				} catch (Exception e) {
				}
				// The posted run compares the clock with the time of this keystroke.
				final long startTime = System.currentTimeMillis();
				// prevent a request on every key press, introduce delay
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (System.currentTimeMillis() >= startTime) {
							// Reads the field at run time, so the latest query is used; offset 0
							// starts a fresh search.
							loadMembers(query, 0);
						}
					}
				}, 1000);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	/**
	 * Offset 0 means a new search: the running load is cancelled and both lists are emptied before
	 * the first page arrives. Any other offset appends a page. setLoadingState(true) first hides
	 * the empty text and turns the footer on, which also blocks further scroll-triggered loads.
	 */
	private void loadMembers(String query, int offset) {
		setLoadingState(true);

		if (offset == 0) {
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			progressBar.setVisibility(View.VISIBLE);
			members.clear();
			memberAdapter.getItems().clear();
			memberAdapter.notifyDataSetChanged();
		}

		// mode 1 selects the friends endpoints.
		LoadMembersTask task = new LoadMembersTask(query, offset, academyId, userId, mode == 1);
		loadTask = task;
		trackTask(task.execute());
	}

	/**
	 * Reads the same keys that onSaveInstanceState writes, so the intent that starts this activity
	 * must use them too. A fresh launch has no "members" list, which leaves members null and makes
	 * onResume load the first page. Absent numbers default to 0, which for mode means academy
	 * members. A null Bundle throws.
	 */
	private void restoreState(Bundle savedInstanceState) {
		mode = savedInstanceState.getInt("mode", 0);
		query = savedInstanceState.getString("query", "");
		members = (ArrayList) savedInstanceState.getSerializable("members");
		userId = savedInstanceState.getLong("userId");
		academyId = savedInstanceState.getLong("academyId");
	}

	/**
	 * Appends the page to members and hands the whole list to the adapter again.
	 */
	private void addMembers(ArrayList items) {
		members.addAll(items);
		memberAdapter.setItems(members);
		memberAdapter.notifyDataSetChanged();
	}

	private void setLoadingState(boolean state) {
		// update visibility of contextual elements
		int emptyVisibility = state || memberAdapter.getItemCount() > 0 ? View.INVISIBLE : View.VISIBLE;
		emptyView.setVisibility(emptyVisibility);

		// The full progress bar appears only while loading into an empty list; with rows present,
		// the footer row signals loading instead.
		int pVisibility = !state ? View.GONE : memberAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE;
		progressBar.setVisibility(pVisibility);
		memberAdapter.setShowFooter(state);
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(ContactInfo item) {
		ProfileLauncher.openProfile(this, item.getId());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activityMemberList);

		restoreState(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
		handler = new Handler();

		if (mode == 1) {
			// In friends mode an academyId of -1 titles the list "My friends". LoadMembersTask
			// treats any id not above 0 the same way and uses the general friends endpoint.
			if (academyId == -1) {
				setToolbarTitle(AppUtils.localize("My friends"));
			} else {
				setToolbarTitle(AppUtils.localize("Academy friends"));
			}
		} else {
			setToolbarTitle(AppUtils.localize("Academy team members"));
		}

		setupSearch();
		emptyView = findViewById(ViewIds.emptyText);
		progressBar = findViewById(ViewIds.progressBar);
		memberList = findViewById(ViewIds.memberList);
		layoutManager = new LinearLayoutManager(this);
		// item border
		DividerItemDecoration itemDecorator = new DividerItemDecoration(this, layoutManager.getOrientation());
		Drawable tmp = ContextCompat.getDrawable(this, DrawableRes.listDivider);
		DrawableCompat.setTint(tmp, ContextCompat.getColor(this, ColorRes.dividerColor));
		itemDecorator.setDrawable(tmp);
		memberList.addItemDecoration(itemDecorator);

		memberList.setLayoutManager(layoutManager);
		memberAdapter = new ItemListAdapter(this);
		// The remove action appears only on the current user's own friends list.
		memberAdapter.setShowActions(mode == 1 && userId == AppUtils.getCurrentUserId());
		memberList.setAdapter(memberAdapter);
		emptyView.setVisibility(View.INVISIBLE);

		emptyView.setText(mode == 1 ? AppUtils.localize("No friends found") : AppUtils.localize("No Team Members found"));

		// load the next page when the list is scrolled close to its end
		memberList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int itemCount = layoutManager.getItemCount();
				// Loads when the last visible row is within five of the end, the server reported
				// more pages, and no footer is shown, i.e. no page is loading. With 20 rows and
				// row 15 last visible, 20 <= 20 holds, and the next request uses offset 20.
				if (itemCount <= layoutManager.findLastVisibleItemPosition() + 5
						&& loading
						&& !memberAdapter.hasFooter()) {
					loadMembers(query, itemCount);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// members is non-null after a restore or an earlier resume, so the list is shown again
		// without a request; only a first start triggers a network load.
		if (members != null) {
			memberAdapter.setItems(members);
			memberAdapter.notifyDataSetChanged();
		} else {
			members = new ArrayList();
			loadMembers(query, 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("mode", mode);
		savedInstanceState.putString("query", query);
		// members is stored as a Serializable so that paging results survive recreation without
		// reloading.
		savedInstanceState.putSerializable("members", members);
		savedInstanceState.putLong("userId", userId);
		savedInstanceState.putLong("academyId", academyId);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onItemActionClick(ContactInfo item) {
		// The item leaves the list at once, and its position is kept so undo can reinsert it
		// there; the server delete waits for the snackbar to be dismissed.
		int pos = memberAdapter.getItems().indexOf(item);
		memberAdapter.getItems().remove(pos);
		memberAdapter.notifyDataSetChanged();

		Snackbar.make(findViewById(ViewIds.snackbarAnchor), "Friend removed!", Snackbar.LENGTH_LONG)
				.setCallback(new UndoRemoveCallback(this, pos, item))
				.setAction("UNDO", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				}).show();
	}

	/**
	 * The URL is built in the constructor on the UI thread, fetching runs in doInBackground, and
	 * results return to the UI thread through onPostExecute. The execute parameters are not used.
	 */
	private class LoadMembersTask extends AsyncTask<String, Void, ArrayList> {
		private String url;

		public LoadMembersTask(String query, int offset, long acadId, long userId, boolean friend) {
			// An id above 0 picks an academy endpoint and appends acadId. For example, acadId 7,
			// friends, userId 3, offset 20 and search "ann" gives baseUrl +
			// "academies/ajax/friends.php?action=getAcadFriends&userId=3&offset=20&search=ann&acadId=7".
			// Ids of 0 or below use the general friends endpoint, whatever the friend flag says.
			if (acadId > 0) {
				url = AppUtils.baseUrl + (friend ? "academies/ajax/friends.php?action=getAcadFriends" : "academies/ajax/members.php?action=getAcadMembers") +
						"&userId=" + userId + "&offset=" + offset + "&search=" + query + (acadId > 0 ? ("&acadId=" + acadId) : "");
			} else {
				url = AppUtils.baseUrl + "friends/ajax/actions.php?action=5&" +
						"userId=" + userId + "&offset=" + offset + "&search=" + query;
			}
		}

		/**
		 * Expects a JSON object whose "data" array holds one contact object per member, each
		 * parsed by ContactInfo.fromJson.
		 */
		protected ArrayList fetchMembers(String... params) {
			String response = ApiService.INSTANCE.doGetRequest(url, true);
			AppUtils.logResponse(response);
			try {
				JSONObject responseJson = new JSONObject(response);
				JSONArray data = responseJson.getJSONArray("data");
				ArrayList contacts = new ArrayList();


				for (int i = 0; i < data.length(); i++) {
					JSONObject contactJson = data.getJSONObject(i);
					ContactInfo item = ContactInfo.fromJson(contactJson);
					contacts.add(item);
				}

				// When the response text contains "more", its boolean "more" value decides,
				// defaulting to false. Otherwise any non-empty page assumes more may follow, so
				// paging stops only on an empty page. A page of 15 without "more" sets true, and
				// the next scroll asks for offset 15.
				if (response.contains("more")) {
					JSONObject reparsedResponse = new JSONObject(response);
					loading = reparsedResponse.optBoolean("more", false);
				} else {
					loading = contacts.isEmpty() ? false : true;
				}

				return contacts;
			} catch (JSONException e) {
				AppUtils.logException(e);
			}
			// null marks a parse failure; handleResult shows a generic error and clears the
			// loading state.
			return null;
		}

		/**
		 * setLoadingState(false) runs after addMembers so the empty text reflects the new row
		 * count.
		 */
		protected void handleResult(ArrayList items) {
			try {
				if (items == null) {
					setLoadingState(false);
					AppUtils.showGenericError(Activity_MemberList.this);
				} else {
					addMembers(items);
					setLoadingState(false);
				}
			} catch (Exception e) {
				AppUtils.logException(e);
				AppUtils.showGenericError(Activity_MemberList.this);
			}
		}

		@Override
		protected ArrayList doInBackground(String... strings) {
			return fetchMembers(strings);
		}

		@Override
		protected void onCancelled() {
			if (loadTask == this) {
				setLoadingState(false);
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList items) {
			handleResult(items);
		}
	}

	/**
	 * Deletes one friend on the server. It is an inner class, so the snackbar callback creates it
	 * through the activity instance.
	 */
	class RemoveFriendTask extends AsyncTask<String, Void, String> {
		private String friendsUrl = AppUtils.baseUrl + "academies/ajax/friends.php";
		private String actionsUrl = AppUtils.baseUrl + "friends/ajax/actions.php";
		private final long academyId;
		private final long userId;
		private final long deleteId;

		public RemoveFriendTask(long acadId, long userId, long deleteId) {
			this.academyId = acadId;
			this.userId = userId;
			this.deleteId = deleteId;
		}

		protected String deleteRemote(String... params) {
			String url;
			HashMap<String, Object> postData = new HashMap<>();
			// An id above 0 posts to the academy friends endpoint with action "deleteFriend";
			// otherwise the general endpoint gets action "6" with acadId "undefined". Both send
			// userId and deleteId.
			if (academyId > 0) {
				url = friendsUrl;
				postData.put("acadId", String.valueOf(academyId));
				postData.put("action", "deleteFriend");
			} else {
				url = actionsUrl;
				postData.put("acadId", "undefined");
				postData.put("action", "6");
			}
			postData.put("userId", String.valueOf(userId));
			postData.put("deleteId", String.valueOf(deleteId));
			String response = ApiService.INSTANCE.doPostRequest(url, 1, postData, null, true);
			AppUtils.logResponse(response);
			return response;
		}

		protected void handleDeleteResponse(String response) {
			final Activity_MemberList context = Activity_MemberList.this;
			try {
				// A non-JSON response throws here and is reported through the catch with the
				// exception's message.
				JSONObject jsonObject = response == null ? null : new JSONObject(response);
				setLoadingState(false);

				// A null response shows a generic error, a JSON "error" field shows that server
				// message, and anything else counts as success.
				if (response == null) {
					AppUtils.showGenericError(context);
				} else if (jsonObject.has("error")) {
					AppUtils.showErrorMessage(context, jsonObject.getString("error"));
				} else {
					// Broadcasts the removed friend's id under action "26" through androidx.localbroadcastmanager.content.LocalBroadcastManager, so
					// other parts of the app can react to the removal.
					Intent intent = new Intent(String.valueOf(26));
					intent.putExtra("removedFriendId", deleteId);
					androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Activity_MemberList.this).sendBroadcast(intent);
				}
			} catch (Exception e) {
				AppUtils.logException(e);
				AppUtils.showErrorMessage(context, e.getMessage());
			}
		}

		@Override
		protected String doInBackground(String... strings) {
			return deleteRemote(strings);
		}

		@Override
		protected void onPostExecute(String response) {
			handleDeleteResponse(response);
		}
	}
}
