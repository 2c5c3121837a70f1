/*
 * Shows a full-screen dialog that lists attachment files and reports the one the user taps. A
 * static factory stores the list in the arguments bundle, and onCreateDialog reads it back from
 * saved state after recreation or from the arguments otherwise. It then inflates the layout and
 * hands the list to an ItemAdapter through setupViews. The adapter calls onItemSelected, which
 * forwards the file to the Listener resolved in onAttach and closes the dialog.
 * onSaveInstanceState writes the list under the same key, so a recreated dialog keeps its
 * contents.
 */
package announcements;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

public class AttachmentsDialog extends AppCompatDialogFragment implements ItemAdapter.ItemSelectListener {

    /**
     * Host callback, set in onAttach from the parent fragment or else the activity; onItemSelected
     * calls it without a null check.
     */
    private Listener listener;
    private FrameLayout frame;
    /**
     * Raw list handed to ItemAdapter, which reads its elements as UploadedFile when binding; it is
     * saved and restored under the key attachment_files.
     */
    private ArrayList files;
    private RecyclerView recycler;

    /**
     * Runs from onCreateDialog after files is loaded, so the adapter holds a list before the first
     * layout; ItemAdapter.getItemCount reads that list directly and would fail on null.
     */
    private void setupViews(View rootView) {
        Context context = getContext();

        TextView title = rootView.findViewById(ViewIds.dialog_title);
        title.setTextColor(AppUtils.getTextColor());
        title.setText(AppUtils.translate("Download Attachments"));

        frame = rootView.findViewById(ViewIds.header_frame);
        frame.setBackgroundColor(AppUtils.getBackgroundColor());

        ImageView close = rootView.findViewById(ViewIds.close_button);
        close.setImageDrawable(AppUtils.getCloseDrawable());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recycler = rootView.findViewById(ViewIds.files_list);

        ItemAdapter adapter = new ItemAdapter(this);
        recycler.setAdapter(adapter);

        LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layout);

        adapter.setItems(files);

        DividerItemDecoration divider = new DividerItemDecoration(context, layout.getOrientation());
        // The divider drawable is tinted before it is given to the decoration, so every row
        // separator is drawn in the divider color.
        Drawable icon = ContextCompat.getDrawable(context, DrawableRes.divider);
        DrawableCompat.setTint(icon, ContextCompat.getColor(context, ColorRes.divider_color));
        divider.setDrawable(icon);
        recycler.addItemDecoration(divider);

        // ItemAdapter.setItems does not notify on its own, so this call is what makes the list
        // appear.
        adapter.notifyDataSetChanged();
    }

    public static AttachmentsDialog newInstance(ArrayList files) {
        AttachmentsDialog f = new AttachmentsDialog();

        Bundle args = new Bundle();
        // Storing the list as a Serializable in the arguments lets it survive fragment recreation;
        // the key matches the reads in onCreateDialog.
        args.putSerializable("attachment_files", files);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onItemSelected(UploadedFile item) {
        listener.onFileSelected(item);
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A listener that is already set is kept, so a repeated attach skips the lookup.
        if (listener != null) {
            return;
        }
        // A dialog shown from a fragment reports to that fragment; otherwise the hosting activity
        // must implement Listener, and a host that doesn't causes a ClassCastException that names
        // the host.
        Fragment f = getParentFragment();
        if (f != null) {
            try {
                listener = (AttachmentsDialog.Listener) f;
            } catch (ClassCastException e) {
                throw new ClassCastException(f.toString() + " must implement Dialog_AttachmentFiles.ActionListener");
            }
        } else {
            FragmentActivity a = getActivity();

            try {
                listener = (AttachmentsDialog.Listener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement Dialog_AttachmentFiles.ActionListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        // Inflated without a parent because the AlertDialog supplies the window the view is placed
        // in.
        View rootView = LayoutInflater.from(context).inflate(LayoutIds2.dialog_attachment_files, null);

        // Saved state takes priority over the arguments, so a recreated dialog uses the list
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            files = (ArrayList) savedInstanceState.getSerializable("attachment_files");
        } else {
            files = (ArrayList) getArguments().getSerializable("attachment_files");
        }

        setupViews(rootView);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds2.dialog_theme);
        builder.setView(rootView);
        AlertDialog dialog = builder.create();

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("attachment_files", files);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can return null when the fragment is not shown as a dialog; otherwise the
        // window is stretched to match the parent in both directions.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Implemented by the host fragment or activity to receive the chosen file.
     */
    public interface Listener {

        void onFileSelected(UploadedFile item);

    }

}
