/*
 * Supplies the two pages of a group screen to a ViewPager: a details page at position 0 and a
 * members page at position 1. The start tab and permission flags given to the constructor go
 * straight into the fragments' factories, and page titles come from AppUtils.translate.
 */
package app.groups;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import core.schoox.groups.GroupDetailsFragment;
import core.schoox.groups.GroupMembersFragment;
import core.schoox.groups.Group;
import core.schoox.utils.AppUtils;

public class GroupPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private boolean canPost;
    private boolean canAward;
    private boolean canManage;
    private boolean canEdit;
    private boolean canInvite;
    private boolean canDelete;
    private Group group;
    private int startTab;

    /**
     * The six flags are forwarded in the order GroupMembersFragment.newInstance receives them:
     * manage, invite, delete, edit, post, award; swapping two arguments swaps permissions without
     * any error.
     */
    public GroupPagerAdapter(final Context context, final FragmentManager fm,final Group group,final boolean
            canManage,final boolean canInvite,final boolean canDelete,final boolean canEdit
            ,final boolean canPost,final boolean canAward,final int startTab) {
        super(fm);

        this.context = context;
        this.group = group;
        this.canManage = canManage;
        this.canInvite = canInvite;
        this.canDelete = canDelete;
        this.canEdit = canEdit;
        this.canPost = canPost;
        this.canAward = canAward;
        this.startTab = startTab;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        // Any index other than 0 yields the members page, so getCount and these branches must
        // change together.
        if (i == 0) {
            return GroupDetailsFragment.newInstance(this.group,startTab);
        }
        return GroupMembersFragment.newInstance(this.group.getGroupData().getGroupId(),group.getItems(),
                this.canManage,this.canInvite,this.canDelete,this.canEdit
                ,this.canPost,this.canAward);
    }

    /** The page the pager shows at position (made now if the pager has not made it yet). */
    public Fragment getPage(ViewPager pager, int position) {
        return (Fragment) instantiateItem(pager, position);
    }

    @Override
    public String getPageTitle(int i) {
        if (i == 0) {
            return AppUtils.translate("Home");
        }
        return AppUtils.translate("Team Members");
    }
}
