/*
 * Holds a member list fragment, a requested count, a more-results flag and the raw response text.
 * None of these change after construction.
 */
package app.garrania;

public class CareerResult {
    private MemberListFragment owner;
    private int count;
    private boolean hasMore;
    private String payload;

    public CareerResult(MemberListFragment owner, int count, boolean hasMore, String payload) {
        this.owner = owner;
        this.count = count;
        this.hasMore = hasMore;
        this.payload = payload;
    }

    public MemberListFragment getOwner() {
        return owner;
    }

    public int getCount() {
        return count;
    }

    public String getPayload() {
        return payload;
    }
}
