/*
 * Contract for storing a list of occluding views and asking whether a given view counts as
 * occluded by them.
 */
package app.occlusion;

import android.view.View;

import java.util.List;

public interface OcclusionListener  {
    void setOccludeViews(List occludingViews);

    boolean isOccluded(View occludedView);
}
