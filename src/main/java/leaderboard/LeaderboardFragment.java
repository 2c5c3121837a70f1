/*
 * Shows a leaderboard card: a title, the "me" user's rank, points, avatar and badge, and a second
 * "next" user row when one exists. The LeaderboardState comes from the arguments on first creation
 * and from the saved bundle after recreation, and bindViews renders it once the views exist.
 * Picking an entry in the role sheet starts LoadLeaderboardTask, which posts the choice, rebinds
 * both rows and writes the result into state.summary for onSaveInstanceState to keep.
 */
package leaderboard;

import android.content.Intent;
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

import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CircleImageView;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class LeaderboardFragment extends Fragment implements LeaderboardPickerSheet.SheetItemListener {

    /**
     * Serializable holder passed under the "state" key. The summary field is final, but
     * LoadLeaderboardTask changes its contents through setters.
     */
    public static class LeaderboardState implements Serializable {
        final long acadId;
        final long leaderboardId;
        final LeaderboardResponse summary;

        public LeaderboardState(long acadId, long leaderboardId, LeaderboardResponse summary) {
            this.acadId = acadId;
            this.leaderboardId = leaderboardId;
            this.summary = summary;
        }
    }

    /**
     * Set in onCreate, before onCreateView, and read by every binding method, so it must hold a
     * non-null summary.
     */
    private LeaderboardState state;


    private RelativeLayout headerContainer;
    private LinearLayout meContainer, nextContainer;

    private TextView title, meRankLabel, nextRankLabel , meDetail ,nextDetail ;
    private TextView meTotal, meSubtitle, nextTotal, mePoints, nextPoints , actionText;
    private CircleImageView  nextBadge, meBadge, meAvatar,nextAvatar;
    private ImageView nextArrow;

    private ImageView titleIcon;
    private FrameLayout actionButton;

    private TextView roleButton;


    /**
     * Stores the state under "state", the key that restoreState and onSaveInstanceState also use.
     */
    public static LeaderboardFragment newInstance(LeaderboardState state) {
        LeaderboardFragment fragment = new LeaderboardFragment();
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved bundle is used, so a leaderboard picked earlier is restored
        // instead of the one in the original arguments.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.leaderboardFragment, container, false);
        bindViews(view);
        return view;
    }

    /**
     * The whole body sits in one try, so a failure at any step is logged and the views after it
     * stay unbound. In that case the role button listener, which is set last, is never attached.
     */
    private void bindViews(View view) {
        try {
            title = view.findViewById(ViewIds.title);
            titleIcon = view.findViewById(ViewIds.titleIcon);

            actionText = view.findViewById(ViewIds.showMoreText);
            actionText.setTypeface(AppUtils.typeface);

            actionButton = view.findViewById(ViewIds.showMoreButton);
            headerContainer = view.findViewById(ViewIds.container);
            if (state.summary.isShowMore()) {
                actionButton.setVisibility(View.VISIBLE);
                actionText.setText(state.summary.getShowMoreTitle());
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openLeaderboardActivity();
                    }
                });
            } else actionButton.setVisibility(View.GONE);

            // Platform type 6 uses the alternate button colours
            if(AppUtils.getPlatformType(Application_Schoox.getInstance()) == 6){
                actionText.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.buttonTextAlt));
                actionButton.setBackground(ContextCompat.getDrawable(getActivity() , DrawableRes.buttonBackgroundAlt));
            }else{
                actionText.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.buttonText));
                actionButton.setBackground(ContextCompat.getDrawable(getActivity() , DrawableRes.buttonBackground));
            }

            meSubtitle = view.findViewById(ViewIds.meSubtitle);

            roleButton = view.findViewById(ViewIds.roleButton);
            // The tinted arrow goes in the end slot of the relative compound drawables, so it
            // follows the text direction.
            Drawable arrowDrawable = AppUtils.getTintedDrawable(getContext(), DrawableRes.dropdownArrow, ContextCompat.getColor(getContext(), ColorRes.arrowTint));
            roleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowDrawable, null);


            meAvatar = view.findViewById(ViewIds.meAvatar);
            meRankLabel = view.findViewById(ViewIds.meRankLabel);
            meRankLabel.setText(AppUtils.translate("Rank:"));

            meTotal = view.findViewById(ViewIds.meRank);
            mePoints = view.findViewById(ViewIds.mePoints);

            nextAvatar = view.findViewById(ViewIds.nextAvatar);
            nextRankLabel = view.findViewById(ViewIds.nextRankLabel);
            nextRankLabel.setText(AppUtils.translate("Rank:"));

            nextTotal = view.findViewById(ViewIds.nextRank);
            nextPoints = view.findViewById(ViewIds.nextPoints);

            nextArrow = view.findViewById(ViewIds.nextArrow);
            meContainer = view.findViewById(ViewIds.meContainer);
            nextContainer = view.findViewById(ViewIds.nextContainer);

            meBadge = view.findViewById(ViewIds.meBadge);
            nextBadge = view.findViewById(ViewIds.nextBadge);

            meDetail = view.findViewById(ViewIds.meName);
            nextDetail = view.findViewById(ViewIds.nextName);

            // Both calls write to the fields found above, so they must stay after every
            // findViewById; the first render takes its badge drawable from getSelectedRank.
            bindTitle();
            bindRanks(state.summary.getMe(), state.summary.getNext(), state.summary.getSelectedLeaderboardTitle(), state.summary.getSelectedRank());

            roleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new sheet is built on each tap, with the summary's leaderboard list and
                    // this fragment as listener, so the chosen entry comes back through
                    // onItemClick.
                    LeaderboardPickerSheet phs = new LeaderboardPickerSheet(state.summary.getLeaderboards(), LeaderboardFragment.this);
                    phs.show(getFragmentManager(), "");
                }
            });
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * The local DashboardState shadows the state field. The dashboard gets the user's academy id,
     * the fixed role "learner" and the leaderboard id held by the application object, not the one
     * selected here.
     */
    private void openLeaderboardActivity() {
        Intent intent = new Intent(getActivity(), Activity_LeaderboardDashboard.class);
        Activity_LeaderboardDashboard.DashboardState state = new Activity_LeaderboardDashboard.DashboardState();
        state.academyId = Application_Schoox.getInstance().getUser().getAcadId();
        intent.putExtra("leaderboardId", Application_Schoox.getInstance().getLeaderboardId());
        state.role = "learner";
        intent.putExtra("state", state);
        startActivity(intent);
    }

    /**
     * Expects a non-null bundle holding a LeaderboardState under "state"; newInstance provides one
     * for the first creation.
     */
    private void restoreState(Bundle state) {
        this.state = ((LeaderboardState) state.getSerializable("state"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same summary object that the task updates, so a new selection survives
        // recreation.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    /**
     * Joins value and unit with one space and styles each part separately, leaving the space
     * unstyled. For example, p "120" and pt "pt" give "120 pt": indices 0 to 3 get the value
     * colour at full size, fs becomes 4, and 4 to 6 get the unit colour at 0.6 size.
     */
    private Spannable buildPointsSpan(String p, String pt) {
        Spannable spannable = new SpannableString(p + " " + pt);

        int fs = p.length();
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorRes.pointsValue)), 0, fs, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1f), 0, fs, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fs += 1;
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorRes.pointsUnit)), fs, fs + pt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(.6f), fs, fs + pt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Joins rank and label with no separator and shrinks only the label. For example, a
     * two-character rank and a two-character label give spans 0 to 2 at full size and 2 to 4 at
     * 0.7 size.
     */
    private Spannable buildTotalSpan(String p, String pt) {
        Spannable spannable = new SpannableString(p + pt);

        int fs = p.length();
        spannable.setSpan(new RelativeSizeSpan(1f), 0, fs, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        spannable.setSpan(new RelativeSizeSpan(.7f), fs, fs + pt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * me must not be null, since its getters are called without checks; next may be null, which
     * hides the second row. role fills "As %s" on the role button, and selectedMedal is a drawable
     * resource id used for both badges.
     */
    private void bindRanks(LeaderboardUser me, LeaderboardUser next, String role, int selectedMedal) {
        roleButton.setText(String.format(AppUtils.translate("As %s"), role));

        if (AppUtils.emptyToNull(me.getNeedsText()) == null || "-".equalsIgnoreCase(me.getNeedsText()))
            meSubtitle.setVisibility(View.GONE);
        else {
            meSubtitle.setVisibility(View.VISIBLE);
            meSubtitle.setText(me.getNeedsText());
        }

        if (next != null) nextArrow.setVisibility(View.VISIBLE);
        meContainer.setVisibility(View.VISIBLE);

        // A missing or "-" rank shows a plain dash without the rank label.
        if (AppUtils.emptyToNull(me.getRank()) == null || "-".equalsIgnoreCase(me.getRank()))
            meTotal.setText("-");
        else
            meTotal.setText(buildTotalSpan(me.getRank(), me.getRankLabel()));

        // A missing or "-" total is shown as "0 pt" rather than a dash.
        if (AppUtils.emptyToNull(me.getTotal()) == null || "-".equalsIgnoreCase(me.getTotal()))
            mePoints.setText(buildPointsSpan("0", AppUtils.translate("pt")));
        else
            mePoints.setText(buildPointsSpan(me.getTotal(), AppUtils.translate("pt")));

        // The current avatar serves as the placeholder, so the old photo stays until the new one
        // loads; a failed load shows the default avatar.
        Picasso.get().load(me.getPhoto()).placeholder(meAvatar.getDrawable()).error(DrawableRes.avatarPlaceholder).into(meAvatar);
        meBadge.setImageDrawable(ContextCompat.getDrawable(getContext(), selectedMedal));
        meDetail.setText(me.getFirstName() + " " + me.getLastName());

        // Without a next user, both the second row and the arrow are hidden; otherwise the same
        // rank, points, photo and name rules as above apply to that row.
        if (next == null) {
            nextContainer.setVisibility(View.GONE);
            nextArrow.setVisibility(View.GONE);
        } else {
            nextContainer.setVisibility(View.VISIBLE);

            if (AppUtils.emptyToNull(next.getRank()) == null || "-".equalsIgnoreCase(next.getRank()))
                nextTotal.setText("-");
            else
                nextTotal.setText(buildTotalSpan(next.getRank(), next.getRankLabel()));

            if (AppUtils.emptyToNull(next.getTotal()) == null || "-".equalsIgnoreCase(next.getTotal()))
                nextPoints.setText(buildPointsSpan("0", AppUtils.translate("pt")));
            else
                nextPoints.setText(buildPointsSpan(next.getTotal(), AppUtils.translate("pt")));

            Picasso.get().load(next.getPhoto()).placeholder(nextAvatar.getDrawable()).error(DrawableRes.avatarPlaceholder).into(nextAvatar);
            nextBadge.setImageDrawable(ContextCompat.getDrawable(getContext(), selectedMedal));

            nextDetail.setText(next.getFirstName() + " " + next.getLastName());
        }

    }


    /**
     * Uses the same leaderboard icon whatever is selected, with the summary's title as the text.
     */
    private void bindTitle() {
        int res = DrawableRes.leaderboardIcon;

        String st = state.summary.getTitle();

        title.setText(st);
        titleIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), res));
    }

    @Override
    public void onItemClick(LeaderboardEntry item) {
        new LoadLeaderboardTask(item).execute();
    }

    /**
     * Fetches the picked leaderboard off the main thread in doInBackground and applies it on the
     * main thread in onPostExecute.
     */
    private class LoadLeaderboardTask extends AsyncTask<String, Void, String> {

        private LeaderboardEntry item;

        LoadLeaderboardTask(LeaderboardEntry item) {
            this.item = item;
        }

        /**
         * Posts the user's academy id and the entry id to the gadget endpoint and returns the
         * body. It returns null when the body is null or empty, or when a NullPointerException
         * occurs.
         */
        protected String fetchGadget(String... urls) {
            String accountUrl;

            try {
                accountUrl = AppUtils.baseUrl + "gamification/actions/actions.php?action=getLeaderBoardGadget&page=homepage";
                long userId = Application_Schoox.getInstance().getUser().getAcadId();
                HashMap<String, Object> params = new HashMap<>();
                params.put("acadId", String.valueOf(userId));
                params.put("leaderboardId", String.valueOf(item.getEntryId()));

                String getResponse = ApiService.INSTANCE.doPostRequest(accountUrl, 1, params, null, true);

                if (getResponse != null && !getResponse.equalsIgnoreCase("")) return getResponse;
            } catch (NullPointerException ex) {
                AppUtils.logException(ex);

            }
            return null;
        }

        /**
         * Reads "me" and "next" from the reply's "data" object, rebinds the rank rows, then
         * records the new selection in state.summary. A missing "data" makes optJSONObject return
         * null, the next call throws, and the catch shows the load error.
         */
        protected void parseResult(String result) {
            if (result == null || "".equalsIgnoreCase(result)) {
                AppUtils.showLoadError(getActivity());
                return;
            }

            try {
                JSONObject data = new JSONObject(result).optJSONObject("data");

                LeaderboardUser me = LeaderboardUser.fromJson(data.optJSONObject("me"));
                LeaderboardUser next = LeaderboardUser.fromJson(data.optJSONObject("next"));

                // Binding runs before the summary is updated, so if it throws, the summary keeps
                // the previous selection. The badge comes from getIconResId(true), while the
                // picker rows use false.
                bindRanks(me, next, this.item.getTitle(), this.item.getIconResId(true));
                state.summary.setMe(me);
                state.summary.setNext(next);
                state.summary.setSelectedLeaderboardId(this.item.getEntryId());
                state.summary.setSelectedLeaderboardTitle(this.item.getTitle());

            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showLoadError(getActivity());
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            return fetchGadget(urls);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task reports the same load error as a failed one.
            AppUtils.showLoadError(getActivity());
        }

        @Override
        protected void onPostExecute(String result) {
            parseResult(result);
        }
    }

}
