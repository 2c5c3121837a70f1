/*
 * Binds an onboarding statistics page to an OnBoardingViewModel by copying its loading-state flag
 * and its OnboardingReport into text, progress bars and visibility. Two LiveData objects are
 * observed as local fields 0 and 1, and setPageData, their observers and markDirty each set their
 * own bit in dirtyFlags before requesting a rebind. executeBindings takes and clears the bits,
 * then runs only the branches they touch: the loading branch for bits 0x1, 0x4 and 0x8 and the
 * report branch for bits 0x2, 0x4 and 0x8. Missing report parts leave their numbers at zero and
 * their flags false.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.ViewUtils;
import app.dashboard.model.AggregateStats;
import app.dashboard.model.DashboardData;
import app.dashboard.model.EmployeeStats;
import app.dashboard.model.OnboardingReport;
import onboarding.OnBoardingViewModel;
import app.resources2.BindingIds;
import app.resources2.ViewIds;

import java.util.List;

public class OnboardingStatsBinding extends PageBinding {

    /**
     * Maps layout ids to slots 19–41; slots 0–18 are the root coordinator and the views carrying
     * bound values.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * Bits: 0x1 loading LiveData, 0x2 infographics LiveData, 0x4 pageData replaced, 0x8 full
     * rebind from markDirty; -1 sets them all until the constructor narrows it.
     */
    private long dirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.pageScroll, 19);
        sViewsWithIds.put(ViewIds.headerLayout, 20);
        sViewsWithIds.put(ViewIds.footerLayout, 21);
        sViewsWithIds.put(ViewIds.contentLayout, 22);
        sViewsWithIds.put(ViewIds.progressLayout, 23);
        sViewsWithIds.put(ViewIds.scoreLayout, 24);
        sViewsWithIds.put(ViewIds.scoreContainer, 25);
        sViewsWithIds.put(ViewIds.scoreDivider, 26);
        sViewsWithIds.put(ViewIds.dividerView, 27);
        sViewsWithIds.put(ViewIds.pageContainer, 28);
        sViewsWithIds.put(ViewIds.secondProgress, 29);
        sViewsWithIds.put(ViewIds.summaryCard, 30);
        sViewsWithIds.put(ViewIds.summaryContainer, 31);
        sViewsWithIds.put(ViewIds.summaryIcon, 32);
        sViewsWithIds.put(ViewIds.sectionLayout, 33);
        sViewsWithIds.put(ViewIds.progressCard, 34);
        sViewsWithIds.put(ViewIds.progressSection, 35);
        sViewsWithIds.put(ViewIds.progressIcon, 36);
        sViewsWithIds.put(ViewIds.detailsCard, 37);
        sViewsWithIds.put(ViewIds.detailsContainer, 38);
        sViewsWithIds.put(ViewIds.detailsIcon, 39);
        sViewsWithIds.put(ViewIds.progressContainer, 40);
        sViewsWithIds.put(ViewIds.divider, 41);
    }

    public OnboardingStatsBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a 42-slot array, indices 0–41, which the private constructor casts in
        // the order PageBinding's constructor expects.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, null, sViewsWithIds));
    }

    private OnboardingStatsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2 matches the two LiveData registrations made in executeBindings, at
        // indices 0 and 1.
        super(bindingComponent, root, 2
                , (LinearLayout) bindings[20]
                , (CardView) bindings[30]
                , (ImageView) bindings[32]
                , (TextView) bindings[10]
                , (RelativeLayout) bindings[31]
                , (TextView) bindings[11]
                , (CardView) bindings[37]
                , (ImageView) bindings[39]
                , (TextView) bindings[14]
                , (RelativeLayout) bindings[38]
                , (TextView) bindings[15]
                , (RelativeLayout) bindings[40]
                , (TextView) bindings[16]
                , (LinearLayout) bindings[23]
                , (TextView) bindings[3]
                , (RelativeLayout) bindings[25]
                , (TextView) bindings[2]
                , (View) bindings[26]
                , (TextView) bindings[6]
                , (RelativeLayout) bindings[4]
                , (TextView) bindings[5]
                , (View) bindings[27]
                , (LinearLayout) bindings[24]
                , (LinearLayout) bindings[22]
                , (ProgressBar) bindings[18]
                , (CardView) bindings[34]
                , (ImageView) bindings[36]
                , (TextView) bindings[12]
                , (RelativeLayout) bindings[35]
                , (TextView) bindings[13]
                , (LinearLayout) bindings[21]
                , (RecyclerView) bindings[17]
                , (CoordinatorLayout) bindings[0]
                , (RelativeLayout) bindings[1]
                , (NestedScrollView) bindings[19]
                , (View) bindings[41]
                , (LinearLayout) bindings[33]
                , (ProgressBar) bindings[29]
                , (ProgressBar) bindings[7]
                , (ProgressBar) bindings[8]
                , (ProgressBar) bindings[9]
                , (RelativeLayout) bindings[28]
        );
        // Clears the binding tags on the nineteen views that executeBindings writes to, including
        // the root coordinator.
        this.summaryTitle.setTag(null);
        this.summaryValue.setTag(null);
        this.detailsTitle.setTag(null);
        this.detailsValue.setTag(null);
        this.progressTitle.setTag(null);
        this.progressValue.setTag(null);
        this.scoreTitle.setTag(null);
        this.scoreValue.setTag(null);
        this.commentContainer.setTag(null);
        this.commentTitle.setTag(null);
        this.loadingBar.setTag(null);
        this.noteTitle.setTag(null);
        this.noteValue.setTag(null);
        this.itemList.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.emptyState.setTag(null);
        this.secondProgress.setTag(null);
        this.thirdProgress.setTag(null);
        this.fourthProgress.setTag(null);
        setRootTag(root);
        markDirty();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The field index picks the handler: 0 is the loading LiveData and 1 is the infographics
        // LiveData, as registered in executeBindings.
        switch (localFieldId) {
            case 0:
                return onLifecycleOwnerChanged((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 1:
                return onDataChanged((LiveData) object, fieldId);
        }
        return false;
    }

    private boolean onLifecycleOwnerChanged(androidx.lifecycle.MutableLiveData liveData, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onDataChanged(LiveData data, int fieldId) {
        // Only a BindingIds.all change sets bit 0x2, which reruns the report branch but not the
        // loading branch.
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setPageData(OnBoardingViewModel pageData) {
        // Bit 0x4 is in both 0xd and 0xe, so a new model makes the next pass re-register both
        // LiveData objects.
        this.mPageData = pageData;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BindingIds.dataField);
        super.requestRebind();
    }

    public void markDirty() {
        synchronized (this) {
            // Replaces the pending bits with 0x8, which is inside 0xd and 0xe and is the only bit
            // that rewrites the fixed labels.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing in one locked step keeps a change made during the pass for the
            // next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Read once so that both branches work on the same model even if setPageData runs during
        // the pass.
        final OnBoardingViewModel pageData = this.mPageData;
        // Field Vars
        LiveData liveData;
        Boolean loadingState = null;
        boolean showLoad = false;
        boolean showEmpty = false;

        // Defaults that reach the views whenever the report, its aggregates or its stats are
        // missing.
        int num = 0, numDays = 0, numWeek = 0, numBoard = 0;
        double performance = 0.0, assessment = 0.0, review = 0.0, dept=0.0;
        boolean isPerf=false, isListEmpty=false;
        // Data Vars
        LiveData infographicsData = null;
        DashboardData model = null;
        OnboardingReport onBoard = null;
        EmployeeStats stats = null;
        AggregateStats card = null;
        List onboardings = null;

        if ((dirtyFlags & 0xf) != 0) {

            // 0xd is 0x1, 0x4 and 0x8, so an infographics-only change (0x2) skips this branch and
            // leaves the loading views as they are.
            if ((dirtyFlags & 0xd) != 0) {
                // LiveData
                liveData = pageData != null ? pageData.getLoadingState() : null;
                updateLiveDataRegistration(0, liveData);
                // LiveData Field
                loadingState = liveData != null ? (Boolean) liveData.getValue() : null;
                // Code
                showLoad = safeUnbox(loadingState);
                showEmpty = !showLoad;
            } if ((dirtyFlags & 0xe) != 0) {
                // 0xe is 0x2, 0x4 and 0x8, so a loading-only change (0x1) skips the report reads.
                infographicsData = pageData != null ? pageData.getInfographics() : null;
                updateLiveDataRegistration(1, infographicsData);

                // With no report, model, card, stats and onboardings all stay null, so every
                // number below keeps its zero default.
                onBoard = infographicsData != null ? (OnboardingReport) infographicsData.getValue() : null;
                if (onBoard != null){
                    model = onBoard.getDetails();
                    card = onBoard.getAggregates();
                    isPerf = onBoard.isShowPerformance();
                    onboardings = onBoard.getOnBoardings();
                }
                if (model !=null){
                    stats = model.getStats();
                }
                if (card !=null){
                    numDays = card.getDays();
                    numWeek = card.getWeeks();
                    numBoard = card.getOnboardings();
                }
                if (onboardings !=null){
                    // A null list leaves isListEmpty false, so the item list stays visible.
                    isListEmpty = onboardings.isEmpty();
                }
                if (stats !=null){
                    performance = stats.getTrainingOnTime();
                    assessment = stats.getAssessmentsOnTime();
                    num = stats.getEmployees();
                    review = stats.getAssessments();
                    dept = stats.getTraining();
                }
            }
        }
        // Copy Strings
        if ((dirtyFlags & 0x8) != 0) {
            // Labels
            ViewUtils.setTextByRole(this.summaryTitle, "Average Onboarding Employees", "Average Transitioned Employees");
            ViewUtils.setTextByRole(this.detailsTitle, "Average Onboarding Time", "Average Transition Time");
            ViewUtils.setTextByRole(this.noteTitle, "Onboarding Profiles", "Transition Profiles");


        } if ((dirtyFlags & 0xe) != 0) {
            // Labels
            ViewUtils.setTextWithInteger(this.summaryValue, null,null, num, null);
            ViewUtils.setTextWithInteger(this.detailsValue, "Days", ":", numDays, null);
            ViewUtils.setTextWithInteger(this.progressTitle, "Weeks", ":", numWeek, null);
            ViewUtils.setTextWithDecimal(this.progressValue, "On time", ":", performance, "%");
            ViewUtils.setTextWithDecimal(this.scoreTitle, "Avg. Training Completion", null, dept, "%");
            ViewUtils.setTextWithDecimal(this.scoreValue, "On time", ":", assessment, "%");
            // isPerf comes only from the report, so with no report the performance views get
            // false.
            ViewUtils.setVisible(commentContainer, isPerf);
            ViewUtils.setTextWithDecimal(this.commentTitle, "Avg. Metric Assessment", null, review, "%");
            ViewUtils.setTextWithInteger(this.noteValue,null,null,numBoard,null);
            ViewUtils.setVisible(itemList, !isListEmpty);
            // The cast truncates the percentage, so a training value of 87.9 sets the progress to
            // 87.
            this.secondProgress.setProgress((int) dept);
            ViewUtils.setVisible(thirdProgress, isPerf);
            this.fourthProgress.setProgress((int) review);
            ViewUtils.setVisible(fourthProgress, isPerf);

        } if ((dirtyFlags & 0xd) != 0) {
            // loadingBar receives the raw loadingState, which may be null, while emptyState
            // receives its unboxed inverse.
            ViewUtils.setVisible(this.loadingBar, loadingState);
            ViewUtils.setVisible(this.emptyState, showEmpty);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
