/*
 * Feeds one, two or three tabs to a FragmentPagerAdapter: three when hasRules is set, two when
 * only hasSent is set, one otherwise. getItem creates each tab fragment on first request and
 * returns the cached instance after that. Tab titles are translated for positions 0–2; any other
 * position gets a null fragment and an empty title.
 */
package core.schoox.announcements;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import core.schoox.utils.AppUtils;

public class AnnouncementsPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private boolean hasRules;
    private boolean hasSent;

    private AnnouncementsTabOneFragment receivedTab;
    private AnnouncementsFragment sentTab;
    private AnnouncementsTabThreeFragment byOthersTab;

    AnnouncementsPagerAdapter(Context context, FragmentManager fragmentManager, boolean hasRules, boolean hasSent) {
        super(fragmentManager);
        this.context = context;
        this.hasRules = hasRules;
        this.hasSent = hasSent;
    }

    @Override
    public int getCount() {
        // hasRules wins over hasSent: hasRules=true with hasSent=false still gives 3 tabs.
        if (hasRules) {
            return 3;
        } else if (hasSent) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment is created lazily on first request and kept in its field, so later calls
        // for the same position return that instance.
        if (position == 0) {
            if (receivedTab == null) {
                receivedTab = AnnouncementsTabOneFragment.newInstance();
            }
            return receivedTab;
        } else if (position == 1) {
            if (sentTab == null) {
                sentTab = AnnouncementsFragment.newInstance();
            }
            return sentTab;
        } else if (position == 2) {
            if (byOthersTab == null) {
                byOthersTab = AnnouncementsTabThreeFragment.newInstance();
            }
            return byOthersTab;
        }

        return null;
    }

    @Override
    public String getPageTitle(int position) {
        if (position == 0) {
            return AppUtils.translate("Received");
        } else if (position == 1) {
            return AppUtils.translate("Sent");
        } else if (position == 2) {
            return AppUtils.translate("By Others");
        }


        return "";
    }
}
