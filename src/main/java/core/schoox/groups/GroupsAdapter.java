/*
 * Binds Group rows in a paged RecyclerView built on BaseRecyclerAdapter, which receives the same
 * list object and the load-more listener. Each row shows a logo, title, owner, member count, an
 * optional discussion count and a public or private label. A tap reads the row position stored in
 * the view tag and hands that Group to the GroupClickListener. setGroups and updateMemberCount
 * change the shared list in place and then redraw, so the base adapter and this class keep seeing
 * the same rows.
 */
package core.schoox.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseRecyclerAdapter;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.LoadMoreListView;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.List;

class GroupsAdapter extends BaseRecyclerAdapter {

    interface GroupClickListener {
        /**
         * Receives the Group at the clicked row position.
         */
        void onGroupClick(Group group);
    }

    /**
     * Same list object as the one given to the base adapter, so it is changed only in place, never
     * reassigned.
     */
    private List groups;
    private Context context;
    private GroupClickListener listener;

    GroupsAdapter(RecyclerView recyclerView, ArrayList groups,
                  LoadMoreListView.OnLoadMoreListener onLoadMoreListener,
                  Context context,
                  GroupClickListener listener) {

        // Call super constructor
        super(recyclerView, groups, onLoadMoreListener);

        // Set global variables
        this.groups = groups;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Called by the base adapter for item rows; every displayed property is read from the Group at
     * this position.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Get group view holder
        GroupViewHolder holder = (GroupViewHolder) viewHolder;

        // Set position in display
        holder.itemView.setTag(position);

        // Set group logo to placeholder or load the actual image from the Internet
        if (((Group) groups.get(position)).getGroupData().getThumb() == null ||
                ((Group) groups.get(position)).getGroupData().getThumb().isEmpty()) {
            // Null or empty thumb URLs skip Picasso, which rejects an empty path, and show the
            // placeholder directly.
            holder.logoImage.setImageResource(DrawableRes.groupLogoPlaceholder);
        } else {
            Picasso.get()
                    .load(((Group) groups.get(position)).getGroupData().getThumb())
                    .placeholder(DrawableRes.groupLogoPlaceholder)
                    .into(holder.logoImage);
        }

        // Set group details to the UI
        holder.nameText.setText(((Group) groups.get(position)).getGroupData().getTitle());
        // The owner's full name is inserted into the localized template, e.g. "Owner: %s" becomes
        // "Owner: " followed by the name.
        holder.ownerText.setText(String.format(AppUtils.localize("Owner: %s"),
                ((Group) groups.get(position)).getGroupData().getOwner().getFullname()));
        // The localized template fills in the member count, so 12 gives "12 Team Members" in the
        // default text.
        holder.memberCountText.setText(String.format(AppUtils.localize("%d Team Members"),
                ((Group) groups.get(position)).getGroupData().getMembersNum()));

        // Check if the group has discussions
        if (((Group) groups.get(position)).getGroupData().hasDiscussionsVisibility()) {

            // Show discussion row
            holder.discussionRow.setVisibility(View.VISIBLE);

            // Set discussions UI
            String stringTypeDiscussions = String.format(AppUtils.localize("%d Discussions"),
                    ((Group) groups.get(position)).getGroupData().getDiscussionsNum());
            // Prefixes a bullet so the count reads as a separate item, e.g. "• 3 Discussions".
            String finalTxt = "\u2022 " + stringTypeDiscussions;
            holder.discussionText.setText(finalTxt);
        } else {

            // Hide discussion row
            holder.discussionRow.setVisibility(View.GONE);
        }

        // Set color based on group status
        holder.privacyText.setTextColor(context.getResources().getColor(((Group) groups.get(position)).getGroupData().isPublic() ? ColorRes.publicLabelColor : ColorRes.privateLabelColor));

        // Set privacy label and background
        if (((Group) groups.get(position)).getGroupData().isPublic()) {
            holder.privacyText.setText(AppUtils.localize("Public"));
        } else {
            holder.privacyText.setText(AppUtils.localize("Private"));
        }
        // Text, color and background all follow isPublic, so a row recycled from a public group is
        // fully reset when it is bound to a private one.
        holder.privacyText.setBackgroundResource(((Group) groups.get(position)).getGroupData().isPublic() ? DrawableRes.publicLabelBackground : DrawableRes.privateLabelBackground);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.groupItem, parent, false);

        return new GroupViewHolder(itemView);
    }

    /**
     * The contents are replaced in place, so the list held by the base adapter stays in step.
     */
    void setGroups(ArrayList newGroups) {
        // If the list already held were passed in, clearing it first would leave nothing to copy
        // and every row would vanish; in that case only the redraw runs.
        if (groups != newGroups) {
            groups.clear();
            // Copying into the existing list keeps the base adapter's reference valid.
            groups.addAll(newGroups);
        }
        notifyDataSetChanged();
    }

    /**
     * Update member count in group card
     *
     * @param groupId    Group ID
     * @param membersNum Number of members
     */
    public void updateMemberCount(int groupId, int membersNum) {
        for (int i = 0; i < groups.size(); i++) {
            // Stops at the first group whose id matches; if none matches, nothing changes but the
            // list is still redrawn.
            if (((Group) groups.get(i)).getGroupData().getGroupId() == groupId) {
                ((Group) groups.get(i)).getGroupData().setMembersNum(membersNum);
                break;
            }
        }
        notifyDataSetChanged();
    }


    // -----------------------------------------------------
    // VIEW HOLDER
    // -----------------------------------------------------

    private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CircleImageView logoImage;
        private TextView nameText;
        private TextView ownerText;
        private TextView memberCountText;
        private TextView discussionText;
        private LinearLayout discussionRow;
        private TextView privacyText;

        GroupViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(ViewIds.groupName);
            nameText.setTypeface(AppUtils.defaultTypeface);
            ownerText = itemView.findViewById(ViewIds.groupOwner);
            ownerText.setTypeface(AppUtils.defaultTypeface);
            memberCountText = itemView.findViewById(ViewIds.groupMemberCount);
            memberCountText.setTypeface(AppUtils.defaultTypeface);
            discussionText = itemView.findViewById(ViewIds.groupDiscussions);
            discussionText.setTypeface(AppUtils.defaultTypeface);
            discussionRow = itemView.findViewById(ViewIds.groupDiscussionRow);
            privacyText = itemView.findViewById(ViewIds.groupPrivacy);
            privacyText.setTypeface(AppUtils.defaultTypeface);
            logoImage = itemView.findViewById(ViewIds.groupLogo);

            // One click listener per holder; the tag set at bind time tells it which row was
            // tapped.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tag holds the position from the last bind, e.g. a holder last bound at position
            // 4 reports groups.get(4).
            listener.onGroupClick((Group) groups.get((int) (Integer) view.getTag()));
        }
    }
}
