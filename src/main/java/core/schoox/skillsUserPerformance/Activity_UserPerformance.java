/*
 * Shows one academy member's performance scores in two tabs. The scores are loaded from the server
 * by a background task, and they are fetched again whenever the user picks a different score
 * source from an action sheet. onCreate builds the views and reads the member from the launching
 * intent. onResume then fills the mode label and the member header, and either starts a load or
 * pushes the stored summary to both tab fragments. Tapping a row in a fragment calls
 * onMemberSelected, which opens the stats screen with the member, that row and the current mode.
 */
package core.schoox.skillsUserPerformance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;
import core.schoox.utils.OptionItem;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;

import reports.FragmentPagerAdapterBase;
import reports.ListItemBase;
import reports.PerformanceSummary;
import training.TrainingRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_UserPerformance extends SchooxActivity implements UserPerformanceListFragment.ActionListener, ActionSheetFragment.ActionCallback
{
	private ProgressBar		progressBar;
	private ViewPager		viewPager;
	private TextView		nameText;
	private ImageView		photo;
	private TextView		modeText;

	private TrainingRecord	academyMember;
	private String			mode;
	private PerformanceSummary	userPerformance;
	/**
	 * Holds the three score sources shown in the action sheet; selectMode matches mode against
	 * each option's subtitle to pick the label text.
	 */
	private ArrayList		modeOptions	= new ArrayList<>();


	private class TabPagerAdapter extends FragmentPagerAdapterBase {
		/**
		 * Must equal the length of pageTitles and the cases in getItem, or getPageTitle would go
		 * out of bounds.
		 */
		private final int pageCount = 2;
		private final String pageTitles[] = {AppUtils.translate("Job score"), AppUtils.translate("Skills average score")};

		TabPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return pageCount;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return pageTitles[position];
		}

		@Override
		public Fragment getItem(int position)
		{
			// Each tab gets a list fragment created with its own index, so page 0 pairs with the
			// "Job score" title and page 1 with "Skills average score".
			switch (position)
			{
				case 0:
					return UserPerformanceListFragment.newInstance(0);
				case 1:
					return UserPerformanceListFragment.newInstance(1);
				default:
					return null;
			}
		}
	}
	
	private class ScoresLoadTask extends AsyncTask {
		private final int academyId;
		private final long userId;
		private final String autoMode;

		ScoresLoadTask(int academyId, long userId, String autoMode)
		{
			this.academyId = academyId;
			this.userId = userId;
			this.autoMode = autoMode;
		}

		/**
		 * Builds the getScores URL from the member, academy and mode; with the initial empty mode
		 * the query ends in "auto=" with no value.
		 */
		protected String requestScores(String... params)
		{
			String url = AppUtils.baseUrl + "/talentManagement/ajax/reports.php?action=getScores&userId=" + userId + "&acadId=" + academyId + "&auto=" + autoMode;
			String result = HttpClient.INSTANCE.doGetRequest(url, true);
			AppUtils.logResponse(result);
			return result;
		}

		/**
		 * Runs on the UI thread after the request; a body that is not valid JSON shows the error
		 * screen instead, and the spinner is hidden in both cases.
		 */
		protected void onScoresLoaded(String result) {
			super.onPostExecute(result);
			try
			{
				PerformanceSummary userPerformance = PerformanceSummary.fromJson(new JSONObject(result));
				showPerformance(userPerformance);
			}
			catch (JSONException e)
			{
				AppUtils.showError(Activity_UserPerformance.this);
			}
			progressBar.setVisibility(View.GONE);
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			// The raw AsyncTask hands over Object[], so it is copied into a String[] for the
			// varargs method; loadScores passes an empty array.
			return requestScores(java.util.Arrays.copyOf(params, params.length, String[].class));
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onScoresLoaded((String) result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void loadScores()
	{
		Application_Schoox app = (Application_Schoox) getApplicationContext();
		ScoresLoadTask task = new ScoresLoadTask(app.getCurrentUser().getAcademyId(), academyMember.getId(), mode);
		task.execute(new String[0]);
	}

	private void initViews()
	{
		progressBar = findViewById(ViewIds.progressBar);
		nameText = findViewById(ViewIds.userName);
		photo = findViewById(ViewIds.userPhoto);
		modeText = findViewById(ViewIds.modeSelector);

		modeOptions.add(new OptionItem(AppUtils.translate("Combined"), "", AppUtils.translate("Combined")));
		modeOptions.add(new OptionItem(AppUtils.translate("From Online Training"), "1", AppUtils.translate("From Online Training")));
		modeOptions.add(new OptionItem(AppUtils.translate("From Managers"), "2", AppUtils.translate("From Managers")));

		viewPager = findViewById(ViewIds.viewPager);
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		// With only two pages, a limit of 2 keeps both tab fragments created, which
		// showPerformance relies on when it pushes the summary to every page.
		viewPager.setOffscreenPageLimit(2);

		TabLayout tabLayout = findViewById(ViewIds.tabLayout);
		tabLayout.setupWithViewPager(viewPager);
	}

	private void selectMode(String mode)
	{
		// There is no break and no fallback: if no option matches mode, the label keeps its
		// previous text.
		for (Object o : modeOptions)
		{
			OptionItem option = (OptionItem) o;
			if(option.subtitle.equalsIgnoreCase(mode))
				modeText.setText(option.title);
		}
		// The chosen option comes back through onActionSelected, which changes mode and reloads.
		modeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				showDialogFragment(ActionSheetFragment.newInstance(modeOptions));
			}
		});
	}

	private void showMember(TrainingRecord m)
	{
		nameText.setText(m.getName());
		// The photo URL is taken from getCode(), the same value passed on as photoUrl in
		// onMemberSelected; the placeholder shows while loading and on failure.
		Picasso.get().load(m.getCode()).placeholder(DrawableRes.avatarPlaceholder).error(DrawableRes.avatarPlaceholder).into(photo);
	}

	private void showPerformance(PerformanceSummary pi)
	{
		// Kept so a later onResume can redraw from memory instead of requesting again.
		userPerformance = pi;
		TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			UserPerformanceListFragment fragment = (UserPerformanceListFragment) adapter.getFragment(i);
			fragment.showPerformance(pi);
		}
	}

	@Override
	public void onMemberSelected(ListItemBase performanceInfo)
	{
		Intent intent = new Intent(this, Activity_UserPerformanceStats.class);
		Activity_UserPerformanceStats.Member member = new Activity_UserPerformanceStats.Member(academyMember.getId(), academyMember.getName(), academyMember.getCode());
		intent.putExtra("academyMember", member);
		intent.putExtra("performanceInfo", performanceInfo);
		intent.putExtra("mode", mode);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activityUserPerformance);
		initViews();

		academyMember = (TrainingRecord) getIntent().getExtras().getSerializable("academyMember");
		// Starts empty; onRestoreInstanceState runs between onCreate and onResume and can replace
		// it before selectMode and loadScores use it.
		mode = "";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				getOnBackPressedDispatcher().onBackPressed();
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);
		academyMember = (TrainingRecord) inState.getSerializable("academyMember");
		mode = inState.getString("mode");
		userPerformance = (PerformanceSummary) inState.getSerializable("userPerformance");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setScreenTitle(AppUtils.translate("Assessments by Team Members"));
		selectMode(mode);
		showMember(academyMember);
		// Null on a fresh start, so the first resume loads from the server.
		if (userPerformance == null)
			loadScores();
		else
			showPerformance(userPerformance);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable("academyMember", academyMember);
		outState.putString("mode", mode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActionSelected(String one, String two, Serializable object)
	{
		// The third value becomes the label text and the first becomes the mode sent as the auto
		// parameter; the reload then replaces the shown summary.
		String newMode = (String) object;
		modeText.setText(newMode);
		mode = one;
		loadScores();
	}
}
