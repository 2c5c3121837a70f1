/*
 * Fragment showing the quick-login setup prompt: onCreateView inflates the setup layout and
 * bindViews fills its title, description and icon, passing both texts through AppUtils.localize.
 */
package quicklogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources2.DrawableRes;
import resources.LayoutIds;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

public class QuickSetupFragment extends BaseFragment {
    
    /**
     * Needs the fragment attached, because getContext supplies the context for loading the
     * drawable; the layout must contain all three view ids.
     */
    private void bindViews(View viewRoot) {
        TextView txtTitle = viewRoot.findViewById(ViewIds.titleText);
        TextView txtDescription = viewRoot.findViewById(ViewIds.descriptionText);
        ImageView imgIcon = viewRoot.findViewById(ViewIds.iconImage);
        txtTitle.setText(AppUtils.localize("Activate Quick Login?"));
        txtDescription.setText(AppUtils.localize("Quick Login allows you to use biometrics to unlock the app"));
        imgIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.quickLoginIcon));

    }
    
    public static QuickSetupFragment newInstance() {
        return new QuickSetupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root's XML layout params are not applied; the fragment manager
        // still adds the returned view to the container.
        View root = inflater.inflate(LayoutIds.quickSetupFragment, null);
        bindViews(root);
        return root;
    }
    
    
 
}
