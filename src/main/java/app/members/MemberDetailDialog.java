/*
 * Shows a dialog with the title of one ChainActivity. newInstance stores the activity in the
 * fragment arguments and onCreate reads it back. onCreateDialog inflates the layout, builds an
 * AlertDialog around it and fills the views. onCreate runs before onCreateDialog, so activity is
 * set by the time bindViews uses it.
 */
package app.members;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.dashboard.model.ChainActivity;

import core.schoox.utils.AppUtils;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class MemberDetailDialog extends AppCompatDialogFragment {

    private ChainActivity activity;

    /**
     * Create instances only here; a dialog built without these arguments has null arguments, and
     * onCreate fails when reading them.
     */
    public static MemberDetailDialog newInstance(ChainActivity activity) {
        MemberDetailDialog dialog = new MemberDetailDialog();
        Bundle args = new Bundle();
        args.putSerializable("activity", activity);
        dialog.setArguments(args);
        return dialog;
    }

    private void restoreActivity(Bundle bundle) {
        activity = (ChainActivity) bundle.getSerializable("activity");
    }

    private void bindViews(View view) {
        Context context = getContext();
        TextView activityName = view.findViewById(ViewIds.activity_title);
        TextView nameView = view.findViewById(ViewIds.detail_name);
        ImageView iconView = view.findViewById(ViewIds.detail_icon);
        TextView unitView = view.findViewById(ViewIds.detail_unit);

        // The message is preferred as the title and the name is used only when the message test
        // returns null; when both tests return null the title keeps the layout's own text.
        if (AppUtils.isStringEmpty(activity.getMessage()) != null) {
            activityName.setText(activity.getMessage());
        } else if (AppUtils.isStringEmpty(activity.getName()) != null) {
            activityName.setText(activity.getName());
        }

        // Name, icon and unit views are always hidden, so only the title is shown.
        iconView.setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);
        unitView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are kept across recreation, and this class never writes "activity" into
        // saved state, so the activity is always read from the arguments.
        restoreActivity(getArguments());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        // Inflated with no parent because the dialog window does not exist yet; the builder's
        // setView supplies the container.
        View view = LayoutInflater.from(context).inflate(LayoutIds2.activity_detail_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        bindViews(view);
        return dialog;
    }

}
