/*
 * Creates an EventTracker from a view config, batch period and history flag.
 */
package ui.input;

import tracking.EventTracker;
import views.ViewConfig;

public interface EventFactory {
    EventTracker create(ViewConfig viewConfig, float batchPeriod, boolean keepHistory);
}
