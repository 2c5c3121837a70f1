/*
 * Declares how gesture records are merged with, or removed from, stored screen action content.
 */
package gesture;

import model.GestureData;
import model.ScreenActionContent;

import java.util.List;

public interface BillingClient {

    void updateGestures(ScreenActionContent screenActionContentCrossPlatform, List<GestureData> gestureList);

    void removeGestures(GestureData gestureData);
}
