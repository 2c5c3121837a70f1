/*
 * Shows one curriculum section as a titled horizontal strip of cards with an optional show-more
 * button. newInstance stores the CurriculumArgs in the arguments under "state". onCreate reads
 * them back from saved state or the arguments, onCreateView inflates the layout, and initViews
 * wires up the adapter, decorations and header. Card taps come back through onCardClick, which
 * opens Activity_CurriculumCardNew, and show-more taps go to a ShowMoreListener.
 */
package app.curriculum2;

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

import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.io.Serializable;

import app.decorations.DividerDecoration;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CurriculumCardsFragment extends Fragment implements CurriculumCardAdapter.OnCardClickListener {

    private CurriculumArgs args;
    /**
     * Holds this fragment so initViews can pass it to the adapter as the card click listener.
     * onCreateView sets it before calling initViews.
     */
    private CurriculumCardsFragment self;
    private RecyclerView cardList;
    private CurriculumCardAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ImageView headerIcon;
    private TextView showMoreTitle;
    private FrameLayout showMoreContainer;
    private TextView titleView;
    /**
     * Set directly by newInstance, or found in onCreate on the parent fragment or the activity. It
     * may stay null, which the show-more click checks.
     */
    private ShowMoreListener listener;

    public interface ShowMoreListener {
        void onShowMoreClick();
    }

    /**
     * Needs args from onCreate and self already set. Any exception is logged, and the view is
     * returned with whatever was set up before the failure.
     */
    private void initViews(View born) {
        try {
            Context context = getContext();

            cardList = born.findViewById(ViewIds.cardList);

            // The adapter gets the section's own list object, the same one getItems returns.
            adapter = new CurriculumCardAdapter(context, args.section.getItems(), self);
            cardList.setAdapter(adapter);

            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            cardList.setLayoutManager(layoutManager);

            int cardMargin = AppUtils.dpToPx(context, 0);
            cardList.addItemDecoration(new CurriculumCardsFragment.CardSpacingDecoration(cardMargin));
            cardList.addItemDecoration(new DividerDecoration(getContext()));

            titleView = born.findViewById(ViewIds.sectionTitle);
            titleView.setText(args.section.getTitle());
            titleView.setTypeface(AppUtils.typeface, Typeface.BOLD);

            headerIcon = born.findViewById(ViewIds.headerIcon);
            headerIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.sectionIcon));

            showMoreTitle = born.findViewById(ViewIds.showMoreTitle);
            showMoreContainer = born.findViewById(ViewIds.showMoreContainer);
            showMoreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is only set by newInstance and is not saved in the bundle;
                    // after the fragment is recreated onCreate takes it from a host implementing the interface.
                    if (listener != null) {
                        listener.onShowMoreClick();
                    }
                }
            });

            // Visibility follows the section's showMore flag, which CurriculumSection sets only
            // when its JSON had a "showMore" object.
            if (args.section.hasShowMore()) {
                showMoreContainer.setVisibility(View.VISIBLE);
                showMoreTitle.setText(args.section.getShowMoreTitle());
            } else {
                showMoreContainer.setVisibility(View.GONE);
            }

           // theme mode 6 uses its own show-more colours
           if (AppUtils.getThemeMode(Application_Schoox.getInstance()) == 6) {
               showMoreTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.showMoreTextAlt));
               showMoreContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.showMoreBackgroundAlt));
           }else{
                showMoreTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.showMoreText));
                showMoreContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.showMoreBackground));
            }


        }catch (Exception e){
            AppUtils.logException(e);
        }

    }


    /**
     * The first card gets the spacing on both sides and every other card only on the right. With
     * spacing 8, the strip starts 8 px in and each gap between cards is 8 px. A position of -1
     * from getChildAdapterPosition falls into the right-only branch.
     */
    private class CardSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private CardSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.left = spacing;
                outRect.right = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }

    /**
     * The listener is not put in the bundle, so it lasts only as long as this instance. The args
     * must be Serializable to go into the bundle.
     */
    public static CurriculumCardsFragment newInstance(CurriculumArgs args , CurriculumCardsFragment.ShowMoreListener listener) {


        Bundle bundle = new Bundle();
        bundle.putSerializable("state", args);

        CurriculumCardsFragment fragment = new CurriculumCardsFragment();
        fragment.setArguments(bundle);
        fragment.listener = listener;

        return fragment;
    }
    /**
     * Reads the same "state" key whether it is given the arguments bundle or saved state, because
     * newInstance and onSaveInstanceState both write that key.
     */
    private void restoreState(Bundle savedInstanceState) {
        args = (CurriculumArgs) savedInstanceState.getSerializable("state");
    }

    @Override
    public void onCardClick(CurriculumCard card) {
        Intent intent = new Intent(getActivity(), Activity_CurriculumCardNew.class);
        Bundle b = new Bundle();
        b.putLong("id", card.getId());
        b.putDouble("progress", card.getProgress());
        intent.putExtras(b);
        startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so after recreation the args come from
        // onSaveInstanceState.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        // Runs only when newInstance gave no listener, and the parent fragment is checked before
        // the activity.
        if (listener == null && getParentFragment() instanceof ShowMoreListener) {
            listener = (ShowMoreListener) getParentFragment();
        } else if (listener == null && getActivity() instanceof ShowMoreListener) {
            listener = (ShowMoreListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View born = inflater.inflate(LayoutIds2.curriculumCards, null);
        // self must be set before initViews, which hands it to the adapter.
        self = this;
        initViews(born);
        return born;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under "state" so restoreState finds it the next time onCreate gets this bundle.
        outState.putSerializable("state", args);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }



    /**
     * Values the fragment keeps with it across recreation; the section supplies the cards, the
     * title and the show-more data.
     */
    public static class CurriculumArgs implements Serializable {

        final long id;
        final long progress;

        final CurriculumSection section;

        public CurriculumArgs(long id, long progress, CurriculumSection section){
            this.id = id;
            this.progress = progress;
            this.section = section;

        }

    }
}
