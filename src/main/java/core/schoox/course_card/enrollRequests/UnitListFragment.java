/*
 * Lists units or jobs (type 1 or 2, fixed in the arguments) through EnrollRequestsAdapter, and
 * opens an EnrollRequestsListFragment for the one tapped. The host, a UnitListListener, is asked
 * to load items in onActivityCreated and pushes them back through showItems or filterItems. It may
 * do so before the view exists, in which case onCreateView shows the stored list. A tap runs a
 * short animation that moves a copy of the row to the top. After that it adds a child
 * EnrollRequestsListFragment to the back stack and hands it to the host. The field header tracks
 * that child, and dismissHeader animates the copy back down to the row's old position and removes
 * it. otherItems is passed on as the child's selection list, so the two fragments share one list
 * object.
 */
package core.schoox.course_card.enrollRequests;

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
 * <p/>
 * Activities containing this fragment MUST implement the {@link UnitListListener}
 * interface.
 */
public class UnitListFragment extends Fragment implements EnrollRequestsAdapter.RequestActionListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_TYPE = "type";
    private int mColumnCount = 1;
    private UnitListListener listener;
    private View headerView;
    private RecyclerView recyclerView;

    private View rootView;
    private ArrayList units;
    private ProgressBar progressBar;
    private Button unitsEmptyButton;
    private Button jobsEmptyButton;
    /**
     * Adapter position of the last tapped row; the delayed runnables use it to show that row again
     * after an animation.
     */
    private int selectedPosition;
    /**
     * Length of both the open and close animations, in milliseconds. Each also serves as the delay
     * for the follow-up runnable, so the end of the animation and the fragment change line up.
     */
    private long animationDuration = 200l;
    /**
     * Given to each child EnrollRequestsListFragment as its selected list, so members selected
     * there are added to this same object.
     */
    private ArrayList otherItems;
    private boolean singleSelection;

    public UnitListFragment() {

    }

    public static UnitListFragment newInstance(int columnCount,int type,boolean singleSelection) {
        UnitListFragment fragment = new UnitListFragment();
        Bundle args = new Bundle();
        args.putInt( ARG_COLUMN_COUNT, columnCount );
        args.putInt( ARG_TYPE, type );
        args.putBoolean( "singleSelection", singleSelection );
        fragment.setArguments( args );

        return fragment;
    }

    /**
     * Keeps items whose trimmed, lower-cased name contains the trimmed, lower-cased query, then
     * shows them. For example, " Sales " becomes "sales" and matches "Regional Sales". An empty
     * query matches every item, since every string contains "".
     */
    public void filterItems(ArrayList items, ArrayList approversToAdd, String query, boolean hideHeader) {
        ArrayList newItems = new ArrayList();
        query = query.trim().toLowerCase();

        for(Object item:items){
            if(((NamedOption)item).getName().trim().toLowerCase().contains( query))newItems.add( ((NamedOption)item) );
        }

        showItems(newItems,approversToAdd, hideHeader );
    }

    public void showLoading() {
        // Exceptions are swallowed so a call made before onCreateView, when the views are still
        // null, does nothing.
        try{
            recyclerView.setVisibility( View.GONE );
            progressBar.setVisibility( View.VISIBLE );
            unitsEmptyButton.setVisibility( View.GONE );
            jobsEmptyButton.setVisibility( View.GONE );
        }catch(Exception e){

        }

    }

    @Override
    public void onItemClick(final NamedOption item, final int type, final int position) {
        AppUtils.log( "recycler starts at:" + recyclerView.getY() );
        selectedPosition = position;
        View cell = recyclerView.getLayoutManager().findViewByPosition(position);
        cell.setVisibility( View.GONE );
        final float x = cell.getX();
        final float y = cell.getY();
        AppUtils.log( "cell at:" + x + "," + y );
        final View v = LayoutInflater.from( getContext() ).inflate( LayoutIds2.animatedCell, null );
        ImageView typeIcon = v.findViewById( ViewIds.typeIcon );
        if(getArguments().getInt( "type" )==2)
            typeIcon.setImageResource( DrawableRes.jobIcon );
        else
            typeIcon.setImageResource( DrawableRes.unitIcon );
        TextView title = v.findViewById( ViewIds.title );
        title.setTypeface( AppUtils.typeface );
        title.setText( item.getName() );

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx( getContext(), 40 ) );
        params.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        ((ViewGroup) recyclerView.getParent()).addView( v, params );

        previousY = y;
        AnimationSet animSetXY = new AnimationSet( true );

        TranslateAnimation xAnim;
        // Vertical move only. It starts at the row's absolute y, and v.getY() is 0 because v has
        // not been laid out yet, so it ends at the parent's top. fillAfter keeps it there after
        // the animation ends.
        xAnim = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0,
                                        Animation.RELATIVE_TO_PARENT, 0,                   //X directions values
                                        Animation.ABSOLUTE, y,
                                        Animation.RELATIVE_TO_PARENT, v.getY());

        xAnim.setDuration(animationDuration);

        xAnim.setFillAfter(true);

        AppUtils.log( "x:" + v.getX() + "y:" + v.getX() );

        AppUtils.log( "width:" + v.getWidth() + "height:" + v.getHeight() );
        animSetXY.addAnimation(xAnim);

        AlphaAnimation alpha = new AlphaAnimation( 0.3f, 1.0f );
        alpha.setDuration(animationDuration);
        alpha.setFillAfter( true );
        animSetXY.addAnimation( alpha );

        v.startAnimation(animSetXY);

        Handler handler = new Handler();
        // Runs once the slide has finished. It shows the original row again, if it is still laid
        // out, and only then opens the detail list.
        handler.postDelayed(new Runnable() {
            public void run() {
                View view = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                if (view != null) {
                    view.setVisibility( View.VISIBLE );
                }
                // Types 1 and 2 differ only in their back-stack name. For any other type, no child
                // fragment is added and the host is not notified.
                if(type==2){
                    FragmentTransaction t = getChildFragmentManager().beginTransaction();
                    // The child shows the tapped item in its header and receives otherItems as the
                    // list it appends selections to.
                    header = EnrollRequestsListFragment.newInstance( 1, true, item, getArguments().getInt( "type" ), otherItems,singleSelection );
                    t.addToBackStack("jobsBack");
                    t.add(ViewIds.fragmentContainer, header);
                    t.commit();
                    listener.onItemSelected( item, getArguments().getInt( "type" ), header );
                }else if(type==1){
                    FragmentTransaction t = getChildFragmentManager().beginTransaction();
                    header = EnrollRequestsListFragment.newInstance( 1, true, item, getArguments().getInt( "type" ), otherItems,singleSelection );
                    t.addToBackStack("unitsBack");
                    t.add(ViewIds.fragmentContainer, header);
                    t.commit();
                    listener.onItemSelected( item, getArguments().getInt( "type" ), header );
                }
            }
        }, xAnim.getDuration());


    }

    /**
     * The open child list fragment, or null when none is open; dismissHeader uses it to tell
     * whether there is anything to close.
     */
    private EnrollRequestsListFragment header;

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
        // Asks the host to load the units or jobs for this type; results come back through
        // showItems.
        listener.onUnitsOpened(this,getArguments().getInt( "type" ));
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onAttach(android.content.Context)
     * on attach fragment
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach( context );
        // The host Activity must implement UnitListListener; otherwise attaching throws at once.
        if (context instanceof UnitListListener) {
            listener = (UnitListListener) context;
        } else {
            throw new RuntimeException( context.toString()
                    + " must implement OnListFragmentInteractionListener" );
        }
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreate(android.os.Bundle)
     * on create fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt( ARG_COLUMN_COUNT );
            // A missing singleSelection flag defaults to false; the value is only forwarded to
            // each child list.
            singleSelection = getArguments().getBoolean( "singleSelection" , false);
        }
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate( LayoutIds2.unitListFragment, container, false );
        headerView = rootView.findViewById( ViewIds.headerView );
        progressBar = rootView.findViewById( ViewIds.progressBar );
        unitsEmptyButton = rootView.findViewById( ViewIds.unitsEmptyButton );
        unitsEmptyButton.setTypeface( AppUtils.typeface );
        jobsEmptyButton = rootView.findViewById( ViewIds.jobsEmptyButton );
        jobsEmptyButton.setTypeface( AppUtils.typeface );
        progressBar.setVisibility( View.GONE );
        unitsEmptyButton.setVisibility( View.GONE );
        jobsEmptyButton.setVisibility( View.GONE );

        recyclerView = rootView.findViewById( ViewIds.listView );
        // A column count of 0 or 1 gives a single vertical list; larger values give a grid with
        // that many columns.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
        } else {
            recyclerView.setLayoutManager( new GridLayoutManager( getContext(), mColumnCount ) );
        }

        // Items stored by showItems before the view existed are shown here. A null units leaves
        // the list and both empty buttons in their initial state, with the progress bar hidden.
        if (units != null && units.size() > 0) {
            progressBar.setVisibility( View.GONE );
            recyclerView.setAdapter( new EnrollRequestsAdapter( units, this, getArguments().getInt( "type" ) ) );
        } else if (units != null && units.size() == 0) {
            progressBar.setVisibility( View.GONE );
            recyclerView.setVisibility( View.GONE );
            // Type 2 shows the jobs empty button; every other type shows the units one.
            if (getArguments().getInt( "type" ) == 2) {
                jobsEmptyButton.setVisibility( View.VISIBLE );
            } else {
                unitsEmptyButton.setVisibility( View.VISIBLE );
            }
        }
        return rootView;
    }

	/* (non-Javadoc)
     * on deattach fragment
	 * @see androidx.fragment.app.Fragment#onDetach()
	 */

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private float previousY;

    /**
     * Reverses the open animation for the view with the header id under rootView. It then removes
     * that view and shows the original row again. header is cleared at once, so another call
     * before the next tap does nothing.
     */
    public void dismissHeader() {

        if (header != null) {
            // The row is hidden during the slide. If it has been scrolled out and is not laid out,
            // the null is swallowed.
            try{recyclerView.getLayoutManager().findViewByPosition(selectedPosition).setVisibility( View.GONE );}catch(Exception e){}
            View v = rootView.findViewById( ViewIds.header );
            AppUtils.log( "previous:" + previousY );


            AnimationSet animSetXY = new AnimationSet( true );

            TranslateAnimation xAnim;

            // Both x values are the same, so the motion is vertical only, from the parent's top to
            // previousY.
            xAnim = new TranslateAnimation( Animation.ABSOLUTE, (v.getX()),
                                            Animation.ABSOLUTE, (v.getX()),//X directions values
                                            Animation.RELATIVE_TO_PARENT, 0f,
                                            Animation.ABSOLUTE, previousY );

            xAnim.setFillBefore(true);
            xAnim.setDuration(animationDuration);

            xAnim.setFillAfter(true);
            animSetXY.addAnimation(xAnim);

            AlphaAnimation alpha = new AlphaAnimation( 1f, 0.3f );
            alpha.setDuration(animationDuration);
            alpha.setFillAfter( true );
            animSetXY.addAnimation( alpha );

            v.startAnimation(animSetXY);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    View view = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                    if (view != null) {
                        view.setVisibility( View.VISIBLE );
                    }

                    ((ViewGroup) recyclerView.getParent()).removeView( rootView.findViewById( ViewIds.header ) );
                }
            }, animationDuration);

            header = null;

        }

    }

    /**
     * Stores items and otherItems even before the view exists (progressBar is null then), so
     * onCreateView can show them later. hideHeader switches both empty buttons to the search hint
     * instead of the "not found" text.
     */
    public void showItems(ArrayList items,ArrayList otherItems, boolean hideHeader) {
        this.units = items;
        this.otherItems = otherItems;
        if (progressBar == null) return;
        progressBar.setVisibility( View.GONE );
        if (hideHeader) {
            jobsEmptyButton.setText( AppUtils.localize("Select unit or use search to find employees"));
            unitsEmptyButton.setText( AppUtils.localize("Select unit or use search to find employees"));
        }
        else{
            jobsEmptyButton.setText( AppUtils.localize( "No jobs found" ));
            unitsEmptyButton.setText( AppUtils.localize("No units found"));
        }
        // The adapter is rebuilt on each call and given this fragment's type, which flows back
        // through onItemClick.
        if (null != recyclerView && items.size() > 0) {
            jobsEmptyButton.setVisibility( View.GONE );
            unitsEmptyButton.setVisibility( View.GONE );
            recyclerView.setVisibility( View.VISIBLE );
            recyclerView.setAdapter( new EnrollRequestsAdapter( units, this, getArguments().getInt( "type" ) ) );
        } else if (null != recyclerView && items.size() == 0) {
            recyclerView.setVisibility( View.GONE );
            if (getArguments().getInt( "type" ) == 2)
                jobsEmptyButton.setVisibility( View.VISIBLE );
            else
                unitsEmptyButton.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Host callbacks. onItemSelected receives the child list fragment just added, so the host can
     * load that item's requests into it.
     */
    public interface UnitListListener {
        void onUnitsOpened(UnitListFragment unitListFragment,int type);
        void onItemSelected(NamedOption item, int type,EnrollRequestsListFragment header);
    }
}
