package app.dashboard2;

/**
 * One page of an on-the-job training's members: the list page that asked, the offset it asked
 * from, whether the list selects one member only, the raw response, and the training's source
 * type that the rows are parsed with.
 */
public class MemberPage {
    private final MemberListFragment membersFragment;
    private final int page;
    private final boolean singleSelection;
    private final String body;
    private final int sourceType;

    public MemberPage(MemberListFragment membersFragment, int page, boolean singleSelection, String body, int sourceType) {
        this.membersFragment = membersFragment;
        this.page = page;
        this.singleSelection = singleSelection;
        this.body = body;
        this.sourceType = sourceType;
    }

    public MemberListFragment getMembersFragment() {
        return membersFragment;
    }

    public int getPage() {
        return page;
    }

    public String getBody() {
        return body;
    }

    public int getSourceType() {
        return sourceType;
    }
}
