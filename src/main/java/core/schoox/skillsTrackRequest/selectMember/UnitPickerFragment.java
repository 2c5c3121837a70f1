/*
 * Lists units or jobs (type 2 means jobs, any other type units) and, when one is tapped, slides a
 * header strip from the tapped row up to the top, then opens a MemberListFragment for that item in
 * a child container. The host supplies the options and the selection list through showItems or
 * filterItems, and that list is passed on to each member list opened here. memberFragment
 * remembers the open member list so animateBack can play the reverse slide and clearSelection can
 * reach it. Both animations schedule their follow-up work on a Handler delayed by the animation
 * length.
 */
package core.schoox.skillsTrackRequest.selectMember;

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

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import training.NamedOption;

public class UnitPickerFragment extends Fragment implements OptionAdapter.OnOptionClickListener {

    private int columnCount = 1;
    /**
     * Length in milliseconds of both the forward and back animations and of the delayed work that
     * follows each.
     */
    private long animDuration = 200;
    private Listener listener;
    private RecyclerView recyclerView;
    private Button unitsEmptyButton,jobsEmptyButton ;
    /**
     * Stays null until showItems runs; onCreateView uses it to rebuild the list if the view is
     * created after data arrived.
     */
    private ArrayList units;
    private ProgressBar progressBar;
    private MemberListFragment memberFragment;
    /**
     * Adapter position of the tapped row, used to hide it during the animation and show it again
     * afterwards.
     */
    private int selectedPosition;
    /**
     * Y position of the tapped row, kept as the end point of the back animation.
     */
    private float previousY;
    private View rootView;
    /**
     * Set by showItems and passed by reference to each MemberListFragment, so members picked there
     * are added to this list.
     */
    private ArrayList selected;
    private boolean singleSelection;
    private View headerView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public UnitPickerFragment() {
    }

    @SuppressWarnings("unused")
    public static UnitPickerFragment newInstance(int columnCount, int type,boolean singleSelection) {
        UnitPickerFragment fragment = new UnitPickerFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("singleSelection", singleSelection);


        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection",false);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =  inflater.inflate(LayoutIds2.unitPickerFragment, container, false);
        headerView = rootView.findViewById(ViewIds.pickerHeader);
        progressBar = rootView.findViewById(ViewIds.progressBar);
        unitsEmptyButton = rootView.findViewById(ViewIds.unitsEmptyButton);
        unitsEmptyButton.setTypeface(AppUtils.typeface);
        jobsEmptyButton = rootView.findViewById(ViewIds.jobsEmptyButton);
        jobsEmptyButton.setTypeface(AppUtils.typeface);
        progressBar.setVisibility(View.GONE);
        unitsEmptyButton.setVisibility(View.GONE);
        jobsEmptyButton.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(ViewIds.list);

        // One column gives a vertical list; a larger count gives a grid with that many columns.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }

        // Same outcome as showItems for data stored before the view existed: a non-empty list gets
        // an adapter, an empty one shows the jobs or units empty button depending on type.
        if (units!=null&&units.size()>0){
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(new OptionAdapter(units, UnitPickerFragment.this,getArguments().getInt("type")));
        }else if (units!=null&&units.size()==0){
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            if (getArguments().getInt("type")==2){
                jobsEmptyButton.setVisibility(View.VISIBLE);
            }else{
                unitsEmptyButton.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the host is told this picker's type as the current level.
        listener.onUnitBack(this, getArguments().getInt("type"));
    }

    /**
     * Needs showItems to have run so selected is not null; the open member list holds the list
     * that was current when it was opened, and its clearSelection also empties its adapter.
     */
    public void clearSelection(){
        selected.clear();
        if (memberFragment!=null) {
            memberFragment.clearSelection();
        }
    }


    /**
     * Does nothing unless a member list is open: the tapped row is hidden and the header slides
     * from the top back to previousY while fading from full to 0.3 opacity. After animDuration the
     * row is shown again and the header is removed. memberFragment is cleared immediately, so a
     * second call is a no-op.
     */
    public void animateBack() {
        if (memberFragment!=null) {
            try {
                // If the row is not laid out, findViewByPosition returns null and the resulting
                // exception is ignored.
                recyclerView.getLayoutManager().findViewByPosition(selectedPosition).setVisibility(View.GONE);
            }catch (Exception e){}
            final View header = rootView.findViewById(ViewIds.unitHeader);
            AppUtils.logDebug("previous:" + previousY);
            AnimationSet animationSet = new AnimationSet(true);
            // The horizontal delta is the same at start and end, so the strip moves only
            // vertically, from the parent's top to the saved row position.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, header.getX(), Animation.ABSOLUTE, header.getX(), Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, previousY);
            // Fill before and after hold the strip at the start pose until the animation runs and
            // at the end pose afterwards, until it is removed.
            translateAnimation.setFillBefore(true);
            translateAnimation.setDuration(animDuration);
            translateAnimation.setFillAfter(true);
            animationSet.addAnimation(translateAnimation);
            Animation alphaAnimation = new AlphaAnimation(1f, 0.3f);
            alphaAnimation.setDuration(animDuration);
            alphaAnimation.setFillAfter(true);
            animationSet.addAnimation(alphaAnimation);

            header.startAnimation(animationSet);

            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    View cell = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                    if (cell != null) {
                        cell.setVisibility(View.VISIBLE);
                    }
                    ((ViewGroup) recyclerView.getParent()).removeView(rootView.findViewById(ViewIds.unitHeader));


                }
            };

            handler.postDelayed(runnable, animDuration);
            memberFragment = null;
        }
    }



    @Override
    public void onItemClick(final NamedOption item, final int type, final int position) {
        AppUtils.logDebug("recycler starts at:"+recyclerView.getY());
        UnitPickerFragment.this.selectedPosition=position;
        final View itemView = recyclerView.getLayoutManager().findViewByPosition(position);
        // Assumes the tapped row is currently laid out; the row is hidden so the strip appears to
        // lift out of it.
        itemView.setVisibility(View.GONE);
        float x = itemView.getX();
        float y = itemView.getY();
        AppUtils.logDebug("cell at:"+x+","+y);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View animMenuItem = inflater.inflate(LayoutIds2.selectedUnitHeader,null);
        ImageView icon = animMenuItem.findViewById(ViewIds.icon) ;
        if (getArguments().getInt("type")==2){
            icon.setImageResource(DrawableRes.icJob);
        }else{
            icon.setImageResource(DrawableRes.icUnit);
        }
        TextView unitName = animMenuItem.findViewById(ViewIds.unitName);
        unitName.setTypeface(AppUtils.typeface);
        unitName.setText(item.getName());
        // The strip is 40dp high, converted to pixels for the current screen density.
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(),40));

        lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((ViewGroup) recyclerView.getParent()).addView(animMenuItem, lparams);

        // Saved so animateBack can return the strip to where this row was.
        previousY=y;

        AnimationSet animationSet = new AnimationSet(true);

        // The strip starts at the row's y and ends at its own y; it was just added and not laid
        // out yet, so that y is normally 0, e.g. a row at 120px slides up 120px to the top.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.ABSOLUTE, y, TranslateAnimation.RELATIVE_TO_PARENT,animMenuItem.getY() );
        translateAnimation.setDuration(animDuration);
        translateAnimation.setFillAfter(true);
        AppUtils.logDebug("x:"+animMenuItem.getX()+"y:"+animMenuItem.getY());
        AppUtils.logDebug("width:"+animMenuItem.getWidth()+"height:"+animMenuItem.getHeight());
        animationSet.addAnimation(translateAnimation);

        Animation alphaAnimation = new AlphaAnimation(0.3f, 1f);
        alphaAnimation.setDuration(animDuration);
        alphaAnimation.setFillAfter(true);


        animationSet.addAnimation(alphaAnimation);


        animMenuItem.startAnimation(animationSet);







        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                View cell = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                if (cell != null) {
                    cell.setVisibility(View.VISIBLE);
                }
                // Branches on the clicked item's type: 2 and 1 differ only in the back-stack name,
                // and any other type opens nothing. The member list itself is given this picker's
                // argument type.
                if (type==2) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    memberFragment = (MemberListFragment.newInstance(1, true, item, getArguments().getInt("type"), selected,singleSelection));
                    // Putting the member list on the child back stack lets Back remove it and
                    // return to this picker.
                    fragmentTransaction.addToBackStack("jobsBack");
                    fragmentTransaction.add(ViewIds.memberContainer, memberFragment);
                    fragmentTransaction.commit();
                    // The host gets the new fragment before its view exists; setMembers copes with
                    // that by storing the list for onCreateView.
                    listener.onUnitPicked(item, getArguments().getInt("type"), memberFragment);
                }else  if (type==1) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    memberFragment = (MemberListFragment.newInstance(1, true, item, getArguments().getInt("type"), selected,singleSelection));
                    fragmentTransaction.addToBackStack("unitsBack");
                    fragmentTransaction.add(ViewIds.memberContainer, memberFragment);
                    fragmentTransaction.commit();
                    listener.onUnitPicked(item, getArguments().getInt("type"), memberFragment);
                }


            }
        };

        // Uses the translate animation's own duration, which equals animDuration, so the member
        // list opens right as the strip reaches the top.
        handler.postDelayed(runnable, translateAnimation.getDuration());





    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface Listener {
        /**
         * The type passed here is this picker's argument type, not the clicked item's type.
         */
        void onUnitPicked(NamedOption selectedUnit, int type, MemberListFragment fragment);
        void onUnitBack(UnitPickerFragment fragment, int newLevel);
    }

    /**
     * The data is stored before the view check, so a call made before onCreateView returns early
     * and the stored units are shown once the view is built. Both empty-button texts are set on
     * each call that gets past that check, but only the one matching the type becomes visible.
     */
    public void showItems(ArrayList items, ArrayList selected,boolean general) {
        this.units = items;
        this.selected = selected;
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (general) {
            jobsEmptyButton.setText(AppUtils.translate("Select unit or use search to find team members"));
            unitsEmptyButton.setText(AppUtils.translate("Select unit or use search to find team members"));
        }else{
            jobsEmptyButton.setText(AppUtils.translate("No jobs found"));
            unitsEmptyButton.setText(AppUtils.translate("No units found"));
        }
        if (recyclerView!= null&&items.size()>0){
            jobsEmptyButton.setVisibility(View.GONE);
            unitsEmptyButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new OptionAdapter(this.units, UnitPickerFragment.this,getArguments().getInt("type")));
        }else if (recyclerView!= null&&items.size()==0) {
            recyclerView.setVisibility(View.GONE);
            if (getArguments().getInt("type")==2){
                jobsEmptyButton.setVisibility(View.VISIBLE);
            }else{
                unitsEmptyButton.setVisibility(View.VISIBLE);
            }
        }

    }

    public void filterItems(ArrayList items, ArrayList selected, String filter,boolean general) {
        ArrayList filteredUnits = new ArrayList();
            // Matching is a case-insensitive substring test on trimmed text, e.g. filter " Sal "
            // becomes "sal" and matches "Sales Floor"; a blank filter matches every item because
            // every string contains "". Every element must be a NamedOption or the loop's cast
            // fails.
            String query = filter.trim().toLowerCase();
            for (NamedOption option : (ArrayList<NamedOption>)items) {
                String title = option.getName().trim();
                if (title.toLowerCase().contains(query)) {
                    filteredUnits.add(option);
                }
            }

            showItems(filteredUnits, selected,general);
    }

    public void showProgress() {
        // Any exception is ignored, which covers a call made before the views exist.
        try {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            unitsEmptyButton.setVisibility(View.GONE);
            jobsEmptyButton.setVisibility(View.GONE);
        }catch (Exception e){}

    }
}
