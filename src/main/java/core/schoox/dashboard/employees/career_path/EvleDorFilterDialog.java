/*
 * Shows the two name sorts as single-choice items, preselecting from the order of the first
 * sorting passed in. Either button builds a copy of that list with a fresh name sort in slot 0 and
 * hands it to the listener. The highlighted choice survives recreation through saved state.
 */
package core.schoox.dashboard.employees.career_path;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Sort dialog of the career paths dashboard: careers by name, ascending or descending. Apply
 * hands back the list with the chosen sort in slot 0; Reset hands back the default (ascending,
 * value 2, as the dashboard starts) flagged as a reset.
 */
public class EvleDorFilterDialog extends AppCompatDialogFragment {

    public interface FilterListener {
        void onFiltersApplied(List<S_Sorting> sorting, boolean reset);
    }

    private static final String STATE_CHECKED = "checked";

    private List<S_Sorting> sortings;
    private FilterListener listener;
    private int checkedItem;

    /**
     * Copies the list, so changes made here never reach the caller's list. The listener lives only
     * in a field, so after the framework recreates the dialog it is null and deliver falls back to
     * the parent fragment.
     */
    public static EvleDorFilterDialog newInstance(List<S_Sorting> sortings, FilterListener listener) {
        EvleDorFilterDialog dialog = new EvleDorFilterDialog();
        dialog.sortings = new ArrayList<>(sortings);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = {AppUtils.translate("Name") + " (A-Z)", AppUtils.translate("Name") + " (Z-A)"};
        // Order 1 sorts descending; any other value ascending.
        checkedItem = sortings != null && !sortings.isEmpty() && sortings.get(0).getOrder() == 1 ? 1 : 0;
        // A saved choice overrides the one derived from the sortings, so a rotation keeps what the
        // user picked but has not yet applied.
        if (savedInstanceState != null) checkedItem = savedInstanceState.getInt(STATE_CHECKED, checkedItem);
        return new AlertDialog.Builder(requireContext())
                .setTitle(AppUtils.translate("Sort by"))
                .setSingleChoiceItems(labels, checkedItem, (d, which) -> checkedItem = which)
                .setPositiveButton(AppUtils.translate("Apply"), (d, which) -> deliver(checkedItem == 1 ? 1 : 2, false))
                .setNeutralButton(AppUtils.translate("Reset"), (d, which) -> deliver(2, true))
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CHECKED, checkedItem);
    }

    /**
     * With no listener and no parent implementing FilterListener, the choice is dropped.
     * Otherwise, for sortings [price, date] and Apply on Z-A, the result is [name with order 1,
     * date]; a null or empty list becomes just [name].
     */
    private void deliver(int order, boolean reset) {
        FilterListener target = listener;
        Fragment parent = getParentFragment();
        if (target == null && parent instanceof FilterListener) target = (FilterListener) parent;
        if (target == null) return;
        List<S_Sorting> result = sortings == null ? new ArrayList<>() : new ArrayList<>(sortings);
        S_Sorting sort = new S_Sorting(order, "name", 0, AppUtils.translate("Name"));
        if (result.isEmpty()) result.add(sort);
        else result.set(0, sort);
        target.onFiltersApplied(result, reset);
    }
}
