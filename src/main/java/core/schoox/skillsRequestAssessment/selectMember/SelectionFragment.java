/*
 * Lists units or jobs, and opening one slides a copy of the tapped row up into a header and then
 * adds a MemberListFragment for that item into a child container. The host activity, through
 * SelectionCallbacks, is asked for the items in onActivityCreated and delivers them through
 * setResults or filterItems. The selected list it passes is forwarded to each MemberListFragment
 * created here. selectedPosition and previousY carry the tapped row's index and height from
 * onItemClick to hideMemberFragment, which slides the header view back to the row and removes it.
 * Type 2 means jobs; other types use the unit icon and empty view.
 */
package core.schoox.skillsRequestAssessment.selectMember;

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

import training.NamedOption;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * A fragment representing a list of Items.
 */
public class SelectionFragment extends Fragment implements MemberSelectAdapter.OnItemClickListener {

    /**
     * Bundle key for the column count read in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * One column or fewer gives a linear list; more gives a grid with that many columns.
     */
    private int columnCount = 1;
    private SelectionCallbacks callbacks;
    private RecyclerView recyclerView;
    private ArrayList items;
    private View contentView;
    private View rootView;
    private ProgressBar progressBar;
    private Button emptyJobsButton;
    private Button emptyUnitsButton;
    /**
     * Non-null while a member list is open; hideMemberFragment acts only in that state and then
     * clears it.
     */
    private MemberListFragment memberFragment;
    private ArrayList selected;
    /**
     * Y of the tapped row at tap time, which is where the header returns in hideMemberFragment.
     */
    private float previousY;
    /**
     * Adapter position of the tapped row, used to hide that row and show it again around each
     * animation.
     */
    private int selectedPosition;
    private boolean singleSelection;


    /**
     * Length in milliseconds of both slide-and-fade animations and of the delays that wait for
     * them to end.
     */
    private long animationDuration = 200;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SelectionFragment() {
    }

    /**
     * The type and singleSelection values are read back later and passed on to each
     * MemberListFragment.
     */
    public static SelectionFragment newInstance(int columnCount, int type,boolean singleSelection) {
        SelectionFragment fragment = new SelectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putInt("type", type);
        args.putBoolean("singleSelection",singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Matching is a case-insensitive substring test on trimmed names, and it keeps the original
     * order. For example, " Sales " becomes "sales" and keeps "Retail Sales". An empty search word
     * matches every item.
     */
    public void filterItems(ArrayList items, ArrayList selected, String searchWord, boolean forSearch) {
        ArrayList result = new ArrayList();
        searchWord = searchWord.trim().toLowerCase();
        for (int i = 0; i < items.size(); i++) {
            NamedOption namedOption = (NamedOption) items.get(i);
            if (namedOption.getName().trim().toLowerCase().contains(searchWord)) {
                result.add(namedOption);
            }
        }
        setResults(result, selected, forSearch);
    }

    /**
     * Any exception is swallowed, so calling this before onCreateView has set the views does
     * nothing.
     */
    public void showProgress() {
        try {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            emptyJobsButton.setVisibility(View.GONE);
            emptyUnitsButton.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    @Override
    public void onItemClick(final NamedOption item, final int type, int position) {
        AppUtils.logDebug("recycler starts at:" + recyclerView.getY());
        // The tapped row is hidden and a header copy is added at the top of the list's parent. The
        // copy slides and fades in; once the slide ends, the row is shown again and the member
        // list opens.
        selectedPosition = position;
        View cellView = recyclerView.getLayoutManager().findViewByPosition(position);
        cellView.setVisibility(View.GONE);
        float x = cellView.getX();
        float y = cellView.getY();
        AppUtils.logDebug("cell at:" + x + "," + y);
        // Header copy of the tapped cell, animated from the cell's position to the top
        View newCell = LayoutInflater.from(getContext()).inflate(LayoutIds2.selectedOptionHeader, null);
        ImageView iconImg = newCell.findViewById(ViewIds.icon);
        if (getArguments().getInt("type") == 2) {
            iconImg.setImageResource(DrawableRes.jobIcon);
        } else {
            iconImg.setImageResource(DrawableRes.unitIcon);
        }
        TextView label = newCell.findViewById(ViewIds.title);
        label.setTypeface(AppUtils.typeface);
        label.setText(item.getName());
        // The header copy is 40dp tall and aligned to the parent's top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), 40));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((ViewGroup) recyclerView.getParent()).addView(newCell, params);
        // Saved so hideMemberFragment can slide the header back to this row.
        previousY = y;
        AnimationSet set = new AnimationSet(true);
        // A freshly inflated view has not been laid out, so newCell.getY() is 0. The slide
        // therefore runs from the row's y up to the top; for example, a row at y=240 starts 240px
        // down and ends at 0.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.ABSOLUTE, y,
                Animation.RELATIVE_TO_PARENT, newCell.getY());
        translate.setDuration(animationDuration);
        translate.setFillAfter(true);
        AppUtils.logDebug("x:" + newCell.getX() + "y:" + newCell.getX());
        AppUtils.logDebug("width:" + newCell.getWidth() + "height:" + newCell.getHeight());
        set.addAnimation(translate);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(animationDuration);
        alphaAnimation.setFillAfter(true);
        set.addAnimation(alphaAnimation);
        newCell.startAnimation(set);
        // Runs after the translate duration, which equals animationDuration, so the fragment opens
        // once the header has reached the top.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View cell = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                if (cell != null) {
                    cell.setVisibility(View.VISIBLE);
                }
                // Both branches differ only in their back-stack name; any type other than 1 or 2
                // opens nothing. The new fragment takes its type from the arguments, not from this
                // parameter.
                if (type == 2) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    memberFragment = MemberListFragment.newInstance(1, true, item, getArguments().getInt("type"), selected,singleSelection);
                    transaction.addToBackStack("jobsBack");
                    transaction.add(ViewIds.memberContainer, memberFragment);
                    transaction.commit();
                    // The host is told only after commit is called. commit is asynchronous, so the
                    // fragment may not be attached yet when showMembers runs.
                    callbacks.showMembers(item, getArguments().getInt("type"), memberFragment);

                } else if (type == 1) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    memberFragment = MemberListFragment.newInstance(1, true, item, getArguments().getInt("type"), selected,singleSelection);
                    transaction.addToBackStack("unitsBack");
                    transaction.add(ViewIds.memberContainer, memberFragment);
                    transaction.commit();
                    callbacks.showMembers(item, getArguments().getInt("type"), memberFragment);

                }

            }
        }, translate.getDuration());


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Asks the host for the items each time the activity is created, using this fragment's
        // type.
        callbacks.loadItems(this, getArguments().getInt("type"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SelectionCallbacks, or attaching throws a
        // RuntimeException.
        if (context instanceof SelectionCallbacks) {
            callbacks = (SelectionCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            // Defaults to false when the argument is missing.
            singleSelection = getArguments().getBoolean("singleSelection",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.selectionFragment, container, false);

        contentView = rootView.findViewById(ViewIds.content);

        progressBar = rootView.findViewById(ViewIds.progressBar);
        // The fields are bound crosswise: emptyJobsButton holds the units empty view and
        // emptyUnitsButton the jobs one. This matches setResults, where type 2 shows
        // emptyUnitsButton with "No jobs found".
        emptyJobsButton = rootView.findViewById(ViewIds.unitsEmptyButton);
        emptyJobsButton.setTypeface(AppUtils.typeface);
        emptyUnitsButton = rootView.findViewById(ViewIds.jobsEmptyButton);
        emptyUnitsButton.setTypeface(AppUtils.typeface);

        progressBar.setVisibility(View.GONE);
        emptyJobsButton.setVisibility(View.GONE);
        emptyUnitsButton.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(ViewIds.list);
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }
        // Items delivered before the view existed are shown here, because setResults returns early
        // while progressBar is still null.
        if (items != null) {
            if (items.size() > 0) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setAdapter(new MemberSelectAdapter(items, this, getArguments().getInt("type")));
            } else if (items.size() == 0) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                if (getArguments().getInt("type") == 2) {
                    emptyUnitsButton.setVisibility(View.VISIBLE);
                } else {
                    emptyJobsButton.setVisibility(View.VISIBLE);
                }
            }
        }

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Runs only while a member list is open. It slides the header view from the top back to
     * previousY while fading it from 1 to 0.3. After animationDuration it shows the row again and
     * removes the header view from the list's parent.
     */
    public void hideMemberFragment() {
        if (memberFragment != null) {
            try {
                // If the row is not on screen, findViewByPosition returns null and the resulting
                // exception is ignored.
                recyclerView.getLayoutManager().findViewByPosition(selectedPosition).setVisibility(View.GONE);
            } catch (Exception e) {
            }
            View memberListLayout = rootView.findViewById(ViewIds.header);
            AppUtils.logDebug("previous:" + previousY);
            // Slide the header back down to the selected cell while fading it out
            AnimationSet set = new AnimationSet(true);
            TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, memberListLayout.getX(),
                    Animation.ABSOLUTE, memberListLayout.getX(),
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.ABSOLUTE, previousY);
            translate.setFillBefore(true);
            translate.setDuration(animationDuration);
            translate.setFillAfter(true);

            set.addAnimation(translate);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
            alphaAnimation.setDuration(animationDuration);
            alphaAnimation.setFillAfter(true);
            set.addAnimation(alphaAnimation);
            memberListLayout.startAnimation(set);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View cell = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                    if (cell != null) {
                        cell.setVisibility(View.VISIBLE);
                    }
                    ((ViewGroup) recyclerView.getParent()).removeView(rootView.findViewById(ViewIds.header));
                }
            }, animationDuration);

            // The field is cleared immediately, before the delayed step runs, so a second call
            // during the animation does nothing.
            memberFragment = null;
        }

    }

    /**
     * Items and selected are stored even before the view exists; until then the method returns
     * early and onCreateView builds the list later. Each non-empty call installs a new adapter. An
     * empty list hides the list and shows the empty button for the type, worded by forSearch.
     */
    public void setResults(ArrayList items, ArrayList selected, boolean forSearch) {
        this.items = items;
        this.selected = selected;
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (forSearch) {
            emptyUnitsButton.setText(AppUtils.translate("Select unit or use search to find team members"));
            emptyJobsButton.setText(AppUtils.translate("Select unit or use search to find team members"));

        } else {
            emptyUnitsButton.setText(AppUtils.translate("No jobs found"));
            emptyJobsButton.setText(AppUtils.translate("No units found"));
        }
        if (recyclerView != null && items.size() > 0) {
            emptyUnitsButton.setVisibility(View.GONE);
            emptyJobsButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new MemberSelectAdapter(items, this, getArguments().getInt("type")));
        } else if (recyclerView != null && items.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            if (getArguments().getInt("type") == 2) {
                emptyUnitsButton.setVisibility(View.VISIBLE);
            } else {
                emptyJobsButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface SelectionCallbacks {
        /**
         * Called from onActivityCreated with the fragment's type.
         */
        void loadItems(SelectionFragment fragment, int type);

        /**
         * Called after the transaction that adds the member list is committed, with the tapped
         * item and that fragment.
         */
        void showMembers(NamedOption item, int type, MemberListFragment fragment);

    }
}
