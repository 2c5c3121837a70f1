/*
 * Supplies the tabs of a goal card pager: an optional About page, a Tasks page, an optional Chat
 * page backed by PostsFragment and an optional Manage page backed by GoalCardFragment. Three flags
 * decide which tabs exist. getCount, getItem, getPageTitle, getItemId and getItemPosition all
 * derive a tab's meaning from its position and those flags, so they must stay in step. Fragments
 * are created on first request and cached in fields, so later requests return the same instance.
 * setTabFlags lets the Chat and Manage tabs appear or vanish after construction.
 */
package core.schoox.goalCard;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import core.schoox.utils.AppUtils;

import goal.tasks.GoalTasksFragment;
import goal.tasks.PostsFragment;

public class GoalCardPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private GoalCardFragment goalCardFragment;
    private GoalTasksFragment tasksFragment;
    private PostsFragment postsFragment;
    private Fragment_About aboutFragment;
    /**
     * Fixed at construction; only showChat and showManage can change later.
     */
    private boolean hideAbout;
    private boolean showChat;
    private boolean showManage;
    private GoalCardFragment.GoalCardListener listener;

    GoalCardPagerAdapter(Context context, FragmentManager fm, boolean hide_about, boolean show_chat, boolean show_manage, GoalCardFragment.GoalCardListener listener) {
        super(fm);
        this.context = context;
        hideAbout = hide_about;
        showChat = show_chat;
        showManage = show_manage;
        this.listener = listener;

    }

    // The number of tabs depends on which of the optional tabs are shown
    @Override
    public int getCount() {
        // Equal to one Tasks tab plus one each for About when not hidden, Chat and Manage. For
        // example, showManage true, showChat false and hideAbout false gives 1 + 1 + 0 + 1 = 3.
        return showManage? (showChat? (hideAbout? 3 : 4): (hideAbout? 2 : 3) ) : (showChat?   (hideAbout? 2 : 3) : (hideAbout? 1 : 2) );
    }

    @Override
    public Fragment getItem(int position) {
        // Without About every tab shifts one place left, so Tasks sits at 0 and the optional tabs
        // start at 1.
        if (hideAbout) {
            switch (position) {
                case 0:
                    if (tasksFragment == null) {
                        tasksFragment = GoalTasksFragment.newInstance();
                    }
                    return tasksFragment;
                case 1:
                    // When Chat is off, the slot after Tasks belongs to Manage.
                    if (showChat) {
                        if (postsFragment == null) {
                            postsFragment = PostsFragment.newInstance();
                        }
                        return postsFragment;
                    } else {
                        if (goalCardFragment == null) {
                            goalCardFragment = GoalCardFragment.newInstance(listener);
                        }
                        return goalCardFragment;
                    }
                case 2: {
                    if (goalCardFragment == null) {
                        goalCardFragment = GoalCardFragment.newInstance(listener);
                    }
                    return goalCardFragment;
                }
                default:
                    return null;
            }
        } else {
            switch (position) {
                case 0:
                    if (aboutFragment == null) {
                        aboutFragment = Fragment_About.newInstance();
                    }
                    return aboutFragment;
                case 1:
                    if (tasksFragment == null) {
                        tasksFragment = GoalTasksFragment.newInstance();
                    }
                    return tasksFragment;
                case 2:
                    if (showChat) {
                        if (postsFragment == null) {
                            postsFragment = PostsFragment.newInstance();
                        }
                        return postsFragment;
                    } else {
                        if (goalCardFragment == null) {
                            goalCardFragment = GoalCardFragment.newInstance(listener);
                        }
                        return goalCardFragment;
                    }
                case 3: {
                    if (goalCardFragment == null) {
                        goalCardFragment = GoalCardFragment.newInstance(listener);
                    }
                    return goalCardFragment;
                }
                default:
                    // Positions past the last tab have no fragment.
                    return null;
            }
        }
    }

    @Override
    public String getPageTitle(int position) {
        // Titles follow the same position mapping as getItem, so the two switches must change
        // together.
        if (hideAbout) {
            switch (position) {
                case 0:
                    return AppUtils.localize("Tasks");
                case 1:
                    return showChat? AppUtils.localize("Chat & Goal Activities"): AppUtils.localize("Manage");
                case 2:
                    return AppUtils.localize("Manage");
                default:
                    return "";
            }
        } else {
            switch (position) {
                case 0:
                    return AppUtils.localize("About");
                case 1:
                    return AppUtils.localize("Tasks");
                case 2:
                    return showChat? AppUtils.localize("Chat & Goal Activities"): AppUtils.localize("Manage");
                case 3:
                    return AppUtils.localize("Manage");

                default:
                    return "";
            }
        }
    }


    @Override
    public long getItemId(int position) {
        // Stable id per page type: About 0, Tasks 1, Chat 2, Manage 3.
        int slot = hideAbout ? position + 1 : position;
        // FragmentPagerAdapter builds each fragment's tag from this id, so a page keeps its id
        // when tabs before it come and go. With hideAbout true, showChat false and position 1,
        // slot is 2, but that tab is Manage, so 3 is returned.
        if (slot == 2 && !showChat) {
            return 3;
        }
        return slot;
    }

    @Override
    public int getItemPosition(Object object) {
        // Only the Chat and Manage pages move or go when the flags change; the others stay put.
        int tasks = hideAbout ? 0 : 1;
        // With About shown and Chat on, PostsFragment belongs at 1 + 1 = 2; with Chat off,
        // POSITION_NONE makes the pager remove it.
        if (object instanceof PostsFragment) {
            return showChat ? tasks + 1 : POSITION_NONE;
        }
        if (object instanceof GoalCardFragment) {
            // Manage follows Chat when both are shown; for example, About hidden and Chat on gives
            // 0 + 2 = 2.
            return showManage ? tasks + (showChat ? 2 : 1) : POSITION_NONE;
        }
        // About and Tasks exist under every flag setting, so their pages are left where they are.
        return POSITION_UNCHANGED;
    }

    public void setTabFlags(boolean show_chat, boolean show_manage) {
        showChat = show_chat;
        showManage = show_manage;
        // Makes the pager recount tabs and ask getItemPosition where each existing page now
        // belongs.
        notifyDataSetChanged();
    }

}
