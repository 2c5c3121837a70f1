/*
 * Shows one curriculum section as a header, with its title and an icon, above a horizontally
 * scrolling RecyclerView of cards built by CurriculumAdapter. newInstance places its
 * CurriculumState in the arguments bundle, and onSaveInstanceState stores it as well. onCreate
 * reads it back from whichever bundle is present, and onCreateView needs it to build the adapter
 * and header. As the adapter's ActionListener, the fragment opens Activity_CurriculumCardNew with
 * the card id when a card is tapped. A show-more tap asks a Refreshable to refresh.
 */
package curriculum2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.utils.AppUtils;

import java.io.Serializable;

import app.curriculum2.CurriculumCard;
import app.curriculum2.CurriculumSection;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CurriculumFragment extends Fragment implements CurriculumAdapter.ActionListener {

    private CurriculumAdapter adapter;
    /**
     * Assigned in onCreateView just before initViews passes it to the adapter as the click
     * listener.
     */
    private CurriculumFragment self;
    private CurriculumState state;
    private Refreshable callback;

    private RecyclerView recycler;
    private LinearLayoutManager layoutManager;
    private TextView titleView;
    private ImageView emptyIcon;

    public CurriculumFragment() {
    }

    private void initViews(final View view) {
        // Any exception during setup is logged, so onCreateView still returns the view even if
        // setup stops part way.
        try {
            final Context context = getContext();
            recycler = view.findViewById(ViewIds.recycler_view);
            // The section's own item list supplies the cards, and the same section serves as the
            // loader that decides whether a show-more row is appended.
            adapter = new CurriculumAdapter(state.item.getItems(), state.item, self);
            recycler.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            // 6 dp is converted to pixels and used as SpacingDecoration's right offset after each
            // card.
            recycler.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(context, 6)));
            recycler.setLayoutManager(layoutManager);
            titleView =  view.findViewById(ViewIds.header_title);
            titleView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
            emptyIcon = view.findViewById(ViewIds.header_icon);
            bindHeader(context);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static CurriculumFragment newInstance(CurriculumState state, Refreshable callback) {
        final Bundle args = new Bundle();
        // The key "state" must match restoreState and onSaveInstanceState.
        args.putSerializable("state", state);
        final CurriculumFragment fragment = new CurriculumFragment();
        fragment.setArguments(args);
        // The callback is kept only in a field, so it is null in a fragment the system recreates,
        // and onItemClick then looks for it on the parent fragment or activity.
        fragment.callback = callback;
        return fragment;
    }

    private void restoreState(Bundle bundle) {
        state =  (CurriculumState) bundle.getSerializable("state");
    }

    private void bindHeader(Context context) {
        int emptyDrawableId = DrawableRes.ic_curriculum;
        titleView.setText(state.item.getTitle());
        titleView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
        // The header icon is always the ic_curriculum drawable, whatever the section holds.
        emptyIcon.setImageDrawable(ContextCompat.getDrawable(context, emptyDrawableId));
    }

    @Override
    public void onItemClick(CurriculumSection section) {
        // The parent fragment is checked before the activity, and the result is cached in callback
        // so the lookup runs only once.
        if (callback == null) {
            if (getParentFragment() instanceof Refreshable) {
                callback = (Refreshable) getParentFragment();
            } else if (getActivity() instanceof Refreshable) {
                callback = (Refreshable) getActivity();
            }
        }
        // If neither the parent fragment nor the activity implements Refreshable, the tap has no
        // effect.
        if (callback != null) {
            callback.refresh();
        }
    }

    @Override
    public void onCardClick(CurriculumCard card) {
        Intent intent = new Intent(getActivity(), Activity_CurriculumCardNew.class);
        Bundle bundle = new Bundle();
        // Only the card id is passed, as a long under "id".
        bundle.putLong("id", card.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments; on first creation savedInstanceState is null, so
        // the arguments from newInstance are used.
        restoreState(savedInstanceState==null?getArguments():savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds2.fragment_curriculum_section, null);
        self = this;
        initViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key so that a recreated fragment restores it in onCreate.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the right edge of each item is offset, so the last card also gets trailing
            // space.
            outRect.right = spacing;
        }
    }

    public interface Refreshable {

        public void refresh();
    }

    /**
     * Serializable so it can travel in a Bundle, which also requires the section object to be
     * serializable. tpId and courseId are kept here but are not read in this class.
     */
    public static class CurriculumState implements Serializable {

        final long tpId;
        final long courseId;
        final CurriculumSection item;

        public CurriculumState(long tpId, long courseId, CurriculumSection item) {
            this.tpId = tpId;
            this.courseId = courseId;
            this.item = item;
        }
    }
}
