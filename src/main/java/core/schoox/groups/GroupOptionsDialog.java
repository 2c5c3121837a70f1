/*
 * Shows a bottom sheet of group-level actions and reports the chosen action's integer code to the
 * hosting activity, then closes. newInstance places the GroupPermissions in the arguments, and
 * onAttach takes the activity as the listener. onCreateView labels five rows, tags each with its
 * code and shows only those the permissions allow. Unlike the member and photo sheets, this sheet
 * never uses a parent fragment as the listener.
 */
package core.schoox.groups;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import core.schoox.utils.AppUtils;
import app.groups.GroupPermissions;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class GroupOptionsDialog extends BottomSheetDialogFragment
{
    /**
     * Implemented by the hosting activity, which receives 0 edit group, 1 edit logo, 4 delete, 5
     * leave or 6 pending requests.
     */
    interface GroupOptionListener {
        void onGroupOptionSelected(int optionId);
    }

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the code assigned to the tapped row in onCreateView.
            int which = (int) v.getTag();
            listener.onGroupOptionSelected(which);
            dismiss();
        }
    };

    public static GroupOptionsDialog newInstance(GroupPermissions permissions) {
        GroupOptionsDialog fragment = new GroupOptionsDialog();
        Bundle args = new Bundle();
        args.putSerializable("permissions", permissions);
        fragment.setArguments(args);

        return fragment;
    }

    private GroupOptionListener listener;
    private GroupPermissions permissions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        try {
            // A host activity without the interface fails here with a ClassCastException naming
            // the activity, so attaching fails before any option can be tapped.
            listener = (GroupOptionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Dialog_GroupOptions.OnOptionSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.dialog_group_options, container, false);

        // Requires the arguments set by newInstance.
        permissions = (GroupPermissions) getArguments().getSerializable("permissions");

        TextView item1Label = v.findViewById(ViewIds.edit_group_label);
        item1Label.setTypeface(AppUtils.defaultTypeface);
        item1Label.setText(AppUtils.translate("Edit Group"));
        RelativeLayout group1Item = v.findViewById(ViewIds.edit_group_item);
        // The row layout, not the label, carries the tag and click listener.
        group1Item.setTag(0);
        group1Item.setOnClickListener(optionClickListener);

        TextView item2Label = v.findViewById(ViewIds.edit_logo_label);
        item2Label.setTypeface(AppUtils.defaultTypeface);
        item2Label.setText(AppUtils.translate("Edit Logo"));
        RelativeLayout group2Item = v.findViewById(ViewIds.edit_logo_item);
        group2Item.setTag(1);
        group2Item.setOnClickListener(optionClickListener);

        TextView item3Label = v.findViewById(ViewIds.delete_group_label);
        item3Label.setTypeface(AppUtils.defaultTypeface);
        item3Label.setText(AppUtils.translate("Delete Group"));
        RelativeLayout group3Item = v.findViewById(ViewIds.delete_group_item);
        // The codes are not consecutive: 2 and 3 are not used here, and delete is 4.
        group3Item.setTag(4);
        group3Item.setOnClickListener(optionClickListener);

        TextView item4Label = v.findViewById(ViewIds.leave_group_label);
        item4Label.setTypeface(AppUtils.defaultTypeface);
        item4Label.setText(AppUtils.translate("Leave Group"));
        RelativeLayout group4Item = v.findViewById(ViewIds.leave_group_item);
        group4Item.setTag(5);
        group4Item.setOnClickListener(optionClickListener);

        TextView item5Label = v.findViewById(ViewIds.pending_requests_label);
        item5Label.setTypeface(AppUtils.defaultTypeface);
        item5Label.setText(AppUtils.translate("Pending Requests"));
        RelativeLayout group5Item = v.findViewById(ViewIds.pending_requests_item);
        group5Item.setTag(6);
        group5Item.setOnClickListener(optionClickListener);

        // Visibility is applied after all rows are wired, so a hidden row still has its tag and
        // listener but cannot be tapped, and GONE also removes its space from the sheet.
        group1Item.setVisibility(permissions.isHasEditGroup() ? View.VISIBLE : View.GONE);
        group2Item.setVisibility(permissions.isHasEditImage() ? View.VISIBLE : View.GONE);
        group3Item.setVisibility(permissions.isHasDelete() ? View.VISIBLE : View.GONE);
        group4Item.setVisibility(permissions.isHasLeave() ? View.VISIBLE : View.GONE);
        group5Item.setVisibility(permissions.isHasPendingRequests() ? View.VISIBLE : View.GONE);

        return v;
    }

}
