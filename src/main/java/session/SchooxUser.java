package session;

/**
 * A user as the training task responses send it (user_id, first_name, last_name, image): the
 * profile fields plus the user's picture.
 */
public class SchooxUser extends UserProfile {

    private String imageUrl;

    public void setId(int id) {
        setUserId(id);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
