/*
 * Displays a user's profile sections and routes taps to the leaderboard, the system badges screen
 * and the knowledge chart. onCreateView reads the ids, looks up the views and sets the static
 * labels. onViewCreated then subscribes to requestReset on the activity-scoped ProfileViewModel,
 * and every ProfileData it delivers goes through onProfileLoaded: while loading, only the progress
 * bar is shown; a code of 200 leads to bindProfile; a null value or any other code shows an error.
 * bindProfile keeps the data for onStatClick and finally reveals the scroll view, which findViews
 * hid.
 */
package app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.profile.Activity_KnowledgeChart;
import core.schoox.profile.Activity_SystemBadges;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.Objects;

/**
 * Shows one user's academy profile: total score, credits, badges, game badge and knowledge stats.
 * Every section is bound from a single ProfileData delivered through the activity-scoped
 * ProfileViewModel.
 */
public class ProfileFragment extends BaseFragment implements KnowledgeAdapter.StatClickListener {

    private NestedScrollView scrollView;
    private TextView rankingTitle,
            totalScoreText,
            totalScoreLabel,
            badgesTitle,
            socialBadgesTitle,
            gameBadgesTitle,
            latestLevelLabel,
            gameLevelText;

    private TextView knowledgeTitle, noBadgesText, noDataText;
    private Button leaderboardButton, moreBadgesButton;
    private RecyclerView creditsList, badgesList, knowledgeList;
    private LinearLayout totalScoreLayout, gameBadgeLayout;
    private RelativeLayout badgesEmptyLayout, noKnowledgeLayout, restrictedLayout;
    private ImageView gameBadgeImage;
    private ProgressBar progressBar;

    private ProfileViewModel viewModel;
    /**
     * Set only by bindProfile. onStatClick iterates over its knowledge stats, so a stat click
     * assumes a successful load has already happened.
     */
    private ProfileData profile;

    /**
     * Read from the session in onCreateView before findViews, which uses it to set
     * restrictedLayout's visibility. bindProfile uses it again to skip the game badge section.
     */
    private boolean isRestricted;

    private View rootView;

    /**
     * Filled from saved state if there is any, otherwise from the arguments. With neither, both
     * ids stay 0 and isMe stays false.
     */
    private long userId, acadId;
    private boolean isMe;

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inf.inflate(LayoutIds2.fragment_profile, container, false);

        // Saved state takes priority over the arguments. Because onSaveInstanceState writes the
        // same three keys, both sources end up with the values first passed to newInstance.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getLong("userId");
            acadId = savedInstanceState.getLong("acadId");
            isMe = savedInstanceState.getBoolean("me");
        } else if (getArguments() != null) {
            Bundle extras = getArguments();
            userId = extras.getLong("userId");
            acadId = extras.getLong("acadId");
            isMe = extras.getBoolean("me");
        }

        // This must run before findViews, because findViews reads isRestricted to decide whether
        // restrictedLayout is shown.
        isRestricted = Application_Schoox.getInstance().getSession().isRestricted();

        // findViews must come before setLabels, because setLabels writes text into the views that
        // findViews assigns.
        findViews();
        setLabels();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("userId", userId);
        outState.putLong("acadId", acadId);
        outState.putBoolean("me", isMe);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoping to requireActivity returns the same ProfileViewModel to every caller in this
        // activity, and it outlives this fragment's view. requireActivity throws if the fragment
        // is not attached.
        viewModel = ViewModelProviders.of(requireActivity()).get(ProfileViewModel.class);
        // Each delivered value is cast to ProfileData and passed to onProfileLoaded.
        // getViewLifecycleOwner ties the subscription to this view instance rather than to the
        // fragment object.
        viewModel.requestReset.observe(getViewLifecycleOwner(), response -> onProfileLoaded((ProfileData) response));

       setClickListeners();
    }

    private void setClickListeners() {
        leaderboardButton.setOnClickListener(this::openLeaderboard);
        moreBadgesButton.setOnClickListener(this::openSystemBadges);
    }

    private void setLabels() {
        rankingTitle.setText(AppUtils.localize("Ranking"));
        totalScoreLabel.setText(AppUtils.localize("Total Academy Score"));
        badgesTitle.setText(AppUtils.localize("Badges"));
        socialBadgesTitle.setText(AppUtils.localize("Social Badges"));
        knowledgeTitle.setText(AppUtils.localize("Knowledge Profile"));
        noBadgesText.setText(AppUtils.localize("No Badge awarded yet"));
        leaderboardButton.setText(AppUtils.localize("View Leaderboard"));
        moreBadgesButton.setText(AppUtils.localize("View More"));
    }

    private void findViews() {
        scrollView = rootView.findViewById(ViewIds.scroll_view);
        // The content stays hidden from view creation until bindProfile has filled every section,
        // so a pending or failed load never shows partly bound data.
        scrollView.setVisibility(View.GONE);
        badgesEmptyLayout = rootView.findViewById(ViewIds.badges_empty_layout);
        noKnowledgeLayout = rootView.findViewById(ViewIds.knowledge_empty_layout);
        totalScoreLayout = rootView.findViewById(ViewIds.total_score_layout);
        gameBadgeLayout = rootView.findViewById(ViewIds.game_badge_layout);
        restrictedLayout = rootView.findViewById(ViewIds.restricted_layout);
        restrictedLayout.setVisibility(!isRestricted ? View.VISIBLE : View.GONE);
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        gameBadgeImage = rootView.findViewById(ViewIds.game_badge_image);
        rankingTitle = rootView.findViewById(ViewIds.ranking_title);
        totalScoreText = rootView.findViewById(ViewIds.total_score_text);
        totalScoreLabel = rootView.findViewById(ViewIds.total_score_label);
        badgesTitle = rootView.findViewById(ViewIds.badges_title);
        socialBadgesTitle = rootView.findViewById(ViewIds.social_badges_title);
        gameBadgesTitle = rootView.findViewById(ViewIds.game_badges_title);
        latestLevelLabel = rootView.findViewById(ViewIds.latest_level_label);
        gameLevelText = rootView.findViewById(ViewIds.game_level_text);
        knowledgeTitle = rootView.findViewById(ViewIds.knowledge_title);
        noBadgesText = rootView.findViewById(ViewIds.no_badges_text);
        noDataText = rootView.findViewById(ViewIds.no_data_text);
        leaderboardButton = rootView.findViewById(ViewIds.leaderboard_button);
        moreBadgesButton = rootView.findViewById(ViewIds.more_badges_button);
        creditsList = rootView.findViewById(ViewIds.credits_list);
        badgesList = rootView.findViewById(ViewIds.badges_list);
        knowledgeList = rootView.findViewById(ViewIds.knowledge_list);
    }

    private void openLeaderboard(View view) {
        Activity_LeaderboardDashboard.DashboardState state = new Activity_LeaderboardDashboard.DashboardState();
        state.academyId = acadId;
        state.userId = userId;
        // The leaderboard opens for this fragment's academy and user, always in the "learner"
        // role, whatever isMe says.
        state.role = "learner";

        Intent intent = new Intent(getActivity(), Activity_LeaderboardDashboard.class);
        intent.putExtra("state", state);
        startActivity(intent);
    }

    private void openSystemBadges(View view) {
        Intent badgesIntent = new Intent(getActivity(), Activity_SystemBadges.class);
        Bundle extras = new Bundle();
        extras.putLong("userId", userId);
        extras.putBoolean("games", true);
        badgesIntent.putExtras(extras);
        startActivity(badgesIntent);
    }

    private void onProfileLoaded(ProfileData response) {
        // A null response shows an error and leaves the progress bar as it was.
        if (response == null) { AppUtils.showErrorMessage(getActivity()); }
        else {
            // While isLoading is true, the bar is shown and nothing else changes. Once loading
            // ends, the bar hides and the code decides the outcome: 200 binds the profile, and
            // anything else, for example 404, shows the error message.
            progressBar.setVisibility(response.isLoading() ? View.VISIBLE : View.GONE);
            if (!response.isLoading()) {
                if (response.getCode() == 200) { bindProfile(response); }
                else { AppUtils.showErrorMessage(getActivity()); }
            }
        }
    }

    /**
     * The ids and the me flag are stored under the same keys that onCreateView and
     * onSaveInstanceState read and write, so all three places must stay in step.
     */
    public static ProfileFragment newInstance(long acadId, long targetUserId, boolean me) {

        Bundle arguments = new Bundle();
        arguments.putLong("userId", targetUserId);
        arguments.putBoolean("me", me);
        arguments.putLong("acadId", acadId);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    private void bindProfile(ProfileData response) {
        // Kept so that onStatClick can later find the clicked knowledge group in this same data.
        profile = response;

        AppUtils.log(profile.toString());

        // Total Academy Score
        if (profile.showTotalScore()) {
            totalScoreText.setText(profile.getTotalScore());
            totalScoreLayout.setVisibility(View.VISIBLE);
        } else { totalScoreLayout.setVisibility(View.GONE); }

        // Credits
        if (profile.showCredits() && profile.getCredits().size() != 0) {
            // Credits show only when enabled and non-empty. Every successful bind creates a fresh
            // adapter and layout manager, replacing whatever an earlier response installed.
            CreditsAdapter2 adapter = new CreditsAdapter2(profile.getCredits());
            creditsList.setHasFixedSize(false);
            // With nested scrolling off, the list moves with the enclosing NestedScrollView and
            // does not scroll on its own.
            creditsList.setNestedScrollingEnabled(false);
            creditsList.setAdapter(adapter);
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            creditsList.setLayoutManager(manager);
            creditsList.setVisibility(View.VISIBLE);
        } else { creditsList.setVisibility(View.GONE); }

        // Badges
        badgesList.setVisibility(!profile.showBadges() ? View.GONE : View.VISIBLE);
        badgesEmptyLayout.setVisibility(View.GONE);
        // There are three outcomes. If badges are enabled and present, the horizontal list is
        // shown. If they are enabled but none exist, only the empty layout is shown. If they are
        // disabled, both are hidden.
        if (profile.showBadges() && profile.getBadges() != null && profile.getBadges().size() > 0) {
            BadgeAdapter badgesAdapter = new BadgeAdapter(profile.getBadges(), getActivity(), userId);
            LinearLayoutManager badgesManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            badgesList.setLayoutManager(badgesManager);
            badgesList.setVisibility(View.VISIBLE);
            badgesList.setNestedScrollingEnabled(true);
            badgesList.setAdapter(badgesAdapter);
            badgesEmptyLayout.setVisibility(View.GONE);
        } else {
            badgesList.setVisibility(View.GONE);
            badgesEmptyLayout.setVisibility(profile.showBadges() ? View.VISIBLE : View.GONE);
        }

        // Game Badges
        if (!isRestricted) {
            // This block runs only for non-restricted sessions. Under a restricted session the
            // game badge views keep whatever the layout defines.
            gameBadgesTitle.setText(AppUtils.localize("Game Badges"));
            Badge badge = profile.getGameBadge();
            // With a game badge, the level title and View More are shown. Picasso keeps the
            // current image as the placeholder and falls back to the default game badge drawable
            // if the path fails to load.
            if (profile.getGameBadge() != null) {
                moreBadgesButton.setVisibility(View.VISIBLE);
                latestLevelLabel.setText(AppUtils.localize("Latest Game Level reached"));
                gameLevelText.setVisibility(View.VISIBLE);
                gameLevelText.setText(badge.getTitle());
                Picasso
                        .get()
                        .load(badge.getPath())
                        .placeholder(gameBadgeImage.getDrawable())
                        .error(DrawableRes.game_badge_default)
                        .into(gameBadgeImage);
                gameBadgeLayout.setVisibility(View.VISIBLE);
            } else if (profile.showBadges()) {
                moreBadgesButton.setVisibility(View.GONE);
                gameLevelText.setVisibility(View.GONE);
                latestLevelLabel.setText(AppUtils.localize("No Game Awards yet"));
                gameBadgeImage.setImageDrawable(getResources().getDrawable(DrawableRes.game_badge_default));
            } else { gameBadgeLayout.setVisibility(View.GONE); }
        }

        // Knowledge profile
        knowledgeList.setVisibility(!profile.showKnowledgeProfile() ? View.GONE : View.VISIBLE);
        knowledgeTitle.setVisibility(!profile.showKnowledgeProfile() ? View.GONE : View.VISIBLE);
        // This check does not consult showKnowledgeProfile. Non-empty stats get a vertical
        // adapter; otherwise noKnowledgeLayout is shown with "No data available yet", whatever
        // that flag says.
        if (profile.getKnowledgeStats() != null && profile.getKnowledgeStats().size() > 0) {
            KnowledgeAdapter statsAdapter = new KnowledgeAdapter(profile.getKnowledgeStats(), getActivity(), this);
            knowledgeList.setHasFixedSize(false);
            knowledgeList.setNestedScrollingEnabled(false);
            knowledgeList.setAdapter(statsAdapter);
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            knowledgeList.setLayoutManager(manager);
            noKnowledgeLayout.setVisibility(View.GONE);
        } else {
            noDataText.setText(AppUtils.localize("No data available yet"));
            noKnowledgeLayout.setVisibility(View.VISIBLE);
        }
        // Open page
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStatClick(String title) {
        // Scans every group and keeps the last one whose title matches; Objects.equals also
        // matches two null titles. With no match, null is put into the intent extra.
        EntryGroup clicked = null;
        for (EntryGroup group : profile.getKnowledgeStats()) {
            if (Objects.equals(group.getTitle(), title)) { clicked = group; }
        }
        Intent intent = new Intent(getActivity(), Activity_KnowledgeChart.class);
        intent.putExtra(Activity_KnowledgeChart.PROFILE_KEY, clicked);
        startActivity(intent);
    }
}
