/*
 * Adapts a list of members to RecyclerView rows that show avatar, full name, time spent, and
 * either a compliance or a completion rate, plus a loading footer view type. setData installs the
 * list, context, display flags and click listener and refreshes the view. The owning fragment
 * toggles the footer through setLoadingFooter and then calls notifyDataSetChanged itself. Each row
 * and avatar stores its adapter position in its view tag, so the two shared click listeners can
 * look the member up again: a row tap goes to MemberClickListener and an avatar tap opens the
 * member's profile.
 */
package core.schoox.dashboard.employees.member;

import app.profile.ProfileLauncher;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.stats.Member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Unset until setData runs, and getItemCount reads it directly, so setData has to come before
     * the RecyclerView lays out.
     */
    private List members;
    private MemberClickListener listener;

    /**
     * When true, the last existing position is shown as the loading footer instead of a member; no
     * extra slot is added. For example, with 20 members, positions 0–18 are members and position
     * 19 shows the loading view.
     */
    private boolean showLoadingFooter;
    private boolean complianceDashboard;
    private boolean hideStats;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            AppUtils.log("employee pressed");

            // The listener is detached while the selection callback runs and reattached afterward.
            v.setOnClickListener(null);

            if (listener != null) {
                // The tag holds the position written in onBindViewHolder, used as an index into
                // members.
                listener.onMemberSelected((Member) members.get((Integer) v.getTag()));
                AppUtils.log("position" + (Integer) v.getTag());
            }

            notifyDataSetChanged();

            v.setOnClickListener(itemClickListener);
        }
    };

    private View.OnClickListener photoClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the position tag set on the avatar during binding.
            Member member = (Member) members.get((Integer) v.getTag());
            ProfileLauncher.openProfile(context, member.getId());
        }
    };


    public class MemberViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private RoundedImageView avatar;
        private TextView nameText, timeText, rateLabel, rateText;

        public MemberViewHolder(View itemView) {

            super(itemView);

            avatar = itemView.findViewById(ViewIds.memberAvatar);
            nameText = itemView.findViewById(ViewIds.memberName);
            timeText = itemView.findViewById(ViewIds.memberTimeSpent);
            rateLabel = itemView.findViewById(ViewIds.memberRateLabel);
            rateText = (TextView) itemView.findViewById(ViewIds.memberRate);
            container = itemView.findViewById(ViewIds.memberStatsContainer);

        }

    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder{

        public LoadingViewHolder(View itemView) {
            super(itemView);

        }
    }

    MemberListAdapter() {

        showLoadingFooter = false;

    }

    @Override
    public int getItemCount() {

        return members.size();

    }

    @Override
    public int getItemViewType(int position) {

        // Type 1 is the footer and type 0 a member row; onCreateViewHolder uses the same values to
        // choose the layout.
        if (showLoadingFooter && position == getItemCount()-1) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean isLoadingFooter() {

        return showLoadingFooter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof MemberViewHolder) {

            Member member = (Member) members.get(position);
            MemberViewHolder mHolder = (MemberViewHolder) holder;


            // Resets to the placeholder before Picasso loads, so a recycled row does not keep the
            // previous member's photo; the placeholder also shows if the load fails.
            mHolder.avatar.setImageResource(DrawableRes.avatarPlaceholder);
            Picasso.get().load(member.getPhoto()).error(DrawableRes.avatarPlaceholder).into(mHolder.avatar);
            mHolder.avatar.setTag(position);
            mHolder.avatar.setOnClickListener(photoClickListener);


            String name = member.getName() + " " + member.getSurname();
            mHolder.nameText.setText(name);
            // The translated template must keep its %s, which receives the member's total hours.
            String timeSpent = String.format(AppUtils.translate("Time spent: %s"), member.getTotalHours());
            mHolder.timeText.setText(timeSpent);

            String rateText;
            // The compliance flag changes both the label and the value; for example, a rate of 75
            // shows as "75%".
            if(complianceDashboard){
                mHolder.rateLabel.setText(AppUtils.translate("Compliance Rate:"));
                rateText = member.getCompliantRate() + "%";
            }else {
                mHolder.rateLabel.setText(AppUtils.translate("Completion Rate:"));
                rateText = member.getCompletionRate() + "%";
            }
            mHolder.rateText.setText(rateText);

            // Hides the whole stats container when stats are turned off for this list.
            if(hideStats){
                mHolder.container.setVisibility(View.GONE);
            }else{
                mHolder.container.setVisibility(View.VISIBLE);
            }


            // Rebinding overwrites the tag, so after updates the click always resolves to the
            // row's current position.
            mHolder.itemView.setTag(position);
            mHolder.itemView.setOnClickListener(itemClickListener);




        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // Footer holders are bound to nothing, because onBindViewHolder handles only
        // MemberViewHolder.
        v = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds2.dashboardMemberListItem : LayoutIds2.loadingListItem, parent, false);

        return viewType == 0 ? new MemberViewHolder(v) : new LoadingViewHolder(v);

    }

    /**
     * Replaces every display input at once and refreshes all rows.
     */
    public void setData(Context context, List members, boolean complianceDashboard, boolean hideStats,MemberClickListener listener) {
        this.context=context;
        this.members = members;
        this.complianceDashboard = complianceDashboard;
        this.hideStats = hideStats;
        this.listener = listener;
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag; callers must call notifyDataSetChanged for it to show.
     */
    public void setLoadingFooter(boolean loading) {

        showLoadingFooter = loading;

    }

    public interface MemberClickListener {

        void onMemberSelected(Member member);
    }

}
