/*
 * Shows a leaderboard screen with the current user's header and the general and best-category rank
 * cards. It adds either a short preview with role toggles (when no group is set) or a top-ranked
 * card with horizontal leaderboard tabs (when a group is set). Arguments come from newInstance's
 * bundle, are restored in onCreate and are saved again in onSaveInstanceState. onCreateView looks
 * up and hides the views, then onViewCreated subscribes to the view model and starts the first
 * load. Toggles, tabs and the view-more and top-ranked clicks send new requests through the same
 * view model, so the screen changes only when an observer receives data.
 */
package core.schoox.leaderboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.TextFormatter;

import java.io.Serializable;

import app.resources2.Academy;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class LeaderboardFragment extends BaseFragment implements SelectableAdapter.OnSelectionListener {

    /**
     * Bundle key for the serialized LeaderboardArgs, used both for the creation arguments and for
     * the saved instance state.
     */
    public static String stateKey = "state";
    /**
     * Largest number of entries in the overall preview; bindOverallLeaderboard takes min(size,
     * previewCount), so 10 entries show 3 and 2 entries show 2.
     */
    public static int previewCount = 3;
    private LeaderboardViewModel viewModel;
    /**
     * Group, category and role type used for every request; the type is overwritten when a role
     * toggle is clicked, and the object is saved with the instance state.
     */
    private LeaderboardArgs args;
    /**
     * Id of the selected leaderboard tab; 0 until restored or a tab is chosen, passed to
     * loadLeaderboard on group screens and marked selected in the paging adapter.
     */
    private long leaderboardId = 0;
    /**
     * Set at the end of initViews; the data observer reveals the scroll view only once this is
     * true.
     */
    private boolean loaded;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    private RelativeLayout noDataLayout;

    private TextView noDataText;

    /**
     * User info container, hidden while loading and shown once loading ends.
     */
    private LinearLayout emptyLayout;
    /**
     * Receives the academy cover image in bindCurrentUser.
     */
    private ImageView myAvatar;
    private ImageView userAvatar;
    private ImageView rankBadge;
    private TextView userName;
    private TextView categorySubtitle;
    private TextView userTitle;

    private TextView generalRank;
    private TextView generalPoints;
    private TextView generalName;
    private RelativeLayout generalRankLayout;
    private TextView generalPointsToNext;

    private TextView categoryRank;
    private TextView categoryPoints;
    private TextView categoryName;
    private RelativeLayout categoryLayout;
    private TextView categoryPointsToNext;

    private TextView bestScoreRank;
    private TextView bestScoreUserName;
    private ImageView bestScoreAvatar;
    private RelativeLayout bestScoreLayout;
    private RelativeLayout localRankLayout;
    /**
     * Horizontal tab list shown on group screens; a tap reaches onSelected through pagingAdapter.
     */
    private RecyclerView pagingRecycler;
    /**
     * Vertical list of unit options, filled by populateUnits.
     */
    private RecyclerView unitRecycler;
    private SelectableAdapter pagingAdapter;

    // == Toggle buttons for roles. == //
    private ToggleButton learnersToggle;
    private ToggleButton instructorsToggle;
    private ToggleButton contributorsToggle;
    /**
     * Container for the three role toggles; shown only on the no-group screen, and hidden after a
     * toggle click until the next response arrives.
     */
    private LinearLayout toggleLayout;

    // == Views for The View more button. == //
    private RelativeLayout viewMoreLayout;
    private TextView sectionTitle;
    private Button viewMoreButton;
    private ImageView sectionImage;
    /**
     * Preview list holding the first entries of the overall leaderboard.
     */
    private RecyclerView localRecycler;

    /**
     * Stores args and the tab id under the same keys that restoreArguments reads, so onCreate can
     * rebuild them on first creation.
     */
    public static LeaderboardFragment newInstance(LeaderboardArgs args, long leaderboardId) {
        LeaderboardFragment fragment = new LeaderboardFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(stateKey, args);
        bundle.putLong("leaderboardId", leaderboardId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces the unit list's adapter only when the page has items, so an empty page leaves an
     * earlier adapter in place. A click requests the leaderboard for the clicked unit id and name,
     * with the page's nextPageId and the current group, category and role.
     */
    private void populateUnits(final LeaderboardPage page) {
        if (page.items.size() > 0) {
            unitRecycler.setAdapter(new OptionAdapter(page.items, new OptionAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(long id, String name) {
                    viewModel.requestLeaderboard(args.groupId, args.categoryId, args.type, page.nextPageId, id, name);
                }
            }));
        }
    }


    /**
     * Binds a response for a screen with a group: the top-ranked card from the first entry, the
     * tab strip, and the general and best-category cards. The preview section is always hidden
     * here.
     */
    private void bindGroupLeaderboard(LeaderboardResponse response) {
        Context context = getContext();
        View view = getView();

        viewMoreLayout.setVisibility(View.GONE);

        // Entry 0 is taken as the best score, and its points go into bestScoreRank; with no
        // entries the card shows "--" and the default avatar.
        if (response.entries.size() > 0) {
            LeaderboardResponse.LeaderEntry best = response.entries.get(0);
            bestScoreRank.setText(String.valueOf(best.points));
            bestScoreUserName.setText(String.format("%s %s", best.firstName, best.lastName));

            // An empty URL loads the placeholder drawable directly; otherwise the URL loads with
            // the user avatar's current drawable as placeholder and the default avatar on error.
            if (TextUtils.isEmpty(best.imageUrl)) Picasso.get().load(DrawableRes.avatarPlaceholder).into(bestScoreAvatar);
            else Picasso.get()
                    .load(best.imageUrl)
                    .placeholder(userAvatar.getDrawable())
                    .error(DrawableRes.avatarPlaceholder)
                    .into(bestScoreAvatar);

        } else {
            bestScoreRank.setText("--");
            bestScoreUserName.setText("--");
            bestScoreAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.avatarPlaceholder));
        }

        // Server flags decide whether the global and local sections appear, whether or not any
        // entries were present.
        bestScoreLayout.setVisibility(response.showGlobal ? View.VISIBLE : View.GONE);
        localRankLayout.setVisibility(response.showLocal ? View.VISIBLE : View.GONE);

        // == Populate paging adapter. == //
        if (response.leaderboards == null || response.leaderboards.isEmpty()) {
            pagingRecycler.setVisibility(View.GONE);
        } else {
            // The selected id is set before the items so the tab matching leaderboardId is
            // highlighted when the list rebinds.
            pagingAdapter.setSelectedId(leaderboardId);
            pagingAdapter.setItems(response.leaderboards);
            pagingRecycler.setVisibility(View.VISIBLE);
        }


        // The general card needs the academy board flag and points that are neither "0" nor the
        // text "null", compared ignoring case because points arrive as a string. generalRank gets
        // the rank text, generalPoints the ordinal suffix of the parsed rank, and generalName the
        // points.
        if (response.showAcademyBoard && response.general != null &&
                !"0".equalsIgnoreCase(response.general.points) && !"null".equalsIgnoreCase(response.general.points)) {
            generalRankLayout.setVisibility(View.VISIBLE);
            generalRank.setText(response.general.rank);
            generalPoints.setText(TextFormatter.ordinalSuffix(Integer.valueOf(response.general.rank)));
            generalName.setText(response.general.points);

            // A positive toList shows the points needed to get onto the list; otherwise toTop is
            // shown with the other label. For example, toList 40 shows "40" with the
            // get-to-the-leaderboard label, and toList 0 with toTop 15 shows "15" with the
            // achieve-the-top label.
            if (response.general.toList > 0) {
                generalPointsToNext.setText(String.valueOf(response.general.toList));
                ((TextView) view.findViewById(ViewIds.generalPointsToTargetLabel))
                        .setText(AppUtils.translate("Points to get to the leaderboard"));

            } else {
                generalPointsToNext.setText(String.valueOf(response.general.toTop));
                ((TextView) view.findViewById(ViewIds.generalPointsToTargetLabel))
                        .setText(AppUtils.translate("Points to achieve the top"));
            }
        } else {
            generalRankLayout.setVisibility(View.GONE);
        }


        // Same gate and the same toList/toTop choice as the general card, but without the
        // showAcademyBoard flag.
        if (response.bestCategory != null && !"0".equalsIgnoreCase(response.bestCategory.points)
                && !"null".equalsIgnoreCase(response.bestCategory.points)) {

            categoryLayout.setVisibility(View.VISIBLE);
            categoryRank.setText(response.bestCategory.rank);
            categoryPoints.setText(TextFormatter.ordinalSuffix(Integer.valueOf(response.bestCategory.rank)));
            categoryName.setText(response.bestCategory.points);

            if (response.bestCategory.toList > 0) {
                categoryPointsToNext.setText(String.valueOf(response.bestCategory.toList));
                ((TextView) view.findViewById(ViewIds.categoryPointsToTargetLabel))
                        .setText(AppUtils.translate("Points to get to the leaderboard"));
            } else {
                categoryPointsToNext.setText(String.valueOf(response.bestCategory.toTop));
                ((TextView) view.findViewById(ViewIds.categoryPointsToTargetLabel))
                        .setText(AppUtils.translate("Points to achieve the top"));
            }
        } else {
            categoryLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Binds a response for the screen without a group: it hides the top-ranked card and the tabs,
     * fills the preview, shows the role toggles and fills the two rank cards. Unlike the group
     * binder, the cards here depend on the rank not being "0" rather than on the points.
     */
    private void bindOverallLeaderboard(LeaderboardResponse response) {
        Context context = getContext();
        View view = getView();
        viewMoreLayout.setVisibility(View.GONE);
        bestScoreLayout.setVisibility(View.GONE);
        pagingRecycler.setVisibility(View.GONE);

        // == Leaderboard preview construction and behavior. == //
        if (response.entries.size() > 0) {
            // A new adapter is made for each response; only the first previewCount entries are
            // handed to it, and the full list is reached through the view-more button.
            LeaderboardAdapter leaderboardAdapter = new LeaderboardAdapter(null);
            localRecycler.setAdapter(leaderboardAdapter);

            // Populate the leaderboard preview adapter
            leaderboardAdapter.setItems(response.entries.subList(0,
                    Math.min(response.entries.size(), previewCount)));


            // Set the title with icon
            sectionImage.setImageDrawable(ContextCompat.getDrawable(context, response.getIconRes()));
            // Title and icon come from the response label and icon resource, the same ones the
            // user header uses.
            sectionTitle.setText(response.label);
            viewMoreLayout.setVisibility(View.VISIBLE);
        }

        // bindCurrentUser has already shown the toggles for this screen kind; this keeps them
        // visible after a toggle click hid them.
        toggleLayout.setVisibility(View.VISIBLE);

        // General leaderboard
        if (response.general != null && !response.general.rank.equalsIgnoreCase("0")) {
            // Shown when general is present and its rank text is not "0"; that text is parsed as
            // an integer for the ordinal suffix.
            generalRankLayout.setVisibility(View.VISIBLE);
            generalRank.setText(response.general.rank);

            generalPoints.setText(TextFormatter.ordinalSuffix(Integer.valueOf(response.general.rank)));
            generalName.setText(response.general.points);

            if (response.general.toList > 0) {
                generalPointsToNext.setText(String.valueOf(response.general.toList));
                ((TextView) view.findViewById(ViewIds.generalPointsToTargetLabel))
                        .setText(AppUtils.translate("Points to get to the leaderboard"));


            } else {
                generalPointsToNext.setText(String.valueOf(response.general.toTop));
                ((TextView) view.findViewById(ViewIds.generalPointsToTargetLabel))
                        .setText(AppUtils.translate("Points to achieve the top"));
            }

        } else {
            generalRankLayout.setVisibility(View.GONE);
        }

        // Best category leaderboard
        if (response.bestCategory != null && !response.bestCategory.rank.equalsIgnoreCase("0")) {
            // Best-category card, using the same rank-based gate and the same toList/toTop choice
            // as the general card above.
            categoryLayout.setVisibility(View.VISIBLE);
            categoryRank.setText(response.bestCategory.rank);

            categoryPoints.setText(TextFormatter.ordinalSuffix(Integer.valueOf(response.bestCategory.rank)));
            categoryName.setText(response.bestCategory.points);

            if (response.bestCategory.toList > 0) {
                categoryPointsToNext.setText(String.valueOf(response.bestCategory.toList));
                ((TextView) view.findViewById(ViewIds.categoryPointsToTargetLabel))
                        .setText(AppUtils.translate("Points to get to the leaderboard"));
            } else {
                categoryPointsToNext.setText(String.valueOf(response.bestCategory.toTop));
                ((TextView) view.findViewById(ViewIds.categoryPointsToTargetLabel))
                        .setText(AppUtils.translate("Points to achieve the top"));
            }
        } else {
            categoryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header for the current user and the academy the screen belongs to; the data
     * observer runs it before either leaderboard binder.
     */
    private void bindCurrentUser(LeaderboardResponse response) {
        Context context = getContext();
        View view = getView();

        // Starts from the current academy; when args.groupId differs, it searches the academy list
        // for a matching id and keeps the current academy if none matches.
        Academy academy = Application_Schoox.getInstance().getCurrentAcademy();
        if (args.groupId != academy.getId()) {
            for (Academy candidate : (java.util.List<Academy>) Application_Schoox.getInstance().getAcademies()) {
                if (args.groupId == candidate.getId()) {
                    academy = candidate;
                    break;
                }
            }
        }

        // Apply header background or cover image.
        if (academy.hasCoverImage()) {
            // The cover is applied only when the academy reports one; an empty cover URL sets the
            // default cover as background instead of loading an image.
            if (TextUtils.isEmpty(academy.getCover())) {
                myAvatar.setBackgroundResource(DrawableRes.defaultCover);
            } else {
                Picasso.get()
                        .load(academy.getCover())
                        .placeholder(myAvatar.getDrawable())
                        .error(DrawableRes.avatarPlaceholder)
                        .into(myAvatar);
            }
        }

        // == Try loading the user's profile image. == //
        if (TextUtils.isEmpty(response.currentUser.imageUrl)) Picasso.get().load(DrawableRes.avatarPlaceholder).into(userAvatar);
        else Picasso.get()
                .load(response.currentUser.imageUrl)
                .placeholder(userAvatar.getDrawable())
                .error(DrawableRes.avatarPlaceholder)
                .into(userAvatar);

        // == Load an icon for the gamified rank. == //
        Picasso.get()
                .load(response.getIconRes())
                .into(rankBadge);

        // The name is first and last name joined by one space.
        userName.setText(String.format("%s %s", response.currentUser.firstName, response.currentUser.lastName));
        userTitle.setText(response.label);

        // Best score subtitle.
        if (response.bestCategory != null && !TextUtils.isEmpty(response.bestCategory.category)
                && !"null".equalsIgnoreCase(response.bestCategory.category)) {
            // Shows the best category name unless it is empty or the text "null"; clearing it
            // otherwise keeps an earlier response's category off screen.
            categorySubtitle.setText(response.bestCategory.category);
        } else {
            categorySubtitle.setText("");
        }

        // == Show the layouts with the user's information. == //
        userAvatar.setVisibility(View.VISIBLE);
        rankBadge.setVisibility(View.VISIBLE);
        userName.setVisibility(View.VISIBLE);
        userTitle.setVisibility(View.VISIBLE);
        // The views that initViews hid are revealed only once a response arrives; the toggles are
        // shown only on the no-group screen.
        toggleLayout.setVisibility(args.hasNoGroup() ? View.VISIBLE : View.GONE);
    }


    /**
     * Looks up every view into fields, sets translated labels, hides the sections that depend on
     * data, and wires the toggle, view-more, top-ranked and tab listeners. It runs from
     * onCreateView, so all fields are set before onViewCreated attaches observers that write to
     * them.
     */
    private void initViews(View view) {
        Context context = getContext();

        noDataLayout = view.findViewById(ViewIds.notIncludedLayout);
        noDataText = view.findViewById(ViewIds.notIncludedText);
        noDataText.setText(AppUtils.translate("You are not included in this leaderboard"));

        myAvatar = view.findViewById(ViewIds.academyCover);
        userAvatar = view.findViewById(ViewIds.userAvatar);
        rankBadge = view.findViewById(ViewIds.rankIcon);
        userName = view.findViewById(ViewIds.userName);
        userTitle = view.findViewById(ViewIds.rankLabel);
        emptyLayout = view.findViewById(ViewIds.userInfo);

        // Keep view initial view state as hidden.
        userAvatar.setVisibility(View.GONE);
        rankBadge.setVisibility(View.GONE);
        userName.setVisibility(View.GONE);
        userTitle.setVisibility(View.GONE);
        // All user header views start hidden until bindCurrentUser reveals them.
        emptyLayout.setVisibility(View.GONE);

        // == General Leaderboard views and construction. == //
        generalRank = view.findViewById(ViewIds.generalRank);
        generalPoints = view.findViewById(ViewIds.generalRankOrdinal);
        generalName = view.findViewById(ViewIds.generalPoints);
        generalPointsToNext = view.findViewById(ViewIds.generalPointsToTarget);
        generalRankLayout = view.findViewById(ViewIds.generalLayout);
        // Rank cards stay hidden until a binder finds valid data; their points-to-target label set
        // below is only a default that the binders overwrite.
        generalRankLayout.setVisibility(View.GONE);

        ((TextView) view.findViewById(ViewIds.generalTitle))
                .setText(AppUtils.translate("General Leaderboard"));

        ((TextView) view.findViewById(ViewIds.generalRankLabel))
                .setText(AppUtils.translate("Rank"));

        ((TextView) view.findViewById(ViewIds.generalPointsLabel))
                .setText(AppUtils.translate("Points"));

        ((TextView) view.findViewById(ViewIds.generalPointsToTargetLabel))
                .setText(AppUtils.translate("Points to get to the leaderboard"));

        // == Best category constructions and behavior. == //
        categoryRank = view.findViewById(ViewIds.categoryRank);
        categoryPoints = view.findViewById(ViewIds.categoryRankOrdinal);
        categoryName = view.findViewById(ViewIds.categoryPoints);
        categoryPointsToNext = view.findViewById(ViewIds.categoryPointsToTarget);
        categorySubtitle = view.findViewById(ViewIds.categoryName);
        categoryLayout = view.findViewById(ViewIds.categoryLayout);
        categoryLayout.setVisibility(View.GONE);

        ((TextView) view.findViewById(ViewIds.categoryTitle))
                .setText(AppUtils.translate("Best Score Category"));

        ((TextView) view.findViewById(ViewIds.categoryRankLabel))
                .setText(AppUtils.translate("Rank"));

        ((TextView) view.findViewById(ViewIds.categoryPointsLabel))
                .setText(AppUtils.translate("Points"));

        ((TextView) view.findViewById(ViewIds.categoryPointsToTargetLabel))
                .setText(AppUtils.translate("Points to get to the leaderboard"));

        // == Best score global leaderboard views and behavior. == //
        bestScoreRank = view.findViewById(ViewIds.topRankedPoints);
        bestScoreUserName = view.findViewById(ViewIds.topRankedName);
        bestScoreAvatar = view.findViewById(ViewIds.topRankedAvatar);

        bestScoreLayout = view.findViewById(ViewIds.globalLeaderboardLayout);
        bestScoreLayout.setVisibility(View.GONE);
        // Tapping the top-ranked card makes the same request as the view-more button.
        bestScoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.loadLeaderboardForTab(args.groupId, args.categoryId, args.type);
            }
        });

        ((TextView) view.findViewById(ViewIds.topRankedTitle))
                .setText(AppUtils.translate("Top Ranked"));

        ((TextView) view.findViewById(ViewIds.globalLeaderboardTitle))
                .setText(AppUtils.translate("Global Leaderboard"));


        unitRecycler = view.findViewById(ViewIds.unitList);
        // Nested scrolling is off so the list moves with the enclosing NestedScrollView instead of
        // scrolling by itself.
        unitRecycler.setNestedScrollingEnabled(false);
        localRankLayout = view.findViewById(ViewIds.localLeaderboardLayout);
        ((TextView) view.findViewById(ViewIds.localLeaderboardTitle))
                .setText(AppUtils.translate("Local Leaderboard"));

        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        unitRecycler.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, llm.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, DrawableRes.listDivider));
        unitRecycler.addItemDecoration(dividerItemDecoration);

        progressBar = view.findViewById(ViewIds.progressBar);

        learnersToggle = view.findViewById(ViewIds.learnersToggle);
        instructorsToggle = view.findViewById(ViewIds.instructorsToggle);
        contributorsToggle = view.findViewById(ViewIds.contributorsToggle);
        toggleLayout = view.findViewById(ViewIds.roleToggles);
        toggleLayout.setVisibility(View.GONE);
        scrollView = view.findViewById(ViewIds.scrollView);

        // == Toggle buttons behavior and presentation. == //
        learnersToggle.setTextOff(AppUtils.translate("Learners"));
        learnersToggle.setTextOn(AppUtils.translate("Learners"));
        learnersToggle.setTag("learner");
        // Learners starts checked; each toggle's tag holds the role type string that is sent to
        // the view model on click.
        learnersToggle.setChecked(true);

        instructorsToggle.setTextOff(AppUtils.translate("Instructors"));
        instructorsToggle.setTextOn(AppUtils.translate("Instructors"));
        instructorsToggle.setTag("instructor");
        instructorsToggle.setChecked(false);

        contributorsToggle.setTextOff(AppUtils.translate("Contributors"));
        contributorsToggle.setTextOn(AppUtils.translate("Contributors"));
        contributorsToggle.setTag("contributor");
        contributorsToggle.setChecked(false);

        // Toggle behavior.
        final ToggleButton[] toggles = {learnersToggle, instructorsToggle, contributorsToggle};
        // One handler for all three toggles, so they share the same role-switch logic.
        View.OnClickListener onToggleClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the clicked toggle stays checked, so the three act as one choice even when
                // the checked one is tapped again.
                for (ToggleButton toggle : toggles) {
                    toggle.setChecked(v.equals(toggle));
                }

                // == Reload the leaderboard for the selected role. == //
                args.type = (String) v.getTag();
                // The tag becomes args.type, so later requests and saved state use the new role;
                // -1 is passed as the leaderboard id, as in the first no-group load.
                viewModel.loadLeaderboard(-1, args.groupId, args.categoryId, args.type);

                // Toggles and cards stay hidden until the next response shows them again.
                toggleLayout.setVisibility(View.GONE);
                generalRankLayout.setVisibility(View.GONE);
                categoryLayout.setVisibility(View.GONE);
            }
        };
        // Toggle buttons listeners.
        learnersToggle.setOnClickListener(onToggleClick);
        instructorsToggle.setOnClickListener(onToggleClick);
        contributorsToggle.setOnClickListener(onToggleClick);


        // == Views of the 'View more' section. == //
        viewMoreLayout = view.findViewById(ViewIds.previewLayout);
        sectionTitle = view.findViewById(ViewIds.previewTitle);
        viewMoreButton = view.findViewById(ViewIds.viewMoreButton);
        sectionImage = view.findViewById(ViewIds.previewIcon);
        localRecycler = view.findViewById(ViewIds.previewList);
        // Same nested-scrolling reason as for the unit list.
        localRecycler.setNestedScrollingEnabled(false);

        llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        localRecycler.setLayoutManager(llm);

        dividerItemDecoration = new DividerItemDecoration(context, llm.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, DrawableRes.listDivider));
        localRecycler.addItemDecoration(dividerItemDecoration);

        // == Label the header of the table for the section preview. == //
        ((TextView) view.findViewById(ViewIds.previewPeriodLabel))
                .setText(AppUtils.translate("This month"));

        ((TextView) view.findViewById(ViewIds.previewRankLabel))
                .setText(AppUtils.translate("Rank"));

        ((TextView) view.findViewById(ViewIds.previewNameLabel))
                .setText(AppUtils.translate("Name"));

        ((TextView) view.findViewById(ViewIds.previewPointsLabel))
                .setText(AppUtils.translate("Points"));

        viewMoreButton.setText(AppUtils.translate("View more"));

        // Enable paging adapter.
        pagingRecycler = view.findViewById(ViewIds.leaderboardTabs);
        // The fragment is the selection listener, so tab taps reach onSelected.
        pagingAdapter = new SelectableAdapter(this);
        pagingRecycler.setAdapter(pagingAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pagingRecycler.setLayoutManager(linearLayoutManager);

        // == View of the 'View more'onClick listener. == //
        viewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.loadLeaderboardForTab(args.groupId, args.categoryId, args.type);
            }
        });

        // The preview starts visible only on the no-group screen; the loading observer and the
        // binders change it later.
        viewMoreLayout.setVisibility(args.hasNoGroup() ? View.VISIBLE : View.GONE);

        loaded = true;
        // INVISIBLE rather than GONE keeps the layout space while content waits for the first data
        // response.
        scrollView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the tabs and the global and local sections, and stores the tab id so it is kept with
     * the saved state. It then requests that leaderboard; bindGroupLeaderboard shows the sections
     * again when the response arrives.
     */
    @Override
    public void onSelected(LeaderboardResponse.LeaderboardTab tab) {
        pagingRecycler.setVisibility(View.GONE);
        bestScoreLayout.setVisibility(View.GONE);
        localRankLayout.setVisibility(View.GONE);
        leaderboardId = tab.id;
        viewModel.loadLeaderboard(tab.id, args.groupId, args.categoryId, args.type);
    }

    /**
     * Reads args and the tab id from either the arguments bundle or saved state, since both use
     * the same keys; a missing id defaults to 0.
     */
    private void restoreArguments(Bundle args) {
        this.args = (LeaderboardArgs) args.getSerializable(stateKey);
        this.leaderboardId = args.getLong("leaderboardId", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(LeaderboardViewModel.class);
        // Saved state takes priority over the creation arguments, so a role chosen with a toggle
        // is kept when the fragment is recreated.
        restoreArguments(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragmentLeaderboard, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same keys that newInstance uses, so restoreArguments reads both kinds
        // of bundle the same way.
        outState.putSerializable(stateKey, this.args);
        outState.putLong("leaderboardId", leaderboardId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each response first rebinds the header, then the layout that matches the screen kind.
        viewModel.leaderboardData.observe(getViewLifecycleOwner(), new Observer<LeaderboardResponse>() {
            @Override
            public void onChanged(LeaderboardResponse response) {
                // Load the current user's photo/rank details
                bindCurrentUser(response);

                // Differentiate the child screen and the initial screen.
                if (args.hasNoGroup()) {
                    bindOverallLeaderboard(response);
                } else {
                    bindGroupLeaderboard(response);
                }

                if (loaded) {
                    scrollView.setVisibility(View.VISIBLE);
                }
            }
        });

        viewModel.tabData.observe(getViewLifecycleOwner(), new Observer<LeaderboardPage>() {
            @Override
            public void onChanged(LeaderboardPage leaderboardPage) {
                populateUnits(leaderboardPage);
            }
        });

        // While loading, the spinner shows and the user info hides; the preview is switched only
        // on no-group screens.
        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (args.hasNoGroup()) {
                    viewMoreLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
                }
                emptyLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });

        // Any error hides the content, shows the not-included message and has AppUtils show an
        // error on the host activity; the error code itself is not read.
        viewModel.errorState.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer errorCode) {
                scrollView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                AppUtils.showError(getHostActivity());
            }
        });

        // Opens a new leaderboard activity with the requested state; on group screens the tab id
        // selected in the adapter is added so the new screen opens on the same tab.
        viewModel.filterRequest.observe(getViewLifecycleOwner(), new Observer<Activity_Leaderboard.LeaderboardState>() {
            @Override
            public void onChanged(Activity_Leaderboard.LeaderboardState state) {
                Intent intent = new Intent(getHostActivity(), Activity_Leaderboard.class);
                intent.putExtra("state", state);

                if (!args.hasNoGroup() && pagingAdapter != null) {
                    intent.putExtra("leaderboardId", pagingAdapter.getSelectedId());
                }

                startActivity(intent);
            }
        });

        // First load: -1 for the no-group screen, otherwise the restored tab id, which is 0 when
        // none was stored.
        if (args.hasNoGroup()) {
            viewModel.loadLeaderboard(-1, args.groupId, args.categoryId, args.type);
        } else {
            viewModel.loadLeaderboard(leaderboardId, args.groupId, args.categoryId, args.type);
        }
    }

    /**
     * Serializable so it can travel in a bundle; a groupId of 0 marks the screen without a group.
     */
    public static class LeaderboardArgs implements Serializable {
        public long groupId;
        public long categoryId;
        public String type;

        public LeaderboardArgs(long groupId, long categoryId, String type) {
            this.groupId = groupId;
            this.categoryId = categoryId;
            this.type = type;
        }

        public boolean hasNoGroup() {
            return groupId == 0;
        }
    }


}
