/*
 * Lists units or jobs for picking team members in a RecyclerView through SelectMemberAdapter; a
 * type argument of 2 chooses job icons and job empty text. The host SelectionCallbacks is told
 * when the fragment is ready and sends results through showResults or filterMembers; results that
 * arrive before the view exists are applied in onCreateView. Tapping an entry hides its row,
 * slides a header copy from the row to the top, and after the animation adds a
 * MemberSelectFragment as a child and hands it to the host. resetSelection plays the reverse move;
 * both rely on selectedPosition and previousY, which the tap sets.
 */
package core.schoox.skillsAndJobsPerformance.selectMember;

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
 * Activities containing this fragment MUST implement the {@link SelectionCallbacks}
 * interface.
 */
public class UnitSelectFragment extends Fragment implements SelectMemberAdapter.OnMemberClickListener
{

    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private SelectionCallbacks listener;
    private View rootView;
    private View header;


    private int columnCount = 1;
    private RecyclerView recyclerView;

    /**
     * Milliseconds used for every animation here and for the delays that wait for those animations
     * to end.
     */
    private long animDuration = 200;


    private Button unitsEmptyButton;

    private Button jobsEmptyButton;


    private ProgressBar progressBar;
    /**
     * The second list given to showResults; each opened member fragment receives it as its
     * selection list, so member picks are added to this object.
     */
    private ArrayList jobs;

    /**
     * The current units or jobs, kept even when no view exists so that onCreateView can show them.
     */
    private ArrayList units;
    /**
     * The tapped row's Y inside the RecyclerView, which resetSelection uses as the point to
     * animate the header back to.
     */
    private float previousY;
    /**
     * Set when a tap opens members and cleared by resetSelection, which does nothing while it is
     * null.
     */
    private MemberSelectFragment memberFragment;

    /**
     * The adapter position of the last tapped row, hidden during the animations and shown again
     * after them.
     */
    private int selectedPosition;

    private boolean singleSelection;


    @SuppressWarnings("unused")
    public static UnitSelectFragment newInstance(int columnCount, int type, boolean singleSelection)
    {
        UnitSelectFragment fragment = new UnitSelectFragment();

        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("singleSelection", singleSelection);

        fragment.setArguments(args);
        return fragment;
    }

    public void filterMembers(ArrayList members, ArrayList selected, String searchText, boolean isQuery)
    {
        ArrayList matches = new ArrayList();

        // Matching is case-insensitive on trimmed text, so the query " Sales " becomes "sales" and
        // matches "North Sales".
        String query = searchText.trim().toLowerCase();


        // Every element must be a NamedOption, or the cast throws.
        for (NamedOption o : (ArrayList<NamedOption>) members)
        {


            if (o.getName().trim().toLowerCase().contains(query))
            {
                matches.add(o);
            }
        }

        // The selection list passes through to showResults, where it replaces jobs.
        showResults(matches, selected, isQuery);
    }

    public void showLoading()
    {
        // If this is called before onCreateView, the null list view throws at once and the call
        // changes nothing.
        try
        {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            unitsEmptyButton.setVisibility(View.GONE);
            jobsEmptyButton.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
        }


    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public UnitSelectFragment()
    {
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            columnCount = getArguments().getInt("column-count");
            // Defaults to false when the argument is missing.
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(LayoutIds2.fragment_unit_select, container, false);

        header = rootView.findViewById(ViewIds.list_header);

        progressBar = rootView.findViewById(ViewIds.progress_bar);

        unitsEmptyButton = rootView.findViewById(ViewIds.units_empty_button);
        unitsEmptyButton.setTypeface(AppUtils.defaultTypeface);

        jobsEmptyButton = rootView.findViewById(ViewIds.jobs_empty_button);
        jobsEmptyButton.setTypeface(AppUtils.defaultTypeface);

        // The progress bar and both empty buttons start hidden until results arrive or showLoading
        // runs.
        progressBar.setVisibility(View.GONE);
        unitsEmptyButton.setVisibility(View.GONE);
        jobsEmptyButton.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(ViewIds.list);
        // A column count of one or less gives a vertical list and a larger count gives a grid, so
        // 3 gives a three-column grid.
        if (columnCount <= 1)
        {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        else
        {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }

        // Results delivered before the view existed are shown now; if units is null, the list is
        // left without an adapter.
        if (units != null && units.size() > 0)
        {
            progressBar.setVisibility(View.GONE);


            recyclerView.setAdapter(new SelectMemberAdapter(units, this, getArguments().getInt("type")));

        }
        else if (units != null && units.size() == 0)
        {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            if (getArguments().getInt("type") == 2)
            {
                jobsEmptyButton.setVisibility(View.VISIBLE);
            }
            else
            {
                unitsEmptyButton.setVisibility(View.VISIBLE);
            }
        }


        return rootView;
    }


    @Override
    public void onItemClick(NamedOption o, final int kind, final int position)
    {
        AppUtils.log("recycler starts at:" + recyclerView.getY());
        selectedPosition = position;
        // The tapped row is on screen, so the layout manager returns its view, which stays hidden
        // until the delayed runnable shows it again.
        View v = recyclerView.getLayoutManager().findViewByPosition(position);

        v.setVisibility(View.GONE);
        final float x = v.getX();

        final float y = v.getY();
        AppUtils.log("cell at:" + x + "," + y);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View newHeader = inflater.inflate(LayoutIds2.selected_unit_header, null);

        ImageView typeIcon = newHeader.findViewById(ViewIds.type_icon);
        if (getArguments().getInt("type") == 2)
        {
            typeIcon.setImageResource(DrawableRes.job_icon);
        }
        else
        {
            typeIcon.setImageResource(DrawableRes.unit_icon);

        }

        TextView unitTitle = newHeader.findViewById(ViewIds.title);
        unitTitle.setTypeface(AppUtils.defaultTypeface);
        unitTitle.setText(o.getName());

        // The header copy is 40 dp tall, spans the full width and is pinned to the top of the
        // RecyclerView's parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), 40));


        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        ((ViewGroup) recyclerView.getParent()).addView(newHeader, params);


        // Saved so that resetSelection can send the header back to this row.
        previousY = y;

        // Move a header copy from the tapped row's position to the top while fading it in
        final AnimationSet set = new AnimationSet(true);


        // There is no horizontal move; vertically it starts at the row's absolute Y and ends at
        // the header's own Y, read as a fraction of the parent's height.
        Animation b = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0F, Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, y, Animation.RELATIVE_TO_PARENT, newHeader.getY());
        b.setDuration(animDuration);
        // Fill-after keeps the header at its end position and full opacity once the set finishes.
        b.setFillAfter(true);
        AppUtils.log("x:" + newHeader.getX() + "y:" + newHeader.getX());
        AppUtils.log("width:" + newHeader.getWidth() + "height:" + newHeader.getHeight());

        set.addAnimation(b);

        Animation c = new AlphaAnimation(0.3f, 1);
        c.setDuration(animDuration);
        c.setFillAfter(true);

        set.addAnimation(c);

        newHeader.startAnimation(set);

        // The Handler is bound to the calling thread, which is the UI thread for a click, so the
        // delayed runnable can touch views.
        Handler handler = new Handler();


        // Open the members of the tapped entry once the animation has finished
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The row is looked up again because it may have scrolled away or been recycled
                // during the delay; a null result is skipped.
                View cell = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                if (cell != null)
                {
                    cell.setVisibility(View.VISIBLE);
                }

                // Kinds 2 and 1 differ only in the back stack name; any other kind only restores
                // the row.
                if (kind == 2)
                {

                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

                    // The member fragment gets a header, the tapped entry, the type, the jobs list
                    // as its selection and the single-selection flag.
                    memberFragment = MemberSelectFragment.newInstance(1, true, o, getArguments().getInt("type"), jobs, singleSelection);

                    fragmentTransaction.addToBackStack("jobsBack");
                    fragmentTransaction.add(ViewIds.members_container, memberFragment);
                    fragmentTransaction.commit();

                    // The host receives the new fragment, whose transaction was just committed, so
                    // it can load that fragment's members.
                    listener.openMembers(o, getArguments().getInt("type"), memberFragment);

                }
                else if (kind == 1)
                {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    memberFragment = MemberSelectFragment.newInstance(1, true, o, getArguments().getInt("type"), jobs, singleSelection);
                    fragmentTransaction.addToBackStack("unitsBack");
                    fragmentTransaction.add(ViewIds.members_container, memberFragment);
                    fragmentTransaction.commit();
                    listener.openMembers(o, getArguments().getInt("type"), memberFragment);

                }


            }
        }, b.getDuration());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Lets the host start loading for this type once the activity exists.
        listener.onFragmentReady(this, getArguments().getInt("type"));
    }


    @Override
    public void onAttach(Context context)
    {

        super.onAttach(context);
        // A host that does not implement SelectionCallbacks fails here with a RuntimeException.
        if (context instanceof UnitSelectFragment.SelectionCallbacks)
        {
            listener = (SelectionCallbacks) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    public void resetSelection()
    {
        // Acts only after a tap has opened members; memberFragment is cleared below, so a repeated
        // call does nothing.
        if (memberFragment != null)
        {
            try
            {
                // The row is hidden again while the header moves back; if the row is off screen
                // the lookup gives null, and the resulting exception is ignored.
                recyclerView.getLayoutManager().findViewByPosition(selectedPosition).setVisibility(View.GONE);
            }
            catch (Exception e)
            {

            }

            // The header copy is found through the header id under the root view.
            final View resetHeader = rootView.findViewById(ViewIds.header);


            AppUtils.log("previous:" + previousY);
            final AnimationSet set = new AnimationSet(true);


            // Moves from the header's top back down to previousY, the tapped row's Y, while x
            // stays at the header's own X.
            Animation b = new TranslateAnimation(Animation.ABSOLUTE, resetHeader.getX(), Animation.ABSOLUTE, resetHeader.getX(), Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, previousY);
            // Fill-before applies the start position at once, so the header does not jump before
            // the move begins.
            b.setFillBefore(true);
            b.setDuration(animDuration);
            b.setFillAfter(true);
            set.addAnimation(b);

            // Fades from full opacity to 0.3, the reverse of the opening fade.
            Animation c = new AlphaAnimation(1, 0.3f);
            c.setDuration(animDuration);
            c.setFillAfter(true);

            set.addAnimation(c);

            resetHeader.startAnimation(set);

            Handler handler = new Handler();



            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // After the animation, the row is shown again and the header copy is removed
                    // from the RecyclerView's parent.
                    View cell = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                    if (cell != null)
                    {
                        cell.setVisibility(View.VISIBLE);
                    }
                    ((ViewGroup) recyclerView.getParent()).removeView(rootView.findViewById(ViewIds.header));

                }
            }, animDuration);
            // Cleared at once, before the delayed removal runs.
            memberFragment = null;
        }


    }

    public void showResults(ArrayList l, ArrayList j, boolean isQuery)
    {
        // The lists are stored first, so a later onCreateView can use them if the view does not
        // exist yet.
        units = l;
        jobs = j;
        // progressBar is set in onCreateView, so null means there is no view and only the lists
        // are kept.
        if (progressBar == null)
        {
            return;
        }
        progressBar.setVisibility(View.GONE);


        // When isQuery is true, both empty buttons prompt the user to select a unit or search;
        // when it is false, they say no jobs or no units were found.
        if (isQuery)
        {
            jobsEmptyButton.setText(AppUtils.translate("Select unit or use search to find team members"));
            unitsEmptyButton.setText(AppUtils.translate("Select unit or use search to find team members"));
        }
        else
        {
            jobsEmptyButton.setText(AppUtils.translate("No jobs found"));
            unitsEmptyButton.setText(AppUtils.translate("No units found"));

        }

        // Each call builds a new adapter; an empty list hides the RecyclerView and shows the jobs
        // button for type 2 and the units button otherwise.
        if (recyclerView != null && l.size() > 0)
        {

            jobsEmptyButton.setVisibility(View.GONE);
            unitsEmptyButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new SelectMemberAdapter(units, this, getArguments().getInt("type")));

        }
        else if (recyclerView != null && l.size() == 0)
        {
            recyclerView.setVisibility(View.GONE);
            if (getArguments().getInt("type") == 2)
            {
                jobsEmptyButton.setVisibility(View.VISIBLE);
            }
            else
            {
                unitsEmptyButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */

    public interface SelectionCallbacks
    {

        /**
         * Called from onActivityCreated with the type argument.
         */
        void onFragmentReady(UnitSelectFragment fragment, int type);

        /**
         * Receives the tapped entry, the type and the member fragment just added for it.
         */
        void openMembers(NamedOption o, int type, MemberSelectFragment memberSelectFragment);
    }
}
