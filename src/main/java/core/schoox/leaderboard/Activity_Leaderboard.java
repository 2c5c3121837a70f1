/*
 * Shows one leaderboard: it reads a LeaderboardState and a leaderboard id from the intent extras
 * or the saved bundle, binds the views, and renders whatever the LeaderboardViewModel LiveData
 * emits. At creation it starts two loads, one for the category list and one for the ranking
 * itself. The period toggles and the category spinner change the shared state object in place and
 * start a filtered reload. The ranking result fills three areas: the top entry card, the ranking
 * list and a separate row for the current user. The two loading flags hide those areas while
 * requests run, and onSaveInstanceState writes the state back so a recreated screen keeps its
 * filters.
 */
package core.schoox.leaderboard;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.TextFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.skills.model.OptionSpinnerAdapter;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import leaderboard2.LeaderboardViewModel;

public class Activity_Leaderboard extends SchooxActivity {

    private TextView headerTitle;
    private ImageView topIcon, topAvatar, headerImage, currentUserAvatar, currentUserIcon;
    private TextView topTitle;
    private RelativeLayout topCard, listCard,contentLayout, currentUserLayout;
    private View infoView;
    private ToggleButton monthToggle,allTimeToggle;
    private TextView monthLabel, topPoints, titleView,allTimeLabel, topName,currentUserPosition,currentUserPoints,currentUserName,currentUserScore;
    private ProgressBar loadingProgress,contentProgress;
    private TextView emptyMessage;
    private RecyclerView rankingList;
    private AppCompatSpinner categorySpinner;
    private RelativeLayout listContainer;
    private LeaderboardViewModel viewModel;
    private LeaderboardState state;

    private long leaderboardId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_leaderboard);

        // The ViewModel must exist before initViews, which registers observers on it and starts
        // the first loads.
        viewModel = new ViewModelProvider(this).get(LeaderboardViewModel.class);
        // On first launch the intent extras carry the state; after recreation the bundle written
        // by onSaveInstanceState does, under the same keys. Either bundle must hold "state",
        // because initViews uses it at once.
        restoreState(savedInstanceState == null? getIntent().getExtras(): savedInstanceState );
        initViews();
    }

    private void restoreState(Bundle args) {
        state= (LeaderboardState) args.getSerializable("state");
        // When no id was passed, -1 is used.
        leaderboardId = args.getLong("leaderboardId",-1);
    }

    private void initViews() {
        // The header text comes from the state's type and role, through getHeaderTitle, before any
        // view below is looked up.
        renderHeader(getHeaderTitle(state.getType(),state.role));
        contentLayout = findViewById(ViewIds.X9);
        headerTitle = findViewById(ViewIds.m20);
        topAvatar =  findViewById(ViewIds.aL);
        topName = findViewById(ViewIds.YK);
        topIcon =  findViewById(ViewIds.R10);
        topTitle =  findViewById(ViewIds.X10);
        topPoints =  findViewById(ViewIds.bL);
        topCard =  findViewById(ViewIds.qq);
        listCard =  findViewById(ViewIds.T10);
        currentUserLayout =  findViewById(ViewIds.uc);
        titleView = findViewById(ViewIds.Y10);
        headerImage = findViewById(ViewIds.O10);
        monthToggle = findViewById(ViewIds.HJ);
        allTimeToggle = findViewById(ViewIds.l1);
        monthLabel = findViewById(ViewIds.IJ);
        allTimeLabel = findViewById(ViewIds.m1);
        loadingProgress = findViewById(ViewIds.ay);
        contentProgress = findViewById(ViewIds.Iz);
        infoView =  findViewById(ViewIds.nr);
        rankingList = findViewById(ViewIds.vz);
        categorySpinner = findViewById(ViewIds.v7);
        listContainer =   findViewById(ViewIds.sz);
        emptyMessage = findViewById(ViewIds.ni);

        currentUserLayout.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.INVISIBLE);
        listContainer.setVisibility(View.INVISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false );
        rankingList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, DrawableRes.A3));
        rankingList.addItemDecoration(dividerItemDecoration);
        // Item clicks do nothing here; updateTitleAndList later casts this adapter back to hand it
        // the entries.
        rankingList.setAdapter(new LeaderboardAdapter(new LeaderboardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LeaderboardResponse.LeaderEntry entry) { }
        }));
        emptyMessage.setText(AppUtils.translate("No ranking information available yet"));

        ((TextView) findViewById(ViewIds.ZK)).setText(AppUtils.translate("Top Ranked"));
        ((TextView) findViewById(ViewIds.pz)).setText(AppUtils.translate("Rank"));
        ((TextView) findViewById(ViewIds.Ut)).setText(AppUtils.translate("Name"));
        ((TextView) findViewById(ViewIds.lx)).setText(AppUtils.translate("Points"));

        // Each toggle starts checked only when state.period equals its value, so any other period,
        // including the default empty string, leaves both unchecked.
        monthToggle.setChecked(state.period.equals("month"));
        // The tags hold the period values that the click listener copies into state.period.
        monthToggle.setTag("month");
        allTimeToggle.setChecked(state.period.equals("all"));
        allTimeToggle.setTag("all");
        monthLabel.setText(AppUtils.translate("This month"));
        monthLabel.setTag("month");
        allTimeLabel.setText(AppUtils.translate("All time"));
        allTimeLabel.setTag("all");

        ToggleButton[] toggles = new ToggleButton[]{ monthToggle, allTimeToggle};
        // The two toggles act as a radio pair: a click checks only the view that was clicked,
        // stores its tag as the new period and starts a filtered reload.
        View.OnClickListener toggleListener  = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ToggleButton toggle: toggles) {
                    toggle.setChecked(v.equals(toggle));
                }
                state.period= (String) v.getTag();
                loadRankings();
            }
        };
        monthToggle.setOnClickListener(toggleListener);
        allTimeToggle.setOnClickListener(toggleListener);

        topCard.setVisibility(View.INVISIBLE);
        listCard.setVisibility(View.INVISIBLE);
        currentUserLayout.setVisibility(View.INVISIBLE);

        contentProgress.setVisibility(View.GONE);

        currentUserAvatar =  findViewById(ViewIds.M20);
        currentUserIcon =  findViewById(ViewIds.G1);
        currentUserPosition =   findViewById(ViewIds.T20);
        currentUserPoints =   findViewById(ViewIds.S20);
        currentUserName =   findViewById(ViewIds.Q20);
        currentUserScore =   findViewById(ViewIds.U20);

        // A ranking result first records its enabled flag on the state, then renders the top card,
        // the list and the current-user row.
        viewModel.leaderboardResults.observe(this, new Observer<LeaderboardResponse>() {
            @Override
            public void onChanged(LeaderboardResponse data) {
                if (data == null) return;
                state.enabled = data.enabled;
                renderLeaderboard(data);
            }
        });

        // The learner result is used only to build the category spinner.
        viewModel.learnerResults.observe(this, new Observer<LeaderboardResponse>() {
            @Override
            public void onChanged(LeaderboardResponse data) {
                if (data == null) return;
                setupCategorySpinner(data);
            }
        });

        // While the overall load runs, the whole content area is hidden and every card is reset;
        // the render methods make the cards visible again.
        viewModel.hasPendingTasks.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading == null) return;

                loadingProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                contentLayout.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
                if (isLoading) {
                    topCard.setVisibility(View.GONE);
                    listCard.setVisibility(View.GONE);
                    emptyMessage.setVisibility(View.INVISIBLE);
                    listContainer.setVisibility(View.INVISIBLE);
                    currentUserLayout.setVisibility(View.GONE);
                }
            }
        });

        // During a filtered reload only the list area and the current-user row are hidden, and the
        // top card stays. INVISIBLE rather than GONE keeps the spinner's space in the layout.
        viewModel.isLoading.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isRankingLoading) {
                if (isRankingLoading == null) return;
                contentProgress.setVisibility(isRankingLoading ? View.VISIBLE : View.INVISIBLE);
                if (isRankingLoading) {
                    emptyMessage.setVisibility(View.INVISIBLE);
                    listContainer.setVisibility(View.INVISIBLE);
                    currentUserLayout.setVisibility(View.GONE);
                }
            }
        });

        // Any emitted error shows the same generic load error; the code value is not inspected.
        viewModel.errorCode.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer errorCode) {
                AppUtils.showLoadError(Activity_Leaderboard.this);
            }
        });

        // The load starts last, so every observer above is already attached when results arrive.
        loadData();
    }

    /**
     * Requests the category data (academy, course and unit only) and the full ranking with every
     * filter in the current state.
     */
    private void loadData() {
        viewModel.loadLearnerLeaderboard(leaderboardId, state.academyId, state.courseId, state.unitId);
        viewModel.loadLeaderboard(leaderboardId, state.academyId, state.courseId, state.expertiseId, state.groupId, state.unitId, state.role, state.period);
    }

    /**
     * Reloads the ranking with the current filters; the period toggles call it after changing
     * state.period.
     */
    private void loadRankings() {
        viewModel.startFilteredLoad( leaderboardId, state.academyId, state.courseId, state.expertiseId, state.groupId, state.unitId, state.role, state.period);
    }

    /**
     * The spinner holds "General" at position 0 (value -1), a "By Expertise" header at position 1
     * (value Integer.MIN_VALUE), then one item per category, using the category id as its value. A
     * new adapter is built on each learner result.
     */
    private void setupCategorySpinner(LeaderboardResponse response) {
        OptionSpinnerAdapter categoryAdapter = new OptionSpinnerAdapter(this);
        List<OptionSpinnerAdapter.SpinnerItem> items = new ArrayList<>();
        items.add(new OptionSpinnerAdapter.SpinnerItem(String.valueOf(-1), AppUtils.translate("General"), true));
        // Header item; selecting it does not reload the ranking
        items.add(new OptionSpinnerAdapter.SpinnerItem(String.valueOf(Integer.MIN_VALUE), AppUtils.translate("By Expertise"), true));

        for (LeaderboardResponse.Category cat : response.categories) {
            items.add(new OptionSpinnerAdapter.SpinnerItem(String.valueOf(cat.id), cat.name, false));
        }

        categoryAdapter.setItems(items);
        categorySpinner.setAdapter(categoryAdapter);
        // The selection is restored before the listener is attached. The listener skips a position
        // equal to state.selectedPosition, so restoring the selection does not trigger a reload.
        categorySpinner.setSelection(state.selectedPosition);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                OptionSpinnerAdapter.SpinnerItem item = (OptionSpinnerAdapter.SpinnerItem) categoryAdapter.getItem(position);
                // For example, moving from position 2 to position 0 sets expertiseId to -1 and
                // reloads. Picking the header at position 1 is ignored and leaves selectedPosition
                // unchanged.
                if (state.selectedPosition != position && !item.value.equals(String.valueOf(Integer.MIN_VALUE))) {
                    state.selectedPosition = position;
                    // The item value is the string form of a category id, or -1 for General, so it
                    // parses back to a long.
                    state.expertiseId= Long.parseLong(item.value);
                    viewModel.startFilteredLoad( leaderboardId,state.academyId, state.courseId, state.expertiseId, state.groupId, state.unitId, state.role, state.period);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * For role-based boards (type 2) the title is the role's category name; otherwise it is the
     * response title. Then either the entries or the empty message is shown.
     */
    private void updateTitleAndList(LeaderboardResponse response){
        if (state.getType() == 2) {
            titleView.setText(getCategoryTitle(state.role));
        }else {
            titleView.setText(response.title);
        }
        Picasso.get().load(response.getIconRes()).into(headerImage);

        listCard.setVisibility(View.VISIBLE);

        // An empty entry list shows the message and collapses the list container.
        if (!response.entries.isEmpty()) {
            emptyMessage.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            ((LeaderboardAdapter) rankingList.getAdapter()).setItems(response.entries);
        }else {
            emptyMessage.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only local boards (type 1) show the header with the unit name and the info view. The top
     * card appears for types 0 and 1 and is hidden for type 2. The first entry is taken as the top
     * user.
     */
    private void updateTopRanking(LeaderboardResponse response) {
        int type = state.getType();
        if (type == 1) {
            findViewById(ViewIds.nr).setVisibility(View.VISIBLE);
            headerTitle.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);
            headerTitle.setText(state.unitName);
        }else {
            headerTitle.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
        }
        if (type != 1 && type != 0) {
            topCard.setVisibility(View.GONE);
        } else {
            topCard.setVisibility(View.VISIBLE);

            topTitle.setText(response.title);
            Picasso.get().load(response.getIconRes()).into(topIcon);
            if (!response.entries.isEmpty()) {
                LeaderboardResponse.LeaderEntry topUser = response.entries.get(0);
                topPoints.setText(topUser.points);
                topName.setText(String.format("%s %s", topUser.firstName, topUser.lastName));
                topIcon.setImageDrawable(ContextCompat.getDrawable(this, response.getIconRes()));
                // With no image URL the default avatar is loaded. Otherwise the current drawable
                // is kept while the URL loads, and the default avatar is shown if loading fails.
                if (TextUtils.isEmpty(topUser.imageUrl)) Picasso.get().load(DrawableRes.X6).into(topAvatar);
                else Picasso.get().load(topUser.imageUrl).placeholder(topAvatar.getDrawable()).error(DrawableRes.X6).into(topAvatar);
            } else {
                // With no entries the top card shows dashes and the default avatar.
                Picasso.get().load(DrawableRes.X6).into(topAvatar);
                topPoints.setText("- -");
                topName.setText("- -");
            }
        }
    }

    /**
     * The three areas are updated in this order each time a ranking result arrives.
     */
    private void renderLeaderboard(LeaderboardResponse response) {
        updateTopRanking(response);
        updateTitleAndList(response);
        updateCurrentUser(response);
    }

    private void updateCurrentUser(LeaderboardResponse response){
        // The row appears only when a current user exists, is not already in the entries (by
        // indexOf, so LeaderEntry equality decides), and has points that are not empty, "null" or
        // "0". For example, points "15" and rank "7" for a user outside the list show the row with
        // 7 and its ordinal suffix.
        if (response.currentUser != null && response.entries.indexOf(response.currentUser)< 0 && !"null".equalsIgnoreCase(response.currentUser.points) && !TextUtils.isEmpty(response.currentUser.points) && !"0".equalsIgnoreCase(response.currentUser.points)) {
            currentUserLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(response.currentUser.imageUrl)) Picasso.get().load(DrawableRes.X6).into(currentUserAvatar);
            else Picasso.get().load(response.currentUser.imageUrl).into(currentUserAvatar);
            // Status -1 picks one icon; every other status picks the other.
            Drawable icon = ContextCompat.getDrawable(Activity_Leaderboard.this, response.currentUser.status == -1 ? DrawableRes.y : DrawableRes.v);
            currentUserIcon.setImageDrawable(icon);
            currentUserPosition.setText(response.currentUser.rank);
            // The rank string is parsed as an int for the ordinal suffix, so a rank that is not
            // numeric throws NumberFormatException.
            currentUserPoints.setText(TextFormatter.ordinalSuffix(Integer.parseInt(response.currentUser.rank)));
            currentUserName.setText(response.currentUser.firstName + " " + response.currentUser.lastName);
            currentUserScore.setText(response.currentUser.points);
        }else {
            currentUserLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Type 0 gives the global title, type 1 the local title and type 2 the role's category name;
     * any other type returns null.
     */
    private String getHeaderTitle(int type, String id) {
        String title = null;
        switch (type) {
            case 0:
                title = AppUtils.translate("Global Leaderboard");
                break;
            case 1:
                title = AppUtils.translate("Local Leaderboard");
                break;
            case 2:
                title = getCategoryTitle(id);
                break;
        }
        return title;
    }

    /**
     * Only "learner", "instructor" and "contributor" map to a translated plural; any other role
     * returns null.
     */
    private String getCategoryTitle(String title){
        String category = null;
        if (title.equals("learner")) category = AppUtils.translate("Learners");
        else if (title.equals("instructor")) category = AppUtils.translate("Instructors");
        else if (title.equals("contributor")) category = AppUtils.translate("Contributors");
        return category;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones restoreState reads.
        outState.putSerializable("state", state);
        outState.putLong("leaderboardId",leaderboardId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Serializable so it can travel both in intent extras and in the saved instance bundle. Ids
     * default to -1, and getType compares academyId with 0 and unitId with -1.
     */
    public static class LeaderboardState implements Serializable {
        public long academyId = -1, courseId = -1, groupId = -1, unitId = -1, expertiseId = -1;
        public String unitName = "", role = "", period= "";
        public int selectedPosition = 0;
        public boolean enabled;

        // 2: by role, 1: local (unit), 0: global
        public int getType() {
            // For example, academyId 0 gives 2 whatever the unit is; academyId 5 with unitId 12
            // gives 1; academyId 5 with unitId -1 gives 0.
            if (academyId == 0) return 2;
            else if (unitId != -1) return 1;
            else return 0;
        }
    }
}
