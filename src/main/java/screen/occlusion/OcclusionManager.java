/*
 * Contract for registering, removing, clearing and looking up occlusion settings by screen name,
 * with fallback registration kept apart from primary registration.
 */
package screen.occlusion;

import app.settings2.ListSettings;
import app.settings2.SimpleListSettings;

public interface OcclusionManager {
    void addFallbackOcclusion(ListSettings listSettings);

    void addOcclusion(ListSettings listSettings);

    void clear();

    SimpleListSettings getComposableOcclusion(String screen);

    ListSettings getOcclusion(String screen);

    boolean isOccluded(String screen);

    void removeOcclusion(ListSettings listSettings);
}
