/*
 * Shows a horizontal strip of inbox threads on a home screen, built from an InboxState that
 * newInstance stores as a serialized argument. onCreate restores that state from the saved bundle
 * when there is one, otherwise from the arguments. onSaveInstanceState writes it back under the
 * same "state" key, so setupViews, called from onCreateView, can always read state.page. The
 * fragment is the adapter's ThreadClickListener, so a thread tap opens the single-thread screen.
 * The show-more button opens the full inbox for state.academyId.
 */
package app.inbox;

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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.inbox.Activity_Inbox;
import core.schoox.inbox.Activity_SingleThread;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.io.Serializable;

import app.decorations.DividerDecoration;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class HomeInboxFragment extends Fragment implements ThreadAdapter.ThreadClickListener {

    private InboxState state;
    private RecyclerView threadList;
    private ThreadAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView showMoreText, titleView;
    private ImageView iconView;
    private FrameLayout inboxButton;
    /**
     * Assigned in onCreateView before setupViews runs, because setupViews hands it to the adapter
     * as the click listener; swapping that order would give the adapter a null listener.
     */
    private HomeInboxFragment self;

    /**
     * Any exception while wiring the views is logged and swallowed, so a missing view or a null
     * state skips the remaining steps instead of crashing the screen.
     */
    private void setupViews(View view) {
        try {
            Context context = getContext();
            threadList = view.findViewById(ViewIds.inboxThreadList);
            // The adapter keeps a reference to the page's item list, so the list must hold only
            // ThreadItem objects.
            adapter = new ThreadAdapter(context, state.page.getItems(), self);
            threadList.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            threadList.setLayoutManager(layoutManager);
            // The spacing value given here becomes the gap that SpacingDecoration puts to the
            // right of every card, and also to the left of the first card.
            threadList.addItemDecoration(
                    new HomeInboxFragment.SpacingDecoration(
                            AppUtils.toPixels(context, 0)));
            threadList.addItemDecoration(
                    new DividerDecoration(getContext()));
            titleView = view.findViewById(ViewIds.inboxTitle);
            titleView.setText(state.page.getTitle());
            titleView.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
            iconView = view.findViewById(ViewIds.inboxIcon);
            showMoreText = view.findViewById(ViewIds.inboxShowMoreText);
            inboxButton = view.findViewById(ViewIds.inboxShowMoreButton);
            // Extras are read when the tap happens, so the intent always carries the academy id of
            // the current state.
            inboxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(getActivity(), Activity_Inbox.class);
                    in.putExtra("academyId", state.academyId);
                    in.putExtra("isHomePrevious", true);
                    in.putExtra("action", "get_inbox");
                    startActivity(in);
                }
            });
            // isShowMore is true only when the parsed page had a "showMore" object, so the button
            // and its title appear only then.
            if (state.page.isShowMore()) {
                inboxButton.setVisibility(View.VISIBLE);
                showMoreText.setText(state.page.getShowMoreTitle());
            } else {
                inboxButton.setVisibility(View.GONE);
            }
            // Colour scheme value 6 selects the alternate text colour and button background; any
            // other value uses the default pair.
            if (AppUtils.getColorScheme(Application_Schoox.getInstance()) == 6) {
                showMoreText.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.alternateThemeText));
                inboxButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.alternateThemeButton));
            } else {
                showMoreText.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.defaultThemeText));
                inboxButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.defaultThemeButton));
            }
            iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.inboxIcon));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    /**
     * The state goes through the argument bundle so that it survives recreation; InboxState, its
     * ThreadPage and every ThreadItem must therefore stay Serializable.
     */
    public static HomeInboxFragment newInstance(InboxState state) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        HomeInboxFragment fragment = new HomeInboxFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If the bundle lacks the "state" key, the cast yields null and setupViews later fails inside
     * its catch block.
     */
    private void restoreState(Bundle state) {
        this.state = (InboxState) state.getSerializable("state");
    }

    @Override
    public void onThreadClick(ThreadItem threadItem) {
        Intent intent = new Intent(getActivity(), Activity_SingleThread.class);
        Bundle b = new Bundle();
        b.putInt("messageId", threadItem.getId());
        b.putBoolean("read", false);
        b.putString("subject", threadItem.getSubject());
        intent.putExtras(b);
        getActivity().startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation savedInstanceState is null and the arguments from newInstance are
        // used; after recreation the bundle from onSaveInstanceState takes over.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the inflated root are ignored and the
        // RecyclerView host decides the size.
        View view = inflater.inflate(LayoutIds2.homeInbox, null);
        self = this;
        setupViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds the ids and the parsed page; all fields are final and set only in the constructor.
     */
    public static class InboxState implements Serializable {

        final long academyId, userId;
        final ThreadPage page;

        public InboxState(long academyId, long userId, ThreadPage page) {
            this.academyId = academyId;
            this.userId = userId;
            this.page = page;
        }
    }

    /**
     * The first card gets spacing on both sides and every other card only on its right; with
     * spacing 8 the row reads 8 card 8 card 8, so the outer edges and the gaps match.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Views that no longer have an adapter position return -1 here and take the right-only
            // branch.
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.right = outRect.left = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }

}
