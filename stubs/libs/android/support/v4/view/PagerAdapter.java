// Stand-in for com.android.support:support-v4 25.1.1 (not served), used by material-calendarview 1.4.3: delegates to androidx; only the members its classes call.
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
