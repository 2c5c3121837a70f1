/*
 * Bottom sheet offering up to two options, marking all items or only required items as completed,
 * and passing the chosen mode with a source id to a listener. newInstance fills the listener, the
 * source id and two visibility flags. onCreateView inflates the layout, sets translated labels,
 * wires each row and hides any row whose flag is false. onStart then opens the sheet fully.
 */
package app.dashboard3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.utils.AppUtils;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class MarkCompleteSheet extends BottomSheetDialogFragment {

    private TextView markAllLabel;
    private TextView markRequiredLabel;
    private RelativeLayout markAllButton;
    private RelativeLayout markRequiredButton;

    private OnOptionSelectedListener listener;
    private String sourceId;

    private View rootView;

    private boolean showMarkAll;
    private boolean showMarkRequired;

    private void bindViews(View view) {
        markAllLabel = view.findViewById(ViewIds.mark_all_text);
        markRequiredLabel = view.findViewById(ViewIds.mark_required_text);
        markAllButton = view.findViewById(ViewIds.mark_all_layout);
        markRequiredButton = view.findViewById(ViewIds.mark_required_layout);
    }

    /**
     * Each row gets its own lambda carrying a fixed mode string, markAll or markRequired, and that
     * string is what the listener receives as its type.
     */
    private View.OnClickListener createClickListener(String mode) {
        return (view) -> onOptionClicked(mode, view);
    }

    /**
     * Logs the click, then forwards the mode and the stored source id; with no listener it only
     * logs.
     */
    private void onOptionClicked(String mode, View view) {
        AppUtils.log("click pressed");

        if (listener != null) {
            listener.onOptionSelected(mode, sourceId);
        } else if (listener == null) {
            AppUtils.log("null listener");
        } else if (!(listener instanceof OnOptionSelectedListener)) {
            AppUtils.log("listener is not OnOptionSelectedListener");
        }
    }

    /**
     * The four values go into plain fields on the new instance rather than into an arguments
     * Bundle.
     */
    public static MarkCompleteSheet newInstance(OnOptionSelectedListener listener, String sourceId, boolean showMarkAll,boolean showMarkRequired) {
        MarkCompleteSheet markCompleteSheet = new MarkCompleteSheet();

        markCompleteSheet.listener = listener;
        markCompleteSheet.sourceId = sourceId;

        markCompleteSheet.showMarkAll = showMarkAll;
        markCompleteSheet.showMarkRequired = showMarkRequired;

        return markCompleteSheet;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(String type, String sourceId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.sheet_mark_complete,
                container, false);

        bindViews(rootView);

        markAllLabel.setText(AppUtils.translate("Mark all as completed"));
        markAllButton.setOnClickListener(createClickListener("markAll"));
        // A hidden row uses GONE, so it also takes no space in the sheet.
        markAllButton.setVisibility(showMarkAll ? View.VISIBLE : View.GONE);

        markRequiredLabel.setText(AppUtils.translate("Mark only required as completed"));
        markRequiredButton.setOnClickListener(createClickListener("markRequired"));
        markRequiredButton.setVisibility(showMarkRequired ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so rootView is already set. Its parent is the sheet container,
        // and switching that container's behavior to expanded opens the sheet at full height
        // instead of its peek height.
        BottomSheetBehavior.from((View) rootView.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
