package sorting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

/**
 * Lists the sorting fields with the direction of the one sorted by. Picking that field again
 * turns its direction round; picking another field sorts by it ascending. The host activity,
 * a SortingListener, gets the field's key and the new direction (1 ascending, 0 descending).
 */
public class SortDialogFragment extends DialogFragment {

    public interface SortingListener {
        void onSortingChanged(String field, int direction);
    }

    public static SortDialogFragment newInstance(ArrayList<SortingField> fields) {
        SortDialogFragment fragment = new SortDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("sortingFields", fields);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<SortingField> fields = (ArrayList<SortingField>) requireArguments().getSerializable("sortingFields");
        String[] labels = new String[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            SortingField field = fields.get(i);
            labels[i] = field.title + (field.order == 1 ? " \u2191" : field.order == 0 ? " \u2193" : "");
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(AppUtils.translate("Sort by"))
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SortingField field = fields.get(which);
                        int direction = field.order == 1 ? 0 : 1;
                        if (getActivity() instanceof SortingListener)
                            ((SortingListener) getActivity()).onSortingChanged(field.key, direction);
                    }
                })
                .create();
    }
}
