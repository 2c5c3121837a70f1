/*
 * Shows the gamification card: a header, an optional show-more selector, and the current and next
 * level of the selected game, and lets the user switch games. onCreate takes the GamificationState
 * from the saved bundle or from the newInstance arguments, and onCreateView binds every view and
 * fills it from that state. Tapping the points title opens GameSelectionDialog with the state's
 * games. The chosen game returns through onGameSelected, which starts LoadLevelsTask to post the
 * academy and game ids. The task then writes the returned levels into the state and redraws them
 * with showLevels.
 */
package app.gamification.ui;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

import leaderboard.LeaderboardEntry;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class GamificationFragment extends Fragment implements GameSelectionDialog.GameSelectionListener
{
	private ImageView headerIcon;
	private TextView titleView;
	private TextView selectedGameName;
	private FrameLayout gameSelector;
	private RelativeLayout headerLayout;
	private TextView pointsTitle;
	private TextView needsText;
	private LinearLayout currentLevelBlock;
	private ImageView currentLevelBadge;
	private TextView currentTitleView;
	private TextView currentLevelLabel;
	private TextView currentLevelView;
	private TextView currentPointsView;
	private LinearLayout nextLevelBlock;
	private ImageView nextLevelBadge;
	private TextView nextTitleView;
	private TextView nextLevelLabel;
	private TextView nextLevelView;
	private TextView nextPointsView;
	private ImageView levelDivider;

	public interface OnShowMoreListener
	{
		void onShowMore();
	}

	/**
	 * Read by every binding method and changed by LoadLevelsTask; it must be set in onCreate
	 * before onCreateView runs bindViews.
	 */
	private GamificationState state;

	/**
	 * Called when the show-more selector is tapped and null-checked there, since after recreation
	 * no host may supply it.
	 */
	private OnShowMoreListener listener;

	/**
	 * Builds "value typeText" with the value at full size and the unit at 60 percent of it. Both
	 * parts take the next-level color when isDarkBlue is set, else separate value and unit colors.
	 * For value "120" and typeText "pt", the text is "120 pt", the value span covers 0 to 3 and
	 * the unit span 4 to 6.
	 */
	private Spannable buildPointsText(String value, String typeText, boolean isDarkBlue)
	{
		Spannable sb = new SpannableString(value + " " + typeText);

		if (isDarkBlue)
		{
			sb.setSpan(new ForegroundColorSpan(
					ContextCompat.getColor(getContext(), ColorRes.next_points_text)
			), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
		{
			sb.setSpan(new ForegroundColorSpan(
					ContextCompat.getColor(getContext(), ColorRes.current_points_value)
			), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		sb.setSpan(new RelativeSizeSpan(1F), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The unit starts one past the value's length to skip the separating space.
		int pttStart = value.length() + 1;
		int pttEnd = pttStart + typeText.length();

		if (isDarkBlue)
		{
			sb.setSpan(new ForegroundColorSpan(
					ContextCompat.getColor(getContext(), ColorRes.next_points_text)
			), pttStart, pttEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
		{
			sb.setSpan(new ForegroundColorSpan(
					ContextCompat.getColor(getContext(), ColorRes.current_points_unit)
			), pttStart, pttEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		sb.setSpan(new RelativeSizeSpan(.6F), pttStart, pttEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sb;
	}

	private void bindViews(View rootView)
	{
		// Any exception while binding is logged and swallowed, which leaves the remaining views
		// unfilled.
		try
		{
			titleView = rootView.findViewById(ViewIds.header_title);
			this.headerIcon = rootView.findViewById(ViewIds.header_icon);

			selectedGameName = rootView.findViewById(ViewIds.selected_game_name);
			selectedGameName.setTypeface(AppUtils.defaultTypeface);
			gameSelector = rootView.findViewById(ViewIds.game_selector);
			headerLayout = rootView.findViewById(ViewIds.container);
			// The selector appears only when the data carries a show-more link, and its text is
			// that link's title.
			if (state.gamesData.isShowMore())
			{
				gameSelector.setVisibility(View.VISIBLE);
				selectedGameName.setText(state.gamesData.getShowMoreTitle());
				gameSelector.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (listener != null)
							listener.onShowMore();
					}
				});
			}
			else
			{
				gameSelector.setVisibility(View.GONE);
			}

			// Theme id 6 takes the alternate selector text color and background; every other theme
			// takes the default pair.
			if (AppUtils.getThemeId(Application_Schoox.getInstance()) == 6)
			{
				selectedGameName.setTextColor(
						ContextCompat.getColor(getActivity(), ColorRes.selector_text_alt)
				);
				gameSelector.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.selector_background_alt));
			}
			else
			{
				selectedGameName.setTextColor(
						ContextCompat.getColor(getActivity(), ColorRes.selector_text)
				);
				gameSelector.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.selector_background));
			}

			pointsTitle = rootView.findViewById(ViewIds.points_title);

			Drawable arrowDown = AppUtils.getTintedDrawable(getContext(), DrawableRes.arrow_down, ContextCompat.getColor(getContext(), ColorRes.icon_tint));
			pointsTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowDown, null);

			needsText = rootView.findViewById(ViewIds.needs_text);

			currentLevelBlock = rootView.findViewById(ViewIds.current_level_block);
			currentLevelBadge = rootView.findViewById(ViewIds.current_level_badge);
			currentTitleView = rootView.findViewById(ViewIds.current_level_title);

			currentLevelLabel = rootView.findViewById(ViewIds.current_level_label);
			currentLevelLabel.setText( AppUtils.translate("Level:"));

			currentLevelView = rootView.findViewById(ViewIds.current_level);
			currentPointsView = rootView.findViewById(ViewIds.current_points);

			nextLevelBlock = rootView.findViewById(ViewIds.next_level_block);
			nextLevelBadge = rootView.findViewById(ViewIds.next_level_badge);
			nextTitleView = rootView.findViewById(ViewIds.next_level_title);

			nextLevelLabel = rootView.findViewById(ViewIds.next_level_label);
			nextLevelLabel.setText(AppUtils.translate("Level:"));
			nextLevelView = rootView.findViewById(ViewIds.next_level);
			nextPointsView = rootView.findViewById(ViewIds.next_points);
			levelDivider = rootView.findViewById(ViewIds.level_divider);

			// Runs only after all lookups, since showHeader and showLevels write into the views
			// found above.
			showHeader();
			showLevels(state.gamesData.getCurrentLevel(), state.gamesData.getNextLevel(), state.gamesData.getSelectedGameTitle());

			// The dialog gets the state's games list and this fragment as its listener, so a pick
			// arrives in onGameSelected.
			pointsTitle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					GameSelectionDialog dialog = new GameSelectionDialog(state.gamesData.getGames(), GamificationFragment.this);
					dialog.show(getFragmentManager(), "");
				}
			});
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}
	}

	public static GamificationFragment newInstance(GamificationState state, OnShowMoreListener listener)
	{
		GamificationFragment fragment = new GamificationFragment();

		Bundle args = new Bundle();
		args.putSerializable("state", state);
		fragment.setArguments(args);

		fragment.listener = listener;

		return fragment;
	}

	private void restoreState(Bundle savedInstanceState)
	{
		state = (GamificationState) savedInstanceState.getSerializable("state");
	}

	/**
	 * Redraws the level area: the points title becomes the game title, and the needs text is
	 * hidden when it is null, empty or "-". Each level block is shown only for a non-null
	 * LevelInfo. Within a block, the title and level fall back to "-" and the total to "0" when
	 * they are null, empty or "-".
	 */
	private void showLevels(LevelInfo current, LevelInfo next, String gameTitle)
	{
		pointsTitle.setText(gameTitle);
		if (AppUtils.nullIfEmpty(state.gamesData.getNeedsText()) == null || "-".equalsIgnoreCase(state.gamesData.getNeedsText()))
		{
			needsText.setVisibility(View.GONE);
		}
		else
		{
			needsText.setVisibility(View.VISIBLE);
			needsText.setText(state.gamesData.getNeedsText());
		}

		// The divider is shown only when both levels exist; a missing level hides it in the
		// branches below.
		if (current != null && next != null)
		{
			levelDivider.setVisibility(View.VISIBLE);
		}

		if (current != null)
		{
			currentLevelBlock.setVisibility(View.VISIBLE);

			if (AppUtils.nullIfEmpty(current.getTitle()) == null || "-".equalsIgnoreCase(current.getTitle()))
			{
				currentTitleView.setText("-");
			}
			else
			{
				currentTitleView.setText(current.getTitle());
			}

			if (AppUtils.nullIfEmpty(current.getLevel()) == null || "-".equalsIgnoreCase(current.getLevel()))
			{
				currentLevelView.setText("-");
			}
			else
			{
				currentLevelView.setText(current.getLevel());
			}

			if (AppUtils.nullIfEmpty(current.getTotal()) == null || "-".equalsIgnoreCase(current.getTotal()))
			{
				// A missing total still shows as "0" plus the unit, styled like a real value.
				currentPointsView.setText(buildPointsText("0", AppUtils.translate("pt"), false));
			}
			else
			{
				currentPointsView.setText(
						buildPointsText(current.getTotal(), AppUtils.translate("pt"), false)
				);
			}

			// Picasso keeps the badge's current drawable while loading and swaps in the fallback
			// badge if the image fails to load.
			Picasso.get()
					.load(current.getImage())
					.placeholder(currentLevelBadge.getDrawable())
					.error(DrawableRes.level_badge_fallback)
					.into(currentLevelBadge);
		}
		else
		{
			currentLevelBlock.setVisibility(View.GONE);
			levelDivider.setVisibility(View.GONE);
		}

		if (next != null)
		{
			nextLevelBlock.setVisibility(View.VISIBLE);

			if (AppUtils.nullIfEmpty(next.getTitle()) == null || "-".equalsIgnoreCase(next.getTitle()))
			{
				nextTitleView.setText("-");
			}
			else
			{
				nextTitleView.setText(next.getTitle());
			}

			if (AppUtils.nullIfEmpty(next.getLevel()) == null || "-".equalsIgnoreCase(next.getLevel()))
			{
				nextLevelView.setText("-");
			}
			else
			{
				nextLevelView.setText(next.getLevel());
			}

			if (AppUtils.nullIfEmpty(next.getTotal()) == null || "-".equalsIgnoreCase(next.getTotal()))
			{
				nextPointsView.setText(buildPointsText("0", AppUtils.translate("pt"), true));
			}
			else
			{
				nextPointsView.setText(
						buildPointsText(next.getTotal(), AppUtils.translate("pt"), true)
				);
			}

			Picasso.get()
					.load(next.getImage())
					.placeholder(nextLevelBadge.getDrawable())
					.error(DrawableRes.level_badge_fallback)
					.into(nextLevelBadge);
		}
		else
		{
			nextLevelBlock.setVisibility(View.GONE);
			levelDivider.setVisibility(View.GONE);
		}
	}

	private void showHeader()
	{
		int iconResId = DrawableRes.gamification_icon;

		String title = state.gamesData.getTitle();
		// The title comes from the block's HomeBlock side, while the icon is always the same
		// gamification drawable.
		titleView.setText(title);
		headerIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), iconResId));
	}

	@Override
	public void onGameSelected(LeaderboardEntry game)
	{
		// The fetch runs off the main thread, and the card changes only once the task delivers its
		// result.
		new LoadLevelsTask(game).execute(new String[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the arguments; both hold the state under the "state"
		// key.
		Bundle toRestore = savedInstanceState == null ? getArguments() : savedInstanceState;
		restoreState(toRestore);
		// The listener passed to newInstance is not saved; after recreation a host implementing it is used.
		if (listener == null && getParentFragment() instanceof OnShowMoreListener)
			listener = (OnShowMoreListener) getParentFragment();
		else if (listener == null && getActivity() instanceof OnShowMoreListener)
			listener = (OnShowMoreListener) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(LayoutIds2.fragment_gamification, container, false);
		bindViews(rootView);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The state is saved because onGameSelected changes its game, levels and needs text in place.
		outState.putSerializable("state", state);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Fetches the levels of one game. doInBackground posts the current academy id and the game id
	 * and returns the response text. It returns null instead when the response is empty or a
	 * NullPointerException occurs, and onPostExecute then handles the result on the main thread.
	 */
	private class LoadLevelsTask extends AsyncTask
	{
		private LeaderboardEntry game;
		LoadLevelsTask(LeaderboardEntry game)
		{
			this.game = game;
		}

		@Override
		protected Object doInBackground(Object[] objects)
		{
			String jsonFromServer;

			try
			{
				String url = AppUtils.baseUrl + "gamification/actions/actions.php?action=getGamesGadget&page=homepage";

				final long acadId = Application_Schoox.getInstance().getCurrentAcademy().getId();

				HashMap<String, Object> ajaxData = new HashMap();
				ajaxData.put("acadId", String.valueOf(acadId));
				ajaxData.put("gameId", String.valueOf(game.getEntryId()));

				jsonFromServer = ApiService.INSTANCE.doPostRequest(url, 1, ajaxData, null, true);

				// A null or empty response returns null, so applyLevels shows the error message.
				if (jsonFromServer == null || "".equalsIgnoreCase(jsonFromServer))
					return null;
			}
			catch (NullPointerException e)
			{
				AppUtils.logException(e);
				return null;
			}

			return jsonFromServer;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			String json = (String) result;
			applyLevels(json);
		}

		protected void applyLevels(String json)
		{
			if (json == null || "".equalsIgnoreCase(json))
			{
				AppUtils.showErrorMessage(getActivity());
				return;
			}
			try
			{
				// The response must hold "data", "levels" and "needs" objects; if any is missing,
				// a chained call throws before the state is touched, and the catch logs and shows
				// the error.
				JSONObject jo = new JSONObject(json).optJSONObject("data").optJSONObject("levels");
				state.gamesData.setNeedsText(jo.optJSONObject("needs").optString("needsText", ""));
				LevelInfo current = LevelInfo.fromJson(jo.optJSONObject("current"));
				LevelInfo next = LevelInfo.fromJson(jo.optJSONObject("next"));
				// The new levels and game title are kept in the state, so a recreated card shows
				// the same game as its needs text.
				state.gamesData.setCurrentLevel(current);
				state.gamesData.setNextLevel(next);
				state.gamesData.setSelectedGameTitle(this.game.getTitle());
				showLevels(current, next, this.game.getTitle());
			}
			catch (Exception e)
			{
				AppUtils.logException(e);
				AppUtils.showErrorMessage(getActivity());
			}
		}

		/**
		 * A cancelled fetch shows the same error message as a failed one.
		 */
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			AppUtils.showErrorMessage(getActivity());
		}
	}

	/**
	 * Serializable payload holding the parsed block, stored under "state" by both newInstance and
	 * onSaveInstanceState.
	 */
	public static class GamificationState implements Serializable
	{
		final long startValue;
		final long endValue;
		final GamificationData gamesData;

		public GamificationState(long startValue, long endValue, GamificationData gamesData)
		{
			this.startValue = startValue;
			this.endValue = endValue;
			this.gamesData = gamesData;
		}
	}
}
