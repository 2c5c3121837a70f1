package career;

/**
 * Outcome of a follow-path request: whether the user now follows the path, and the list position
 * (passed in as the level) of the job the request was made for.
 */
public class FollowResult {
    private final boolean following;
    private final int position;

    public FollowResult(boolean following, int position) {
        this.following = following;
        this.position = position;
    }

    public boolean isFollowing() {
        return following;
    }

    public int getPosition() {
        return position;
    }
}
