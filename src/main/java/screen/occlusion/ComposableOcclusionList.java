/*
 * Holds a mutable public list of composable occlusion entries and hands out a read-only view of
 * it. Writes go straight to the field, and each read wraps the current contents without copying
 * them.
 */
package screen.occlusion;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ComposableOcclusionList implements OcclusionListProvider {
    public final ArrayList occludeComposableList = new ArrayList();

    @Override // screen.occlusion.OcclusionListProvider
    public final List getOccludeComposableList() {
        List unmodifiableList = Collections.unmodifiableList(this.occludeComposableList);
        Intrinsics.checkNotNullExpressionValue(unmodifiableList, "unmodifiableList(occludeComposableList)");
        return unmodifiableList;
    }
}
