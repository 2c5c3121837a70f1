/*
 * Shows a bottom sheet of actions for one group member and reports the chosen action's integer
 * code, with that member, to a listener, then closes. newInstance stores the member in the
 * arguments. onAttach resolves the listener from the parent fragment, or from the activity when
 * there is no parent. onCreateView reads the member back and shows each option only when the
 * member's permission flags allow it.
 */
package core.schoox.groups;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import core.schoox.utils.AppUtils;
import app.groups.Member;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class GroupMemberOptionsDialog extends BottomSheetDialogFragment {
    public static final String TAG = "h";

    private MemberOptionListener listener;
    private Member member;

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the option code set in addOption: 0 view profile, 1 remove from group,
            // 2 add admin, 3 remove admin, 4 award badge.
            int which = (int) v.getTag();
            listener.onMemberOptionSelected(which, member);
            dismiss();
        }
    };

    private void addOption(View v, int viewId, String label, int which, boolean visible) {
        TextView textView = v.findViewById(viewId);
        textView.setText(label);
        textView.setTag(which);
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        textView.setOnClickListener(optionClickListener);
    }

    public static GroupMemberOptionsDialog newInstance(Member member) {
        GroupMemberOptionsDialog fragment = new GroupMemberOptionsDialog();
        Bundle args = new Bundle();
        args.putSerializable("groupMember", member);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A listener kept from an earlier attach of this same instance is reused instead of being
        // looked up again.
        if (listener != null) {
            // Listener already set
            return;
        }

        Fragment parent = getParentFragment();
        if (parent != null) {
            try {
                listener = (MemberOptionListener) parent;
            } catch (ClassCastException e) {
                // Rethrown with a message naming the parent fragment that lacks the interface.
                throw new ClassCastException(parent.toString()
                        + " must implement Dialog_GroupOptions.OnOptionSelectedListener");
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                listener = (MemberOptionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement Dialog_GroupOptions.OnOptionSelectedListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.dialog_member_options, container, false);

        member = (Member) getArguments().getSerializable("groupMember");

        // View profile is passed visible=false, so it is always hidden and code 0 never fires from
        // this sheet.
        addOption(v, ViewIds.view_profile_option, AppUtils.translate("View profile"), 0, false);
        addOption(v, ViewIds.award_badge_option, AppUtils.translate("Award a Badge"), 4, member.canAwardBadge());

        // Add Admin and Remove Admin both need canBeAddedAsAdmin and split on isAdmin, so at most
        // one of them shows.
        addOption(v, ViewIds.add_admin_option, AppUtils.translate("Add as Admin"), 2, member.canBeAddedAsAdmin() && !member.isAdmin());
        addOption(v, ViewIds.remove_admin_option, AppUtils.translate("Remove Admin"), 3, member.canBeAddedAsAdmin() && member.isAdmin());
        // Hidden for the current user even when canDeletePerson is true.
        addOption(v, ViewIds.remove_member_option, AppUtils.translate("Remove from Group"), 1, member.canDeletePerson() && !member.isMe());

        return v;
    }

    /* Public interface */

    interface MemberOptionListener {
        void onMemberOptionSelected(int optionId, Member member);
    }
}
