/*
 * Lists units, or jobs when the "type" argument is 2, in a RecyclerView whose data the host pushes
 * in through setUnits or filterUnits after onActivityCreated calls onUnitListReady. Tapping a row
 * hides it and slides a header copy from the row's position to the top. When the animation ends, a
 * MemberListFragment for that item goes onto the child back stack and is handed to the host
 * through onUnitSelected. closeMemberFragment plays the move in reverse and then removes the
 * header. selectedMembers is passed on to every member fragment, so they all fill one shared list.
 */
package core.schoox.credits.admin_user_list_requests;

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

public class UnitListFragment extends Fragment implements UnitListAdapter.OnUnitClickListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int columnCount = 1;
    private UnitListFragment.UnitListListener listener;
    private ProgressBar progressBar;
    private Button unitsEmptyButton;
    private Button jobsEmptyButton;
    /**
     * Can be set before the view exists; onCreateView then renders whatever setUnits stored.
     */
    private ArrayList units;
    private RecyclerView recyclerView;
    /**
     * The tapped row's Y, used as the target when closeMemberFragment slides the header back down.
     */
    private float previousY;
    private ArrayList selectedMembers;
    /**
     * Non-null only while a member list opened from this fragment is considered open;
     * closeMemberFragment does nothing while it is null.
     */
    private MemberListFragment memberFragment;
    private View rootView;
    private View titleView;
    /**
     * Adapter position of the tapped row, whose view is hidden while the header copy is moving.
     */
    private int selectedPosition;
    /**
     * Shared by both animations and both delayed runnables, so that the delayed work runs when the
     * animation ends, 200 ms later.
     */
    private long animationDuration = 200L;

    private boolean singleSelection;


    public static UnitListFragment newInstance(int columnCount,int type,boolean singleSelection) {
        UnitListFragment fragment = new UnitListFragment();
        Bundle bundle=new Bundle();
        bundle.putInt(ARG_COLUMN_COUNT, columnCount);
        bundle.putInt("type",type);
        bundle.putBoolean("singleSelection",singleSelection);
        fragment.setArguments(bundle);
        return fragment;
    }

    public UnitListFragment(){

    }

    /**
     * Keeps the options whose trimmed, lower-cased name contains the trimmed, lower-cased search
     * text, so " Sal " matches "Sales East". A blank search keeps every option, because
     * contains("") is true. The filtered list then replaces the stored units through setUnits.
     */
    public void filterUnits(ArrayList units,ArrayList selectedMembers,String search,boolean hasSearch){
        ArrayList list=new ArrayList();
        search=search.trim().toLowerCase();
        for(NamedOption option:(ArrayList<NamedOption>)units){
            if(option.getName().trim().toLowerCase().contains(search)){
                list.add(option);
            }
        }

        setUnits(list,selectedMembers,hasSearch);
    }



    public void showProgress() {
        // Called before onCreateView, the first line meets a null view and the empty catch turns
        // the call into a no-op.
        try {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            unitsEmptyButton.setVisibility(View.GONE);
            jobsEmptyButton.setVisibility(View.GONE);
        }catch (Exception e){

        }
    }




    // Animates a header copy of the tapped cell to the top, then opens its member list.
    @Override
    public void onUnitClick(final NamedOption item,int type,int position) {
        AppUtils.log("recycler starts at:"+recyclerView.getY());

        selectedPosition=position;

        // The tapped row is on screen, so the layout manager can return its view; hiding it leaves
        // only the moving header copy visible.
        final View selectedView=recyclerView.getLayoutManager().findViewByPosition(position);
        selectedView.setVisibility(View.GONE);
        float x=selectedView.getX();
        float y=selectedView.getY();
        AppUtils.log("cell at:"+x+","+y);

       // Inflated without a parent and then added to the RecyclerView's parent with RelativeLayout
       // params, 40 dp tall and pinned to the top, so that parent has to be a RelativeLayout.
       View newView= LayoutInflater.from(getContext()).inflate(LayoutIds2.selected_unit_header,null);

        ImageView iconView=newView.findViewById(ViewIds.type_icon);
        if(getArguments().getInt("type")==2){
            iconView.setImageResource(DrawableRes.ic_job);
        }else{
            iconView.setImageResource(DrawableRes.ic_unit);
        }

        TextView nameView=newView.findViewById(ViewIds.name);
        nameView.setTypeface(AppUtils.typeface);
        nameView.setText(item.getName());

        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(),40));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);


        ((ViewGroup)recyclerView.getParent()).addView(newView,params);

        previousY=y;
        AnimationSet set=new AnimationSet(true);
        // The start offset is the row's absolute Y. The new view has not been laid out yet, so its
        // getY() is 0 and the move ends at the top: a row at y=120 slides from 120 to 0.
        TranslateAnimation animation=new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.ABSOLUTE,y,Animation.RELATIVE_TO_PARENT,newView.getY());
        animation.setDuration(animationDuration);
        animation.setFillAfter(true);
        AppUtils.log("x:"+newView.getX()+"y:"+newView.getX());
        AppUtils.log("width:"+newView.getWidth()+"height:"+newView.getHeight());
        set.addAnimation(animation);

        // The header also fades in from 30% to full opacity, and fillAfter keeps the final
        // position and opacity once the animation ends.
        AlphaAnimation alphaAnimation=new AlphaAnimation(0.3f,1f);
        alphaAnimation.setDuration(animationDuration);
        alphaAnimation.setFillAfter(true);
        set.addAnimation(alphaAnimation);

        newView.startAnimation(set);


        // The delay equals the animation's duration, so the row is restored and the member list
        // opened just as the header reaches the top.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                View cell = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                if (cell != null) {
                    cell.setVisibility(View.VISIBLE);
                }

                // The adapter was built with this fragment's "type" argument, so this type matches
                // it. Type 2 and type 1 differ only in the back-stack name, and any other type
                // opens nothing, leaving the header in place.
                if(type==2) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    memberFragment = MemberListFragment.newInstance(1,true,item, getArguments().getInt("type"), selectedMembers,singleSelection);
                    transaction.addToBackStack("jobsBack");
                    transaction.add(ViewIds.member_container, memberFragment);
                    transaction.commit();
                    // The host gets the new fragment right after commit; commit runs later, so the
                    // fragment may not be attached yet when this is called.
                    listener.onUnitSelected(item, getArguments().getInt("type"), memberFragment);
                }else if(type==1){
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    memberFragment = MemberListFragment.newInstance(1,true,item, getArguments().getInt("type"), selectedMembers,singleSelection);
                    transaction.addToBackStack("unitsBack");
                    transaction.add(ViewIds.member_container, memberFragment);
                    transaction.commit();
                    listener.onUnitSelected(item, getArguments().getInt("type"), memberFragment);
                }

            }
        },animation.getDuration());


    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // Asks the host to deliver this type's data, which arrives through setUnits.
        listener.onUnitListReady(this,getArguments().getInt("type"));

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement UnitListListener makes attaching fail with a
        // RuntimeException.
        if (context instanceof UnitListFragment.UnitListListener) {
            listener = (UnitListFragment.UnitListListener) context;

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
            // singleSelection defaults to false and is passed on to every MemberListFragment this
            // fragment opens.
            singleSelection=getArguments().getBoolean("singleSelection",false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = inflater.inflate(LayoutIds2.fragment_unit_list, container, false);

        titleView=rootView.findViewById(ViewIds.title);

        progressBar=rootView.findViewById(ViewIds.progress);
        unitsEmptyButton=rootView.findViewById(ViewIds.units_empty_button);
        unitsEmptyButton.setTypeface(AppUtils.typeface);
        jobsEmptyButton=rootView.findViewById(ViewIds.jobs_empty_button);
        jobsEmptyButton.setTypeface(AppUtils.typeface);

        progressBar.setVisibility(View.GONE);
        unitsEmptyButton.setVisibility(View.GONE);
        jobsEmptyButton.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(ViewIds.list);

        // A column count of 1 or less gives a single vertical list; 3 gives a three-column grid.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        }

        // Renders units stored by an earlier setUnits; when units is still null, the spinner,
        // buttons and list stay as set above until setUnits arrives.
        if(units!=null&&units.size()>0){
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(new UnitListAdapter(units, this,getArguments().getInt("type")));

        }else if(units!=null&&units.size()==0){


            progressBar.setVisibility(View.GONE);

            recyclerView.setVisibility(View.GONE);
            if(getArguments().getInt("type")==2){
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

    /**
     * Hides the row again, slides the header from the top back to previousY while fading it to
     * 30%, then restores the row and removes the header after animationDuration. The
     * MemberListFragment is not removed here, only the header and row state.
     */
    public void closeMemberFragment() {
        if(memberFragment!=null) {
            try {
                recyclerView.getLayoutManager().findViewByPosition(selectedPosition).setVisibility(View.GONE);
            } catch (Exception e) {

            }
            // The header is found under rootView by its id, and the delayed removal below looks it
            // up the same way.
            View root = rootView.findViewById(ViewIds.header);

            AppUtils.log("previous:"+previousY);
            AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, root.getX(), Animation.ABSOLUTE, root.getX(), Animation.RELATIVE_TO_PARENT, 0f, Animation.ABSOLUTE, previousY);
            animation.setFillBefore(true);
            animation.setDuration(animationDuration);
            animation.setFillAfter(true);
            set.addAnimation(animation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
            alphaAnimation.setDuration(animationDuration);
            alphaAnimation.setFillAfter(true);
            set.addAnimation(alphaAnimation);

            root.startAnimation(set);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    View cell = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                    if (cell != null) {
                        cell.setVisibility(View.VISIBLE);
                    }


                    ((ViewGroup) recyclerView.getParent()).removeView(rootView.findViewById(ViewIds.header));

                }
            }, animationDuration);

            // Cleared at once rather than when the animation ends, so a second call while the
            // animation runs does nothing.
            memberFragment = null;
        }

    }

    /**
     * Data is stored first so that onCreateView can render it later; before the view exists the
     * null progress bar ends the call.
     */
    public void setUnits(ArrayList units,ArrayList selectedMembers,boolean hasSearch) {
        this.units=units;
        this.selectedMembers=selectedMembers;
        if(progressBar==null){
            return;
        }
        progressBar.setVisibility(View.GONE);


        // Both buttons get their text on every call, with hasSearch choosing between the search
        // prompt and the "No jobs found" or "No units found" message; only the button for this
        // fragment's type is ever shown.
        if(hasSearch){
            jobsEmptyButton.setText(AppUtils.translate("Select unit or use search to find team members"));
            unitsEmptyButton.setText(AppUtils.translate("Select unit or use search to find team members"));
        }else{
            jobsEmptyButton.setText(AppUtils.translate("No jobs found"));
            unitsEmptyButton.setText(AppUtils.translate("No units found"));
        }

        if(recyclerView!=null&&units.size()>0){
            jobsEmptyButton.setVisibility(View.GONE);
            unitsEmptyButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new UnitListAdapter(this.units, this,getArguments().getInt("type")));
        }else if(recyclerView!=null&&units.size()==0){
            recyclerView.setVisibility(View.GONE);
            if(getArguments().getInt("type")==2){
                jobsEmptyButton.setVisibility(View.VISIBLE);
            }else{
                unitsEmptyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface UnitListListener {
        /**
         * Called from onActivityCreated; the host answers by calling setUnits or filterUnits.
         */
        public void onUnitListReady(UnitListFragment f, int type);

        /**
         * Sent after the member fragment's transaction is committed, together with that fragment,
         * so the host can push members into it.
         */
        public void onUnitSelected(NamedOption item, int type, MemberListFragment f);
    }
}
