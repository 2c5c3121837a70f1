/*
 * Vertical list with one row per onboarding activity. Each row shows a title built from the
 * activity's type and a nested horizontal SkillsAdapter that draws the activity's day cells.
 * SectionAdapter calls setData with the activity list, the day count and itself as the listener,
 * and must do so before the list is laid out, because getItemCount reads the list. Cell clicks
 * reach onSkillClick and are passed on to that listener.
 */
package core.schoox.my_onboarding;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import onboarding2.OnBoardingActivity;

public class OnBoardingListAdapter extends RecyclerView.Adapter implements SkillsAdapter.OnSkillClickListener {
    private ArrayList items;
    private ItemClickListener listener;
    /**
     * Passed unchanged to each row's SkillsAdapter, where it sets the number of day cells.
     */
    private long onBoardingId;

    public OnBoardingListAdapter() {
    }

    @Override
    public void onSkillClick(OnBoardingActivity item) {
        // With no listener set, clicks are ignored.
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public OnBoardingListAdapter.TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent means the row root's layout_ attributes are not applied;
        // RecyclerView gives the row default layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_onboarding_activity, null);
        return new TitleViewHolder(v);
    }

    public void setData(ArrayList items, long id, ItemClickListener listener) {
        this.items = items;
        this.onBoardingId = id;
        this.listener = listener;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OnBoardingListAdapter.TitleViewHolder) {
            OnBoardingListAdapter.TitleViewHolder titleHolder = (OnBoardingListAdapter.TitleViewHolder) holder;
            Context context = holder.itemView.getContext();

            // The raw list must hold only OnBoardingActivity objects, or this cast fails.
            OnBoardingActivity item = (OnBoardingActivity) items.get(position);

            TitleViewHolder.getTitleView(titleHolder).setText(buildTitle(item));

            // A new SkillsAdapter is made on every bind, so a recycled row never shows the
            // previous activity's cells.
            SkillsAdapter adapter = new SkillsAdapter();
            TitleViewHolder.getTitleList(titleHolder).setAdapter(adapter);

            // Decorations persist on recycled rows, so the count check stops the 1dp spacing from
            // being added again on each bind.
            if (TitleViewHolder.getTitleList(titleHolder).getItemDecorationCount() == 0) {
                TitleViewHolder.getTitleList(titleHolder).addItemDecoration(new HorizontalSpaceDecoration(AppUtils.dpToPx(context, 1)));
            }

            LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            TitleViewHolder.getTitleList(titleHolder).setLayoutManager(llm);

            adapter.setData(item, onBoardingId, this);
        }
    }

    /**
     * Builds the row heading from the type, e.g. type 1 with title "Safety" gives "Course: Safety"
     * (translated prefix). Type 3 ignores the title, type 4 adds it only when it is not empty, and
     * any other type gives an empty heading.
     */
    private String buildTitle(OnBoardingActivity item) {
        String title = item.getTitle();
        String text = "";

        switch ((int) item.getType()) {
            case 1:
                text = AppUtils.translate("Course") + ": " + title;
                break;

            case 2:
                text = AppUtils.translate("Learning path") + ": " + title;
                break;

            case 3:
                text = AppUtils.translate("Announcement");
                break;

            case 4:
                text = AppUtils.translate("Skills");

                if (!title.equals("")) {
                    text += ": " + title;
                }
        }

        return text;
    }

    public interface ItemClickListener {
        void onItemClick(OnBoardingActivity item);
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView titleList;
        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);

            titleList = itemView.findViewById(ViewIds.activity_timeline);
            titleView = itemView.findViewById(ViewIds.activity_title);
        }

        static RecyclerView getTitleList(OnBoardingListAdapter.TitleViewHolder viewHolder) {
            return viewHolder.titleList;
        }

        static TextView getTitleView(OnBoardingListAdapter.TitleViewHolder viewHolder) {
            return viewHolder.titleView;
        }
    }

    private class HorizontalSpaceDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        private HorizontalSpaceDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the first cell gets a left offset and every cell gets a right one, so cells are
            // separated by one gap, not two, and the row starts and ends with a gap.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = space;
            }

            outRect.right = space;
        }
    }
}
