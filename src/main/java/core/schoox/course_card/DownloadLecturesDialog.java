/*
 * Shows a full-screen dialog listing document lectures and passes the tapped lecture on to a
 * DownloadListener. The lecture list travels in the fragment arguments from newInstance and in the
 * saved state, both under the "lectures" key, so it survives recreation. onAttach finds the
 * listener on the parent fragment or else on the host activity, and onCreateDialog restores the
 * list and builds the views. Each row tap in LectureAdapter comes back through onLectureClick to
 * that listener.
 */
package core.schoox.course_card;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import app.discussion2.ContentItem;

import java.util.ArrayList;

public class DownloadLecturesDialog extends AppCompatDialogFragment implements LectureAdapter.LectureClickListener {
    private DownloadListener listener;

    private RelativeLayout header;
    private RecyclerView recyclerView;

    /**
     * Restored in onCreateDialog before setupViews hands it to the adapter, and written back in
     * onSaveInstanceState.
     */
    private ArrayList lectures;

    /**
     * Needs the inflated dialog layout and needs lectures already restored, since the adapter is
     * given the list here.
     */
    private void setupViews(final View view) {
        final Context context = getContext();

        // Setup header
        TextView headerTitle = view.findViewById(app.resources2.ViewIds.headerTitle);
        headerTitle.setTextColor(AppUtils.getHeaderTextColor());
        headerTitle.setText(AppUtils.translate("Download Document Lectures"));

        header = view.findViewById(app.resources2.ViewIds.header);
        header.setBackgroundColor(AppUtils.getHeaderBackgroundColor());

        ImageView closeButton = view.findViewById(app.resources2.ViewIds.closeButton);
        closeButton.setImageDrawable(AppUtils.getCloseDrawable());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Setup recyclerview
        recyclerView = view.findViewById(app.resources2.ViewIds.lecturesList);

        // The dialog itself is the adapter's click listener, which is why it implements
        // LectureClickListener.
        final LectureAdapter adapter = new LectureAdapter(this);
        recyclerView.setAdapter(adapter);

        final LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        // The list must be set before the RecyclerView first lays out, because
        // LectureAdapter.getItemCount reads it without a null check.
        adapter.setLectures(lectures);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, llm.getOrientation());
        Drawable divider = ContextCompat.getDrawable(context, app.resources2.DrawableRes.listDivider);
        // The divider drawable is tinted with the divider color before it becomes the item
        // decoration's drawable.
        DrawableCompat.setTint(divider, ContextCompat.getColor(context, app.resources2.ColorRes.dividerColor));
        itemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(itemDecoration);

        adapter.notifyDataSetChanged();
    }

    /**
     * The list is stored with putSerializable, so its elements must be serializable by the time
     * the fragment state is saved.
     */
    public static DownloadLecturesDialog newInstance(final ArrayList lectures) {
        final DownloadLecturesDialog dialog = new DownloadLecturesDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("lectures", lectures);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A listener that is already set is kept, so a later attach does not look it up again.
        if (listener != null)
            return;

        // A parent fragment takes priority over the activity; whichever is chosen must implement
        // DownloadListener, or the cast failure is rethrown with a message naming it.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            try {
                listener = (DownloadListener) parentFragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(parentFragment.toString() + " must implement Dialog_DownloadDocumentLectures.ActionListener");
            }

        } else {
            FragmentActivity activity = getActivity();
            try {
                listener = (DownloadListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement Dialog_DownloadDocumentLectures.ActionListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getContext();

        final View view = LayoutInflater.from(context).inflate(app.resources2.LayoutIds2.dialogDownloadDocumentLectures, null);

        // Saved state takes priority over the arguments, so after recreation the list comes from
        // onSaveInstanceState rather than from newInstance.
        if (savedInstanceState != null)
            lectures = (ArrayList) savedInstanceState.getSerializable("lectures");
        else
            lectures = (ArrayList) getArguments().getSerializable("lectures");

        setupViews(view);

        return new AlertDialog.Builder(context, app.resources2.StyleIds2.dialogTheme)
                .setView(view)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("lectures", lectures);
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Runs after super.onStart, so the dialog already exists; its window is stretched to
            // match the parent in both width and height.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onLectureClick(ContentItem lecture) {
        // Passes the lecture from LectureAdapter on unchanged; listener is set in onAttach, which
        // runs before any row can be tapped.
        listener.onDownloadLecture(lecture);
    }

    public interface DownloadListener {
        void onDownloadLecture(final ContentItem lecture);
    }
}
