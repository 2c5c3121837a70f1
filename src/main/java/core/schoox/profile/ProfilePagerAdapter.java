/*
 * Supplies the fragments for the profile's tabbed pager, one page per EventTab. createFragment
 * maps each tab's string id to a fragment type and builds that fragment the first time it is
 * requested, passing the profile id, company id and editable flag. The fragment is kept in a
 * field, so later requests for the same tab return the same instance. refreshAboutFragment reaches
 * into the cached about-me fragment to reset its edit button.
 */
package core.schoox.profile;

import app.courses.EventTab;
import app.profile.ProfileFragment;
import app.profile.CertificationsFragment;
import app.profile.ProfileConnectionsFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class ProfilePagerAdapter extends FragmentStateAdapter {

    private long profileId, companyId;

    private boolean editable;

    /**
     * Passed only to the about-me fragment.
     */
    private AboutMeFragment.ProfileCallback callback;

    private ArrayList<EventTab> tabs;

    private ProfileConnectionsFragment contactsFragment;

    private CertificationsFragment certificatesFragment;

    private CreditRequestsFragment creditsFragment;

    private ProfileFragment accomplishmentsFragment;

    private AboutMeFragment aboutFragment;

    ProfilePagerAdapter(FragmentActivity activity, ArrayList<EventTab> tabs, long profileId, long companyId, boolean editable, AboutMeFragment.ProfileCallback callback) {
        super(activity);

        this.callback = callback;
        this.profileId = profileId;
        this.companyId = companyId;
        this.editable = editable;
        this.tabs = tabs;
    }

    @Override
    public int getItemCount() {
        // The page count is the size of the tab list, so a tab whose id matches no case in
        // createFragment still takes a page.
        return tabs.size();
    }
    protected void refreshAboutFragment(){
        // Does nothing until the about page has been created.
        if (aboutFragment != null){
            aboutFragment.resetEditFab();
        }
    }
    @Override
    public Fragment createFragment(int position) {
        // The switch compares the tab id strings exactly, so an id differing only in letter case
        // falls through to the default.
        switch (tabs.get(position).getId()) {
            case "about_me":
                if (aboutFragment == null)
                    aboutFragment = AboutMeFragment.newInstance(profileId, companyId, editable, callback);
                return aboutFragment;

            case "contacts":
                if (contactsFragment == null)
                    contactsFragment = ProfileConnectionsFragment.newInstance(profileId, companyId, editable);
                return contactsFragment;

            case "certificates":
                if (certificatesFragment == null)
                    certificatesFragment = CertificationsFragment.newInstance(profileId, companyId, editable);
                return certificatesFragment;

            case "credits":
                if (creditsFragment == null)
                    creditsFragment = CreditRequestsFragment.newInstance(profileId, companyId, editable);
                return creditsFragment;

            case "accomplishments":
                if (accomplishmentsFragment == null)
                    accomplishmentsFragment = ProfileFragment.newInstance(profileId, companyId, editable);
                return accomplishmentsFragment;

            // Any unknown tab id returns null.
            default:
                return null;
        }
    }

}
