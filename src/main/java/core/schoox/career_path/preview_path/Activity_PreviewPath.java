/*
 * Hosts a PathPreviewFragment built from a serialized PreviewState stored under the key "state".
 * On first launch the state comes from the intent extras, and on recreation it comes from the
 * saved bundle. The screen title is chosen from the state's following flag.
 */
package core.schoox.career_path.preview_path;

import android.os.Bundle;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/**
 * Activity that hosts the preview of a career path. The path itself is either followed or unfollowed
 */
public class Activity_PreviewPath extends SchooxActivity {
    private PathPreviewFragment.PreviewState previewState;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds2.activityPreviewPath);

        // A null bundle means first creation, so the extras are read. Either source must hold
        // "state", because previewState.following is read below and a missing entry makes it
        // throw.
        restoreState(bundle == null ? getIntent().getExtras() : bundle);

        PathPreviewFragment fragment = PathPreviewFragment.newInstance(previewState);
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        // Using replace instead of add means a fragment restored by the fragment manager after
        // recreation is swapped for this new instance, not stacked under it.
        ft.replace(ViewIds.fragmentContainer, fragment);
        ft.commit();

        if (previewState.following) {
            setScreenTitle(AppUtils.translate("Preview Path"));
        } else {
            setScreenTitle(AppUtils.translate("View Path"));
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is saved under the same key that restoreState reads, so it survives
        // recreation.
        outState.putSerializable("state", previewState);
    }

    private void restoreState(Bundle args) {
        previewState = (PathPreviewFragment.PreviewState) args.getSerializable("state");
    }
}
