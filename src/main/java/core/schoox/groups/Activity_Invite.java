/*
 * Lets the user pick people for a group and then sends them either a registration request or an
 * invitation. The int `type`, taken from the launch intent, picks the mode: 1 registers through
 * `SyraLorViewModel`, 2 invites friends and allows email invites, and any other value invites team
 * members and allows a message to be attached. The pager's fragments call back into this activity
 * to ask for list pages. `LoadListTask` posts form parameters and hands the parsed members to the
 * asking `TeamMembersFragment`; the unit and job dropdown data goes to the picker tabs. The
 * activity shares `selectedEmployees`, `searchString` and `message` with its fragments and tasks.
 * It saves all three in the instance state so they survive recreation.
 */
package core.schoox.groups;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import core.schoox.content_library.AcademyListFragment;
import core.schoox.content_library.AddMessageDialog;
import core.schoox.content_library.ContentLibraryPickerFragment;
import core.schoox.content_library.TeamMembersFragment;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import androidx.core.content.ContextCompat;
import training.NamedOption;
import training.TrainingRecord;
import app.groups.SyraLorViewModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Invite extends SchooxActivity implements ContentLibraryPickerFragment.SelectionListener, TeamMembersFragment.TeamMembersListener, AddMessageDialog.MessageListener, AcademyListFragment.FragmentListener, AddEmailsDialog
		.OnEmailsAddedListener {
	/**
	 * Key for the group id, used both as the intent extra and as the saved-state key; it is the
	 * class's simple name followed by ".groupId".
	 */
	public static final String GROUP_ID_KEY = Activity_Invite.class.getSimpleName() + ".groupId";
	/**
	 * Mode flag: 1 means register, 2 means friends, and anything else means a team-member invite.
	 * It chooses the visible buttons, the tab count, the endpoints and the send path.
	 */
	private int type;
	private int groupId;
	/**
	 * Set only through onCountChanged and restored from saved state; the send button is enabled
	 * only while it is above zero.
	 */
	private int selectedCount;

	private Activity_Invite self;

	private int academyId;
	private ImageButton contactsButton, emailButton, sendButton;
	private ImageView clearButton;
	private EditText searchField;
	private TextView titleText, labelText, countText;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private AcademyListFragment loadListener;
	private RelativeLayout selectionBar;
	/**
	 * selectedEmployees is handed to the member fragment and the pickers, and the send listener
	 * reads it, so every part works from the same selection.
	 */
	private ArrayList selectedEmployees, selectedAcademies;
	/**
	 * Filled from the job dropdown entries of a first load that replaces results, then shown in
	 * the job picker.
	 */
	private ArrayList employeeList = new ArrayList<>();
	/**
	 * Filled from the unit dropdown entries of the same load, then shown in the unit picker.
	 */
	private ArrayList friendList = new ArrayList<>();
	private ArrayList pageItems = new ArrayList<>();
	/**
	 * Whether the last parsed page reported more rows; it is passed along with each page to the
	 * member fragment.
	 */
	private boolean hasMore;
	private TeamMembersFragment memberListFragment;
	/**
	 * Detail fragments opened from the job and unit pickers; set by onUnitSelected and closed in
	 * onAddPressed.
	 */
	private TeamMembersFragment jobSearchFragment;
	private TeamMembersFragment unitSearchFragment;
	private ContentLibraryPickerFragment jobListFragment;
	private ContentLibraryPickerFragment unitListFragment;
	/**
	 * Wall-clock time in milliseconds of the last keystroke in the search field, read by the
	 * delayed search runnable.
	 */
	public double lastTypedTime;
	private String searchString;
	private AddEmailsDialog emailInviteDialog;
	/**
	 * Starts empty, is replaced by onMessageAdded and is URL-encoded when sent.
	 */
	private String message = "";
	private SyraLorViewModel viewModel;

	private View.OnClickListener sendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The message is URL-encoded before it is sent with either request. If UTF-8 is
			// reported unsupported, the raw message is sent instead, so the request still goes
			// out.
			String fixedMessage;
			try {
				fixedMessage = URLEncoder.encode(message, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				fixedMessage = message;
			}
			// Registration goes through the view model, and its outcome arrives through the
			// resultCode and successResult observers set up in onCreate.
			if (type == 1) {
				viewModel.startTask(academyId, groupId, selectedEmployees, false, 1, fixedMessage);
			} else {

				HashMap<String, String> params = new HashMap<>();
				// Each selected record adds three indexed keys; with two selections the map holds
				// lists[friends][0][id], [name], [photo] and lists[friends][1][id], [name],
				// [photo]. Every element must be a TrainingRecord, or the cast fails.
				for (int i = 0; i < selectedEmployees.size(); i++) {
					params.put("lists[friends][" + i + "][id]", String.valueOf(((TrainingRecord) selectedEmployees.get(i)).getId()));
					params.put("lists[friends][" + i + "][name]", ((TrainingRecord) selectedEmployees.get(i)).getName());
					params.put("lists[friends][" + i + "][photo]", ((TrainingRecord) selectedEmployees.get(i)).getCode());
				}
				params.put("message", fixedMessage);
				String phpUrl = AppUtils.baseUrl + "groups/actions/send_invitations.php?data1=0&data2=0&data3=0&id=" + groupId;

				// Only the first array element, the URL, is used by the task's post.
				new SubmitEmailsTask(params).execute(new String[]{phpUrl, ""});
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(res.R.layout.activity_invite);
		self = this;
		selectedAcademies = new ArrayList<>();
		searchString = "";
		viewModel = new ViewModelProvider(this).get(SyraLorViewModel.class);
		// On a fresh start, the launching intent must carry extras; Bundle.getInt returns 0 for a
		// missing "type" or group id, and 0 selects the team-member mode.
		if (savedInstanceState == null) {
			type = getIntent().getExtras().getInt("type");
			groupId = getIntent().getExtras().getInt(Activity_Invite.GROUP_ID_KEY);
			academyId = ((Application_Schoox) getApplication()).getUserInfo().getAcademyId();

		} else {
			type = savedInstanceState.getInt("type");
			selectedCount = savedInstanceState.getInt("selectedSize");
			groupId = savedInstanceState.getInt(Activity_Invite.GROUP_ID_KEY);
			searchString = savedInstanceState.getString("searchString", "");
			message = savedInstanceState.getString("message", "");
			academyId = savedInstanceState.getInt("acadId");
			// selectedEmployees is restored further down, before the pager adapter is created.
			selectedAcademies = (ArrayList) savedInstanceState.getSerializable("selectedAcademies");
		}
		setScreenTitle(type == 1 ? AppUtils.translate("Register") : AppUtils.translate("Invite"));

		emailButton = findViewById(res.R.id.emailButton);
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailInviteDialog = new AddEmailsDialog();
				emailInviteDialog.show(getSupportFragmentManager(), "Dialog-EmailInvite");
			}
		});
		contactsButton = findViewById(res.R.id.contactsButton);
		contactsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddMessageDialog.newInstance(message).show(getSupportFragmentManager(), AddMessageDialog.TAG);
			}
		});
		// Only the team-member mode shows the message button and only the friends mode shows the
		// email button; registration shows neither.
		if (type == 0) {
			emailButton.setVisibility(View.GONE);
			contactsButton.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			emailButton.setVisibility(View.VISIBLE);
			contactsButton.setVisibility(View.GONE);
		} else {
			emailButton.setVisibility(View.GONE);
			contactsButton.setVisibility(View.GONE);
		}
		clearButton = findViewById(res.R.id.clearButton);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing also resets searchString and reloads the member list from its first
				// page with no search text.
				searchField.setText("");
				searchString = "";
				onSetupWithoutHeader(memberListFragment);
			}
		});
		searchField = findViewById(res.R.id.searchField);
		searchField.setHint(AppUtils.translate("Search"));
		searchField.clearFocus();

		// Tapping the search field closes whichever job or unit detail panel is open, so the
		// search applies to the main member list.
		searchField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (jobSearchFragment != null) {
					onAddPressed(jobSearchFragment, 2);
				}
				if (unitSearchFragment != null) {
					onAddPressed(unitSearchFragment, 1);
				}
			}
		});
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			// Each keystroke stamps lastTypedTime and posts a runnable for 2000 ms later; a
			// runnable that finds a newer keystroke inside its window quits. Example: keys at t=0
			// and t=1500 ms; at t=2000 the check 1500 > 0 holds, so it quits; at t=3500 the check
			// 1500 > 1500 fails, so it searches.
			@Override
			public void onTextChanged(final CharSequence text, int start, int before, int count) {
				// search only once typing has paused for two seconds
				lastTypedTime = System.currentTimeMillis();
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (lastTypedTime > (System.currentTimeMillis() - 2000)) {
							return;
						}
						// The text captured from this callback is what gets searched, and it
						// becomes the shared searchString used by later page loads.
						searchString = text.toString();
						onSetupWithoutHeader(memberListFragment);

					}
				};
				handler.postDelayed(runnable, 2000);
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		titleText = findViewById(res.R.id.titleText);
		titleText.setText(type == 1 ? AppUtils.translate("Register") : AppUtils.translate("Invite"));
		titleText.setTypeface(AppUtils.typeface);
		labelText = findViewById(res.R.id.labelText);
		labelText.setTypeface(AppUtils.typeface);
		labelText.setText(type == 2 ? AppUtils.translate("Friends") : AppUtils.translate("Team Members"));
		countText = findViewById(res.R.id.countText);
		countText.setTypeface(AppUtils.typeface);
		countText.setText(Integer.toString(selectedCount));
		sendButton = findViewById(res.R.id.sendButton);
		// Focus goes to the send button so that the search field does not start out focused.
		sendButton.requestFocus();
		if (type == 1) {
			Drawable d = ContextCompat.getDrawable(self, res.R.drawable.ic_send_register);
			if (d != null) {
				// The tint color -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
				DrawableCompat.setTint(d, -1);
				sendButton.setImageDrawable(d);
			}
		} else {
			Drawable d = ContextCompat.getDrawable(self, res.R.drawable.ic_send_invite);
			if (d != null) {
				DrawableCompat.setTint(d, -1);
				sendButton.setImageDrawable(d);
			}
		}

		sendButton.setOnClickListener(sendClickListener);
		sendButton.setEnabled(selectedCount > 0);

		selectionBar = findViewById(res.R.id.selectionBar);
		// The selection must exist before the adapter is set just below, because getItem passes it
		// to the member fragment.
		if (savedInstanceState != null) {
			selectedEmployees = (ArrayList) (savedInstanceState.getSerializable("selectedEmployees"));
		} else {
			selectedEmployees = new ArrayList();
		}

		viewPager = findViewById(res.R.id.viewPager);

		viewPager.setAdapter(new InvitePagerAdapter(getSupportFragmentManager()));

		tabLayout = findViewById(res.R.id.tabLayout);
		// A limit of 3 is at least the page count, so all pages stay alive and keep their fragment
		// references.
		viewPager.setOffscreenPageLimit(3);
		tabLayout.setupWithViewPager(viewPager);

		// Showing a page refreshes its list: position 1 refreshes the unit detail, position 2 the
		// job detail and position 0 the member list, each only if it exists.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				AppUtils.log("onpage selected " + position);
				if (position == 1) {
					if (unitSearchFragment != null) {
						unitSearchFragment.refreshAdapter();
					}
				} else if (position == 2) {
					if (jobSearchFragment != null) {
						jobSearchFragment.refreshAdapter();
					}
				} else if (memberListFragment != null) {
					memberListFragment.refreshAdapter();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// A result of 1 means registration finished, so a local "refreshMemberList" broadcast with
		// refresh=true is sent before the screen closes.
		viewModel.resultCode.observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer result) {
				if (result != null && result == 1) {
					Intent refreshPage = new Intent("refreshMemberList");
					refreshPage.putExtra("refresh", true);
					LocalBroadcastManager.getInstance(self).sendBroadcast(refreshPage);
					finish();
				}
			}
		});

		viewModel.successResult.observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer result) {
				// A result of 0 from the view model is reported as a network error and leaves the
				// screen open.
				if (result != null && result == 0) {
					// show error dialog
					AppUtils.showNetworkError(self);
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar home button is routed through the back dispatcher, so it behaves the
				// same as pressing back.
				getOnBackPressedDispatcher().onBackPressed();
				return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("selectedEmployees", (selectedEmployees));
		outState.putInt(Activity_Invite.GROUP_ID_KEY, groupId);
		outState.putInt("type", type);
		outState.putInt("acadId", academyId);
		outState.putString("searchString", searchString);
		outState.putInt("selectedSize", selectedCount);
		outState.putString("message", message);
		outState.putSerializable("selectedAcademies", selectedAcademies);
	}

	/**
	 * Called by the member fragment whenever its selection count changes; it keeps the counter
	 * label and the send button in step.
	 */
	@Override
	public void onCountChanged(int count) {
		selectedCount = count;
		countText.setText(Integer.toString(count));
		sendButton.setEnabled(selectedCount > 0);
	}

	@Override
	public void onMemberSelected(TrainingRecord member) {

	}

	@Override
	public void onMessageAdded(String newMessage) {
		message = newMessage;
	}

	/**
	 * The type argument of 2 marks the job picker's detail fragment; every other value is stored
	 * as the unit one.
	 */
	@Override
	public void onUnitSelected(NamedOption unit, int type, TeamMembersFragment lastTabFragment) {
		if (type == 2) {
			jobSearchFragment = lastTabFragment;
		} else {
			unitSearchFragment = lastTabFragment;
		}
	}

	@Override
	public void onSelectionChanged(int size, ArrayList selectedJobs) {

	}

	/**
	 * Closes the given detail fragment and hides the detail view in the matching picker; the
	 * back-stack checks only log. jobListFragment or unitListFragment must already be set.
	 */
	@Override
	public void onAddPressed(TeamMembersFragment lastTabFragment, int type) {
		if (type == 2) {
			if (lastTabFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
				AppUtils.log("has");
			} else {
				AppUtils.log("has not");
			}
			lastTabFragment.close();
			jobListFragment.hideDetail();
		} else {
			if (lastTabFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
				AppUtils.log("has");
			} else {
				AppUtils.log("has not");
			}
			lastTabFragment.close();
			unitListFragment.hideDetail();
		}
	}

	/**
	 * Builds the next-page request. Friends mode uses the selection endpoint with "offset" and
	 * "key". The others use the organize endpoint, which gets the offset as "all" and filters by
	 * job when tabType is 2 and an option is given, by unit when only an option is given, or not
	 * at all.
	 */
	@Override
	public void onLoadMore(TeamMembersFragment lastTabFragment, NamedOption namedOption, int tabType, int offset) {
		String searchText = searchString;

		if (lastTabFragment == null) {
			AppUtils.log("fragment is null");
		}

		String phpUrl = type == 2 ? AppUtils.baseUrl + "tools/selection/actions.php?" : AppUtils.baseUrl + "academies/panel/organize/actions" +
				".php?action=getMain&page=individual";
		HashMap params = new HashMap();
		if (type == 2) {
			params.put("action", "getMore");
			params.put("data1", "0");
			params.put("data2", "0");
			params.put("data3", "0");
			params.put("type", "friends");
			params.put("id", String.valueOf(groupId));
			params.put("offset", String.valueOf(offset));
			params.put("key", searchText);

		} else if (namedOption != null && tabType == 2) {
			params.put("academyId", String.valueOf(academyId));
			params.put("id", String.valueOf(groupId));
			params.put("sorting", "name");
			params.put("sorting_type", "1");
			params.put("returnDropDowns", "true");
			if (type == 1) {
				params.put("type", "group_register");
			} else {
				params.put("type", "group");
			}
			params.put("sDropDowns[sType]", "0");
			params.put("sDropDowns[sAboveUnit]", "0");
			params.put("sDropDowns[sUnit]", "0");
			params.put("sDropDowns[sJob]", String.valueOf(namedOption.getId()));
			params.put("search", searchText);
			params.put("all", String.valueOf(offset));

		} else if (namedOption != null) {
			params.put("academyId", String.valueOf(academyId));
			params.put("id", String.valueOf(groupId));
			params.put("sorting", "name");
			params.put("sorting_type", "1");
			params.put("returnDropDowns", "true");
			if (type == 1) {
				params.put("type", "group_register");
			} else {
				params.put("type", "group");
			}
			params.put("sDropDowns[sType]", "0");
			params.put("sDropDowns[sAboveUnit]", "0");
			params.put("sDropDowns[sUnit]", String.valueOf(namedOption.getId()));
			params.put("sDropDowns[sJob]", "0");
			params.put("search", searchText);
			params.put("all", String.valueOf(offset));
		} else {
			params.put("academyId", String.valueOf(academyId));
			params.put("id", String.valueOf(groupId));
			params.put("sorting", "name");
			params.put("sorting_type", "1");
			params.put("returnDropDowns", "true");
			if (type == 1) {
				params.put("type", "group_register");
			} else {
				params.put("type", "group");
			}
			params.put("sDropDowns[sType]", "0");
			params.put("sDropDowns[sAboveUnit]", "0");
			params.put("sDropDowns[sUnit]", "0");
			params.put("sDropDowns[sJob]", "0");
			params.put("search", searchText);
			params.put("all", String.valueOf(offset));
		}
		new LoadListTask("loadmore", lastTabFragment, false, false, params).execute(new String[]{phpUrl});
	}

	/**
	 * Loads the first page for a chosen job (type 2) or unit with empty search. The parameter type
	 * shadows the field, so this.type picks "group_register" or "group". namedOption must not be
	 * null.
	 */
	@Override
	public void onSetupHeader(TeamMembersFragment lastTabFragment, NamedOption namedOption, int type) {
		if (lastTabFragment == null) {
			return;
		}
		String phpUrl = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getMain&page=individual";
		HashMap params = new HashMap();
		if (type == 2) {
			params.put("academyId", String.valueOf(academyId));
			params.put("id", String.valueOf(groupId));
			params.put("sorting", "name");
			params.put("sorting_type", "1");
			params.put("returnDropDowns", "true");
			if (this.type == 1) {
				params.put("type", "group_register");
			} else {
				params.put("type", "group");
			}
			params.put("sDropDowns[sType]", "0");
			params.put("sDropDowns[sAboveUnit]", "0");
			params.put("sDropDowns[sUnit]", "0");
			params.put("sDropDowns[sJob]", String.valueOf(namedOption.getId()));
			params.put("search", "");
			params.put("all", "0");
		} else {
			params.put("academyId", String.valueOf(academyId));
			params.put("id", String.valueOf(groupId));
			params.put("sorting", "name");
			params.put("sorting_type", "1");
			params.put("returnDropDowns", "true");
			if (this.type == 1) {
				params.put("type", "group_register");
			} else {
				params.put("type", "group");
			}
			params.put("sDropDowns[sType]", "0");
			params.put("sDropDowns[sAboveUnit]", "0");
			params.put("sDropDowns[sUnit]", String.valueOf(namedOption.getId()));
			params.put("sDropDowns[sJob]", "0");
			params.put("search", "");
			params.put("all", "0");
		}
		// replaceResults is false, so the pickers' dropdown lists stay as they are.
		new LoadListTask("first", lastTabFragment, false, false, params).execute(new String[]{phpUrl});

	}

	/**
	 * Loads the first page of the main list using the current searchString; it does nothing until
	 * a fragment is supplied.
	 */
	@Override
	public void onSetupWithoutHeader(TeamMembersFragment lastTabFragment) {
		String searchText = searchString;
		if (lastTabFragment == null) {
			return;
		}
		if (type == 2) {
			String phpUrl = AppUtils.baseUrl + "tools/selection/actions.php";
			HashMap params = new HashMap();
			params.put("action", "getMore");
			params.put("data1", "0");
			params.put("data2", "0");
			params.put("data3", "0");
			params.put("type", "friends");
			params.put("id", String.valueOf(groupId));
			params.put("offset", "0");
			// Friends are requested 20 at a time from offset 0.
			params.put("limit", "20");
			params.put("key", searchText);
			new LoadListTask("first", lastTabFragment, false, false, params).execute(new String[]{phpUrl});
		} else {
			String phpUrl = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getMain&page=individual";
			HashMap params = new HashMap();
			params.put("academyId", String.valueOf(academyId));
			params.put("id", String.valueOf(groupId));
			params.put("sorting", "name");
			params.put("sorting_type", "1");
			params.put("returnDropDowns", "true");
			if (this.type == 1) {
				params.put("type", "group_register");
			} else {
				params.put("type", "group");
			}
			params.put("sDropDowns[sType]", "0");
			params.put("sDropDowns[sAboveUnit]", "0");
			params.put("sDropDowns[sUnit]", "0");
			params.put("sDropDowns[sJob]", "0");
			params.put("search", searchText);
			params.put("all", "0");
			// This is the only caller that passes replaceResults as true, so only this load
			// refreshes the unit and job pickers from the returned dropdowns.
			new LoadListTask("first", lastTabFragment, true, false, params).execute(new String[]{phpUrl});
		}
	}

	@Override
	public void registerFragment(AcademyListFragment lastTabFragment) {
		loadListener = lastTabFragment;
	}

	/**
	 * A picker registers here once it is ready. It is filled at once with whatever dropdown lists
	 * are already loaded, which may still be empty before the first replacing load.
	 */
	@Override
	public void onFragmentReady(ContentLibraryPickerFragment lastTabFragment, int type) {
		if (type == 2) {
			jobListFragment = lastTabFragment;
			jobListFragment.showUnits(employeeList, selectedEmployees, false);
		} else {

			unitListFragment = lastTabFragment;
			unitListFragment.showUnits(friendList, selectedEmployees, false);
		}
	}

	/**
	 * An empty email list is ignored, so no request is sent.
	 */
	@Override
	public void onEmailsAdded(ArrayList emails) {
		if (emails.size() > 0) {
			String phpUrl = AppUtils.baseUrl + "groups/actions/send_invitations.php?data1=0&data2=0&data3=0&id=" + groupId;
			new SendInvitesTask(emails).execute(new String[]{phpUrl});
		}
	}

	/**
	 * Index-keyed form fields for the email list; two emails give lists[emails][0] and
	 * lists[emails][1].
	 */
	private HashMap buildEmailMap(ArrayList emails) {
		HashMap params = new HashMap();
		for (int i = 0; i < emails.size(); i++) {
			params.put("lists[emails][" + i + "]", emails.get(i));
		}
		return params;
	}

	/**
	 * Posts one list request and routes the reply. A tag of "first" replaces the fragment's
	 * members and any other tag appends them. replaceResults also reloads the pickers' dropdowns,
	 * and showProgress shows loading on the registered academy list fragment.
	 */
	private class LoadListTask extends AsyncTask {
		private final TeamMembersFragment fragment;
		private final String tag;
		private final boolean replaceResults;
		private final HashMap params;
		private final boolean showProgress;

		LoadListTask(String tag, TeamMembersFragment fragment, boolean replaceResults, boolean showProgress, HashMap params) {
			this.tag = tag;
			this.fragment = fragment;
			this.replaceResults = replaceResults;
			this.showProgress = showProgress;
			this.params = params;
		}

		protected String request(String... uri) {
			// The request goes out as a form POST of params to the first URL given.
			String result = ApiService.INSTANCE.doPostRequest(uri[0], ApiService.TYPE_FORM, params, null, true);
			AppUtils.log(result);
			return result;
		}

		protected void handleResponse(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {

					// Friends replies carry the rows under "list". hasMore comes from "num_list",
					// defaults to false and is forced to false for an empty page.
					if (type == 2) {
						JSONObject reply = new JSONObject(result);

						pageItems = GroupJsonParser.parseUsers(reply.optJSONArray("list"));

						if (pageItems.size() > 0) {
							hasMore = reply.optBoolean("num_list", false);
						} else {
							hasMore = false;
						}
						if (tag.equals("first")) {
							fragment.setMembers(pageItems, hasMore, false);
						} else {
							fragment.appendMembers(pageItems, hasMore);
						}

					} else {


						pageItems = ApiJsonParser.parseMemberSearch(result);
						boolean showMessage = false;
						try {
							JSONObject objectReply = new JSONObject(result);
							// A reply without a boolean "showMessage" leaves it false.
							showMessage = objectReply.getBoolean("showMessage");
						} catch (Exception e) {

						}

						// For non-friend lists, more pages are assumed whenever the page size is a
						// non-zero multiple of 10. A full last page of exactly 10 items therefore
						// still reports more, and the empty page that follows reports none.
						hasMore = pageItems.size() > 0 && pageItems.size() % 10 == 0;


						if (tag.equals("first")) {
							fragment.setMembers(pageItems, hasMore, showMessage);
							if (replaceResults) {
								employeeList = ApiJsonParser.parseJobDropdownList(result);
								friendList = ApiJsonParser.parseUnitDropdown(result);

								// With search text present, the pickers filter their new dropdowns
								// by that text; otherwise they show them all.
								if (searchString.length() > 0) {
									if (unitListFragment != null) {
										unitListFragment.filterUnits(friendList, selectedEmployees, searchString, showMessage);
									}
									if (jobListFragment != null) {
										jobListFragment.filterUnits(employeeList, selectedEmployees, searchString, showMessage);
									}
								} else {
									if (unitListFragment != null) {
										unitListFragment.showUnits(friendList, selectedEmployees, showMessage);
									}
									if (jobListFragment != null) {
										jobListFragment.showUnits(employeeList, selectedEmployees, showMessage);
									}
								}
							}
						} else {
							pageItems = ApiJsonParser.parseMemberSearch(result);
							fragment.appendMembers(pageItems, hasMore);
						}
					}
				} else {
					// A null reply is treated as a failed request.
					AppUtils.showNetworkError(self);
				}
			} catch (Exception e) {
				// Any parse or fragment error is logged and reported as a network error, so a bad
				// reply does not crash the screen.
				AppUtils.logException(e);

				AppUtils.showNetworkError(self);
			}
		}

		@Override
		protected Object doInBackground(Object[] uri) {
			// The raw AsyncTask receives Object[], so the arguments are copied into a String[];
			// any element that is not a String would throw ArrayStoreException.
			return request(java.util.Arrays.copyOf(uri, uri.length, String[].class));
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResponse((String) result);
		}

		/**
		 * Loading indicators appear only for "first" loads; appended pages show none, and the
		 * pickers show loading only when their data will be replaced.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!tag.equals("first")) {
				return;
			}
			if (jobListFragment != null && replaceResults) {
				jobListFragment.showLoading();
			}
			if (unitListFragment != null && replaceResults) {
				unitListFragment.showLoading();
			}
			if (loadListener != null && showProgress) {
				loadListener.showLoading();
			}
			if (fragment != null) {
				fragment.showLoading();
			}
		}
	}

	/**
	 * Posts the friend invitation form built by the send listener; any non-null reply closes the
	 * activity and a null reply shows a network error.
	 */
	private class SubmitEmailsTask extends AsyncTask {
		private final HashMap params;

		SubmitEmailsTask(HashMap params) {
			this.params = params;
		}

		protected String post(String... uri) {
			return ApiService.INSTANCE.doPostRequest(uri[0], ApiService.TYPE_FORM, params, null, true);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			AppUtils.log("RETURN:" + result);
			if (result != null) {
				finish();
			} else {
				AppUtils.showNetworkError(self);
			}
		}

		@Override
		protected Object doInBackground(Object[] uri) {
			return post(java.util.Arrays.copyOf(uri, uri.length, String[].class));
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}
	}

	/**
	 * Posts the typed email addresses; the reply is read as a JSON array.
	 */
	private class SendInvitesTask extends AsyncTask {
		private ArrayList invitees;

		SendInvitesTask(ArrayList invitees) {
			this.invitees = invitees;
		}

		protected String post(String... uri) {
			return ApiService.INSTANCE.doPostRequest(uri[0], ApiService.TYPE_FORM, buildEmailMap(invitees), null, true);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			if (result == null) {
				AppUtils.showNetworkError(Activity_Invite.this);
				return;
			}
			try {
				JSONArray returnedInvites = new JSONArray(result);
				// Only an empty array closes the email dialog; a non-empty array leaves it open,
				// and a reply that is not an array shows a network error.
				if (returnedInvites.length() == 0) {
					emailInviteDialog.dismiss();
				}
			} catch (Exception e) {
				AppUtils.showNetworkError(Activity_Invite.this);
			}
		}

		@Override
		protected Object doInBackground(Object[] uri) {
			return post(java.util.Arrays.copyOf(uri, uri.length, String[].class));
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}
	}

	/**
	 * Friends mode has a single page; the other modes have Employees, Units and Jobs pages.
	 */
	private class InvitePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
		SparseArray fragmentCache = new SparseArray();

		public InvitePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return type == 2 ? 1 : 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return type == 2 ? AppUtils.translate("Friends") : AppUtils.translate("Employees");
				case 1:
					return AppUtils.translate("Units");
				case 2:
					return AppUtils.translate("Jobs");
				default:
					return "";
			}

		}

		/**
		 * Each call makes a new fragment and stores it in the matching field, and the activity's
		 * load and callback methods later use those fields.
		 */
		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					memberListFragment = new TeamMembersFragment().newInstance(1, false, null, -1, selectedEmployees, false);
					return memberListFragment;
				case 1:
					// The second argument is 1 for the Units page and 2 for the Jobs page,
					// matching the type values that onFragmentReady tells apart.
					unitListFragment = new ContentLibraryPickerFragment().newInstance(1, 1, false);
					return unitListFragment;
				case 2:
					jobListFragment = new ContentLibraryPickerFragment().newInstance(1, 2, false);
					return jobListFragment;
			}
			// Positions past 2 yield null.
			return null;
		}


	}

}
