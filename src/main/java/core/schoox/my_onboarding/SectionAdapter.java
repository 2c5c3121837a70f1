/*
 * Single-row adapter for the activity's horizontal list. Its one row holds a vertical
 * OnBoardingListAdapter of activities, sized to 65% of the screen height, and a horizontal
 * NumberListAdapter strip. setData stores the activity list, a long value and the listener. On
 * bind, that long is given both to the activity list as its day count and to the strip as its item
 * count. Clicks come from OnBoardingListAdapter into onItemClick and are passed on to the screen's
 * listener.
 */
package core.schoox.my_onboarding;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import onboarding2.NumberListAdapter;
import onboarding2.OnBoardingActivity;

public class SectionAdapter extends RecyclerView.Adapter implements OnBoardingListAdapter.ItemClickListener {
    private ArrayList items;
    private ItemClickListener listener;
    /**
     * Holds the value passed to setData as duration, not an id; it is used as the day count and
     * the strip's item count.
     */
    private long onBoardingId;
    /**
     * Both nested adapters are rebuilt on every bind, so these fields always point to the most
     * recent ones.
     */
    private OnBoardingListAdapter onBoardingAdapter;
    private NumberListAdapter statsAdapter;

    public SectionAdapter() {
    }

    @Override
    public void onItemClick(OnBoardingActivity item) {
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    @Override
    public int getItemCount() {
        // Always one row, even when the activity list is empty or null; the nested lists handle
        // the actual items.
        return 1;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is given to inflate, so the row root's layout_ attributes are not applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_onboarding_section, null);
        return new SectionViewHolder(v);
    }

    public void setData(ArrayList items, long duration, ItemClickListener listener) {
        this.items = items;
        this.onBoardingId = duration;
        this.listener = listener;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            Context context = holder.itemView.getContext();

            onBoardingAdapter = new OnBoardingListAdapter();
            SectionViewHolder.getOnBoardingList(sectionHolder).setAdapter(onBoardingAdapter);

            // The check keeps a rebound row from stacking another 10dp bottom decoration.
            if (SectionViewHolder.getOnBoardingList(sectionHolder).getItemDecorationCount() == 0) {
                SectionViewHolder.getOnBoardingList(sectionHolder).addItemDecoration(new BottomSpaceDecoration(AppUtils.dpToPx(context, 10)));
            }

            LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            SectionViewHolder.getOnBoardingList(sectionHolder).setLayoutManager(llm);
            SectionViewHolder.getOnBoardingList(sectionHolder).setNestedScrollingEnabled(true);

            // The activity list takes 65% of the screen height
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) SectionViewHolder.getOnBoardingList(sectionHolder).getLayoutParams();
            // Uses a fixed share of the screen, e.g. a 2000px screen gives a 1300px list, so the
            // vertical list scrolls inside the horizontal page.
            double height = AppUtils.getScreenHeight(context) * 0.65;
            params.height = (int) height;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            SectionViewHolder.getOnBoardingList(sectionHolder).setLayoutParams(params);

            // This adapter is the listener, so clicks pass through onItemClick before reaching the
            // screen.
            onBoardingAdapter.setData(items, onBoardingId, this);

            statsAdapter = new NumberListAdapter();
            SectionViewHolder.getStatsList(sectionHolder).setAdapter(statsAdapter);

            if (SectionViewHolder.getStatsList(sectionHolder).getItemDecorationCount() == 0) {
                // The strip gets 1dp between cells, with the same first-cell rule as the activity
                // rows.
                SectionViewHolder.getStatsList(sectionHolder).addItemDecoration(new StartSpaceDecoration(AppUtils.dpToPx(context, 1)));
            }

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            SectionViewHolder.getStatsList(sectionHolder).setLayoutManager(linearLayoutManager);

            // The strip gets the same count as the day cells in each activity row.
            statsAdapter.setItemCount(onBoardingId);
        }
    }

    public interface ItemClickListener {
        void onItemClick(OnBoardingActivity item);
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView onBoardingList;
        private RecyclerView statsList;

        public SectionViewHolder(View itemView) {
            super(itemView);

            onBoardingList = itemView.findViewById(ViewIds.activities_list);
            statsList = itemView.findViewById(ViewIds.numbers_list);
        }

        static RecyclerView getOnBoardingList(SectionViewHolder viewHolder) {
            return viewHolder.onBoardingList;
        }

        static RecyclerView getStatsList(SectionViewHolder viewHolder) {
            return viewHolder.statsList;
        }
    }

    private class BottomSpaceDecoration extends RecyclerView.ItemDecoration {
        private final int padding;

        private BottomSpaceDecoration(int padding) {
            this.padding = padding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the last activity gets bottom padding, leaving a 10dp gap at the end of the
            // list. The list's adapter must already be set when offsets are computed.
            if (parent.getChildAdapterPosition(view) == (parent.getAdapter().getItemCount() - 1)) {
                outRect.bottom = padding;
            }
        }
    }

    private class StartSpaceDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        private StartSpaceDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first cell gets left space as well, so every cell has a single gap on each side.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = space;
            }

            outRect.right = space;
        }
    }
}
