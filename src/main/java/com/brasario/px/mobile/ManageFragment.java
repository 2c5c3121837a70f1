package com.brasario.px.mobile;

import android.content.Intent;

/**
 * The editing-mode feature (the files name it by this name): while the app was opened through
 * the editor's deep link the client's engagements show in preview mode.
 */
final class ManageFragment extends BaseFeature {

    private final BrasarioPX px;

    private ManageFragment(BrasarioPX px, ActivityProvider activityProvider) {
        super(px.logger.subLog("editor"), activityProvider);
        this.px = px;
    }

    static FeatureFactory createFactory() {
        return new FeatureFactory() {
            @Override
            public BaseFeature create(ConfigData configData, BrasarioPX px, ActivityProvider activityProvider) {
                return new ManageFragment(px, activityProvider);
            }
        };
    }

    @Override
    void enterEditingMode(Intent intent) {
        logger.debug("editing mode from %s", intent.getData());
        px.isEditorEnabled = true;
    }

    @Override
    void exitEditingMode() {
        px.isEditorEnabled = false;
    }
}
