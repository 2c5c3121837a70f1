/*
 * Wall item for a member: name, photo, email and code strings plus two long time values and the
 * inherited id. Setters store values unchanged; the longs stay 0 until set, and this class does no
 * conversion between them.
 */
package app.wall;

public class WallMember extends WallItemBase {

    private String name;
    private String photo;
    private String email;
    private String code;
    /**
     * timestamp and createdAt are separate fields; setting one never changes the other.
     */
    private long timestamp;
    private long createdAt;

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
