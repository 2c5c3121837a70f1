/*
 * Declares a single method that supplies the list of composable occlusion entries.
 */
package screen.occlusion;

import java.util.List;

public interface OcclusionListProvider {
    List getOccludeComposableList();
}
