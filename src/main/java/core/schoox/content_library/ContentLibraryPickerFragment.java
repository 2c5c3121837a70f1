/*
 * Shows a list or grid of named options (units or jobs, chosen by the type argument) and opens a
 * TeamMembersFragment for a tapped row inside its own child container. Data arrives through
 * showUnits, which may run before or after the view exists; the list is kept in fields and
 * onCreateView applies it if the view is created later. A tap hides the row, slides a header copy
 * of it to the top, and after the animation time adds the detail fragment and tells the host
 * SelectionListener. hideDetail plays the reverse animation back to the saved row position and
 * removes the header copy.
 */
package core.schoox.content_library;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import training.NamedOption;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link SelectionListener}
 * interface.
 */
public class ContentLibraryPickerFragment extends Fragment implements ContentListAdapter.ItemClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate, onCreateView, onItemClick
     * and showUnits.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_TYPE = "type";
    private static final String ARG_SINGLE_SELECTION = "singleSelection";
    /**
     * Stays 1 when no arguments are set, which selects a LinearLayoutManager in onCreateView.
     */
    private int columnCount = 1;

    private SelectionListener listener;
    private RecyclerView recyclerView;
    private ArrayList<NamedOption> items;
    private ProgressBar progressBar;
    private Button emptyUnitsButton;
    private TeamMembersFragment detailFragment;
    private Button emptyJobsButton;
    /**
     * Set by showUnits from its second list and passed on to each TeamMembersFragment that is
     * opened.
     */
    private ArrayList<NamedOption> units;
    private View rootView;
    /**
     * Y position of the tapped row inside the RecyclerView, recorded in onItemClick so hideDetail
     * can slide the header back to the same place.
     */
    private float previousY;
    /**
     * Adapter position of the last tapped row; its view is hidden during each animation and shown
     * again when the animation ends.
     */
    private int selectedPosition;
    private View overlayView;
    /**
     * Milliseconds used both as each animation's length and as the delay before the posted
     * follow-up step runs, so the two finish together.
     */
    private long animationDuration = 200;
    private boolean singleSelection;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ContentLibraryPickerFragment() {
    }

    @SuppressWarnings("unused")
    public static ContentLibraryPickerFragment newInstance(int columnCount, int type, boolean singleSelection) {
        // Settings go into the arguments Bundle rather than fields, so they are still there when
        // the framework re-creates the fragment.
        ContentLibraryPickerFragment fragment = new ContentLibraryPickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putInt(ARG_TYPE, type);
        args.putBoolean(ARG_SINGLE_SELECTION, singleSelection);
        fragment.setArguments(args);
        return fragment;
    }


    public void filterUnits(ArrayList<NamedOption> unitsToFilterFrom, ArrayList<NamedOption> units, String text, boolean search) {
        ArrayList<NamedOption> filteredUnits = new ArrayList<>();
        // Matching is case-insensitive and ignores surrounding spaces on both sides; an empty or
        // all-space query is contained in every name, so all units are kept.
        String lowerCaseText = text.trim().toLowerCase();
        for (NamedOption unit : unitsToFilterFrom) {
            // Substring match: the query "  Sales " becomes "sales" and keeps a unit named
            // "Regional Sales".
            if (unit.getName().trim().toLowerCase().contains(lowerCaseText)) {
                filteredUnits.add(unit);
            }
        }
        // The filtered list is shown while the full units list is still passed as the second
        // argument, and the search flag picks the empty-state wording.
        showUnits(filteredUnits, units, search);

    }

    public void showLoading() {
        // Any exception is caught and ignored, so calling this before the views exist has no
        // effect.
        try {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            emptyUnitsButton.setVisibility(View.GONE);
            emptyJobsButton.setVisibility(View.GONE);
        }catch (Exception e){

        }
    }

    @Override
    public void onItemClick(final NamedOption item, final int level, final int position) {

        AppUtils.log("recycler starts at:" + recyclerView.getY());
        // Kept for the delayed step below and for hideDetail, which both look the row up again by
        // this position.
        selectedPosition = position;
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        // The real row is hidden so only the moving header copy is seen during the animation.
        view.setVisibility(View.GONE);
        float x = view.getX();
        float y = view.getY();

        AppUtils.log("cell at:" + x + "," + y);


        // A copy of the tapped row is animated to the top before the detail opens
        final View recyclerViewItem = LayoutInflater.from(getContext()).inflate(LayoutIds2.pickerHeaderItem, null);
        ImageView imageView = recyclerViewItem.findViewById(ViewIds.itemIcon);
        // Type 2 gets the job icon; every other type gets the unit icon, matching the empty-state
        // choice elsewhere.
        if (getArguments().getInt(ARG_TYPE) == 2) {
            imageView.setImageResource(DrawableRes.jobIcon);
        } else {
            imageView.setImageResource(DrawableRes.unitIcon);
        }
        TextView textView = recyclerViewItem.findViewById(ViewIds.itemTitle);
        textView.setTypeface(AppUtils.defaultTypeface);
        textView.setText(item.getName());

        // The copy is 40 dp tall, fills the width and is pinned to the top of the RecyclerView's
        // parent, which is assumed to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), 40));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((ViewGroup) recyclerView.getParent()).addView(recyclerViewItem, lp);

        // Saved before the animation so the return animation in hideDetail starts from here.
        previousY = y;
        AnimationSet animationSet = new AnimationSet(true);


        // The vertical move starts at the row's absolute y, so the copy first appears over the
        // hidden row and then slides up.
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, y, Animation.RELATIVE_TO_PARENT, recyclerViewItem.getY());
        translateAnimation.setDuration(animationDuration);
        translateAnimation.setFillAfter(true);
        AppUtils.log("x:" + recyclerViewItem.getX() + "y:" + recyclerViewItem.getX());
        AppUtils.log("width:" + recyclerViewItem.getWidth() + "height:" + recyclerViewItem.getHeight());
        animationSet.addAnimation(translateAnimation);

        // Fades in from 30% to full opacity over the same time as the move; fill-after keeps the
        // end state.
        Animation animationFade = new AlphaAnimation(0.3f, 1f);
        animationFade.setDuration(animationDuration);
        animationFade.setFillAfter(true);

        animationSet.addAnimation(animationFade);


        recyclerViewItem.startAnimation(animationSet);

        // Runs once the slide is over, using the translate animation's own duration (200 ms by
        // default).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener is cleared in onDetach, so a fragment that was detached during the
                // animation stops here.
                if (listener == null) {
                    return;
                }
                recyclerView.getLayoutManager().findViewByPosition(selectedPosition).setVisibility(View.VISIBLE);
                // Levels 2 and 1 differ only in the back-stack name and in whether the overlay is
                // hidden before or after the listener call; any other level only shows the row
                // again.
                if (level == 2) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    // The detail is added on top of the list, not in place of it, so the list
                    // keeps its state under it.
                    detailFragment = TeamMembersFragment.newInstance(1, true, item, getArguments().getInt(ARG_TYPE), units, singleSelection);
                    transaction.addToBackStack("jobsBack");
                    transaction.add(ViewIds.detailContainer, detailFragment);
                    transaction.commit();
                    (rootView.findViewById(ViewIds.overlay)).setVisibility(View.GONE);
                    listener.onUnitSelected(item, getArguments().getInt(ARG_TYPE), detailFragment);

                } else if (level == 1) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    detailFragment = TeamMembersFragment.newInstance(1, true, item, getArguments().getInt(ARG_TYPE), units, singleSelection);
                    transaction.addToBackStack("unitsBack");
                    transaction.add(ViewIds.detailContainer, detailFragment);
                    transaction.commit();
                    listener.onUnitSelected(item, getArguments().getInt(ARG_TYPE), detailFragment);
                    (rootView.findViewById(ViewIds.overlay)).setVisibility(View.GONE);
                }
            }

        }, translateAnimation.getDuration());


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands this fragment and its type to the host once the activity exists, so the host can
        // then call showUnits or showLoading.
        listener.onFragmentReady(this, getArguments().getInt(ARG_TYPE));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting Context must implement SelectionListener; any other host fails at attach
        // time with a RuntimeException.
        if (context instanceof SelectionListener) {
            listener = (SelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key reads as 0, which also gives the single-column layout.
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);

            // Read here and given to each TeamMembersFragment created in onItemClick.
            singleSelection = getArguments().getBoolean(ARG_SINGLE_SELECTION, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.fragmentContentLibraryPicker, container, false);
        overlayView = rootView.findViewById(ViewIds.overlay);
        progressBar = rootView.findViewById(ViewIds.progressBar);
        emptyUnitsButton = rootView.findViewById(ViewIds.emptyUnitsButton);
        emptyUnitsButton.setTypeface(AppUtils.defaultTypeface);
        emptyJobsButton = rootView.findViewById(ViewIds.emptyJobsButton);
        emptyJobsButton.setTypeface(AppUtils.defaultTypeface);
        // Everything starts hidden; the blocks below decide what to show from the data already
        // held.
        progressBar.setVisibility(View.GONE);
        emptyUnitsButton.setVisibility(View.GONE);
        emptyJobsButton.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(ViewIds.recyclerView);
        // Set the layout manager and adapter
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }

        // Applies data that showUnits stored before this view existed; when items is still null
        // nothing is shown until showUnits runs again.
        if (items != null && items.size() > 0) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(new ContentListAdapter(items, this, getArguments().getInt(ARG_TYPE)));
        } else if (items != null && items.size() == 0) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // An empty list shows the jobs button for type 2 and the units button for any other
            // type.
            if (getArguments().getInt(ARG_TYPE) == 2) {
                emptyJobsButton.setVisibility(View.VISIBLE);
            } else {
                emptyUnitsButton.setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the delayed step in onItemClick does nothing after the host is gone.
        listener = null;
    }

    public void hideDetail() {
        // Acts only while a detail is open; detailFragment is cleared at the end, so repeated
        // calls do nothing.
        if (detailFragment != null){

            (rootView.findViewById(ViewIds.overlay)).setVisibility(View.VISIBLE);

            try {
                // The row is hidden while the header slides back over it; any exception, such as
                // the row being scrolled away, is ignored.
                recyclerView.getLayoutManager().findViewByPosition(selectedPosition).setVisibility(View.GONE);
            } catch (Exception e) {

            }

            View previousDetail = rootView.findViewById(ViewIds.selectedItemHeader);
            AppUtils.log("previous:" + previousY);
            AnimationSet animationSet = new AnimationSet(true);


            // Slides the header from the top down to previousY, the row's recorded position, the
            // reverse of the move in onItemClick.
            Animation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, previousDetail.getX(), Animation.ABSOLUTE, previousDetail.getX(), Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, previousY);
            translateAnimation.setFillBefore(true);
            translateAnimation.setDuration(animationDuration);
            translateAnimation.setFillAfter(true);
            animationSet.addAnimation(translateAnimation);

            // Fades out from full to 30% opacity, the reverse of the opening fade.
            Animation animationFade = new AlphaAnimation( 1,0.3f);
            animationFade.setDuration(animationDuration);
            animationFade.setFillAfter(true);

            animationSet.addAnimation(animationFade);

            previousDetail.startAnimation(animationSet);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Checked for null because the row may have been scrolled out and recycled
                    // since the tap.
                    View row = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                    if (row != null) {
                        row.setVisibility(View.VISIBLE);
                    }
                    ((ViewGroup) recyclerView.getParent()).removeView(rootView.findViewById(ViewIds.selectedItemHeader));
                }
            }, animationDuration);
            // Cleared now, not in the delayed step, so a second call during the animation is
            // ignored.
            detailFragment = null;
        }
    }

    /**
     * Implemented by the hosting activity; onFragmentReady comes once the activity exists,
     * onUnitSelected after each detail is opened.
     */
    public interface SelectionListener {
        void onUnitSelected(NamedOption item, int type, TeamMembersFragment detailFragment);
        void onFragmentReady(ContentLibraryPickerFragment fragment,int type);
    }


    /**
     * The first list is displayed; the second is only stored for opening detail fragments later.
     */
    public void showUnits(ArrayList<NamedOption> units, ArrayList<NamedOption> usersUnits, boolean filtered) {
        items = units;
        this.units = usersUnits;
        // No view yet: the lists are kept and onCreateView shows them when the view is created.
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // For a filtered (search) result, both empty buttons prompt the user to select a unit or
        // search; otherwise they say that no jobs or units were found.
        if (filtered) {
            emptyJobsButton.setText(AppUtils.translate("Select unit or use search to find team members"));
            emptyUnitsButton.setText(AppUtils.translate("Select unit or use search to find team members"));
        } else {
            emptyJobsButton.setText(AppUtils.translate("No jobs found"));
            emptyUnitsButton.setText(AppUtils.translate("No units found"));
        }

        if (recyclerView != null && units.size() > 0) {
            emptyJobsButton.setVisibility(View.GONE);
            emptyUnitsButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built on each call, so the whole list is redrawn rather than
            // updated item by item.
            recyclerView.setAdapter(new ContentListAdapter(items, this, getArguments().getInt(ARG_TYPE)));
        } else if (recyclerView != null && units.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            if (getArguments().getInt(ARG_TYPE) == 2) {
                emptyJobsButton.setVisibility(View.VISIBLE);
            } else {
                emptyUnitsButton.setVisibility(View.VISIBLE);
            }
        }
    }

}
