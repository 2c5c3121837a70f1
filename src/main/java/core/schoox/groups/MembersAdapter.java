/*
 * Shows group members in a paged RecyclerView built on BaseRecyclerAdapter, which shares the same
 * list object. Binding loads the photo through Picasso, sets the name, shows the admin label and
 * badge only for admins, and stores the Member on the holder. The click listener is created once
 * per holder and reads that stored member, so a tap reports whichever member the recycled row
 * currently shows. appendMembers grows the shared list, and the listener comes from setListener
 * rather than the constructor.
 */
package core.schoox.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseRecyclerAdapter;
import core.schoox.utils.LoadMoreListView;
import app.groups.Member;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

/**
 * Adapter of the RecyclerView
 */
class MembersAdapter extends BaseRecyclerAdapter {

    public interface MemberSelectListener {
        void onMemberSelected(Member member);
    }

    /**
     * Same list object that was passed to the base adapter, so appending here changes what the
     * base adapter counts.
     */
    private ArrayList members;
    private Context context;
    private MemberSelectListener listener;

    public MembersAdapter(RecyclerView recyclerView, ArrayList items,
                          LoadMoreListView.OnLoadMoreListener onLoadMoreListener,
                          Context activityContext) {

        // Call super constructor
        super(recyclerView, items, onLoadMoreListener);

        // Set global variables
        context = activityContext;
        members = items;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Get member view holder
        MemberViewHolder holder = (MemberViewHolder) viewHolder;

        // Set profile image to placeholder and then load the actual image from the Internet
        Picasso.get()
                .load(((Member) members.get(position)).getPhoto())
                .placeholder(DrawableRes.memberPlaceholder)
                .into(holder.avatarImage);

        // Set member information to the UI
        holder.nameText.setText(((Member) members.get(position)).getName());
        // Role text and badge use the same isAdmin check, so they appear or hide together and a
        // recycled row is reset either way.
        holder.roleText.setVisibility(((Member) members.get(position)).isAdmin() ? View.VISIBLE : View.GONE);
        holder.adminBadge.setVisibility(((Member) members.get(position)).isAdmin() ? View.VISIBLE : View.GONE);

        // Store the member in the object for click listener
        holder.member = (Member) members.get(position);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.memberItem, parent, false);

        // Items click listener
        final MemberViewHolder holder = new MemberViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A listener must be set before any row is tapped; member is read at click time,
                // not when the holder is created.
                listener.onMemberSelected(holder.member);
            }
        });

        return holder;
    }

    void appendMembers(ArrayList newMembers) {

        // Inserting at size() appends at the end; the adapter is not notified here, so the new
        // rows appear once the caller refreshes it.
        members.addAll(members.size(), newMembers);
    }

    public void setListener(MemberSelectListener l) {
        listener = l;
    }


    // -----------------------------------------------------
    // VIEW HOLDER
    // -----------------------------------------------------

    private class MemberViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarImage;
        ImageView adminBadge;
        TextView nameText;
        TextView roleText;
        Member member;


        MemberViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(ViewIds.memberAvatar);
            adminBadge = itemView.findViewById(ViewIds.memberAdminBadge);
            nameText = itemView.findViewById(ViewIds.memberName);
            nameText.setTypeface(AppUtils.defaultTypeface);
            roleText = itemView.findViewById(ViewIds.memberRole);
            roleText.setTypeface(AppUtils.defaultTypeface);
            // The label text is fixed once per holder; binding only toggles its visibility.
            roleText.setText(AppUtils.localize("Admin"));
        }
    }
}
