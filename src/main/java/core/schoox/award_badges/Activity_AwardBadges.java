/*
 * Shows a searchable, paged list of badges for one academy and lets the user pick one to award.
 * Filter chips, the search box and scrolling all go through requestBadges, which asks the
 * BadgeViewModel for a page. The view model's result string comes back through an observer into
 * onBadgesLoaded, which parses it and then replaces, extends or empties the list. The hasBadges
 * flag and the adapter's loading flag are the shared state that decide whether a response starts a
 * new list or appends to it, and whether scrolling may ask for more. Tapping a badge opens the
 * assignments screen for it.
 */
package core.schoox.award_badges;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import badges.Badge;
import badges.BadgeResponse;
import badges.BadgeViewModel;
import badges.FilterItem;

import core.schoox.assignments.Activity_Assignments;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import app.decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class Activity_AwardBadges extends SchooxActivity implements FilterAdapter.FilterSelectListener, BadgeAdapter.BadgeClickListener{
    /**
     * Created in onCreate before initViews, because initViews subscribes to its result and fires
     * the first request.
     */
    private BadgeViewModel viewModel;

    private RecyclerView filterRecycler,badgeRecycler;
    private FilterAdapter filterAdapter;
    private BadgeAdapter badgeAdapter;

    private EditText searchBox;
    private Handler handler;
    /**
     * Last applied search text; paging and filter changes reuse it so they keep the current query.
     */
    private String searchText="";
    private static String CLOSED_TAG="closed";
    /**
     * Deadline in milliseconds; each keystroke pushes it one second ahead, so only the last
     * pending search runs.
     */
    private long searchTime;

    private RelativeLayout emptyView;
    private TextView emptyText;

    private FilterItem selectedFilter;
    private long academyId;
    private ProgressBar progressBar;
    /**
     * True once a non-empty page is shown. It enables paging and tells onBadgesLoaded to append
     * instead of replace. Any first-page request clears it, and so does an empty or failed
     * response.
     */
    private boolean hasBadges=false;

    /**
     * This is the same list object the badge adapter holds after setItems, so appending here and
     * calling setItems again shows the new rows.
     */
    private List badges;

    /**
     * Filter chips in display order. The int is the type passed to the view model, and
     * FilterAdapter compares it to mark the selected chip.
     */
    private ArrayList<FilterItem> createFilterItems(){
        ArrayList<FilterItem> items=new ArrayList<>();
        items.add(new FilterItem(AppUtils.localize("Academy badges"),2));
        items.add(new FilterItem(AppUtils.localize("Schoox badges"), 1));
        items.add(new FilterItem(AppUtils.localize("Group badges"),3));

        return items;
    }

    /**
     * A start of 0 means a fresh list: hasBadges is cleared so the response replaces the current
     * badges, and the full-screen progress bar is shown. Larger starts are paging requests, which
     * rely on the adapter's footer row instead.
     */
    private void requestBadges(String searchText,int start,int type){
        if(start==0){
            hasBadges=false;
            showProgress(true);
        }
        viewModel.loadBadges(searchText,start,type,academyId);
    }


    private void initViews(){
        setActivityTitle(AppUtils.localize("Award Badges"));

        handler=new Handler();
        badges=new ArrayList();

        // Matches the first chip by its type of 2, which is all that FilterAdapter compares, so
        // that chip is highlighted at start.
        selectedFilter=new FilterItem(AppUtils.localize("Academy badges"),2);

        filterRecycler=findViewById(ViewIds.filtersRecycler);
        badgeRecycler=findViewById(ViewIds.badgesRecycler);

        badgeAdapter=new BadgeAdapter(this);
        badgeRecycler.setAdapter(badgeAdapter);

        final GridLayoutManager layoutManager=new GridLayoutManager(this,1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every branch yields 1, so each row spans the single column.
                return badgeAdapter.isLoading()? (position== badgeAdapter.getItemCount()-1?1:1):1;
            }
        });

        badgeRecycler.setLayoutManager(layoutManager);
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(1, AppUtils.dpToPx(this,6), true);
        badgeRecycler.addItemDecoration(spacingItemDecoration);

        badgeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The number of items in the layout is used as the offset of the next page.
                int newRequestStart= layoutManager.getItemCount();
                int pastItems=layoutManager.findLastVisibleItemPosition();

                // Paging starts only after a non-empty page and only when the last visible row is
                // within five of the end. For example, 20 items with row 15 visible gives 20<=20
                // and requests from offset 20. The loading flag blocks duplicate requests until a
                // response clears it.
                if(hasBadges){
                    //Load more
                    if(newRequestStart<=pastItems+5){
                        if(!badgeAdapter.isLoading()){
                            badgeAdapter.setLoading(true);
                            requestBadges(searchText,newRequestStart,selectedFilter.getType());
                        }
                    }
                }
            }
        });

        filterAdapter=new FilterAdapter();
        filterAdapter.setListener(this);
        filterRecycler.setAdapter(filterAdapter);
        LinearLayoutManager filterLayoutManager=new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false);
        filterRecycler.setLayoutManager(filterLayoutManager);

        filterAdapter.setSelectedFilter(selectedFilter);
        filterAdapter.setItems(createFilterItems());

        searchBox=findViewById(ViewIds.searchInput);
        searchBox.setHint(AppUtils.localize("Search"));
        searchBox.setTypeface(AppUtils.defaultTypeface);
        searchBox.setTag(CLOSED_TAG);

        searchBox.clearFocus();

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Example: keys at 0 ms and 400 ms set the deadline to 1400 ms. The first posted
                // runnable runs at 1000 ms and skips; the second runs at 1400 ms and searches.
                searchTime= System.currentTimeMillis()+ (long) 1e3;

                // Searches only when no newer keystroke arrived during the delay
                final Runnable inputFinished=new Runnable() {
                    @Override
                    public void run() {
                        if(System.currentTimeMillis()>=searchTime){
                            applySearch(sequence.toString());
                        }
                    }
                };

                handler.postDelayed(inputFinished, (long) 1e3);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emptyView=findViewById(ViewIds.emptyLayout);
        emptyText=findViewById(ViewIds.emptyText);
        emptyText.setText(AppUtils.localize("No badges to show"));

        progressBar=findViewById(ViewIds.progressBar);

        // Every result string from the view model, whether a first page or a later one, goes
        // through onBadgesLoaded.
        viewModel.getResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String res) {
                onBadgesLoaded(res);
            }
        });

        // First page: no search text, offset 0, academy filter.
        requestBadges("",0,selectedFilter.getType());

    }

    /**
     * A null or empty string and a response with no badges are handled alike. If badges are on
     * screen they stay, and the adapter is refreshed to drop the footer; otherwise the empty view
     * replaces the list. Either way hasBadges becomes false, so scrolling stops asking for more.
     */
    private void onBadgesLoaded(String res){
        showProgress(false);
        // The footer spinner is only on while paging; it is cleared whenever a response arrives.
        if(badgeAdapter.isLoading()){
            badgeAdapter.setLoading(false);
        }
        if(res==null || "".equalsIgnoreCase(res)){
            if(hasBadges){
                badgeAdapter.notifyDataSetChanged();
            }else{
                badgeRecycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            hasBadges=false;
        }else{
            // If parse returns null, the code falls through to the no-badges branch.
            BadgeResponse response=BadgeResponse.parse(res);
            if(response!=null && response.getBadges()!=null && !response.getBadges().isEmpty()){
                badgeRecycler.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // A page that arrives while badges are already shown is appended; a first page replaces the list.
                if(hasBadges){
                    badges.addAll(response.getBadges());
                }else{
                    // A new list is built from this first page, and later pages extend it.
                    badges=new ArrayList(response.getBadges());
                }
                hasBadges=true;
                badgeAdapter.setItems(this.badges);
            }else{
                if(hasBadges){
                    badgeAdapter.notifyDataSetChanged();
                }else{
                    badgeRecycler.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                hasBadges=false;
            }
        }
    }

    /**
     * Restarts from the first page with the new text under the current filter.
     */
    private void applySearch(String text){
        this.searchText=text;
        requestBadges(text,0,selectedFilter.getType());
    }

    private void showProgress(boolean show){
        progressBar.setVisibility(show?View.VISIBLE:View.GONE);
    }

    @Override
    public void onFilterSelected(FilterItem item) {
        // FilterAdapter has already stored and highlighted this item; here the list restarts from
        // offset 0 with the current search text.
        selectedFilter=item;
        requestBadges(searchText,0,selectedFilter.getType());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds2.activityAwardBadges);
        viewModel=new ViewModelProvider(this).get(BadgeViewModel.class);
        // After recreation the id comes from saved state. On first launch the starting Intent must
        // carry extras, and a missing academyId key reads as 0.
        if(bundle!=null){
            academyId=bundle.getLong("academyId");
        }else{
            academyId=this.getIntent().getExtras().getLong("academyId");
        }
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the academy after the activity is recreated.
        outState.putLong("academyId",academyId);
    }

    @Override
    public void onBadgeClick(Badge badge) {
        // Passes the badge id, plus the type and action strings as they stand, to the assignments
        // screen as extras.
        Intent intent=new Intent(this,Activity_Assignments.class);
        Bundle bundle=new Bundle();
        bundle.putLong("badgeId",badge.getId());
        bundle.putString("type","badge");
        bundle.putString("action","assing");
        intent.putExtras(bundle);
        this.startActivity(intent);
    }
}
