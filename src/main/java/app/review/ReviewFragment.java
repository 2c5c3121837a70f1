/*
 * Shows one employee review as up to four horizontally scrolling sections and a row of release,
 * approve and reject actions. The ReviewData and review profile id arrive through newInstance
 * arguments or saved state. setupViews then fills the sections through setupSection and wires the
 * buttons in bindActions. Each button starts a background task carrying the current user, profile,
 * review, job and employee ids, and a successful task asks the registered listener to refresh.
 */
package app.review;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import performance.review.ApproveReviewListener;
import performance.review.ApproveReviewTask;
import performance.review.DisapproveReviewListener;
import performance.review.DisapproveReviewTask;
import performance.review.ReleaseReviewListener;
import performance.review.ReleaseReviewTask;

import review.ReviewData;
import review.ReviewSection;

public class ReviewFragment extends BaseFragment
{
    /**
     * The review being shown; it goes through putSerializable under the key newInstance uses, so
     * recreation restores it.
     */
    private ReviewData review;
    /**
     * Set from outside through setListener and not written to saved state, so a recreated fragment
     * needs it set again.
     */
    private RefreshListener listener;
    /**
     * Passed to every action task and to each adapter alongside the review's own profile id; kept
     * in both the arguments and the saved state.
     */
    private int reviewProfileId;
    /**
     * Id of the logged-in user, read again in each onCreateView instead of being saved.
     */
    private int currentUserId;

    /**
     * Failure and cancel do nothing, so the screen stays as it is; only a success triggers a
     * refresh.
     */
    private ReleaseReviewListener releaseListener = new ReleaseReviewListener() {
        @Override
        public void onFailure(AsyncTask asyncTask, Object o)
        {

        }

        @Override
        public void onCancel(AsyncTask asyncTask)
        {

        }

        @Override
        public void onSuccess(AsyncTask asyncTask, Object o)
        {
            listener.refresh();
        }
    };

    /**
     * Same contract as releaseListener, used by the approve task.
     */
    private ApproveReviewListener approveListener = new ApproveReviewListener() {
        @Override
        public void onFailure(AsyncTask asyncTask, Object o)
        {

        }

        @Override
        public void onCancel(AsyncTask asyncTask)
        {

        }

        @Override
        public void onSuccess(AsyncTask asyncTask, Object o)
        {
            listener.refresh();
        }
    };


    private DisapproveReviewListener rejectListener = new DisapproveReviewListener() {
        @Override
        public void onFailure(AsyncTask asyncTask, Object o)
        {

        }

        @Override
        public void onCancel(AsyncTask asyncTask)
        {

        }

        @Override
        public void onSuccess(AsyncTask asyncTask, Object o)
        {
            listener.refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(LayoutIds2.F6, null);
        review = new ReviewData();
        this.currentUserId = Application_Schoox.getInstance().getCurrentUser().getId();

        // A null bundle means first creation, so the values come from the newInstance arguments;
        // otherwise they come from onSaveInstanceState, which writes the same two keys.
        if (savedInstanceState == null)
        {
            review = (ReviewData) getArguments().getSerializable("employeeReview");
            reviewProfileId = getArguments().getInt("reviewProfileId");
        }
        else
        {
            review = (ReviewData) savedInstanceState.getSerializable("employeeReview");
            reviewProfileId = savedInstanceState.getInt("reviewProfileId");
        }
        setupViews(view);
        return view;
    }

    private void setupViews(View v)
    {
        fillSections(v);
        bindActions(v);
    }

    private void fillSections(View v)
    {
        // Without an attached context nothing is filled, and every section keeps its layout's
        // default state.
        final Context ctx = getContext();
        if (ctx == null)
            return;

        // Skills
        LinearLayout skillsSection_ll = v.findViewById(ViewIds.ZE);
        final LinearLayout skillsSectionError_ll = v.findViewById(ViewIds.aF);
        TextView skillsDisabledTitle_tv = v.findViewById(ViewIds.um);
        skillsDisabledTitle_tv.setText(AppUtils.translate("Skills assessment")); // Skills assessment
        final RecyclerView skillsSectionItems_rv = v.findViewById(ViewIds.oA);

        // Visible sections are passed a type code: 1 for skills here, 2 for goals, 3 for
        // performance areas and 4 for general comment. setupSection switches on the code and also
        // hands it to the adapter.
        if (review.getSkillsVisible())
        { // Visible
            skillsSection_ll.setVisibility(View.VISIBLE);
            setupSection(ctx, skillsSectionError_ll, skillsSectionItems_rv,1);
        }
        else
            { // Invisible
            skillsSection_ll.setVisibility(View.GONE);
        }

        // Goals
        LinearLayout goalsSection_ll = v.findViewById(ViewIds.QE);
        final LinearLayout goalsSectionError_ll = v.findViewById(ViewIds.RE);
        TextView disabledTitle_tv = v.findViewById(ViewIds.qm);
        disabledTitle_tv.setText(AppUtils.translate("Goals Performance")); // Goals Performance
        final RecyclerView goalsSectionItems_rv = v.findViewById(ViewIds.gA);

        if (review.getGoalsVisible())
        { // Visible
            goalsSection_ll.setVisibility(View.VISIBLE);
            setupSection(ctx, goalsSectionError_ll,goalsSectionItems_rv, 2);
        }
        else
            { // Invisible
            goalsSection_ll.setVisibility(View.GONE);
        }

        // Performance areas
        LinearLayout performanceAreasSection_ll = v.findViewById(ViewIds.VE);
        final LinearLayout performanceAreasError_ll = v.findViewById(ViewIds.WE);
        TextView performanceAreasTitle_tv = v.findViewById(ViewIds.tm);
        performanceAreasTitle_tv.setText(AppUtils.translate("Performance Areas")); // Performance Areas
        final RecyclerView performanceAreasItems_rv = v.findViewById(ViewIds.kA);

        if (review.getAreasVisible())
        { // Visible
            performanceAreasSection_ll.setVisibility(View.VISIBLE);
            setupSection(ctx, performanceAreasError_ll,performanceAreasItems_rv,3);
        }
        else
            { // Invisible
            performanceAreasSection_ll.setVisibility(View.GONE);
        }

        // General comment
        LinearLayout generalCommentSection_ll = v.findViewById(ViewIds.OE);
        final LinearLayout generalCommentSectionError_ll = v.findViewById(ViewIds.PE);
        TextView generalCommentTitle_tv = v.findViewById(ViewIds.pm);
        generalCommentTitle_tv.setText(AppUtils.translate("General Comment")); // General Comment
        final RecyclerView generalCommentSectionItems_rv = v.findViewById(ViewIds.fA);

        // Unlike the other three sections, the general comment section depends on the review being
        // approved, not on a visibility flag.
        if (review.getApproved())
        { // Visible
            generalCommentSection_ll.setVisibility(View.VISIBLE);
            setupSection(ctx, generalCommentSectionError_ll, generalCommentSectionItems_rv,4);
        }
        else
            { // Invisible
            generalCommentSection_ll.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the review and the profile id in the arguments bundle, which onCreateView reads on
     * first creation; arguments survive the framework recreating the fragment through its
     * no-argument constructor.
     */
    public static ReviewFragment newInstance(ReviewData review,int reviewProfileId)
    {
        ReviewFragment fragment = new ReviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("employeeReview", review);
        bundle.putInt("reviewProfileId", reviewProfileId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Writes the same keys that newInstance uses, so onCreateView reads restored state with
        // the same key names.
        super.onSaveInstanceState(outState);
        outState.putSerializable("employeeReview", review);
        outState.putInt("reviewProfileId", reviewProfileId);
    }

    /**
     * Builds one section: an adapter tagged with the employee and review ids, items from the
     * matching ReviewSection, and a horizontal list with spacing. A disabled section shows its
     * error layout and leaves the adapter without items; the general comment case (4) has no
     * disabled check.
     */
    private void setupSection(Context ctx, LinearLayout sectionError, RecyclerView itemsRecycler, int type)
    {
        ReviewsAdapter adapter = new ReviewsAdapter(getActivity());

        adapter.setEmployee(review.getEmployeeId(), review.getEmployeePhoto(), review.getEmployeeName(), review.getJobId());
        adapter.setReviewIds(review.getProfileId(), reviewProfileId, review.getReviewId());

        switch (type)
        {
            case 1:
            {
                ReviewSection skills = review.getSkills();
                if (skills.isDisabled())
                {
                    sectionError.setVisibility(View.VISIBLE);
                }
                else
                {
                    adapter.setItems(skills.getParticipants());
                }
                break;
            }
            case 2:
            {
                ReviewSection goals = review.getGoals();
                if (goals.isDisabled())
                {
                    sectionError.setVisibility(View.VISIBLE);
                }
                else
                {
                    adapter.setItems(goals.getParticipants());
                }
                break;
            }
            case 3:
            {
                ReviewSection areas = review.getPerformanceAreas();
                if (areas.isDisabled())
                {
                    sectionError.setVisibility(View.VISIBLE);
                }
                else
                {
                    adapter.setItems(areas.getParticipants());
                }
                break;
            }
            case 4:
                adapter.setItems(review.getGeneralReview().getParticipants());
                break;

        }
        adapter.setReviewType(type);

        itemsRecycler.setAdapter(adapter);

        int marginPx = AppUtils.dpToPx(ctx, 8);
        // A new decoration is added on each call; setupSection runs once per recycler for each
        // freshly inflated view, so the spacing is not stacked.
        itemsRecycler.addItemDecoration(new SpacingDecoration(marginPx));

        // Horizontal and not reversed, so the items scroll left to right in a single row.
        itemsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

    }

    // Custom Spacing between review items
    private class SpacingDecoration extends RecyclerView.ItemDecoration
    {
        /**
         * Gap in pixels placed after each item.
         */
        private final int margin;

        private SpacingDecoration(int margin) {
            this.margin = margin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
                // Only the right edge gets an offset, so in the horizontal list each item,
                // including the last, is followed by the margin, while the first item sits flush
                // at the start.
                outRect.right = margin; // Apply right margin to all items
        }
    }

    // ACTION BUTTONS LOGIC

    private void bindActions(View v)
    {
        // The status text and the role are set whatever buttons end up shown.
        TextView status_tv = v.findViewById(ViewIds.p30);
        status_tv.setText(review.getStatusText());

        TextView roleTitle_tv = v.findViewById(ViewIds.FK);
        roleTitle_tv.setText(AppUtils.translate("Role:")); // Role
        TextView roleValue_tv = v.findViewById(ViewIds.q30);
        roleValue_tv.setText(review.getStatusRole());

        // RELEASE
        LinearLayout release_ll = v.findViewById(ViewIds.Xa);
        // The release row's visibility and the button's enabled state come from two separate
        // flags, so the button can be visible yet disabled.
        int releaseVisibility = review.getReleaseButtonIsVisible()? View.VISIBLE: View.GONE;
        release_ll.setVisibility(releaseVisibility);

        Button releaseButton = v.findViewById(ViewIds.w6);
        releaseButton.setText(AppUtils.translate("Release")); // Release
        // Release state
        releaseButton.setEnabled(review.getReleaseButtonIsEnabled());
        // The background is picked by the same enabled flag, so the look matches whether clicks
        // are accepted.
        Drawable releaseState = review.getReleaseButtonIsEnabled()? getResources().getDrawable(DrawableRes.P2): getResources().getDrawable(DrawableRes.l3);
        releaseButton.setBackground(releaseState);

        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                releaseReview();
            }
        });

        // APPROVE-REJECT
        LinearLayout actionButtons_ll = v.findViewById(ViewIds.aa);
        // Approve and reject share one container and one visibility flag; neither button's enabled
        // state is changed here.
        int actionButtonsVisibility = review.getApproveRejectButtonsAreVisible()? View.VISIBLE: View.GONE;
        actionButtons_ll.setVisibility(actionButtonsVisibility);
        // APPROVE
        Button approveButton = v.findViewById(ViewIds.w1);
        approveButton.setText(AppUtils.translate("Approve")); // Approve

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                approveReview();
            }
        });
        // REJECT
        Button rejectButton = v.findViewById(ViewIds.RA);
        rejectButton.setText(AppUtils.translate("Reject")); // Reject

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                rejectReview();
            }
        });

    }

    private void releaseReview()
    {
        // A new task is built on each click because an AsyncTask instance can execute only once;
        // each action task carries these same five ids and differs only in its listener.
        ReleaseReviewTask task = new ReleaseReviewTask(releaseListener, currentUserId, reviewProfileId, review.getReviewId(), review.getJobId(), review.getEmployeeId());
        task.execute();
    }

    private void approveReview()
    {
        // Uses approveListener, so a success refreshes through the same shared listener as
        // release.
        ApproveReviewTask task = new ApproveReviewTask(approveListener, currentUserId, reviewProfileId, review.getReviewId(), review.getJobId(), review.getEmployeeId());
        task.execute();
    }

    private void rejectReview()
    {
        DisapproveReviewTask task = new DisapproveReviewTask(rejectListener, currentUserId, reviewProfileId, review.getReviewId(), review.getJobId(), review.getEmployeeId());
        task.execute();
    }

    /**
     * Must be called before any action task succeeds, since all three success callbacks call
     * refresh on this listener.
     */
    public void setListener(RefreshListener listener)
    {
        this.listener = listener;
    }

    /**
     * Implemented by the host to reload the review after a release, approval or rejection
     * succeeds.
     */
    public interface RefreshListener
    {
        void refresh();
    }

}
