/*
 * Shows a group's members and runs the member actions chosen from the options dialog. The host
 * activity, which must implement MembersHost, fetches further pages and gets them here through
 * addMembers, then reports whether more exist through setHasMore. Tapping a member opens
 * GroupMemberOptionsDialog when the user can manage the group. The chosen option is kept in
 * pendingOption while its task runs, and onItemRemoved, onItemAdded or onError report the outcome.
 * The members list can hold a null entry for the loading row, so counts and saved state skip
 * nulls.
 */
package core.schoox.groups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.groups.Member;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxActivity;

/**
 * The Team Members page of a group card: the members the card loaded, more pages on scrolling, an
 * admins-only switch, an invite button and, per member, the options of GroupMemberOptionsDialog
 * (remove, add or remove admin, award a badge).
 */
public class GroupMembersFragment extends Fragment implements MembersAdapter.MemberSelectListener,
        GroupMemberOptionsDialog.MemberOptionListener, GroupItemListener, LoadMoreListView.OnLoadMoreListener {

    /** The screen holding this page; it loads the members and keeps the group's counts. */
    public interface MembersHost {
        void requestMoreMembers(int offset);

        void refreshCounts();

        void setOnlyAdmins(boolean onlyAdmins);

        void setAdmin(boolean isAdmin);
    }

    private MembersHost host;
    private int groupId;
    private ArrayList members;
    private boolean canManage;
    private boolean canInvite;
    private boolean onlyAdmins;
    private MembersAdapter adapter;
    private TextView emptyText;
    /** The option of the member request under way: 1 remove, 2 or 3 admin change. */
    private int pendingOption;

    public static GroupMembersFragment newInstance(int groupId, ArrayList items, boolean canManage, boolean canInvite,
                                                   boolean canDelete, boolean canEdit, boolean canPost, boolean canAward) {
        GroupMembersFragment fragment = new GroupMembersFragment();
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        // The list is copied into the arguments, and a null list becomes an empty one, so members
        // is never null.
        args.putSerializable("members", items == null ? new ArrayList() : new ArrayList(items));
        args.putBoolean("canManage", canManage);
        args.putBoolean("canInvite", canInvite);
        args.putBoolean("canDelete", canDelete);
        args.putBoolean("canEdit", canEdit);
        args.putBoolean("canPost", canPost);
        args.putBoolean("onlyAdmins", canAward);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching activity must implement MembersHost, or this cast throws
        // ClassCastException.
        host = (MembersHost) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // host is null after detach. onLoadMore checks for that; the other host calls expect an
        // attached fragment.
        host = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over the arguments; both carry the keys that
        // onSaveInstanceState writes.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        groupId = args.getInt("groupId");
        members = (ArrayList) args.getSerializable("members");
        canManage = args.getBoolean("canManage");
        canInvite = args.getBoolean("canInvite");
        onlyAdmins = args.getBoolean("onlyAdmins");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragment_group_members, container, false);

        RecyclerView list = view.findViewById(ViewIds.members_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MembersAdapter(list, members, this, getContext());
        adapter.setListener(this);
        list.setAdapter(adapter);

        emptyText = view.findViewById(ViewIds.emptyText);
        emptyText.setText(AppUtils.translate("No members to show"));

        Switch adminsSwitch = view.findViewById(ViewIds.enableSwitch);
        adminsSwitch.setText(AppUtils.translate("Admins only"));
        adminsSwitch.setChecked(onlyAdmins);
        // The switch only passes the choice to the host, which does the filtering and reloading.
        adminsSwitch.setOnCheckedChangeListener((button, checked) -> host.setOnlyAdmins(checked));

        View inviteButton = view.findViewById(ViewIds.fab);
        // The label is set only when the button is a TextView. Its visibility and click handling
        // apply to any view type.
        if (inviteButton instanceof TextView)
            ((TextView) inviteButton).setText(AppUtils.translate("Invite"));
        inviteButton.setVisibility(canInvite ? View.VISIBLE : View.GONE);
        inviteButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), Activity_Invite.class);
            // Type 0 and the group id tell the invite screen which group to invite people to.
            intent.putExtra("type", 0);
            intent.putExtra(Activity_Invite.GROUP_ID_KEY, groupId);
            startActivity(intent);
        });

        showEmpty();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("groupId", groupId);
        ArrayList shown = new ArrayList(members);
        // ArrayList.remove(Object) drops the first null, which is the loading row. For example,
        // [a, b, null] is saved as [a, b].
        shown.remove(null);
        outState.putSerializable("members", shown);
        outState.putBoolean("canManage", canManage);
        outState.putBoolean("canInvite", canInvite);
        outState.putBoolean("onlyAdmins", onlyAdmins);
    }

    /**
     * Counts only real members, leaving out the loading row. The count decides whether the list is
     * empty and is used as the next page offset.
     */
    private int memberCount() {
        int count = 0;
        for (Object member : members)
            if (member != null) count++;
        return count;
    }

    private void showEmpty() {
        emptyText.setVisibility(memberCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** A further page of members arrived. */
    public void addMembers(ArrayList list) {
        // The loading row is removed before the new page is appended. An empty page turns off
        // load-more, so scrolling stops asking the host for more.
        adapter.removeLoadingItem();
        adapter.appendMembers(list);
        adapter.notifyDataSetChanged();
        if (list.isEmpty())
            adapter.disableLoadMore();
        showEmpty();
    }

    /** Whether the server has members past the ones shown. */
    public void setHasMore(boolean hasMore) {
        // This can arrive before the view and its adapter exist; in that case it is ignored.
        if (adapter == null)
            return;
        if (hasMore) adapter.resume();
        else adapter.disableLoadMore();
    }

    @Override
    public void onLoadMore() {
        if (host != null)
            host.requestMoreMembers(memberCount());
    }

    @Override
    public void onMemberSelected(Member member) {
        // Without manage rights, tapping a member does nothing.
        if (canManage)
            GroupMemberOptionsDialog.newInstance(member).show(getChildFragmentManager(), GroupMemberOptionsDialog.TAG);
    }

    @Override
    public void onMemberOptionSelected(int optionId, Member member) {
        // onItemRemoved reads this to choose between removing the row and flipping the admin flag.
        // A later choice overwrites it while an earlier task is still running.
        pendingOption = optionId;
        switch (optionId) {
            case 1:
                new RemovePersonTask((SchooxActivity) getActivity(), this, member, groupId).execute();
                break;
            case 2:
            case 3:
                // The task sends the opposite of the member's current admin state.
                new SetAdminTask(this, member.isAdmin(), member, groupId).execute();
                break;
            case 4: {
                Intent intent = new Intent(getActivity(), Activity_GroupBadges.class);
                // The session's academy id is cast to long because Activity_GroupBadges reads it
                // with getLong.
                intent.putExtra("academyId", (long) Application_Schoox.getInstance().getSession().getAcademyId());
                intent.putExtra("member", member);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /** The request of the pending option succeeded. */
    @Override
    public void onItemRemoved(Member member) {
        // The dialog works on a copy of the member, so the shown one is found by its id.
        Member shown = null;
        for (Object item : members)
            if (item != null && ((Member) item).getId() == member.getId()) shown = (Member) item;
        // If the member is no longer in the list, nothing is updated.
        if (shown == null)
            return;
        // Option 1 removes the row, updates the empty text and has the host refresh the group's
        // counts. Options 2 and 3 flip the admin flag in place without a reload.
        if (pendingOption == 1) {
            members.remove(shown);
            adapter.notifyDataSetChanged();
            showEmpty();
            host.refreshCounts();
        } else {
            shown.setAdmin(!shown.isAdmin());
            adapter.notifyDataSetChanged();
            // When the changed member is the current user, the host updates the user's own admin
            // state.
            if (shown.isMe())
                host.setAdmin(shown.isAdmin());
        }
    }

    /** The server answered without applying the change. */
    @Override
    public void onItemAdded(Member member) {
        AppUtils.showGenericError(getActivity());
    }

    @Override
    public void onError() {
        AppUtils.showGenericError(getActivity());
    }
}
