/*
 * Supplies one PollQuestionFragment per question in a PollSummary for a paged view. For each page
 * it looks up the question's getCount value among the creator's items by code. It passes that
 * item's total as the user count, or -1 when there is no creator or no item matches.
 */
package core.schoox.polls;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import core.schoox.polls2.PollSummary;

@SuppressWarnings("rawtypes")
class PollPagerAdapter extends FragmentStatePagerAdapter {
    private PollSummary pollData;

    PollPagerAdapter(FragmentManager fm, PollSummary results) {
        super(fm);
        this.pollData = results;
    }

    /**
     * Linear search that returns the index of the first creator item whose code equals answerId,
     * or -1.
     */
    private int findSectionIndex(int answerId) {
        if (pollData.getCreator() == null) return -1;

        for (int i = 0; i < pollData.getCreator().getItems().size(); i++) {
            if ((pollData.getCreator().getItems().get(i)).getCode() == answerId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return pollData.getQuestions().size();
    }

    @Override
    public Fragment getItem(int position) {
        int sectionIndex = findSectionIndex((pollData.getQuestions().get(position)).getCount());
        int totalUsers = sectionIndex != -1
                ? (pollData.getCreator().getItems().get(sectionIndex)).getTotal()
                : -1;

        return PollQuestionFragment.newInstance(
                pollData.getQuestions().get(position),
                totalUsers, pollData.getQuestions().size(), position);
    }
}
