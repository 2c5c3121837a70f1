/*
 * Base for scrollers that pass fling, finish and position calls on to one Android OverScroller
 * built from the given context. Subclasses reach the protected scroller to advance the animation
 * in update.
 */
package scroll;

import android.content.Context;
import android.widget.OverScroller;

public abstract class BaseFlingScroller extends Scroller {
  protected final OverScroller scroller;
  private boolean started = false;

  public BaseFlingScroller(Context context) {
    scroller = new OverScroller(context);
  }

  @Override
  public boolean isFinished() {
    return scroller.isFinished();
  }

  @Override
  public void forceFinished(boolean finished) {
    scroller.forceFinished(finished);
  }

  @Override
  public void fling(
      int startX, int startY, int velocityX, int velocityY,
      int minX, int maxX, int minY, int maxY,
      int overX, int overY
  ) {
    // overX and overY set how far past the min and max bounds the fling may travel before it
    // springs back.
    scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
  }

  @Override
  public int getCurrX() {
    return scroller.getCurrX();
  }

  @Override
  public int getCurrY() {
    return scroller.getCurrY();
  }
}
