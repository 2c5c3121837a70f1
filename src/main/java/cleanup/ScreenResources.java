package cleanup;

import core.schoox.utils.AppUtils;

/**
 * What screens leave in process-wide state for the screens they open; a closing host screen
 * releases it.
 */
public abstract class ScreenResources {

    public static void release() {
        AppUtils.clearPendingArguments();
    }
}
