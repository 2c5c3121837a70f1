/*
 * Builds the binding for a list screen layout from a 37-slot view array and passes the views to
 * AbstractListBinding. There are no bound expressions and nothing is observed. invalidateAll marks
 * one bit, executeBindings only clears it, and setViewModel stores the model without marking
 * anything. The slot layout matches ListScreenWithHeaderBindingImpl, except that this layout has
 * no slot 37, so one constructor argument is null here.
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
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import onboarding2.OnBoardingViewModel;

@SuppressWarnings("unchecked")
public class ListScreenBindingImpl extends AbstractListBinding {

    /**
     * Maps view ids to slots 1 through 36. Slot 0 is absent from the map and is the view passed on
     * as bindings[0], cast to CoordinatorLayout.
     */
    private static final SparseIntArray viewIdIndexMap;
    static {
        viewIdIndexMap = new SparseIntArray();
        viewIdIndexMap.put(ViewIds.contentLayout, 1);
        viewIdIndexMap.put(ViewIds.scrollView, 2);
        viewIdIndexMap.put(ViewIds.scrollContent, 3);
        viewIdIndexMap.put(ViewIds.lowerSection, 4);
        viewIdIndexMap.put(ViewIds.middleSection, 5);
        viewIdIndexMap.put(ViewIds.rowsLayout, 6);
        viewIdIndexMap.put(ViewIds.rowsInnerLayout, 7);
        viewIdIndexMap.put(ViewIds.firstRow, 8);
        viewIdIndexMap.put(ViewIds.firstRowLabel, 9);
        viewIdIndexMap.put(ViewIds.firstRowValue, 10);
        viewIdIndexMap.put(ViewIds.firstRowDivider, 11);
        viewIdIndexMap.put(ViewIds.secondRow, 12);
        viewIdIndexMap.put(ViewIds.secondRowLabel, 13);
        viewIdIndexMap.put(ViewIds.secondRowValue, 14);
        viewIdIndexMap.put(ViewIds.secondRowDivider, 15);
        viewIdIndexMap.put(ViewIds.stepsLayout, 16);
        viewIdIndexMap.put(ViewIds.firstStepProgress, 17);
        viewIdIndexMap.put(ViewIds.secondStepProgress, 18);
        viewIdIndexMap.put(ViewIds.thirdStepProgress, 19);
        viewIdIndexMap.put(ViewIds.fourthStepProgress, 20);
        viewIdIndexMap.put(ViewIds.stepsContainer, 21);
        viewIdIndexMap.put(ViewIds.secondCard, 22);
        viewIdIndexMap.put(ViewIds.secondCardHeader, 23);
        viewIdIndexMap.put(ViewIds.secondCardIcon, 24);
        viewIdIndexMap.put(ViewIds.secondCardTitle, 25);
        viewIdIndexMap.put(ViewIds.secondCardText, 26);
        viewIdIndexMap.put(ViewIds.firstCard, 27);
        viewIdIndexMap.put(ViewIds.firstCardHeader, 28);
        viewIdIndexMap.put(ViewIds.firstCardIcon, 29);
        viewIdIndexMap.put(ViewIds.firstCardTitle, 30);
        viewIdIndexMap.put(ViewIds.firstCardFooter, 31);
        viewIdIndexMap.put(ViewIds.firstCardSubtitle, 32);
        viewIdIndexMap.put(ViewIds.firstCardText, 33);
        viewIdIndexMap.put(ViewIds.recyclerView, 34);
        viewIdIndexMap.put(ViewIds.divider, 35);
        viewIdIndexMap.put(ViewIds.loadingProgress, 36);
    }


    /**
     * Holds -1 until the constructor calls invalidateAll, which sets it to 0x2.
     */
    private long dirtyFlags = -1L;

    public ListScreenBindingImpl(androidx.databinding.DataBindingComponent component, View rootView) {
        // The 37 slots cover indexes 0 to 36, matching the highest value in viewIdIndexMap. A view
        // id mapped to 37 would need this count raised to 38.
        this(component, rootView, ViewDataBinding.mapBindings(component, rootView, 37, null, viewIdIndexMap));
    }

    private ListScreenBindingImpl(androidx.databinding.DataBindingComponent component, View rootView, Object[] bindings) {
        // Arguments follow the parent constructor's order, not slot order, so each cast must match
        // the parameter type at its position. A wrong slot fails with ClassCastException or
        // silently passes the wrong view. The null stands where the header variant passes
        // bindings[37].
        super(component, rootView, 0 , (LinearLayout) bindings[3]
                , (CardView) bindings[27]
                , (ImageView) bindings[29]
                , (TextView) bindings[30]
                , (RelativeLayout) bindings[28]
                , (TextView) bindings[32]
                , (RelativeLayout) bindings[31]
                , (TextView) bindings[33]
                , (LinearLayout) bindings[6]
                , (TextView) bindings[10]
                , (RelativeLayout) bindings[8]
                , (TextView) bindings[9]
                , (View) bindings[11]
                , (TextView) bindings[14]
                , (RelativeLayout) bindings[12]
                , (TextView) bindings[13]
                , (View) bindings[15]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[5]
                , (ProgressBar) bindings[36]
                , (CardView) bindings[22]
                , (ImageView) bindings[24]
                , (TextView) bindings[25]
                , (RelativeLayout) bindings[23]
                , (TextView) bindings[26]
                , (LinearLayout) bindings[4]
                , (RecyclerView) bindings[34]
                , (CoordinatorLayout) bindings[0]
                , (RelativeLayout) bindings[1]
                , (NestedScrollView) bindings[2]
                , (View) bindings[35]
                , null
                , (LinearLayout) bindings[21]
                , (ProgressBar) bindings[17]
                , (ProgressBar) bindings[18]
                , (ProgressBar) bindings[19]
                , (ProgressBar) bindings[20]
                , (RelativeLayout) bindings[16]
                );
        // Clears the tag only on the coordinatorLayout field inherited from AbstractListBinding.
        // No other view has its tag cleared here.
        this.coordinatorLayout.setTag(null);
        setRootTag(rootView);
        // Queues a first pass, which only clears the pending bit because nothing is bound.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports true from construction until the first executeBindings pass. In this class the
        // flag only ever holds -1, 0x2 or 0.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
                // An assignment, so the value is exactly 0x2 after each call. No block tests that
                // bit; it only makes hasPendingBindings report true.
                dirtyFlags = 1 << 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(
            final int localFieldId, final Object object, final int fieldId) {
        // Zero local fields are registered, so there is never a change to handle.
        return false ;
    }

    @Override
    public void setViewModel(OnBoardingViewModel ViewModel) {
        // Only stores the model: no bit is set, no rebind is requested, and executeBindings never
        // reads it.
        this.viewModel = ViewModel;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There are no bound expressions. A pass only clears the pending flag so that
            // hasPendingBindings() reports false afterwards.
            this.dirtyFlags = 0;
        }
    }
}
