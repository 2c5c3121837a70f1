/*
 * Moves the fling forward on each update and returns true while it is still running.
 */
package scroll;

import android.content.Context;

public class FlingScroller extends BaseFlingScroller {
  public FlingScroller(Context context) {
    super(context);
  }

  @Override
  public boolean update() {
    return scroller.computeScrollOffset();
  }
}
