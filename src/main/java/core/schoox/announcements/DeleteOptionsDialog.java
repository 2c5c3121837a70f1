/*
 * A bottom sheet offering two delete choices for one announcement. The constructor flags decide
 * which choice is visible. A tap reports "delete_for_me" or "delete_for_all", together with the
 * announcement id, to the listener and then dismisses the sheet. State comes only from the
 * constructor, so the sheet must be built with the four-argument constructor before it is shown.
 */
package core.schoox.announcements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.utils.AppUtils;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class DeleteOptionsDialog extends BottomSheetDialogFragment {

    private DeleteOptionListener adapterListener;
    private boolean canDeleteForMe;
    private boolean canDeleteForAll;
    private long announcementId;
    private LinearLayout removeForMeContainer;
    private LinearLayout deleteForAllContainer;
    private TextView removeForMeLabel;
    private TextView deleteForAllLabel;

    /**
     * State is passed through the constructor, not arguments, so a system-recreated dialog would
     * not have it; the public no-argument constructor lets the system recreate it.
     */
    public DeleteOptionsDialog() {
    }

    /**
     * The listener must be non-null before either option can be tapped, because the click handlers
     * call it without a check.
     */
    DeleteOptionsDialog(DeleteOptionListener adapterListener, boolean canDeleteForMe, boolean canDeleteForAll, long announcementId) {
        this.adapterListener = adapterListener;
        this.canDeleteForMe = canDeleteForMe;
        this.canDeleteForAll = canDeleteForAll;
        this.announcementId = announcementId;
    }

    /**
     * Receives the option string ("delete_for_me" or "delete_for_all") together with the
     * announcement id given to the constructor.
     */
    public interface DeleteOptionListener {
        void onDeleteOption(String deleteOption, long announcementId);
    }

    /**
     * Has to run before onCreateView touches the label and container fields.
     */
    private void bindViews(View view) {
        removeForMeContainer = view.findViewById(ViewIds.removeForMeLayout);
        deleteForAllContainer = view.findViewById(ViewIds.deleteForAllLayout);
        removeForMeLabel = view.findViewById(ViewIds.removeForMeText);
        deleteForAllLabel = view.findViewById(ViewIds.deleteForAllText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.deleteOptionsSheet, container, false);

        bindViews(view);

        removeForMeLabel.setText(AppUtils.translate("Remove for Myself"));
        // With both flags false, both options are hidden and the sheet offers no choice.
        removeForMeContainer.setVisibility(canDeleteForMe ? View.VISIBLE : View.GONE);
        removeForMeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss(), so it sees the choice while the sheet is
                // still attached.
                adapterListener.onDeleteOption("delete_for_me", announcementId);
                dismiss();
            }
        });

        deleteForAllLabel.setText(AppUtils.translate("Delete for Everyone"));
        deleteForAllContainer.setVisibility(canDeleteForAll ? View.VISIBLE : View.GONE);
        deleteForAllContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterListener.onDeleteOption("delete_for_all", announcementId);
                dismiss();
            }
        });

        return view;
    }
}
