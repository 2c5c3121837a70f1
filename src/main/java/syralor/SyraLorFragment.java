/*
 * Shows one home-page section of SyraLorItem rows: a bold header, a vertical list and a show-more
 * button. newInstance puts a FragmentState in the arguments. onCreate reads it back from there or
 * from the saved bundle, onCreateView builds the views from it, and onSaveInstanceState writes it
 * again so a re-created fragment finds it. The fragment is the adapter's SignOffListener, so item
 * taps come back to onSignOff, which opens one of two activities depending on whether getId() is
 * 37. The show-more tap reports to a FragmentListener that is found on the first tap.
 */
package syralor;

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

import core.schoox.dashboard.employees.job_training.Activity_SyraLorDashboardMembersListing;
import core.schoox.job_training_new.job_training_card.Activity_SyraLor;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.io.Serializable;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SyraLorFragment extends Fragment implements SyraLorAdapter.SignOffListener {

    private FragmentListener listener;
    private RecyclerView recyclerView;
    private TextView headerText;
    private ImageView iconView;
    private TextView titleText;
    private FrameLayout actionButton;
    private LinearLayoutManager layoutManager;
    private SyraLorAdapter adapter;
    /**
     * Set in onCreate before onCreateView uses it; setupViews reads state.section, so a state
     * whose section is null sends setupViews to its catch before any view is set up.
     */
    private FragmentState state;
    /**
     * Kept in a Bundle with putSerializable, so the section and its items are serialized with it
     * when the state is saved.
     */
    public static class FragmentState implements Serializable {
        final long syraLorId;
        final long traineeId;
        final SyraLorSection section;

        public FragmentState(long syraLorId, long traineeId, SyraLorSection section) {
            this.syraLorId = syraLorId;
            this.traineeId = traineeId;
            this.section = section;
        }
    }
    /**
     * All steps run in one try: the first exception, such as a null view from a missing id, is
     * logged and the rest are skipped, so onCreateView may return a partly set-up view.
     */
    private void setupViews(View v) {
        try {
            Context ctx = getContext();
            recyclerView = v.findViewById(ViewIds.recyclerView);
            // getId() is passed as the adapter's type, so the same number decides the adapter's
            // sign-off section and this fragment's branches in the show-more tap and in onSignOff.
            adapter = new SyraLorAdapter(ctx, state.section.getItems(), this, getId());
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            int padding = AppUtils.dpToPx(ctx, 6);
            recyclerView.addItemDecoration(new SpacingDecoration(padding));
            recyclerView.setLayoutManager(layoutManager);

            headerText = v.findViewById(ViewIds.headerText);
            headerText.setText(state.section.getTitle());
            headerText.setTypeface(AppUtils.typeface, Typeface.BOLD);
            iconView = v.findViewById(ViewIds.iconView);
            iconView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableRes.sectionIcon));
            titleText = v.findViewById(ViewIds.showMoreText);
            titleText.setText(state.section.getShowMoreTitle());
            actionButton = v.findViewById(ViewIds.showMoreButton);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is looked up on each tap until one is found, trying the parent
                    // fragment first and then the activity; if neither implements
                    // FragmentListener, the tap does nothing.
                    if (listener == null && getParentFragment() instanceof FragmentListener)
                        listener = (FragmentListener) getParentFragment();
                    if (listener == null && getActivity() instanceof FragmentListener)
                        listener = (FragmentListener) getActivity();
                    if (listener == null)
                        return;
                    // Fragment id 37 calls onBack; any other id asks the listener for tab 3.
                    if(getId() == 37)
                        listener.onBack();
                    else
                        listener.onTabSelected(3);
                }
            });
            // Only app variant 6 gets the alternate text color and button background; every other
            // variant gets the default pair.
            if (AppUtils.getAppVariant(Application_Schoox.getInstance()) == 6){
                titleText.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.showMoreTextAlt));
                actionButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), DrawableRes.showMoreBackgroundAlt));
            }else{
                titleText.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.showMoreText));
                actionButton.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), DrawableRes.showMoreBackground));
            }

        } catch (Exception ignore) {
            AppUtils.logException(ignore);
        }
    }

    public interface FragmentListener {
        void onBack();
        void onTabSelected(int idButton);
    }

    /**
     * The listener is only kept in a field, not in the arguments. A fragment re-created by the
     * system has a null listener until the show-more tap takes the parent fragment or activity.
     */
    public static SyraLorFragment newInstance(FragmentState state, FragmentListener listener) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        SyraLorFragment fragment = new SyraLorFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Throws if the bundle is null, which happens only when there is no saved state and no
     * arguments; newInstance always sets arguments.
     */
    private void restoreState(Bundle savedInstanceState) {
        state = (FragmentState) savedInstanceState.getSerializable("state");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved bundle is used first because onSaveInstanceState writes the current state
        // under the same "state" key.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        restoreState(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout params are not resolved against the
        // container.
        View v = inflater.inflate(LayoutIds2.syraLorFragment, null);
        setupViews(v);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }


    /**
     * Both branches parse getTrainingId() as a number, and a non-numeric id throws here without
     * being caught; fromJson supplies "0" when the key is missing. Fragment id 37 sends the id as
     * a long with the current user as trainee, while any other id sends it as an int, along with
     * fixed zero task count and course id.
     */
    @Override
    public void onSignOff(SyraLorItem item) {
        if(item != null) {
            Bundle extras = new Bundle();
            Intent intent;
            if(getId() == 37){
                intent = new Intent(getActivity(), Activity_SyraLor.class);
                extras.putLong("id", Long.parseLong(item.getTrainingId()));
                extras.putLong("trainee_id", Application_Schoox.getInstance().getUserId());
                extras.putLong("jt_type", item.getSyraLorType());
            }else{
                intent = new Intent(getActivity(), Activity_SyraLorDashboardMembersListing.class);
                // Integer.valueOf throws for an id outside the int range, which Long.parseLong in
                // the other branch would accept.
                extras.putInt("syraLorId", Integer.valueOf(item.getTrainingId()));
                extras.putString("syraLorName", item.getName());
                extras.putInt("syraLorTasks", 0);
                extras.putLong("courseId", 0L);
                extras.putBoolean("openFromHomePage", true);
                extras.putInt("jtType", item.getSyraLorType());
            }
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * With spacing 12 px, the row at adapter position 0 gets 24 px above and 12 px below, and
     * every other row gets only 12 px below, so rows sit 12 px apart. A view without a position,
     * where getChildAdapterPosition returns -1, takes the else branch.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (pos == 0) {
                outRect.top = 2 * spacing;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = spacing;
            }
        }
    }
}
