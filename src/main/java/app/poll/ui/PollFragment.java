/*
 * Shows a header, a vertical list of polls and an optional "show more" footer for one PollPage,
 * carried inside a Serializable PollState. On first creation the state comes from the arguments
 * set by newInstance. After recreation it comes from the saved bundle, which onSaveInstanceState
 * fills under the same "state" key. Tapping a poll copies it into a PollSummary and starts
 * Activity_Poll. Tapping the footer goes to a PollFooterListener: the one passed to newInstance,
 * or else a parent fragment or host activity that implements the interface.
 */
package app.poll.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.polls.Activity_Poll;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.io.Serializable;

import core.schoox.polls2.PollSummary;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class PollFragment extends Fragment implements PollListAdapter.PollItemListener {

    private PollFooterListener footerListener;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Set to this fragment in onCreate and given to the adapter as its item listener, so row taps
     * reach onPollClick.
     */
    private PollFragment listener;

    private TextView headerText;

    private TextView footerText;
    private FrameLayout footerContainer;

    private RelativeLayout footerLayout;

    private PollListAdapter adapter;

    private PollState state;


    /**
     * Needs the state set by onCreate. Any exception here, such as one from a null state or a
     * missing view, is logged, and the steps after it are skipped, leaving that part of the view
     * unset.
     */
    private void initViews(View view) {
        try {
            Context context = getContext();
            recyclerView = view.findViewById(ViewIds.poll_list);

            // The adapter keeps the page's own item list by reference.
            adapter = new PollListAdapter(context, state.pollPage.getItems(), listener);

            recyclerView.setAdapter(adapter);


            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

            // 6 dp converted to pixels; SpacingDecoration puts twice this above the first row and
            // this amount below each row.
            int spacing = AppUtils.dpToPx(context, 6);

            recyclerView.addItemDecoration(new SpacingDecoration(spacing));
            recyclerView.setLayoutManager(layoutManager);


            headerText = view.findViewById(ViewIds.header_title);
            headerText.setText(state.pollPage.getTitle());
            headerText.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);


            footerText = view.findViewById(ViewIds.footer_text);
            footerText.setText(state.pollPage.getShowMoreTitle());
            footerContainer = view.findViewById(ViewIds.footer_container);
            footerLayout = view.findViewById(ViewIds.footer_layout);

            // hasMore is true only when the page came with a non-empty show-more url. Otherwise
            // the footer container is GONE, takes no space and gets no click listener.
            if (state.pollPage.isHasMore()) {
                footerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // footerListener is set only by newInstance and is not saved, so after the
                        // fragment is recreated onCreate takes a host implementing the interface,
                        // if there is one.
                        if (footerListener != null) {
                            footerListener.onFooterClick();
                        }
                    }
                });

                footerContainer.setVisibility(View.VISIBLE);
            } else {
                footerContainer.setVisibility(View.GONE);
            }

            // theme type 6 uses the alternate footer colors
            if (AppUtils.getThemeType(Application_Schoox.getAppContext()) == 6) {
                // Colors are read through getActivity, so they follow the host activity's theme.
                footerText.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.footer_text_color_alt));
                footerContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.footer_background_alt));
            } else {
                footerText.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.footer_text_color));
                footerContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.footer_background));
            }


        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    /**
     * The state goes into the arguments bundle, which the framework keeps across recreation; the
     * listener is only stored in a field.
     */
    public static PollFragment newInstance(PollState state, PollFooterListener footerListener) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);

        PollFragment fragment = new PollFragment();
        fragment.setArguments(args);
        fragment.footerListener = footerListener;
        return fragment;
    }


    private void restoreState(Bundle restoreBundle) {
        // Unchecked cast. A bundle without a "state" entry leaves state null, and initViews then
        // logs the resulting exception instead of filling the list.
        state = (PollState) restoreBundle.getSerializable("state");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = this;
        // A saved bundle takes precedence because it holds the state written by
        // onSaveInstanceState; on first creation savedInstanceState is null, so the arguments are
        // used.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        // Lookup order is the parent fragment first, then the host activity; a listener already
        // passed to newInstance is kept.
        if (footerListener == null && getParentFragment() instanceof PollFooterListener) {
            footerListener = (PollFooterListener) getParentFragment();
        } else if (footerListener == null && getActivity() instanceof PollFooterListener) {
            footerListener = (PollFooterListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragment_poll, null);
        initViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same key that restoreState reads, so the page survives recreation.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onPollClick(Poll poll) {

        // Only some fields come from the poll: the question count is always 0 and openEnded is
        // always false here, whatever the poll holds.
        PollSummary pollSummary = new PollSummary();

        pollSummary.setTitle(poll.getTitle());
        pollSummary.setId(poll.getId());
        pollSummary.setDescription(poll.getDescription());
        pollSummary.setNumOfQuestions(0);
        pollSummary.setCompleted(poll.isCompleted());
        pollSummary.setCanViewStats(poll.canViewStats());
        pollSummary.setOpenEnded(false);
        pollSummary.setCanTakePoll(poll.canTakePoll());


        // The summary must be Serializable or Parcelable to travel as an extra; Activity_Poll
        // reads it together with isStandalone.
        Intent intent = new Intent(getActivity(), Activity_Poll.class);
        intent.putExtra("poll", pollSummary);
        intent.putExtra("isStandalone", true);
        startActivity(intent);

    }


    /**
     * Carried through the arguments and saved-instance bundles under "state"; its final fields
     * keep the same references after construction.
     */
    public static class PollState implements Serializable {
        final long acadId;
        final long userId;
        final PollPage pollPage;

        public PollState(long acadId, long userId, PollPage pollPage) {
            this.acadId = acadId;
            this.userId = userId;
            this.pollPage = pollPage;
        }
    }

    /**
     * Implemented by a caller, a parent fragment or a host activity to handle taps on the
     * show-more footer.
     */
    public interface PollFooterListener {
        public void onFooterClick();
    }


    /**
     * Adds vertical gaps between rows. With spacing p, row 0 gets 2p above and p below, and every
     * other row gets only p below, so the list starts with a larger top margin.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else
                outRect.bottom = spacing;

        }
    }

}
