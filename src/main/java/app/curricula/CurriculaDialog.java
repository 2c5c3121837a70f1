/*
 * Shows a full-screen dialog that lists curricula and returns the one the user picks. newInstance
 * puts the list into the fragment arguments. onAttach resolves who receives the result, and
 * onCreateDialog reads the list back, inflates the layout and builds the header, the close button
 * and the divided vertical list in setupViews. A tap in CurriculaAdapter calls
 * onCurriculumSelected, which forwards the item to CurriculaDialogListener and closes the dialog.
 * onSaveInstanceState writes the list under the same "curricula" key, so a recreated dialog
 * rebuilds from its saved state.
 */
package app.curricula;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.CurriculumLinkFactory;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

public class CurriculaDialog extends AppCompatDialogFragment implements CurriculaAdapter.OnCurriculumSelectedListener {
    /**
     * This raw list is expected to hold CurriculumLinkFactory items, because CurriculaAdapter
     * casts each entry to that type. It is filled in onCreateDialog before setupViews reads it.
     */
    private ArrayList curricula;
    private RecyclerView recyclerView;
    private FrameLayout container;
    /**
     * Resolved in onAttach and used in onCurriculumSelected; a value that is already set is kept
     * across later attaches.
     */
    private CurriculaDialogListener listener;

    private void setupViews(View base) {
        Context context = getContext();

        TextView title = base.findViewById(ViewIds.title);
        title.setTextColor(AppUtils.getHeaderTextColor());
        title.setText(AppUtils.translate("Learning paths"));

        container = base.findViewById(ViewIds.header);
        container.setBackgroundColor(AppUtils.getHeaderBackgroundColor());

        ImageView closeIcon = base.findViewById(ViewIds.closeButton);
        closeIcon.setImageDrawable(AppUtils.getCloseIcon());
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView = base.findViewById(ViewIds.recyclerView);

        CurriculaAdapter adapter = new CurriculaAdapter(this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The list is given to the adapter after it has been attached to the RecyclerView. The
        // notifyDataSetChanged call at the end of this method makes the rows draw.
        adapter.setItems(curricula);

        DividerItemDecoration divider = new DividerItemDecoration(context, layoutManager.getOrientation());
        Drawable dividerDrawable = ContextCompat.getDrawable(context, DrawableRes.listDivider);
        // The divider drawable is tinted with the default tint color before DividerItemDecoration
        // uses it.
        DrawableCompat.setTint(dividerDrawable, ContextCompat.getColor(context, ColorRes.defaultTint));
        divider.setDrawable(dividerDrawable);
        recyclerView.addItemDecoration(divider);

        adapter.notifyDataSetChanged();
    }

    public interface CurriculaDialogListener {
        void onCurriculumPicked(CurriculumLinkFactory referencedCurriculum);
    }

    /**
     * The list travels in the arguments Bundle under "curricula". onCreateDialog and
     * onSaveInstanceState use the same key, so all three must stay in step.
     */
    public static CurriculaDialog newInstance(ArrayList curricula) {
        CurriculaDialog dialog = new CurriculaDialog();
        Bundle args = new Bundle();
        args.putSerializable("curricula", curricula);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCurriculumSelected(CurriculumLinkFactory curriculum) {
        listener.onCurriculumPicked(curriculum);
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // An early return keeps a listener that was already resolved, so the lookup only runs the
        // first time.
        if (listener != null) {
            return;
        }

        // A parent fragment takes priority over the activity. When the dialog was shown from a
        // child fragment manager, the parent fragment must implement CurriculaDialogListener.
        Fragment parentFragment = getParentFragment();

        if (parentFragment != null) {
            try {
                listener = (CurriculaDialogListener) parentFragment;
            } catch (ClassCastException e) {
                // A failed cast is thrown again with a message that names the host which failed to
                // implement the interface, so the error fails fast at attach time.
                throw new ClassCastException(parentFragment.toString() + " must implement Dialog_Curricula.ActionListener");
            }
        } else {
            FragmentActivity activity = getActivity();

            try {
                listener = (CurriculaDialogListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement Dialog_Curricula.ActionListener");
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = getContext();
        View base = LayoutInflater.from(context).inflate(LayoutIds2.curriculaDialog, null);

        // After recreation the list comes from savedInstanceState, which onSaveInstanceState
        // filled. On first creation it comes from the newInstance arguments.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;

        // The list must be in place before setupViews, because setupViews hands it to the adapter.
        curricula = (ArrayList) args.getSerializable("curricula");

        setupViews(base);

        AlertDialog dialog = new AlertDialog.Builder(context, StyleIds2.dialogTheme)
                .setView(base).create();

        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current list so that the lookup in onCreateDialog still finds it after the
        // fragment is recreated.
        outState.putSerializable("curricula", curricula);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // The dialog window exists only once the dialog has been created, so the size is set in
        // onStart. MATCH_PARENT in both directions makes the dialog cover the screen.
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
