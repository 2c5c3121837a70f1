package core.schoox.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages can be switched by swiping only while swiping is not disabled; pages are
 * still changed with setCurrentItem.
 */
public class NonSwipeViewPager extends ViewPager {

    private boolean swipeDisabled;

    public NonSwipeViewPager(Context context) {
        super(context);
    }

    public NonSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeDisabled(boolean disabled) {
        swipeDisabled = disabled;
    }

    public void setPagingDisabled(boolean disabled) {
        setSwipeDisabled(disabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !swipeDisabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !swipeDisabled && super.onTouchEvent(ev);
    }
}
