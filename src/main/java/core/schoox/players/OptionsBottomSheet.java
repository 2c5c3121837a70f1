/*
 * Shows a list of string options in a bottom sheet dialog as full-width centred rows, with the row
 * at the preselected index in bold. newInstance keeps the listener, list and index on the fragment
 * and in its arguments, onCreate restores them after recreation, and onCreateView builds one row
 * per option tagged with its position. Tapping a row dismisses the sheet and reports that option's
 * text and index to the listener. After the first layout pass the sheet is forced to its expanded
 * state.
 */
package core.schoox.players;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.ColorRes;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class OptionsBottomSheet extends BottomSheetDialogFragment {


    private View rootView;
    private OptionListener listener;
    private ArrayList options;
    private String selectedItem;
    /**
     * With -1, or any value outside 0 to size-1, no row is drawn bold.
     */
    private int selectedIndex = -1;

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            // The tag set in onCreateView is the row's position, so it indexes options directly.
            int i = (int) v.getTag();
            // The third argument is the selectedItem field, which newInstance sets to null.
            listener.onOptionSelected((String) options.get(i), i, selectedItem);
        }
    };


    /**
     * Items must be Strings, since rows cast them to CharSequence and clicks to String. For
     * example, options A, B, C with selectedIndex 1 shows B in bold, and tapping C calls
     * onOptionSelected("C", 2, null).
     */
    public static OptionsBottomSheet newInstance(OptionListener listener, ArrayList options, int selectedIndex) {
        OptionsBottomSheet fragment = new OptionsBottomSheet();
        fragment.listener = listener;
        fragment.options = options;
        fragment.selectedItem = null;
        fragment.selectedIndex = selectedIndex;
        // Kept in the arguments too, so a sheet the system recreates builds the same rows
        Bundle args = new Bundle();
        args.putSerializable("options", options);
        args.putInt("selectedIndex", selectedIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system through the default constructor: the rows come back from the
        // arguments and the listener from the screen that shows the sheet
        if (options == null) {
            options = (ArrayList) getArguments().getSerializable("options");
            selectedIndex = getArguments().getInt("selectedIndex");
            Object host = getParentFragment() != null ? getParentFragment() : getActivity();
            if (host instanceof OptionListener)
                listener = (OptionListener) host;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.optionsBottomSheet, container, false);
        ViewGroup optionsLayout = (LinearLayout) rootView.findViewById(ViewIds.optionsLayout);

        // Rows are added in list order, so row k sits at position k and carries tag k.
        for (int k = 0; k < options.size(); k++) {
            TextView text1 = new TextView(Application_Schoox.getInstance());
            text1.setText((CharSequence) options.get(k));
            text1.setTextColor(getResources().getColor(ColorRes.text));
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text1.setGravity(Gravity.CENTER);
            if (k == selectedIndex) {
                text1.setTypeface(AppUtils.typeface, Typeface.BOLD);
            }
            // Each row is 54dp tall, converted to pixels for the device density.
            text1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(Application_Schoox.getInstance(), 54)));
            text1.setTag(k);
            text1.setOnClickListener(itemClickListener);
            optionsLayout.addView(text1);
        }
        // Open the sheet fully expanded once it has been laid out
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first means the sheet is expanded only after the first layout,
                // not on every later relayout.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                AppCompatDialog d = (BottomSheetDialog) OptionsBottomSheet.this.getDialog();
                if (d != null) {
                    // The dialog places the content inside this Material container, whose
                    // behaviour controls whether the sheet is collapsed or expanded.
                    FrameLayout b = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                    if (b != null) {
                        BottomSheetBehavior.from(b).setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }
        });
        return rootView;
    }

    public interface OptionListener {
        /**
         * Receives the tapped option's text, its position in the list, and the sheet's
         * selectedItem value.
         */
        void onOptionSelected(String item, int index, String selectedItem);
    }

}
