/*
 * Shows an AnnouncementPage as a home block: a horizontally paging list of announcement cards
 * under a header with an icon and a title, plus an optional "show more" link. The State made in
 * newInstance travels in the arguments Bundle and is written back in onSaveInstanceState. onCreate
 * restores it from the saved Bundle first and falls back to the arguments, so state is set before
 * onCreateView builds the views from it. The fragment is the listener for both the adapter and the
 * attachments dialog. Card taps open the announcements screen, attachment taps open the dialog,
 * and a chosen file is opened once PermissionHelper or the launcher result reports the permission
 * granted.
 */
package app.announcements;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import announcements.AttachmentsDialog;
import announcements.UploadedFile;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.announcements.Activity_Announcements;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;

import app.decorations.DividerDecoration;

public class AnnouncementsFragment extends Fragment
        implements AnnouncementsAdapter.Listener, AttachmentsDialog.Listener {

    /**
     * Stored under the key "state" in Bundles, so the page and every object it reaches are
     * serialized along with it.
     */
    public static class State implements Serializable {

        final long fromMillis;

        final long toMillis;

        final AnnouncementPage page;

        public State(long fromMillis, long toMillis, AnnouncementPage page) {
            this.fromMillis = fromMillis;
            this.toMillis = toMillis;
            this.page = page;
        }
    }

    private State state;

    private ImageView icon;
    private TextView title;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AnnouncementsAdapter adapter;
    private TextView showMoreLabel;
    private RelativeLayout announceButton;
    private FrameLayout showMoreContainer;
    /**
     * The file picked in the attachments dialog, kept so the permission callback can open it after
     * the launcher returns.
     */
    private UploadedFile pendingFile;

    /**
     * Set to this in onCreateView and passed to the adapter as its Listener.
     */
    private AnnouncementsFragment listener;

    public static AnnouncementsFragment newInstance(State state) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        AnnouncementsFragment fragment = new AnnouncementsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the "state" key written by both newInstance and onSaveInstanceState.
     */
    private void restoreState(Bundle stateBundle) {
        state = (State)stateBundle.getSerializable("state");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is recreated, the saved instance state takes priority over the
        // original arguments.
        restoreState(savedInstanceState==null?getArguments():savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout root's XML layout params are not resolved
        // against a container.
        View view = inflater.inflate(LayoutIds2.announcementsFragment, null);

        listener = this;

        setupViews(view);

        return view;

    }

    private void setupViews(View view) {
        // Any exception during setup is logged, and the views after the failing step are left
        // unset.
        try {
            Context ctx = getContext();

            recyclerView = view.findViewById(ViewIds.announcementsList);
            // The adapter shares the page's announcement list directly.
            adapter = new AnnouncementsAdapter(getActivity(), state.page.getAnnouncements(), listener);
            recyclerView.setAdapter(adapter);

            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

            // PagerSnapHelper makes the horizontal list come to rest on one card at a time.
            new PagerSnapHelper().attachToRecyclerView(recyclerView);

            recyclerView.setLayoutManager(layoutManager);
            // dpToPx of 0 gives a spacing of 0, so SpacingDecoration adds no offsets here.
            recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(ctx, 0)));
            recyclerView.addItemDecoration(new DividerDecoration(getContext()));

            title = view.findViewById(ViewIds.blockTitle);
            icon = view.findViewById(ViewIds.blockIcon);
            showMoreLabel = view.findViewById(ViewIds.showMoreLabel);
            showMoreLabel.setTypeface(AppUtils.defaultTypeface);
            showMoreContainer = view.findViewById(ViewIds.showMoreContainer);

            announceButton = view.findViewById(ViewIds.mainContainer);
            announceButton.setOnClickListener(announceClickListener);

            // Uses the flag that AnnouncementPage.fromJson derived from the show-more url.
            if (state.page.isShowMore()) {
                showMoreContainer.setVisibility(View.VISIBLE);
                showMoreLabel.setText(state.page.getShowMoreTitle());
            } else {
                showMoreContainer.setVisibility(View.GONE);
            }

            // Theme type 6 gets the card background colour and the alternate drawable; every other
            // theme gets the accent colour and the regular background.
            if (AppUtils.getThemeType(Application_Schoox.getInstance())!=6) {
                showMoreLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.accent));
                showMoreContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.showMoreBackground));
            } else {
                showMoreLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.cardBackground));
                showMoreContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.showMoreBackgroundAlt));
            }

            updateHeader(ctx);

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    private void updateHeader(Context ctx) {
        // The icon follows the first announcement only. An empty list shows the plain
        // announcement icon.
        int iconRes = !state.page.getAnnouncements().isEmpty() && ((Announcement)state.page.getAnnouncements().get(0)).isImportant() ? DrawableRes.importantIcon : DrawableRes.announcementIcon;
        // The title comes from getTitle, which the page inherits from HomeBlock.
        String headerTitle = state.page.getTitle();

        title.setText(headerTitle);
        title.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
        icon.setImageDrawable(ContextCompat.getDrawable(ctx, iconRes));
    }


    @Override
    public void onAttachmentsClick(ArrayList attachments) {
        // The tag names the dialog within this fragment's child fragment manager.
        AttachmentsDialog.newInstance(attachments).show(getChildFragmentManager(), "dialogAttachmentFiles");
    }



    @Override
    public void onAnnouncementClick(Announcement entity) {
        Intent intent = new Intent(getActivity(), Activity_Announcements.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("canAnnounce", Application_Schoox.getInstance().getUser().canAnnounce());
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    public void onFileSelected(UploadedFile file) {
        pendingFile = file;

        // Opens right away when the permission is already granted, otherwise waits for the launcher result
        if (PermissionHelper.requestPermission((SchooxActivity)getActivity(), permissionLauncher, 1)) {
            openFile(pendingFile);
        }
    }

    private void openFile(UploadedFile file) {
        // Uses the file's path and its original value, as returned by getFilepath and getOriginal.
        AppUtils.openFile(getContext(), file.getFilepath(), file.getOriginal(), null, true);
    }

    /**
     * Registered in a field initializer, which runs at construction, before the fragment is
     * created, as registerForActivityResult requires.
     */
    private ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
            result -> onPermissionResult(result));

    /**
     * When permission is denied nothing is opened, and pendingFile keeps its value until the next
     * file is selected.
     */
    private void onPermissionResult(Boolean granted) {
        if (granted) {
            openFile(pendingFile);
        } else {
            return;
        }
    }

    View.OnClickListener announceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), Activity_Announcements.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("canAnnounce", Application_Schoox.getInstance().getUser().canAnnounce());
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key that restoreState reads, before the superclass saves its own
        // state.
        outState.putSerializable("state", this.state);
        super.onSaveInstanceState(outState);
    }



    /**
     * Adds horizontal gaps between cards: the first item gets space on both sides and every other
     * item only on its right, so neighbouring cards are separated by a single gap.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // For example, with a spacing of 8 px, item 0 gets left 8 and right 8 and item 1 gets
            // right 8. This gives one leading gap of 8 and a gap of 8 after each card.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacing;
                outRect.right = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }
}
