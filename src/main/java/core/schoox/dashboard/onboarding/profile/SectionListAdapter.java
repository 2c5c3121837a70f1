/*
 * Shows one block per TeamReport: a vertical list of its ChainActivity entries drawn by a
 * ProfileSectionAdapter, and a horizontal strip of its activity periods drawn by a MemberAdapter.
 * Selection and locked-item events from the inner adapters are passed up to SectionListListener.
 * refreshFlag decides whether the period adapter is rebuilt on each bind or reused. It is rebuilt
 * while the flag is 0 or when no adapter exists yet, and selecting any type other than 3, 6 or 7
 * sets the flag back to 0.
 */
package core.schoox.dashboard.onboarding.profile;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.members.MemberAdapter;
import app.dashboard.model.ChainActivity;
import app.dashboard.model.Member;
import app.dashboard.model.TeamReport;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SectionListAdapter extends RecyclerView.Adapter implements ProfileSectionAdapter.ProfileSectionListener, DayWeekAdapter.DayListener {

    private List items;
    private Context context;
    private int refreshFlag;
    /**
     * Holds the adapter created by the most recent bind; the event handlers forward only while it
     * is non-null, that is, after at least one bind.
     */
    private ProfileSectionAdapter sectionAdapter;
    /**
     * Shared by all bound blocks; when reused, it still holds the periods of the TeamReport it was
     * built from.
     */
    private MemberAdapter activityAdapter;
    private SectionListListener listener;

    public SectionListAdapter(Context context, List items, int refreshFlag, SectionListListener listener) {

        this.listener = listener;
        this.context = context;
        this.items = items;
        this.refreshFlag = refreshFlag;
    }

    /**
     * Returns a new list, in the same order, without entries whose assignment type is 2; the input
     * list is not changed.
     */
    private List filterItems(List items) {

        List newItems = new ArrayList();

        for (int i = 0; i < items.size(); i++) {

            if (((ChainActivity) items.get(i)).getAssignmentType() != 2) {

                newItems.add((ChainActivity) items.get(i));
            }
        }

        return newItems;

    }


    @Override
    public int getItemCount() {

        return this.items != null ? items.size() : 0;
    }

    @Override
    public void onItemSelected(ChainActivity item) {

        if (listener != null && sectionAdapter != null) {

            listener.onItemSelected(item);
            // A selection of type 3, 6 or 7 leaves refreshFlag as it is, so the period strip is
            // reused on the next bind.
            if (item.getType() != 3 && item.getType() != 6 && item.getType() != 7) {

                refreshFlag = 0;
            }
        }
    }

    public void bindSection(@NonNull SectionViewHolder holder, int position) {

        holder.section = (TeamReport) items.get(position);

        sectionAdapter = new ProfileSectionAdapter(context, filterItems(holder.section.getActivities()), this);
        holder.itemsView.setAdapter(sectionAdapter);

        // Holders are recycled and rebound, so each decoration is added only once per
        // RecyclerView; adding it on every bind would stack the spacing.
        if (holder.itemsView.getItemDecorationCount() == 0) {

            holder.itemsView.addItemDecoration(new BottomSpacingDecoration(AppUtils.dp(context, 10)));
        }

        holder.layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        holder.itemsView.setLayoutManager(holder.layoutManager);
        holder.itemsView.setNestedScrollingEnabled(true);


        // With refreshFlag 0 a new MemberAdapter is built from this section's periods; otherwise
        // the existing one is reused, as long as one exists.
        if (refreshFlag == 0 || activityAdapter == null) {
            activityAdapter = new MemberAdapter(holder.section.getActivityPeriods());
        }
        holder.tabsView.setAdapter(activityAdapter);

        if (holder.tabsView.getItemDecorationCount() == 0) {

            holder.tabsView.addItemDecoration(new StartSpacingDecoration(AppUtils.dp(context, 1)));
        }

        // This overwrites the holder's layoutManager field, so from here on it refers to the tab
        // strip's manager.
        holder.layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        holder.tabsView.setLayoutManager(holder.layoutManager);
    }

    @Override
    public void onLockedItemClick() {

        if (listener != null && sectionAdapter != null) {

            listener.onLockedItemClick();
        }
    }

    @NonNull
    @Override
    public SectionListAdapter.SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.sectionContainer, parent, false);

        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        bindSection((SectionViewHolder) holder, position);
    }

    /**
     * Day events are accepted here but not acted on.
     */
    @Override
    public void onDaySelected(Member day) {
    }

    @Override
    public void onSelectionBlocked() {

    }

    class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RecyclerView itemsView;
        private RecyclerView tabsView;

        private LinearLayoutManager layoutManager;
        TeamReport section;

        SectionViewHolder(View v) {

            super(v);
            itemsView = v.findViewById(ViewIds.sectionItems);
            tabsView = v.findViewById(ViewIds.sectionTabs);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    private class BottomSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int bottomSpacing;

        private BottomSpacingDecoration(int bottomSpacing) {

            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Only the last item gets bottom space: with 4 items, position 3 gets the 10 dp set in
            // bindSection.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {

                outRect.bottom = bottomSpacing;
            }
        }
    }

    private class StartSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int startSpacing;

        private StartSpacingDecoration(int startSpacing) {

            this.startSpacing = startSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Only the first item gets left space, the 1 dp set in bindSection.
            if (parent.getChildAdapterPosition(view) == 0) {

                outRect.left = startSpacing;
            }
        }
    }

    public interface SectionListListener {

        void onItemSelected(ChainActivity item);

        void onLockedItemClick();
    }

}
