/*
 * Matches screen action content with gesture records by screen id and action id, using
 * ScreenActionStore to hold content that no gesture has claimed. updateGestures adds the content's
 * event to every matching gesture and stores the content only when nothing matched. removeGestures
 * copies the event of every matching stored item into the given gesture and then drops those items
 * from the store.
 */
package gesture;

import model.EventTracker;
import model.GestureData;
import model.ScreenActionContent;

import app.refs.ScreenActionStore;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class BillingClientImpl implements BillingClient {

    public final ScreenActionStore repository;

    public BillingClientImpl(ScreenActionStore gestureContentRepository) {
        Intrinsics.checkParameterIsNotNull(gestureContentRepository, "gestureContentRepository");
        this.repository = gestureContentRepository;
    }

    @Override
    public final void updateGestures(ScreenActionContent screenActionContentCrossPlatform, List<GestureData> gestureList) {
        Intrinsics.checkParameterIsNotNull(screenActionContentCrossPlatform, "screenActionContentCrossPlatform");
        Intrinsics.checkParameterIsNotNull(gestureList, "gestureList");
        // Used as a flag that becomes 1 once any gesture matches. For example, content with screen
        // 3 and action 7 is added as an event to a gesture with screen 3 and action 7 and is not
        // stored, while content with action 8 would be stored.
        int i = 0;
        for (GestureData gestureData : gestureList) {
            if (gestureData.getScreenId() == screenActionContentCrossPlatform.getScreenId() && gestureData.getActionId() == screenActionContentCrossPlatform.getActionId()) {
                EventTracker eventTracker = gestureData.getEventTracker();
                Intrinsics.checkNotNull(eventTracker);
                eventTracker.addEvent(screenActionContentCrossPlatform.getEvent());
                i = 1;
            }
        }
        if (i == 0) {
            this.repository.addItem(screenActionContentCrossPlatform);
        }
    }

    @Override
    public final void removeGestures(GestureData gestureData) {
        Intrinsics.checkParameterIsNotNull(gestureData, "gestureData");
        List<ScreenActionContent> items = this.repository.getItems();
        // Matches are collected first and removed in a single call after the scan.
        List arrayList = new ArrayList();
        for (ScreenActionContent contentCrossPlatform : items) {
            if (gestureData.getScreenId() == contentCrossPlatform.getScreenId() && gestureData.getActionId() == contentCrossPlatform.getActionId()) {
                EventTracker eventTracker = gestureData.getEventTracker();
                Intrinsics.checkNotNull(eventTracker);
                eventTracker.addEvent(contentCrossPlatform.getEvent());
                arrayList.add(contentCrossPlatform);
            }
        }
        this.repository.removeItems(arrayList);
    }
}
