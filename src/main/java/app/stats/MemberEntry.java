/*
 * Value holder that keeps a MembersListFragment with a count, an editable flag and a label, as
 * given to the constructor, and returns the fragment, count and label through getters.
 */
package app.stats;

import core.schoox.dashboard.employees.member.MembersListFragment;

public class MemberEntry {
    private MembersListFragment member;
    private int count;
    private boolean editable;
    private String label;

    public MemberEntry(MembersListFragment member, int count, boolean editable, String label) {
        this.member = member;
        this.count = count;
        this.editable = editable;
        this.label = label;
    }

    public MembersListFragment getMember() {
        return member;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }
}
